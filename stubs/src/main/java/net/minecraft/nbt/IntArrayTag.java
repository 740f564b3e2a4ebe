// Stand-in for Minecraft's IntArrayTag: the int array tag CompoundTag keeps.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class IntArrayTag implements Tag {
    private final int[] value;
    public IntArrayTag(int[] value) { this.value = value; }
    public IntArrayTag(List<Integer> value) { this(value.stream().mapToInt(Integer::intValue).toArray()); }
    public int[] m_128648_() { return value; }
    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public Tag m_6426_() { return new IntArrayTag(value.clone()); }
    /**
     * Prints as [1, 2, 3], not the SNBT form [I;1,2,3] that Minecraft gives.
     */
    @Override public String m_7916_() { return Arrays.toString(value); }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value.length); for (int v : value) out.writeInt(v); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() { return m_7916_(); }
}
