// Stand-in for Minecraft's WorldgenRandom: a random source reseeded from world seed and position.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) { this.source = source; }

    /**
     * Only a LegacyRandomSource, or a subclass such as XoroshiroRandomSource, can be reseeded
     * here; the game's WorldgenRandom reseeds whatever source it wraps.
     */
    public void m_188584_(long seed) {
        if (source instanceof LegacyRandomSource legacy) legacy.m_188584_(seed);
        else throw new UnsupportedOperationException("the wrapped source cannot be reseeded");
    }
    /** setDecorationSeed: seeds from the world seed and a block corner; returns the seed used. */
    public long m_64690_(long seed, int x, int z) {
        m_188584_(seed);
        long a = m_188505_() | 1L, b = m_188505_() | 1L;
        long s = (long) x * a + (long) z * b ^ seed;
        m_188584_(s);
        return s;
    }
    /** setFeatureSeed */
    public void m_190064_(long decorationSeed, int index, int step) { m_188584_(decorationSeed + index + 10000L * step); }
    /** setLargeFeatureSeed */
    public void m_190068_(long seed, int chunkX, int chunkZ) {
        m_188584_(seed);
        long a = m_188505_(), b = m_188505_();
        m_188584_((long) chunkX * a ^ (long) chunkZ * b ^ seed);
    }
    /** setLargeFeatureWithSalt */
    public void m_190058_(long seed, int x, int z, int salt) { m_188584_((long) x * 341873128712L + (long) z * 132897987541L + seed + salt); }

    @Override public int m_188503_(int bound) { return source.m_188503_(bound); }
    @Override public long m_188505_() { return source.m_188505_(); }
    @Override public boolean m_188499_() { return source.m_188499_(); }
    @Override public float m_188501_() { return source.m_188501_(); }
    @Override public double m_188500_() { return source.m_188500_(); }
}
