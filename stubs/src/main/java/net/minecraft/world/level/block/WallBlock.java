// Stand-in for Minecraft's WallBlock: the mod only checks for this kind of block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class WallBlock extends Block {
    protected WallBlock(BlockBehaviour.Properties properties) { super(properties); }
}
