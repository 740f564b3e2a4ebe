// Stand-in for Minecraft's MultiNoiseBiomeSource: biomes picked by climate; with flat noise every point gets the first biome listed.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Holder;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final List<Holder<Biome>> biomes;
    public MultiNoiseBiomeSource(List<Holder<Biome>> biomes) { this.biomes = List.copyOf(biomes); }
    @Override public java.util.Set<Holder<Biome>> m_207840_() { return new java.util.LinkedHashSet<>(biomes); }
    public Holder<Biome> m_204269_(Climate.TargetPoint point) { return biomes.get(0); }
    @Override public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return m_204269_(sampler.m_183445_(x, y, z)); }
}
