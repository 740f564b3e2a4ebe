/*
 * Sums the player's Merchant profession talent bonuses by key through AkumaTalents and turns them
 * into trade effects. Multipliers start at 1 and grow by the summed bonuses, flags are on when a
 * bonus is above zero, and feeCut and lots return plain amounts. No state is kept, so each call
 * reads the totals afresh. The merchantPaid handler applies the xp() multiplier to Merchant
 * profession XP events.
 */
package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What the Merchant profession's talents change about trade.
 *
 * <p>Each function reads the player's talent bonuses; the multipliers answer 1 when no talent
 * adds anything.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MerchantTalents {

    private MerchantTalents()
    {
    }

    private static double total(Player player, String bonus)
    {
        return AkumaTalents.total(player, CruiseProfessions.MERCHANT.get(), bonus);
    }

    public static double network(Player player)
    {
        // Three keys add together; for example, trade_network 0.2 and network 0.1 give 1.3.
        return 1 + total(player, "trade_network") + total(player, "wide_network") + total(player, "network");
    }

    public static boolean reserved(Player player)
    {
        // Shares the trade_network key with network(), so one positive bonus both sets this flag
        // and raises that multiplier.
        return total(player, "trade_network") > 0;
    }

    public static boolean bargain(Player player)
    {
        return total(player, "bargain") > 0;
    }

    public static boolean credit(Player player)
    {
        return total(player, "credit") > 0;
    }

    /** Multiplier on Merchant profession XP. */
    public static double xp(Player player)
    {
        return 1 + total(player, "merchants_notes") + total(player, "merchant_xp");
    }

    public static double feeCut(Player player)
    {
        return total(player, "auctioneer") + total(player, "auction_fee");
    }

    /** Extra auction lots; the auctioneer talent adds {@link #AUCTIONEER_LOTS}. */
    public static int lots(Player player)
    {
        // The lots bonus is rounded, so 1.4 gives 1, and any auctioneer bonus adds 3 more;
        // auctioneer also counts toward feeCut.
        return (int) Math.round(total(player, "lots")) + (total(player, "auctioneer") > 0 ? AUCTIONEER_LOTS : 0);
    }

    public static final int AUCTIONEER_LOTS = 3;

    public static double treasure(Player player)
    {
        return 1 + total(player, "treasure_sense");
    }

    public static double bulk(Player player)
    {
        return 1 + total(player, "bulk_dealer");
    }

    public static final Set<String> KEYS = Set.of(
            "trade_network", "bargain", "credit", "merchants_notes",
            "wide_network", "auctioneer",  "treasure_sense",
            "bulk_dealer", "merchant_xp", "network",
            "auction_fee", "lots", "coin_toss", "bribe", "golden_bulwark",
            "ability_damage");

    @SubscribeEvent
    public static void merchantPaid(ProfessionXpEvent event)
    {
        // XP for other professions passes through unchanged.
        if (event.getProfession() != CruiseProfessions.MERCHANT.get()) return;

        // Scale by the talents' XP multiplier, rounded to a whole amount.
        event.setAmount(Math.round(event.getAmount() * xp(event.getEntity())));
    }
}
