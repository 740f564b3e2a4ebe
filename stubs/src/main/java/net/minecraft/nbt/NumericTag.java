// Stand-in for Minecraft's NumericTag: the numeric tags' common reads.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    public abstract Number m_7740_();
    public long m_7046_() { return m_7740_().longValue(); }
    public int m_7047_() { return m_7740_().intValue(); }
    public byte m_7063_() { return m_7740_().byteValue(); }
    public float m_7057_() { return m_7740_().floatValue(); }
    public double m_7061_() { return m_7740_().doubleValue(); }
    @Override public Tag m_6426_() { return this; }
    /**
     * Gives the bare number, such as 1 for a byte; Minecraft's numeric tags give SNBT text with a
     * type suffix, such as 1b.
     */
    @Override public String m_7916_() { return String.valueOf(m_7740_()); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).m_7740_().equals(m_7740_()); }
    @Override public int hashCode() { return m_7740_().hashCode(); }

    // One class per numeric type, keeping its value and id.
    static final class Of extends NumericTag {
        final byte id; final Number value;
        Of(int id, Number value) { this.id = (byte) id; this.value = value; }
        @Override public Number m_7740_() { return value; }
        @Override public byte m_7060_() { return id; }
        @Override public boolean equals(Object o) { return o instanceof Of n && n.id == id && n.value.equals(value); }
        @Override public void write(DataOutput out) throws IOException {
            switch (id) {
                case TAG_BYTE -> out.writeByte(value.byteValue()); case TAG_SHORT -> out.writeShort(value.shortValue());
                case TAG_INT -> out.writeInt(value.intValue()); case TAG_LONG -> out.writeLong(value.longValue());
                case TAG_FLOAT -> out.writeFloat(value.floatValue()); default -> out.writeDouble(value.doubleValue());
            }
        }
    }
}
