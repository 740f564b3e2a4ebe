package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.TownGuards;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRaids;
import com.garrezo.inocruise.village.VillageSieges;
import com.garrezo.inocruise.village.VillageSize;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Game tests for town guards: their turns and rounds along the lanes, whom they fight, and how they
 * give up on what they cannot reach.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TownGuardGameTests {

    private static final String FLOOR = "empty";
    private static final int REACHED = 300;
    private static final int STOOD = 30; // most ticks a guard may stand still without seeing the husk
    private static final int ROOF = 6;

    private TownGuardGameTests() {
    }

    /**
     * A plain stone floor of this size at a chunk corner, walled two blocks high and roofed at six,
     * after sweeping away whatever an earlier test left there.
     */
    private static BlockPos floor(GameTestHelper helper, int height, int size) {
        ServerLevel level = helper.m_177100_();
        BlockPos corner = helper.m_177449_(new BlockPos(0, height, 0));
        // Rounds x and z down to a multiple of 16, so the floor starts at a chunk corner. The
        // arithmetic shift floors negatives as well: x = 37 gives 32 and x = -5 gives -16. The y
        // is kept as it is.
        BlockPos origin = new BlockPos(corner.m_123341_() >> 4 << 4, corner.m_123342_(), corner.m_123343_() >> 4 << 4);
        sweep(level, origin, size);
        // The box runs from -1 to size in x and z and three layers up. The ring just outside the
        // floor becomes a wall two blocks above the floor layer, and only the bottom layer inside
        // is filled.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-1, 0, -1), origin.m_7918_(size, 2, size))) {
            int x = p.m_123341_() - origin.m_123341_(), z = p.m_123343_() - origin.m_123343_();
            boolean rim = x < 0 || x >= size || z < 0 || z >= size;
            if (rim || p.m_123342_() == origin.m_123342_()) {
                level.m_7731_(p, Blocks.f_50222_.m_49966_(), 18);
            }
        }
        // The roof is a single layer six above the floor and spans -2 to size + 1, one block wider
        // than the walls on every side.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-2, 6, -2), origin.m_7918_(size + 1, 6, size + 1))) {
            level.m_7731_(p, Blocks.f_50222_.m_49966_(), 18);
        }
        return origin;
    }

    /** Removes every non-player entity over a floor, clears its blocks and takes its roof off. */
    private static void sweep(ServerLevel level, BlockPos origin, int size) {
        // The box starts at the origin block and is stretched size along x and z and 4 up. It is
        // then grown by 1 on every side, so it takes in the walls as well. Players are never
        // removed.
        level.m_6443_(Entity.class, new AABB(origin).m_82363_(size, 4, size).m_82400_(1),
                entity -> !(entity instanceof Player))
                .forEach(Entity::m_146870_);
        // Clears from one below the floor layer to five above it, over the floor and its walls.
        // Only blocks that are not already air are written.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-1, -1, -1), origin.m_7918_(size, 5, size))) {
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }
        // Only the floor's own block is taken out of the roof layer, so any other block at that
        // height stays.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-2, 6, -2), origin.m_7918_(size + 1, 6, size + 1))) {
            if (level.m_8055_(p).m_60713_(Blocks.f_50222_)) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }
    }

    /** A guard settled and working at a post. */
    private static CivilianEntity guard(ServerLevel level, BlockPos post) {
        CivilianEntity guard = CruiseEntities.CIVILIAN.get().m_20615_(level);
        guard.m_7678_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5, 0, 0);
        guard.setLook(CivilianEntity.Look.GUARD);
        guard.settle(post);
        guard.setWork(post);
        guard.m_21530_();
        level.m_7967_(guard);
        return guard;
    }

    /** A known town of the given bounds and gates. */
    private static KnownVillages.Village town(long id, BlockPos square, BoundingBox box, long deadSince,
            List<VillagePlaces.Gate> gates) {
        // A deadSince of -1 is used throughout for a living town. Posting a town whose deadSince
        // is the current time makes it dead (see the foe checks).
        return new KnownVillages.Village(id, square, null, 12, deadSince, box, VillageSize.TOWN, gates);
    }

    /** Horizontal distance from an entity to the centre of a block. */
    private static double flat(Entity entity, BlockPos pos) {
        // Only x and z count, so a guard standing on the floor and a gate given at floor height
        // compare evenly.
        return Math.hypot(entity.m_20185_() - (pos.m_123341_() + 0.5), entity.m_20189_() - (pos.m_123343_() + 0.5));
    }

    /** Turns on the round, the side taken in a raid, the order of gates and the ways along the lanes. */
    @GameTest(m_177046_ = FLOOR)
    public static void guardsTakeTheirTurnsAndKeepToTheLanes(GameTestHelper helper) {
        // exactly one of three guards is on his round at any time, and the turns are shared evenly
        int[] turns = new int[3];
        // 144000 ticks is exactly eight cycles of three 6000-tick turns. Both -48000 and the
        // 250-tick step line up with turn edges, so a fair split counts each guard 8 × 24 = 192
        // times. The negative times exercise floorDiv and floorMod: time -1 falls in turn -1,
        // which is odd, so a lone guard is off then.
        for (long time = -48000L; time < 96000L; time += 250L) {
            int on = 0;
            for (int n = 0; n < 3; n++) {
                if (TownGuards.onRound(n, 3, time)) {
                    on++;
                    turns[n]++;
                }
            }
            helper.m_246336_(on == 1, on + " guards of three are on their round at " + time);
            helper.m_246336_(TownGuards.onRound(0, 1, time)
                            == (Math.floorMod(Math.floorDiv(time, 6000L), 2) == 0),
                    "a guard posted alone is " + (TownGuards.onRound(0, 1, time) ? "on" : "off")
                            + " his round at " + time);
            // A count of zero or a negative index never puts anyone on a round.
            helper.m_246336_(!TownGuards.onRound(0, 0, time) && !TownGuards.onRound(-1, 3, time),
                    "a guard of no barracks is on a round at " + time);
        }
        helper.m_246336_(turns[0] == turns[1] && turns[1] == turns[2] && turns[0] > 0,
                "the turns are not shared: " + turns[0] + ", " + turns[1] + ", " + turns[2]);
        // a turn lasts 6000 ticks
        helper.m_246336_(TownGuards.onRound(0, 3, 0) && TownGuards.onRound(0, 3, 5999)
                        && TownGuards.onRound(1, 3, 6000) && TownGuards.onRound(2, 3, 12000)
                        && TownGuards.onRound(0, 3, 18000),
                "a turn is not a quarter of a day, each in his turn");
        helper.m_246336_(TownGuards.joins(VillageHolds.Rule.TRUST, true)
                        && !TownGuards.joins(VillageHolds.Rule.FEAR, true)
                        && !TownGuards.joins(null, true)
                        && !TownGuards.joins(VillageHolds.Rule.TRUST, false),
                "the guards' side in a raid is not the town's");

        BlockPos square = new BlockPos(100, 64, -200);
        VillagePlaces.Gate east = new VillagePlaces.Gate(square.m_7918_(40, 0, 3), Direction.EAST),
                south = new VillagePlaces.Gate(square.m_7918_(-2, 0, 30), Direction.SOUTH),
                west = new VillagePlaces.Gate(square.m_7918_(-40, 0, 0), Direction.WEST),
                north = new VillagePlaces.Gate(square.m_7918_(5, 0, -30), Direction.NORTH);
        // The gates are given scrambled. Both expected lists run east, south, west, north,
        // starting from the gate on the side the guard comes from, so the result follows position,
        // not input order.
        List<VillagePlaces.Gate> given = List.of(west, north, south, east);
        helper.m_246336_(TownGuards.order(square.m_7918_(20, 0, 2), square, given)
                        .equals(List.of(east, south, west, north)),
                "from the east: " + TownGuards.order(square.m_7918_(20, 0, 2), square, given));
        helper.m_246336_(TownGuards.order(square.m_7918_(-25, 0, -4), square, given)
                        .equals(List.of(west, north, east, south)),
                "from the west: " + TownGuards.order(square.m_7918_(-25, 0, -4), square, given));
        helper.m_246336_(TownGuards.order(square, square, List.of()).isEmpty(), "a town without gates has an order of them");

        // a lane with a bend: east along z = 0, then south along x = 20; past z = 8 its cells have no height
        List<Integer> cells = new ArrayList<>();
        for (int x = 0; x <= 20; x++) {
            cells.add(x);
            cells.add(0);
            cells.add(64);
        }
        for (int z = 1; z <= 15; z++) {
            cells.add(20);
            cells.add(z);
            // Integer.MIN_VALUE marks a cell with no height.
            cells.add(z > 8 ? Integer.MIN_VALUE : 64);
        }
        // The road is keyed by each cell's x and z packed as a chunk position, as the containsKey
        // check below reads it.
        var road = TownGuards.road(List.of(cells.stream().mapToInt(Integer::intValue).toArray()));
        BlockPos from = new BlockPos(0, 65, 0), to = new BlockPos(20, 65, 15);
        List<BlockPos> way = TownGuards.way(road, from, to);
        // The bend is 20 + 15 = 35 cells of walking. At no more than 8 cells per step that needs
        // at least ceil(35 / 8) = 5 points, so 5 is the fewest possible.
        helper.m_246336_(way.size() == 5 && way.get(way.size() - 1).equals(to),
                "the way along the bend is " + way);
        BlockPos before = from;
        for (int i = 0; i < way.size(); i++) {
            BlockPos point = way.get(i);
            boolean onRoad = road.containsKey(ChunkPos.m_45589_(point.m_123341_(), point.m_123343_()));
            int apart = Math.abs(point.m_123341_() - before.m_123341_()) + Math.abs(point.m_123343_() - before.m_123343_());
            helper.m_246336_(onRoad && apart <= 8 && apart > 0,
                    "point " + i + " of the way, " + point + ", is off the road or " + apart + " cells on");
            // every point but the last stands one above its lane cell's height
            if (i < way.size() - 1) {
                // A cell of height 64 gives y 65. A no-height cell gives a point at
                // Integer.MIN_VALUE itself, not one above it.
                helper.m_246336_(point.m_123342_() == (point.m_123343_() <= 8 ? 65 : Integer.MIN_VALUE),
                        "point " + point + " is not at its lane's height");
            }
            before = point;
        }
        // a start a few steps off the lane still joins it
        helper.m_246336_(TownGuards.way(road, from.m_7918_(-5, 3, 4), to).size() == 5,
                "a place a few steps off the lane is not on it");
        // with no lane near either end the way is straight to the goal
        helper.m_246336_(TownGuards.way(road, from.m_7918_(-20, 0, 0), to).equals(List.of(to))
                        && TownGuards.way(road, from, to.m_7918_(30, 0, 30)).size() == 1
                        && TownGuards.way(TownGuards.road(List.of()), from, to).equals(List.of(to)),
                "with no lane to it, the way is not straight there");
        // a lane with a gap between x = 2 and x = 6
        var cut = TownGuards.road(List.of(new int[]{0, 0, 64, 1, 0, 64, 2, 0, 64, 6, 0, 64, 7, 0, 64, 8, 0, 64}));
        // Cells 3 to 5 are missing. Although a step may span 8 cells, the gap is not crossed, and
        // the way falls back to the goal alone.
        helper.m_246336_(TownGuards.way(cut, new BlockPos(0, 65, 0), new BlockPos(8, 65, 0))
                        .equals(List.of(new BlockPos(8, 65, 0))),
                "a cut lane is followed");
        BlockPos post = new BlockPos(2, 65, 0);
        List<VillagePlaces.Gate> gates = List.of(
                new VillagePlaces.Gate(new BlockPos(20, 65, 0), Direction.EAST),
                new VillagePlaces.Gate(to, Direction.SOUTH));
        // a round stops at each gate looking out of it and ends back at the post
        List<TownGuards.Stop> round = TownGuards.round(road, post, post, gates);
        List<TownGuards.Stop> stood = round.stream().filter(stop -> stop.out() != null).toList();
        // Stops carrying a direction are the gate stops: the east gate comes before the south one,
        // each looking out of its own side. The last stop is the post with no direction, and the
        // round has at least 8 stops in all.
        helper.m_246336_(stood.size() == 2
                        && stood.get(0).at().equals(gates.get(0).at()) && stood.get(0).out() == Direction.EAST
                        && stood.get(1).at().equals(to) && stood.get(1).out() == Direction.SOUTH
                        && round.get(round.size() - 1).at().equals(post)
                        && round.get(round.size() - 1).out() == null
                        && round.size() >= 8,
                "the round is " + round);
        List<TownGuards.Stop> back = TownGuards.back(road, to, post);
        // From the south gate back to the post is 18 + 15 = 33 cells, which takes five steps of at
        // most eight. None of these stops looks out.
        helper.m_246336_(back.get(back.size() - 1).at().equals(post)
                        && back.stream().allMatch(stop -> stop.out() == null) && back.size() == 5,
                "the way back is " + back);
        helper.m_177412_();
    }

    /**
     * A guard's stats, whom he counts as a foe under raids, holds and sieges, how he answers a cry,
     * and how he hunts down a husk he cannot see behind a wall.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 700)
    public static void aGuardIsABruteWhoFightsForHisTown(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Husks and fighting need a difficulty other than Peaceful.
        helper.m_246336_(level.m_46791_() != Difficulty.PEACEFUL, "the test world is peaceful: nothing to fight");
        BlockPos origin = floor(helper, 112, 12);
        BlockPos post = origin.m_7918_(3, 1, 3);
        CivilianEntity guard = guard(level, post);
        // This guard is later posted to the id elsewhere with the same box and post. Only the id
        // tells the two towns apart in the foe checks.
        CivilianEntity other = guard(level, origin.m_7918_(8, 1, 8)); // posted to another town below
        CivilianEntity farmer = CruiseEntities.CIVILIAN.get().m_20615_(level);
        farmer.setLook(CivilianEntity.Look.FARMER);
        farmer.m_7678_(origin.m_123341_() + 3.5, origin.m_123342_() + 1, origin.m_123343_() + 8.5, 0, 0);
        farmer.m_21530_();
        level.m_7967_(farmer);
        // The ids pack chunk x 31649 and 31650 with the floor's chunk z. They differ from each
        // other and from the other tests' town ids, 31651 and 31671.
        long id = ChunkPos.m_45589_(31649, origin.m_123343_() >> 4);
        long elsewhere = ChunkPos.m_45589_(31650, origin.m_123343_() >> 4);
        // The town's bounds run 24 blocks east, twice the floor. A point 6.5 past maxX is outside
        // them, while x + 19.5 is still inside.
        BoundingBox box = new BoundingBox(origin.m_123341_(), origin.m_123342_() - 2, origin.m_123343_(),
                origin.m_123341_() + 23, origin.m_123342_() + 6, origin.m_123343_() + 11);
        KnownVillages.Village town = town(id, post, box, -1, List.of());
        helper.m_246336_(guard.duty() != null && other.duty() != null && farmer.duty() == null,
                "who has a duty: the guards " + guard.duty() + ", " + other.duty() + ", the farmer " + farmer.duty());
        guard.duty().post(0, 3, town);
        other.duty().post(0, 3, town(elsewhere, post, box, -1, List.of()));
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "guard-test"));
        player.m_6034_(origin.m_123341_() + 10.5, origin.m_123342_() + 1, origin.m_123343_() + 3.5);
        // puts the town's saved state and the floor back when a check fails
        Runnable tidy = () -> {
            VillageRaids.of(level).forget(id);
            VillageHolds.of(level).forget(id);
            VillageSieges.of(level).forget(id);
            sweep(level, origin, 12);
        };
        // Catching Error as well as RuntimeException makes tidy run whatever a failing check
        // throws, and the throwable is rethrown unchanged.
        helper.m_177306_(25, () -> { try {
            // an enlisted guard's Doriki, health, armour and haki
            double doriki = guard.getEntityStats().getDoriki();
            float busoshoku = HakiCapability.get(guard).map(haki -> haki.getBusoshokuHakiExp()).orElse(-1F);
            float kenbunshoku = HakiCapability.get(guard).map(haki -> haki.getKenbunshokuHakiExp()).orElse(-1F);
            // Max health is Doriki / 40, so 3700 to 4900 Doriki gives 92.5 to 122.5 health. He
            // must start at full health.
            helper.m_246336_(guard.enlisted() && doriki >= 3700 && doriki <= 4900
                            && Math.abs(guard.m_21233_() - doriki / 40) < 0.01 && guard.m_21223_() == guard.m_21233_(),
                    "a guard has " + doriki + " Doriki and " + guard.m_21223_() + " of " + guard.m_21233_() + " health");
            double armour = guard.m_21172_(Attributes.f_22284_);
            helper.m_246336_(armour >= 8 && armour <= 10 && guard.m_21172_(Attributes.f_22281_) == 4
                            && busoshoku >= 35 && busoshoku <= 44 && kenbunshoku >= 26 && kenbunshoku <= 34,
                    "a guard has " + armour + " of armour, a blow of " + guard.m_21172_(Attributes.f_22281_)
                            + ", haki " + busoshoku + " / " + kenbunshoku);
            helper.m_246336_(!farmer.enlisted() && farmer.m_21233_() == 20
                            && farmer.m_21172_(Attributes.f_22284_) == 0,
                    "a farmer has " + farmer.m_21233_() + " health and " + farmer.m_21172_(Attributes.f_22284_) + " of armour");
            // saved and loaded again, the guard keeps what he was
            CompoundTag saved = guard.m_20240_(new CompoundTag());
            CivilianEntity again = CruiseEntities.CIVILIAN.get().m_20615_(level);
            again.m_20258_(saved);
            helper.m_246336_(again.isGuard() && again.enlisted() && again.duty() != null
                            && again.getEntityStats().getDoriki() == doriki
                            && again.m_21233_() == guard.m_21233_()
                            && again.m_21172_(Attributes.f_22284_) == armour,
                    "a guard read again has " + again.getEntityStats().getDoriki() + " Doriki for " + doriki
                            + ", " + again.m_21233_() + " health");
            // a cry frightens the farmer but not the guard
            guard.alarm(player);
            farmer.alarm(player);
            helper.m_246336_(!guard.frightened() && !guard.staysIn() && farmer.frightened(),
                    "the cry frightens the guard " + guard.frightened() + ", the farmer " + farmer.frightened());
            // This husk, and the creeper and pig below, are never added to the level. They serve
            // only as the other side of the checks.
            Husk husk = (Husk) EntityType.f_20458_.m_20615_(level);
            husk.m_7678_(origin.m_123341_() + 6.5, origin.m_123342_() + 1, origin.m_123343_() + 3.5, 0, 0);
            float health = guard.m_21223_(), farmers = farmer.m_21223_();
            // while neither is after the other, the husk's blow does not land
            boolean stray = guard.m_6469_(level.m_269111_().m_269333_(husk), 12);
            // atOdds has three answers, TRUE, FALSE and null, and these checks tell all three
            // apart.
            helper.m_246336_(TownGuards.atOdds(husk, guard) == Boolean.FALSE
                            && TownGuards.atOdds(guard, husk) == null && TownGuards.atOdds(husk, farmer) == null
                            && TownGuards.atOdds(player, guard) == null && !stray
                            && guard.m_21223_() == health,
                    "at peace: the husk and the guard " + TownGuards.atOdds(husk, guard) + " / "
                            + TownGuards.atOdds(guard, husk) + ", its blow landed " + stray);
            // once the guard is after it, its blows land on him but still not on the farmer
            guard.m_6710_(husk);
            boolean landed = guard.m_6469_(level.m_269111_().m_269333_(husk), 12);
            helper.m_246336_(TownGuards.atOdds(husk, guard) == Boolean.TRUE && TownGuards.atOdds(guard, husk) == Boolean.TRUE
                            && landed && guard.m_21223_() < health
                            && !farmer.m_6469_(level.m_269111_().m_269333_(husk), 12)
                            && farmer.m_21223_() == farmers,
                    "fighting it: enemies " + TownGuards.atOdds(husk, guard) + " / " + TownGuards.atOdds(guard, husk)
                            + ", its blow landed " + landed + ", the guard has " + guard.m_21223_() + " of " + health
                            + ", the farmer " + farmer.m_21223_() + " of " + farmers);
            guard.m_6710_(null);
            husk.m_6710_(guard);
            helper.m_246336_(TownGuards.atOdds(husk, guard) == Boolean.TRUE && TownGuards.atOdds(guard, husk) == null,
                    "a monster after a guard is not his enemy");
            husk.m_6710_(null);
            guard.m_6710_(player);
            helper.m_246336_(TownGuards.atOdds(guard, player) == Boolean.TRUE && TownGuards.atOdds(guard, husk) == null,
                    "a guard after a player is not his enemy");
            guard.m_6710_(null);
            // Health goes back to full and targets are cleared, so the blows above do not carry
            // into the foe checks that follow.
            guard.m_21153_(guard.m_21233_());
            guard.m_6703_(null);
            // of a husk, a creeper, a pig, a farmer and another guard only the husk is a foe
            Creeper creeper = (Creeper) EntityType.f_20558_.m_20615_(level);
            creeper.m_7678_(husk.m_20185_(), husk.m_20186_(), husk.m_20189_(), 0, 0);
            Pig pig = (Pig) EntityType.f_20510_.m_20615_(level);
            pig.m_7678_(husk.m_20185_(), husk.m_20186_(), husk.m_20189_(), 0, 0);
            helper.m_246336_(TownGuards.foe(guard, husk) && !TownGuards.foe(guard, creeper)
                            && !TownGuards.foe(guard, pig) && !TownGuards.foe(guard, farmer)
                            && !TownGuards.foe(guard, other) && !TownGuards.foe(farmer, husk),
                    "a husk, a creeper, a pig, a farmer, a guard: " + TownGuards.foe(guard, husk) + ", "
                    + TownGuards.foe(guard, creeper) + ", " + TownGuards.foe(guard, pig) + ", "
                    + TownGuards.foe(guard, farmer) + ", " + TownGuards.foe(guard, other));
            // outside the town's bounds a monster is no foe
            husk.m_6034_(box.m_162399_() + 6.5, husk.m_20186_(), husk.m_20189_());
            helper.m_246336_(!TownGuards.foe(guard, husk), "a monster outside the walls is the guard's business");
            husk.m_6034_(origin.m_123341_() + 6.5, husk.m_20186_(), husk.m_20189_());
            long now = CruiseClock.time(level);
            VillageCrimes crimes = VillageCrimes.of(level);
            helper.m_246336_(!TownGuards.foe(guard, player),
                    "a player who did nothing is a guard's foe");
            // a player refused in the town is a foe of its guards only, and only inside it
            crimes.refuse(id, player.m_20148_(), now + 24000L);
            helper.m_246336_(TownGuards.foe(guard, player) && !TownGuards.foe(other, player),
                    "refused in the town: its guard " + TownGuards.foe(guard, player) + ", another town's "
                            + TownGuards.foe(other, player));
            // x + 40.5 lies beyond the town's box, which ends at x + 23.
            player.m_6034_(origin.m_123341_() + 40.5, player.m_20186_(), player.m_20189_());
            helper.m_246336_(!TownGuards.foe(guard, player),
                    "a refused player outside the town is gone for on sight");
            player.m_6034_(origin.m_123341_() + 10.5, player.m_20186_(), player.m_20189_());
            // the guard of a dead town takes no one for a foe
            guard.duty().post(0, 3, town(id, post, box, now, List.of()));
            helper.m_246336_(!TownGuards.foe(guard, player), "a dead town's guard still keeps its doors");
            guard.duty().post(0, 3, town);
            // a raider is a foe only during a live raid on a town held by trust
            pig.getPersistentData().m_128356_("inocruise_raid", id);
            helper.m_246336_(!TownGuards.foe(guard, pig), "a raider with no raid is a foe");
            // A raid alone, with nobody holding the town, does not make the pig a foe.
            VillageRaids.of(level).put(id, new VillageRaids.Raid(0, 0, level.m_46467_(), 4));
            helper.m_246336_(!TownGuards.foe(guard, pig),
                    "the raiders of a town nobody holds are the guards' to fight");
            VillageHolds.of(level).put(id, new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
                    0, 0, VillageHolds.Rule.TRUST, 60, 0));
            helper.m_246336_(TownGuards.foe(guard, pig) && !TownGuards.foe(other, pig),
                    "a raid on a trusting town: its guard " + TownGuards.foe(guard, pig) + ", another town's "
                            + TownGuards.foe(other, pig));
            VillageHolds.of(level).put(id, new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
                    0, 0, VillageHolds.Rule.FEAR, 60, 0));
            helper.m_246336_(!TownGuards.foe(guard, pig), "the guards of a town held by fear fight its raid");
            VillageRaids.of(level).forget(id);

            // a Marine is a foe only while his begun siege of a trusting town lasts and he is not yet killed in it
            ServerPlayer marine = new ServerPlayer(level.m_7654_(), level,
                    new GameProfile(UUID.randomUUID(), "guard-test-marine"));
            marine.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            EntityStatsCapability.get(marine).ifPresent(stats -> stats.setFaction(ModFactions.MARINE.get()));
            VillageHolds.Hold trusting = new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
                    0, 0, VillageHolds.Rule.TRUST, 60, 0);
            VillageHolds.Hold afraid = new VillageHolds.Hold("revolutionaries", UUID.randomUUID(),
                    0, 0, VillageHolds.Rule.FEAR, 60, 0);
            helper.m_246336_("marines".equals(VillageHolds.groupOf(marine)) && !TownGuards.foe(guard, marine)
                            && !TownGuards.atWar(guard, marine),
                    "a Marine with no siege: of " + VillageHolds.groupOf(marine) + ", a foe "
                            + TownGuards.foe(guard, marine));
            VillageHolds.of(level).put(id, trusting);
            // A start time of -1 means the siege has not begun. The next put starts it at the
            // current game time.
            VillageSieges.of(level).put(id, new VillageSieges.Siege("marines", marine.m_20148_(),
                    0, 0, -1, 0, 0, Set.of()));
            helper.m_246336_(!TownGuards.foe(guard, marine),
                    "an assailant of a siege that has not begun is a foe");
            VillageSieges.of(level).put(id, new VillageSieges.Siege("marines", marine.m_20148_(),
                    0, 0, level.m_46467_(), 0, 0, Set.of()));
            helper.m_246336_(TownGuards.foe(guard, marine) && TownGuards.atWar(guard, marine)
                            && TownGuards.pursues(guard, marine) && !TownGuards.foe(other, marine)
                            && !TownGuards.atWar(other, marine) && !TownGuards.atWar(guard, player)
                            && !TownGuards.besieger(level, id, player),
                    "a siege on a trusting town: its guard goes for the assailant "
                            + TownGuards.foe(guard, marine) + ", at war " + TownGuards.atWar(guard, marine)
                            + "; another town's " + TownGuards.foe(other, marine)
                            + "; a player of no side at war " + TownGuards.atWar(guard, player));
            VillageHolds.of(level).put(id, afraid);
            helper.m_246336_(!TownGuards.foe(guard, marine) && !TownGuards.atWar(guard, marine)
                            && !TownGuards.pursues(guard, marine),
                    "the guards of a town held by fear fight its siege");
            // Trust is restored before the killed-assailant check, so only the killed set can
            // explain a no.
            VillageHolds.of(level).put(id, trusting);
            // The Marine's UUID in the last set marks him as killed in the siege.
            VillageSieges.of(level).put(id, new VillageSieges.Siege("marines", marine.m_20148_(),
                    0, 0, level.m_46467_(), 0, 0, Set.of(marine.m_20148_())));
            helper.m_246336_(!TownGuards.foe(guard, marine) && !TownGuards.atWar(guard, marine),
                    "an assailant killed in the siege is still gone for");
            VillageSieges.of(level).forget(id);
            VillageHolds.of(level).forget(id);
            // with the siege over the guard no longer pursues the Marine, but still the refused player
            helper.m_246336_(!TownGuards.foe(guard, marine) && !TownGuards.pursues(guard, marine)
                            && TownGuards.pursues(guard, player),
                    "the siege over: the assailant is kept after " + TownGuards.pursues(guard, marine)
                            + ", the refused player " + TownGuards.pursues(guard, player));
            // striking or killing a guard costs more than doing so to a farmer
            VillageCrimes.Sanction blow = VillageCrimes.sanctionFor(guard, false);
            VillageCrimes.Sanction kill = VillageCrimes.sanctionFor(guard, true);
            helper.m_246336_(blow.bounty() == 200 && blow.days() == 2 && kill.bounty() == 2_000
                            && kill.days() == 6 && VillageCrimes.sanctionFor(farmer, false).equals(VillageCrimes.sanction(false))
                            && VillageCrimes.sanctionFor(farmer, true).equals(VillageCrimes.sanction(true)),
                    "a blow on a guard costs " + blow + ", his death " + kill + "; on a farmer "
                            + VillageCrimes.sanctionFor(farmer, false));

            // a cry in the town sends only that town's guard after the player
            helper.m_246336_(guard.m_5448_() == null && other.m_5448_() == null && !guard.duty().fighting(),
                    "the guards are after " + guard.m_5448_() + " and " + other.m_5448_() + " before anything");
            // The cry names the farmer's box and this town's id. Only the guard posted to this id
            // answers it.
            TownGuards.cry(level, farmer.m_20191_(), id, player);
            helper.m_246336_(guard.m_5448_() == player && other.m_5448_() == null,
                    "after the cry the town's guard is after " + guard.m_5448_() + ", another town's after "
                            + other.m_5448_());
        } catch (RuntimeException | Error e) { tidy.run(); throw e; } });
        // fighting, he may stray farther from his post; then the player runs out of reach
        helper.m_177306_(40, () -> { try {
            // While fighting, his leash is wider than the post's 3 blocks.
            helper.m_246336_(guard.m_5448_() == player && guard.duty().fighting()
                            && guard.m_21535_() > 7.0F,
                    "fighting: after " + guard.m_5448_() + ", fighting " + guard.duty().fighting()
                            + ", kept within " + guard.m_21535_());
            // The player is put 0.5 + 12 + 3 = 15.5 blocks past the town box's east edge.
            player.m_6034_(box.m_162399_() + 0.5 + 12.0 + 3.0, player.m_20186_(), player.m_20189_());
        } catch (RuntimeException | Error e) { tidy.run(); throw e; } });
        Husk[] husk = new Husk[1];
        helper.m_177306_(60, () -> { try {
            // the player gone, the guard is back to his post's short range
            helper.m_246336_(guard.m_5448_() == null && !guard.duty().fighting()
                            && guard.m_21535_() == 3.0F
                            && guard.m_21534_().equals(post),
                    "the player gone: after " + guard.m_5448_() + ", fighting " + guard.duty().fighting()
                            + ", kept within " + guard.m_21535_() + " of " + guard.m_21534_());
            // The other guard and the farmer are removed, so only the guard deals with the husk.
            other.m_146870_();
            farmer.m_146870_();
            // a wall between the guard's post and the east of the floor
            for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(6, 1, 0), origin.m_7918_(6, 3, 6))) {
                level.m_7731_(p, Blocks.f_50222_.m_49966_(), 18);
            }
            guard.m_7678_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5, 0, 0);
            // a husk just behind the wall, one far behind it, and one in the open
            husk[0] = (Husk) EntityType.f_20458_.m_20615_(level);
            husk[0].m_7678_(origin.m_123341_() + 8.5, origin.m_123342_() + 1, origin.m_123343_() + 3.5, 0, 0);
            Husk far = (Husk) EntityType.f_20458_.m_20615_(level);
            far.m_7678_(origin.m_123341_() + 19.5, origin.m_123342_() + 1, origin.m_123343_() + 3.5, 0, 0);
            Husk seen = (Husk) EntityType.f_20458_.m_20615_(level);
            seen.m_7678_(origin.m_123341_() + 3.5, origin.m_123342_() + 1, origin.m_123343_() + 9.5, 0, 0);
            // The near husk is 8.5 - 3.5 = 5 blocks from the guard and the far one 19.5 - 3.5 =
            // 16. The far one is off the 12-block floor but inside the town's 24-block bounds, so
            // it is still a foe.
            helper.m_246336_(!guard.m_142582_(husk[0]) && !guard.m_142582_(far) && guard.m_142582_(seen)
                            && TownGuards.foe(guard, far),
                    "the wall hides the near husk " + !guard.m_142582_(husk[0]) + ", the far one "
                            + !guard.m_142582_(far) + ", not the one beside " + guard.m_142582_(seen)
                            + "; the far one is a foe " + TownGuards.foe(guard, far));
            // a near monster is noticed through the wall, a far one is not
            helper.m_246336_(TownGuards.notices(guard, husk[0]) && !TownGuards.notices(guard, far)
                            && TownGuards.notices(guard, seen),
                    "a monster behind a wall, five blocks away " + TownGuards.notices(guard, husk[0])
                            + ", sixteen " + TownGuards.notices(guard, far) + "; one in the open "
                            + TownGuards.notices(guard, seen));
            // a refused player behind the wall goes unnoticed
            player.m_6034_(husk[0].m_20185_(), husk[0].m_20186_(), husk[0].m_20189_());
            boolean hidden = TownGuards.foe(guard, player) && !TownGuards.notices(guard, player);
            player.m_6034_(seen.m_20185_(), seen.m_20186_(), seen.m_20189_());
            helper.m_246336_(hidden && TownGuards.notices(guard, player),
                    "a refused player behind the wall goes unnoticed " + hidden
                            + ", in the open is seen " + TownGuards.notices(guard, player));
            // The player is sent 40 blocks past the town, so the guard is left with only the husk.
            player.m_6034_(box.m_162399_() + 40.5, player.m_20186_(), player.m_20189_());
            husk[0].m_21530_();
            husk[0].m_21557_(true);
            // Only husk[0] joins the level. The far and seen husks stay out of it.
            level.m_7967_(husk[0]);
        } catch (RuntimeException | Error e) { tidy.run(); throw e; } });
        boolean[] gone = new boolean[1];
        int[] lost = new int[1];
        int[] stood = new int[1];
        // while the husk lives: whether the guard went for it, ticks he let it go after that, and
        // ticks he stood still without seeing it
        helper.m_177423_(() -> {
            if (husk[0] != null && husk[0].m_6084_()) {
                if (guard.m_5448_() == husk[0]) {
                    gone[0] = true;
                    // Counts only ticks where the guard is after the husk, cannot see it and has
                    // no path left to follow.
                    stood[0] += !guard.m_142582_(husk[0]) && guard.m_21573_().m_26571_() ? 1 : 0;
                } else if (gone[0]) {
                    lost[0]++;
                }
            }
        });
        // the verdict is reached once and repeated on later checks
        String[] verdict = new String[1];
        // This check runs again and again until it passes or time runs out. The verdict is fixed
        // once, tidy runs once with it, and later calls repeat the same outcome.
        helper.m_177361_(() -> {
            boolean dead = husk[0] != null && !husk[0].m_6084_();
            if (verdict[0] != null) {
                helper.m_246336_(verdict[0].isEmpty(), verdict[0]);
            } else if (helper.m_177436_() > 360 || dead) {
                String state = "the guard went for the husk behind the wall " + gone[0] + ", let it go for "
                        + lost[0] + " ticks and stood still without seeing it for " + stood[0] + "; "
                        + (helper.m_177436_() - 60) + " ticks after it appeared he is at "
                        + guard.m_20183_().m_121996_(origin).m_123344_() + " of the floor, sees it "
                        + (husk[0] != null && guard.m_142582_(husk[0])) + ", it has " + (husk[0] == null ? "?" : husk[0].m_21223_())
                        + " health left, the guard " + guard.m_21223_() + " of " + guard.m_21233_();
                tidy.run();
                // A pass needs all four: the husk dead, the guard having gone for it, at most 2
                // ticks of letting it go, and at most STOOD ticks standing blind. The verdict text
                // is empty only on a pass.
                verdict[0] = dead && gone[0] && lost[0] <= 2 && stood[0] <= STOOD ? "" : state;
                helper.m_246336_(verdict[0].isEmpty(), verdict[0]);
            } else {
                helper.m_246336_(false, "the husk still lives");
            }
        });
    }

    /**
     * A frightened townsman who cannot reach his walled-in home keeps asking for a way every time
     * the last one is done, and stays in and still once he has given up.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 1000)
    public static void oneWhoCannotGetHomeAsksOnHisTimerAndGivesUp(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = floor(helper, 152, 12);
        BlockPos cell = origin.m_7918_(9, 1, 5);
        // his home: a one-block pocket walled in on every side
        for (BlockPos p : BlockPos.m_121940_(cell.m_7918_(-1, 0, -1), cell.m_7918_(1, 2, 1))) {
            // Fills the 3×3×3 block around the cell with stone, leaving air only in the cell and
            // the block above it, two high.
            boolean inside = p.m_123341_() == cell.m_123341_() && p.m_123343_() == cell.m_123343_()
                    && p.m_123342_() < cell.m_123342_() + 2;
            level.m_7731_(p, inside ? Blocks.f_50016_.m_49966_() : Blocks.f_50222_.m_49966_(), 18);
        }
        CivilianEntity one = CruiseEntities.CIVILIAN.get().m_20615_(level);
        one.setLook(CivilianEntity.Look.FARMER);
        // He starts 7 blocks west of his home, outside the pocket.
        one.m_7678_(origin.m_123341_() + 2.5, origin.m_123342_() + 1, origin.m_123343_() + 5.5, 0, 0);
        one.m_21530_();
        level.m_7967_(one);
        one.settle(cell);
        one.alarm(null);
        helper.m_246336_(one.staysIn(), "a frightened townsman does not want to be home");
        // ways asked at the last check, when he gave up, and in all
        int[] asked = new int[3];
        long[] gaveUp = { -1 };
        helper.m_177423_(() -> {
            // He is taken to have given up on the first tick past 60 where all three hold: his
            // tick count is a multiple of 25, his path is done, and he has asked no new way since
            // the previous tick's count.
            if (gaveUp[0] < 0 && helper.m_177436_() > 60 && one.m_21573_().m_26571_()
                    && one.waysAsked() == asked[0] && one.f_19797_ % 25 == 0) {
                gaveUp[0] = helper.m_177436_();
                asked[1] = one.waysAsked();
            }
            // Until he gives up, asked[0] follows the count every tick; after that it is frozen.
            if (gaveUp[0] < 0 || one.f_19797_ % 25 == 1) {
                asked[0] = gaveUp[0] < 0 ? one.waysAsked() : asked[0];
            }
            asked[2] = one.waysAsked();
        });
        // keep him frightened throughout
        int wait = 740;
        // Alarms go out at 300 and 600. 900 is not below 820, so there is no third.
        for (int again = 300; again < wait + 80; again += 300) {
            helper.m_177306_(again, () -> one.alarm(null));
        }
        helper.m_177306_(wait, () -> {
            String state = "he asked for " + asked[2] + " ways in " + wait + " ticks, " + one.waysAsked()
                    + " now; he is " + String.format("%.1f", Math.sqrt(one.m_20275_(
                    cell.m_123341_() + 0.5, cell.m_123342_(), cell.m_123343_() + 0.5)))
                    + " blocks from his home, staying in " + one.staysIn() + ", walking "
                    + !one.m_21573_().m_26571_();
            int total = one.waysAsked();
            // Judged at 740 + 80 = 820, inside the test's 1000 ticks.
            helper.m_177306_(80L, () -> {
                int later = one.waysAsked();
                boolean still = one.m_21573_().m_26571_();
                boolean in = one.staysIn();
                sweep(level, origin, 12);
                // He must have asked between 5 and 30 ways in 740 ticks.
                helper.m_246336_(total >= 5 && total <= 30,
                        "a way asked for whenever the last was done: " + state);
                // Eighty ticks on, he must still be staying in, standing still, and asking no more
                // ways.
                helper.m_246336_(in && still && later == total,
                        "he never gave up: " + later + " ways asked eighty ticks later, walking " + !still
                                + ", staying in " + in + "; " + state);
                helper.m_177412_();
            });
        });
    }

    /**
     * A guard goes after a husk walled in where he cannot reach it, lets it be after a while, and
     * does not take it up again.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 900)
    public static void aGuardLetsBeAMonsterHeCannotComeTo(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = floor(helper, 132, 12), post = origin.m_7918_(3, 1, 5);
        CivilianEntity guard = guard(level, post);
        BoundingBox box = new BoundingBox(origin.m_123341_(), origin.m_123342_() - 2, origin.m_123343_(),
                origin.m_123341_() + 11, origin.m_123342_() + 6, origin.m_123343_() + 11);
        guard.duty().post(0, 3, town(ChunkPos.m_45589_(31671, origin.m_123343_() >> 4), post, box, -1, List.of()));
        // the husk's pocket, walled in on every side
        BlockPos cell = origin.m_7918_(8, 1, 5);
        // The same walled pocket as the townsman's home, here 5 blocks east of the guard's post.
        for (BlockPos p : BlockPos.m_121940_(cell.m_7918_(-1, 0, -1), cell.m_7918_(1, 2, 1))) {
            boolean inside = p.m_123341_() == cell.m_123341_() && p.m_123343_() == cell.m_123343_()
                    && p.m_123342_() < cell.m_123342_() + 2;
            level.m_7731_(p, inside ? Blocks.f_50016_.m_49966_() : Blocks.f_50222_.m_49966_(), 18);
        }
        Husk husk = (Husk) EntityType.f_20458_.m_20615_(level);
        husk.m_7678_(cell.m_123341_() + 0.5, cell.m_123342_(), cell.m_123343_() + 0.5, 0, 0);
        husk.m_21530_();
        husk.m_21557_(true);
        level.m_7967_(husk);
        // the tick he went after the husk and the tick he let it be; ticks he was after it again
        long[] seen = { -1, -1 };
        int[] again = new int[1];
        helper.m_177423_(() -> {
            long tick = helper.m_177436_();
            // Each branch fires only after the one before it, so a second pursuit counts in again
            // and never moves seen[0] or seen[1].
            if (seen[0] < 0 && guard.m_5448_() == husk) seen[0] = tick;
            else if (seen[0] >= 0 && seen[1] < 0 && guard.m_5448_() == null) seen[1] = tick;
            else if (seen[1] >= 0 && guard.m_5448_() == husk) again[0]++;
        });
        helper.m_177361_(() -> {
            // judged 100 ticks after he let it be, or near the end of the test
            if (seen[1] >= 0 && helper.m_177436_() >= seen[1] + 100
                    || helper.m_177436_() > 850) {
                String state = "the guard went after the walled-in husk at tick " + seen[0]
                        + ", let it be at " + seen[1] + ", was after it again for " + again[0]
                        + " ticks; he is after " + guard.m_5448_() + ", fighting "
                        + guard.duty().fighting() + ", sees it " + guard.m_142582_(husk);
                sweep(level, origin, 12);
                // He must go after it within 100 ticks, let it be 300 to 700 ticks after that, and
                // never take it up again.
                helper.m_246336_(seen[0] >= 0 && seen[0] < 100 && seen[1] > seen[0] + 300
                                && seen[1] < seen[0] + 300 + 400 && again[0] == 0
                                && guard.m_5448_() == null && !guard.duty().fighting(),
                        state);
            } else {
                helper.m_246336_(false, "he is still after it");
            }
        });
    }

    /**
     * A guard on his turn walks the lanes round the gates, stands at each and comes back to his
     * post, while the guard off his turn stays near his own post; on the next turn the other one
     * walks and, sent off his round at the first gate, goes straight back.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 9000)
    public static void aGuardGoesRoundTheGatesInHisTurn(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // start at the beginning of a turn if too little of the current one is left
        long into = Math.floorMod(level.m_46468_(), 6000L);
        int wait = into > 3600L ? (int) (6000L - into) + 5 : 1;
        Walk[] walk = new Walk[1];
        helper.m_177423_(() -> {
            // Walk is built on the first tick at or past wait, so its turn is read from the day
            // time then.
            if (helper.m_177436_() < wait) {
                return;
            }
            if (walk[0] == null) {
                walk[0] = new Walk(helper);
            }
            walk[0].tick();
        });
    }

    /** Two guards of a square town, followed tick by tick through two turns. */
    private static final class Walk {
        private final GameTestHelper helper;
        private final ServerLevel level;
        private final BlockPos origin, post, otherPost;
        private final Long2IntMap road;
        private final VillagePlaces.Gate first, second;
        private final KnownVillages.Village town;
        private final int turn;
        private final CivilianEntity walker, keeper;
        private final long start;
        /** When he stood at the first gate, the second, and back at his post. */
        private final long[] at = { -1, -1, -1 };
        /** For how many ticks he stood near each of the gates. */
        private final int[] stood = new int[2];
        /** The farthest the walker got from the lane, and the farthest the keeper got from his post. */
        private double offTheLane, offHisPost;
        /** When the second turn began, when the keeper came to his gate, and when he was back at his post. */
        private long began = -1, gate = -1, back = -1;
        /** Whether the keeper came near the first gate on the second turn. */
        private boolean sawTheOther;

        Walk(GameTestHelper helper) {
            this.helper = helper;
            level = helper.m_177100_();
            origin = floor(helper, 92, 16);
            int y = origin.m_123342_();
            // a square lane round the floor, two to thirteen blocks in
            List<Integer> cells = new ArrayList<>();
            // 12 cells per side for i = 2 to 13. The four corners are listed twice, giving 44
            // distinct cells.
            for (int i = 2; i <= 13; i++) {
                for (int[] cell : new int[][] {{i, 2}, {i, 13}, {2, i}, {13, i}}) {
                    cells.add(origin.m_123341_() + cell[0]);
                    cells.add(origin.m_123343_() + cell[1]);
                    cells.add(y);
                }
            }
            int[] lane = cells.stream().mapToInt(Integer::intValue).toArray();
            road = TownGuards.road(List.of(lane));
            // Both posts sit on the lane's west corners and both gates on its east corners.
            post = origin.m_7918_(2, 1, 2);
            otherPost = origin.m_7918_(2, 1, 13);
            first = new VillagePlaces.Gate(origin.m_7918_(13, 1, 2), Direction.EAST);
            second = new VillagePlaces.Gate(origin.m_7918_(13, 1, 13), Direction.SOUTH);
            BoundingBox box = new BoundingBox(origin.m_123341_(), y - 2, origin.m_123343_(),
                    origin.m_123341_() + 15, y + 6, origin.m_123343_() + 15);
            town = town(ChunkPos.m_45589_(31651, origin.m_123343_() >> 4), origin.m_7918_(7, 1, 7), box, -1,
                    List.of(second, first));
            // The same turn formula the first test checks onRound against.
            turn = (int) Math.floorMod(Math.floorDiv(level.m_46468_(), 6000L), 3L);
            walker = guard(level, post);
            keeper = guard(level, otherPost);
            walker.duty().lay(List.of(lane));
            keeper.duty().lay(List.of(lane));
            // the walker on the current turn, the keeper on the next
            walker.duty().post(turn, 3, town);
            keeper.duty().post((turn + 1) % 3, 3, town);
            start = helper.m_177436_();
        }

        private void fail(String what) {
            sweep(level, origin, 16);
            throw new GameTestAssertException(what);
        }

        void tick() {
            long tick = helper.m_177436_();
            // Guards stand at origin y + 1. Anything below y + 0.5 has gone through the floor.
            if (walker.m_20186_() < origin.m_123342_() + 0.5 || keeper.m_20186_() < origin.m_123342_() + 0.5) {
                fail("a guard left the floor: the first is at " + walker.m_20183_() + ", the second at "
                        + keeper.m_20183_() + ", the floor at " + origin);
            }
            if (began < 0) {
                firstRound(tick);
            } else {
                secondTurn(tick);
            }
        }

        private void firstRound(long tick) {
            if (flat(walker, first.at()) <= 3) {
                at[0] = at[0] < 0 ? tick : at[0];
                stood[0]++;
            }
            if (flat(walker, second.at()) <= 3) {
                at[1] = at[1] < 0 ? tick : at[1];
                stood[1]++;
            }
            // distance to the nearest lane cell within four blocks
            double off = Double.MAX_VALUE;
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    // off stays Double.MAX_VALUE when no lane cell lies within 4 blocks, which
                    // fails the 2.5 limit.
                    if (road.containsKey(ChunkPos.m_45589_(walker.m_146903_() + dx, walker.m_146907_() + dz))) {
                        off = Math.min(off, Math.hypot(dx, dz));
                    }
                }
            }
            offTheLane = Math.max(offTheLane, off);
            offHisPost = Math.max(offHisPost, flat(keeper, otherPost));
            // Back at the post counts only after the second gate, and only once he is off his
            // round.
            if (at[1] >= 0 && flat(walker, post) <= 3 && !walker.duty().onHisRound()) {
                at[2] = tick;
            }
            if (at[2] >= 0 || tick >= start + 1500) {
                String seen = "set off at " + start + ", the first gate at " + at[0] + " for "
                        + stood[0] + " ticks, the second at " + at[1] + " for " + stood[1] + ", back at "
                        + at[2] + "; " + String.format("%.1f", offTheLane) + " off the lane at most; the keeper "
                        + String.format("%.1f", offHisPost) + " from his post at most; the walker now at " + walker.m_20183_()
                        + ", on his round " + walker.duty().onHisRound() + ", turn " + turn + " at " + level.m_46468_();
                // An unset slot is -1, so at[0] <= start and the comparisons after it catch a gate
                // or a return that never happened.
                if (at[0] <= start || at[1] <= at[0] || at[2] <= at[1] || stood[0] < 60 || stood[1] < 60
                        || offTheLane > 2.5 || offHisPost > 5.5 || keeper.duty().onHisRound()) {
                    fail(seen);
                }
                // swap the turns: now the keeper walks
                walker.duty().post((turn + 1) % 3, 3, town);
                keeper.duty().post(turn, 3, town);
                began = tick;
            }
        }

        private void secondTurn(long tick) {
            // From his post at (2, 13), the south gate at (13, 13) is the one he reaches first.
            if (gate < 0 && flat(keeper, second.at()) <= 3) {
                gate = tick;
                // take him off his round as soon as he reaches his first gate
                keeper.duty().post((turn + 2) % 3, 3, town);
            }
            // He must never come within 4 blocks of the first gate on the way back.
            if (flat(keeper, first.at()) <= 4) {
                sawTheOther = true;
            }
            if (gate >= 0 && tick > gate + 20 && flat(keeper, otherPost) <= 3 && !keeper.duty().onHisRound()) {
                back = tick;
            }
            if (back >= 0 || tick >= began + 1500) {
                String seen = "the second guard's turn began at " + began + ", he came to his first gate at "
                        + gate + ", was back at " + back + ", saw the other gate " + sawTheOther + "; he is at "
                        + keeper.m_20183_() + ", on his round " + keeper.duty().onHisRound() + "; the first is "
                        + String.format("%.1f", flat(walker, post)) + " from his post, on his round " + walker.duty().onHisRound();
                // gate <= began also fails when gate is still -1, and back <= gate when he never
                // returned.
                if (gate <= began || back <= gate || sawTheOther || flat(walker, post) > 5.5 || walker.duty().onHisRound()) {
                    fail(seen);
                }
                sweep(level, origin, 16);
                helper.m_177412_();
            }
        }
    }
}
