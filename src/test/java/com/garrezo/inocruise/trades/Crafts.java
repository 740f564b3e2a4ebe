// The started game as the trade tests drive it: one start per JVM, the player on his own floor, items used as the game's use-item packet does.
package com.garrezo.inocruise.trades;

import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.config.AkumaServerConfig;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

final class Crafts {
    static final Singleplayer GAME = Host.start(Path.of("target/run"));
    static final ServerLevel LEVEL = GAME.level;
    static final ServerPlayer PLAYER = GAME.player;

    private Crafts() {}

    /** Puts the player, in survival with nothing open and stack in hand, on a stone floor at (x, 70, 900), hale, half hungry and with no effects. */
    static BlockPos stand(int x, ItemStack stack) {
        BlockPos pos = new BlockPos(x, 70, 900);
        PLAYER.m_6915_();
        PLAYER.m_5810_();
        PLAYER.m_143403_(GameType.SURVIVAL);
        PLAYER.m_150109_().m_6211_();
        PLAYER.m_21219_();
        PLAYER.m_21153_(PLAYER.m_21233_());
        PLAYER.m_36324_().m_38705_(10);
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            LEVEL.m_46597_(pos.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
            for (int y = 0; y < 3; y++) LEVEL.m_46597_(pos.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_());
        }
        PLAYER.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0F, 0F);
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

    /** Uses the held item and keeps using it, ticking the player, until it is done (eaten, drunk, played). */
    static void useUp() {
        use();
        for (int i = 0; i < 200 && PLAYER.m_6117_(); i++) PLAYER.m_8119_();
    }

    /** The key of a translatable line, else its text. */
    static String key(Component line) {
        return line.m_214077_() instanceof TranslatableContents translatable ? translatable.m_237508_() : line.getString();
    }

    /** The keys of what the player was told since he last stood. */
    static List<String> told() {
        return PLAYER.messages().stream().map(Crafts::key).toList();
    }

    /** Runs the body in the given profession mode, putting the server's mode back afterwards. */
    static void inMode(ProfessionMode mode, Runnable body) {
        ProfessionMode was = AkumaServerConfig.MODE.get();
        AkumaServerConfig.MODE.set(mode);
        try {
            body.run();
        } finally {
            AkumaServerConfig.MODE.set(was);
        }
    }
}
