// Stand-in for Minecraft's LegacyRandomSource: a seeded generator that can be reseeded.
package net.minecraft.world.level.levelgen;

import java.util.Random;
import net.minecraft.util.RandomSource;

public class LegacyRandomSource implements RandomSource {
    /**
     * Wraps java.util.Random, so use from several threads never throws here, unlike Minecraft's
     * own source.
     */
    private final Random random;
    public LegacyRandomSource(long seed) { random = new Random(seed); }
    public void m_188584_(long seed) { random.setSeed(seed); }
    @Override public int m_188503_(int bound) { return random.nextInt(bound); }
    @Override public long m_188505_() { return random.nextLong(); }
    @Override public boolean m_188499_() { return random.nextBoolean(); }
    @Override public float m_188501_() { return random.nextFloat(); }
    @Override public double m_188500_() { return random.nextDouble(); }
}
