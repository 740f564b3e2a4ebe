// Stand-in for Minecraft's LongArrayTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LongArrayTag implements Tag {
    private final long[] value;
    public LongArrayTag(long[] value) { this.value = value; }
    public LongArrayTag(List<Long> value) { this(value.stream().mapToLong(Long::longValue).toArray()); }
    public long[] m_128851_() { return value; }
    @Override public byte m_7060_() { return TAG_LONG_ARRAY; }
    @Override public Tag m_6426_() { return new LongArrayTag(value.clone()); }
    /**
     * Prints as [1, 2, 3], not the SNBT form [L;1L,2L,3L] that Minecraft gives.
     */
    @Override public String m_7916_() { return Arrays.toString(value); }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value.length); for (long v : value) out.writeLong(v); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() { return m_7916_(); }
}
