// Stand-in for Minecraft's SkullBlockEntity: the mod only checks for this kind of block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SkullBlockEntity extends BlockEntity {
    public SkullBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SKULL, pos, state); }
}
