/*
 * Builds small villages inside the game-test area and checks, by direct calls and helper
 * assertions, how they behave under assault. It covers who may declare an assault and how one is
 * won or lost, how keepers are posted, named and walk, wanted notices between enemy villages, and
 * what happens when a seized Marine village's hold falls. Each test writes its villages into
 * per-level stores: KnownVillages, VillageHalls, VillageAssaults, VillageKeepers, VillageHolds,
 * VillageRaids and VillageNotices. Because those stores belong to the level, every test ends by
 * calling over() for its ids in a finally block. In the test that defers its checks, that cleanup
 * runs inside the delayed task, or in a catch if the test fails before the task is scheduled.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KeeperNames;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageBell;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageKeepers;
import com.garrezo.inocruise.village.VillageNotices;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRaids;
import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Game tests for assaults on villages, the keepers posted at villages, and the wanted notices
 * villages put up.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageAssaultGameTests {

    /**
     * FLOOR names the template every test runs in. GRUNT is the entity id most spawner tags and
     * posts are built with, so checks can compare a keeper's registry key against it.
     */
    private static final String FLOOR = "empty";
    private static final String GRUNT = "mineminenomi:marine_grunt";

    /**
     * The class only holds static test methods and helpers, so it is never instantiated.
     */
    private VillageAssaultGameTests() {}

    /** A player standing in the test level. */
    private static ServerPlayer player(GameTestHelper helper, String name) {
        // Each call makes a new profile with a random UUID, so two players given the same name are
        // still distinct entities. The player is placed at the helper's position for (2.5, 2, 2.5)
        // in the test area.
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), name));
        Vec3 at = helper.m_177227_(new Vec3(2.5D, 2.0D, 2.5D));
        player.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The listener is built with a serverbound Connection only so the player has a game
        // connection attached; nothing keeps the returned object.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    /** A player standing in the test level, on a side. */
    private static ServerPlayer of(GameTestHelper helper, String name, RegistryObject<Faction> side) {
        // If the stats capability is absent, ifPresent skips the call and the player keeps no
        // faction, with no error raised here.
        ServerPlayer player = player(helper, name);
        EntityStatsCapability.get(player).ifPresent(stats -> stats.setFaction(side.get()));
        return player;
    }

    /** The figure on a player's head, in belly. */
    private static long bounty(ServerPlayer player) { return VillageHolds.bountyOf(player); }

    /**
     * A village written down in the test level: its square, its ground and its hall.
     */
    private static long village(GameTestHelper helper, int slice, VillageHalls.Presence presence) {
        // A village occupies one x-column of the test area, chosen by slice: its ground box runs
        // from y 1 to 4 and z 0 to 4 at that x. Its square is at (slice, 2, 2) and its hall is at
        // (slice, 3, 2), facing east. For example, slice 2 gives a box one block wide at x 2.
        ServerLevel level = helper.m_177100_();
        BlockPos low = helper.m_177449_(new BlockPos(slice, 1, 0));
        BlockPos high = helper.m_177449_(new BlockPos(slice, 4, 4));
        // The id is derived from the packed low corner, so villages in different slices get
        // different ids. The tests use it as the key in every store.
        long id = low.m_121878_() ^ 0x6133L;
        KnownVillages known = KnownVillages.of(level);
        // The places record carries only the square; the other three parts are null and the list
        // is empty. The number passed alongside is kept as given.
        known.note(id, new VillagePlaces(helper.m_177449_(new BlockPos(slice, 2, 2)), null, null, null, List.of()), 5);
        known.ground(id, BoundingBox.m_162375_(low, high));
        VillageHalls.of(level).note(id, helper.m_177449_(new BlockPos(slice, 3, 2)), Direction.EAST, presence);
        return id;
    }

    /** Forget villages in the test level and remove the Marines landed at them. */
    private static void over(GameTestHelper helper, long... villages) {
        // Each store is cleared of each id, in the order shown. Keepers are dismissed from the
        // level before their record is forgotten, and the village itself is killed last.
        ServerLevel level = helper.m_177100_();
        for (long id : villages) {
            VillageAssaults.of(level).forget(id);
            VillageNotices.of(level).forget(id);
            VillageKeepers.of(level).dismiss(level, id);
            VillageKeepers.of(level).forget(id);
            VillageRaids.of(level).forget(id);
            VillageHolds.of(level).forget(id);
            VillageHalls.of(level).forget(id);
            KnownVillages.of(level).kill(id, 0L);
        }
        // Landed Marines are found in a box centred on test position (2, 2, 2) and grown by 80
        // blocks across and 400 up and down. The same box is used by marines(), so every mob that
        // helper can see is also removed here.
        AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(80.0D, 400.0D, 80.0D);
        Set<Long> gone = new HashSet<>();
        for (long id : villages) gone.add(id);
        // Only mobs whose persistent inocruise_raid long matches one of the given ids are
        // discarded. Called with no ids, the set is empty and no mob is removed.
        level.m_6443_(Mob.class, wide, mob -> mob.getPersistentData().m_128441_("inocruise_raid")
                && gone.contains(mob.getPersistentData().m_128454_("inocruise_raid"))).forEach(Entity::m_146870_);
    }

    /** A crew the test may disband. */
    private static Crew crew(long id, ServerPlayer captain, ServerPlayer mate) {
        // The name carries the low 24 bits of the village id in hex, so crews made for different
        // villages get different names. For example, an id ending in 0xABCDEF gives "Assault Test
        // abcdef".
        Crew crew = new Crew("Assault Test " + Long.toHexString(id & 0xFFFFFFL), captain);
        FactionsWorldData.get().addCrew(crew);
        crew.addMember(mate, true);
        return crew;
    }

    /** Whatever block spawns fighters in the installed base mod. */
    private static Block spawner() { return ForgeRegistries.BLOCKS.getValue(VillageAssaults.SPAWNER); }

    /** A spawner's tag, written the way the base mod writes one. */
    private static CompoundTag holds(String entity, int limit, UUID... posted) {
        // The tag mirrors a spawner's data: the entity id, its spawn limit, a player distance of
        // 32, and a "spawns" list with one uuid entry per posted mob. With no posted UUIDs the
        // list is written empty. Posts built from this tag take their number of keeper places from
        // spawnLimit.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("entityToSpawn", entity);
        tag.m_128405_("spawnLimit", limit);
        tag.m_128405_("playerDistance", 32);
        ListTag spawns = new ListTag();
        for (UUID one : posted) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("uuid", one);
            spawns.add(entry);
        }
        tag.m_128365_("spawns", spawns);
        return tag;
    }

    /** Put a spawner down with the given tag, if it has a block entity to take it. */
    private static void post(ServerLevel level, BlockPos at, CompoundTag tag) {
        // The position is cleared before the spawner is set, so the new block entity starts fresh.
        // The tag is loaded only when a block entity exists there.
        level.m_7471_(at, false);
        level.m_7731_(at, spawner().m_49966_(), 3);
        BlockEntity standing = level.m_7702_(at);
        if (standing != null) standing.m_142466_(tag);
    }

    /** The living fighters the Marines landed in a village. */
    private static List<Mob> marines(GameTestHelper helper, long id) {
        // Only living mobs are counted, so fighters killed or discarded earlier drop out of the
        // result. The id must match exactly, which keeps the three villages of one test apart.
        AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(80.0D, 400.0D, 80.0D);
        return helper.m_177100_().m_6443_(Mob.class, wide,
                mob -> mob.m_6084_() && mob.getPersistentData().m_128441_("inocruise_raid")
                        && mob.getPersistentData().m_128454_("inocruise_raid") == id);
    }

    /**
     * Who may declare an assault on a village, and that the Marines' post must be emptied of its
     * keepers first.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theMarinesPlaceIsEmptiedBeforeAnAssaultIsDeclared(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Three villages side by side: a Marine post to be assaulted, a village nobody keeps, and
        // a Marine post that players will hold.
        long kept = village(helper, 0, VillageHalls.Presence.MARINE_POST);
        long free = village(helper, 1, VillageHalls.Presence.NOBODY);
        long held = village(helper, 2, VillageHalls.Presence.MARINE_POST);
        VillageAssaults assaults = VillageAssaults.of(level);
        VillageHolds holds = VillageHolds.of(level);
        // The post position lies inside the first village's column, at z 1 beside its square.
        BlockPos at = helper.m_177449_(new BlockPos(0, 2, 1));
        ServerPlayer captain = of(helper, "assault-captain", ModFactions.PIRATE);
        ServerPlayer mate = of(helper, "assault-mate", ModFactions.PIRATE);
        // The crew is named from the first village's id; its captain and mate are both pirates.
        Crew crew = crew(kept, captain, mate);
        Entity up = null;
        try {
            helper.m_246336_(spawner() != null && spawner() != Blocks.f_50016_,
                    "the base mod's spawner is not " + VillageAssaults.SPAWNER);
            VillageHalls.Presence theirs = VillageHalls.Presence.MARINE_POST;
            // Only Marine fighters count, and only where the Marines hold the village: grunt and
            // captain at a post, vice-admiral at a base. A trader, a pirate grunt or a barkeeper
            // never counts, and a grunt stops counting when nobody keeps the village.
            helper.m_246336_(VillageAssaults.fighter("mineminenomi:marine_grunt", theirs)
                    && VillageAssaults.fighter("mineminenomi:marine_captain", theirs)
                    && VillageAssaults.fighter("mineminenomi:marine_vice_admiral", VillageHalls.Presence.MARINE_BASE)
                    && !VillageAssaults.fighter("mineminenomi:marine_trader", theirs)
                    && !VillageAssaults.fighter("mineminenomi:pirate_grunt", theirs)
                    && !VillageAssaults.fighter("mineminenomi:barkeeper", theirs)
                    && !VillageAssaults.fighter("mineminenomi:marine_grunt", VillageHalls.Presence.NOBODY),
                    "the Marines' fighters are not told from the rest");
            // Reinforcements grow with the number passed and the size of the Marines' presence.
            // Five at a post gives three grunts, a brute and a captain. Eighteen at a post gives
            // nine names, with a sniper at index 7 and the captain last. Eighteen at a base gives
            // nineteen names, two of them captains and the last a vice-admiral.
            List<String> few = VillageAssaults.reinforcements(5, theirs);
            List<String> many = VillageAssaults.reinforcements(18, theirs);
            List<String> most = VillageAssaults.reinforcements(18, VillageHalls.Presence.MARINE_BASE);
            helper.m_246336_(few.equals(List.of("marine_grunt", "marine_grunt", "marine_grunt", "marine_brute",
                            "marine_captain")), "a hamlet's reinforcements are " + few);
            helper.m_246336_(many.size() == 9 && many.indexOf("marine_sniper") == 7
                            && "marine_captain".equals(many.get(8)), "a village's reinforcements are " + many);
            helper.m_246336_(most.size() == 19 && most.stream().filter("marine_captain"::equals).count() == 2L
                            && "marine_vice_admiral".equals(most.get(18)), "a large base's reinforcements are " + most);
            // The lists hold bare paths, so each is checked under the mineminenomi namespace to
            // prove the base mod registers it.
            for (String one : most) helper.m_246336_(ForgeRegistries.ENTITY_TYPES.containsKey(
                            new ResourceLocation("mineminenomi", one)), "the base mod has no " + one);
            // The first village gets one post of three grunts. The held village gets no posts, so
            // only the hold can refuse an assault there.
            assaults.garrison(kept, List.of(new VillageAssaults.Post(at, holds(GRUNT, 3))));
            assaults.garrison(held, List.of());
            VillageKeepers keepers = VillageKeepers.of(level);
            long today = CruiseClock.day(level);
            // No keeper has fallen yet, so the post still stands. The roster's three places come
            // from the post's spawnLimit of 3, and none of them is standing yet.
            helper.m_246336_(assaults.mayDeclare(level, captain, kept) == VillageAssaults.Refusal.GARRISON,
                    "an assault is declared on a post nobody has fought: " + assaults.mayDeclare(level, captain, kept));
            helper.m_246336_(keepers.roster(kept).size() == 3 && keepers.standing(kept) == 0,
                    "the roster of a post of three is " + keepers.roster(kept).size());
            // Places 0 and 1 falling is not enough while place 2 has never been fought. Then all
            // three fall, but place 1 is refilled with a new UUID, which again refuses the
            // assault. Felling place 1 once more finally empties the post.
            keepers.fell(kept, 0, today);
            keepers.fell(kept, 1, today);
            helper.m_246336_(assaults.mayDeclare(level, captain, kept) == VillageAssaults.Refusal.GARRISON,
                    "an assault is declared with a soldier still to come");
            keepers.fell(kept, 2, today);
            keepers.filled(kept, 1, UUID.randomUUID());
            helper.m_246336_(assaults.mayDeclare(level, captain, kept) == VillageAssaults.Refusal.GARRISON,
                    "an assault is declared with a soldier still up");
            keepers.fell(kept, 1, today);
            helper.m_246336_(assaults.mayDeclare(level, captain, kept) == VillageAssaults.Refusal.NONE,
                    "a post with all its soldiers down keeps the assault back: "
                            + assaults.mayDeclare(level, captain, kept));
            // Settled in again, the keepers must be brought down anew.
            assaults.settleIn(level, kept);
            helper.m_246336_(assaults.mayDeclare(level, captain, kept) == VillageAssaults.Refusal.GARRISON,
                    "the keepers settled in again, their place is empty");
            for (int place = 0; place < 3; place++) keepers.fell(kept, place, today);
            helper.m_246336_(assaults.mayDeclare(level, captain, kept) == VillageAssaults.Refusal.NONE,
                    "a post emptied anew keeps the assault back");
            // The two who may declare, and the answer to the others.
            ServerPlayer marine = of(helper, "assault-marine", ModFactions.MARINE);
            ServerPlayer comrade = of(helper, "assault-comrade", ModFactions.REVOLUTIONARY_ARMY);
            ServerPlayer hunter = of(helper, "assault-hunter", ModFactions.BOUNTY_HUNTER);
            ServerPlayer lone = of(helper, "assault-pirate", ModFactions.PIRATE);
            helper.m_246336_(assaults.mayDeclare(level, mate, kept) == VillageAssaults.Refusal.NOT_CAPTAIN
                            && assaults.mayDeclare(level, marine, kept) == VillageAssaults.Refusal.OWN_SIDE
                            && assaults.mayDeclare(level, hunter, kept) == VillageAssaults.Refusal.NO_GROUP
                            && assaults.mayDeclare(level, lone, kept) == VillageAssaults.Refusal.NO_GROUP
                            && assaults.mayDeclare(level, comrade, kept) == VillageAssaults.Refusal.NONE,
                    "those who may declare an assault are not a captain and a Revolutionary alone");
            // A village with no Marine presence answers NOBODYS. The other id was never noted as a
            // hall by these helpers, and it answers NO_HALL.
            helper.m_246336_(assaults.mayDeclare(level, captain, free) == VillageAssaults.Refusal.NOBODYS
                            && assaults.mayDeclare(level, captain, 0x61330000L) == VillageAssaults.Refusal.NO_HALL,
                    "an assault is declared on a village nobody keeps");
            // The hold names the group "revolutionaries", the taker, the TRUST rule and a loyalty
            // of 50. With it in place the held village answers HELD even though its garrison is
            // empty.
            holds.put(held, new VillageHolds.Hold("revolutionaries", comrade.m_20148_(), 0L, 0L,
                    VillageHolds.Rule.TRUST, 50, 0L));
            helper.m_246336_(assaults.mayDeclare(level, captain, held) == VillageAssaults.Refusal.HELD,
                    "an assault on the Marines is declared on a village players hold");
            // A village of the Marines cannot be taken without a fight, by fear or by trust.
            helper.m_246336_(holds.mayTake(level, captain, kept, VillageHolds.Rule.FEAR) == VillageHolds.Refusal.MARINES
                            && holds.mayTake(level, comrade, kept, VillageHolds.Rule.TRUST)
                                    == VillageHolds.Refusal.MARINES,
                    "a village of the Marines is taken without a fight");
            // Assaults and garrisons survive being written out and read back.
            assaults.put(free, new VillageAssaults.Assault("crew:Anyone", captain.m_20148_(), 1234L, 7));
            VillageAssaults read = VillageAssaults.load(assaults.m_7176_(new CompoundTag()));
            assaults.forget(free);
            helper.m_246336_(read.garrison(level, VillageHalls.of(level).get(kept))
                            .equals(List.of(new VillageAssaults.Post(at, holds(GRUNT, 3))))
                            && new VillageAssaults.Assault("crew:Anyone", captain.m_20148_(), 1234L, 7)
                                .equals(read.assault(free)) && read.assault(kept) == null,
                    "the assaults read back are not those written");
        } finally {
            if (up != null) up.m_146870_();
            // Cleanup clears the post, removes the crew from the world's crew data, then forgets
            // all three villages.
            level.m_7471_(at, false);
            FactionsWorldData.get().removeCrew(crew);
            over(helper, kept, free, held);
        }
        // Success is reported only after the finally block has run without an exception.
        helper.m_177412_();
    }

    /**
     * An assault won takes the village for the group that declared it; an assault lost brings the
     * Marines back, makes the group wait, and raises the bounties of those who fought.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void anAssaultWonTakesTheVillageAndOneLostBringsTheMarinesBack(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Two Marine posts, one to be taken by force and one to be freed by Revolutionaries, and a
        // Marine base whose assault will fail.
        long feared = village(helper, 0, VillageHalls.Presence.MARINE_POST);
        long freed = village(helper, 1, VillageHalls.Presence.MARINE_POST);
        long failed = village(helper, 2, VillageHalls.Presence.MARINE_BASE);
        VillageAssaults assaults = VillageAssaults.of(level);
        VillageHolds holds = VillageHolds.of(level);
        VillageRaids raids = VillageRaids.of(level);
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 1));
        ServerPlayer captain = of(helper, "assault-captain-2", ModFactions.PIRATE);
        ServerPlayer mate = of(helper, "assault-mate-2", ModFactions.PIRATE);
        ServerPlayer comrade = of(helper, "assault-comrade-2", ModFactions.REVOLUTIONARY_ARMY);
        Crew crew = crew(feared, captain, mate);
        String group = VillageHolds.groupOf(captain);
        // The mate is moved 600 blocks east so the reach check can later find him away from the
        // village.
        mate.m_6034_(mate.m_20185_() + 600.0D, mate.m_20186_(), mate.m_20189_());
        try {
            level.m_7471_(at, false);
            // Empty garrisons leave nothing to bring down, so the assaults below can be declared
            // at once.
            assaults.garrison(feared, List.of());
            assaults.garrison(freed, List.of());
            // The large base has one post, of a captain, already fallen.
            assaults.garrison(failed, List.of(new VillageAssaults.Post(at, holds("mineminenomi:marine_captain", 1))));
            VillageKeepers.of(level).roster(failed, List.of(new VillageAssaults.Post(at, holds("mineminenomi:marine_captain", 1))));
            VillageKeepers.of(level).fell(failed, 0, CruiseClock.day(level));
            // The Marines' first raid on a village taken from them falls five to ten days later,
            // spread over all six of those days.
            Set<Long> soon = new HashSet<>();
            // For 300 seeds (village × 7919) the first raid after day 100 must fall on days 105 to
            // 110. Together the seeds must hit all six of those days, so the spread is not
            // bunched.
            for (long village = 1L; village <= 300L; village++) {
                long due = VillageRaids.dueSoonAfter(village * 7919L, 100L);
                helper.m_246336_(due >= 105L && due <= 110L, "the Marines' first raid on a village taken "
                        + "from them is due on day " + due + " after day 100");
                soon.add(due);
            }
            helper.m_246336_(soon.size() == 6, "the first raids fall on " + soon.size() + " different days of the six");
            // A village counts as raided only while an assault is on.
            BlockPos inside = helper.m_177449_(new BlockPos(0, 2, 2));
            helper.m_246336_(!VillageRaids.raging(level, inside), "a village is under cover with no assault");
            // Three declared at once: feared, freed, and the one that will fail.
            helper.m_246336_(assaults.declare(level, captain, feared) == VillageAssaults.Refusal.NONE
                            && assaults.raging(feared) && assaults.assault(feared).left() == -1
                            && VillageRaids.raging(level, inside),
                    "an assault declared is " + assaults.assault(feared));
            helper.m_246336_(assaults.declare(level, captain, feared) == VillageAssaults.Refusal.RAGING,
                    "an assault is declared twice");
            // The captain's crew runs two assaults at once, on the first village and the base. The
            // Revolutionary declares on the second village with no crew.
            helper.m_246336_(assaults.declare(level, comrade, freed) == VillageAssaults.Refusal.NONE
                            && assaults.declare(level, captain, failed) == VillageAssaults.Refusal.NONE,
                    "the two other assaults are not declared");
            // Bounties are read before any fight so the rises after the lost assault can be
            // measured.
            long wanted = bounty(captain);
            long far = bounty(mate);
            // One tick lands the fighters: five at each post, all persistent and of Marine types.
            // The assault's left count matches the five landed.
            assaults.tick(level);
            List<Mob> first = marines(helper, feared);
            List<Mob> second = marines(helper, freed);
            List<Mob> third = marines(helper, failed);
            helper.m_246336_(first.size() == 5 && assaults.assault(feared).left() == 5
                            && second.size() == 5 && first.stream().allMatch(
                            mob -> mob.m_21532_()
                                    && ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).m_135815_().startsWith("marine_")),
                    first.size() + " and " + second.size()
                            + " Marines landed for two hamlets, " + assaults.assault(feared).left() + " counted");
            // The base lands eleven, and exactly one of them is a vice-admiral.
            helper.m_246336_(third.size() == 11 && third.stream().filter(mob -> "marine_vice_admiral".equals(
                                    ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).m_135815_())).count() == 1L,
                    third.size() + " Marines landed where the large base stands: "
                            + third.stream().map(mob -> ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).m_135815_()).toList());
            // The assault's bar shows the count of Marines left, so its name must contain "5".
            helper.m_246336_(assaults.bar(feared) != null
                            && assaults.bar(feared).m_18861_().getString().contains("5"),
                    "the assault shows " + (assaults.bar(feared) == null ? null : assaults.bar(feared).m_18861_().getString()));
            // The Marines landed at the first two villages are killed.
            first.forEach(mob -> mob.m_142687_(Entity.RemovalReason.KILLED));
            second.forEach(mob -> mob.m_142687_(Entity.RemovalReason.KILLED));
            // The checks run 30 ticks later inside a scheduled task. Cleanup therefore lives in
            // the task's finally block, not in a finally around the scheduling, which would clear
            // the villages before the checks ran.
            helper.m_177306_(30L, () -> {
                try {
                    // With no landed Marines alive, this tick wins both assaults. The crew takes
                    // the first village by FEAR with loyalty 50 and the captain as taker. The
                    // second village goes to "revolutionaries" by TRUST.
                    assaults.tick(level);
                    VillageHolds.Hold crews = holds.hold(feared);
                    VillageHolds.Hold sides = holds.hold(freed);
                    helper.m_246336_(crews != null && crews.group().equals(group)
                                    && crews.rule() == VillageHolds.Rule.FEAR && crews.loyalty() == 50
                                    && crews.taker().equals(captain.m_20148_()),
                            "the village a crew took by force is " + crews);
                    helper.m_246336_(sides != null && sides.group().equals("revolutionaries")
                                    && sides.rule() == VillageHolds.Rule.TRUST && sides.loyalty() == 50
                                    && sides.taker().equals(comrade.m_20148_()),
                            "the village the Revolutionaries freed is " + sides);
                    // Assaults that are won end, their bar is removed and the first village no
                    // longer counts as raided. The base's assault goes on because its Marines
                    // still live.
                    helper.m_246336_(!assaults.raging(feared) && !assaults.raging(freed)
                                    && assaults.bar(feared) == null && !VillageRaids.raging(level, inside)
                                    && assaults.raging(failed),
                            "the assaults won go on, or the third is over");
                    // The village taken gets its first raid of the Marines.
                    raids.tick(level);
                    long day = Math.floorDiv(CruiseClock.time(level), 24000L);
                    helper.m_246336_(raids.raid(feared) != null && raids.raid(feared).due() >= day + 5
                                    && raids.raid(feared).due() <= day + 10,
                            "the Marines' first raid on the village taken from them is " + raids.raid(feared));
                    // The third assault runs out of time and is lost.
                    assaults.tick(level, failed, level.m_46467_() + 6000L);
                    helper.m_246336_(holds.hold(failed) == null && !assaults.raging(failed)
                                    && marines(helper, failed).isEmpty(),
                            "the assault lost leaves " + holds.hold(failed) + ", "
                                    + marines(helper, failed).size() + " Marines about");
                    // The Marines' places at the village are to be filled anew.
                    VillageKeepers.Keeper back = VillageKeepers.of(level).roster(failed).get(0);
                    helper.m_246336_(back.down() < 0L && back.id() == null
                                    && "mineminenomi:marine_captain".equals(back.type()),
                            "the Marines are not to be back at their post: the place of "
                                    + back.type() + " is down since " + back.down());
                    // The wait lands on the group that lost, not on the village, and it runs out.
                    helper.m_246336_(assaults.waits(failed, group, day) == 3L
                                    && assaults.mayDeclare(level, captain, failed) == VillageAssaults.Refusal.TOO_SOON
                                    && assaults.mayDeclare(level, comrade, failed) == VillageAssaults.Refusal.GARRISON
                                    && assaults.waits(failed, group, day + 3L) == 0L,
                            "after an assault lost the group waits " + assaults.waits(failed, group, day)
                                    + " days, and the others " + assaults.mayDeclare(level, comrade, failed));
                    // Reach: the attacker at the village, not the group anywhere.
                    KnownVillages.Village there = KnownVillages.of(level).get(failed);
                    helper.m_246336_(VillageAssaults.there(level, captain, there)
                                    && !VillageAssaults.there(level, mate, there),
                            "the captain is not at the village, or the mate is");
                    // A mate a little way off the village's ground still counts as there.
                    mate.m_6034_(captain.m_20185_() + 96.0D - 10.0D,
                            captain.m_20186_(), captain.m_20189_());
                    helper.m_246336_(VillageAssaults.there(level, mate, there),
                            "a mate a little way off its ground is not at the village");
                    // An assault lost raises the bounties of the captain and his mate, not a Marine's.
                    ServerPlayer marine = of(helper, "assault-marine-2", ModFactions.MARINE);
                    // wanted is called with true for the captain and false for the mate. Their
                    // expected rises are 10,000 and 5,000 on the bounties read before the first
                    // tick. A Marine is refused and keeps a bounty of 0.
                    helper.m_246336_(VillageAssaults.wanted(captain, true)
                                    && VillageAssaults.wanted(mate, false)
                                    && !VillageAssaults.wanted(marine, true)
                                    && bounty(captain) == wanted + 10_000L
                                    && bounty(mate) == far + 5_000L && bounty(marine) == 0L,
                            "an assault lost puts " + (bounty(captain) - wanted)
                                    + " on the captain's head at a large base, "
                                    + (bounty(mate) - far) + " on the mate's at a post");
                } finally {
                    level.m_7471_(at, false);
                    FactionsWorldData.get().removeCrew(crew);
                    over(helper, feared, freed, failed);
                }
                helper.m_177412_();
            });
        } catch (RuntimeException failedEarly) {
            level.m_7471_(at, false);
            FactionsWorldData.get().removeCrew(crew);
            over(helper, feared, freed, failed);
            throw failedEarly;
        }
    }

    /**
     * Keepers are posted at a village in place of the base mod's spawners, and posted again some
     * days after they fall.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theKeepersArePostedByCruise(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long kept = village(helper, 0, VillageHalls.Presence.MARINE_POST);
        VillageAssaults assaults = VillageAssaults.of(level);
        VillageKeepers keepers = VillageKeepers.of(level);
        BlockPos at = helper.m_177449_(new BlockPos(0, 2, 1));
        VillageHalls.Hall hall = VillageHalls.of(level).get(kept);
        long today = CruiseClock.day(level);
        // Keepers are counted as living mobs within 12 blocks of the post whose inocruise_keeper
        // tag equals this village's id.
        Supplier<List<Mob>> posted = () -> level.m_6443_(Mob.class,
                new AABB(at).m_82400_(12.0D), mob -> mob.m_6084_()
                        && mob.getPersistentData().m_128441_("inocruise_keeper")
                        && mob.getPersistentData().m_128454_("inocruise_keeper") == kept);
        try {
            // The garrison is recorded first, then a real spawner is placed with the same tag.
            // Manning the hall then removes the block and posts its three grunts.
            assaults.garrison(kept, List.of(new VillageAssaults.Post(at, holds(GRUNT, 3))));
            // The spawner is taken off and its three men posted.
            post(level, at, holds(GRUNT, 3));
            assaults.man(level, hall);
            List<Mob> first = posted.get();
            helper.m_246336_(level.m_8055_(at).m_60795_(),
                    "the base mod's spawner still stands at the post: " + level.m_8055_(at));
            helper.m_246336_(first.size() == 3 && keepers.standing(kept) == 3
                            && first.stream().allMatch(mob -> mob.m_21532_()
                                    && GRUNT.equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_())))),
                    first.size() + " keepers posted, " + keepers.standing(kept) + " written down: " + first);
            // Each keeper carries its own place index, so three keepers must show three distinct
            // places.
            helper.m_246336_(first.stream().map(mob -> mob.getPersistentData().m_128451_("inocruise_keeper_place"))
                            .distinct().count() == 3L, "two keepers have the same place");
            // Manning again must not post extra keepers while all three places are filled.
            assaults.man(level, hall);
            helper.m_246336_(posted.get().size() == 3, "a second look posted more: " + posted.get().size());
            // One falls: his place is written down as fallen today.
            Mob fallen = first.get(0);
            int place = fallen.getPersistentData().m_128451_("inocruise_keeper_place");
            // A lethal hit kills the keeper. The next manning records his place as down on today's
            // day and leaves two standing.
            fallen.m_6469_(level.m_269111_().m_287172_(), Float.MAX_VALUE);
            assaults.man(level, hall);
            helper.m_246336_(!fallen.m_6084_() && keepers.standing(kept) == 2
                            && keepers.roster(kept).get(place).down() == today
                            && posted.get().size() == 2,
                    "one down: " + keepers.standing(kept) + " written down, his place down since "
                            + keepers.roster(kept).get(place).down() + ", " + posted.get().size() + " about");
            // His place is filled again three days on, not before.
            keepers.keep(level, hall, assaults.garrison(level, hall), today + 3L - 1L);
            helper.m_246336_(posted.get().size() == 2, "his relief came a day early");
            keepers.keep(level, hall, assaults.garrison(level, hall), today + 3L);
            helper.m_246336_(posted.get().size() == 3 && keepers.standing(kept) == 3,
                    "three days on, " + posted.get().size() + " keepers about");
            // One taken away, not fallen, is replaced at once.
            posted.get().get(1).m_146870_();
            assaults.man(level, hall);
            helper.m_246336_(posted.get().size() == 3 && keepers.standing(kept) == 3,
                    "one taken away was not replaced: " + posted.get().size());
            // The roster survives being written out and read back.
            VillageKeepers read = VillageKeepers.load(keepers.m_7176_(new CompoundTag()));
            helper.m_246336_(read.roster(kept).size() == 3 && read.standing(kept) == 3
                            && GRUNT.equals(read.roster(kept).get(0).type()),
                    "the roster read back has " + read.standing(kept) + " of " + read.roster(kept).size());
            // Swept, the village keeps none of its keepers.
            assaults.sweep(level, hall);
            helper.m_246336_(posted.get().isEmpty() && keepers.standing(kept) == 0,
                    "a village a group holds keeps " + posted.get().size() + " of them");
            // And a dead village is not manned.
            KnownVillages.of(level).kill(kept, 0L);
            assaults.man(level, hall);
            helper.m_246336_(posted.get().isEmpty(), "a dead village is manned");
        } finally {
            keepers.dismiss(level, kept);
            keepers.forget(kept);
            level.m_7471_(at, false);
            over(helper, kept);
        }
        helper.m_177412_();
    }

    /**
     * A village posts a notice for the leader of the keepers of a nearby enemy village, and pays
     * the one who brings him down.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillagePostsTheLeaderOfTheKeepersNearby(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long marines = village(helper, 0, VillageHalls.Presence.MARINE_POST);
        long den = village(helper, 1, VillageHalls.Presence.PIRATE_DEN);
        long free = village(helper, 2, VillageHalls.Presence.NOBODY);
        VillageKeepers keepers = VillageKeepers.of(level);
        VillageNotices notices = VillageNotices.of(level);
        BlockPos post = helper.m_177449_(new BlockPos(0, 2, 1));
        BlockPos lair = helper.m_177449_(new BlockPos(1, 2, 1));
        ServerPlayer hunter = of(helper, "notice-hunter", ModFactions.BOUNTY_HUNTER);
        ServerPlayer marine = of(helper, "notice-marine", ModFactions.MARINE);
        try {
            // Who posts whom.
            VillageHalls.Presence m = VillageHalls.Presence.MARINE_POST;
            VillageHalls.Presence p = VillageHalls.Presence.PIRATE_SHIP;
            VillageHalls.Presence r = VillageHalls.Presence.REV_CAMP;
            VillageHalls.Presence n = VillageHalls.Presence.NOBODY;
            helper.m_246336_(VillageNotices.wants(m, p) && VillageNotices.wants(n, p)
                            && VillageNotices.wants(p, m) && VillageNotices.wants(r, m)
                            && !VillageNotices.wants(m, m) && !VillageNotices.wants(p, p)
                            && !VillageNotices.wants(m, r) && !VillageNotices.wants(n, n)
                            && !VillageNotices.wants(n, m),
                    "who posts whom is not as agreed");
            // The texts of the notices exist.
            for (String key : List.of("board.wanted", "board.wanted.paid", "board.wanted.thanked"))
                helper.m_246336_(TestSupport.lang().has("inocruise." + key), "no text for inocruise." + key);
            // A Marines' post and a pirates' den, their keepers not yet seen.
            List<VillageAssaults.Post> theirs = List.of(
                    new VillageAssaults.Post(post, holds(GRUNT, 2)),
                    new VillageAssaults.Post(post, holds("mineminenomi:marine_captain", 1)));
            List<VillageAssaults.Post> lairs = List.of(
                    new VillageAssaults.Post(lair, holds("mineminenomi:pirate_grunt", 1)),
                    new VillageAssaults.Post(lair, holds("mineminenomi:pirate_captain", 1)));
            keepers.roster(marines, theirs);
            keepers.roster(den, lairs);
            // With no place filled and named, no village has anyone to post.
            helper.m_246336_(notices.notice(level, marines, 10L) == null
                            && notices.notice(level, den, 10L) == null,
                    "a notice names somebody nobody has seen");
            // The den's grunt is filled and named, but he does not lead, so the Marine village
            // still posts nothing.
            keepers.filled(den, 0, UUID.randomUUID());
            keepers.named(den, 0, "Pike");
            helper.m_246336_(notices.notice(level, marines, 10L) == null,
                    "a notice names a man who does not lead");
            // The leaders stand, and are posted.
            keepers.filled(den, 1, UUID.randomUUID());
            keepers.named(den, 1, "Flint");
            keepers.filled(marines, 2, UUID.randomUUID());
            keepers.named(marines, 2, "Dorn");
            VillageNotices.Notice ours = notices.notice(level, marines, 10L);
            VillageNotices.Notice frees = notices.notice(level, free, 10L);
            VillageNotices.Notice dens = notices.notice(level, den, 10L);
            helper.m_246336_(ours != null && ours.target() == den && ours.place() == 1
                            && "Flint".equals(ours.name()) && ours.posted() == 10L && ours.up(),
                    "the Marines' village posts " + ours);
            helper.m_246336_(frees != null && frees.target() == den && "Flint".equals(frees.name()),
                    "a village nobody keeps posts " + frees);
            helper.m_246336_(dens != null && dens.target() == marines && dens.place() == 2
                            && "Dorn".equals(dens.name()),
                    "the pirates' village posts " + dens);
            // A notice comes down after a week.
            helper.m_246336_(notices.notice(level, marines, 16L) == ours
                            && notices.notice(level, marines, 17L) == null
                            && !notices.written(marines).up()
                            && notices.written(marines).over() == 17L,
                    "a notice a week old is still " + notices.written(marines));
            // A new notice goes up three days after one came down.
            helper.m_246336_(notices.notice(level, marines, 19L) == null
                            && notices.notice(level, marines, 20L) != null
                            && notices.written(marines).posted() == 20L,
                    "three days after it came down the board has " + notices.written(marines));
            // The notices survive being written out and read back.
            VillageNotices read = VillageNotices.load(notices.m_7176_(new CompoundTag()));
            helper.m_246336_(notices.written(marines).equals(read.written(marines))
                            && notices.written(den).equals(read.written(den)),
                    "the notices read back are not those written");
            // A Marine who brings down a Marine is not paid, but the notice comes down.
            long before = AkumaCurrency.get(marine, Currency.BELLY);
            int turns = VillageHolds.of(level).trust(den, marine.m_20148_());
            notices.fell(level, marines, 2, "Dorn", marine);
            helper.m_246336_(AkumaCurrency.get(marine, Currency.BELLY) == before
                            && VillageHolds.of(level).trust(den, marine.m_20148_()) == turns
                            && !notices.written(den).up(),
                    "a Marine was paid for a Marine captain, or his notice stays up");
            // A man of another name takes no notice down.
            long purse = AkumaCurrency.get(hunter, Currency.BELLY);
            // The name must match the notice, so felling "Another" at Flint's place changes
            // nothing.
            notices.fell(level, den, 1, "Another", hunter);
            helper.m_246336_(notices.written(marines).up()
                            && AkumaCurrency.get(hunter, Currency.BELLY) == purse,
                    "a notice came down for a man of another name");
            // The hunter brings Flint down: both villages that posted him pay and thank him.
            notices.fell(level, den, 1, "Flint", hunter);
            long paid = AkumaCurrency.get(hunter, Currency.BELLY) - purse;
            helper.m_246336_(paid == 10_000L && !notices.written(marines).up()
                            && !notices.written(free).up()
                            && VillageHolds.of(level).trust(marines, hunter.m_20148_()) == 1
                            && VillageHolds.of(level).trust(free, hunter.m_20148_()) == 1,
                    "the hunter was paid " + paid + " by two villages; good turns "
                            + VillageHolds.of(level).trust(marines, hunter.m_20148_()) + " and "
                            + VillageHolds.of(level).trust(free, hunter.m_20148_()));
        } finally {
            over(helper, marines, den, free);
        }
        helper.m_177412_();
    }

    /**
     * The keepers have names, walk about or stay at their posts, and the head of the village points
     * them out.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theKeepersWalkAboutAndHaveNames(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long kept = village(helper, 0, VillageHalls.Presence.PIRATE_DEN);
        VillageAssaults assaults = VillageAssaults.of(level);
        VillageKeepers keepers = VillageKeepers.of(level);
        BlockPos men = helper.m_177449_(new BlockPos(0, 2, 1));
        BlockPos chief = helper.m_177449_(new BlockPos(0, 2, 3));
        VillageHalls.Hall hall = VillageHalls.of(level).get(kept);
        KnownVillages.Village there = KnownVillages.of(level).get(kept);
        try {
            // Each side has thirty plain names, none of the story's and none in two lists.
            Set<String> all = new HashSet<>();
            for (VillageHalls.Presence side : List.of(VillageHalls.Presence.MARINE_POST,
                    VillageHalls.Presence.PIRATE_DEN, VillageHalls.Presence.REV_CAMP)) {
                List<String> names = KeeperNames.of(side);
                helper.m_246336_(names.size() == 30, side + " has " + names.size() + " names");
                for (String name : names)
                    helper.m_246336_(name.matches("[A-Z][a-z]{1,11}")
                                    && !PeopleNamesGameTests.CANON.contains(name) && all.add(name),
                            "\"" + name + "\" of " + side + " is no plain name, one of the story's, or in two lists");
            }
            // A Marine base takes its keepers' names from the same list as a Marine post.
            helper.m_246336_(KeeperNames.of(VillageHalls.Presence.MARINE_BASE)
                            .equals(KeeperNames.of(VillageHalls.Presence.MARINE_POST)),
                    "a base's Marines are named from another list than a post's");
            // The texts of the hall's answer exist.
            for (String key : List.of("action.where", "where.none", "where.one", "where.some"))
                helper.m_246336_(TestSupport.lang().has("inocruise.town_hall." + key),
                        "no text for inocruise.town_hall." + key);
            // Who leads a place of keepers: the captain and the vice-admiral, and no one else.
            helper.m_246336_(VillageKeepers.leads("mineminenomi:pirate_captain")
                            && VillageKeepers.leads("mineminenomi:marine_vice_admiral")
                            && !VillageKeepers.leads("mineminenomi:pirate_grunt")
                            && !VillageKeepers.leads("mineminenomi:pirate_brute"),
                    "who leads is not a captain and an admiral alone");
            // Three men and a captain are posted; the first man and the captain stay.
            assaults.garrison(kept, List.of(new VillageAssaults.Post(men, holds("mineminenomi:pirate_grunt", 3)),
                    new VillageAssaults.Post(chief, holds("mineminenomi:pirate_captain", 1))));
            assaults.man(level, hall);
            helper.m_246336_(keepers.standing(kept) == 4 && keepers.stays(kept, 0) && !keepers.stays(kept, 1)
                            && !keepers.stays(kept, 2) && keepers.stays(kept, 3),
                    keepers.standing(kept) + " posted; staying: " + keepers.stays(kept, 0) + ", "
                            + keepers.stays(kept, 1) + ", " + keepers.stays(kept, 2) + ", " + keepers.stays(kept, 3));
            // Each keeper is looked up by the UUID in his roster entry. His name must come from
            // the den's list and differ from the other three.
            Set<String> borne = new HashSet<>();
            for (int place = 0; place < 4; place++) {
                VillageKeepers.Keeper keeper = keepers.roster(kept).get(place);
                Mob one = (Mob) level.m_8791_(keeper.id());
                helper.m_246336_(one != null && KeeperNames.of(VillageHalls.Presence.PIRATE_DEN)
                                .contains(keeper.name()) && borne.add(keeper.name()),
                        "the keeper of place " + place + " is called \"" + keeper.name() + "\"");
                // The name is shown through a translated text with two arguments, his name first,
                // and not always above his head.
                Component shown = one.m_7770_();
                // The display name is a translated text with two arguments, the first being the
                // keeper's own name.
                helper.m_246336_(shown != null && shown.m_214077_() instanceof TranslatableContents told
                                && told.m_237523_().length == 2 && keeper.name().equals(told.m_237523_()[0])
                                && !one.m_20151_(),
                        "he is shown as " + shown);
                // A den's keeper is marked as the den's.
                helper.m_246336_(one.getPersistentData().m_128454_("inocruise_den") == kept,
                        "a den's keeper is not marked the den's man");
                // Those who stay are tied to their post within eight blocks; the others walk.
                VillageKeepers.Walk walk = one.f_21345_.m_148105_().stream().map(goal -> goal.m_26015_())
                        .filter(VillageKeepers.Walk.class::isInstance)
                        .map(VillageKeepers.Walk.class::cast).findFirst().orElse(null);
                // A staying keeper has no Walk and is held within 8 blocks of his own post: the
                // chief's post for place 3, the men's post otherwise.
                if (keepers.stays(kept, place)) {
                    BlockPos post = place == 3 ? chief : men;
                    helper.m_246336_(walk == null && one instanceof PathfinderMob walker
                                    && walker.m_21534_().equals(post) && walker.m_21535_() == 8.0F,
                            "one who stays walks, or is not kept to his post: place " + place);
                } else {
                    helper.m_246336_(walk != null, "one who walks has no walk: place " + place);
                    // By night he is bound for his post, by day for the square.
                    BlockPos bound = walk.bound(level);
                    helper.m_246336_(bound.equals(VillageBell.night(level) ? men : there.square()),
                            "at hour " + Math.floorMod(level.m_46468_(), 24000L) + " he is bound for "
                                    + bound.m_123344_() + ", his post " + men.m_123344_() + ", the square "
                                    + there.square().m_123344_());
                }
            }
            // Revolutionaries stay at their camp and are named from their own list.
            long camp = village(helper, 1, VillageHalls.Presence.REV_CAMP);
            BlockPos tents = helper.m_177449_(new BlockPos(1, 2, 1));
            try {
                assaults.garrison(camp, List.of(new VillageAssaults.Post(tents, holds("inocruise:revolutionary_grunt", 3))));
                assaults.man(level, VillageHalls.of(level).get(camp));
                helper.m_246336_(keepers.standing(camp) == 3,
                        keepers.standing(camp) + " Revolutionaries posted of three");
                // Every Revolutionary stays: none has a Walk, each is held at the tents, and each
                // name comes from the camp's list.
                for (VillageKeepers.Keeper keeper : keepers.roster(camp)) {
                    Mob one = (Mob) level.m_8791_(keeper.id());
                    helper.m_246336_(one.f_21345_.m_148105_().stream().noneMatch(goal -> goal.m_26015_()
                                         instanceof VillageKeepers.Walk)
                                    && one instanceof PathfinderMob walker
                                    && walker.m_21534_().equals(tents)
                                    && KeeperNames.of(VillageHalls.Presence.REV_CAMP).contains(keeper.name()),
                            "a Revolutionary leaves his camp, or is called " + keeper.name());
                }
            } finally {
                keepers.dismiss(level, camp);
                over(helper, camp);
            }
            // The head counts his men through walls - but only the living.
            int told = keepers.pointOut(level, kept);
            long glowing = keepers.roster(kept).stream().filter(entry -> {
                Entity found = level.m_8791_(entry.id());
                return found instanceof Mob mob && mob.m_21023_(MobEffects.f_19619_);
            }).count();
            helper.m_246336_(told == 4 && glowing == 4L,
                    "the head counts " + told + " of four, " + glowing + " are seen through walls");
            // Killing the keeper of place 1 drops the count to three and clears the name in his
            // roster entry.
            Mob fallen = (Mob) level.m_8791_(keepers.roster(kept).get(1).id());
            fallen.m_6469_(level.m_269111_().m_287172_(), Float.MAX_VALUE);
            helper.m_246336_(keepers.pointOut(level, kept) == 3 && keepers.roster(kept).get(1).name().isEmpty(),
                    "one down, the head counts " + keepers.pointOut(level, kept));
        } finally {
            keepers.dismiss(level, kept);
            over(helper, kept);
        }
        helper.m_177412_();
    }

    /**
     * A village seized from the Marines is theirs again when its hold falls: their places are to
     * be filled anew, and the village must be fought for again.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillageTakenFromTheMarinesIsTheirsAgainWhenTheFlagFalls(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        long taken = village(helper, 0, VillageHalls.Presence.MARINE_POST);
        long dead = village(helper, 1, VillageHalls.Presence.MARINE_POST);
        long built = village(helper, 2, VillageHalls.Presence.MARINE_POST);
        VillageAssaults assaults = VillageAssaults.of(level);
        VillageHolds holds = VillageHolds.of(level);
        // The post positions and village ids share indexes, so position i belongs to village i.
        BlockPos[] at = {helper.m_177449_(new BlockPos(0, 2, 1)), helper.m_177449_(new BlockPos(1, 2, 1)), helper.m_177449_(new BlockPos(2, 2, 1))};
        long[] villages = {taken, dead, built};
        ServerPlayer captain = of(helper, "assault-captain-3", ModFactions.PIRATE);
        ServerPlayer mate = of(helper, "assault-mate-3", ModFactions.PIRATE);
        Crew crew = crew(taken, captain, mate);
        String group = VillageHolds.groupOf(captain);
        try {
            // The three villages are seized by the crew.
            for (int i = 0; i < 3; i++) {
                level.m_7471_(at[i], false);
                assaults.garrison(villages[i], List.of(new VillageAssaults.Post(at[i], holds(GRUNT, 3))));
                holds.seize(level, villages[i], group, captain.m_20148_());
            }
            helper.m_246336_(holds.hold(taken) != null && holds.hold(taken).rule() == VillageHolds.Rule.FEAR
                            && !VillageHolds.friend(level, at[0], captain),
                    "the village seized is " + holds.hold(taken));
            // A spawner placed again at the held village's post is removed by sweeping, since no
            // Marine post stands in a village a crew holds.
            post(level, at[0], holds(GRUNT, 3));
            assaults.sweep(level, VillageHalls.of(level).get(taken));
            helper.m_246336_(level.m_8055_(at[0]).m_60795_(),
                    "a Marines' post stands in a village a crew holds: " + level.m_8055_(at[0]));
            VillageKeepers keepers = VillageKeepers.of(level);
            // The roster is written from the post and all three places felled on day 0, so they
            // hold down days before the hold falls.
            keepers.roster(taken, List.of(new VillageAssaults.Post(at[0], holds(GRUNT, 3))));
            for (int place = 0; place < 3; place++) keepers.fell(taken, place, 0L);
            // The hold falls; the Marines' places are to be filled anew.
            holds.fall(level, taken, "risen");
            helper.m_246336_(holds.hold(taken) == null && level.m_8055_(at[0]).m_60795_()
                            && keepers.roster(taken).stream().allMatch(one -> one.down() < 0L && one.id() == null),
                    "the flag down, the Marines' places are not all to fill anew");
            // With its places reset, the village refuses a new assault with GARRISON until its
            // keepers are fought again.
            helper.m_246336_(assaults.mayDeclare(level, captain, taken) == VillageAssaults.Refusal.GARRISON,
                    "the village the Marines are back in may be assaulted at once: "
                            + assaults.mayDeclare(level, captain, taken));
            // Where someone built on the post, the keepers are posted and the block stays.
            level.m_7731_(at[2], net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
            holds.fall(level, built, "given_back");
            assaults.man(level, VillageHalls.of(level).get(built));
            helper.m_246336_(level.m_8055_(at[2]).m_60713_(net.minecraft.world.level.block.Blocks.f_50069_)
                            && keepers.standing(built) == 3,
                    "where someone built on the post: " + level.m_8055_(at[2]) + ", "
                            + keepers.standing(built) + " of three posted");
            keepers.dismiss(level, built);
        } finally {
            // Every post position is cleared before the crew and all three villages are removed.
            for (BlockPos pos : at) level.m_7471_(pos, false);
            FactionsWorldData.get().removeCrew(crew);
            over(helper, taken, dead, built);
        }
        helper.m_177412_();
    }
}
