/*
 * Checks the rules behind held villages: when a raid is announced, begins or is put off, how kills
 * in a lost raid go unpaid, who may declare a siege, and how long a village's thanks last. Two
 * cases run whole ticks of the game with a hold put on the player's village. Their finally blocks
 * undo the difficulty, hold, raid and faction changes, so the next case starts without them. The
 * other cases call the static step, troop, side, mayDeclare, thanks and discountFor helpers
 * directly with fixed numbers, and check the result of each.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.inocruise.util.CruiseClock;
import java.util.UUID;
import net.minecraft.world.Difficulty;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** Raids, sieges and thanks of held villages: the rules their ticks and the town hall rest on. */
class HeldVillagesTest {

    @Test
    void aHeldVillageHearsOfADueRaidOnlyWhileADefenderCanAnswer() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        game.player.m_6021_(0.5, 64, 0.5);
        var stats = EntityStatsCapability.get(game.player).orElseThrow();
        // The player is made a Marine and stands on the square, while the hold below is owned by
        // the player's UUID under the "marines" key.
        stats.setFaction(ModFactions.MARINE.get());
        var holds = VillageHolds.of(game.level);
        // The hold's time is set 40 days of 24000 ticks in the past.
        holds.put(village, new VillageHolds.Hold("marines", game.player.m_20148_(), CruiseClock.time(game.level) - 40 * 24000L,
                0L, VillageHolds.Rule.TRUST, 60, 0L));
        // The day number uses floorDiv, so a negative clock time still falls on the right day.
        long day = Math.floorDiv(CruiseClock.time(game.level), 24000L);
        try {
            game.level.setDifficulty(Difficulty.PEACEFUL);
            for (int i = 0; i < 20; i++) game.tick();
            // Under peaceful difficulty, twenty ticks must leave expected at -1 for the current
            // day.
            assertEquals(-1, VillageRaids.of(game.level).expected(village, day), "a raid is announced in peace");
            game.level.setDifficulty(Difficulty.NORMAL);
            for (int i = 0; i < 20; i++) game.tick();
            // Back at normal difficulty, the same day must read 2 after twenty more ticks.
            assertEquals(2, VillageRaids.of(game.level).expected(village, day), "no raid announced for tomorrow");
        } finally {
            game.level.setDifficulty(Difficulty.NORMAL);
            holds.forget(village);
            stats.setFaction(null);
            // One tick after forgetting the hold lets the game act on the restored state before
            // the next case.
            game.tick();
        }
    }

    @Test
    void aCiviliansKillsInARaidLostWithTheHoldAreNotPaidAtTheNextRaid() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        var stats = EntityStatsCapability.get(game.player).orElseThrow();
        var holds = VillageHolds.of(game.level);
        var raids = VillageRaids.of(game.level);
        var hold = new VillageHolds.Hold("marines", UUID.randomUUID(), 0L, 500L, VillageHolds.Rule.TRUST, 60, 0L);
        // A civilian entity is marked with the village's id under VillageRaids.MARK, which makes
        // its death count as a kill for that village's raid.
        var raider = com.garrezo.inocruise.init.CruiseEntities.CIVILIAN.get().m_20615_(game.level);
        raider.getPersistentData().m_128356_(VillageRaids.MARK, village);
        try {
            stats.setFaction(ModFactions.CIVILIAN.get());
            holds.put(village, hold);
            raids.put(village, new VillageRaids.Raid(0, 0, 0, 5));
            // The player kills the marked civilian while the hold and a raid with 5 in its last
            // field are in place.
            VillageRaids.onBeaten(new net.minecraftforge.event.entity.living.LivingDeathEvent(raider,
                    game.level.m_269111_().m_269075_(game.player)));
            // The hold is dropped and the raids ticked while it is gone, so this raid ends with
            // the hold lost.
            holds.forget(village);
            raids.tick(game.level, 0);
            // The same hold comes back with a fresh raid whose last field is 0. The tick after it
            // must not give the civilian thanks that the earlier kill would have earned.
            holds.put(village, hold);
            raids.put(village, new VillageRaids.Raid(0, 0, 0, 0));
            said();
            raids.tick(game.level, 0);
            assertFalse(said().contains("inocruise.raid.civilian_thanks"), "kills of a lost raid were paid");
        } finally {
            holds.forget(village);
            raids.forget(village);
            stats.setFaction(null);
        }
    }

    @Test
    void anAnnouncedRaidBeginsAtDuskOfItsDayOrIsPutOff() {
        // A Raid with -1 in its second and third fields is unannounced. step takes the raid, a
        // day, a time of day and a flag.
        var unannounced = new VillageRaids.Raid(25, -1, -1, 0);
        assertEquals(VillageRaids.Step.NOTHING, VillageRaids.step(unannounced, 23, 0, true));
        // ANNOUNCE comes only on day 24, the day before the raid's day 25, and only when the flag
        // is true.
        assertEquals(VillageRaids.Step.ANNOUNCE, VillageRaids.step(unannounced, 24, 0, true));
        assertEquals(VillageRaids.Step.NOTHING, VillageRaids.step(unannounced, 24, 0, false));
        var announced = new VillageRaids.Raid(25, 25, -1, 0);
        // Once announced for day 25, the raid begins at tick 12000 of that day; 11999 is still one
        // tick early.
        assertEquals(VillageRaids.Step.NOTHING, VillageRaids.step(announced, 25, 11999, true));
        assertEquals(VillageRaids.Step.BEGIN, VillageRaids.step(announced, 25, 12000, true));
        // On day 26, with the flag false, the announced raid is put off.
        assertEquals(VillageRaids.Step.PUT_OFF, VillageRaids.step(announced, 26, 0, false));
        // A raid with 100 in its third field gives NOTHING even on day 30.
        assertEquals(VillageRaids.Step.NOTHING, VillageRaids.step(new VillageRaids.Raid(25, 25, 100, 4), 30, 0, true));
        // troop splits 5 into 3, 1 and 0.
        assertArrayEquals(new int[] {3, 1, 0}, VillageRaids.troop(5));
        // The side that raids is the opposite of the holder's: a "marines" hold faces pirates, and
        // any "crew:" hold faces marines.
        assertEquals("pirate", VillageRaids.side("marines"));
        assertEquals("marine", VillageRaids.side("crew:Straw Hats"));
    }

    @Test
    void aSiegeIsRefusedToItsHoldersToCrewHandsAndWithoutPvp() {
        var sieges = VillageSieges.of(level());
        long village = village(VillageSize.VILLAGE, 6);
        var hold = new VillageHolds.Hold("marines", UUID.randomUUID(), 0L, 0L, VillageHolds.Rule.TRUST, 60, 0L);
        // Each call to the seven-argument mayDeclare changes one input and expects a different
        // refusal: declaring on one's own hold gives OWN, a crew hand who is not captain gives
        // NOT_CAPTAIN, and PvP off gives NO_PVP.
        assertEquals(VillageSieges.Refusal.OWN, sieges.mayDeclare(level(), "marines", true, village, hold, 10, true));
        assertEquals(VillageSieges.Refusal.NOT_CAPTAIN, sieges.mayDeclare(level(), "crew:Red", false, village, hold, 10, true));
        assertEquals(VillageSieges.Refusal.NO_PVP, sieges.mayDeclare(level(), "revolutionaries", false, village, hold, 10, false));
        // The two-argument overload reads the world instead. With no hall noted the refusal is
        // NO_HALL; once a hall is noted with nobody present, it becomes NOT_HELD, because no hold
        // is stored for the village.
        assertEquals(VillageSieges.Refusal.NO_HALL, sieges.mayDeclare(level(), player(), village));
        VillageHalls.of(level()).note(village, square(village), net.minecraft.core.Direction.NORTH, VillageHalls.Presence.NOBODY);
        assertEquals(VillageSieges.Refusal.NOT_HELD, sieges.mayDeclare(level(), player(), village));
    }

    @Test
    void aVillagesThanksRunOutAtTheirEnd() {
        var level = level();
        long village = village(VillageSize.VILLAGE, 6);
        var thanks = VillageThanks.of(level);
        long now = CruiseClock.time(level);
        thanks.thank(village, player().m_20148_(), now + 100);
        // A later, shorter thank does not cut the earlier end short: thanks still hold at now + 99
        // and run out at now + 100.
        thanks.thank(village, player().m_20148_(), now + 50);
        assertTrue(VillageThanks.thanks(level, square(village), player()));
        assertTrue(thanks.thanks(village, player().m_20148_(), now + 99));
        assertFalse(thanks.thanks(village, player().m_20148_(), now + 100));
        // A position 500 blocks east of the square is outside the village, so no thanks apply
        // there.
        assertFalse(VillageThanks.thanks(level, square(village).m_7918_(500, 0, 0), player()));
        // discountFor gives 0.2 at 1.0 and 0.0 at 1.6.
        assertEquals(0.2, VillageThanks.discountFor(1.0), 1e-9);
        assertEquals(0.0, VillageThanks.discountFor(1.6), 1e-9);
    }
}
