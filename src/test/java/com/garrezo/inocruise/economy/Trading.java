// The started game as the economy tests drive it: one start per JVM, the player on his own floor, his Belly and Merchant level set.
package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseProfessions;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.List;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

final class Trading {
    static final Singleplayer GAME = Host.start(Path.of("target/run"));
    static final ServerLevel LEVEL = GAME.level;
    static final ServerPlayer PLAYER = GAME.player;

    private Trading() {}

    /** Puts the player, empty-handed in survival with nothing open, on a stone floor at (x, 70, 600), with belly Belly, a Merchant of level with no talents and no glut. */
    static BlockPos stand(int x, long belly, int level) {
        BlockPos pos = new BlockPos(x, 70, 600);
        PLAYER.m_6915_();
        PLAYER.m_143403_(GameType.SURVIVAL);
        PLAYER.m_150109_().m_6211_();
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
            LEVEL.m_46597_(pos.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
            for (int y = 0; y < 3; y++) LEVEL.m_46597_(pos.m_7918_(dx, y, dz), Blocks.f_50016_.m_49966_());
        }
        PLAYER.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0F, 0F);
        AkumaCurrency.take(PLAYER, Currency.BELLY, AkumaCurrency.get(PLAYER, Currency.BELLY));
        AkumaCurrency.give(PLAYER, Currency.BELLY, belly);
        AkumaTalents.reset(PLAYER, CruiseProfessions.MERCHANT.get());
        AkumaProfessions.setLevel(PLAYER, CruiseProfessions.MERCHANT.get(), level);
        PLAYER.getPersistentData().m_128469_("PlayerPersisted").m_128473_("CruiseMarket");
        PLAYER.messages().clear();
        return pos;
    }

    /** The player right-clicks the top of the block at pos with what he holds, as the game's use packet does. */
    static InteractionResult use(BlockPos pos) {
        return PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, PLAYER.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** Another player in the level, with belly Belly. */
    static ServerPlayer another(BlockPos at, long belly) {
        ServerPlayer other = new ServerPlayer(GAME.server, LEVEL, new GameProfile(UUID.randomUUID(), "other"));
        other.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        AkumaCurrency.give(other, Currency.BELLY, belly);
        return other;
    }

    static long belly() {
        return belly(PLAYER);
    }

    static long belly(ServerPlayer player) {
        return AkumaCurrency.get(player, Currency.BELLY);
    }

    /** The key of a translatable line, else its text. */
    static String key(Component line) {
        return line.m_214077_() instanceof TranslatableContents translatable ? translatable.m_237508_() : line.getString();
    }

    /** The keys of what the player was told since he last stood. */
    static List<String> told() {
        return PLAYER.messages().stream().map(Trading::key).toList();
    }
}
