/*
 * Game tests, run on a live server level, for how villages replace their dead and when a village
 * counts as wiped out. The first test checks the timing and look rules for newcomers as plain
 * calculations. The second drives VillageRuin.afterDeath through freshly built KnownVillages,
 * VillageNewcomers and VillageCrimes stores, then round-trips them through their saved tags. The
 * third spawns real civilians and animals, kills them, and lets their followers arrive on the due
 * tick. It copies the places it cares about from the store obtained from the level into a local
 * one, and forgets its homes before and after so runs do not see each other's places.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageAnimals;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRuin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * What the villages do with time, on the real dimension: someone new moving
 * in after someone is gone, and a village with nobody left being dead and
 * charged to its killers.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageNewcomersGameTests {

    /**
     * Template name used by all three tests; with the class prefix turned off by the annotation
     * above, it is looked up as it stands.
     */
    private static final String FLOOR = "empty";

    private VillageNewcomersGameTests() {}

    /** A civilian standing on the spot, whose home is where it says, if it has one. */
    private static CivilianEntity civilian(ServerLevel level, BlockPos at, CivilianEntity.Look look, @Nullable BlockPos home) {
        CivilianEntity civilian = CruiseEntities.CIVILIAN.get().m_20615_(level);
        // Centres the civilian on the block (x and z plus 0.5), so the block position it reports
        // is `at` itself, which the third test compares against.
        civilian.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
        civilian.setLook(look);
        // The home is set before the spawn setup and before the civilian joins the level; a null
        // home leaves it homeless, which the third test uses for a death that must leave no place.
        if (home != null) {
            civilian.settle(home);
        }
        civilian.m_6518_(level, level.m_6436_(at), MobSpawnType.STRUCTURE, null, null);
        level.m_7967_(civilian);
        return civilian;
    }

    /** An animal standing on the spot. */
    private static <T extends Mob> T animal(ServerLevel level, EntityType<T> type, BlockPos at) {
        T mob = type.m_20615_(level);
        // Centred the same way as a civilian, but with no spawn setup call before it joins the
        // level.
        mob.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
        level.m_7967_(mob);
        return mob;
    }

    /** The dawn comes at the right time and someone of the same kind is there. */
    @GameTest(m_177046_ = FLOOR)
    public static void aNewcomerIsDueAtTheThirdDawn(GameTestHelper helper) {
        long day = 24_000L;

        //dawn of the fourth day, from a death at noon of the first
        helper.m_246336_(VillageNewcomers.dueAfter(6_000L) == 4 * day
                && VillageNewcomers.dueAfter(0L) == 3 * day
                && VillageNewcomers.dueAfter(1L) == 4 * day
                && VillageNewcomers.dueAfter(5 * day + 23_999L) == 9 * day
                && VillageNewcomers.dueAfter(7 * day + 13_000L) == 11 * day,
                "a death at noon of day 0 is followed on "
                        + VillageNewcomers.dueAfter(6_000L) + ", not at the dawn of day 4");
        // The samples include both edges of a day (23 999 and 24 000) and a large time; each must
        // land on a multiple of 24 000 that is at least three days and less than four days after
        // the death.
        for (long died : new long[]{0L, 1L, 12_345L, 23_999L, 24_000L, 999_999L}) {
            long due = VillageNewcomers.dueAfter(died);
            helper.m_246336_(due % day == 0 && due - died >= 3 * day && due - died < 4 * day,
                    "a death at " + died + " is followed at " + due
                            + ": not a dawn, or not three to four days on");
        }

        //the same kind comes, and trades keep their look
        RandomSource random = RandomSource.m_216335_(541L);
        for (CivilianEntity.Look dead : CivilianEntity.Look.values()) {
            Set<CivilianEntity.Look> drawn = EnumSet.noneOf(CivilianEntity.Look.class);
            for (int i = 0; i < 200; i++) {
                drawn.add(VillageNewcomers.lookAfter(dead, random));
            }
            boolean trade = VillageNewcomers.keepsLook(dead);
            // Expected number of distinct looks: a trade only ever brings its own look; a child or
            // noble brings any other of its group; any other adult brings any other non-trade
            // adult, which is why both the trades and the dead look are taken out of ADULTS.
            int others = trade ? 1
                    : dead.child() ? CivilianEntity.Look.CHILDREN.size() - 1
                    : dead.noble() ? CivilianEntity.Look.NOBLES.size() - 1
                    : CivilianEntity.Look.ADULTS.size() - VillageNewcomers.TRADES.size() - 1;
            // The dead look must appear exactly when it is a trade, and every drawn look must
            // share the dead one's child flag, noble flag and trade status.
            helper.m_246336_(drawn.contains(dead) == trade && drawn.size() == others
                            && drawn.stream().allMatch(look -> look.child() == dead.child()
                                    && look.noble() == dead.noble()
                                    && VillageNewcomers.keepsLook(look) == trade),
                    "after a " + dead + " come " + drawn);
        }

        helper.m_177412_();
    }

    /** A village no one is left in is dead, forgotten by the ports, and charged to whoever wiped it. */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillageWithNobodyLeftIsDead(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        //dead exactly when one of its people or none is left
        helper.m_246336_(!VillageRuin.dead(16, 14)
                        && VillageRuin.dead(16, 15) && VillageRuin.dead(16, 16)
                        && !VillageRuin.dead(0, 5) && !VillageRuin.dead(1, 0)
                        && VillageRuin.dead(2, 1),
                "a village is not dead exactly when one of its people or none is left after a death");
        // The asserted values fit 25 000 a head: 16 people give 400 000, and the village of four
        // further down is charged 100 000.
        helper.m_246336_(VillageRuin.bounty(16) == 400_000L
                        && VillageRuin.bounty(21) > VillageRuin.bounty(16)
                        && VillageRuin.bounty(0) == 0L,
                "the bounty does not grow with the village");

        //the bounty is shared among its killers by their kills
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        UUID third = UUID.randomUUID();
        Map<UUID, Integer> kills = new LinkedHashMap<>();
        kills.put(first, 10);
        kills.put(second, 4);
        kills.put(third, 1);
        // 400 000 over 15 kills: the floors of 10/15, 4/15 and 1/15 are 266 666, 106 666 and 26
        // 666, which sum to 399 998. The 2 left over go to the top killer, who is also first in
        // the map, so the shares add back to exactly 400 000.
        Map<UUID, Long> shares = VillageRuin.shares(400_000L, kills);
        helper.m_246336_(shares.get(first) == 266_668L && shares.get(second) == 106_666L
                        && shares.get(third) == 26_666L
                        && shares.values().stream().mapToLong(Long::longValue).sum() == 400_000L,
                "400 000 shared by 10, 4 and 1 kills: " + shares.values());
        // With no killers the result is an empty map, not a charge laid on anyone.
        helper.m_246336_(VillageRuin.shares(400_000L, new HashMap<>()).isEmpty(),
                "a village nobody killed is charged to someone");

        //the last of it leaves at the first dawn after a death
        long day = 24_000L;
        // The checks expect the next dawn strictly after the time: 3 000 goes to 24 000, and a
        // time exactly on a dawn (96 000) moves a whole day on, to 120 000.
        helper.m_246336_(VillageRuin.leavesAt(3_000L) == day
                        && VillageRuin.leavesAt(4 * day) == 5 * day
                        && VillageRuin.leavesAt(4 * day + 23_999L) == 5 * day,
                "the last of a dead village does not leave at the dawn after");

        // Fresh instances rather than the ones obtained from the level, so these checks start from
        // empty stores.
        KnownVillages known = new KnownVillages();
        VillageCrimes crimes = new VillageCrimes();
        VillageNewcomers waiting = new VillageNewcomers();
        BlockPos square = helper.m_177449_(new BlockPos(2, 2, 2));
        // Village 7 has a third place 30 blocks off its square; village 8, sixty blocks east, has
        // none. The port lookup further down expects no ports once village 7 is dead.
        VillagePlaces port = new VillagePlaces(square, null, square.m_7918_(0, 0, 30), null, List.of());
        VillagePlaces other = new VillagePlaces(square.m_7918_(60, 0, 0), null, null, null, List.of());

        //a village whose people are not counted yet cannot die
        known.note(7L, port);
        // Noted without a head count, village 7 has no people to lose, so afterDeath returns null
        // and the village stays alive.
        helper.m_246336_(VillageRuin.afterDeath(level, known, waiting, crimes, 7L, 3_000L) == null
                        && !known.isDead(7L),
                "a village whose people are not counted died");

        //four souls stand for it, and writing it down again keeps them
        known.note(7L, port, 4);
        // Both villages now have four people each; noting village 7 again without a count must
        // return false and keep the four.
        known.note(8L, other, 4);
        helper.m_246336_(known.get(7L).people() == 4
                        && !known.note(7L, port) && known.get(7L).people() == 4,
                "the village's people are forgotten when it is written down again");

        //the places its dead left, counted by village
        CompoundTag fisherman = new CompoundTag();
        fisherman.m_128359_("Look", CivilianEntity.Look.FISHERMAN.name());
        // Each vacancy is due at the fourth dawn. Its home is offset east by three blocks per
        // village id and south by the number of places already open, so no two places share a
        // block. It carries a copy of a tag naming the FISHERMAN look.
        BiFunction<Long, UUID, VillageNewcomers.Vacancy> place =
                (village, killer) -> VillageNewcomers.inVillage(new VillageNewcomers.Vacancy(4 * day,
                        square.m_7918_((int) (village * 3), 0, waiting.vacancies().size()),
                        VillageNewcomers.Kind.CIVILIAN, fisherman.m_6426_()), village, killer);
        waiting.open(place.apply(7L, first));
        waiting.open(place.apply(7L, null));
        waiting.open(place.apply(8L, first));
        // An animal's place in village 7, with a killer; goneFrom must not count it among the
        // village's people, leaving two civilian places for village 7 and one for village 8.
        waiting.open(VillageNewcomers.inVillage(new VillageNewcomers.Vacancy(4 * day, square,
                VillageNewcomers.Kind.ANIMAL, new CompoundTag()), 7L, first));
        helper.m_246336_(waiting.goneFrom(7L).size() == 2 && waiting.goneFrom(8L).size() == 1,
                "the dead of a village are not counted by village, people only");

        //with two souls out of four it still stands, and owes nothing
        helper.m_246336_(VillageRuin.afterDeath(level, known, waiting, crimes, 7L, 3_000L) == null
                        && !known.isDead(7L) && waiting.vacancies().size() == 4,
                "a village with two of four left died");

        //with one of four left it dies, and its killers are charged
        waiting.open(place.apply(7L, second));
        Map<UUID, Long> charged = VillageRuin.afterDeath(level, known, waiting, crimes, 7L, 3_000L);
        helper.m_246336_(charged != null && known.isDead(7L)
                        && known.get(7L).deadSince() == 3_000L && !known.isDead(8L) && known.anyDead(),
                "a village with one of four left is not dead");
        helper.m_246336_(charged.size() == 2 && charged.get(first) == 50_000L
                        && charged.get(second) == 50_000L,
                "100 000 for a village of four, one kill each: " + charged);

        //what they owe stands in their name, and the dead village's places are dropped
        helper.m_246336_(crimes.owed(first) == 50_000L && crimes.owed(second) == 50_000L
                        && crimes.owed(third) == 0L,
                "what the absent killers owe is not kept: "
                        + crimes.owed(first) + ", " + crimes.owed(second));
        // All four of village 7's places, the animal's included, are dropped with it; village 8's
        // single place stays.
        helper.m_246336_(waiting.vacancies().size() == 1 && waiting.goneFrom(8L).size() == 1,
                "the dead village's places are not dropped, or its neighbour's are: "
                        + waiting.vacancies());

        //it is dead only once, and from its save it is dead again
        helper.m_246336_(VillageRuin.afterDeath(level, known, waiting, crimes, 7L, 9_000L) == null
                        && known.get(7L).deadSince() == 3_000L
                        && !known.kill(7L, 9_000L),
                "a dead village died again");
        // Within 500 blocks of the square, the dead village drops out of both ports and near,
        // leaving only village 8.
        helper.m_246336_(known.ports(square, 500).isEmpty()
                        && known.near(square, 500).size() == 1
                        && known.near(square, 500).get(0).id() == 8L,
                "a dead village is still among the villages and ports: "
                        + known.near(square, 500) + known.ports(square, 500));
        // Both stores round-trip through their saved tags: village 7 must come back equal and
        // dead, and village 8 must come back alive with its four people.
        KnownVillages back = KnownVillages.load(known.m_7176_(new CompoundTag()));
        VillageCrimes books = VillageCrimes.load(crimes.m_7176_(new CompoundTag()));
        helper.m_246336_(back.get(7L).equals(known.get(7L)) && back.isDead(7L)
                        && back.get(8L).people() == 4 && !back.isDead(8L),
                "the dead village does not come back dead from a save: " + back.get(7L));
        // collect pays out what is owed only once: 50 000, after which the debt reads 0 and a
        // second collect yields 0.
        helper.m_246336_(books.owed(first) == 50_000L && books.collect(first) == 50_000L
                        && books.owed(first) == 0L && books.collect(first) == 0L,
                "what is owed does not come back from a save, or is collected twice");

        //how many people each piece is built with
        BiFunction<VillagePiece, Boolean, Integer> made =
                (piece, child) -> new VillageBuildingPiece(level.m_215082_(), piece, square,
                        Rotation.NONE, child, VillagePlaces.NONE).inhabitants();
        helper.m_246336_(made.apply(VillagePiece.SMALL_HOUSE_BRICK, false) == 1
                        && made.apply(VillagePiece.SMALL_HOUSE_BRICK, true) == 2
                        && made.apply(VillagePiece.MARKET_SQUARE, false) == 0
                        && made.apply(VillagePiece.TAVERN, false) == 1
                        && made.apply(VillagePiece.FORGE, false) == 1
                        && made.apply(VillagePiece.MARINE_POST, false) == 0,
                "the people of a house "
                        + made.apply(VillagePiece.SMALL_HOUSE_BRICK, false)
                        + ", with a child " + made.apply(VillagePiece.SMALL_HOUSE_BRICK, true)
                        + ", the square " + made.apply(VillagePiece.MARKET_SQUARE, false)
                        + ", the tavern " + made.apply(VillagePiece.TAVERN, false)
                        + ", the forge " + made.apply(VillagePiece.FORGE, false)
                        + ", the Marine post " + made.apply(VillagePiece.MARINE_POST, false));

        //a civilian of a living village does not leave
        CivilianEntity alone = civilian(level, square, CivilianEntity.Look.OLD_MAN, square);
        // The answer is read and the civilian discarded before the assertion, so the civilian is
        // removed even when the check fails.
        boolean leaves = alone.leaves();
        alone.m_146870_();
        helper.m_246336_(!leaves, "a civilian whose village is not dead leaves");

        helper.m_177412_();
    }

    /** Someone moves into the empty house and gets settled, unless someone's watching. */
    @GameTest(m_177046_ = FLOOR)
    public static void someoneNewMovesIn(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // Six homes on the floor, in two rows of three two blocks apart; square, tavern and pier
        // are 30 blocks off and serve only as places the follower must copy.
        BlockPos home = helper.m_177449_(new BlockPos(1, 2, 1));
        BlockPos childHome = helper.m_177449_(new BlockPos(3, 2, 1));
        BlockPos walled = helper.m_177449_(new BlockPos(5, 2, 1));
        BlockPos pen = helper.m_177449_(new BlockPos(1, 2, 4));
        BlockPos petPlace = helper.m_177449_(new BlockPos(3, 2, 4));
        BlockPos adopted = helper.m_177449_(new BlockPos(5, 2, 4));
        BlockPos square = home.m_7918_(30, 0, 0);
        BlockPos tavern = home.m_7918_(0, 0, 30);
        BlockPos pier = home.m_7918_(-30, 0, 0);

        // Three blocks above `home`, so the townswoman's house is apart from the musician's.
        BlockPos townHome = helper.m_177449_(new BlockPos(1, 5, 1));
        List<BlockPos> homes = List.of(home, childHome, walled, pen, petPlace, adopted, townHome);
        // Forgetting the test homes first clears places left at the same spots by an earlier run.
        VillageNewcomers kept = VillageNewcomers.of(level);
        homes.forEach(kept::forget);

        // put collects every mob spawned, followers included, for the finally block; wrong gathers
        // failures as text, so the cleanup runs before the single assertion at the end.
        List<Mob> put = new ArrayList<>();
        VillageNewcomers waiting = new VillageNewcomers();
        List<String> wrong = new ArrayList<>();
        try {
            CivilianEntity musician = civilian(level, home, CivilianEntity.Look.FISHERMAN, home);
            // The musician's extra state is set here, and all of it must be copied onto its
            // follower.
            musician.setMusician(true);
            musician.setSquare(square);
            musician.setTavern(tavern);
            musician.setWork(pier);
            CivilianEntity child = civilian(level, childHome, CivilianEntity.Look.GIRL, childHome);
            CivilianEntity shutIn = civilian(level, walled, CivilianEntity.Look.OLD_MAN, walled);
            //a civilian with no home leaves no place
            CivilianEntity homeless = civilian(level, home.m_7494_(), CivilianEntity.Look.FARMER, null);
            CivilianEntity townswoman = civilian(level, townHome, CivilianEntity.Look.TOWNSWOMAN, townHome);
            Cow cow = animal(level, EntityType.f_20557_, pen);
            // Only the first cow is settled as a village animal in the pen; the second is left
            // unsettled, so its death must leave no place.
            VillageAnimals.settle(cow, pen, false);
            Cow nobodys = animal(level, EntityType.f_20557_, pen);
            Wolf dog = animal(level, EntityType.f_20499_, petPlace);
            // The dog is tamed before it is settled as a pet. The cat is settled and then tamed
            // with a random owner, and its index (5) is not among the places expected below, so an
            // owned pet leaves no place.
            dog.m_7105_(true);
            VillageAnimals.settle(dog, petPlace, true);
            Cat cat = animal(level, EntityType.f_20553_, adopted);
            VillageAnimals.settle(cat, adopted, true);
            cat.m_7105_(true);
            cat.m_21816_(UUID.randomUUID());
            put.addAll(List.of(musician, child, shutIn, homeless, townswoman, cow, nobodys, dog, cat));

            //all die at once, on the same day
            long now = CruiseClock.time(level);
            put.forEach(LivingEntity::m_6074_);
            for (VillageNewcomers.Vacancy vacancy : kept.vacancies()) {
                //only the places of this test's houses
                if (!homes.contains(vacancy.home()) && !vacancy.home().equals(home.m_7494_())) {
                    continue;
                }
                waiting.open(vacancy);
            }
            // Forgotten in the level's store at once, so the later check for the new cow's place
            // sees only that one.
            homes.forEach(kept::forget);

            // Each place is written as its kind plus its index in homes: 0, 1, 2 and 6 are the
            // musician, the girl, the old man and the townswoman; 3 is the settled cow and 4 the
            // dog as a pet. The homeless farmer (whose index would be -1), the unsettled cow and
            // the owned cat must be absent.
            List<String> places = waiting.vacancies().stream()
                    .map(v -> v.kind() + " " + homes.indexOf(v.home()))
                    .sorted()
                    .toList();
            if (!places.equals(List.of("ANIMAL 3", "CIVILIAN 0", "CIVILIAN 1", "CIVILIAN 2",
                    "CIVILIAN 6", "PET 4"))) {
                wrong.add("the places kept after nine deaths: " + places);
            }
            long due = VillageNewcomers.dueAfter(now);
            if (!waiting.vacancies().stream().allMatch(v -> v.due() == due)) {
                wrong.add("a place is due at another time than " + due);
            }
            //from its saved form the same places remain
            VillageNewcomers back = VillageNewcomers.load(waiting.m_7176_(new CompoundTag()));
            if (!back.vacancies().equals(waiting.vacancies())) {
                wrong.add("the places waiting do not come back from a save: " + back.vacancies());
            }

            //the walled-in house takes nobody
            for (int up = 0; up <= 3; up++) {
                // Fills four blocks from the walled home upwards, covering the spot a newcomer
                // would stand on and the space above it.
                level.m_7731_(walled.m_6630_(up), Blocks.f_50069_.m_49966_(), 2);
            }
            // 200 000 blocks east with the same due time, reusing the left tag of the cow's place
            // when there is one, so nothing but its distance from the action stops it; it must
            // still be waiting after the settling below.
            BlockPos far = home.m_7918_(200_000, 0, 0);
            //a place far off, which stays waiting
            waiting.open(new VillageNewcomers.Vacancy(due, far, VillageNewcomers.Kind.ANIMAL,
                    waiting.vacancies().stream()
                            .filter(v -> v.kind() == VillageNewcomers.Kind.ANIMAL)
                            .findFirst()
                            .map(VillageNewcomers.Vacancy::left)
                            .orElse(new CompoundTag())));

            //nobody before the day or while the house is watched, then the newcomers on the day
            int all = waiting.vacancies().size();
            // The lambda answers whether a position is watched. One tick early, with nothing
            // watched, nobody may come and every place must stay open.
            if (!waiting.settle(level, due - 1, pos -> false).isEmpty()
                    || waiting.vacancies().size() != all) {
                wrong.add("someone came a tick before his day");
            }
            // Long after the due time but with every spot watched, the result is the same.
            if (!waiting.settle(level, due + 120_000L, pos -> true).isEmpty()
                    || waiting.vacancies().size() != all) {
                wrong.add("someone came while the house was watched");
            }
            // The level's own watched check must say no when no player is about.
            if (VillageNewcomers.watched(level, home)) {
                wrong.add("a house with no player about counts as watched");
            }
            // The due tick itself, with nothing watched: this settles every place except the
            // walled and the far ones.
            List<Mob> came = waiting.settle(level, due, pos -> false);
            put.addAll(came);
            if (waiting.vacancies().size() != 2
                    || waiting.vacancies().stream().noneMatch(v -> v.home().equals(far))
                    || waiting.vacancies().stream().noneMatch(v -> v.home().equals(walled))) {
                wrong.add("after the day, still waiting: " + waiting.vacancies());
            }

            //the musician's, the girl's and the townswoman's followers, the cow and a pet, but nobody in the walled house
            if (came.size() != 5) {
                wrong.add(came.size() + " came, not five (the walled house takes nobody): " + came);
            }
            for (Mob mob : came) {
                if (mob instanceof CivilianEntity newcomer && home.equals(newcomer.home())) {
                    // The musician's follower must keep the musician flag, look, square, tavern
                    // and work, stand at the home, have m_21532_ set, and be a different entity
                    // from the dead musician.
                    if (!newcomer.isMusician()
                            || newcomer.look() != CivilianEntity.Look.FISHERMAN
                            || !newcomer.m_20183_().equals(home)
                            || !square.equals(newcomer.square())
                            || !tavern.equals(newcomer.tavern())
                            || !pier.equals(newcomer.work())
                            || !newcomer.m_21532_()
                            || newcomer == musician) {
                        wrong.add("the musician's follower: musician " + newcomer.isMusician()
                                + ", " + newcomer.look() + " at " + newcomer.m_20183_()
                                + ", square " + newcomer.square() + ", tavern " + newcomer.tavern()
                                + ", work " + newcomer.work());
                    }
                } else if (mob instanceof CivilianEntity newcomer && childHome.equals(newcomer.home())) {
                    // After the dead GIRL the test expects a BOY, at the same home and without the
                    // musician flag.
                    if (newcomer.look() != CivilianEntity.Look.BOY
                            || newcomer.isMusician()
                            || !newcomer.m_20183_().equals(childHome)) {
                        wrong.add("the girl's follower is a " + newcomer.look() + " at " + newcomer.m_20183_());
                    }
                } else if (mob instanceof CivilianEntity newcomer && townHome.equals(newcomer.home())) {
                    // The townswoman's follower may be a YOUNG_WOMAN or an OLD_MAN, with no work
                    // and no musician flag.
                    if ((newcomer.look() != CivilianEntity.Look.YOUNG_WOMAN
                                    && newcomer.look() != CivilianEntity.Look.OLD_MAN)
                            || newcomer.work() != null || newcomer.isMusician()) {
                        wrong.add("the townswoman's follower is a " + newcomer.look()
                                + ", work " + newcomer.work());
                    }
                } else if (mob instanceof Cow) {
                    // The pen is kept in the cow's persistent data under "inocruise_village_pen"
                    // as the position's long form, and must equal the pen it stands in.
                    if (!mob.m_20183_().equals(pen)
                            || mob.getPersistentData().m_128454_("inocruise_village_pen") != pen.m_121878_()
                            || !mob.m_21532_()) {
                        wrong.add("the cow's follower at " + mob.m_20183_() + " is not the village's");
                    }
                } else if (mob instanceof Wolf || mob instanceof Cat) {
                    // The pet's place may bring back either a dog or a cat. A dog passes only when
                    // m_21824_ is true and m_21805_ is null; a cat passes this part outright.
                    // Either one must also record the pet place and have m_21536_ set.
                    boolean stray = !(mob instanceof Wolf wolf) || (wolf.m_21824_() && wolf.m_21805_() == null);
                    if (mob.getPersistentData().m_128454_("inocruise_village_place") != petPlace.m_121878_()
                            || !stray
                            || !(mob instanceof PathfinderMob walker) || !walker.m_21536_()) {
                        wrong.add("the dog's follower, a " + mob.m_6095_().m_20675_() + ", is not the square's pet");
                    }
                } else {
                    wrong.add("who is this: " + mob + " at " + mob.m_20183_());
                }
            }

            //the village's new cow leaves a place of its own when it dies
            came.stream().filter(mob -> mob instanceof Cow).forEach(LivingEntity::m_6074_);
            if (kept.vacancies().stream().noneMatch(v -> v.home().equals(pen)
                    && v.kind() == VillageNewcomers.Kind.ANIMAL)) {
                wrong.add("the village's new cow left no place when it died");
            }
        } finally {
            // On every exit: every spawned mob is discarded, the test homes are forgotten in the
            // level's store, and the walled column is set back to the other block.
            put.forEach(Entity::m_146870_);
            homes.forEach(kept::forget);
            for (int up = 0; up <= 3; up++) {
                level.m_7731_(walled.m_6630_(up), Blocks.f_50016_.m_49966_(), 2);
            }
            //drops and experience from the deaths, on every exit
            level.m_45976_(ItemEntity.class, new AABB(home).m_82400_(8.0D)).forEach(Entity::m_146870_);
            level.m_45976_(ExperienceOrb.class, new AABB(home).m_82400_(8.0D)).forEach(Entity::m_146870_);
        }
        // All gathered failures are reported together, after the cleanup has already run.
        helper.m_246336_(wrong.isEmpty(), wrong.toString());
        helper.m_177412_();
    }

}
