// Stand-in for Minecraft's MultiNoiseBiomeSource: biomes picked by climate; sea biomes where the climate says sea, land biomes elsewhere, by the region's roll.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final List<Holder<Biome>> sea, land;
    /** The sea biomes (the first one the spawn's) and the land biomes. */
    public MultiNoiseBiomeSource(List<Holder<Biome>> sea, List<Holder<Biome>> land) { this.sea = List.copyOf(sea); this.land = land.isEmpty() ? this.sea : List.copyOf(land); }
    @Override public java.util.Set<Holder<Biome>> m_207840_() { java.util.Set<Holder<Biome>> all = new java.util.LinkedHashSet<>(sea); all.addAll(land); return all; }
    public Holder<Biome> m_204269_(Climate.TargetPoint point) {
        List<Holder<Biome>> from = point.f_187005_() < 0 ? sea : land;
        return from.get((int) Math.floorMod(point.f_187003_(), (long) from.size()));
    }
    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return m_204269_(sampler.m_183445_(x, y, z)); }
}
