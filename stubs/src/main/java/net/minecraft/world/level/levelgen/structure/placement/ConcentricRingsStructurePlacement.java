// Stand-in for Minecraft's ConcentricRingsStructurePlacement: a set's starts on rings about the world's centre (plainly: ring n at n + 1 times twice the distance, n + 1 times spread starts on it at seeded angles, count in all).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance, spread, count;
    private List<ChunkPos> positions;
    private long seededBy;

    public ConcentricRingsStructurePlacement(int distance, int spread, int count, int salt) { super(salt); this.distance = distance; this.spread = spread; this.count = count; }

    /** The start chunks for the world's seed, worked out once. */
    public synchronized List<ChunkPos> positions(long seed) {
        if (positions != null && seededBy == seed) return positions;
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(seed ^ salt));
        List<ChunkPos> out = new ArrayList<>();
        for (int ring = 0; out.size() < count; ring++) {
            int onRing = Math.min(spread * (ring + 1), count - out.size());
            double radius = 2.0 * distance * (ring + 1), angle = random.m_188500_() * Math.PI * 2;
            for (int i = 0; i < onRing; i++, angle += Math.PI * 2 / onRing)
                out.add(new ChunkPos((int) Math.round(Math.cos(angle) * radius), (int) Math.round(Math.sin(angle) * radius)));
        }
        seededBy = seed;
        return positions = List.copyOf(out);
    }
    @Override public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) { return positions(state.m_254887_()).contains(new ChunkPos(chunkX, chunkZ)); }
}
