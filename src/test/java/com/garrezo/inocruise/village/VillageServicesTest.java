/*
 * Drives the keepers' services the way a player uses them: interacting with a civilian opens a
 * dialogue screen in the client running in the same process, the test presses a button or sends a
 * packet on CruiseNetwork.CHANNEL, and it checks what the player is told through said() and his
 * Belly balance. Pure rules, the inn's refusal order and its rent times, are checked by direct
 * calls. Shared settings a test changes (profession mode, chosen trade, faction) are put back in
 * finally blocks, and the tests that open a screen close it at the end.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.client.CivilianDialogueScreen;
import com.garrezo.inocruise.client.ErrandDialogueScreen;
import com.garrezo.inocruise.client.InnDialogueScreen;
import com.garrezo.inocruise.client.TownHallScreen;
import com.garrezo.inocruise.client.WarehouseScreen;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.InnPackets;
import com.garrezo.inocruise.network.TownHallPackets;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** The keepers' services a player asks for by talking to them, and the packets his screens send back. */
class VillageServicesTest {

    @Test
    void theStorekeepersBoardTakesGoodsAndPaysForThem() {
        var game = game();
        long town = village(VillageSize.TOWN, 12);
        var keeper = civilian(town, CivilianEntity.Look.STOREKEEPER);
        WarehouseOrders.Bulk order = null;
        // The orders come as an array indexed by trade ordinal, with null slots, so the first
        // non-null order is taken.
        for (var bulk : WarehouseOrders.of(game.level).orders(game.level, town)) if (bulk != null && order == null) order = bulk;
        assertNotNull(order, "a town's warehouse posts no order");
        game.player.m_150109_().m_36054_(new ItemStack(order.item(), 5));
        long before = AkumaCurrency.get(game.player, Currency.BELLY);
        // The price factor is read before delivery, since payFor needs it to work out the expected
        // pay.
        double factor = com.garrezo.inocruise.economy.Market.priceFactor(game.player);

        keeper.m_6096_(game.player, InteractionHand.MAIN_HAND);
        var board = assertInstanceOf(WarehouseScreen.class, Minecraft.m_91087_().f_91080_);
        int row = 0;
        while (board.rows().get(row).order().item() != order.item()) row++;
        assertEquals(5, board.rows().get(row).carried());
        board.deliverButton(row).m_5691_();
        assertTrue(said().contains("inocruise.warehouse.part"));
        assertEquals(before + order.payFor(5, factor),
                AkumaCurrency.get(game.player, Currency.BELLY));
        assertEquals(0, game.player.m_150109_().m_18947_(order.item()));
        // The order's remaining count falls by the five delivered, read back from the same trade
        // slot.
        assertEquals(order.left() - 5, WarehouseOrders.of(game.level).orders(game.level, town)[order.trade().ordinal()].left());

        board.deliverButton(row).m_5691_();
        // Pressing again with nothing carried ends the order with a short delivery.
        assertTrue(said().contains("inocruise.contract.failed.short"));
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void anErrandIsReadOutAndPaidWhenTheGoodsAreHandedOver() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        var asker = civilian(village, CivilianEntity.Look.FARMER);
        long day = com.garrezo.inocruise.util.CruiseClock.day(game.level);
        // The errand asks for three items and pays 120 before the player's price factor; the other
        // values go in as they stand.
        VillageErrands.of(game.level).post(village, new VillageErrands.Errand(asker.m_20148_(), Items.f_42405_, 3, 120L,
                VillageOrders.Trade.FARMER, 10L, day));
        game.player.m_150109_().m_36054_(new ItemStack(Items.f_42405_, 2));

        asker.m_6096_(game.player, InteractionHand.MAIN_HAND);
        var asked = assertInstanceOf(ErrandDialogueScreen.class, Minecraft.m_91087_().f_91080_);
        // Carrying two of three leaves the errand not ready.
        assertFalse(asked.ready(), "two of three are enough");
        asked.give();
        assertInstanceOf(CivilianDialogueScreen.class, Minecraft.m_91087_().f_91080_);
        // Giving too few goes back to the plain dialogue and keeps the errand open.
        assertNotNull(VillageErrands.of(game.level).of(asker.m_20148_()), "a short delivery ends the errand");

        game.player.m_150109_().m_36054_(new ItemStack(Items.f_42405_, 1));
        long before = AkumaCurrency.get(game.player, Currency.BELLY);
        double factor = com.garrezo.inocruise.economy.Market.priceFactor(game.player);
        long trust = VillageHolds.of(game.level).trust(village, game.player.m_20148_());
        asker.m_6096_(game.player, InteractionHand.MAIN_HAND);
        asked = assertInstanceOf(ErrandDialogueScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(asked.ready());
        asked.give();
        // The pay is the errand's 120 times the price factor, rounded.
        assertEquals(before + Math.round(120L * factor),
                AkumaCurrency.get(game.player, Currency.BELLY));
        assertEquals(0, game.player.m_150109_().m_18947_(Items.f_42405_));
        assertNull(VillageErrands.of(game.level).of(asker.m_20148_()));
        // Finishing the errand raises the player's trust in the village by exactly one.
        assertEquals(trust + 1, VillageHolds.of(game.level).trust(village, game.player.m_20148_()));
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void theClerkLetsAStallToMerchantsForItsRent() {
        var game = game();
        long town = village(VillageSize.TOWN, 12);
        var clerk = civilian(town, CivilianEntity.Look.CLERK);
        var trades = com.garrezo.akumalib.api.professions.AkumaProfessions.data(game.player);
        var chosen = trades.getChosen();
        // With no chosen trade and CREW mode the clerk only points to merchants and opens no
        // stall.
        trades.setChosen(null);
        AkumaServerConfig.MODE.set(ProfessionMode.CREW);
        try {
            clerk.m_6096_(game.player, InteractionHand.MAIN_HAND);
            var told = assertInstanceOf(CivilianDialogueScreen.class, Minecraft.m_91087_().f_91080_);
            assertEquals("inocruise.stall.merchants", ((TranslatableContents) told.line().m_214077_()).m_237508_());
            assertFalse(game.player.f_36096_ instanceof StallMenu);
        } finally {
            // Both changes to shared state are undone even if an assertion fails.
            AkumaServerConfig.MODE.set(ProfessionMode.SOLO);
            trades.setChosen(chosen);
        }
        // Takes the whole balance, leaving the player at zero.
        AkumaCurrency.take(game.player, Currency.BELLY, AkumaCurrency.get(game.player, Currency.BELLY));
        clerk.m_6096_(game.player, InteractionHand.MAIN_HAND);
        var stall = assertInstanceOf(StallMenu.class, game.player.f_36096_);
        said();
        assertTrue(stall.m_6366_(game.player, StallMenu.PAY));
        assertEquals(List.of("inocruise.stall.failed.poor"), said());
        AkumaCurrency.give(game.player, Currency.BELLY, 2500L);
        stall.m_6366_(game.player, StallMenu.PAY);
        assertEquals(List.of("inocruise.stall.let"), said());
        // 2500 paid down to 500 means the stall's rent was 2000.
        assertEquals(500L, AkumaCurrency.get(game.player, Currency.BELLY));
        stall.m_6366_(game.player, StallMenu.COLLECT);
        // Nothing has been sold yet, so collecting finds nothing.
        assertEquals(List.of("inocruise.stall.failed.nothing"), said());
        // Closes the player's menu and the client screen so later tests start without them.
        game.player.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void theInnkeeperHasNoRoomWhereNoInnStands() {
        var game = game();
        var keeper = civilian(village(VillageSize.TOWN, 12), CivilianEntity.Look.INNKEEPER);
        keeper.m_6096_(game.player, InteractionHand.MAIN_HAND);
        assertEquals(2, assertInstanceOf(InnDialogueScreen.class, Minecraft.m_91087_().f_91080_).state());
        // Moving 20 blocks off before sending Rent shows that the server checks the distance to
        // the keeper and answers with keeper.away.
        game.player.m_6021_(keeper.m_20185_() + 20, keeper.m_20186_(), keeper.m_20189_());
        CruiseNetwork.CHANNEL.sendToServer(new InnPackets.Rent(keeper.m_19879_()));
        assertTrue(said().contains("inocruise.keeper.away"));
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void innRefusalsComeInTheirOrder() {
        // The refusals are checked in order: closed wins even over a room already held, then a
        // held room, then 4 of 4 rooms taken, then money, where 499 is short and 500 is enough.
        assertEquals(InnRooms.Refusal.CLOSED, InnRooms.mayLet(true, true, 9, 4, 0L));
        assertEquals(InnRooms.Refusal.HAS_ROOM, InnRooms.mayLet(false, true, 9, 4, 0L));
        assertEquals(InnRooms.Refusal.FULL, InnRooms.mayLet(false, false, 4, 4, 0L));
        assertEquals(InnRooms.Refusal.POOR, InnRooms.mayLet(false, false, 3, 4, 499L));
        assertEquals(InnRooms.Refusal.NONE, InnRooms.mayLet(false, false, 3, 4, 500L));
        // Both results equal the time rounded down to a multiple of 24000 plus 30000: 23999 gives
        // 0 plus 30000, and 24000 gives 24000 plus 30000.
        assertEquals(30000L, InnRooms.until(23999L));
        assertEquals(54000L, InnRooms.until(24000L));
    }

    @Test
    void theMayorsSheetTakesTheVillageByTrustOnceEarned() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        var mayor = civilian(village, CivilianEntity.Look.MAYOR);
        mayor.m_6096_(game.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(TownHallScreen.class, Minecraft.m_91087_().f_91080_);

        // Each step removes one refusal in turn: first no hall, then no group, then no trust.
        assertEquals("inocruise.flag.refused.no_hall", act(mayor, TownHallPackets.BY_TRUST));
        VillageHalls.of(game.level).note(village, square(village).m_7918_(0, 0, 6), Direction.NORTH, VillageHalls.Presence.NOBODY);
        // The flag's cells are cleared to air so nothing blocks raising the flag there.
        VillageFlag.cells(VillageHalls.of(game.level).get(village)).forEach(c -> game.level.m_46597_(c, Blocks.f_50016_.m_49966_())); // open air where the flag hangs, land or sea
        assertEquals("inocruise.flag.refused.no_group", act(mayor, TownHallPackets.BY_TRUST));
        var stats = EntityStatsCapability.get(game.player).orElseThrow();
        // As a marine the player gets past the group check; the fear, assault and plot actions are
        // still refused for their own reasons.
        stats.setFaction(ModFactions.MARINE.get());
        try {
            assertEquals("inocruise.flag.refused.untrusted", act(mayor, TownHallPackets.BY_TRUST));
            assertEquals("inocruise.flag.refused.not_pirate", act(mayor, TownHallPackets.BY_FEAR));
            assertEquals("inocruise.flag.assault.refused.nobodys", act(mayor, TownHallPackets.ASSAULT));
            assertEquals("inocruise.plot.refused.no_plot", act(mayor, TownHallPackets.BUY_PLOT));
            var holds = VillageHolds.of(game.level);
            // Trust is raised VillageHolds.TRUST times, which is enough to take the village.
            for (int i = 0; i < VillageHolds.TRUST; i++) holds.trusted(village, game.player.m_20148_());
            act(mayor, TownHallPackets.BY_TRUST);
            assertEquals(VillageHolds.Rule.TRUST, holds.hold(village).rule());
            assertEquals(game.player.m_20148_(), holds.hold(village).taker());
            var hall = VillageHalls.of(game.level).get(village);
            var cells = VillageFlag.spot(hall).cells();
            assertTrue(cells.stream().allMatch(c -> game.level.m_8055_(c).m_60713_(ModBlocks.FLAG.get())), "no flag was raised");
            // keep returns false for a flag that is already standing, so it is not torn down and
            // raised again.
            assertFalse(VillageFlag.keep(game.level, hall, false), "the raised flag is torn down and raised again");
            // The player cannot break the flag's first cell, and is told that the flag stays.
            assertFalse(game.player.f_8941_.m_9280_(cells.get(0)));
            assertEquals("inocruise.town_hall.flag_stays", said().get(0));
            assertEquals("inocruise.flag.siege.refused.own", act(mayor, TownHallPackets.SIEGE));
            assertEquals("inocruise.flag.refused.held", act(mayor, TownHallPackets.BY_TRUST));

            BlockPos at = square(village);
            for (int x = -12; x <= 12; x++)
                for (int z = -12; z <= 12; z++) game.level.m_46597_(at.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            assertEquals("inocruise.flag.guard.hired", act(mayor, TownHallPackets.HIRE));
            var guards = HiredGuards.of(game.level).guards(village);
            assertEquals(1, guards.size());
            var guard = (CivilianEntity) game.level.m_8791_(guards.get(0));
            assertTrue(guard.isGuard());
            // Sending him away clears the village's guard list.
            act(mayor, TownHallPackets.SEND_AWAY);
            assertTrue(HiredGuards.of(game.level).guards(village).isEmpty());
        } finally {
            // Resets the shared player's faction and closes the screen even after a failure.
            stats.setFaction(null);
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    /** The sheet's button: the action packet the client sends, and the first thing the player is told. */
    private static String act(CivilianEntity mayor, int action) {
        // Drains older messages so the returned line comes from this action only; null when the
        // server says nothing.
        said();
        CruiseNetwork.CHANNEL.sendToServer(new TownHallPackets.Act(mayor.m_19879_(), action));
        var told = said();
        return told.isEmpty() ? null : told.get(0);
    }
}
