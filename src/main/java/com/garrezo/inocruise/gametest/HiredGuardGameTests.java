/*
 * Game tests for guards hired by a village's holder, run against live level data. The first test
 * works on a standalone roll: it checks the daily wage for each rule, how pay draws on a hold's
 * coffer and drops guards it cannot pay, that the roll survives a save and reload, and that text
 * exists for each message key. The second registers a village through the helper methods, sets
 * holds, raids and refusals in the level's shared stores, and follows one hired guard from hiring
 * to leaving. Since those stores outlive the test, its finally block clears the hires, the hold
 * and the blocks it placed.
 */
package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.HiredGuards;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.TownGuards;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRaids;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Game tests for guards hired by a village's holder: their pay, their hiring
 * and their leaving.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(value = false)
public final class HiredGuardGameTests {

    /**
     * Template named by both tests' annotations, so every test here runs in the same empty
     * structure.
     */
    private static final String FLOOR = "empty";

    /**
     * Only static test methods live here, so no instance is ever made.
     */
    private HiredGuardGameTests() {}

    /** The village the test sits in, with the ground she stands on. */
    private static long village(GameTestHelper helper, long salt) {
        BlockPos low = helper.m_177449_(new BlockPos(0, 1, 0));
        BlockPos high = helper.m_177449_(new BlockPos(4, 4, 4));
        // The id is the low corner's packed long value XORed with the caller's salt, so tests
        // placed elsewhere or given other salts register different villages.
        long id = low.m_121878_() ^ salt;

        var level = helper.m_177100_();
        KnownVillages known = KnownVillages.of(level);
        VillagePlaces places = new VillagePlaces(
            helper.m_177449_(new BlockPos(2, 2, 2)), null, null, null, List.of());
        known.note(id, places, 5);
        known.ground(id, BoundingBox.m_162375_(low, high));
        return id;
    }

