/*
 * Drives a village game through a player's dealings with civilians: clicks that open a dialogue
 * screen on the client, blows that close a village through VillageCrimes and rouse a town's guard,
 * and the day-schedule and closure-length helpers of CivilianEntity. Each case gets its game,
 * villages and civilians from VillageGame's static helpers. It reads what was said through said(),
 * which is called once with its result dropped before an action, so that the next call holds only
 * the keys that action produced. Cases that change the client screen or the player's game mode set
 * them back before they end.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.inocruise.client.CivilianDialogueScreen;
import com.garrezo.inocruise.util.CruiseClock;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** Talking to villagers and striking them, as a player does it. */
class CiviliansTest {

    @Test
    void aVillagerAnswersTheMainHandWithALineOnTheClientsScreen() {
        var game = game();
        var farmer = civilian(village(VillageSize.VILLAGE, 6), CivilianEntity.Look.FARMER);
        // The screen is cleared first, so the null check after the off-hand click can only see a
        // screen that click opened.
        Minecraft.m_91087_().m_91152_(null);
        assertEquals(InteractionResult.PASS, farmer.m_6096_(game.player, InteractionHand.OFF_HAND));
        // The screen is checked only after a tick, both here and for the main hand below.
        game.tick();
        assertNull(Minecraft.m_91087_().f_91080_, "an off-hand click is answered too");

        // The main-hand click must return a result whose m_19077_() is true, unlike the PASS from
        // the off hand.
        assertTrue(farmer.m_6096_(game.player, InteractionHand.MAIN_HAND).m_19077_());
        game.tick();
        var screen = assertInstanceOf(CivilianDialogueScreen.class, Minecraft.m_91087_().f_91080_);
        // The spoken line must be a translatable component, or this cast fails. Its key is what
        // gets checked, not any translated text.
        String line = ((TranslatableContents) screen.line().m_214077_()).m_237508_();
        assertTrue(line.startsWith("inocruise.civilian."), line);
        // The dialogue screen is closed so it cannot leak into a later case's screen checks.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void aBlowClosesTheVillageToASurvivalPlayerAndTheMayorSaysForHowLong() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        var farmer = civilian(village, CivilianEntity.Look.FARMER);
        said();
        assertTrue(farmer.m_6469_(game.level.m_269111_().m_269075_(game.player), 1.0F));
        long now = CruiseClock.time(game.level);
        var crimes = VillageCrimes.of(game.level);
        assertTrue(crimes.refuses(village, game.player.m_20148_(), now));
        // The closure must last at least VillageCrimes.DAY past the moment of the blow, not merely
        // be in force now.
        assertTrue(crimes.refusedUntil(village, game.player.m_20148_()) >= now + VillageCrimes.DAY);
        assertTrue(said().contains("inocruise.village.closed"));

        var mayor = civilian(village, CivilianEntity.Look.MAYOR);
        mayor.m_6096_(game.player, InteractionHand.MAIN_HAND);
        // The mayor's key must carry a suffix after "inocruise.village.closed.", such as the
        // ".hours" and ".days" keys that closedFor builds below.
        assertTrue(said().stream().anyMatch(k -> k.startsWith("inocruise.village.closed.")), "a refusing mayor tells how long");
    }

