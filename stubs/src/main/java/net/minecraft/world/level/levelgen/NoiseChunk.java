// Stand-in for Minecraft's NoiseChunk: a cell walker over the noise volume; the noise is plain, so every spot reads as air.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseChunk {
    private int cellY, y, x, z;

    public NoiseChunk(int cellCountXZ, RandomState random, int firstX, int firstZ, NoiseSettings settings, DensityFunctions.BeardifierOrMarker beardifier,
                      NoiseGeneratorSettings generatorSettings, Aquifer.FluidPicker fluids, Blender blender) {}

    public void m_188791_() {}
    public void m_188749_(int cellX) {}
    public void m_188810_(int cellY, int cellZ) { this.cellY = cellY; }
    public void m_209191_(int y, double inCell) { this.y = y; }
    public void m_209230_(int x, double inCell) { this.x = x; }
    public void m_209241_(int z, double inCell) { this.z = z; }
    protected BlockState getInterpolatedState() { return Blocks.f_50016_.m_49966_(); }
}
