package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.init.CruiseBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stores nothing; it exists so the chimney cap can be ticked for its smoke — see {@link ChimneyCapBlock#puff}. */
public class ChimneyCapEntity extends BlockEntity {

    /**
     * The type comes from the registry, so it must be the same one the block's ticker compares
     * against.
     */
    public ChimneyCapEntity(BlockPos pos, BlockState state) {
        super(CruiseBlockEntities.CHIMNEY_CAP.get(), pos, state);
    }
}
