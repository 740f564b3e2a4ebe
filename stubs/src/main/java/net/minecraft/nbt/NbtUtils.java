// Stand-in for Minecraft's NbtUtils: only the members this mod calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_()); t.m_128405_("Y", pos.m_123342_()); t.m_128405_("Z", pos.m_123343_());
        return t;
    }
    public static BlockPos m_129239_(CompoundTag t) { return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z")); }

    public static IntArrayTag m_129226_(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.m_128648_().length != 4) throw new IllegalArgumentException("Expected UUID-Tag to be of type int array of length 4, but found " + tag);
        int[] v = a.m_128648_();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    // Whether every part of 'expected' is in 'actual'; lists match partly when 'partial' (each expected element found).
    public static boolean m_129235_(Tag expected, Tag actual, boolean partial) {
        if (expected == actual || expected == null) return true;
        if (actual == null || expected.getClass() != actual.getClass()) return false;
        if (expected instanceof CompoundTag e) {
            CompoundTag a = (CompoundTag) actual;
            for (String k : e.m_128431_()) if (!m_129235_(e.m_128423_(k), a.m_128423_(k), partial)) return false;
            return true;
        }
        if (expected instanceof ListTag e && partial) {
            ListTag a = (ListTag) actual;
            if (e.isEmpty()) return a.isEmpty();
            for (Tag x : e) if (a.stream().noneMatch(y -> m_129235_(x, y, true))) return false;
            return true;
        }
        return expected.equals(actual);
    }

    /**
     * Writes a fixed 3465, unlike Minecraft, which writes the running game's data version.
     */
    public static CompoundTag m_264171_(CompoundTag tag) { tag.m_128405_("DataVersion", 3465); return tag; }

    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            values.forEach((p, v) -> props.m_128359_(p.m_61708_(), name(p, v)));
            t.m_128365_("Properties", props);
        }
        return t;
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }

    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag t) {
        if (!t.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        Optional<? extends net.minecraft.core.Holder<Block>> block = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, new ResourceLocation(t.m_128461_("Name"))));
        if (block.isEmpty()) return Blocks.f_50016_.m_49966_();
        BlockState state = block.get().m_203334_().m_49966_();
        CompoundTag props = t.m_128469_("Properties");
        for (String key : props.m_128431_()) {
            Property<?> p = state.m_60734_().m_49965_().m_61081_(key);
            if (p != null) state = with(state, p, props.m_128461_(key));
        }
        return state;
    }
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
        Optional<T> v = p.m_6215_(value);
        return v.isPresent() ? state.m_61124_(p, v.get()) : state;
    }
}
