package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.inocruise.village.VillageClearing;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * A small shrub: a stem of a few blocks, a leaf on top, one leaf beside it, and one fruit
 * hanging under that side leaf.
 */
public class ShrubFeature extends Feature<ShrubFeature.Config> {

    public record Config(BlockState stem, BlockState leaves, BlockState fruit,
                         int minHeight, int maxHeight) implements FeatureConfiguration {
        /**
         * Each height must be 1 to 8, and max_height must not be below min_height, because the
         * roll below needs a positive bound.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockState.f_61039_.fieldOf("stem").forGetter(Config::stem),
                BlockState.f_61039_.fieldOf("leaves").forGetter(Config::leaves),
                BlockState.f_61039_.fieldOf("fruit").forGetter(Config::fruit),
                Codec.intRange(1, 8).fieldOf("min_height").forGetter(Config::minHeight),
                Codec.intRange(1, 8).fieldOf("max_height").forGetter(Config::maxHeight)
        ).apply(i, Config::new));
    }

    public ShrubFeature(Codec<Config> codec) {
        super(codec);
    }

    /** The leaves at this distance, if the block has a distance property. */
    private static BlockState leafAt(BlockState leaves, int distance) {
        return leaves.m_61138_(LeavesBlock.f_54418_)
                ? leaves.m_61124_(LeavesBlock.f_54418_, distance) : leaves;
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource random = ctx.m_225041_();
        BlockPos origin = ctx.m_159777_();
        Config config = ctx.m_159778_();

        // Needs solid ground to stand on, away from village clearings.
        if (!level.m_8055_(origin.m_7495_()).m_280296_()) return false;
        if (VillageClearing.keepsOff(level, origin, 8)) return false;

        // For example, min 2 and max 4 give 2 plus a number from 0 to 2, so 2 to 4.
        int height = config.minHeight() + random.m_188503_(config.maxHeight() - config.minHeight() + 1);
        // The top block is a leaf, and the stem is the height-1 blocks under it. With height 1
        // there is no stem.
        BlockPos top = origin.m_6630_(height - 1);

        // The top, the side leaf and the fruit spot under it, then the stem, must all be air.
        Direction side = Direction.Plane.HORIZONTAL.m_235690_(random);
        BlockPos beside = top.m_121945_(side);
        // Every spot is checked before any block is set, so the shrub is placed whole or not at
        // all.
        for (BlockPos at : new BlockPos[] { top, beside, beside.m_7495_() }) {
            if (!level.m_46859_(at)) return false;
        }
        for (int y = 0; y < height - 1; y++) {
            if (!level.m_46859_(origin.m_6630_(y))) return false;
        }

        for (int y = 0; y < height - 1; y++) {
            // Flag 2 sends the change to clients without updating neighbours.
            level.m_7731_(origin.m_6630_(y), config.stem(), 2);
        }
        // The top leaf touches the stem, the side leaf is one further away.
        level.m_7731_(top, leafAt(config.leaves(), 1), 2);
        // The side leaf touches only the top leaf, so its distance is one more.
        level.m_7731_(beside, leafAt(config.leaves(), 2), 2);

        BlockState fruit = config.fruit();
        if (fruit.m_61138_(HangingFruitBlock.AGE)) {
            fruit = fruit.m_61124_(HangingFruitBlock.AGE, random.m_188503_(4));
        }
        // The fruit spot was checked as air above, so the fruit is always placed.
        level.m_7731_(beside.m_7495_(), fruit, 2);
        return true;
    }
}
