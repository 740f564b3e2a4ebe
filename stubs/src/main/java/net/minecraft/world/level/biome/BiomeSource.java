// Stand-in for Minecraft's BiomeSource: where each biome lies.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** possibleBiomes */
    public abstract java.util.Set<Holder<Biome>> m_207840_();
    /** getNoiseBiome at quart coordinates. */
    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);
}
