// Stand-in for Minecraft's PlacementContext: where a placed feature is being placed.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class PlacementContext {
    private final WorldGenLevel level;
    private final ChunkGenerator generator;
    public PlacementContext(WorldGenLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }
}
