// Stand-in for Minecraft's AbstractCauldronBlock: the mod only checks for this kind of block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractCauldronBlock extends Block {
    protected AbstractCauldronBlock(BlockBehaviour.Properties properties) { super(properties); }
}
