// Jobs of the auction house's market: listing a lot from the open house, buying, withdrawing and claiming, and the refusals of each.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.economy.auction.AuctionActions.Action;
import com.garrezo.inocruise.economy.auction.AuctionCategory;
import com.garrezo.inocruise.economy.auction.AuctionHouse;
import com.garrezo.inocruise.economy.auction.AuctionHouse.Result;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.network.AuctionActionPacket;
import com.garrezo.inocruise.network.CruiseNetwork;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * All tests share one auction house on the server. Each test clears the player's lots and claims
 * at the start so earlier runs leave nothing behind.
 */
class AuctionRulesTest {
    /**
     * The house is looked up from the server on every call, so each step sees its current state.
     */
    private static AuctionHouse house() {
        return AuctionHouse.get(Trading.GAME.server);
    }

    /** Takes back every lot the player has up, and what waits for him. */
    private static void clearOut(ServerPlayer player) {
        // A cancelled lot waits in the seller's claims, as the withdraw test shows. The claim that
        // follows empties both the lots and the claims.
        for (AuctionHouse.Listing lot : house().listingsOf(player.m_20148_())) house().cancel(player, lot.id());
        house().claim(player);
    }

    /** The client sends a LIST of lot items at price from the open house, with goods in its goods slot; returns what the player was told. */
    private static String list(AuctionMenu menu, ItemStack goods, long price, int lot) {
        // The goods go into slot 0 of the menu's goods container, where a LIST action takes its
        // lot from.
        menu.goodsContainer().m_6836_(0, goods);
        // Old messages are cleared so the returned text is only this request's answer.
        PLAYER.messages().clear();
        // The request goes over the mod's network channel as the client sends it. The server's
        // packet handling and checks run, not a direct call on the house.
        CruiseNetwork.CHANNEL.sendToServer(new AuctionActionPacket(Action.LIST, AuctionCategory.ALL, 0, price, lot));
        // The answers are joined with commas, so a request that sends several messages shows all
        // of them.
        return String.join(",", Trading.told());
    }

    @Test
    void listingFromTheOpenHouseTakesTheFeeAndTheLotAndRefusesBadLots() {
        // The player starts with a balance of 1_000, which the fee check reads back.
        BlockPos at = Trading.stand(740, 1_000, 0);
        clearOut(PLAYER);
        BlockPos block = at.m_7918_(0, 0, -2);
        LEVEL.m_46597_(block, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());
        try {
            Trading.use(block);
            AuctionMenu menu = assertInstanceOf(AuctionMenu.class, PLAYER.f_36096_);
            // The expected fee comes from the house's own formula at the player's tax. The test
            // checks that exactly this amount was charged, not what the amount is.
            long fee = AuctionHouse.fee(500, AuctionRules.tax(PLAYER));
            assertEquals("inocruise.auction.result.ok", list(menu, new ItemStack(CruiseItems.MARBLE.get(), 20), 500, 16));
            assertEquals(1_000 - fee, Trading.belly(), "the listing fee was not taken exactly");
            // 20 marble minus a lot of 16 leaves 4 in the goods slot.
            assertEquals(4, menu.goods().m_41613_(), "the lot of 16 did not leave the goods slot");
            List<AuctionHouse.Listing> up = house().listingsOf(PLAYER.m_20148_());
            assertTrue(up.size() == 1 && up.get(0).stack().m_41613_() == 16 && up.get(0).price() == 500, "listed: " + up);

            // Each refused call puts fresh goods in. A lot of 5 and a lot of an unlisted item are
            // bad lots. A price of 0 or of one billion is a bad price. 15 marble for a lot of 16
            // is not enough. A price of a million is refused as no money.
            assertEquals("inocruise.auction.result.bad_lot", list(menu, new ItemStack(CruiseItems.MARBLE.get(), 20), 500, 5));
            assertEquals("inocruise.auction.result.bad_lot", list(menu, new ItemStack(Items.f_42388_), 500, 16));
            assertEquals("inocruise.auction.result.bad_price", list(menu, new ItemStack(CruiseItems.MARBLE.get(), 20), 0, 16));
            assertEquals("inocruise.auction.result.bad_price", list(menu, new ItemStack(CruiseItems.MARBLE.get(), 20), 1_000_000_000L, 16));
            assertEquals("inocruise.auction.result.not_enough", list(menu, new ItemStack(CruiseItems.MARBLE.get(), 15), 500, 16));
            assertEquals("inocruise.auction.result.no_money", list(menu, new ItemStack(CruiseItems.MARBLE.get(), 16), 1_000_000, 16));
            // The last refused call put 16 marble in, and all 16 must still be there. The single
            // listing from the first call is still the only one.
            assertEquals(16, menu.goods().m_41613_(), "a refused lot left the goods slot");
            assertEquals(1, house().listingsOf(PLAYER.m_20148_()).size(), "a refused lot was listed");
        } finally {
            PLAYER.m_6915_();
            // The player is cleared out even on failure, so the lot listed here does not remain
            // for other tests.
            clearOut(PLAYER);
        }
    }

