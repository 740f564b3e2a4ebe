package com.garrezo.inocruise.farming;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The leaves of a fruit tree: plain leaves, which decay away from their logs as vanilla leaves do.
 * The hanging fruit grows under them.
 */
public class FruitLeavesBlock extends LeavesBlock {

    public FruitLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
