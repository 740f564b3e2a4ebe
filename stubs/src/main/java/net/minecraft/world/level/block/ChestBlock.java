// Stand-in for Minecraft's ChestBlock: a chest that keeps a ChestBlockEntity (the vanilla chest the mod names), opens its menu on use and spills what it holds when it goes.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends BaseEntityBlock {
    public ChestBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(HorizontalDirectionalBlock.f_54117_); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
    /** use: the server opens the chest's menu for the player. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof MenuProvider chest) player.m_5893_(chest);
        return InteractionResult.CONSUME;
    }
    /** onRemove: what the chest holds spills when it goes. */
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        if (!state.m_60713_(now.m_60734_()) && level.m_7702_(pos) instanceof Container chest) Containers.m_19002_(level, pos, chest);
        super.m_6810_(state, level, pos, now, moving);
    }
}
