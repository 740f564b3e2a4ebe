package com.garrezo.inocruise.mining;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;

/**
 * A small boulder of the configured block, placed on solid ground outside of fluids.
 *
 * <p>The shape is a rough ellipsoid, squashed vertically, that reaches one block below the
 * origin so the boulder sits in the ground.</p>
 */
public class BoulderFeature extends Feature<BlockStateConfiguration> {

    public BoulderFeature(Codec<BlockStateConfiguration> codec) {

        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<BlockStateConfiguration> context) {

        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();

        // A boulder needs solid ground under it and no fluid at its origin.
        BlockState floor = level.m_8055_(origin.m_7495_());
        if (!floor.m_280296_() || !level.m_6425_(origin).m_76178_())
            return false;

        BlockState rock = context.m_159778_().f_67547_;

        // Radius falls in [1.0, 1.9), so reach is 2 unless the roll is exactly zero, which gives
        // 1.
        float radius = 1.0f + random.m_188501_() * 0.9f;
        int reach = (int) Math.ceil(radius);
        boolean placed = false;

        // The scan box runs one layer below the origin up to reach above it, and reach to each
        // side.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-reach, -1, -reach), origin.m_7918_(reach, reach, reach))) {

            // Roughly an ellipsoid, flatter than it is wide, with a ragged edge.
            float dx = pos.m_123341_() - origin.m_123341_();
            // Scaling dy by 1.25 flattens the shape: a block one above the origin counts as 1.25
            // away.
            float dy = (pos.m_123342_() - origin.m_123342_()) * 1.25f;
            float dz = pos.m_123343_() - origin.m_123343_();
            // Edge noise is rolled per block. With radius 1.5 the cut-off lies between 2.25 and
            // 3.05.
            if (dx * dx + dy * dy + dz * dz > radius * radius + random.m_188501_() * 0.8f)
                continue;

            BlockState existing = level.m_8055_(pos);
            // Positions holding fluid or a block entity are left alone.
            if (!level.m_6425_(pos).m_76178_() || level.m_7702_(pos) != null)
                continue;

            // Below the origin only existing blocks are replaced; air there stays air.
            if (pos.m_123342_() < origin.m_123342_() && existing.m_60795_())
                continue;

            level.m_7731_(pos, rock, 2);
            placed = true;
        }

        // False when every position was skipped.
        return placed;
    }
}
