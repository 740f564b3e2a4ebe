/*
 * Listens for player logins on the Forge event bus and, for a server player, pays out auction
 * money earned while they were offline and reports how many lots wait to be collected.
 */
package com.garrezo.inocruise.economy.auction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AuctionEvents {

    private AuctionEvents() {}

    /**
     * On login, pays out sales made while the player was away and tells them
     * about lots waiting to be collected.
     */
    @SubscribeEvent
    public static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_20194_() == null) return;
        AuctionHouse house = AuctionHouse.get(player.m_20194_());
        // Expiry runs first, so listings that ran out while the player was away are handled before
        // money is paid and lots are counted.
        house.expire(System.currentTimeMillis());
        long paid = house.claimBelly(player);
        if (paid > 0) {
            // The house is saved only when some belly was actually paid out.
            AuctionHouse.flush(player.m_20194_(), player);
            player.m_213846_(Component.m_237110_("inocruise.auction.sold_away", paid)
                .m_130940_(ChatFormatting.GREEN));
        }
        if (!house.claimsOf(player.m_20148_()).items().isEmpty()) {
            player.m_213846_(Component.m_237110_("inocruise.auction.lots_back",
                house.claimsOf(player.m_20148_()).items().size()).m_130940_(ChatFormatting.GOLD));
        }
    }
}
