// Stand-in for Minecraft's NbtIo: only the members this mod calls; the binary NBT format, uncompressed (and gzip-compressed for reading the game's structure files).
package net.minecraft.nbt;

import java.io.*;

public final class NbtIo {
    private NbtIo() {}

    /**
     * Writes the tag uncompressed, with the same empty root name that readRoot skips.
     */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND); out.writeUTF(""); tag.write(out);
        }
    }
    public static CompoundTag m_128937_(File file) throws IOException {
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) { return readRoot(in); }
    }
    /** readCompressed: a gzip-compressed stream's root compound (the game's structure files). */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        return readRoot(new DataInputStream(new BufferedInputStream(new java.util.zip.GZIPInputStream(in))));
    }
    private static CompoundTag readRoot(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) read(Tag.TAG_COMPOUND, in);
    }

    public static CompoundTag readCompound(DataInput in) throws IOException { return (CompoundTag) read(Tag.TAG_COMPOUND, in); }

    static Tag read(int type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag.Of(type, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag.Of(type, in.readShort());
            case Tag.TAG_INT: return new NumericTag.Of(type, in.readInt());
            case Tag.TAG_LONG: return new NumericTag.Of(type, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag.Of(type, in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            case Tag.TAG_LIST: {
                byte inner = in.readByte(); int n = in.readInt(); ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(read(inner, in));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) { String key = in.readUTF(); c.m_128365_(key, read(t, in)); }
                return c;
            }
            // A byte array (type 7) or an end tag read as a value throws here, unlike Minecraft's
            // NbtIo, which reads both.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
