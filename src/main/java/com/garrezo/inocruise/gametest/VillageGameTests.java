/*
 * Game tests that check the villages' planning code, placed buildings and village rules without
 * growing a real world; every test is set on the "empty" template. The plan tests build a
 * VillagePlan from made-up ground given by two lambdas (which cells are sea, how high the land
 * is), then check footprints, lanes, doors, heights and occupants over hundreds or thousands of
 * random seeds. The placement tests lay a VillageBuildingPiece into the test level chunk by chunk,
 * inspect the blocks, mobs and boats it left, then clear them before any check can throw. The
 * peace tests write a village into KnownVillages around a small box of the test's ground, ask
 * VillagePeace, VillageCrimes and Navigation about points in and beside it, and kill that village
 * again before checking. Checks record failures through the helper's assertion, and each test ends
 * by marking success once they have all held.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.blocks.ChimneyCapBlock;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.navigation.Navigation;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageAnimals;
import com.garrezo.inocruise.village.VillageBell;
import com.garrezo.inocruise.village.VillageBoats;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillageLayouts;
import com.garrezo.inocruise.village.VillagePeace;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.IntBinaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Game tests for the villages: their plans, their buildings, their life and their peace.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageGameTests {
    /**
     * Template name given to every test here, so each one runs on the same stretch of ground.
     */
    private static final String FLOOR = "empty";

    private VillageGameTests() {}

    /** Each piece's structure file has the piece's footprint. */
    @GameTest(m_177046_ = FLOOR)
    public static void villageFilesMatchTheirPieces(GameTestHelper helper) {
        // The level's structure templates, looked up below by each piece's template name.
        var templates = helper.m_177100_().m_215082_();
        for (VillagePiece piece : VillagePiece.values()) {
            // A piece without a structure file fails here, before the size lookup below would be
            // run on an empty result.
            var template = templates.m_230407_(piece.template());
            helper.m_246336_(template.isPresent(), "no structure file for " + piece.template());
            var size = template.get().m_163801_();
            // Compares the file's unturned x and z extents with the piece's width and depth;
            // turned placements swap them later through turnedSize.
            helper.m_246336_(size.m_123341_() == piece.width && size.m_123343_() == piece.depth,
                    piece + " is " + size.m_123341_() + " x " + size.m_123343_() + ", not " + piece.width
                            + " x " + piece.depth);
        }
        // Reached only when every piece's file was found and matched, since a failed check throws.
        helper.m_177412_();
    }

    /** Drawn layouts keep their promises, on the coast and inland. */
    @GameTest(m_177046_ = FLOOR)
    public static void villageDrawsKeepTheirPromises(GameTestHelper helper) {
        // Both frames are drawn with the same 2000 seeds, so a failing seed number can be replayed
        // against either frame.
        for (var frame : List.of(VillageLayouts.COASTAL, VillageLayouts.INLAND)) {
            for (int seed = 0; seed < 2000; seed++) {
                // Even seeds ask for a Marine post and odd seeds do not, so both kinds of draw are
                // covered equally.
                boolean post = seed % 2 == 0;
                // Each draw is a list of placements, each naming its piece and its footprint box
                // inside the frame.
                var drawn = VillageLayout.draw(frame, RandomSource.m_216335_(seed), post);
                String where = (frame.coastal() ? "coastal" : "inland") + " village " + seed;

                // The draw must honour the post flag exactly: one post when asked, none otherwise.
                helper.m_246336_(count(drawn, VillagePiece.MARINE_POST) == (post ? 1 : 0),
                        where + " has not the Marine post it was drawn with");
                helper.m_246336_(count(drawn, VillagePiece.TAVERN) == 1
                        && count(drawn, VillagePiece.MARKET_SQUARE) == 1,
                        where + " has not one square and one tavern");

                // The set holds distinct trade pieces while tradeCount counts every trade
                // placement; the two agree only when no trade piece was placed twice.
                Set<VillagePiece> trades = EnumSet.noneOf(VillagePiece.class);
                int tradeCount = 0;
                for (var p : drawn) {
                    if (VillagePiece.TRADES.contains(p.piece())) {
                        trades.add(p.piece());
                        tradeCount++;
                    }
                }
                helper.m_246336_(tradeCount == trades.size(), where + " has a trade building twice");
                // Between four and six trade buildings, inclusive, in every one of the 4000 draws.
                helper.m_246336_(tradeCount >= 4 && tradeCount <= 6,
                        where + " has " + tradeCount + " trade buildings");

                // The coast demands one port, one shipyard and one stilt house; inland demands one
                // windmill and forbids a port.
                if (frame.coastal()) {
                    helper.m_246336_(count(drawn, VillagePiece.PORT) == 1
                            && count(drawn, VillagePiece.SHIPYARD) == 1
                            && count(drawn, VillagePiece.STILT_HOUSE) == 1,
                            where + " lacks its port, shipyard or stilt house");
                } else {
                    helper.m_246336_(count(drawn, VillagePiece.WINDMILL) == 1
                            && count(drawn, VillagePiece.PORT) == 0,
                            where + " lacks its windmill, or has a port");
                }

                // Boxes read as {minX, minZ, maxX, maxZ}, inclusive, in frame coordinates, so a
                // box is inside the frame when its minimums are not negative and its maximums are
                // below the frame's width and depth.
                for (int i = 0; i < drawn.size(); i++) {
                    int[] a = drawn.get(i).box();
                    helper.m_246336_(a[0] >= 0 && a[1] >= 0
                            && a[2] < frame.width() && a[3] < frame.depth(),
                            where + ": " + drawn.get(i).piece() + " sticks out of the frame");
                    // Each pair is checked once, j starting after i. Worked example for the gap
                    // check below: a box ending at x = 10 and one starting at x = 12 give 11 < 12,
                    // apart; starting at x = 11, the two touch and the check fails unless they are
                    // apart on z.
                    for (int j = i + 1; j < drawn.size(); j++) {
                        int[] b = drawn.get(j).box();
                        // At least one block kept between two buildings.
                        boolean apart = a[2] + 1 < b[0] || b[2] + 1 < a[0]
                                || a[3] + 1 < b[1] || b[3] + 1 < a[1];
                        helper.m_246336_(apart, where + ": " + drawn.get(i).piece()
                                + " touches " + drawn.get(j).piece());
                    }
                }
            }
        }
        helper.m_177412_();
    }

    /** Pirates and bandits, and only they, are kept out of villages. */
    @GameTest(m_177046_ = FLOOR)
    public static void villagesKeepRaidersFromAppearing(GameTestHelper helper) {
        // Each raider is looked up by name in the other mod's entity registry; a missing entry
        // fails the check as well, since the type must be non-null.
        for (String raider : List.of("pirate_grunt", "pirate_brute", "pirate_trader",
                "bandit_grunt", "bandit_brute", "bandit_sniper")) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", raider));
            helper.m_246336_(type != null && VillagePeace.raider(type),
                    raider + " is not kept out of villages");
        }
        // Marines and the snail phone are also looked up there and must exist, yet must not be
        // treated as raiders.
        for (String other : List.of("marine_grunt", "marine_trader", "den_den_mushi")) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", other));
            helper.m_246336_(type != null && !VillagePeace.raider(type), other + " is kept out of villages");
        }
        // A vanilla zombie is not a raider: the raider test is narrower than "any hostile mob".
        helper.m_246336_(!VillagePeace.raider(EntityType.f_20501_),
                "zombies are kept out of villages");
        // The test's own ground, with no village written for it, must not read as village ground.
        helper.m_246336_(!VillagePeace.inVillage(helper.m_177100_(),
                helper.m_177449_(new BlockPos(1, 2, 1))), "the test's own ground counts as a village");
        helper.m_177412_();
    }

    /** Villages get the Marine base, the Marine post or the pirates' den their roll gives them. */
    @GameTest(m_177046_ = FLOOR)
    public static void villagesGetTheirMarines(GameTestHelper helper) {
        // Level land at height 70 with no sea anywhere, so every seed below should give a village.
        VillagePlan.Ground level = ground((x, z) -> false, (x, z) -> 70);

        int bases = 0;
        int posts = 0;
        int dens = 0;
        // Worked table for the eight rolls: 0 gives the base, 1 and 2 the post, 3 and 4 the
        // pirates, 5 the revolutionaries, 6 and 7 none.
        for (int roll = 0; roll < 8; roll++) {
            var who = VillagePlan.occupant(roll);
            helper.m_246336_(who == (roll == 0 ? VillagePlan.Occupant.BASE
                            : roll <= 2 ? VillagePlan.Occupant.POST
                            : roll <= 4 ? VillagePlan.Occupant.PIRATES
                            : roll == 5 ? VillagePlan.Occupant.REVOLUTIONARIES
                            : VillagePlan.Occupant.NONE),
                    "a roll of " + roll + " gives a village " + who);
        }

        // The counters above collect how often each occupant turns up across these 1600 seeds, for
        // the ratio checks after the loop.
        for (int seed = 0; seed < 1600; seed++) {
            var plan = VillagePlan.plan(level, 0, 0, RandomSource.m_216335_(seed));
            helper.m_246336_(plan != null, "no village on level land, seed " + seed);

            // The post is a building in the plan's list, while the base is held apart in
            // plan.base; both must agree with the occupant the plan records.
            boolean hasPost = plan.buildings.stream()
                    .anyMatch(b -> b.piece() == VillagePiece.MARINE_POST);
            helper.m_246336_(hasPost == (plan.occupant == VillagePlan.Occupant.POST),
                    "post and plan disagree, seed " + seed);
            helper.m_246336_((plan.base != null) == (plan.occupant == VillagePlan.Occupant.BASE),
                    "base and plan disagree, seed " + seed);
            boolean hasDen = plan.buildings.stream()
                    .anyMatch(b -> b.piece() == VillagePiece.PIRATE_DEN);
            // A den goes with the pirates only, and a village never holds both a den and a post.
            helper.m_246336_(hasDen == (plan.occupant == VillagePlan.Occupant.PIRATES)
                    && (!hasDen || !hasPost),
                    "den and plan disagree, seed " + seed);
            dens += hasDen ? 1 : 0;

            // Two or three buildings are marked as having a child, and each of them must be a
            // house.
            long children = plan.buildings.stream().filter(VillagePlan.Building::child).count();
            helper.m_246336_(children >= 2 && children <= 3,
                    children + " children in a village, seed " + seed);
            helper.m_246336_(plan.buildings.stream().filter(VillagePlan.Building::child)
                            .allMatch(b -> VillagePiece.HOUSES.contains(b.piece())),
                    "a child lives in something that is not a house, seed " + seed);
            // The square's centre coordinates must lie strictly inside its box, not on its edge,
            // so they cannot sit on the square's border or on the road beside it.
            int[] square = plan.buildings.stream()
                    .filter(b -> b.piece() == VillagePiece.MARKET_SQUARE).findFirst().orElseThrow().box();
            helper.m_246336_(plan.squareX > square[0] && plan.squareX < square[2]
                            && plan.squareZ > square[1] && plan.squareZ < square[3],
                    "the square's middle is not on the square, seed " + seed);

            posts += hasPost ? 1 : 0;
            if (plan.base != null) {
                bases++;
                int[] a = plan.base.box();
                // Boxes are inclusive, so a 40 by 39 footprint spans 39 and 38 between its
                // corners; 39 + 38 = 77. A 39 by 40 base gives the same sum, so either orientation
                // passes.
                helper.m_246336_(a[2] - a[0] + a[3] - a[1] == 77,
                        "the base's footprint is not 40 by 39, seed " + seed);
                // At least one block kept between the base and every building.
                for (var b : plan.buildings) {
                    int[] c = b.box();
                    boolean apart = a[2] + 1 < c[0] || c[2] + 1 < a[0]
                            || a[3] + 1 < c[1] || c[3] + 1 < a[1];
                    helper.m_246336_(apart, "the base touches " + b.piece() + ", seed " + seed);
                }
                // A village with the base has one lane more than its frame draws, the lane serving
                // the base.
                helper.m_246336_(plan.lanes.size() == plan.frame.lanes().size() + 1,
                        "the base has no lane, seed " + seed);
            }
        }
        // Expected counts are 200 bases (one roll in eight) and 400 posts and 400 dens (two rolls
        // in eight each); the bounds leave room for seed-to-seed variation.
        helper.m_246336_(bases >= 150 && bases <= 250,
                bases + " villages in 1 600 have the base, not about one in eight");
        helper.m_246336_(posts >= 330 && posts <= 470,
                posts + " villages in 1 600 have the post, not about two in eight");
        helper.m_246336_(dens >= 330 && dens <= 470,
                dens + " villages in 1 600 have a pirates' den, not about two in eight");

        // An island the size of a village keeps its village, never the base.
        VillagePlan.Ground island = ground(
                (x, z) -> Math.max(Math.abs(x), Math.abs(z)) > 54, (x, z) -> 70);
        // The island is the square of land from -54 to 54 on both axes, 109 blocks wide, with sea
        // beyond.
        int islandPosts = 0;
        for (int seed = 0; seed < 400; seed++) {
            // The island must still give a village for every seed, but never one with the base.
            var plan = VillagePlan.plan(island, 0, 0, RandomSource.m_216335_(seed));
            helper.m_246336_(plan != null && plan.base == null,
                    "a base went up in the water, seed " + seed);
            islandPosts += plan.occupant == VillagePlan.Occupant.POST ? 1 : 0;
        }
        // Expected is 150 of 400: three in eight matches the two post rolls plus the base roll,
        // which here has to come out as a post.
        helper.m_246336_(islandPosts >= 115 && islandPosts <= 185,
                islandPosts + " island villages in 400 have the post, not about three in eight");
        helper.m_177412_();
    }

    /** Every street follows the ground: it climbs between the buildings and meets their doors. */
    @GameTest(m_177046_ = FLOOR)
    public static void roadsClimbBetweenTheBuildings(GameTestHelper helper) {
        // Integer division truncates toward zero, so the first land is flat across the middle: x
        // from -8 to 8 all give 80, and it rises by one at x = 9 and falls by one at x = -9.
        var lands = List.<IntBinaryOperator>of(
                // A gentle slope, one block over 9, rising to the east.
                (x, z) -> 80 + (x / 9),
                // One block over 8, falling to the south.
                (x, z) -> 80 - (z / 8),
                // A slope along the diagonal, one block over 12.
                (x, z) -> 80 + ((x + z) / 12),
                // A four-block step, where a village may fail to go up.
                (x, z) -> x > 3 ? 78 : 74);

        // Totals across every land and seed, checked once at the end so the run is known to have
        // tested enough road.
        int roads = 0;
        int villages = 0;
        for (int land = 0; land < lands.size(); land++) {
            for (int seed = 0; seed < 30; seed++) {
                String where = ", land " + land + " seed " + seed;
                var plan = VillagePlan.plan(ground((x, z) -> false, lands.get(land)), 0, 0,
                        RandomSource.m_216335_(seed));
                // Only the stepped land may refuse a village; a refusal there skips the seed
                // without counting it.
                if (land == 3 && plan == null) {
                    continue;
                }
                helper.m_246336_(plan != null, "no village on a gentle hillside" + where);
                villages++;

                // Every lane joins the square: no stretch of road stands on its own.
                Map<Long, Integer> road = new HashMap<>();
                // Only the frame's own lanes are taken, not any extra base lane after them, and
                // the doorways are added so door paths are checked with the streets.
                List<VillagePlan.LaneCells> all = new ArrayList<>(plan.lanes.subList(0, plan.frame.lanes().size()));
                all.addAll(plan.doorways);
                for (var lane : all) {
                    // Lane cells are flat triples of x, z and height; a height of
                    // Integer.MIN_VALUE marks a cell the lane never connected to the square.
                    for (int i = 0; i < lane.cells().length; i += 3) {
                        helper.m_246336_(lane.cells()[i + 2] != Integer.MIN_VALUE,
                                "a lane cut off from the square" + where);
                        // The cell's x and z become one long map key, read back with the matching
                        // calls below; put returns any height an earlier lane stored there.
                        Integer before = road.put(ChunkPos.m_45589_(lane.cells()[i], lane.cells()[i + 1]),
                                lane.cells()[i + 2]);
                        // Two lanes may share a cell, but they must agree on its height.
                        helper.m_246336_(before == null || before == lane.cells()[i + 2],
                                "one cell, two heights" + where);
                    }
                }
                roads += road.size();

                // Lowest and highest road heights, so the hillside check can see whether the
                // streets climb.
                int low = Integer.MAX_VALUE;
                int high = Integer.MIN_VALUE;
                for (var cell : road.entrySet()) {
                    int x = ChunkPos.m_45592_(cell.getKey());
                    int z = ChunkPos.m_45602_(cell.getKey());
                    low = Math.min(low, cell.getValue());
                    high = Math.max(high, cell.getValue());
                    // One block per step, between neighbours.
                    for (int[] d : new int[][]{{1, 0}, {0, 1}}) {
                        // Only the +x and +z neighbours are looked at, which still covers every
                        // neighbouring pair once, each from its lower cell.
                        Integer other = road.get(ChunkPos.m_45589_(x + d[0], z + d[1]));
                        helper.m_246336_(other == null || Math.abs(other - cell.getValue()) <= 1,
                                "a step of " + (other == null ? 0 : other - cell.getValue())
                                        + " blocks on a road at " + x + ", " + z + where);
                    }
                    // No road on any building's ground, and a road touching the square
                    // is at the square's level.
                    for (var b : plan.buildings) {
                        int[] box = b.box();
                        helper.m_246336_(x < box[0] || x > box[2] || z < box[1] || z > box[3],
                                "a road on " + b.piece() + "'s ground" + where);
                        if (b.piece() == VillagePiece.MARKET_SQUARE) {
                            // Distance from the cell to the square's box, zero inside. dx + dz is
                            // 1 only for cells right beside an edge: for a box spanning x 10 to
                            // 20, a cell at x = 21 with z inside gives 1 + 0; a diagonal corner
                            // cell gives 2 and is not held to the square's level.
                            int dx = Math.max(0, Math.max(box[0] - x, x - box[2]));
                            int dz = Math.max(0, Math.max(box[1] - z, z - box[3]));
                            helper.m_246336_(dx + dz != 1 || cell.getValue() == b.level(),
                                    "the road against the square is not at its level" + where);
                        }
                    }
                }
                // On a hillside the streets climb: the village is not one flat yard.
                helper.m_246336_(land == 3 || high - low >= 3,
                        "the roads of a village on a hillside are all at one level" + where);

                // The street is one network: the square reaches every cell of it.
                var square = plan.buildings.stream()
                        .filter(b -> b.piece() == VillagePiece.MARKET_SQUARE).findFirst().orElseThrow();
                // Search from the square: every road cell in the square's box grown by one block
                // on each side, corners included, seeds a breadth-first walk.
                Set<Long> reached = new HashSet<>();
                ArrayDeque<Long> todo = new ArrayDeque<>();
                for (long key : road.keySet()) {
                    int x = ChunkPos.m_45592_(key);
                    int z = ChunkPos.m_45602_(key);
                    if (x >= square.box()[0] - 1 && x <= square.box()[2] + 1
                            && z >= square.box()[1] - 1 && z <= square.box()[3] + 1) {
                        reached.add(key);
                        todo.add(key);
                    }
                }
                // The walk goes in four directions and adds a cell only the first time it is
                // reached, so it ends once the connected road is used up.
                while (!todo.isEmpty()) {
                    long key = todo.poll();
                    int x = ChunkPos.m_45592_(key);
                    int z = ChunkPos.m_45602_(key);
                    for (int[] d : new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}}) {
                        long other = ChunkPos.m_45589_(x + d[0], z + d[1]);
                        if (road.containsKey(other) && reached.add(other)) {
                            todo.add(other);
                        }
                    }
                }
                // Any road cell left unreached is a stretch of street cut off from the square.
                helper.m_246336_(reached.size() == road.size(),
                        (road.size() - reached.size()) + " road cells cut off from the square" + where);

                // The road at every door is at the building's own level, and every level
                // follows the land within five blocks.
                for (var b : plan.buildings) {
                    var piece = b.piece();
                    // The cells just outside the entry run, at piece depth -1 on a north entry or
                    // at depth on a south one, go through the building's own cell() so the turn is
                    // applied.
                    for (int k = 0; k < piece.entryWidth; k++) {
                        int[] door = b.cell(piece.entryX + k, piece.entryNorth ? -1 : piece.depth);
                        Integer y = road.get(ChunkPos.m_45589_(door[0], door[1]));
                        helper.m_246336_(y != null && y == b.level(),
                                piece + "'s door has the road at " + y + ", its ground at "
                                        + b.level() + where);
                    }
                    // The land height at the middle of the building's box, from the same land
                    // function the plan was made on.
                    int own = lands.get(land).applyAsInt(
                            (b.box()[0] + b.box()[2]) / 2, (b.box()[1] + b.box()[3]) / 2);
                    helper.m_246336_(Math.abs(b.level() - own) <= 5,
                            piece + " stands at " + b.level() + ", its ground at " + own + where);
                }
            }
        }
        // Lands 0 to 2 must give 90 villages between them, so the count bound holds whenever those
        // checks passed; the road total makes sure the lanes were not trivially short.
        helper.m_246336_(villages >= 90 && roads > 50_000,
                villages + " villages, " + roads + " road cells");
        helper.m_177412_();
    }

    /** A piece's door stands where its plan sent it, whatever way its file is turned. */
    @GameTest(m_177046_ = FLOOR)
    public static void entriesFaceTheDoors(GameTestHelper helper) {
        // Each of the four turns builds the same house at the same corner, cleaning up after
        // itself so the next turn starts on empty ground.
        ServerLevel level = helper.m_177100_();
        VillagePiece piece = VillagePiece.TALL_HOUSE;
        for (int turn = 0; turn < 4; turn++) {
            BlockPos corner = helper.m_177449_(new BlockPos(0, 60, 0));
            // The house's footprint once turned, which sets the far corner of the box the plan
            // would give it.
            int[] size = piece.turnedSize(turn);
            BlockPos origin = VillagePlan.origin(piece, turn, corner.m_123341_(), corner.m_123343_(), corner.m_123342_());
            // A building made by hand as the plan would make it: turned origin, rotation,
            // inclusive box from the corner, and no child.
            var building = new VillagePlan.Building(piece, VillagePlan.rotation(turn), origin,
                    new int[]{corner.m_123341_(), corner.m_123343_(),
                            corner.m_123341_() + size[0] - 1, corner.m_123343_() + size[1] - 1},
                    false);

            // The piece as the structure code lays it, from the same origin and rotation as the
            // hand-made building.
            var put = new VillageBuildingPiece(level.m_215082_(), piece, origin, building.rotation());
            // The piece's bounding box is compared corner by corner with the plan's box on x and z
            // only.
            var box = put.m_73547_();
            // The piece's own box is the one its plan gives it.
            helper.m_246336_(box.m_162395_() == building.box()[0] && box.m_162398_() == building.box()[1]
                            && box.m_162399_() == building.box()[2] && box.m_162401_() == building.box()[3],
                    "turned " + turn + ", the house's box is not its plan's: " + box);

            // Clears a margin of two blocks around the box and from two below the corner, so
            // earlier placements cannot be mistaken for this house's blocks.
            BlockPos.m_121976_(box.m_162395_() - 2, corner.m_123342_() - 2, box.m_162398_() - 2,
                            box.m_162399_() + 2, box.m_162400_() + 2, box.m_162401_() + 2)
                    .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));
            // Shifting block coordinates right by four gives chunk coordinates; the piece is laid
            // once per chunk it covers, each time limited to that chunk's columns, from two below
            // the corner up to the level's top.
            for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
                for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                    var chunk = new ChunkPos(cx, cz);
                    put.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                            level.f_46441_, new BoundingBox(chunk.m_45604_(), corner.m_123342_() - 2, chunk.m_45605_(),
                                    chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
                }
            }

            // The cell in front of the entry lies outside the house; walking in from it,
            // the doorstep comes first, then the door.
            int[] out = building.cell(piece.entryX, piece.depth);
            // The cell just beyond the house's depth, on the entry column, must fall outside the
            // box whatever the turn.
            helper.m_246336_(out[0] < box.m_162395_() || out[0] > box.m_162399_()
                            || out[1] < box.m_162398_() || out[1] > box.m_162401_(),
                    "turned " + turn + ", the entry is not outside the house");
            // Walks inward from the back edge along the entry column and stops at the first door
            // found.
            boolean door = false;
            for (int j = 0; j < piece.depth && !door; j++) {
                int[] c = building.cell(piece.entryX, piece.depth - 1 - j);
                BlockPos ground = new BlockPos(c[0], building.level(), c[1]);
                BlockState above = level.m_8055_(ground.m_6630_(2));
                // The first doorstep cells must be the doorstep block with air two up; after them,
                // each cell must show air two up until the door itself is reached.
                if (j < piece.doorstep) {
                    helper.m_246336_(level.m_8055_(ground).m_60713_(Blocks.f_152481_) && above.m_60795_(),
                            "turned " + turn + ", the doorstep's cell " + j + " is "
                                    + level.m_8055_(ground) + " under " + above);
                } else if (above.m_60734_() instanceof DoorBlock) {
                    door = true;
                } else {
                    helper.m_246336_(above.m_60795_(),
                            "turned " + turn + ", " + above + " stands between the entry and the door");
                }
            }
            helper.m_246336_(door, "turned " + turn + ", no door straight in from the entry");

            // The house and its civilians are cleared away.
            level.m_45976_(CivilianEntity.class, AABB.m_82321_(box).m_82400_(2.0)).forEach(Entity::m_146870_);
            // Clears the house's columns from 50 below the corner up to its top, along with any
            // civilians it brought, before the next turn lays its house there.
            BlockPos.m_121976_(box.m_162395_(), corner.m_123342_() - 50, box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())
                    .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));
        }
        helper.m_177412_();
    }

    /** The windmill's fields are tilled, watered and ripe, and the buildings come with their animals. */
    @GameTest(m_177046_ = FLOOR)
    public static void villagesHaveAnimalsAndFields(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // The windmill's template is read directly, not placed, and counted block by block with
        // plain placement settings.
        var mill = level.m_215082_().m_230407_(VillagePiece.WINDMILL.template()).orElseThrow();
        var plain = new StructurePlaceSettings();
        // 72 tilled blocks with 18 of water between them; the crop counts below, 36 + 18 + 18, add
        // up to the 72.
        int earth = mill.m_74603_(BlockPos.f_121853_, plain, Blocks.f_50093_).size();
        int water = mill.m_74603_(BlockPos.f_121853_, plain, Blocks.f_49990_).size();
        helper.m_246336_(earth == 72 && water == 18,
                "the windmill's fields have " + earth + " blocks of tilled earth and " + water + " of water");
        // Both mod crops are cast to Block from their registered crop objects, so each is counted
        // like the vanilla one.
        for (Block crop : List.of(Blocks.f_50092_,
                (Block) CruiseBlocks.BITTER_GRASS.crop().get(),
                (Block) CruiseBlocks.MEDICINAL_HERB.crop().get())) {
            var plants = mill.m_74603_(BlockPos.f_121853_, plain, crop);
            helper.m_246336_(plants.size() == (crop == Blocks.f_50092_ ? 36 : 18),
                    plants.size() + " of " + crop);
            // Every plant in the file must already be at its ripest state, checked through the
            // crop block against each stored state.
            helper.m_246336_(plants.stream().allMatch(p -> ((CropBlock) crop).m_52307_(p.f_74676_())),
                    crop + " is not ripe");
        }

        // A spot high above the test floor, so the pieces below are laid in the air.
        BlockPos origin = helper.m_177449_(new BlockPos(0, 80, 0));
        for (var piece : List.of(VillagePiece.LONG_HOUSE, VillagePiece.MARKET_SQUARE)) {
            var put = new VillageBuildingPiece(level.m_215082_(), piece, origin, Rotation.NONE);
            var box = put.m_73547_();
            // Laid chunk by chunk as in the door test, so any animals the piece brings are spawned
            // when it is placed.
            for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
                for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                    var chunk = new ChunkPos(cx, cz);
                    put.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                            level.f_46441_, new BoundingBox(chunk.m_45604_(), origin.m_123342_() - 2, chunk.m_45605_(),
                                    chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
                }
            }

            // Animals are looked for within one block of the piece's box.
            var animals = level.m_45976_(Animal.class, AABB.m_82321_(box).m_82400_(1.0));
            String found = animals.stream().map(a -> a.m_6095_().m_147048_()).toList().toString();
            boolean right;
            // The long house must bring two animals of the single kind VillageAnimals picks for
            // its origin, and both must pass the same mob flag check.
            if (piece == VillagePiece.LONG_HOUSE) {
                // Two of one kind, and of the kind the farmhouse's place gives.
                right = animals.size() == 2
                        && animals.get(0).m_6095_() == animals.get(1).m_6095_()
                        && animals.get(0).m_6095_() == VillageAnimals.kindFor(origin)
                        && animals.stream().allMatch(Mob::m_21532_);
            } else {
                // A cat, or a tame wolf without an owner, marked with its place in the village.
                right = animals.size() == 1 && animals.get(0).m_21532_() && animals.get(0).m_21536_()
                        && animals.get(0).getPersistentData().m_128441_("inocruise_village_place")
                        && (animals.get(0) instanceof Cat
                            || animals.get(0) instanceof Wolf w && w.m_21824_() && w.m_21805_() == null);
            }
            // Cleared before the assertion can throw.
            animals.forEach(Entity::m_146870_);
            // Civilians and blocks are cleared before the check as well, so a failure does not
            // leave them for the next piece.
            level.m_45976_(CivilianEntity.class, AABB.m_82321_(box).m_82400_(2.0)).forEach(Entity::m_146870_);
            BlockPos.m_121976_(box.m_162395_(), origin.m_123342_() - 50, box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())
                    .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));
            // The names of whatever animals were found are carried into the message.
            helper.m_246336_(right, piece + " came with " + found);
        }

        // The animals are not all alike: across forty farmhouses every farm kind turns up.
        Set<EntityType<?>> kinds = new HashSet<>();
        // Forty spread-out positions, x stepping 17 and z stepping 5; the kinds they give must
        // cover every kind in the farm list.
        for (int i = 0; i < 40; i++) {
            kinds.add(VillageAnimals.kindFor(new BlockPos(i * 17, 64, i * 5)));
        }
        helper.m_246336_(kinds.size() == VillageAnimals.FARM.size(),
                "forty farmhouses keep only " + kinds);
        helper.m_177412_();
    }

    /** The houses smoke, the square's bell hangs and rings at dawn and dusk, and the night lies between. */
    @GameTest(m_177046_ = FLOOR)
    public static void villagesSmokeAndRing(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        var plain = new StructurePlaceSettings();

        // Collects the pieces with exactly one chimney cap, the ones counted as having a smoking
        // chimney.
        Set<VillagePiece> smoking = EnumSet.noneOf(VillagePiece.class);
        for (var piece : VillagePiece.values()) {
            var file = level.m_215082_().m_230407_(piece.template()).orElseThrow();
            // Cap positions come from the template, not from a placed piece, so the check depends
            // only on the files.
            var caps = file.m_74603_(BlockPos.f_121853_, plain, (Block) CruiseBlocks.CHIMNEY_CAP.get());
            // A chimney cap sits on its stack of brick: anything else is a mistake in the file.
            Set<BlockPos> bricks = new HashSet<>();
            file.m_74603_(BlockPos.f_121853_, plain, Blocks.f_50076_).forEach(b -> bricks.add(b.f_74675_()));
            // The town hall may hold two caps and the manor three, any other piece one; each cap
            // must sit right on a brick block in the same file.
            helper.m_246336_(caps.size() <= (piece == VillagePiece.TOWN_HALL ? 2
                            : piece == VillagePiece.MANOR ? 3 : 1)
                            && caps.stream().allMatch(c -> bricks.contains(c.f_74675_().m_7495_())),
                    piece + " has " + caps.size() + " chimney caps, or one that is not on a brick stack");
            // A piece with two or three caps is not added, so only single-cap pieces meet the
            // smoking requirement below.
            if (caps.size() == 1) {
                smoking.add(piece);
            }
        }
        // Every house, the tavern and the restaurant must be in that set.
        helper.m_246336_(smoking.containsAll(VillagePiece.HOUSES) && smoking.contains(VillagePiece.TAVERN)
                && smoking.contains(VillagePiece.RESTAURANT),
                "only " + smoking + " have a chimney that smokes");
        // The chimneys smoke less in the dead of night.
        helper.m_246336_(ChimneyCapBlock.puff(6_000L) > ChimneyCapBlock.puff(18_000L)
                        && ChimneyCapBlock.puff(35_000L) == 0.11F,
                "the chimneys do not smoke less in the dead of night");

        // The square rings once at dawn and once at dusk — the two ends of the civilians' night.
        long dawn = 0L;
        // Dawn and dusk as times within one day; the bell cases below pass much larger times.
        long dusk = 12_500L;
        // The cases require: a window crossing day 24000 rings for dawn; a window ending on 84500,
        // which is three days of 24000 and 12500 more, rings for dusk; a window starting on 12500
        // does not, so the start is excluded and the end included; a window over several days
        // still rings; a backward or empty window never rings.
        helper.m_246336_(VillageBell.came(23_990L, 24_010L, dawn) && VillageBell.came(84_490L, 84_500L, dusk)
                        && !VillageBell.came(100L, 200L, dawn) && !VillageBell.came(12_500L, 12_501L, dusk)
                        && VillageBell.came(5_000L, 101_000L, dusk)
                        && !VillageBell.came(24_010L, 23_990L, dawn) && !VillageBell.came(7L, 7L, dawn),
                "the bell does not ring once at dawn and once at dusk");
        // The civilians' night runs from the dusk bell to the dawn bell.
        helper.m_246336_(!VillageBell.night(0L) && !VillageBell.night(12_499L)
                        && VillageBell.night(12_500L) && VillageBell.night(23_999L)
                        && !VillageBell.night(219_000L),
                "the civilians' night does not lie between the dusk bell and the dawn bell");

        // The square hangs the bell under its beam, whatever way it is turned.
        for (int turn = 0; turn < 4; turn++) {
            // Each turn lays the square at the same corner, higher than the other pieces, and
            // clears it before the next.
            BlockPos corner = helper.m_177449_(new BlockPos(0, 110, 0));
            // The origin is worked out by the plan for this turn, so the square's box comes out at
            // the same corner whichever way it faces.
            BlockPos origin = VillagePlan.origin(VillagePiece.MARKET_SQUARE, turn, corner.m_123341_(), corner.m_123343_(), corner.m_123342_());
            var put = new VillageBuildingPiece(level.m_215082_(), VillagePiece.MARKET_SQUARE,
                    origin, VillagePlan.rotation(turn));
            // Laid chunk by chunk like the other pieces, so the bell is placed the same way as in
            // a real village.
            var box = put.m_73547_();
            for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
                for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                    var chunk = new ChunkPos(cx, cz);
                    put.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                            level.f_46441_, new BoundingBox(chunk.m_45604_(), corner.m_123342_() - 2, chunk.m_45605_(),
                                    chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
                }
            }

            // The bell hangs from the ceiling under a solid block and rings; the air over it does not.
            BlockPos bell = put.at(9, 3, 16);
            // The bell's cell is given in the piece's own coordinates and turned with the piece
            // through at(), so the same numbers fit every turn.
            var there = level.m_8055_(bell);
            // Hanging means a bell block attached to the ceiling with a solid block right above
            // it.
            boolean hangs = there.m_60734_() instanceof BellBlock
                    && there.m_61143_(BellBlock.f_49680_) == BellAttachType.CEILING
                    && level.m_8055_(bell.m_7494_()).m_280296_();
            // Ringing must report success and leave the bell's block entity in its ringing state.
            boolean rang = VillageBell.ring(level, bell)
                    && level.m_7702_(bell) instanceof BellBlockEntity b && b.f_58814_;
            // Three blocks above is open air; ringing there must report failure.
            boolean silent = !VillageBell.ring(level, bell.m_6630_(3));

            // Cleared before the assertions can throw.
            level.m_45976_(Mob.class,
                    AABB.m_82321_(box).m_82400_(2.0)).forEach(Entity::m_146870_);
            // Mobs and blocks are cleared before the checks throw, so a failed turn leaves nothing
            // behind.
            BlockPos.m_121976_(box.m_162395_(), corner.m_123342_() - 50, box.m_162398_(),
                            box.m_162399_(), box.m_162400_(), box.m_162401_())
                    .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));
            helper.m_246336_(hangs, "turned " + turn + ", no bell under its beam at " + bell + ": " + there);
            helper.m_246336_(rang && silent, "turned " + turn + ", the bell rang " + rang
                    + ", the air over it stayed silent " + silent);
        }
        helper.m_177412_();
    }

    /**
     * The port has its boats moored to it, one of them a fishing boat, and a boat taken away
     * by a player in survival mode is counted as a theft once.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void thePortHasItsBoats(GameTestHelper helper) {
        // The level is used for the placed port and for the two fake players below.
        ServerLevel level = helper.m_177100_();

        // Some ports have a second boat, and some do not.
        int withTwo = 0;
        for (int i = 0; i < 40; i++) {
            // Forty positions spread in x and z, some of them at negative z.
            withTwo += VillageBoats.second(new BlockPos(i * 13, 60, i * 7 - 90)) ? 1 : 0;
        }
        // Strictly between 10 and 30 of 40 ports have a second boat, so neither answer is taken by
        // every port.
        helper.m_246336_(withTwo > 10 && withTwo < 30,
                withTwo + " ports of 40 have a second boat");
        // A boat more than twelve blocks from its mooring is taken.
        BlockPos mooring = new BlockPos(100, 63, 100);
        // The two z values straddle twelve blocks from the mooring block's centre: 112.4 is 11.9
        // past z = 100.5 and 112.6 is 12.1. The point (91, 91) is 9.5 off on both axes, about 13.4
        // away.
        helper.m_246336_(!VillageBoats.taken(mooring, 100.5, 112.4)
                        && VillageBoats.taken(mooring, 100.5, 112.6)
                        && VillageBoats.taken(mooring, 91.0, 91.0),
                "a boat is not taken at twelve blocks from its mooring");

        // The port, laid, holds the boats drawn for its place.
        BlockPos origin = helper.m_177449_(new BlockPos(0, 170, 0));
        // The port is laid high above the floor, chunk by chunk like the other pieces.
        var put = new VillageBuildingPiece(level.m_215082_(), VillagePiece.PORT, origin, Rotation.NONE);
        var box = put.m_73547_();
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
            for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                var chunk = new ChunkPos(cx, cz);
                put.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                        level.f_46441_, new BoundingBox(chunk.m_45604_(), origin.m_123342_() - 2, chunk.m_45605_(),
                                chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
            }
        }

        // Boats are looked for in the port's box grown by two, stretched eight blocks further down
        // for those floating lower.
        var boats = level.m_45976_(HullBoatEntity.class,
                AABB.m_82321_(box).m_82400_(2.0).m_82363_(0.0, -8.0, 0.0));
        // Whether this port should have a second boat comes from the same call on its origin as
        // the count above.
        boolean two = VillageBoats.second(origin);
        String found = boats.stream().map(b -> b.getPattern() + " " + b.getHull() + " moored "
                + VillageBoats.mooring(b)).toList().toString();
        // One or two boats as drawn, exactly one a fishing boat, every one reinforced and moored
        // to a point inside the port's box.
        boolean right = boats.size() == (two ? 2 : 1)
                && boats.stream().filter(b -> b.getPattern()
                        == HullBoatEntity.Pattern.FISHING).count() == 1
                && boats.stream().allMatch(b -> b.getHull()
                        == HullBoatEntity.Hull.REINFORCED
                        && VillageBoats.mooring(b) != null && box.m_71051_(VillageBoats.mooring(b)));
        // Once taken is once counted, and never for a player in creative mode.
        boolean theft = false;
        // The theft checks need a moored boat, so they run only when the port came out right.
        if (right) {
            // The first boat found is taken, and its mooring is kept aside for both theft calls.
            var boat = boats.get(0);
            BlockPos at = VillageBoats.mooring(boat);
            // Fake players with random ids, one in creative and one in survival mode.
            var builder = FakePlayerFactory.get(level,
                    new GameProfile(UUID.randomUUID(), "builder"));
            builder.m_143403_(GameType.CREATIVE);
            var thief = FakePlayerFactory.get(level,
                    new GameProfile(UUID.randomUUID(), "thief"));
            thief.m_143403_(GameType.SURVIVAL);
            // The builder's take is not a theft and leaves the mooring; the thief's is, and clears
            // the mooring, so a later call finds no mooring to count again.
            theft = !VillageBoats.theft(builder, boat, at) && VillageBoats.mooring(boat) != null
                    && VillageBoats.theft(thief, boat, at) && VillageBoats.mooring(boat) == null;
        }
        // Boats and blocks are cleared before the checks can throw.
        boats.forEach(Entity::m_146870_);
        BlockPos.m_121976_(box.m_162395_(), origin.m_123342_() - 50, box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_())
                .forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50));

        // The message names the boats that turned up, with pattern, hull and mooring.
        helper.m_246336_(right, "a port that should have " + (two ? "two boats" : "one boat")
                + " came with " + found);
        helper.m_246336_(theft, "a theft is not counted once, or is counted to a player in creative mode");
        helper.m_177412_();
    }

    /**
     * A village knows its places: its square, its tavern, its pier or its mill, and one
     * workshop on each trade building's ground.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aVillageKnowsItsPlaces(GameTestHelper helper) {
        // Thirty seeds, even ones on the coast and odd ones inland.
        for (int seed = 0; seed < 30; seed++) {
            boolean coast = seed % 2 == 0;
            // On even seeds the sea lies at z from 30 on, the same shore as the facing test; land
            // stands at 66.
            var plan = VillagePlan.plan(ground((x, z) -> coast && z >= 30, (x, z) -> 66),
                    0, 0, RandomSource.m_216335_(seed));
            helper.m_246336_(plan != null, "no village, seed " + seed);
            // Places derived from the plan: square, tavern, pier or mill, and one workshop per
            // trade building.
            var places = VillagePlaces.of(plan);

            // A place counts as inside its building when it lies in the box and one block above
            // the building's level.
            helper.m_246336_(within(plan, VillagePiece.MARKET_SQUARE, places.square())
                            && within(plan, VillagePiece.TAVERN, places.tavern()),
                    "the square or the tavern is not where its building is, seed " + seed + ": " + places);
            // A coastal village has a pier on its port and no mill; an inland one has a mill on
            // its windmill and no pier.
            helper.m_246336_(coast ? within(plan, VillagePiece.PORT, places.pier()) && places.mill() == null
                            : within(plan, VillagePiece.WINDMILL, places.mill()) && places.pier() == null,
                    "the pier or the mill is not where it should be, seed " + seed + ": " + places);

            // The workshop count must equal the count of trade buildings, and each workshop must
            // lie on one of them.
            var trades = plan.buildings.stream()
                    .filter(b -> VillagePiece.TRADES.contains(b.piece())).toList();
            helper.m_246336_(places.workshops().size() == trades.size(),
                    places.workshops().size() + " workshops for " + trades.size()
                            + " trade buildings, seed " + seed);
            for (var workshop : places.workshops()) {
                helper.m_246336_(trades.stream().anyMatch(b -> inside(b, workshop)),
                        "a workshop's front is on no trade building's ground, seed " + seed);
            }

            // What is written down is what is read back.
            helper.m_246336_(VillagePlaces.load(places.save()).equals(places),
                    "the places are not read back as saved");
        }
        // Reached once every seed's places have passed.
        helper.m_177412_();
    }

    /**
     * Inclusive x and z test against the box, with the height fixed one above the building's
     * level, where its places stand.
     */
    private static boolean inside(VillagePlan.Building b, BlockPos pos) {
        return pos.m_123341_() >= b.box()[0] && pos.m_123341_() <= b.box()[2]
                && pos.m_123343_() >= b.box()[1] && pos.m_123343_() <= b.box()[3]
                && pos.m_123342_() == b.level() + 1;
    }

    /**
     * A null position, for a place a village lacks, never counts as within.
     */
    private static boolean within(VillagePlan plan, VillagePiece piece, @Nullable BlockPos pos) {
        return pos != null && plan.buildings.stream()
                .anyMatch(b -> b.piece() == piece && inside(b, pos));
    }

    /**
     * How many placements in the draw are of the given piece.
     */
    private static int count(List<VillageLayout.Placement> drawn, VillagePiece piece) {
        return (int) drawn.stream().filter(p -> p.piece() == piece).count();
    }

    /**
     * Made-up ground for the planner: the sea predicate picks water cells, the land function gives
     * the height everywhere else.
     */
    private static VillagePlan.Ground ground(BiPredicate<Integer, Integer> sea, IntBinaryOperator land) {
        return new VillagePlan.Ground() {
            @Override
            public int top(int x, int z) {
                // Sea cells report a top of 50, below the sea level of 63, so the planner sees
                // water thirteen blocks deep.
                return sea.test(x, z) ? 50 : land.applyAsInt(x, z);
            }

            @Override
            public boolean water(int x, int z) {
                return sea.test(x, z);
            }

            @Override
            public int seaLevel() {
                // A fixed sea level for every made-up ground in these tests.
                return 63;
            }
        };
    }

    /** A coastal village faces its sea; no village goes up on steep ground, in the sea or on a narrow spit. */
    @GameTest(m_177046_ = FLOOR)
    public static void villagesFaceTheirSea(GameTestHelper helper) {
        // One seeded random is shared by all plans below, so each plan's outcome depends on what
        // the earlier plans drew.
        var random = RandomSource.m_216335_(512L);

        // The sea lies to the south: a coastal village facing south, its port reaching out to sea.
        var south = VillagePlan.plan(ground((x, z) -> z >= 30, (x, z) -> 66), 0, 0, random);
        // Sea from z = 30 on: the plan must be coastal and unturned.
        helper.m_246336_(south != null && south.frame == VillageLayouts.COASTAL && south.turn == 0,
                "the sea to the south did not make a coastal village facing south");
        for (var b : south.buildings) {
            if (b.piece() == VillagePiece.PORT) {
                // The port's box must start on land, before z = 30, and run past z = 40 into the
                // sea; its origin is set its own ground height below sea level.
                helper.m_246336_(b.box()[1] < 30 && b.box()[3] > 40,
                        "the port does not reach from the shore out to sea: " + Arrays.toString(b.box()));
                helper.m_246336_(b.origin().m_123342_() == 63 - VillagePiece.PORT.ground,
                        "the port is not at sea level");
            } else if (!b.piece().inWater()) {
                // Every building not meant for water keeps its box short of the shore and stands
                // on the land's top at 66.
                helper.m_246336_(b.box()[3] < 30, b.piece() + " stands in the sea: " + Arrays.toString(b.box()));
                helper.m_246336_(b.origin().m_123342_() == 66, b.piece() + " is not on the land's top");
            }
        }

        // The sea lies to the west: the village turns with it.
        var west = VillagePlan.plan(ground((x, z) -> x <= -26, (x, z) -> 66), 0, 0, random);
        // Sea west of x = -26 must turn the village once, and no land building may reach into that
        // sea.
        helper.m_246336_(west != null && west.frame == VillageLayouts.COASTAL && west.turn == 1,
                "the sea to the west did not turn the village west");
        for (var b : west.buildings) {
            if (!b.piece().inWater()) {
                helper.m_246336_(b.box()[0] > -26, b.piece() + " stands in the western sea: " + Arrays.toString(b.box()));
            }
        }

        // Land all round: an inland village.
        var inland = VillagePlan.plan(ground((x, z) -> false, (x, z) -> 70), 0, 0, random);
        // With no sea the plan must use the inland frame.
        helper.m_246336_(inland != null && inland.frame == VillageLayouts.INLAND,
                "land all round did not make an inland village");

        // No village on a steep hillside, nor in the sea.
        helper.m_246336_(VillagePlan.plan(ground((x, z) -> false, (x, z) -> 70 + (x / 2)), 0, 0, random) == null,
                "a village went up on a steep hillside");
        // Sea everywhere must refuse a village.
        helper.m_246336_(VillagePlan.plan(ground((x, z) -> true, (x, z) -> 70), 0, 0, random) == null,
                "a village went up in the sea");
        // A narrow spit: a village would stand with its houses over the water.
        helper.m_246336_(VillagePlan.plan(ground((x, z) -> Math.abs(x) > 8, (x, z) -> 66), 0, 0, random) == null,
                "a village went up on a narrow spit, its houses over the water");
        helper.m_177412_();
    }

    /** A written-down village answers for its ground, and a walker's new chunks are charted. */
    @GameTest(m_177046_ = FLOOR)
    public static void theListAnswersForAVillageAndOneWhoMovesIsFollowed(GameTestHelper helper) {
        // The village's ground is the box from test cells (3, 1, 3) to (4, 4, 4), two by two
        // columns, four high.
        ServerLevel level = helper.m_177100_();
        BlockPos low = helper.m_177449_(new BlockPos(3, 1, 3));
        BlockPos high = helper.m_177449_(new BlockPos(4, 4, 4));
        // One block above the box's low corner, so inside the ground.
        BlockPos in = low.m_7494_();
        // Outside the box, one step beyond it on both x and z.
        BlockPos out = helper.m_177449_(new BlockPos(1, 2, 1));
        // The id is the low corner packed into a long and mixed with a fixed number; the monster
        // test mixes in a different one, so the two tests do not share an id.
        long id = low.m_121878_() ^ 0x645L;
        // The level's list of known villages, into which this test writes its own.
        var known = KnownVillages.of(level);
        // Checked before noting, so any later yes comes from the village written here.
        helper.m_246336_(!VillagePeace.inVillage(level, in), "a village stands there before it is written down");
        // Places with only a square, at the inside point, and no workshops.
        known.note(id, new VillagePlaces(in, null, null, null, List.of()), 5);
        // The ground box is set apart from the note, and the village checks below are made against
        // it.
        known.ground(id, BoundingBox.m_162375_(low, high));

        // Inside the village's ground, and a block beside it.
        boolean inside = VillagePeace.inVillage(level, in);
        // Answers are gathered first and checked after the village is killed, so a failing check
        // leaves no village behind.
        boolean beside = VillagePeace.inVillage(level, out);

        // The village the ground belongs to, if any.
        Long whose = VillageCrimes.village(level, in);
        // The inside point must be claimed by this id, and the point beside it by no village.
        Long nobodys = VillageCrimes.village(level, out);

        // A walker's chunks are charted as he goes.
        var walker = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "cruise-walker"));
        // One end-of-tick event reused for every beat of the fake walker.
        var beat = new TickEvent.PlayerTickEvent(
                TickEvent.Phase.END, walker);
        walker.f_19797_ = 10;
        // He stands in his first chunk for two beats.
        walker.m_7678_(out.m_123341_() + 0.5, out.m_123342_(), out.m_123343_() + 0.5, 0.0F, 0.0F);
        // Two beats in the first chunk, then the check requires explored to answer false for the
        // chunk he stands in.
        Navigation.travelled(beat);
        Navigation.travelled(beat);
        boolean first = !Navigation.explored(walker, level.m_46472_(), walker.m_146902_());
        // Then he moves 80 blocks, five chunks, south.
        walker.m_7678_(out.m_123341_() + 0.5, out.m_123342_(), out.m_123343_() + 80 + 0.5, 0.0F, 0.0F);
        // Eighty blocks is five chunks of sixteen; one beat after the move, the same answer is
        // required for the new chunk.
        Navigation.travelled(beat);
        boolean second = !Navigation.explored(walker, level.m_46472_(), walker.m_146902_());

        // Killed before the checks, so the village does not outlast the test.
        known.kill(id, 0L);
        helper.m_246336_(inside && !beside,
                "the list's village: in it " + inside + ", a block beside it " + beside);
        helper.m_246336_(whose != null && whose == id && nobodys == null,
                "the list's village is " + whose + " and the ground beside it " + nobodys + ", not "
                        + id + " and nobody's");
        helper.m_246336_(first, "the chunk a player first stood in was not charted");
        helper.m_246336_(second, "one who moved five chunks was taken for one standing still: "
                + "his new chunk was not charted");
        helper.m_177412_();
    }

    /** Monsters that come of themselves are kept out of a living village, and only those. */
    @GameTest(m_177046_ = FLOOR)
    public static void noMonsterSpawnsInALivingVillage(GameTestHelper helper) {
        // Same ground box as the list test, written under its own id.
        ServerLevel level = helper.m_177100_();
        BlockPos low = helper.m_177449_(new BlockPos(3, 1, 3));
        BlockPos high = helper.m_177449_(new BlockPos(4, 4, 4));
        BlockPos in = low.m_7494_();
        BlockPos out = helper.m_177449_(new BlockPos(1, 2, 1));
        long id = low.m_121878_() ^ 0x681L;
        var known = KnownVillages.of(level);
        known.note(id, new VillagePlaces(in, null, null, null, List.of()), 5);
        known.ground(id, BoundingBox.m_162375_(low, high));

        var zombie = EntityType.f_20501_;
        var natural = MobSpawnType.NATURAL;
        StringBuilder wrong = new StringBuilder();
        // Each failed expectation is appended to one message, so a single final check reports
        // every failure at once.
        BiConsumer<String, Boolean> must = (what, ok) -> wrong.append(ok ? "" : what + "; ");

        // A natural zombie spawn inside the village's ground is kept out.
        must.accept("a zombie on the square is let in",
                VillagePeace.keepsOut(level, zombie, natural, in, false));
        // The sky over the village counts too.
        must.accept("a phantom in the sky over it is let in",
                VillagePeace.keepsOut(level, EntityType.f_20509_, natural, in.m_6630_(30), false));
        // The point beside the box and a point three below its low corner are both let in.
        must.accept("a zombie beside the village is kept out",
                !VillagePeace.keepsOut(level, zombie, natural, out, false));
        // A cave under the village does not count.
        must.accept("a zombie in a cave under it is kept out",
                !VillagePeace.keepsOut(level, zombie, natural, low.m_6625_(3), false));

        // Spawns that are asked for are let in.
        for (var how : List.of(MobSpawnType.SPAWNER, MobSpawnType.SPAWN_EGG,
                MobSpawnType.COMMAND, MobSpawnType.EVENT)) {
            // Spawns from a spawner, an egg, a command or an event are not kept out, even on the
            // square.
            must.accept("a zombie by " + how + " is kept out", !VillagePeace.keepsOut(level, zombie, how, in, false));
        }
        // And so is a spawn whose type is not known.
        must.accept("a zombie nobody says how it came is kept out",
                !VillagePeace.keepsOut(level, zombie, null, in, false));
        // Animals are let in.
        must.accept("a cow is kept out",
                !VillagePeace.keepsOut(level, EntityType.f_20557_, natural, in, false));

        // The server's setting lets the monsters in; by default it does not.
        must.accept("a zombie is kept out where the server lets monsters in",
                !VillagePeace.keepsOut(level, zombie, natural, in, true));
        // The monsters-in-villages setting must be off by default.
        must.accept("the setting lets monsters in by default",
                !CruiseConfig.MONSTERS_IN_VILLAGES.get());

        // Through the real event: a natural spawn joins the world beside the square, not on it.
        var inside = (Zombie) zombie.m_20615_(level);
        inside.m_7678_(in.m_123341_() + 0.5, in.m_123342_(), in.m_123343_() + 0.5, 0.0F, 0.0F);
        // Each zombie goes through the spawn-finalizing event before it is added, as a real spawn
        // would.
        ForgeEventFactory.onFinalizeSpawn(inside, level, level.m_6436_(in), natural, null, null);
        // Whether the level accepted the zombie; the one on the square is expected to be turned
        // away.
        boolean joined = level.m_7967_(inside);
        var beside = (Zombie) zombie.m_20615_(level);
        beside.m_7678_(out.m_123341_() + 0.5, out.m_123342_(), out.m_123343_() + 0.5, 0.0F, 0.0F);
        ForgeEventFactory.onFinalizeSpawn(beside, level, level.m_6436_(out), natural, null, null);
        // The zombie beside the village must join.
        boolean besideJoined = level.m_7967_(beside);
        // A summoned zombie is let in on the square.
        var summoned = (Zombie) zombie.m_20615_(level);
        summoned.m_7678_(in.m_123341_() + 0.5, in.m_123342_(), in.m_123343_() + 0.5, 0.0F, 0.0F);
        ForgeEventFactory.onFinalizeSpawn(summoned, level, level.m_6436_(in),
                MobSpawnType.COMMAND, null, null);
        // A command-made zombie on the square must also join.
        boolean summonedJoined = level.m_7967_(summoned);
        // Removed, so that none stays in the world.
        inside.m_146870_();
        beside.m_146870_();
        summoned.m_146870_();

        // What joined, and a dead village keeps nothing out.
        must.accept("a zombie of the night joined the world on the square", !joined);
        must.accept("a zombie of the night did not join the world beside the village", besideJoined);
        must.accept("a zombie summoned on the square did not join the world", summonedJoined);
        // Killing the village ends its protection: a natural zombie inside the old ground is no
        // longer kept out.
        known.kill(id, 0L);
        must.accept("a zombie is kept out of a dead village",
                !VillagePeace.keepsOut(level, zombie, natural, in, false));
        // Passes only if no expectation added to the message.
        helper.m_246336_(wrong.length() == 0, wrong.toString());
        helper.m_177412_();
    }
}
