/*
 * Opens an UpgradeBenchMenu bound to the block's level and position when a player uses the block.
 * On the client the use call returns SUCCESS without opening anything; on the server it fetches
 * the provider from m_7246_, opens it for the player and returns CONSUME.
 */
package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.fishing.UpgradeBenchMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Opens the {@link UpgradeBenchMenu} when used.
 */
public class UpgradeBenchBlock extends Block {

    /**
     * Translatable key for the menu title, shared by every bench.
     */
    private static final Component TITLE = Component.m_237115_("container.inocruise.upgrade_bench");

    public UpgradeBenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The menu is opened only on the server, which then syncs it to the client.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        player.m_5893_(m_7246_(state, level, pos));
        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // The access captures this level and position so the menu can refer back to the bench that
        // opened it.
        return new SimpleMenuProvider(
                (id, inventory, player) -> new UpgradeBenchMenu(id, inventory,
                        ContainerLevelAccess.m_39289_(level, pos)),
                TITLE);
    }
}
