// Stand-in for Minecraft's ChunkGenerator: the generator's biomes, sea level, plain terrain and its features by step.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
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
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;
    private final Supplier<List<FeatureSorter.StepFeatureData>> featuresPerStep;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
        this.featuresPerStep = this::sortFeatures;
    }

    /** Every placed feature the biomes list, by step, each step in the order first listed (read afresh, so biome modifiers count). */
    private List<FeatureSorter.StepFeatureData> sortFeatures() {
        List<List<PlacedFeature>> steps = new ArrayList<>();
        for (Holder<Biome> biome : biomeSource.m_207840_()) {
            List<HolderSet<PlacedFeature>> features = m_223131_(biome).m_47818_();
            for (int step = 0; step < features.size(); step++) {
                while (steps.size() <= step) steps.add(new ArrayList<>());
                for (Holder<PlacedFeature> f : features.get(step)) if (!steps.get(step).contains(f.m_203334_())) steps.get(step).add(f.m_203334_());
            }
        }
        List<FeatureSorter.StepFeatureData> out = new ArrayList<>();
        for (List<PlacedFeature> step : steps) out.add(new FeatureSorter.StepFeatureData(step, step::indexOf));
        return out;
    }
    public List<FeatureSorter.StepFeatureData> featuresPerStep() { return featuresPerStep.get(); }

    public BiomeSource m_62218_() { return biomeSource; }
    public int m_6337_() { return 63; }
    public int m_6331_() { return -64; }
    public BiomeGenerationSettings m_223131_(Holder<Biome> biome) { return biome.m_203334_().m_47536_(); }
    /** The generated state at a spot (plain: none, air). */
    public BlockState terrain(int x, int y, int z, RandomState random) { return Blocks.f_50016_.m_49966_(); }
    /** The y above the highest generated block of a column (plain: none, the floor). */
    public int terrainTop(int x, int z, LevelHeightAccessor heights, RandomState random) { return heights.m_141937_(); }
    /** getBaseHeight: the first free y over the generated column's top block that counts for the heightmap type. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) {
        for (int y = Math.min(terrainTop(x, z, heights, random), heights.m_151558_()) - 1; y >= heights.m_141937_(); y--)
            if (type.m_64299_().test(terrain(x, y, z, random))) return y + 1;
        return heights.m_141937_();
    }
    /** getFirstOccupiedHeight: the same here, one below. */
    public int m_223221_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) { return m_214096_(x, z, type, heights, random) - 1; }
    /** getBaseColumn: the generated column. */
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random) {
        BlockState[] column = new BlockState[heights.m_141928_()];
        for (int i = 0; i < column.length; i++) column[i] = terrain(x, heights.m_141937_() + i, z, random);
        return new NoiseColumn(heights.m_141937_(), column);
    }
}
