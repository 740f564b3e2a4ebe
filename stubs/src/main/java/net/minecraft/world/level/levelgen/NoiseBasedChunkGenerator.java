// Stand-in for Minecraft's NoiseBasedChunkGenerator: the noise generator's settings and fluid picker (terrain plain).
package net.minecraft.world.level.levelgen;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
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
}
