// Jobs of AuctionHouseBlock and AuctionViewPacket: the auction house opens at its block, and the market crosses to the open screen.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static com.garrezo.inocruise.jobs.Jobs.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.client.AuctionScreen;
import com.garrezo.inocruise.economy.auction.AuctionActions;
import com.garrezo.inocruise.economy.auction.AuctionCategory;
import com.garrezo.inocruise.economy.auction.AuctionHouse;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.economy.auction.AuctionView;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.network.AuctionActionPacket;
import com.garrezo.inocruise.network.CruiseNetwork;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Each test stands the shared player at spot 340 and reads what the client screen was sent through
 * reflection on the field named view.
 */
class AuctionJobsTest {
    private static final BlockPos AT = Jobs.spot(340);

    /** What the open auction screen last received from the server. */
    private static AuctionView shown() throws ReflectiveOperationException {
        // Field.get is called on whatever screen is shown now, so it throws
        // IllegalArgumentException if that screen is not an AuctionScreen; null means nothing has
        // arrived since the last forget().
        Field view = AuctionScreen.class.getDeclaredField("view");
        view.setAccessible(true);
        return (AuctionView) view.get(Minecraft.m_91087_().f_91080_);
    }

    /**
     * Clears the shown screen's view, so a later null from shown() proves that no new answer came
     * and that an earlier one was not left over.
     */
    private static void forget() throws ReflectiveOperationException {
        Field view = AuctionScreen.class.getDeclaredField("view");
        view.setAccessible(true);
        view.set(Minecraft.m_91087_().f_91080_, null);
    }

    private static BlockPos openHouse() {
        // Clearing the radius-3 cube first removes blocks and loose items left by an earlier test
        // at the same spot.
        Jobs.clear(AT, 3);
        Jobs.stand(AT, 90F);
        // Two blocks west of AT lies inside the 7 by 7 stone floor that stand lays, close enough
        // for the player to use.
        BlockPos pos = AT.m_7918_(-2, 0, 0);
        LEVEL.m_46597_(pos, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());
        // CONSUME is required here, so every caller starts with the menu open on both sides.
        assertEquals(InteractionResult.CONSUME, Jobs.use(pos));
        return pos;
    }

    @Test
    void usingTheAuctionHouseOpensItsMenuThereAndTheScreenReceivesTheMarket() throws ReflectiveOperationException {
        Jobs.stand(AT, 90F);
        // The lot is listed before the house is opened, so the first market sent to the screen
        // must already carry it.
        AuctionHouse house = AuctionHouse.get(Jobs.GAME.server);
        AkumaCurrency.give(PLAYER, Currency.BELLY, 100_000);
        ItemStack goods = new ItemStack(CruiseItems.EXPLOSIVE_ROCK_FRAGMENT.get(), 16);
        // Sixteen fragments at a price of 777, stamped with the current time; the row checked
        // below must keep all three.
        assertEquals(AuctionHouse.Result.OK, house.list(PLAYER, goods, 16, 777L, System.currentTimeMillis()));
        // The player's highest listing id is taken as the lot just listed; orElseThrow fails the
        // test if the listing left nothing.
        long id = house.listingsOf(PLAYER.m_20148_()).stream().mapToLong(AuctionHouse.Listing::id).max().orElseThrow();
        try {
            BlockPos pos = openHouse();
            AuctionMenu server = assertInstanceOf(AuctionMenu.class, PLAYER.f_36096_, "using the auction house opened no auction menu");
            AuctionMenu client = assertInstanceOf(AuctionMenu.class, Minecraft.m_91087_().f_91074_.f_36096_, "the client built no auction menu");
            // Server and client menus must both carry the position that was used, not some other
            // block.
            assertEquals(pos, server.pos());
            assertEquals(pos, client.pos(), "the client's menu is not at the block used");
            assertInstanceOf(AuctionScreen.class, Minecraft.m_91087_().f_91080_, "no auction screen is shown");

            AuctionView view = shown();
            assertNotNull(view, "the open screen never received the market");
            assertEquals(AuctionView.Tab.BUY, view.tab());
            AuctionView.Row row = view.rows().stream().filter(r -> r.id() == id).findFirst().orElse(null);
            assertNotNull(row, "the lot on sale did not reach the screen: " + view.rows());
            // A positive millisLeft shows that the lot's time left survived the trip, along with
            // item, count 16 and price 777.
            assertTrue(row.stack().m_150930_(CruiseItems.EXPLOSIVE_ROCK_FRAGMENT.get()) && row.stack().m_41613_() == 16 && row.price() == 777L
                    && row.millisLeft() > 0, "the lot crossed the wire changed: " + row);
        } finally {
            // Runs even when an assertion fails: the menu is closed, the lot is cancelled and the
            // items are claimed back, so later tests see no listing of this player.
            PLAYER.m_6915_();
            house.cancel(PLAYER, id);
            house.claim(PLAYER);
        }
    }

    @Test
    void anAuctionMenuAwayFromItsBlockGetsNoAnswer() throws ReflectiveOperationException {
        BlockPos pos = openHouse();
        // The view is nulled after the house has answered its opening, so only an answer to the
        // request below could fill it again.
        forget();
        // The menu stays open while the player is moved 20 blocks east, so only distance from the
        // block should stop the answer.
        PLAYER.m_6021_(AT.m_123341_() + 20, AT.m_123342_(), AT.m_123343_());
        // An OFFERS request for every category, with all three numbers at zero.
        CruiseNetwork.CHANNEL.sendToServer(new AuctionActionPacket(AuctionActions.Action.OFFERS, AuctionCategory.ALL, 0, 0, 0));
        assertNull(shown(), "a player 20 blocks from the auction house was answered");

        Jobs.stand(AT, 90F);
        // The block is set down again and used so the second half starts from a fresh, open menu
        // at the same position.
        LEVEL.m_46597_(pos, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());
        Jobs.use(pos);
        forget();
        // Replacing the block with air while the menu is still open leaves a menu whose block is
        // gone.
        LEVEL.m_46597_(pos, Blocks.f_50016_.m_49966_());
        CruiseNetwork.CHANNEL.sendToServer(new AuctionActionPacket(AuctionActions.Action.OFFERS, AuctionCategory.ALL, 0, 0, 0));
        assertNull(shown(), "a player at a broken auction house was answered");
        // Closes the menu, because the player is shared with the other test classes.
        PLAYER.m_6915_();
    }
}
