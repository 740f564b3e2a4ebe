// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per grid cell, at a seeded spot inside it.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing, separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) { super(salt); this.spacing = spacing; this.separation = separation; }

    public int m_205003_() { return spacing; }
    /** The chunk in the grid cell holding (x, z) where a start may go. */
    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing), cellZ = Math.floorDiv(chunkZ, spacing);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.m_190058_(seed, cellX, cellZ, salt);
        int room = spacing - separation;
        return new ChunkPos(cellX * spacing + random.m_188503_(room), cellZ * spacing + random.m_188503_(room));
    }
    @Override public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos at = m_227008_(state.m_254887_(), chunkX, chunkZ);
        return at.f_45578_ == chunkX && at.f_45579_ == chunkZ;
    }
}
