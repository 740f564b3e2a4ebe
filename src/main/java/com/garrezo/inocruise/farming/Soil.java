package com.garrezo.inocruise.farming;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What ground a crop or plant can be planted in, and what light it wants.
 */
public enum Soil {
    /** Farmland. */
    FARMLAND,
    /** Farmland with water beside it. */
    PADDY,
    /** Sand. */
    SAND,
    /** Dirt, in light of {@link #SHADE_LIGHT} or less. */
    SHADE,
    /** Dirt. */
    DIRT;

    /** The most light a shade plant accepts. */
    public static final int SHADE_LIGHT = 12;

    /** Can this plant grow on the ground? */
    public boolean isSoil(BlockState ground, BlockGetter level, BlockPos groundPos) {
        return switch (this) {
            case FARMLAND -> ground.m_60713_(Blocks.f_50093_);
            // Water is checked beside the ground block, not beside the plant.
            case PADDY -> ground.m_60713_(Blocks.f_50093_) && besideWater(level, groundPos);
            case SAND -> ground.m_204336_(BlockTags.f_13029_);
            // DIRT and SHADE accept the same ground and differ only in light.
            case DIRT, SHADE -> ground.m_204336_(BlockTags.f_144274_);
        };
    }

    /**
     * Does the light at this position suit the plant? Shade plants want it dim; the rest want
     * a light level of at least 8 or a view of the sky.
     */
    public boolean likesLight(LevelReader level, BlockPos pos) {
        int light = level.m_45524_(pos, 0);
        // The ranges overlap: light 8 to 12 suits both shade and other plants. Shade plants ignore
        // the sky.
        return this == SHADE ? light <= SHADE_LIGHT : (light >= 8 || level.m_45527_(pos));
    }

    /** Is there water on any horizontal side of this position? */
    private static boolean besideWater(BlockGetter level, BlockPos pos) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Any fluid in the water tag counts, flowing water included.
            if (level.m_6425_(pos.m_121945_(side)).m_205070_(FluidTags.f_13131_)) return true;
        }
        return false;
    }
}
