/*
 * A bush-type plant block that hands its ground check to its Soil, so the same Soil rules decide
 * where it may stand; its outline is one fixed box.
 */
package com.garrezo.inocruise.farming;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wild plant that can only stand on its kind of soil.
 */
public class WildPlantBlock extends BushBlock {

    /**
     * Box in sixteenths of a block: 12 wide on both horizontal axes, centred by the 2-pixel inset,
     * and 13 high from the bottom.
     */
    private static final VoxelShape SHAPE = BushBlock.m_49796_(2, 0, 2, 14, 13, 14);

    private final Soil soil;

    public WildPlantBlock(BlockBehaviour.Properties properties, Soil soil) {
        super(properties);
        this.soil = soil;
    }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the ground's block state and position are judged here; Soil.likesLight is not
        // consulted.
        return soil.isSoil(state, level, pos);
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state gets the same box, whatever the arguments.
        return SHAPE;
    }
}
