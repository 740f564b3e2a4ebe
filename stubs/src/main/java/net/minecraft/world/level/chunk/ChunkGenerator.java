// Stand-in for Minecraft's ChunkGenerator: the generator's biomes and sea level; terrain is plain (no ground is generated).
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;
    private final Supplier<List<FeatureSorter.StepFeatureData>> featuresPerStep;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
        this.featuresPerStep = () -> List.of();
    }

    public BiomeSource m_62218_() { return biomeSource; }
    public int m_6337_() { return 63; }
    public int m_6331_() { return -64; }
    public BiomeGenerationSettings m_223131_(Holder<Biome> biome) { return biome.m_203334_().m_47536_(); }
    /** getBaseHeight: the first free y over generated ground; with no terrain, the floor. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) { return heights.m_141937_(); }
    /** getFirstOccupiedHeight: the same here, one below. */
    public int m_223221_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) { return m_214096_(x, z, type, heights, random) - 1; }
    /** getBaseColumn: the generated column, all air here. */
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random) {
        BlockState[] column = new BlockState[heights.m_141928_()];
        java.util.Arrays.fill(column, Blocks.f_50016_.m_49966_());
        return new NoiseColumn(heights.m_141937_(), column);
    }
}
