/*
 * Drives a village's everyday life through the shared game: walking in announces the name with a
 * title, a moored boat warns its rider and counts a strike as theft, killing villagers wipes a
 * village or queues newcomers, a notice board order pays once, a pet keeps its place after being
 * read back, a bell rings only where one hangs, and a ruin's bounty is split by kills. The packet
 * log and the message queue belong to the shared player, so tests compare title counts before and
 * after, and they call said() first to drain earlier messages before the action they check.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.client.NoticeBoardScreen;
import com.garrezo.inocruise.init.CruiseBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;

/** What happens as a player walks into a village, takes its boats, and kills its people. */
class VillageLifeTest {

    /**
     * Advances the shared server by n ticks; a village entry is only noticed on a tick, so the
     * test ticks after each move.
     */
    private static void ticks(int n) { for (int i = 0; i < n; i++) started().tick(); }

    /**
     * Counts every title text packet the player's connection has recorded so far, across all
     * tests, so callers compare against a count taken earlier.
     */
    private static long titles() {
        return player().f_8906_.sent().stream().filter(p -> p instanceof ClientboundSetTitleTextPacket).count();
    }

    @Test
    void walkingInShowsTheVillagesNameOnceAWhile() {
        var game = game();
        long village = village(VillageSize.TOWN, 12);
        BlockPos in = square(village);
        // Standing 300 blocks off the square puts the player outside the village, so the next move
        // is a fresh entry.
        game.player.m_6021_(in.m_123341_() + 300, in.m_123342_(), in.m_123343_());
        ticks(10);
        long before = titles();
        game.player.m_6021_(in.m_123341_(), in.m_123342_(), in.m_123343_());
        ticks(10);
        // Exactly one new title, so one entry sends one title.
        assertEquals(before + 1, titles(), "no title on walking in");
        game.player.m_6021_(in.m_123341_() + 300, in.m_123342_(), in.m_123343_());
        ticks(10);
        // Coming back one block off the square after only 20 more ticks falls inside
        // VillageNames.AGAIN, so the count must not grow.
        game.player.m_6021_(in.m_123341_() + 1, in.m_123342_(), in.m_123343_());
        ticks(10);
        assertEquals(before + 1, titles(), "the same village is announced again within " + VillageNames.AGAIN + " ticks");
    }

