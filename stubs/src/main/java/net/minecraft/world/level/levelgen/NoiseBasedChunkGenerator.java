// Stand-in for Minecraft's NoiseBasedChunkGenerator: the noise generator's settings and fluid picker; terrain plain (flat ground of the random state's regions).
package net.minecraft.world.level.levelgen;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    private final Supplier<Aquifer.FluidPicker> globalFluidPicker;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
        this.globalFluidPicker = () -> (x, y, z) -> y < settings.m_203334_().f_158541_()
                ? new Aquifer.FluidStatus(settings.m_203334_().f_158541_(), settings.m_203334_().f_64441_())
                : new Aquifer.FluidStatus(Integer.MIN_VALUE, Blocks.f_50016_.m_49966_());
    }
    public Holder<NoiseGeneratorSettings> m_224341_() { return settings; }
    @Override public int m_6337_() { return settings.m_203334_().f_158541_(); }
    @Override public int m_6331_() { return settings.m_203334_().f_64439_().f_158688_(); }

    /** The noise's state (stone under the ground, the sea's fluid up to sea level, air), with the surface laid on it: grass over dirt on land, sand on the sea floor. */
    @Override public BlockState terrain(int x, int y, int z, RandomState random) {
        NoiseGeneratorSettings s = settings.m_203334_();
        int ground = random.ground(x, z);
        if (y >= ground) return globalFluidPicker.get().computeFluid(x, y, z).fluidType();
        if (y == ground - 1) return (ground < s.f_158541_() ? Blocks.f_49992_ : Blocks.f_50440_).m_49966_();
        return ground >= s.f_158541_() && y >= ground - 4 ? Blocks.f_50493_.m_49966_() : s.f_64440_();
    }
    @Override public int terrainTop(int x, int z, LevelHeightAccessor heights, RandomState random) { return Math.max(random.ground(x, z), m_6337_()); }
}