    @Test
    void aBuyerPaysTheSeenPriceAndTheSellerClaimsIt() {
        BlockPos at = Trading.stand(760, 1_000, 0);
        clearOut(PLAYER);
        // The buyer starts with 5_000 and stands two blocks away.
        ServerPlayer buyer = Trading.another(at.m_7918_(2, 0, 0), 5_000);
        // One timestamp is used for the listing and every buy, so time between calls plays no
        // part.
        long now = System.currentTimeMillis();
        assertEquals(Result.OK, house().list(PLAYER, new ItemStack(CruiseItems.MARBLE.get(), 16), 16, 3_000, now));
        long id = house().listingsOf(PLAYER.m_20148_()).get(0).id();
        // The seller's balance after the listing fee is the baseline for the checks on his later
        // pay.
        long paidFee = Trading.belly();

        // buy is given the price the buyer saw. Offering 2_000 against a lot at 3_000 gives
        // PRICE_CHANGED, the seller buying his own lot gives OWN_LOT, and only the matching 3_000
        // goes through.
        assertEquals(Result.PRICE_CHANGED, house().buy(buyer, id, 2_000, now));
        assertEquals(Result.OWN_LOT, house().buy(PLAYER, id, 3_000, now));
        assertEquals(Result.OK, house().buy(buyer, id, 3_000, now));
        // 5_000 minus the 3_000 price leaves 2_000.
        assertEquals(2_000, Trading.belly(buyer), "the buyer did not pay the price");
        assertEquals(16, buyer.m_150109_().m_18947_(CruiseItems.MARBLE.get()), "the buyer did not get the lot");
        // A sold lot is removed, so buying it again gives GONE.
        assertEquals(Result.GONE, house().buy(buyer, id, 3_000, now));

        // The sale money waits in the seller's claims and is not added to his balance until he
        // claims it.
        assertEquals(paidFee, Trading.belly(), "the seller was paid before he claimed");
        AuctionHouse.Claims got = house().claim(PLAYER);
        assertEquals(3_000, got.belly());
        assertEquals(paidFee + 3_000, Trading.belly(), "the claim did not pay the sale");
        // The first claim emptied the claims, so a second claim gets nothing.
        assertTrue(house().claim(PLAYER).isEmpty(), "the sale was claimed twice");
    }

    @Test
    void onlyTheSellerWithdrawsHisLotAndItWaitsInHisClaims() {
        BlockPos at = Trading.stand(780, 1_000, 0);
        clearOut(PLAYER);
        // The other player starts with 0, which is enough here because cancel costs nothing.
        ServerPlayer other = Trading.another(at.m_7918_(2, 0, 0), 0);
        assertEquals(Result.OK, house().list(PLAYER, new ItemStack(CruiseItems.MARBLE.get(), 1), 1, 100, System.currentTimeMillis()));
        long id = house().listingsOf(PLAYER.m_20148_()).get(0).id();

        // Cancel answers OWN_LOT when someone other than the seller tries to withdraw the lot.
        assertEquals(Result.OWN_LOT, house().cancel(other, id));
        assertEquals(Result.OK, house().cancel(PLAYER, id));
        // A lot already withdrawn is gone, so a second cancel gives GONE.
        assertEquals(Result.GONE, house().cancel(PLAYER, id));
        assertTrue(house().listingsOf(PLAYER.m_20148_()).isEmpty());
        // The withdrawn lot waits as one stack in the seller's claims until he claims it.
        assertEquals(1, house().claimsOf(PLAYER.m_20148_()).items().size(), "the withdrawn lot is not waiting");
        house().claim(PLAYER);
        assertEquals(1, PLAYER.m_150109_().m_18947_(CruiseItems.MARBLE.get()), "the claim did not hand the lot back");
    }
}
