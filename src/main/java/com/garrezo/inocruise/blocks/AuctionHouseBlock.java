package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.economy.auction.AuctionMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Opens the {@link AuctionMenu} for this block's position when used.
 */
public class AuctionHouseBlock extends Block {

    private static final Component TITLE = Component.m_237115_("container.inocruise.auction_house");

    public AuctionHouseBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer server) {
            // AuctionMenu's client constructor reads the block position, and nothing else.
            NetworkHooks.openScreen(server, new SimpleMenuProvider(
                    (id, inventory, who) -> new AuctionMenu(id, inventory, pos), TITLE), buffer -> buffer.m_130064_(pos));
        }
        return InteractionResult.CONSUME;
    }
}
