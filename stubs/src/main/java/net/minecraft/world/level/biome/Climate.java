// Stand-in for Minecraft's Climate: the climate values a biome is chosen by (noise itself is plain).
package net.minecraft.world.level.biome;

public class Climate {
    /** temperature: the region's roll; continentalness: below zero at sea, above on land. */
    public record TargetPoint(long f_187003_, long f_187004_, long f_187005_, long f_187006_, long f_187007_, long f_187008_) {}
    /**
     * A sampler over plain seeded regions: a sea patch around spawn (with a strip of coast 320 blocks wide from {@link #COAST} blocks south of it, so villages by the sea stand near spawn),
     * then square regions of {@link #REGION} blocks, each land or (one in {@link #SEA_ONE_IN}) sea, each with its own roll for the biome.
     */
    public static class Sampler {
        public static final int SPAWN_SEA = 640, COAST = 256, REGION = 320, SEA_ONE_IN = 5;
        private final long seed;
        public Sampler(long seed) { this.seed = seed; }
        public TargetPoint m_183445_(int quartX, int quartY, int quartZ) {
            long x = quartX * 4L, z = quartZ * 4L;
            boolean coast = z >= COAST && Math.abs(x) < COAST - 96;
            if (x * x + z * z < (long) SPAWN_SEA * SPAWN_SEA && !coast) return new TargetPoint(0, 0, -1, 0, quartY, 0);
            long cellX = Math.floorDiv(x, REGION), cellZ = Math.floorDiv(z, REGION);
            long roll = seed ^ cellX * 341873128712L ^ cellZ * 132897987541L; // mixed as splitmix64 does
            roll = (roll ^ roll >>> 30) * 0xBF58476D1CE4E5B9L;
            roll = (roll ^ roll >>> 27) * 0x94D049BB133111EBL;
            roll = (roll ^ roll >>> 31) & Long.MAX_VALUE;
            return new TargetPoint(roll / SEA_ONE_IN, 0, roll % SEA_ONE_IN == 0 && !coast ? -1 : 1, 0, quartY, 0);
        }
    }
}
