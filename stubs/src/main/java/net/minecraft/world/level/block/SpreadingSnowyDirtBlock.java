// Stand-in for Minecraft's SpreadingSnowyDirtBlock: the mod only checks for this kind of block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class SpreadingSnowyDirtBlock extends Block {
    protected SpreadingSnowyDirtBlock(BlockBehaviour.Properties properties) { super(properties); }
}
