/*
 * A plain block whose only behaviour is on use. The client reports success, and the server passes
 * the using player and the board's position to the notice board packets, which decide what to
 * show.
 */
package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.network.NoticeBoardPackets;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The village's notice board: using it shows the player the village's orders, notice and rumours.
 */
public class NoticeBoardBlock extends Block {

    public NoticeBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Nothing is shown from the client side; SUCCESS there just plays the swing.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Only a ServerPlayer can be sent packets; any other player gets nothing, yet the result
        // is still CONSUME.
        if (player instanceof ServerPlayer server) NoticeBoardPackets.show(server, pos);
        return InteractionResult.CONSUME;
    }
}
