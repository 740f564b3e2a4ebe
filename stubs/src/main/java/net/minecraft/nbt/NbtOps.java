// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps();

    /**
     * Gives an empty compound, unlike Minecraft's NbtOps, whose empty value is the end tag.
     */
    @Override public Tag empty() { return new CompoundTag(); }
    @Override public Tag createNumeric(Number n) {
        if (n instanceof Double d) return DoubleTag.m_128500_(d);
        int id = n instanceof Byte ? Tag.TAG_BYTE : n instanceof Short ? Tag.TAG_SHORT : n instanceof Long ? Tag.TAG_LONG : n instanceof Float ? Tag.TAG_FLOAT : Tag.TAG_INT;
        return new NumericTag.Of(id, n);
    }
    @Override public Tag createString(String s) { return StringTag.m_129297_(s); }
    @Override public Tag createList(Stream<Tag> values) { ListTag l = new ListTag(); values.forEach(l::add); return l; }
    @Override public Tag createMap(Map<String, Tag> values) { CompoundTag c = new CompoundTag(); values.forEach(c::m_128365_); return c; }
    @Override public DataResult<Number> getNumberValue(Tag in) { return in instanceof NumericTag n ? DataResult.success(n.m_7740_()) : DataResult.error("Not a number"); }
    @Override public DataResult<String> getStringValue(Tag in) { return in instanceof StringTag s ? DataResult.success(s.m_7916_()) : DataResult.error("Not a string"); }
    /**
     * Only lists stream here; Minecraft's NbtOps also streams the array tags.
     */
    @Override public DataResult<Stream<Tag>> getStream(Tag in) { return in instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error("Not a list: " + in); }
    @Override public DataResult<Map<String, Tag>> getMapValues(Tag in) {
        if (!(in instanceof CompoundTag c)) return DataResult.error("Not a map: " + in);
        Map<String, Tag> m = new LinkedHashMap<>();
        for (String k : c.m_128431_()) m.put(k, c.m_128423_(k));
        return DataResult.success(m);
    }
}