    @Test
    void aMooredBoatWarnsItsRiderAndStrikingItIsTheft() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        BlockPos marker = square(village).m_7918_(6, 0, 6);
        var boat = VillageBoats.moor(game.level, marker, false, 0.0F);
        game.level.m_7967_(boat);
        // Drains older messages, so the next said() holds only what riding the boat sent.
        said();
        assertTrue(game.player.m_20329_(boat));
        assertTrue(said().contains("inocruise.village.boat.warning"));
        game.player.m_8127_();
        // Posts the attack event straight to the Forge bus, so the village's handler runs without
        // a real swing.
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(game.player, boat));
        var told = said();
        assertTrue(told.contains("inocruise.village.boat.stolen"), told.toString());
        assertTrue(told.contains("inocruise.village.closed"), told.toString());
        // After the theft the boat has no mooring left.
        assertNull(VillageBoats.mooring(boat), "a stolen boat stays moored");
    }

    @Test
    void aCreativeRiderMayTakeAMooredBoat() {
        var game = game();
        BlockPos marker = square(village(VillageSize.VILLAGE, 6)).m_7918_(6, 0, 6);
        var boat = VillageBoats.moor(game.level, marker, false, 0.0F);
        game.player.m_143403_(GameType.CREATIVE);
        try {
            // In creative the player is never charged with theft and the boat keeps its mooring.
            assertFalse(VillageBoats.theft(game.player, boat, marker));
            assertEquals(marker, VillageBoats.mooring(boat));
            // With the same distance on both axes, 9.5 counts as taken and 8.5 does not, so the
            // limit lies between those offsets.
            assertTrue(VillageBoats.taken(marker, marker.m_123341_() + 9.5, marker.m_123343_() + 9.5));
            assertFalse(VillageBoats.taken(marker, marker.m_123341_() + 8.5, marker.m_123343_() + 8.5));
        } finally {
            // The player is shared, so survival is put back even if an assertion fails.
            game.player.m_143403_(GameType.SURVIVAL);
        }
    }

    @Test
    void killingAllButOneWipesTheVillageOutAndChargesTheKiller() {
        var game = game();
        // generated writes the structure start as well, which the wipe depends on; with 2 people,
        // killing one leaves one.
        long village = generated(VillageSize.VILLAGE, 2);
        var farmer = civilian(village, CivilianEntity.Look.FARMER);
        said();
        // Damage of 1000 from a player source is meant to kill outright, and it names the player
        // as killer.
        farmer.m_6469_(game.level.m_269111_().m_269075_(game.player), 1000.0F);
        assertFalse(farmer.m_6084_());
        assertTrue(KnownVillages.of(game.level).isDead(village), "the village lives on with one left");
        var told = said();
        assertTrue(told.contains("inocruise.village.wiped"), told.toString());
        // The killer is told about the wipe along with one of two outcomes, bounty or loyalty; the
        // test accepts either.
        assertTrue(told.stream().anyMatch(k -> k.equals("inocruise.village.wiped.bounty") || k.equals("inocruise.village.wiped.loyalty")), told.toString());
        assertTrue(VillageNewcomers.of(game.level).goneFrom(village).isEmpty(), "a dead village still waits for newcomers");
    }

    @Test
    void aHomelessVillagerLeavesNoVacancy() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 8);
        var settled = civilian(village, CivilianEntity.Look.FARMER);
        var homeless = com.garrezo.inocruise.init.CruiseEntities.CIVILIAN.get().m_20615_(game.level);
        // A civilian who was never settled has no home, so leaving opens no vacancy.
        assertNull(VillageNewcomers.left(homeless, 0L));
        var vacancy = VillageNewcomers.left(settled, 0L);
        assertNotNull(vacancy);
        assertEquals(settled.home(), vacancy.home());
        // The vacancy falls due dueAfter(0) ticks from the time it is left at.
        assertEquals(VillageNewcomers.dueAfter(0L), vacancy.due());
    }

    @Test
    void aKilledVillagerIsReplacedAtHisHomeOnceHisTimeHasCome() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 8);
        BlockPos home = square(village);
        for (int y = -1; y < 2; y++) game.level.m_46597_(home.m_6630_(y), (y < 0 ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_()); // a floor, and room at home whatever grows there
        var farmer = civilian(village, CivilianEntity.Look.FARMER);
        farmer.m_6469_(game.level.m_269111_().m_269075_(game.player), 1000.0F);
        var newcomers = VillageNewcomers.of(game.level);
        var gone = newcomers.goneFrom(village);
        assertEquals(1, gone.size());
        // The queued entry remembers who killed him, here the player.
        assertEquals(game.player.m_20148_(), VillageNewcomers.killer(gone.get(0)));
        long due = gone.get(0).due();
        // settle takes the current time and a test for being watched: before the due time nobody
        // comes.
        assertTrue(newcomers.settle(game.level, due - 1, p -> false).isEmpty(), "a newcomer came before his day");
        // At the due time, a test that reports a watcher also keeps the newcomer away.
        assertTrue(newcomers.settle(game.level, due, p -> true).isEmpty(), "a newcomer came under a player's eyes");
        // Unwatched at the due time, exactly one newcomer comes and takes the dead man's home,
        // which empties the queue.
        var came = newcomers.settle(game.level, due, p -> false);
        assertEquals(1, came.size());
        var newcomer = assertInstanceOf(CivilianEntity.class, came.get(0));
        assertEquals(home, newcomer.home());
        assertTrue(newcomers.goneFrom(village).isEmpty());
        // Drains the messages this test caused so they do not reach the next one.
        said();
    }

    @Test
    void theNoticeBoardsOrderIsPaidOnceWhenTheGoodsAreBrought() {
        var game = game();
        // The board is placed at the next square before the village is noted, so it counts as the
        // village's own.
        BlockPos board = nextSquare().m_7918_(2, 0, 2);
        game.level.m_46597_(board, CruiseBlocks.NOTICE_BOARD.get().m_49966_());
        long village = village(VillageSize.VILLAGE, 6);
        game.player.m_6021_(board.m_123341_() + 1.5, board.m_123342_(), board.m_123343_() + 0.5);
        var order = VillageOrders.of(game.level).board(game.level, village).orders().get(0);
        game.player.m_150109_().m_36054_(new ItemStack(order.item(), order.count()));
        // The expected balance is read before delivery: the current Belly plus the order's reward
        // for this player.
        long paid = AkumaCurrency.get(game.player, Currency.BELLY) + order.rewardFor(game.player);

        // Using the board with an empty main hand opens its screen in the client running in the
        // same process.
        game.player.f_8941_.m_7179_(game.player, game.level, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(board), Direction.UP, board, false));
        var screen = assertInstanceOf(NoticeBoardScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals(order.item(), screen.rows().get(0).item());
        said();
        screen.deliverButton(0).m_5691_();
        assertEquals("inocruise.board.done", said().get(0));
        assertEquals(paid, AkumaCurrency.get(game.player, Currency.BELLY));
        // After delivery the only items of that kind left are the bonus, and only when the bonus
        // is that same item.
        assertEquals(0, game.player.m_150109_().m_18947_(order.item()) - (order.bonus().m_150930_(order.item()) ? order.bonus().m_41613_() : 0));
        game.player.m_150109_().m_36054_(new ItemStack(order.item(), order.count()));
        // Bringing the goods again returns TAKEN, so the order pays only once.
        assertEquals(VillageOrders.Delivery.TAKEN, VillageOrders.of(game.level).deliver(game.player, village, 0));
        // Closes the screen so the next test does not find it open.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void aVillagePetIsKeptNearItsPlaceAgainWhenItComesBack() {
        var game = game();
        BlockPos place = square(village(VillageSize.TOWN, 12)).m_7918_(3, 0, 3);
        var cat = (net.minecraft.world.entity.Mob) net.minecraft.world.entity.EntityType.f_20553_.m_20615_(game.level);
        // settle restricts the mob to the place, as the two asserts after it confirm.
        VillageAnimals.settle(cat, place, true);
        assertTrue(cat.m_21536_());
        assertEquals(place, cat.m_21534_());
        var back = (net.minecraft.world.entity.Mob) net.minecraft.world.entity.EntityType.f_20553_.m_20615_(game.level);
        // The copy is read from the first mob's saved tag; just after reading it has no
        // restriction.
        back.m_20258_(cat.m_20240_(new net.minecraft.nbt.CompoundTag()));
        assertFalse(back.m_21536_());
        // Adding the copy to the level must restore the restriction to the same place.
        game.level.m_7967_(back);
        assertEquals(place, back.m_21534_(), "a pet read back from its save roams away");
        back.m_146870_();
    }

    @Test
    void theBellRingsOnlyWhereABellHangs() {
        var level = level();
        BlockPos at = square(village(VillageSize.VILLAGE, 6)).m_7918_(0, 3, 0);
        // Ringing fails while no bell stands at the spot.
        assertFalse(VillageBell.ring(level, at));
        level.m_46597_(at, Blocks.f_50680_.m_49966_());
        assertTrue(VillageBell.ring(level, at));
        // The block entity at the spot must be a BellBlockEntity whose f_58814_ flag is set after
        // ringing.
        assertTrue(((net.minecraft.world.level.block.entity.BellBlockEntity) level.m_7702_(at)).f_58814_, "the bell does not swing");
    }

    @Test
    void aRuinsBountyIsSharedByKills() {
        // Five people with four kills leaves one, which counts as dead; three kills does not, and
        // no kills never does, even with no people.
        assertTrue(VillageRuin.dead(5, 4));
        assertFalse(VillageRuin.dead(5, 3));
        assertFalse(VillageRuin.dead(0, 0));
        assertFalse(VillageRuin.dead(3, 0));
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        Map<UUID, Integer> kills = new LinkedHashMap<>();
        kills.put(a, 1);
        kills.put(b, 2);
        kills.put(c, 0);
        // 100000 split 1:2 gives 33333 and 66667, rounded so the two shares add up to the bounty,
        // and a player with no kills gets no entry.
        assertEquals(Map.of(a, 33_333L, b, 66_667L), VillageRuin.shares(100_000L, kills));
        assertTrue(VillageRuin.shares(0L, kills).isEmpty());
        // 24000 maps to 48000.
        assertEquals(48_000L, VillageRuin.leavesAt(24_000L));
    }
}