    @Test
    void aCreativeBlowAlarmsButIsNoCrime() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        var farmer = civilian(village, CivilianEntity.Look.FARMER);
        // The mode is switched to creative for the blow and put back to survival in the finally
        // block, even if an assertion fails.
        game.player.m_143403_(GameType.CREATIVE);
        try {
            farmer.m_6469_(game.level.m_269111_().m_269075_(game.player), 1.0F);
            assertTrue(farmer.frightened(), "the villager is not alarmed");
            // A refusedUntil of 0L is what this case takes to mean no closure was recorded for the
            // player.
            assertEquals(0L, VillageCrimes.of(game.level).refusedUntil(village, game.player.m_20148_()));
            assertFalse(said().contains("inocruise.village.closed"));
        } finally {
            game.player.m_143403_(GameType.SURVIVAL);
        }
    }

    @Test
    void theTownsGuardGoesAfterWhoeverStrikesOneOfItsPeople() {
        var game = game();
        // A generated town is used, unlike the placed villages above, and the guard is looked up
        // in it before the player moves in.
        long town = generated(VillageSize.TOWN, 12);
        var guard = civilian(town, CivilianEntity.Look.GUARD);
        game.player.m_6021_(0.5, 64, 0.5);
        for (int i = 0; i < 25; i++) game.tick();
        var farmer = civilian(town, CivilianEntity.Look.FARMER);
        assertNull(guard.m_5448_());
        farmer.m_6469_(game.level.m_269111_().m_269075_(game.player), 1.0F);
        assertSame(game.player, guard.m_5448_(), "the guard does not answer the cry");
        var crimes = VillageCrimes.of(game.level);
        // The closure end set by the blow on the farmer is kept, to tell whether the hits on the
        // guard change it.
        long until = crimes.refusedUntil(town, game.player.m_20148_());
        // A hit from this second damage source must be taken, yet leave the closure end unchanged.
        assertTrue(guard.m_6469_(game.level.m_269111_().m_269374_(game.player), 1.0F));
        assertEquals(until, crimes.refusedUntil(town, game.player.m_20148_()), "thorns on a guard count as a blow");
        // f_19802_ is set to 0 between the two hits on the guard, and the direct blow after it
        // must also be taken.
        guard.f_19802_ = 0;
        assertTrue(guard.m_6469_(game.level.m_269111_().m_269075_(game.player), 1.0F));
        // The direct blow on the guard must push the closure end later than it was.
        assertTrue(crimes.refusedUntil(town, game.player.m_20148_()) > until, "a blow on a guard is no crime");
        // The guard's target is cleared and the said keys emptied, so later cases do not inherit
        // either.
        guard.m_6710_(null);
        said();
    }

    @Test
    void aVillagersDayTakesHimToWorkSquareAndTavernOrElseHome() {
        // Period.at is fed bare numbers: 24_100 with 300 gives MORNING, 5_300 with 300 gives NOON,
        // and 34_000 with 0 gives EVENING.
        assertEquals(CivilianEntity.Period.MORNING, CivilianEntity.Period.at(24_100, 300));
        assertEquals(CivilianEntity.Period.NOON, CivilianEntity.Period.at(5_300, 300));
        assertEquals(CivilianEntity.Period.EVENING, CivilianEntity.Period.at(34_000, 0));
        var home = new net.minecraft.core.BlockPos(0, 64, 0);
        var tavern = home.m_7918_(20, 0, 0);
        // With the two middle places null, an evening place is centred on the tavern.
        assertEquals(tavern, CivilianEntity.placeFor(CivilianEntity.Period.EVENING, home, null, null, tavern).centre());
        // At noon, with the same null places, the place falls back to home with the ABOUT_HOME
        // value.
        assertEquals(new CivilianEntity.Place(home, CivilianEntity.ABOUT_HOME), CivilianEntity.placeFor(CivilianEntity.Period.NOON, home, null, null, tavern));
        // With no home and the middle places null, a morning has no place at all and yields null.
        assertNull(CivilianEntity.placeFor(CivilianEntity.Period.MORNING, null, null, null, tavern));
    }

    @Test
    void closedForCountsHoursUpThenDaysUp() {
        // closedFor counts hours of 1000 ticks, rounded up. A single tick gives the hours key with
        // the argument 1, and 23_000 gives 23.
        assertEquals("inocruise.village.closed.hours", key(CivilianEntity.closedFor(1)));
        assertEquals(1L, ((TranslatableContents) CivilianEntity.closedFor(1).m_214077_()).m_237523_()[0]);
        assertEquals(23L, ((TranslatableContents) CivilianEntity.closedFor(23_000).m_214077_()).m_237523_()[0]);
        // One tick past 23_000 switches to days of 24000 ticks, rounded up. For example, 47_500 /
        // 24000 ≈ 1.98 rounds up to 2.
        assertEquals("inocruise.village.closed.days", key(CivilianEntity.closedFor(23_001)));
        assertEquals(2L, ((TranslatableContents) CivilianEntity.closedFor(47_500).m_214077_()).m_237523_()[0]);
    }

    /**
     * Reads the translation key of a component, which must have translatable contents or the cast
     * fails.
     */
    private static String key(net.minecraft.network.chat.Component c) {
        return ((TranslatableContents) c.m_214077_()).m_237508_();
    }
}
