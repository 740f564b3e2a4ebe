// Stand-in for Minecraft's FriendlyByteBuf: only the members this mod calls, over a netty ByteBuf; reads back what it wrote.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.IForgeRegistry;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int readableBytes() { return source.readableBytes(); }
    public boolean readBoolean() { return source.readBoolean(); }
    public byte readByte() { return source.readByte(); }
    public int readInt() { return source.readInt(); }
    public long readLong() { return source.readLong(); }
    public float readFloat() { return source.readFloat(); }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v); return this;
    }
    public int m_130242_() {
        int v = 0, shift = 0; byte b;
        do { b = source.readByte(); v |= (b & 0x7F) << shift; shift += 7; if (shift > 35) throw new RuntimeException("VarInt too big"); } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf m_130103_(long v) {
        while ((v & ~0x7FL) != 0) { source.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        source.writeByte((int) v); return this;
    }
    public long m_130258_() {
        long v = 0; int shift = 0; byte b;
        do { b = source.readByte(); v |= (long) (b & 0x7F) << shift; shift += 7; if (shift > 70) throw new RuntimeException("VarLong too big"); } while ((b & 0x80) != 0);
        return v;
    }

    public FriendlyByteBuf m_130089_(int[] a) { m_130130_(a.length); for (int v : a) m_130130_(v); return this; }
    public int[] m_130116_(int max) {
        int n = m_130242_(); if (n > max) throw new RuntimeException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = m_130242_(); return a;
    }
    public FriendlyByteBuf m_130091_(long[] a) { m_130130_(a.length); for (long v : a) source.writeLong(v); return this; }
    public long[] m_178381_() { long[] a = new long[m_130242_()]; for (int i = 0; i < a.length; i++) a[i] = source.readLong(); return a; }

    public FriendlyByteBuf m_130072_(String s, int max) {
        if (s.length() > max) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8); m_130130_(b.length); source.writeBytes(b); return this;
    }
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }
    public String m_130136_(int max) {
        int n = m_130242_(); if (n > max * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed");
        String s = source.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > max) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }
    public FriendlyByteBuf m_130083_(Component c) { return m_130072_(Component.Serializer.m_130703_(c), 262144); }
    public Component m_130238_() { return Component.Serializer.m_130701_(m_130136_(262144)); }
    public FriendlyByteBuf m_130064_(BlockPos pos) { source.writeLong(pos.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    public <T> void m_236828_(Collection<T> all, BiConsumer<FriendlyByteBuf, T> writer) { m_130130_(all.size()); for (T t : all) writer.accept(this, t); }
    public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
        int n = m_130242_(); List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }
    public <T> void m_236818_(Registry<T> ids, T value) {
        int id = ids.m_7447_(value); if (id < 0) throw new IllegalArgumentException("Can't find id for '" + value + "' in " + ids.m_123023_());
        m_130130_(id);
    }
    public <T> T m_236816_(Registry<T> ids) { return ids.m_7942_(m_130242_()); }

    // NBT inside the buffer: a length-prefixed binary compound, -1 for none.
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // Writes a four-byte length before the tag's bytes, or -1 for null; Minecraft instead
        // writes a single end byte for null and otherwise the root tag's type, name and body with
        // no length.
        if (tag == null) { source.writeInt(-1); return this; }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try { tag.write(new java.io.DataOutputStream(bytes)); } catch (java.io.IOException e) { throw new RuntimeException(e); }
        source.writeInt(bytes.size()); source.writeBytes(bytes.toByteArray()); return this;
    }
    public CompoundTag m_130260_() {
        int n = source.readInt(); if (n < 0) return null;
        byte[] b = new byte[n]; source.readBytes(b);
        try { return NbtIo.readCompound(new java.io.DataInputStream(new java.io.ByteArrayInputStream(b))); } catch (java.io.IOException e) { throw new RuntimeException(e); }
    }
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) { source.writeBoolean(false); return this; }
        source.writeBoolean(true);
        // The item goes as its id text, unlike Minecraft, which writes the item's numeric registry
        // id as a VarInt.
        m_130085_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        source.writeByte(stack.m_41613_());
        return m_130079_(stack.m_41783_());
    }
    public ItemStack m_130267_() {
        if (!source.readBoolean()) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7745_(m_130281_());
        ItemStack stack = new ItemStack(item, source.readByte());
        stack.m_41751_(m_130260_());
        return stack;
    }

    // Forge's registry ids: the object's key, read back from the built-in registry holding that class.
    public <T> void writeRegistryId(IForgeRegistry<T> registry, T value) { m_130085_(registry.getKey(value)); }
    @SuppressWarnings("unchecked")
    public <T> T readRegistryIdSafe(Class<? super T> type) {
        ResourceLocation id = m_130281_();
        for (Registry<?> r : new Registry<?>[] {BuiltInRegistries.f_257033_, BuiltInRegistries.f_256975_, BuiltInRegistries.f_256780_}) {
            Object v = r.m_7745_(id);
            if (type.isInstance(v)) return (T) v;
        }
        throw new IllegalArgumentException("No " + type.getSimpleName() + " with id " + id);
    }
}
