// Stand-in for Minecraft's PlacementContext: where a placed feature is being placed.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

public class PlacementContext {
    private final WorldGenLevel level;
    private final ChunkGenerator generator;
    private final PlacedFeature feature;
    public PlacementContext(WorldGenLevel level, ChunkGenerator generator, PlacedFeature feature) { this.level = level; this.generator = generator; this.feature = feature; }
    public WorldGenLevel level() { return level; }
    /** The height of the column for the heightmap type. */
    public int height(Heightmap.Types type, int x, int z) { return level.m_6924_(type, x, z); }
    public PlacedFeature feature() { return feature; }
}
