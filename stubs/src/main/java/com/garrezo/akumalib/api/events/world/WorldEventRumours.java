// Replacement for akumalib's WorldEventRumours, written from this mod's calls.
package com.garrezo.akumalib.api.events.world;

import com.garrezo.akumalib.util.AkumaCurrency;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.entities.mobs.BarkeeperEntity;

/** A barkeeper tells the nearest rumour for a fee. */
public class WorldEventRumours {
    public static final long FEE = 1000L;

    private WorldEventRumours() {}

    public static boolean tell(ServerPlayer player, int barkeeperEntityId) {
        Entity entity = player.m_9236_().m_6815_(barkeeperEntityId);
        if (!(entity instanceof BarkeeperEntity barkeeper) || player.m_20280_(barkeeper) > 16 * 16) return false;
        Optional<Component> rumour = AkumaWorldEvents.nearestRumour(player.m_20194_(), barkeeper.m_20182_());
        if (rumour.isEmpty()) {
            player.m_213846_(Component.m_237115_("akumalib.rumour.none"));
            return false;
        }
        if (!AkumaCurrency.take(player, Currency.BELLY, FEE)) {
            player.m_213846_(Component.m_237110_("akumalib.rumour.fee", FEE));
            return false;
        }
        player.m_213846_(rumour.get());
        return true;
    }
}
