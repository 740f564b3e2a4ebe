// Stand-in for Minecraft's RandomSource: only the members this mod calls; a seeded generator.
package net.minecraft.util;

import java.util.Random;

/**
 * Seeded generator over java.util.Random; m_216332_ includes both bounds, drawing from +
 * nextInt(to - from + 1).
 */
public interface RandomSource {
    static RandomSource m_216335_(long seed) { return new Seeded(seed); }
    static RandomSource m_216327_() { return new Seeded(System.nanoTime()); }

    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    default int m_216332_(int from, int to) { return from + m_188503_(to - from + 1); }

    // The plain seeded generator behind m_216335_.
    final class Seeded implements RandomSource {
        private final Random random;
        Seeded(long seed) { random = new Random(seed); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
    }
}
