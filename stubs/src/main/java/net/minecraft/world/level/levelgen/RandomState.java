// Stand-in for Minecraft's RandomState: the seeded noise a generator reads (plain: seeded regions, flat ground in each).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public class RandomState {
    /** The first free y over the ground: on land, and on the sea floor. */
    public static final int LAND = 64, SEA_FLOOR = 46;
    private final long seed;
    private final Climate.Sampler sampler;
    public RandomState(long seed) { this.seed = seed; this.sampler = new Climate.Sampler(seed); }
    public Climate.Sampler m_224579_() { return sampler; }
    public long seed() { return seed; }

    /** The first free y over the ground at a column: land where the climate is land, else the sea floor. */
    public int ground(int x, int z) { return sampler.m_183445_(x >> 2, 0, z >> 2).f_187005_() < 0 ? SEA_FLOOR : LAND; }
}
