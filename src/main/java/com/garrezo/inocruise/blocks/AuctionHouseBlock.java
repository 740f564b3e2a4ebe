/*
 * A block that faces a horizontal direction and opens the auction menu when used. Placement sets
 * its facing to the opposite of the way the placer looks, so its front points back at them. On the
 * client, a use only reports success. On the server, it opens a menu built for this block's
 * position and sends that same position to the client, so the client can build the matching menu.
 */
package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.economy.auction.AuctionMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Opens the {@link AuctionMenu} for this block's position when used; it turns its front toward the
 * player who places it.
 */
public class AuctionHouseBlock extends HorizontalDirectionalBlock {

    /**
     * Translatable screen title; the shown text comes from the language files under this key.
     */
    private static final Component TITLE = Component.m_237115_("container.inocruise.auction_house");

    public AuctionHouseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is the facing of any state made without a placement context.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The facing property must be declared here, or setting it in the constructor and in
        // placement would fail, since it would not be part of this block's states.
        builder.m_61104_(f_54117_);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // A player looking north gets a block facing south, toward them.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client returns SUCCESS without opening anything, so the arm swings while the server
        // does the work.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer server) {
            // AuctionMenu's client constructor reads the block position, and nothing else.
            NetworkHooks.openScreen(server, new SimpleMenuProvider(
                    (id, inventory, who) -> new AuctionMenu(id, inventory, pos), TITLE), buffer -> buffer.m_130064_(pos));
        }
        // The server reports CONSUME even when the player is not a ServerPlayer and no menu
        // opened.
        return InteractionResult.CONSUME;
    }
}