    /**
     * Builds a server player with no real client, stands him at the village centre at relative (2,
     * 2, 2), and makes him a member of the revolutionary army.
     */
    private static ServerPlayer revolutionary(GameTestHelper helper, String name) {
        var level = helper.m_177100_();
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level,
            new GameProfile(UUID.randomUUID(), name));
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        player.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        // The listener is made only because building it ties it to the player; the reference is
        // not kept.
        new ServerGamePacketListenerImpl(level.m_7654_(),
            new Connection(PacketFlow.SERVERBOUND), player);
        // If the player has no stats capability the faction is left unset, and faction-based
        // checks later in the test would then see him in no faction.
        EntityStatsCapability.get(player).ifPresent(stats -> stats.setFaction(ModFactions.REVOLUTIONARY_ARMY.get()));
        return player;
    }

    /** A guard is paid the rent of five villagers, out of the coffer. */
    @GameTest(m_177046_ = FLOOR)
    public static void aGuardIsPaidTheRentOfFiveVillagersADay(GameTestHelper helper) {
        var level = helper.m_177100_();
        helper.m_246336_(HiredGuards.pay(VillageHolds.Rule.TRUST) == 200L
                && HiredGuards.pay(VillageHolds.Rule.FEAR) == 100L
                && HiredGuards.pay(VillageHolds.Rule.TRUST) == 200L,
            "a guard is paid " + HiredGuards.pay(VillageHolds.Rule.TRUST) + " a day by a trusting village");

        long id = 109577864L;
        HiredGuards hired = new HiredGuards();
        VillageHolds.Hold hold = new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
            0L, 450L, VillageHolds.Rule.TRUST, 100, 0L);

        // With nobody on the roll, a day's pay leaves the coffer of 450 as it was.
        helper.m_246336_(hired.pay(level, id, hold).coffer() == 450L,
            "a village with no guard paid one");

        // Three guards sign on, each with a post.
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        UUID third = UUID.randomUUID();
        // The posts are plain coordinates; nothing is built there. The order of enrolling is the
        // order the checks below expect to read back.
        hired.enrol(id, "revolutionaries", first, new BlockPos(1, 2, 3));
        hired.enrol(id, "revolutionaries", second, new BlockPos(4, 5, 6));
        hired.enrol(id, "revolutionaries", third, new BlockPos(7, 8, 9));

        // The roll is written to a new tag and loaded into a fresh instance, which must keep the
        // three guards in order and give another id (id + 1) a count of zero.
        HiredGuards read = HiredGuards.load(hired.m_7176_(new CompoundTag()));
        helper.m_246336_(read.guards(id).equals(List.of(first, second, third))
                && read.count(id) == 3 && read.count(id + 1L) == 0,
            "the guards read back are " + read.guards(id));

        // Guards the coffer cannot pay leave.
        hold = hired.pay(level, id, hold);
        helper.m_246336_(hold.coffer() == 50L && hired.guards(id).equals(List.of(first, second)),
            "after a day, " + hold.coffer() + " in the coffer and " + hired.guards(id).size() + " guards");

        // On the second day 50 pays no one at 200; the expectation is that the coffer stays at 50
        // and only the later of the two remaining guards leaves.
        hold = hired.pay(level, id, hold);
        helper.m_246336_(hold.coffer() == 50L && hired.guards(id).equals(List.of(first)),
            "after two days, " + hold.coffer() + " in the coffer and " + hired.guards(id).size() + " guards");

        // A full coffer pays the one guard left.
        hold = hired.pay(level, id, new VillageHolds.Hold("revolutionaries", hold.taker(),
            0L, 1000L, VillageHolds.Rule.TRUST, 100, 0L));
        helper.m_246336_(hold.coffer() == 800L && hired.count(id) == 1,
            "a coffer of 1 000 that pays one guard holds " + hold.coffer());

        // A village held by fear pays less.
        VillageHolds.Hold afraid = new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
            0L, 1000L, VillageHolds.Rule.FEAR, 60, 0L);
        // Under fear the wage is 100, so one guard takes 1 000 down to 900.
        helper.m_246336_(hired.pay(level, id, afraid).coffer() == 900L,
            "a guard of a village held by fear is paid " + (1000L - hired.pay(level, id, afraid).coffer()));

        // Each key is looked up with the mod prefix "inocruise." in the text file that TestSupport
        // loads.
        JsonObject lang = TestSupport.lang();
        for (String key : List.of(
                "town_hall.action.hire", "town_hall.action.send_away", "town_hall.flag.guards",
                "flag.guard.hired", "flag.guard_left")) {
            helper.m_246336_(lang.has("inocruise." + key), "no text for inocruise." + key);
        }
        // Every refusal other than NONE needs a text keyed by its lower-cased name; Locale.ROOT
        // keeps the lower-casing the same whatever the machine's default locale is.
        for (HiredGuards.Refusal refusal : HiredGuards.Refusal.values()) {
            helper.m_246336_(refusal == HiredGuards.Refusal.NONE
                    || lang.has("inocruise.flag.guard.refused." + refusal.name().toLowerCase(Locale.ROOT)),
                "no text for the refusal " + refusal);
        }
        helper.m_177412_();
    }

    /** The holder hires guards, and they leave when his flag falls. */
    @GameTest(m_177046_ = FLOOR)
    public static void theHolderHiresAndTheyLeaveWithHisFlag(GameTestHelper helper) {
        var level = helper.m_177100_();
        // This village lives in the level's shared stores, and the finally block undoes the hires
        // and the hold set on it.
        long id = village(helper, 26753L);
        KnownVillages.Village village = KnownVillages.of(level).get(id);
        HiredGuards hired = HiredGuards.of(level);
        VillageHolds holds = VillageHolds.of(level);

        // Both players are revolutionaries; only the holder will own the hold, and the comrade
        // tests what sharing a faction alone allows.
        ServerPlayer holder = revolutionary(helper, "hire-holder");
        ServerPlayer comrade = revolutionary(helper, "hire-comrade");

        // A head stands at the village's edge, and a door facing south stands inside it.
        BlockPos headAt = helper.m_177449_(new BlockPos(2, 2, 0));
        BlockPos door = helper.m_177449_(new BlockPos(2, 2, 2));
        // Both halves of the door face south and are placed with update flag 3, which updates
        // neighbours and sends the change to clients.
        level.m_7731_(door, Blocks.f_50154_.m_49966_()
            .m_61124_(DoorBlock.f_52726_, Direction.SOUTH).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 3);
        level.m_7731_(door.m_7494_(), Blocks.f_50154_.m_49966_()
            .m_61124_(DoorBlock.f_52726_, Direction.SOUTH).m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        // The head is dressed as a mayor in the desert look; the hired guard below is expected to
        // wear that same desert dress.
        CivilianEntity head = (CivilianEntity) CruiseEntities.CIVILIAN.get().m_20615_(level);
        head.setLook(CivilianEntity.Look.MAYOR, VillageLook.DESERT);
        head.m_7678_(headAt.m_123341_() + 0.5, headAt.m_123342_(), headAt.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(head);

        try {
            // By no flag, no guard.
            helper.m_246336_(hired.mayHire(level, holder, id) == HiredGuards.Refusal.NOT_YOURS
                    && hired.hire(level, holder, village, head) == HiredGuards.Refusal.NOT_YOURS
                    && hired.count(id) == 0,
                "a guard was hired for a village nobody holds");

            // The holder takes the village by fear.
            holds.put(id, new VillageHolds.Hold("revolutionaries", holder.m_20148_(), 0L, 0L,
                VillageHolds.Rule.FEAR, 60, 0L));

            // Only the holder spends the coffer.
            helper.m_246336_(hired.mayHire(level, comrade, id) == HiredGuards.Refusal.NOT_YOURS
                    && hired.mayHire(level, holder, id) == HiredGuards.Refusal.NONE,
                "who may hire: a comrade " + hired.mayHire(level, comrade, id)
                    + ", the one the coffer is for " + hired.mayHire(level, holder, id));
            // The first post lies south of the door, three blocks off.
            BlockPos before = HiredGuards.posts(level, village, headAt).isEmpty()
                ? null : HiredGuards.posts(level, village, headAt).get(0);
            // The post must be at the door's height, at a larger z (south is +z), and 3 blocks
            // from the door by this distance measure.
            helper.m_246336_(before != null && before.m_123333_(door) == 3
                    && before.m_123342_() == door.m_123342_() && before.m_123343_() > door.m_123343_(),
                "the first post is " + before + ", the door at " + door + ", the head at " + headAt);
            helper.m_246336_(hired.hire(level, holder, village, head) == HiredGuards.Refusal.NONE
                    && hired.count(id) == 1,
                "the holder could not hire");

            // The guard entity is found in the level by the UUID the hire put on the roll.
            CivilianEntity guard = (CivilianEntity) level.m_8791_(hired.guards(id).get(0));
            // A hired guard is expected to carry this village's id as his employer, wear the
            // head's desert look, and both work at and stand on the first post found above.
            helper.m_246336_(guard != null && guard.isGuard() && guard.hired() == id
                    && guard.dress() == VillageLook.DESERT
                    && before.equals(guard.work()) && guard.m_20183_().equals(before),
                "the guard hired is " + guard);
            TownGuards.Duty duty = guard.duty();
            // He is bound to this village's town and is not out on a round.
            helper.m_246336_(duty != null && duty.town() != null && duty.town().id() == id
                    && !TownGuards.onRound(guard),
                "his duty: town " + (duty == null ? null : duty.town()));

            // The hire survives saving and loading.
            CompoundTag saved = new CompoundTag();
            guard.m_7380_(saved);
            CivilianEntity again = (CivilianEntity) CruiseEntities.CIVILIAN.get().m_20615_(level);
            again.m_7378_(saved);
            helper.m_246336_(again.hired() == id, "a guard read back is in the pay of " + again.hired());
            // The copy was never added to the level, and it is discarded here.
            again.m_146870_();

            // A raider is no foe while no raid is on.
            Pig pig = EntityType.f_20510_.m_20615_(level);
            pig.m_6027_(guard.m_20185_(), guard.m_20186_(), guard.m_20189_());
            level.m_7967_(pig);
            pig.getPersistentData().m_128356_("inocruise_raid", id);
            helper.m_246336_(!TownGuards.foe(guard, pig),
                "a raider with no raid is his foe");

            // Once a raid is on, the guard fights the raider and stands by his
            // holder's people.
            VillageRaids.of(level).put(id, new VillageRaids.Raid(0L, 0L, level.m_46467_(), 4));

            // Only the raider test given true counts the pig, and joinsIn holds only with a
            // non-null hold and both flags true.
            helper.m_246336_(TownGuards.foe(guard, pig)
                    && !TownGuards.raider(level, id, pig) && TownGuards.raider(level, id, pig, true)
                    && TownGuards.joinsIn(holds.hold(id), true, true)
                    && !TownGuards.joinsIn(holds.hold(id), true, false)
                    && !TownGuards.joinsIn(null, true, true)
                    && !TownGuards.joinsIn(holds.hold(id), false, true),
                "a raid on a village that fears its holder: his guard fights it "
                    + TownGuards.foe(guard, pig));
            // In a raid both the holder and his comrade count as at the guard's side, so sharing
            // the holder's faction is enough.
            helper.m_246336_(TownGuards.atHisSide(guard, holder)
                    && TownGuards.atHisSide(guard, comrade),
                "his holder's people are not at his side in the raid");

            // The raid and the pig are removed so the refusal checks below run with no raid on.
            VillageRaids.of(level).forget(id);
            pig.m_146870_();

            // A village closed to both: the guard goes for the stranger, not for
            // his holder's people.
            ServerPlayer stranger = new ServerPlayer(level.m_7654_(), level,
                new GameProfile(UUID.randomUUID(), "hire-stranger"));
            stranger.m_6034_(holder.m_20185_(), holder.m_20186_(), holder.m_20189_());
            // A Minecraft day is 24 000 ticks, so both refusals last one day from the current
            // clock value.
            long until = CruiseClock.time(level) + 24_000L;
            VillageCrimes.of(level).refuse(id, stranger.m_20148_(), until);
            VillageCrimes.of(level).refuse(id, comrade.m_20148_(), until);
            // Both are refused, but the guard turns only on the stranger; the comrade counts as
            // one who pays him, the stranger does not.
            helper.m_246336_(TownGuards.foe(guard, stranger)
                    && !TownGuards.foe(guard, comrade)
                    && TownGuards.paidBy(guard, comrade) && !TownGuards.paidBy(guard, stranger),
                "closed to both: he goes for the stranger " + TownGuards.foe(guard, stranger)
                    + ", for one of his holder's " + TownGuards.foe(guard, comrade));
            VillageCrimes.of(level).refuse(id, stranger.m_20148_(), 0L);
            VillageCrimes.of(level).refuse(id, comrade.m_20148_(), 0L);

            // A dead guard is paid no more and leaves no place for a newcomer.
            int gone = VillageNewcomers.of(level).goneFrom(id).size();
            helper.m_246336_(VillageNewcomers.left(guard, 0L) == null,
                "a place is kept for a hired guard");
            guard.m_6074_();
            // Killing the guard must both take him off the roll and leave the newcomers' count
            // unchanged.
            helper.m_246336_(hired.count(id) == 0
                    && VillageNewcomers.of(level).goneFrom(id).size() == gone,
                "a dead guard is still paid, or is awaited: " + hired.count(id));

            // Another is hired, a second is put in, and one of them is sent away.
            helper.m_246336_(hired.hire(level, holder, village, head) == HiredGuards.Refusal.NONE,
                "his place could not be filled again");
            CivilianEntity one = (CivilianEntity) level.m_8791_(hired.guards(id).get(0));
            // The second guard is placed and enrolled directly, with no hiring checks, so the roll
            // holds two.
            CivilianEntity two = HiredGuards.put(level, village,
                helper.m_177449_(new BlockPos(1, 2, 3)), VillageLook.DESERT);
            hired.enrol(id, "revolutionaries", two.m_20148_(), two.m_20183_());

            // The comrade cannot send anyone away; the holder's call removes the guard enrolled
            // last and takes his entity out of the world, while the first hire stays.
            helper.m_246336_(!hired.sendAway(level, comrade, id)
                    && hired.count(id) == 2
                    && hired.sendAway(level, holder, id)
                    && hired.count(id) == 1 && two.m_213877_() && !one.m_213877_()
                    && hired.guards(id).equals(List.of(one.m_20148_())),
                "sent away: " + hired.count(id) + " left");

            // The guard stays while his holder's flag flies, and leaves when another's goes up.
            hired.check(level, holds);
            helper.m_246336_(hired.count(id) == 1 && !one.m_213877_(),
                "a guard left a village that still flies his holder's flag");

            holds.put(id, new VillageHolds.Hold("marines", UUID.randomUUID(), 0L, 0L,
                VillageHolds.Rule.TRUST, 100, 0L));

            // With a marines hold in place of the revolutionaries' one, the check dismisses the
            // guard and removes his entity.
            hired.check(level, holds);
            helper.m_246336_(hired.count(id) == 0 && one.m_213877_(),
                "a guard stays under another's flag");
        } finally {
            // These run even when a check fails, so the next test finds no hires, no hold, no door
            // and no head left from this one.
            hired.dismiss(level, id);
            hired.forget(id);
            holds.forget(id);
            level.m_7731_(door.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(door, Blocks.f_50016_.m_49966_(), 3);
            head.m_146870_();
        }
        // Success is only reached after every check has passed and the cleanup has run.
        helper.m_177412_();
    }
}
