package com.garrezo.inocruise.economy.auction;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseAdvancements;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruisePerks;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Auction limits and fees, scaled by the seller's Merchant level.
 */
public final class AuctionRules {

	/** Off the auction tax per level of Merchant, down to a quarter of it. */
	public static final double FEE_CUT_PER_LEVEL = 0.015;

	/** Merchant levels per extra listing. */
	public static final int LEVELS_PER_LOT = 5;

	/** Merchant levels per extra day a listing stays up. */
	public static final int LEVELS_PER_DAY = 2;

	private AuctionRules() {
	}

	public static int merchant(Player player) {
		return CruisePerks.level(player, CruiseProfessions.MERCHANT);
	}

	/** The cut the house keeps of a sale, after Merchant's level trained it down. */
	public static double tax(Player seller) {
		// Example: with a 0.05 tax at level 20, 0.05 * (1 - 0.3) = 0.035, before the talent cut.
		// From level 50 on, the factor stays at 0.25.
		return CruiseConfig.AUCTION_TAX.get() * Math.max(0.25, 1 - FEE_CUT_PER_LEVEL * merchant(seller))
				* (1 - MerchantTalents.feeCut(seller));
	}

	/** How long a listing sells for before it comes back. */
	public static long days(Player seller) {
		// Integer division: level 7 adds 3 days, and level 1 adds none.
		return CruiseConfig.AUCTION_DAYS.get() + merchant(seller) / LEVELS_PER_DAY;
	}

	/** How many listings one merchant can have out — from level and talents. */
	public static int maxListings(Player seller) {
		// Level 12 adds 2 listings, on top of the configured base and the talent bonus.
		return CruiseConfig.AUCTION_LISTINGS.get() + merchant(seller) / LEVELS_PER_LOT
				+ MerchantTalents.lots(seller);
	}

	/** Histories are shown from Merchant level 1 on. */
	public static boolean readsHistory(Player player) {
		return merchant(player) > 0;
	}

	/** One merchant xp per ten belly of the price, at least one. */
	public static long xpFor(long price) {
		// A price of 5 gives 1 xp, and 125 gives 12.
		return Math.max(1, price / 10);
	}

	/**
	 * Gives the seller merchant xp for a sale — directly if they are online,
	 * otherwise kept in their claims at the house.
	 */
	public static void sold(AuctionHouse house, AuctionHouse.Listing listing, MinecraftServer server) {
		// With no server, the seller counts as offline and the xp is kept in their claims.
		ServerPlayer seller = server == null ? null : server.m_6846_().m_11259_(listing.seller());

		if (seller != null) {
			give(seller, xpFor(listing.price()));
			CruiseAdvancements.award(seller, CruiseAdvancements.AUCTION);
		} else {
			house.claimsOf(listing.seller()).xp += xpFor(listing.price());
		}
	}

	/** Adds merchant xp if the player can practice the profession. */
	public static void give(ServerPlayer player, long xp) {
		// Zero or negative xp is ignored.
		if (xp > 0 && AkumaProfessions.canPractice(player, CruiseProfessions.MERCHANT.get()))
			AkumaProfessions.addXp(player, CruiseProfessions.MERCHANT.get(), xp);
	}
}
