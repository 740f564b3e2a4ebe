// The started game as the core job tests drive it: one start per JVM, the player on a stone floor of his own, items used as the use packets do.
package com.garrezo.inocruise.core;

import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class Core {
    static final Singleplayer GAME = Host.start(Path.of("target/run"));
    static final ServerLevel LEVEL = GAME.level;
    static final ServerPlayer PLAYER = GAME.player;

    private Core() {}

    /** Puts the player, hale in survival with nothing open and stack in hand, on a stone floor at (x, 70, -600) with air above, facing yaw. */
    static BlockPos stand(int x, float yaw, ItemStack stack) {
        BlockPos pos = new BlockPos(x, 70, -600);
        PLAYER.m_6915_();
        PLAYER.m_5810_();
        PLAYER.m_143403_(GameType.SURVIVAL);
        PLAYER.m_150109_().m_6211_();
        PLAYER.m_21219_();
        PLAYER.m_21153_(PLAYER.m_21233_());
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) {
            LEVEL.m_46597_(pos.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
            for (int y = 0; y < 4; y++) LEVEL.m_46597_(pos.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_());
        }
        PLAYER.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0F);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, stack);
        PLAYER.messages().clear();
        return pos;
    }

    /** The player uses what he holds in the air, as the use-item packet does. */
    static InteractionResultHolder<ItemStack> use() {
        InteractionResultHolder<ItemStack> held = PLAYER.m_21205_().m_41682_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        if (held.object != PLAYER.m_21205_()) PLAYER.m_21008_(InteractionHand.MAIN_HAND, held.object);
        return held;
    }

    /** The player right-clicks the top of the block at pos with what he holds, as the use-on packet does. */
    static InteractionResult useOn(BlockPos pos) {
        return PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, PLAYER.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** The keys (or plain text) of what the player was told since he last stood or was asked. */
    static List<String> told() {
        List<String> keys = PLAYER.messages().stream().map(Core::key).toList();
        PLAYER.messages().clear();
        return keys;
    }

    /** Types the locate command once the search slot is free: a search an earlier test started holds it until the server runs its answer, dropped here. */
    static void locate(String command) throws InterruptedException {
        for (int i = 0; i < 400; i++, Thread.sleep(25)) {
            GAME.server.runTasks();
            PLAYER.messages().clear();
            GAME.server.m_129892_().m_230957_(GAME.source(), command);
            if (PLAYER.messages().stream().map(Core::key).noneMatch("commands.inocruise.locate.busy"::equals)) break;
        }
    }

    static String key(Component c) {
        return c.m_214077_() instanceof TranslatableContents t ? t.m_237508_() : c.getString();
    }
}
