// Replacement for akumalib's AkumaCurrency, written from this mod's calls.
package com.garrezo.akumalib.util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncEntityStatsPacket;

/** Money over mineminenomi's entity stats (Belly), capped by the currency's maximum. */
public class AkumaCurrency {
    private AkumaCurrency() {}

    private static IEntityStats stats(Player player) { return EntityStatsCapability.get(player).orElse(null); }

    public static long get(Player player, Currency currency) {
        IEntityStats s = stats(player);
        return s == null ? 0 : s.getBelly();
    }

    public static long getRoom(Player player, Currency currency) { return Math.max(0, currency.getMax() - get(player, currency)); }

    public static boolean canAfford(Player player, Currency currency, long amount) { return amount <= 0 || get(player, currency) >= amount; }

    /** Adds the amount if it fits under the cap (listeners of the currency event may change or refuse it). */
    public static boolean give(Player player, Currency currency, long amount) {
        IEntityStats s = stats(player);
        if (s == null || amount < 0 || amount > getRoom(player, currency)) return false;
        if (amount == 0) return true;
        return synced(player, s.alterBelly(amount, StatChangeSource.NATURAL));
    }

    /** Takes the amount if the player has it. */
    public static boolean take(Player player, Currency currency, long amount) {
        IEntityStats s = stats(player);
        if (s == null || amount < 0 || s.getBelly() < amount) return false;
        if (amount == 0) return true;
        return synced(player, s.alterBelly(-amount, StatChangeSource.NATURAL));
    }

    /** Re-sends the balance to the player's client (mineminenomi's stats packet). */
    public static void sync(ServerPlayer player) { ModNetwork.sendTo(new SSyncEntityStatsPacket(player), player); }

    private static boolean synced(Player player, boolean changed) {
        if (changed && player instanceof ServerPlayer server) sync(server);
        return changed;
    }
}
