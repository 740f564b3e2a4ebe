/*
 * Game tests for the addon's day clock, which adds whole days to the world's time so that a game
 * day never goes backwards when the world's clock is set back. The first test drives offsetAfter
 * directly with fixed cases, a seeded random walk and a noon clock that wavers by one tick. The
 * second test sets a live server's clock back by command. It then checks that crime refusals, inn
 * rooms, warehouse orders and a merchant's purse keep counting on the addon's day. Because that
 * test changes the shared clock and the world time, it saves both first and puts them back in a
 * finally block.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.InnRooms;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageOrders;
import com.garrezo.inocruise.village.WarehouseOrders;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** N'avancer qu'avec le temps, et le tenir même quand le jeu le ramène en arrière. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseClockGameTests {

    /**
     * Template name used by both tests; with prefixing off it is used as is, not joined to the
     * class name.
     */
    private static final String FLOOR = "empty";
    /**
     * Ticks in one game day; every offset the clock adds must be a multiple of it.
     */
    private static final long DAY = 24_000L;

    private CruiseClockGameTests() {
    }

    /**
     * Runs a command as the server and returns the number the command reports; for time set that
     * is the new world time, which the second test expects to be 1 000.
     */
    private static int command(final ServerLevel level, final String command) {
        return level.m_7654_().m_129892_()
            .m_230957_(level.m_7654_().m_129893_().m_81324_(), command);
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theClockKeepsItsDay(final GameTestHelper helper) {
        // Le temps qui avance, ou qui s'arrête, s'ajoute — jamais de retour en arrière
        // d'un seul jour.
        helper.m_246336_(CruiseClock.offsetAfter(0, 0, 0) == 0
                              && CruiseClock.offsetAfter(0, 1_000, 1_001) == 0
                              && CruiseClock.offsetAfter(0, 13_000, 24_000) == 0
                              && CruiseClock.offsetAfter(0, 5_000, 500_000) == 0
                              && CruiseClock.offsetAfter(168_000, 216_005, 48_005) == 168_000,
            "a clock that goes forward, or stands still, is added to");

        // Le temps ramené en arrière : on remet des jours entiers.
        final long night = 2_413_000L;
        // The night of day 100 is 2 413 000, that is 100 days plus 13 000; read back at 1 000, the
        // result is the total offset 2 400 000, so the time 2 401 000 stays on day 100.
        final long morning = CruiseClock.offsetAfter(0, night, 1_000);
        // From 2 405 000, early on day 100, back to 23 000: still 2 400 000 added, giving 2 423
        // 000, later on the same day.
        final long evening = CruiseClock.offsetAfter(0, 2_405_000L, 23_000);
        // A raw 722 000 is day 30 at 2 000, so 70 days, 1 680 000, are added to land on day 100
        // again.
        final long earlier = CruiseClock.offsetAfter(0, night, 722_000);
        // The result is the whole offset, not an amount to add to it: with 1 200 000 already
        // added, 1 201 000 still falls short of 2 413 000, and the answer is 2 400 000.
        final long again = CruiseClock.offsetAfter(1_200_000, night, 1_000);
        helper.m_246336_(morning == 2_400_000L && morning + 1_000 == 2_401_000L
                              && evening + 23_000 == 2_423_000L
                              && earlier == 1_680_000
                              && again == 2_400_000L,
            "set back in the night of day 100 to the morning of day 0, the clock is at "
                + (morning + 1_000) + "; set from 5 000 of day 100 to 23 000 of day 0, at "
                + (evening + 23_000) + "; to the 30th day, " + earlier + " are added; with 50 days added already, "
                + again);

        // Sur des horloges au hasard : on n'ajoute que des jours entiers, l'heure du jour
        // reste celle du monde, et le jour ne recule jamais.
        final RandomSource random = RandomSource.m_216335_(665L);
        // offset and last carry the clock's state from one step to the next, as offsetAfter's
        // first two arguments.
        long offset = 0;
        long last = 0;
        for (int i = 0; i < 400; i++) {
            // One step in four jumps anywhere in the first 125 days. The other steps continue from
            // the last raw reading, last minus offset, by up to 30 000 ticks, so both forward runs
            // and set-backs occur.
            final long raw = random.m_188503_(4) == 0
                ? random.m_188503_(3_000_000)
                : Math.max(0, last - offset) + random.m_188503_(30_000);
            final long before = Math.floorDiv(last, DAY);
            final long added = CruiseClock.offsetAfter(offset, last, raw);
            final long time = raw + added;
            // A step counts as going back only when the raw time plus the current offset falls
            // below the last time read.
            final boolean back = raw + offset < last;
            // The offset must be whole days and the time of day must be the world's. The day must
            // never drop, a set-back must land on the same day as before, and moving forward must
            // leave the offset as it was.
            helper.m_246336_(Math.floorMod(added, DAY) == 0
                                  && Math.floorMod(time, DAY) == Math.floorMod(raw, DAY)
                                  && Math.floorDiv(time, DAY) >= before
                                  && (!back || Math.floorDiv(time, DAY) == before)
                                  && (back || added == offset),
                "a clock at " + last + " (" + offset + " added) and a world's at " + raw
                    + ": " + added + " added, which makes " + time);
            offset = added;
            last = time;
        }

        // Une horloge tenue à midi, qui oscille d'un tick, ne gagne aucun jour.
        offset = 0;
        // Noon of day 100 is 2 406 000; reading 6 000 first gives an offset of 2 400 000.
        last = 2_406_000L;
        offset = CruiseClock.offsetAfter(offset, last, 6_000);
        for (int tick = 0; tick < 2_000; tick++) {
            // 6 001 plus 2 400 000 is ahead of 2 406 000, so the offset holds. Then 6 000 falls
            // one tick behind 2 406 001 and counts as a set-back, which only restores day 100's
            // offset. A set-back that added a day each time would gain 2 000 days here.
            last = 6_001 + (offset = CruiseClock.offsetAfter(offset, last, 6_001));
            last = 6_000 + (offset = CruiseClock.offsetAfter(offset, last, 6_000));
        }
        helper.m_246336_(last == 2_406_000L,
            "a clock held at noon for 2 000 ticks is at " + last + ": day " + Math.floorDiv(last, DAY));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aClockSetBackLeavesTheRulesTheirDays(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final CruiseClock clock = CruiseClock.of(level.m_7654_());
        // World time, clock offset and last reading are saved so that the finally block can put
        // them back.
        final long world = level.m_46468_();
        final long added = clock.offset();
        final long read = clock.last();
        // A town key built from chunk coordinates 31 665, 7, paired with a random player id, so
        // the refusal, room and order have keys of their own.
        final long town = ChunkPos.m_45589_(31_665, 7);
        final UUID who = UUID.randomUUID();
        final VillageCrimes crimes = VillageCrimes.of(level);
        final InnRooms rooms = InnRooms.of(level);
        final WarehouseOrders orders = WarehouseOrders.of(level);
        // Un marchand, pour lire son jour et sa bourse.
        final FishmongerEntity merchant = CruiseEntities.FISHMONGER.get().m_20615_(level);
        try {
            // L'horloge remise à zéro, le monde à la nuit du jour 100.
            clock.restore(0, 0);
            // With offset and last reading both zero, the addon's time equals the world's, 2 413
            // 000.
            level.m_8615_(2_413_000L);
            final long night = CruiseClock.time(level);
            helper.m_246336_(night == 2_413_000 && CruiseClock.day(level) == 100
                                  && VillageOrders.today(level) == 100 && merchant.today() == 100,
                "the night of day 100 is " + night + ", day " + CruiseClock.day(level)
                    + ", the board's " + VillageOrders.today(level) + ", a merchant's " + merchant.today());

            // La ville refuse l'intrus un jour, une chambre lui est donnée pour la nuit,
            // un ordre rempli est posé.
            crimes.refuse(town, who, night + DAY);
            // The refusal runs until one day after the night, 2 437 000, which day 100's morning
            // has not reached but the next evening has.
            rooms.give(town, who, InnRooms.until(night));
            rooms.rested(town, who);
            final VillageOrders.Trade fisher = VillageOrders.Trade.FISHER;
            // A seeded fisher pick gives the item, worth and xp for a filled bulk order carrying
            // days 98 and 100, stored in the slot given by the trade's ordinal.
            final VillageOrders.Pick fish = VillageOrders.pick(RandomSource.m_216335_(665L), level, fisher);
            final WarehouseOrders.Bulk filled =
                new WarehouseOrders.Bulk(fish.item(), 20, 0, fish.worth(), 1.2D, fish.xp(), fisher, 98L, 100L);
            orders.put(town, filled);
            // A purse of 5, below the full purse, lets later checks see whether a new day refills
            // it.
            merchant.setPurse(5L);
            helper.m_246336_(crimes.refuses(town, who, CruiseClock.time(level))
                                  && rooms.room(town, who, CruiseClock.time(level)) != null
                                  && filled.equals(orders.orders(level, town)[fisher.ordinal()])
                                  && merchant.getPurse() == 5L && merchant.getFullPurse() > 5L,
                "before the clock is touched: closed " + crimes.refuses(town, who, CruiseClock.time(level))
                    + ", the purse " + merchant.getPurse());

            // Le monde ramené au matin du jour 0 : les règles gardent le jour 100.
            final int set = command(level, "time set day");
            // The world reads 1 000, yet the clock adds 2 400 000, so the addon's time 2 401 000
            // is still day 100.
            final long morning = CruiseClock.time(level);
            helper.m_246336_(set == 1_000
                                  && level.m_46468_() == 1_000
                                  && morning == 2_401_000L
                                  && VillageOrders.today(level) == 100 && merchant.today() == 100
                                  && clock.offset() == 2_400_000L,
                "the world's clock set to 1 000: it is " + morning + ", day "
                    + VillageOrders.today(level) + ", " + clock.offset() + " added");
            helper.m_246336_(crimes.refuses(town, who, CruiseClock.time(level))
                                  && rooms.room(town, who, CruiseClock.time(level)) != null
                                  && filled.equals(orders.orders(level, town)[fisher.ordinal()])
                                  && merchant.getPurse() == 5L,
                "the morning of the same day: closed " + crimes.refuses(town, who, CruiseClock.time(level))
                    + ", the room " + rooms.room(town, who, CruiseClock.time(level))
                    + ", the order " + orders.orders(level, town)[fisher.ordinal()]
                    + ", the purse " + merchant.getPurse());

            // Le soir du lendemain : le refus, la chambre et l'ordre ont passé leur jour.
            command(level, "time add 36500");
            // 1 000 plus 36 500 is 37 500; with 2 400 000 added that is 2 437 500, 13 500 into day
            // 101 and past the refusal's 2 437 000.
            final long evening = CruiseClock.time(level);
            final WarehouseOrders.Bulk posted = orders.orders(level, town)[fisher.ordinal()];
            // On the new day the board holds a fresh fisher order, not done and posted on day 101,
            // and the merchant's purse is full again.
            helper.m_246336_(level.m_46468_() == 37_500
                                  && evening == 2_437_500L
                                  && !crimes.refuses(town, who, evening)
                                  && rooms.room(town, who, evening) == null
                                  && posted != null && !posted.done() && posted.posted() == 101
                                  && merchant.getPurse() == merchant.getFullPurse(),
                "the evening after, " + evening + ": closed " + crimes.refuses(town, who, evening)
                    + ", the room " + rooms.room(town, who, evening)
                    + ", the order " + posted + ", the purse " + merchant.getPurse()
                    + " of " + merchant.getFullPurse());

            // Lu à l'horloge du monde seule, le refus durerait encore près de cent jours.
            helper.m_246336_(crimes.refuses(town, who, level.m_46468_())
                                  && crimes.refusedUntil(town, who) - level.m_46468_() > 99L * DAY,
                "as the world's clock alone has it, the town is not closed a hundred days more: "
                    + "the test holds nothing");

            // Le monde ramené en arrière sans que personne ne lise l'heure : le tick du
            // serveur recale l'horloge.
            level.m_8615_(2_000L);
            // Nobody read the time after the world was set to 2 000, so the clock's last reading
            // is still the evening's.
            final long unread = clock.last();
            // The end-of-tick handler reads the world itself: 2 000 is behind 2 437 500, so 101
            // days, 2 424 000, are added and the time becomes 2 426 000.
            CruiseClock.Keeper.keepsTime(
                new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, level.m_7654_()));
            helper.m_246336_(unread == evening
                                  && clock.last() == 2_426_000L && clock.offset() == 2_424_000L,
                "the world's clock set back with nobody asking the time: the tick's own reading leaves the clock at "
                    + clock.last() + ", " + clock.offset() + " added");

            // L'horloge sauvée puis rechargée garde son décalage et son heure.
            final long before = clock.last();
            // The clock written to a fresh tag and loaded into a new instance must keep both its
            // offset and its last reading.
            final CompoundTag saved = clock.m_7176_(new CompoundTag());
            final CruiseClock back = CruiseClock.load(saved);
            helper.m_246336_(back.offset() == 2_424_000L && back.last() == before,
                "the clock is not brought back from a save: " + back.offset() + " added, at " + back.last());
        } finally {
            // Runs whether or not a check fails, so the clock, the world time and the town's rooms
            // and orders are left as the test found them.
            merchant.m_146870_();
            level.m_8615_(world);
            clock.restore(added, read);
            rooms.forgetTown(town);
            orders.forgetTown(town);
        }
        // Checked after the restore: the addon's time is again the saved world time plus the saved
        // offset.
        helper.m_246336_(level.m_46468_() == world && CruiseClock.time(level) == world + added
                              && clock.offset() == added,
            "the world's clock or the addon's is not put back: " + level.m_46468_() + " for " + world
                + ", " + clock.offset() + " added for " + added);

        helper.m_177412_();
    }
}
