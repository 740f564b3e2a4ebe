package com.garrezo.inocruise.farming;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * A fruit tree sapling.
 *
 * A hurried sapling grows like a vanilla one. A slow one ignores bonemeal
 * and only acts on one random tick in {@link #SLOW_ODDS}.
 *
 * An optional soil tag widens where it may stand; left unset, only the
 * vanilla rule applies.
 */
public class FruitSaplingBlock extends SaplingBlock {

    /** A slow sapling acts on one random tick in this many. */
    public static final int SLOW_ODDS = 60;

    /**
     * The grower is kept here so getFeature can reach it.
     */
    private final FruitTreeGrower grower;
    @Nullable
    private final TagKey<Block> soil;
    private final boolean hurried;

    public FruitSaplingBlock(FruitTreeGrower grower, BlockBehaviour.Properties properties, @Nullable TagKey<Block> soil) {
        // A sapling is hurried unless it is built with the four-argument constructor.
        this(grower, properties, soil, true);
    }

    public FruitSaplingBlock(FruitTreeGrower grower, BlockBehaviour.Properties properties, @Nullable TagKey<Block> soil, boolean hurried) {
        super(grower, properties);
        this.grower = grower;
        this.soil = soil;
        this.hurried = hurried;
    }

    /** Whether this sapling grows at vanilla speed and accepts bonemeal. */
    public boolean isHurried() {
        return hurried;
    }

    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
        // Only a hurried sapling accepts bonemeal.
        return hurried && super.m_7370_(level, pos, state, client);
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // This is the same gate as the one above, so a slow sapling never takes bonemeal.
        return hurried && super.m_214167_(level, random, pos, state);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A slow sapling skips most of its random ticks.
        if (!hurried && random.m_188503_(SLOW_ODDS) != 0)
            return;
        super.m_213898_(state, level, pos, random);
    }

    /** The tree feature this sapling grows into. */
    public ResourceKey<ConfiguredFeature<?, ?>> getFeature() {
        return grower.getFeature();
    }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        // The soil tag only adds ground and the vanilla ground stays valid. A null tag adds
        // nothing.
        return super.m_6266_(state, level, pos) || soil != null && state.m_204336_(soil);
    }
}
