/*
 * Game tests that drive the village assault stores by hand rather than through play. Helpers build
 * a small village (square, ground and hall) and players with an optional faction. Each test puts
 * holds and sieges straight into the level's stores and advances them with tick, passing chosen
 * times and chosen player lists, then checks the outcome. Because the time is passed in, minutes
 * of an assault run in one sequence of calls without waiting. Every test clears the villages it
 * made, and any crew it added to the world's faction data, in a finally block; the reinforcement
 * test does this inside a delayed block.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageDens;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRaids;
import com.garrezo.inocruise.village.VillageSieges;
import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Game tests for village assaults: declaring one, holding the square, falling out of it, the holders'
 * reinforcements, forfeiting after seven dusks put off, and the coffer and flag sealed while it lasts.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageSiegeGameTests {
    /**
     * Every test names this structure; with template prefixing turned off on the class, it is
     * taken by this bare name.
     */
    private static final String FLOOR = "empty";

    /**
     * The class holds only static tests and helpers.
     */
    private VillageSiegeGameTests() {
    }

    /**
     * Builds a server player with a fresh random UUID, so players from separate calls have
     * distinct ids, at height 2 and the given x and z passed through the helper.
     */
    private static ServerPlayer player(GameTestHelper helper, String name, double x, double z) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), name));
        Vec3 at = helper.m_177227_(new Vec3(x, 2.0, z));
        player.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The listener is not kept: its constructor installs it as the player's connection, so
        // code that sends to this player finds one.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    /**
     * Wraps player() and, when side is non-null, sets that faction on the player's stats if the
     * capability is present. A null side leaves the player with no side, which the player-based
     * declare check answers with NO_GROUP.
     */
    private static ServerPlayer of(GameTestHelper helper, String name, RegistryObject<Faction> side, double x,
                                   double z) {
        ServerPlayer player = player(helper, name, x, z);
        if (side != null) EntityStatsCapability.get(player).ifPresent(stats -> stats.setFaction(side.get()));
        return player;
    }

    /**
     * Registers a small test village and returns its id. Its square point is given at (2,2,2), its
     * ground from (0,1,0) to (4,4,4), and a hall at (2,3,2) facing east, all passed through the
     * helper.
     */
    private static long village(GameTestHelper helper, int salt) {
        ServerLevel level = helper.m_177100_();
        BlockPos low = helper.m_177449_(new BlockPos(0, 1, 0));
        BlockPos high = helper.m_177449_(new BlockPos(4, 4, 4));
        // Every village of one test starts from the same corner low, so the salt is what tells
        // them apart. XOR of one value with two different constants always gives two different
        // ids, for example salts 1 and 2 in the first test.
        long id = low.m_121878_() ^ (24880L + salt);
        KnownVillages known = KnownVillages.of(level);
        known.note(id, new VillagePlaces(helper.m_177449_(new BlockPos(2, 2, 2)), null, null, null, List.of()),
                5);
        known.ground(id, BoundingBox.m_162375_(low, high));
        VillageHalls.of(level).note(id, helper.m_177449_(new BlockPos(2, 3, 2)), Direction.EAST,
                VillageHalls.Presence.NOBODY);
        return id;
    }

    /** Clears every record and raiding mob left behind for these villages. */
    private static void over(GameTestHelper helper, long... villages) {
        ServerLevel level = helper.m_177100_();
        // Collects the ids so the mob filter below can match any of them in one pass.
        Set<Long> gone = new HashSet<>();
        // Each id is dropped from every store in turn: sieges, assaults, raids, holds, halls, the
        // known villages and the dens.
        for (long id : villages) {
            gone.add(id);
            VillageSieges.of(level).forget(id);
            VillageAssaults.of(level).forget(id);
            VillageRaids.of(level).forget(id);
            VillageHolds.of(level).forget(id);
            VillageHalls.of(level).forget(id);
            KnownVillages.of(level).kill(id, 0L);
            VillageDens.forgive(id);
        }
        AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(140.0, 400.0, 140.0);
        // Raiding mobs are recognised by an "inocruise_raid" entry in their persistent data that
        // holds a village id, so only mobs tied to these villages are removed. Reinforcements
        // carry that entry too, as the reinforcement test checks.
        level.m_6443_(Mob.class, wide,
                        mob -> mob.getPersistentData().m_128441_("inocruise_raid")
                                && gone.contains(mob.getPersistentData().m_128454_("inocruise_raid"))).
                forEach(Entity::m_146870_);
    }

    /**
     * Builds an assault already under way since began, with every other number zero and an empty
     * out set. step() gives such an assault no step, while the undeclared assaults in these tests
     * pass -1 in the place of began.
     */
    private static VillageSieges.Siege raging(String group, UUID declarer, long began) {
        return new VillageSieges.Siege(group, declarer, 0L, 0, began, 0, 0, Set.of());
    }

    /**
     * First come pure checks of dueDay and step, which need no world, then the declare rules
     * against the level's siege store.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void anAssaultIsDeclaredADayAheadAndDueAtDusk(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Ticks in a day, matching the floorDiv by 24000 used for today elsewhere; in these checks
        // dusk falls 12000 ticks into a day.
        long d = 24000L;

        // Declared on day three before its dusk, the assault is due at the dusk of day four; after it, of day five.
        helper.m_246336_(VillageSieges.dueDay(3 * d + 1000) == 4 && VillageSieges.dueDay(3 * d + 12000) == 4
                        && VillageSieges.dueDay(3 * d + 12000 + 1) == 5 && VillageSieges.dueDay(3 * d + d - 1) == 5,
                "an assault declared on day 3 is due on days "
                        + VillageSieges.dueDay(3 * d + 1000) + ", " + VillageSieges.dueDay(3 * d + 12000)
                        + ", " + VillageSieges.dueDay(3 * d + 12000 + 1));
        // For each time of day 5, the dusk the assault falls due at must be at least one full day
        // and less than two days away. At 0 it is day 6's dusk, 36000 ticks later; at 12000 it is
        // still day 6, exactly 24000 later; at 12001 it moves to day 7, 47999 later.
        for (long at : new long[]{0, 500, 11999, 12000, 12001, 23999}) {
            long dusk = VillageSieges.dueDay(5 * d + at) * d + 12000;
            helper.m_246336_(dusk - (5 * d + at) >= d && dusk - (5 * d + at) < 2 * d,
                    "declared at " + at + ", an assault comes " + (dusk - 5 * d - at) + " ticks later");
        }

        UUID who = UUID.randomUUID();
        // An assault due on day 7, put off no times, with -1 where raging() puts a start tick.
        // step is asked with a day, a tick within that day and whether a defender is present.
        VillageSieges.Siege due = new VillageSieges.Siege("crew:A", who, 7, 0, -1, 0, 0, Set.of());
        // Before its dusk nothing happens; from then on it begins, or is put off with no defender there.
        helper.m_246336_(VillageSieges.step(due, 6, 23000, true) == VillageSieges.Step.NOTHING
                        && VillageSieges.step(due, 7, 11999, true) == VillageSieges.Step.NOTHING
                        && VillageSieges.step(due, 7, 12000, true) == VillageSieges.Step.BEGIN
                        && VillageSieges.step(due, 9, 0, true) == VillageSieges.Step.BEGIN
                        && VillageSieges.step(due, 7, 12000, false) == VillageSieges.Step.PUT_OFF,
                "an assault does not wait for its dusk, or for a defender");
        // Put off six times, the seventh dusk without a defender forfeits; with one the assault still
        // begins. An assault already raging takes no step.
        VillageSieges.Siege sixth = new VillageSieges.Siege("crew:A", who, 7, 5, -1, 0, 0, Set.of());
        // Put-off counts 5 and 6. The seventh dusk without a defender is the one that reaches
        // FORFEIT, and a defender who is present still gets a BEGIN even then.
        VillageSieges.Siege seventh = new VillageSieges.Siege("crew:A", who, 7, 6, -1, 0, 0, Set.of());
        helper.m_246336_(VillageSieges.step(sixth, 7, 13000, false) == VillageSieges.Step.PUT_OFF
                        && VillageSieges.step(seventh, 7, 13000, false) == VillageSieges.Step.FORFEIT
                        && VillageSieges.step(seventh, 7, 13000, true) == VillageSieges.Step.BEGIN
                        && VillageSieges.step(raging("crew:A", who, 5), 9, 13000, false)
                        == VillageSieges.Step.NOTHING,
                "the village is not forfeited at the seventh dusk put off, and only then");

        // home is judged against a Marines hold passed straight to mayDeclare and never stored;
        // other gets a crew's stored hold further down.
        long home = village(helper, 1);
        long other = village(helper, 2);
        // The level's siege store. The checks below write to it with put instead of declaring.
        VillageSieges sieges = VillageSieges.of(level);
        // Whatever is put on home and other is cleared in the finally, even after a failed check.
        try {
            // Who may declare one on a village the Marines hold: not the Marines, and a crew only through
            // its captain and with PvP on.
            VillageHolds.Hold marines = new VillageHolds.Hold("marines", UUID.randomUUID(), 0L, 0L,
                    VillageHolds.Rule.TRUST, 80, 0L);
            // Going by the refusals expected, this mayDeclare takes the group, whether the
            // declarer is captain, the village, its hold, the day and whether PvP is on. The
            // Marines meet OWN on their own village, a crew needs both its captain and PvP, and
            // the revolutionaries pass with no captain at all.
            helper.m_246336_(sieges.mayDeclare(level, "marines", false, home, marines, 10L, true)
                                    == VillageSieges.Refusal.OWN
                            && sieges.mayDeclare(level, "crew:A", false, home, marines, 10L, true)
                            == VillageSieges.Refusal.NOT_CAPTAIN
                            && sieges.mayDeclare(level, "crew:A", true, home, marines, 10L, false)
                            == VillageSieges.Refusal.NO_PVP
                            && sieges.mayDeclare(level, "crew:A", true, home, marines, 10L, true)
                            == VillageSieges.Refusal.NONE
                            && sieges.mayDeclare(level, "revolutionaries", false, home, marines, 10L, true)
                            == VillageSieges.Refusal.NONE,
                    "who may declare an assault on a village the Marines hold is not told");
            // One assault per village, and one per group.
            sieges.put(home, new VillageSieges.Siege("crew:A", who, 12, 0, -1, 0, 0, Set.of()));
            // With crew A's assault stored on home (due day 12), crew B meets DECLARED there, crew
            // A meets ELSEWHERE on other, and crew B may still take other.
            helper.m_246336_(sieges.mayDeclare(level, "crew:B", true, home, marines, 10L, true)
                            == VillageSieges.Refusal.DECLARED
                            && sieges.mayDeclare(level, "crew:A", true, other, marines, 10L, true)
                            == VillageSieges.Refusal.ELSEWHERE
                            && sieges.mayDeclare(level, "crew:B", true, other, marines, 10L, true)
                            == VillageSieges.Refusal.NONE,
                    "two assaults on one village, or two by one group");

            // A village no player holds cannot be assaulted; on a crew's village, one of no side and the
            // crew itself are refused.
            ServerPlayer captain = of(helper, "siege-holder", ModFactions.PIRATE, 40.0, 2.0);
            // The low twenty bits of the village id, in hex, keep this crew's name apart from the
            // crews made by other tests.
            Crew crew = new Crew("Siege Holders " + Long.toHexString(other & 0xFFFFFL), captain);
            // The crew is removed in the matching finally, so a failed check does not leave it in
            // the world's faction data.
            FactionsWorldData.get().addCrew(crew);
            try {
                ServerPlayer marine = of(helper, "siege-marine", ModFactions.MARINE, 2.5, 2.5);
                ServerPlayer nobody = of(helper, "siege-nobody", null, 2.5, 2.5);
                // This is the player-based overload. Before any hold is put on other, even a sided
                // Marine meets NOT_HELD.
                helper.m_246336_(
                        sieges.mayDeclare(level, marine, other) == VillageSieges.Refusal.NOT_HELD,
                        "an assault on a village no player holds: " + sieges.mayDeclare(level, marine, other));
                // The hold is keyed by the group VillageHolds derives from the captain, the same
                // key that the captain's OWN refusal is measured against.
                VillageHolds.of(level).put(other, new VillageHolds.Hold(VillageHolds.groupOf(captain),
                        captain.m_20148_(), 0L, 0L, VillageHolds.Rule.FEAR, 50, 0L));
                // The Marine's expected answer follows this server setting, so the test passes
                // whether PvP is on or off. The declare and call-off checks run only when it is
                // on.
                boolean pvp = level.m_7654_().m_129799_();
                helper.m_246336_(sieges.mayDeclare(level, nobody, other) == VillageSieges.Refusal.NO_GROUP
                                && sieges.mayDeclare(level, captain, other) == VillageSieges.Refusal.OWN
                                && sieges.mayDeclare(level, marine, other)
                                == (pvp ? VillageSieges.Refusal.NONE : VillageSieges.Refusal.NO_PVP),
                        "on a crew's village: one of no side " + sieges.mayDeclare(level, nobody, other)
                                + ", its captain " + sieges.mayDeclare(level, captain, other) + ", a Marine "
                                + sieges.mayDeclare(level, marine, other));
                if (pvp) {
                    // today is read before calling off, as the day the three-day wait is counted
                    // from.
                    long today = Math.floorDiv(CruiseClock.time(level), 24000L);
                    // A fresh declaration is stored but not raging. It is due on dueDay of the
                    // current clock time, with due() at least 1 while it waits (the seven-dusk
                    // test reads 0 once it has begun), and it is recorded under the group
                    // "marines".
                    helper.m_246336_(
                            sieges.declare(level, marine, other) == VillageSieges.Refusal.NONE
                                    && sieges.siege(other) != null && !sieges.raging(other)
                                    && sieges.siege(other).day() == VillageSieges.dueDay(CruiseClock.time(level))
                                    && sieges.due(level, other) >= 1
                                    && sieges.siege(other).group().equals("marines"),
                            "the Marines' assault is not declared: " + sieges.siege(other));
                    // The assailants may call it off, the holders may not; calling it off costs three days.
                    helper.m_246336_(!sieges.mayCallOff(captain, other)
                                    && sieges.mayCallOff(marine, other)
                                    && sieges.callOff(level, marine, other)
                                    && sieges.siege(other) == null
                                    && sieges.waits(other, "marines", today) == 3
                                    && sieges.mayDeclare(level, marine, other) == VillageSieges.Refusal.TOO_SOON,
                            "an assault called off does not cost its three days");
                }
            } finally {
                FactionsWorldData.get().removeCrew(crew);
            }

            // An assault under way is saved and read back unchanged.
            sieges.put(home, new VillageSieges.Siege("crew:A", who, 12, 3, 77, 240, 4, Set.of(who, UUID.randomUUID())));
            // Round trip: the tag the store writes is handed to load, and both the full siege
            // record and the Marines' wait on other must match. That wait holds three days only if
            // the PvP branch ran; otherwise both stores are read with no call-off recorded.
            VillageSieges read = VillageSieges.load(sieges.m_7176_(new CompoundTag()));
            helper.m_246336_(sieges.siege(home).equals(read.siege(home))
                            && read.waits(other, "marines", 0L) == sieges.waits(other, "marines", 0L),
                    "an assault read again is " + read.siege(home));
        } finally {
            over(helper, home, other);
        }
        // Reached only when every check passed, since a failed check throws before this call.
        helper.m_177412_();
    }

    /**
     * Every look in this test is 20 ticks after the last, so held grows by 20 per look.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theSquareHeldSixtySecondsInARowIsTheVillage(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long village = village(helper, 3);
        VillageSieges sieges = VillageSieges.of(level);
        VillageHolds holds = VillageHolds.of(level);
        // The captain starts at the square's point; the Marine starts 28 blocks east, off the
        // nineteen-block square but still counted as present.
        ServerPlayer captain = of(helper, "siege-captain", ModFactions.PIRATE, 2.5, 2.5);
        ServerPlayer marine = of(helper, "siege-defender", ModFactions.MARINE, 30.5, 2.5);
        Crew crew = new Crew("Siege Test " + Long.toHexString(village & 0xFFFFFL), captain);
        FactionsWorldData.get().addCrew(crew);
        // The crew's group key, which the hold must carry once the village is won.
        String group = VillageHolds.groupOf(captain);
        try {
            // The square: nineteen blocks across, from two below its pavement to three above it.
            BlockPos square = KnownVillages.of(level).get(village).square();
            // With the square at (x, y, z) these checks fix its reach. x+9.5 is on and x+10.5 off,
            // so the half block past nine still counts. Height runs from y-2 to y+3 inclusive:
            // y+4, y+5.5 and y-3 are off.
            helper.m_246336_(VillageSieges.onSquare(square.m_123341_() + 0.5, square.m_123342_(),
                            square.m_123343_() + 0.5, square)
                            && VillageSieges.onSquare(square.m_123341_() + 0.5 + 9.0, square.m_123342_() + 3,
                            square.m_123343_() + 0.5, square)
                            && !VillageSieges.onSquare(square.m_123341_() + 1.5 + 9.0, square.m_123342_(),
                            square.m_123343_() + 0.5, square)
                            && !VillageSieges.onSquare(square.m_123341_() + 0.5, square.m_123342_() + 3 + 1,
                            square.m_123343_() + 0.5, square)
                            && !VillageSieges.onSquare(square.m_123341_() + 0.5, square.m_123342_() + 5.5,
                            square.m_123343_() + 0.5, square)
                            && VillageSieges.onSquare(square.m_123341_() + 0.5, square.m_123342_() - 2,
                            square.m_123343_() + 0.5, square)
                            && !VillageSieges.onSquare(square.m_123341_() + 0.5, square.m_123342_() - 2 - 1,
                            square.m_123343_() + 0.5, square),
                    "the square is not nineteen blocks across, on its pavement");
            // The Marines hold it under TRUST with loyalty 80 and 500 in the coffer; the win below
            // keeps the coffer and changes the rest.
            holds.put(village, new VillageHolds.Hold("marines", marine.m_20148_(), 0L, 500L,
                    VillageHolds.Rule.TRUST, 80, 0L));
            // The assault starts at the current game time, and each look passes began plus a
            // multiple of 20: one look per second.
            long began = level.m_46467_();
            sieges.put(village, raging(group, captain.m_20148_(), began));
            // The players handed to count and tick. The seven-dusk test shows that a defender left
            // out of such a list counts as absent.
            List<ServerPlayer> world = List.of(captain, marine);

            // The square counted: the assailant on it and the defender off it are each to their own side.
            VillageSieges.Count count = VillageSieges.count(world, sieges.siege(village),
                    holds.hold(village), square);
            // One assailant on the square and one defender present but off it gives equal numbers
            // there, so no reinforcements are owed.
            helper.m_246336_(count.assailantsOn() == 1 && count.defendersOn() == 0
                            && count.assailantsThere() == 1 && count.defendersThere() == 1
                            && count.assailantsLeft() && VillageSieges.owed(count) == 0,
                    "the square is counted " + count);

            // Sixty seconds held in a row — and not one look sooner.
            int looks = 60;
            // Looks 1 to 59 fall at began+20 through began+1180. Each adds 20, so held reads 1180
            // and the village still belongs to the Marines.
            for (int i = 1; i < looks; i++) sieges.tick(level, began + i * 20L, world);
            helper.m_246336_(sieges.raging(village) && sieges.siege(village).held() == 1180
                            && holds.hold(village).group().equals("marines")
                            && sieges.bar(village) != null,
                    "a look short of sixty seconds the square has been held " + sieges.siege(village));
            // A defender on the square sets the count back to nothing.
            Vec3 on = helper.m_177227_(new Vec3(4.5, 2.0, 4.5));
            // The new spot is 2.5 from the square's given point in x and z, well inside its
            // nine-block reach.
            marine.m_6034_(on.f_82479_, on.f_82480_, on.f_82481_);
            // The look at began+1200, which would have been the sixtieth and the win, finds a
            // defender on the square and drops held to 0 instead.
            sieges.tick(level, began + looks * 20L, world);
            helper.m_246336_(sieges.raging(village) && sieges.siege(village).held() == 0,
                    "a defender on the square did not set the count back: " + sieges.siege(village));
            // The defender off the square again, and a second minute runs out in the square.
            Vec3 off = helper.m_177227_(new Vec3(30.5, 2.0, 2.5));
            marine.m_6034_(off.f_82479_, off.f_82480_, off.f_82481_);
            // Sixty fresh looks, from began+1220 to began+2400, bring held from 0 to 1200; the
            // last of them wins.
            for (int i = 1; i <= looks; i++) sieges.tick(level, began + (looks + i) * 20L, world);
            VillageHolds.Hold theirs = holds.hold(village);
            // today is taken after the looks. The five spared days are read against it, and
            // mayDeclare at today+5 gets NONE.
            long today = Math.floorDiv(CruiseClock.time(level), 24000L);
            // After the win, the siege and its bar are gone, and the crew holds the village under
            // FEAR with loyalty 50 and the captain as taker. The coffer of 500 carries over.
            helper.m_246336_(sieges.siege(village) == null && sieges.bar(village) == null
                            && theirs != null && theirs.group().equals(group)
                            && theirs.rule() == VillageHolds.Rule.FEAR && theirs.loyalty() == 50
                            && theirs.coffer() == 500L && theirs.taker().equals(captain.m_20148_()),
                    "the village won is " + theirs);
            // The winners wait nothing, and the village is spared five days.
            helper.m_246336_(sieges.spared(village, today) == 5L
                            && sieges.waits(village, group, today) == 0
                            && sieges.mayDeclare(level, "marines", false, village, theirs, today,
                            true) == VillageSieges.Refusal.SPARED
                            && sieges.mayDeclare(level, "marines", false, village, theirs,
                            today + 5L, true) == VillageSieges.Refusal.NONE,
                    "a village taken may be assaulted again before its five days: spared "
                            + sieges.spared(village, today));
        } finally {
            // Runs even if a check above threw, so the crew does not outlive the test.
            FactionsWorldData.get().removeCrew(crew);
            over(helper, village);
        }
        helper.m_177412_();
    }

    /**
     * Looks here also come every 20 ticks; fell marks a player out of the assault between looks.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void whoeverIsKilledIsOutOfIt(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long village = village(helper, 4);
        long late = village(helper, 5);
        VillageSieges sieges = VillageSieges.of(level);
        VillageHolds holds = VillageHolds.of(level);
        // Both start on the square: the comrade at its point, the Marine a block off in x and in
        // z.
        ServerPlayer comrade = of(helper, "siege-comrade", ModFactions.REVOLUTIONARY_ARMY, 2.5, 2.5);
        ServerPlayer marine = of(helper, "siege-defender-2", ModFactions.MARINE, 3.5, 3.5);
        try {
            // Counted before any look; the wait and the spared days are read against this day.
            long today = Math.floorDiv(CruiseClock.time(level), 24000L);
            holds.put(village, new VillageHolds.Hold("marines", marine.m_20148_(), 0L, 500L,
                    VillageHolds.Rule.TRUST, 80, 0L));
            long began = level.m_46467_();
            // The revolutionaries assail, with the comrade as declarer.
            sieges.put(village, raging("revolutionaries", comrade.m_20148_(), began));
            List<ServerPlayer> world = List.of(comrade, marine);

            // Both on the square, neither holds it.
            sieges.tick(level, began + 20L, world);
            // A contested look adds nothing to held and marks nobody out.
            helper.m_246336_(sieges.siege(village).held() == 0 && sieges.siege(village).out().isEmpty(),
                    "a contested square is held: " + sieges.siege(village));

            // The defender falls and is out of the assault.
            sieges.fell(level, marine);
            // fell records the player's UUID in the siege's out set. takesPart then answers no for
            // that player, while the comrade still takes part.
            helper.m_246336_(sieges.siege(village).out().equals(Set.of(marine.m_20148_()))
                            && !VillageSieges.takesPart(marine, sieges.siege(village))
                            && VillageSieges.takesPart(comrade, sieges.siege(village)),
                    "a defender killed is not out of the assault: " + sieges.siege(village));
            // With the defender out, the square is held from then on.
            sieges.tick(level, began + 40L, world);
            // The look at began+20 was contested, so after the looks at +40 and +60 held is 40, at
            // 20 per look.
            sieges.tick(level, began + 60L, world);
            helper.m_246336_(sieges.siege(village).held() == 40,
                    "the fallen defender still holds the square: " + sieges.siege(village));
            // The last assailant falls as well, and the assault is repelled.
            sieges.fell(level, comrade);
            // With the only assailant out, this one look ends the assault as repelled.
            sieges.tick(level, began + 80L, world);
            VillageHolds.Hold kept = holds.hold(village);
            // Repelled, the TRUST village rises from loyalty 80 to 90 and its coffer from 500 to
            // 1000, and the Marines keep it. By today+5 both the three-day wait and the five
            // spared days have run out, so mayDeclare gets NONE.
            helper.m_246336_(sieges.siege(village) == null && kept.group().equals("marines")
                            && kept.loyalty() == 90 && kept.coffer() == 1000L,
                    "an assault repelled leaves the village " + kept);
            // Repelled, the assailants wait three days and the village is spared five.
            helper.m_246336_(sieges.waits(village, "revolutionaries", today) == 3L
                            && sieges.spared(village, today) == 5L
                            && sieges.mayDeclare(level, "revolutionaries", false, village, kept,
                            today + 5L, true) == VillageSieges.Refusal.NONE,
                    "after an assault repelled the assailants wait "
                            + sieges.waits(village, "revolutionaries", today) + " days");

            // An assault ends after five minutes; a village ruled by fear, defended, gains nothing by it.
            ServerPlayer keeper = of(helper, "siege-keeper", ModFactions.MARINE, 30.5, 2.5);
            // keeper and rebel both stand at x 30.5, off the square, so no look during this
            // assault adds to held, and with one of each side there none are owed.
            ServerPlayer rebel = of(helper, "siege-rebel", ModFactions.REVOLUTIONARY_ARMY, 30.5, 4.5);
            // FEAR with loyalty 50 and an empty coffer: the values the timeout has to leave as
            // they are.
            holds.put(late, new VillageHolds.Hold("marines", keeper.m_20148_(), 0L, 0L,
                    VillageHolds.Rule.FEAR, 50, 0L));
            sieges.put(late, raging("revolutionaries", rebel.m_20148_(), began));
            // The assault runs out at began+6000, five minutes at 20 ticks a second, so a look 20
            // ticks earlier must leave it raging.
            sieges.tick(level, began + 6000L - 20L, List.of(keeper, rebel));
            helper.m_246336_(sieges.raging(late), "an assault ends before its five minutes");
            // The look at exactly began+6000 ends it. Since held never grew, the Marines keep the
            // village and none of its numbers change.
            sieges.tick(level, began + 6000L, List.of(keeper, rebel));
            helper.m_246336_(sieges.siege(late) == null && holds.hold(late).group().equals("marines")
                            && holds.hold(late).loyalty() == 50 && holds.hold(late).coffer() == 0L,
                    "a village ruled by fear, defended, is " + holds.hold(late));
        } finally {
            over(helper, village, late);
        }
        helper.m_177412_();
    }

    /**
     * The owed checks compare the third and fourth numbers of a Count. 3 against 1 is two short
     * and owes 4; 2 against 2 and 1 against 4 owe none; 9 against 0 expects 12, where two per
     * player short would give 18.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void outnumberedDefendersAreReinforced(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long village = village(helper, 6);
        VillageSieges sieges = VillageSieges.of(level);
        // In the reinforcement lists checked next, the fourth entry is a brute both for the
        // Marines (five called) and for a crew (four), and the rest are grunts. The
        // revolutionaries' single entry is a full id with the inocruise namespace; the others are
        // bare names.
        VillageHolds holds = VillageHolds.of(level);

        // How many reinforcements a count of the square is owed.
        helper.m_246336_(VillageSieges.owed(new VillageSieges.Count(0, 0, 3, 1, true)) == 4
                        && VillageSieges.owed(new VillageSieges.Count(0, 0, 2, 2, true)) == 0
                        && VillageSieges.owed(new VillageSieges.Count(0, 0, 1, 4, true)) == 0
                        && VillageSieges.owed(new VillageSieges.Count(0, 0, 9, 0, true)) == 12,
                "the reinforcements owed are not two for each player short");
        // The reinforcements are of the holders' side.
        helper.m_246336_(VillageSieges.reinforcements("marines", 5).equals(
                        List.of("marine_grunt", "marine_grunt", "marine_grunt", "marine_brute", "marine_grunt"))
                        && VillageSieges.reinforcements("revolutionaries", 1).equals(
                        List.of("inocruise:revolutionary_grunt"))
                        && VillageSieges.reinforcements("crew:A", 4).equals(
                        List.of("pirate_grunt", "pirate_grunt", "pirate_grunt", "pirate_brute")),
                "the reinforcements are not of the holders' side");

        // A crew holds the village; two Marines assail it and a revolutionary passes by.
        ServerPlayer captain = of(helper, "siege-crew-captain", ModFactions.PIRATE, 60.5, 2.5);
        // Both Marines start on the square and the passer beside them; the captain starts at x
        // 60.5 and is moved farther off before the first look.
        ServerPlayer first = of(helper, "siege-marine-a", ModFactions.MARINE, 2.5, 2.5);
        ServerPlayer second = of(helper, "siege-marine-b", ModFactions.MARINE, 3.5, 2.5);
        ServerPlayer passer = of(helper, "siege-passer", ModFactions.REVOLUTIONARY_ARMY, 2.5, 3.5);
        Crew crew = new Crew("Siege Kept " + Long.toHexString(village & 0xFFFFFL), captain);
        FactionsWorldData.get().addCrew(crew);
        try {
            // The crew holds the village under FEAR with an empty coffer, and the first Marine is
            // the declarer.
            holds.put(village, new VillageHolds.Hold(VillageHolds.groupOf(captain), captain.m_20148_(), 0L, 0L,
                    VillageHolds.Rule.FEAR, 50, 0L));
            long began = level.m_46467_();
            sieges.put(village, raging("marines", first.m_20148_(), began));
            // The crew's captain far from the square.
            Vec3 far = helper.m_177227_(new Vec3(118.5, 2.0, 2.5));
            // At x 118.5 the count finds none of the crew there: two Marines against none is the
            // two players short that owe four reinforcements.
            captain.m_6034_(far.f_82479_, far.f_82480_, far.f_82481_);
            List<ServerPlayer> world = List.of(captain, first, second, passer);

            // The first look finds the crew two players short and calls four reinforcements of its own side.
            sieges.tick(level, began + 20L, world);
            AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(140.0, 400.0, 140.0);
            // Reinforcements are found by an "inocruise_guard" entry holding this village's id.
            // Each must be a pirate-named entity and also carry the "inocruise_raid" entry for
            // this village, which is what over() clears.
            List<Mob> guards = level.m_6443_(Mob.class, wide,
                    mob -> mob.m_6084_() && mob.getPersistentData().m_128441_("inocruise_guard")
                            && mob.getPersistentData().m_128454_("inocruise_guard") == village);
            // The siege's guards number must agree with the mobs actually found.
            helper.m_246336_(guards.size() == 4 && sieges.siege(village).guards() == guards.size()
                            && guards.stream().allMatch(mob -> ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_())
                            .m_135815_().startsWith("pirate_")
                            && mob.getPersistentData().m_128454_("inocruise_raid") == village),
                    guards.size() + " reinforcements for a crew two players short: " + guards.stream()
                            .map(mob -> ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).m_135815_()).toList());
            // Nobody is called again while they stand.
            sieges.tick(level, began + 40L, world);
            // This second search takes every live guard-tagged mob of any village. It must still
            // find four, so a look with the same count calls nobody new.
            helper.m_246336_(level.m_6443_(Mob.class, wide,
                            mob -> mob.m_6084_() && mob.getPersistentData().m_128441_("inocruise_guard")).size()
                            == guards.size(),
                    "more reinforcements at the second look, the count being the same");
            // A reinforcement strikes the assailants only: not the holders, not a passer-by, and it has
            // no say about another reinforcement or for anyone not one.
            Mob guard = guards.get(0);
            // guards answers TRUE for an assailant and FALSE for the holders' captain and for a
            // passer-by, and FactionHelper.isEnemyFactions must agree with each answer. It answers
            // null when the target is another reinforcement or when the first argument is not one.
            helper.m_246336_(Boolean.TRUE.equals(VillageSieges.guards(guard, first))
                            && FactionHelper.isEnemyFactions(guard, first)
                            && Boolean.FALSE.equals(VillageSieges.guards(guard, captain))
                            && !FactionHelper.isEnemyFactions(guard, captain)
                            && Boolean.FALSE.equals(VillageSieges.guards(guard, passer))
                            && !FactionHelper.isEnemyFactions(guard, passer)
                            && VillageSieges.guards(guard, guards.get(1)) == null
                            && VillageSieges.guards(first, captain) == null,
                    "a reinforcement does not strike the assailants alone: a Marine "
                            + VillageSieges.guards(guard, first)
                            + ", the crew's captain " + VillageSieges.guards(guard, captain)
                            + ", a passer-by " + VillageSieges.guards(guard, passer));
            // Once second is out of the assault, guards answers FALSE for that player although
            // they are still a Marine.
            sieges.fell(level, second);
            helper.m_246336_(Boolean.FALSE.equals(VillageSieges.guards(guard, second)),
                    "a reinforcement strikes an assailant who is out of the assault");

            // Once the assault is over, the reinforcements are gone.
            sieges.tick(level, began + 6000L, world);
            // The timeout look has already run at began+6000. The search for leftover guards sits
            // in a block handed to the helper with 5L, and that block also does the cleanup and
            // ends the test.
            helper.m_177306_(5L, () -> {
                try {
                    helper.m_246336_(sieges.siege(village) == null
                                    && level.m_6443_(Mob.class, wide,
                                    mob -> mob.m_6084_() && mob.getPersistentData().m_128441_("inocruise_guard")
                                            && mob.getPersistentData().m_128454_("inocruise_guard") == village).isEmpty(),
                            "the reinforcements stay after the assault");
                } finally {
                    FactionsWorldData.get().removeCrew(crew);
                    over(helper, village);
                }
                helper.m_177412_();
            });
            // Returns without ending the test: the handed block does that after its own cleanup.
            return;
        } catch (RuntimeException early) {
            // A check that fails before the block is handed over throws into this catch, so the
            // crew and the village are cleared here instead and the failure is rethrown.
            FactionsWorldData.get().removeCrew(crew);
            over(helper, village);
            throw early;
        }
    }

    /**
     * Every look in this test passes the same time, now, so only the stored day, the put-off count
     * and the player list decide each step.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void anAssaultWaitsForItsDefendersSevenDusksAndNoMore(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Three villages for three outcomes: one assault begins, one is put off and then
        // forfeited, and one loses its hold.
        long village = village(helper, 7);
        long away = village(helper, 8);
        long gone = village(helper, 9);
        VillageSieges sieges = VillageSieges.of(level);
        VillageHolds holds = VillageHolds.of(level);
        ServerPlayer marine = of(helper, "siege-defender-3", ModFactions.MARINE, 2.5, 2.5);
        ServerPlayer rebel = of(helper, "siege-rebel-3", ModFactions.REVOLUTIONARY_ARMY, 2.5, 3.5);
        try {
            // The days today-1, today+1 and today+3 below are all counted from this one.
            long today = Math.floorDiv(CruiseClock.time(level), 24000L);
            long now = level.m_46467_();
            UUID who = rebel.m_20148_();
            // All three are held by the Marines with 900 in the coffer, the sum a forfeit has to
            // carry over.
            for (long id : new long[]{village, away, gone}) {
                holds.put(id, new VillageHolds.Hold("marines", marine.m_20148_(), 0L, 900L,
                        VillageHolds.Rule.TRUST, 80, 0L));
            }

            // With a defender in the world, the assault that is due begins.
            sieges.put(village, new VillageSieges.Siege("revolutionaries", who, today - 1, 0, -1, 0, 0, Set.of()));
            // The assault was due yesterday and so is overdue, and the Marine is in the list. The
            // look begins it with began set to now, after which due() reads 0.
            sieges.tick(level, now, List.of(marine, rebel));
            helper.m_246336_(sieges.raging(village) && sieges.siege(village).began() == now
                            && sieges.due(level, village) == 0,
                    "an assault with a defender in the world: " + sieges.siege(village));
            // Dropped so that it plays no part in the looks below.
            sieges.forget(village);

            // With no defender in the world, the assault is put off to the next day.
            sieges.put(away, new VillageSieges.Siege("revolutionaries", who, today - 1, 5, -1, 0, 0, Set.of()));
            // Only the rebel is passed, so no defender is present. Put off a sixth time, the
            // assault moves to tomorrow and the hold stays with the Marines.
            sieges.tick(level, now, List.of(rebel));
            helper.m_246336_(sieges.siege(away) != null && !sieges.raging(away)
                            && sieges.siege(away).putOff() == 6
                            && sieges.siege(away).day() == today + 1
                            && holds.hold(away).group().equals("marines")
                            && sieges.due(level, away) >= 1,
                    "an assault with no defender in the world: " + sieges.siege(away));
            // Put off a seventh time, the village is forfeited to the assailants.
            sieges.put(away, new VillageSieges.Siege("revolutionaries", who, today - 1, 6, -1, 0, 0, Set.of()));
            // Stored again with six put-offs, so this look is the seventh. The hold passes to the
            // revolutionaries with the declarer as taker, keeps TRUST and the 900 coffer, drops to
            // loyalty 50, and the village is spared five days.
            sieges.tick(level, now, List.of(rebel));
            VillageHolds.Hold theirs = holds.hold(away);
            helper.m_246336_(sieges.siege(away) == null && theirs.group().equals("revolutionaries")
                            && theirs.rule() == VillageHolds.Rule.TRUST && theirs.loyalty() == 50
                            && theirs.coffer() == 900L && theirs.taker().equals(who)
                            && sieges.spared(away, today) == 5L,
                    "a village forfeited is " + theirs);

            // An assault not yet due stays, until the hold it was declared on is gone.
            sieges.put(gone, new VillageSieges.Siege("revolutionaries", who, today + 3, 0, -1, 0, 0, Set.of()));
            // Due in three days, so a look today leaves the assault untouched.
            sieges.tick(level, now, List.of(marine, rebel));
            helper.m_246336_(sieges.siege(gone) != null, "an assault not yet due is dropped");
            // Once the hold is forgotten, the next look drops the siege and charges the
            // revolutionaries no wait.
            holds.forget(gone);
            sieges.tick(level, now, List.of(marine, rebel));
            helper.m_246336_(sieges.siege(gone) == null
                            && sieges.waits(gone, "revolutionaries", today) == 0,
                    "an assault outlives the flag it was for");
        } finally {
            over(helper, village, away, gone);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aVillageUnderThreatKeepsItsCofferAndItsFlag(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long village = village(helper, 6);
        VillageSieges sieges = VillageSieges.of(level);
        VillageHolds holds = VillageHolds.of(level);
        ServerPlayer marine = of(helper, "siege-sealed", ModFactions.MARINE, 2.5, 2.5);
        // No player stands behind this UUID; the stored siege alone is what the sealing checks
        // respond to.
        UUID assailant = UUID.randomUUID();
        try {
            // The 700 in the coffer lets each check see whether a collect took it.
            holds.put(village, new VillageHolds.Hold("marines", marine.m_20148_(), 0L, 700L,
                    VillageHolds.Rule.TRUST, 80, 0L));
            // sealed is static and takes the level and the village id. Its answer turns on the
            // stored siege: false here with none, true once one is put.
            helper.m_246336_(!VillageHolds.sealed(level, village),
                    "a village nobody threatens is sealed");
            // Once an assault is declared, the coffer and the flag are sealed.
            sieges.put(village, new VillageSieges.Siege("crew:A", assailant,
                    Math.floorDiv(CruiseClock.time(level), 24000L) + 3, 0, -1, 0, 0, Set.of()));
            // While sealed, collect yields 0 and leaves the 700 in place, and giveBack refuses and
            // leaves the hold stored. This holds for an assault declared for three days ahead, and
            // again below for one that is raging.
            helper.m_246336_(VillageHolds.sealed(level, village)
                            && holds.collect(marine, village) == 0
                            && !holds.giveBack(level, marine, village)
                            && holds.hold(village) != null && holds.hold(village).coffer() == 700L,
                    "an assault declared, the coffer was collected or the flag struck: " + holds.hold(village));
            // They stay sealed while it rages.
            sieges.put(village, raging("crew:A", assailant, level.m_46467_()));
            helper.m_246336_(VillageHolds.sealed(level, village)
                            && holds.collect(marine, village) == 0
                            && !holds.giveBack(level, marine, village)
                            && holds.hold(village) != null && holds.hold(village).coffer() == 700L,
                    "the assault raging, the coffer was collected or the flag struck: " + holds.hold(village));
            // Only once it is over does the keeper get their coffer and their flag back.
            sieges.forget(village);
            // After forget, collect hands out the 700 and empties the coffer, and then giveBack
            // succeeds and removes the hold. The order matters: the coffer check reads the hold
            // before giveBack removes it.
            helper.m_246336_(!VillageHolds.sealed(level, village)
                            && holds.collect(marine, village) == 700L && holds.hold(village).coffer() == 0
                            && holds.giveBack(level, marine, village) && holds.hold(village) == null,
                    "the assault over, the coffer or the flag is held back still: " + holds.hold(village));
        } finally {
            over(helper, village);
        }
        helper.m_177412_();
    }
}
