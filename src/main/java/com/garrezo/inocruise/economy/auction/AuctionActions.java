/*
 * Turns the auction menu's button presses into calls on the auction house and builds the view the
 * menu shows next. run expires old listings, records the page and category on the menu and applies
 * the action. When the action succeeds it saves the house, then it reports the result and reads
 * back one of three pages; again only rereads the current page. Each page builder fills its rows
 * and hands them to frame, which adds the player's waiting claims, listing count, limit and tax.
 */
package com.garrezo.inocruise.economy.auction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Everything the player's buttons can ask of the house.
 */
public final class AuctionActions {

    public enum Action { OFFERS, MINE, SELL_INFO, BUY, LIST, CANCEL, CLAIM }

    private AuctionActions() {}

    /**
     * Does this action change what other players see or own? Buying, listing
     * and withdrawing do; viewing and claiming do not.
     */
    public static boolean changesTheMarket(Action action) {
        return action == Action.BUY || action == Action.LIST || action == Action.CANCEL;
    }

    /**
     * Read the house again for the page the menu is showing, with no money
     * changing hands.
     */
    public static AuctionView again(ServerPlayer player, AuctionMenu menu) {
        AuctionHouse house = AuctionHouse.get(player.m_20194_());
        long now = System.currentTimeMillis();
        // The switch covers all three pages the menu can show, so no default is needed; the
        // category matters only on the buy page.
        return switch (menu.reading()) {
            case BUY -> offers(player, house, menu.readingCategory(), now);
            case MINE -> mine(player, house, now);
            case SELL -> sellInfo(player, house, menu, now);
        };
    }

    /**
     * Apply an action and read the house again.
     */
    public static AuctionView run(ServerPlayer player, AuctionMenu menu, Action action,
                                  AuctionCategory category, long id, long price, int stackSize) {
        AuctionHouse house = AuctionHouse.get(player.m_20194_());
        long now = System.currentTimeMillis();
        // Expiry runs before the action, so a buy, cancel or page read works on the house as of
        // now, with time-outs already applied.
        house.expire(now);
        // Remember which page and category this reply is for.
        menu.reads(action, category);

        switch (action) {
            case BUY -> {
                // The listing is found before buy so its seller is still at hand even if the sale
                // takes it out of the house; it is null when no listing has this id.
                AuctionHouse.Listing bought = house.all().stream()
                    .filter(l -> l.id() == id).findFirst().orElse(null);
                var result = house.buy(player, id, price, now);
                if (result == AuctionHouse.Result.OK) {
                    // The save names the buyer and, when the listing was found, the server's
                    // player for the seller; otherwise null is passed.
                    AuctionHouse.flush(player.m_20194_(), player,
                        bought == null ? null : player.m_20194_().m_6846_().m_11259_(bought.seller()));
                }
                tell(player, result);
                return offers(player, house, category, now);
            }
            case LIST -> {
                var result = house.list(player, menu.goods(), stackSize, price, now);
                // The goods slot is marked changed and the menu broadcast whatever the result, so
                // the client sees what the house took or left behind.
                menu.goodsContainer().m_6596_();
                menu.m_38946_();
                // Saved right away: the house now holds the player's goods.
                if (result == AuctionHouse.Result.OK) {
                    AuctionHouse.flush(player.m_20194_(), player);
                }
                tell(player, result);
                return sellInfo(player, house, menu, now);
            }
            case CANCEL -> {
                var result = house.cancel(player, id);
                if (result == AuctionHouse.Result.OK) {
                    AuctionHouse.flush(player.m_20194_());
                }
                tell(player, result);
                return mine(player, house, now);
            }
            case CLAIM -> {
                var taken = house.claim(player);
                if (!taken.isEmpty()) {
                    AuctionHouse.flush(player.m_20194_(), player);
                    // lots counts the claimed item entries, not the items in them; e.g. two stacks
                    // of 16 give 2.
                    int lots = taken.items().size();
                    player.m_5661_(Component
                        .m_237110_("inocruise.auction.claimed", taken.belly(), lots)
                        .m_130940_(ChatFormatting.GREEN), true);
                }
                return mine(player, house, now);
            }
            case OFFERS -> { return offers(player, house, category, now); }
            case MINE -> { return mine(player, house, now); }
            case SELL_INFO -> { return sellInfo(player, house, menu, now); }
        }
        // Java does not treat an enum switch statement as exhaustive, so this return is required;
        // every Action case above already returns.
        return offers(player, house, category, now);
    }

