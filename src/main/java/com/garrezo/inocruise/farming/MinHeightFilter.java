/*
 * Passes a candidate position during feature placement only when its block y is at or above a
 * configured minimum. The codec builds the filter from a single required "min_y" integer, and the
 * placement test defers to isHighEnough, which can also be called on its own.
 */
package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.init.CruisePlacements;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Keeps a placed feature at or above a minimum block height.
 */
public class MinHeightFilter extends PlacementFilter {

    public static final Codec<MinHeightFilter> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("min_y").forGetter(filter -> filter.minY)
    ).apply(instance, MinHeightFilter::new));

    /**
     * @param minY the lowest origin height the feature is allowed to stand at
     */
    public MinHeightFilter(int minY) {
        this.minY = minY;
    }

    private final int minY;

    public boolean isHighEnough(BlockPos pos) {
        // The bound is inclusive: with min_y 64, an origin at y 64 passes and one at y 63 is
        // dropped.
        return pos.m_123342_() >= minY;
    }

    @Override
    protected boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos) {
        return isHighEnough(pos);
    }

    @Override
    public PlacementModifierType<?> m_183327_() {
        return CruisePlacements.MIN_HEIGHT.get();
    }
}
