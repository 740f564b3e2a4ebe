// The started game as these job tests drive it: one start per JVM, blocks placed, used and broken by the player.
package com.garrezo.inocruise.jobs;

import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class Jobs {
    static final Singleplayer GAME = Host.start(Path.of("target/run"));
    static final ServerLevel LEVEL = GAME.level;
    static final ServerPlayer PLAYER = GAME.player;

    private Jobs() {}

    /** A spot of its own for a test class, away from spawn (naming it starts the game). */
    static BlockPos spot(int x) {
        return new BlockPos(x, 70, 300);
    }

    /** Puts the player, empty-handed in survival with nothing open, on a stone floor at pos, facing the yaw given. */
    static BlockPos stand(BlockPos pos, float yaw) {
        PLAYER.m_6915_();
        PLAYER.m_143403_(GameType.SURVIVAL);
        PLAYER.m_150109_().m_6211_();
        PLAYER.m_21153_(PLAYER.m_21233_());
        PLAYER.m_21219_();
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) LEVEL.m_46597_(pos.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
        PLAYER.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0);
        return pos;
    }

    /** The player right-clicks the top of the block at pos with what he holds, as the game's use packet does. */
    static InteractionResult use(BlockPos pos) {
        return PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, PLAYER.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** The player places the block item in his hand on top of the block at below; returns where it stands. */
    static BlockPos placeOn(BlockPos below, ItemStack stack) {
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, stack);
        use(below);
        return below.m_7494_();
    }

    /** The player breaks the block at pos as survival mining does. */
    static boolean breakBlock(BlockPos pos) {
        return PLAYER.f_8941_.m_9280_(pos);
    }

    /** Empties the cube of radius r around pos, and what lies loose in it. */
    static void clear(BlockPos pos, int r) {
        for (BlockPos p : BlockPos.m_121976_(pos.m_123341_() - r, pos.m_123342_() - r, pos.m_123343_() - r,
                pos.m_123341_() + r, pos.m_123342_() + r, pos.m_123343_() + r)) LEVEL.m_46597_(p, Blocks.f_50016_.m_49966_());
        LEVEL.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(r + 2)).forEach(ItemEntity::m_146870_);
    }
}