    private static void tell(ServerPlayer player, AuctionHouse.Result result) {
        // The message key comes from the result name, e.g. OK gives inocruise.auction.result.ok in
        // green; any other result is shown in red.
        player.m_5661_(
            Component.m_237115_("inocruise.auction.result." + result.name().toLowerCase(Locale.ROOT))
                .m_130940_(result == AuctionHouse.Result.OK ? ChatFormatting.GREEN : ChatFormatting.RED),
            true);
    }

    /**
     * Rows stop at AuctionView.MAX_ROWS. Each shows the cheapest listing of an offer with the
     * offer's available count and time left as expiresAt minus now (e.g. 90000 minus 30000 gives
     * 60000). It also carries the per-item average, or -1 when the player may not read history.
     */
    public static AuctionView offers(ServerPlayer player, AuctionHouse house,
                                     AuctionCategory category, long now) {
        List<AuctionView.Row> rows = new ArrayList<>();
        for (AuctionHouse.Offer offer : house.offers(category, now)) {
            if (rows.size() >= AuctionView.MAX_ROWS) break;
            AuctionHouse.Listing cheapest = offer.cheapest();
            rows.add(new AuctionView.Row(cheapest.stack().m_41777_(), cheapest.id(), cheapest.price(),
                offer.available(), cheapest.expiresAt() - now,
                AuctionRules.readsHistory(player) ? house.averagePerItem(cheapest.stack()) : -1));
        }
        return frame(player, house, AuctionView.Tab.BUY, rows, new long[]{-1, -1, -1}, -1);
    }

    /**
     * Lists every listing the player owns, with no row cap, one row each with an available count
     * of 1.
     */
    public static AuctionView mine(ServerPlayer player, AuctionHouse house, long now) {
        List<AuctionView.Row> rows = new ArrayList<>();
        for (AuctionHouse.Listing mine : house.listingsOf(player.m_20148_())) {
            rows.add(new AuctionView.Row(mine.stack().m_41777_(), mine.id(), mine.price(), 1,
                mine.expiresAt() - now,
                AuctionRules.readsHistory(player) ? house.averagePerItem(mine.stack()) : -1));
        }
        return frame(player, house, AuctionView.Tab.MINE, rows, new long[]{-1, -1, -1}, -1);
    }

    public static AuctionView sellInfo(ServerPlayer player, AuctionHouse house, AuctionMenu menu, long now) {
        // One slot per lot size, -1 meaning no listing or no goods; LOTS must have at most three
        // entries or the loop runs past this array.
        long[] current = {-1, -1, -1};
        ItemStack goods = menu.goods();
        if (!goods.m_41619_()) {
            for (int i = 0; i < AuctionHouse.LOTS.length; i++) {
                AuctionHouse.Listing cheapest = house.cheapest(goods, AuctionHouse.LOTS[i], now);
                current[i] = cheapest == null ? -1 : cheapest.price();
            }
        }
        double average = goods.m_41619_() || !AuctionRules.readsHistory(player)
            ? -1 : house.averagePerItem(goods);
        return frame(player, house, AuctionView.Tab.SELL, List.of(), current, average);
    }

    /**
     * Shared by all three pages: adds the player's waiting belly and claimed lot count, how many
     * listings they hold against their limit, and their tax rate.
     */
    private static AuctionView frame(ServerPlayer player, AuctionHouse house, AuctionView.Tab tab,
                                     List<AuctionView.Row> rows, long[] cheapestLot, double historical) {
        var waiting = house.claimsOf(player.m_20148_());
        return new AuctionView(tab, rows, waiting.belly(), waiting.items().size(),
            house.listingsOf(player.m_20148_()).size(), AuctionRules.maxListings(player),
            AuctionRules.tax(player), cheapestLot, historical);
    }
}
