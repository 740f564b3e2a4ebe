package com.garrezo.inocruise.farming;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The woody stem of a fruit shrub, standing where a tree would have its trunk.
 */
public class ShrubStemBlock extends Block {

    public ShrubStemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
