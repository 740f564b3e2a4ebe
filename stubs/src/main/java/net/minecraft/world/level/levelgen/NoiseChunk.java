// Stand-in for Minecraft's NoiseChunk: a cell walker over the noise volume; the noise is plain: the default block under the random state's ground, the fluid picker's fluid over it.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseChunk {
    private final RandomState random;
    private final NoiseGeneratorSettings settings;
    private final Aquifer.FluidPicker fluids;
    private int cellY, y, x, z;

    public NoiseChunk(int cellCountXZ, RandomState random, int firstX, int firstZ, NoiseSettings settings, DensityFunctions.BeardifierOrMarker beardifier,
                      NoiseGeneratorSettings generatorSettings, Aquifer.FluidPicker fluids, Blender blender) {
        this.random = random; this.settings = generatorSettings; this.fluids = fluids;
    }

    public void m_188791_() {}
    public void m_188749_(int cellX) {}
    public void m_188810_(int cellY, int cellZ) { this.cellY = cellY; }
    public void m_209191_(int y, double inCell) { this.y = y; }
    public void m_209230_(int x, double inCell) { this.x = x; }
    public void m_209241_(int z, double inCell) { this.z = z; }
    protected BlockState getInterpolatedState() { return y < random.ground(x, z) ? settings.f_64440_() : fluids.computeFluid(x, y, z).fluidType(); }
}
