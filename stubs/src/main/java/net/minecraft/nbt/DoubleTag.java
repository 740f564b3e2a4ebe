// Stand-in for Minecraft's DoubleTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double value) { this.value = value; }
    /**
     * A new object each call; Minecraft reuses one shared tag for 0.0.
     */
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }
    @Override public Number m_7740_() { return value; }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
