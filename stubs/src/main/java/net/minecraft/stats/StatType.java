// Stand-in for Minecraft's StatType: a kind of statistic, one per value (item, block...).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class StatType<T> {
    private final ResourceLocation id;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(ResourceLocation id) { this.id = id; }
    public Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    @Override public String toString() { return "StatType[" + id + "]"; }
}
