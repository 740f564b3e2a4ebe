// Stand-in for Minecraft's Climate: the climate values a biome is chosen by (noise itself is plain).
package net.minecraft.world.level.biome;

public class Climate {
    public record TargetPoint(long f_187003_, long f_187004_, long f_187005_, long f_187006_, long f_187007_, long f_187008_) {}
    /** A sampler over flat noise: every point reads the same climate. */
    public static class Sampler {
        public TargetPoint m_183445_(int quartX, int quartY, int quartZ) { return new TargetPoint(0, 0, 0, 0, 0, 0); }
    }
}
