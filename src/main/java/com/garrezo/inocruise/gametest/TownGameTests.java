package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.navigation.SeaChartItem;
import com.garrezo.inocruise.navigation.StructureGroup;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillageLayouts;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNames;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillageSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiPredicate;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Game tests for towns: their layout, where they are planned and placed, how often places are drawn
 *  a town, their people, and how charts, names and the world's list of villages tell them apart. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TownGameTests {
    private TownGameTests() {}

    /** A ground of the test's own: a sea where the predicate is true, a height anywhere else. */
    private static VillagePlan.Ground ground(final BiPredicate<Integer, Integer> sea, final IntBinaryOperator land) {
        return new VillagePlan.Ground() {
            // Water is given a top of 50, below the sea level of 63, so every sea column lies
            // under the surface.
            @Override public int top(int x, int z) { return sea.test(x, z) ? 50 : land.applyAsInt(x, z); }
            @Override public boolean water(int x, int z) { return sea.test(x, z); }
            @Override public int seaLevel() { return 63; }
        };
    }

    /** Level land at height 70 with no water. */
    private static final VillagePlan.Ground LEVEL = ground((x, z) -> false, (x, z) -> 70);
    /** Multiplier that spreads the dice seeds apart. */
    private static final long FAR = -7046029254386353131L;

    /** A plan written out as a string, so two plans can be compared; "none" for no plan. */
    private static String told(final VillagePlan plan) {
        // "none" is what the lake and cliff checks compare against to tell a refused village.
        if (plan == null) return "none";
        // Two plans compare equal only if their frame size, turn, occupant and every building, in
        // order, match.
        final StringBuilder out = new StringBuilder(plan.frame.size() + " turn " + plan.turn + " " + plan.occupant);
        for (final VillagePlan.Building b : plan.buildings) {
            out.append('|').append(b.piece()).append(' ').append(b.rotation()).append(' ').append(b.origin().m_123344_())
                    .append(b.child() ? " child" : "");
        }
        return out.toString();
    }

    /** How many of the drawn placements are of the given piece. */
    private static int count(final List<VillageLayout.Placement> drawn, final VillagePiece piece) {
        return (int) drawn.stream().filter(p -> p.piece() == piece).count();
    }

    private static final String FLOOR = "empty";

    /** A town's layout has every trade once, one square, tavern and hall, the keeper it was drawn with,
     *  its coastal or inland pieces, and nothing outside its frame or touching anything else. */
    @GameTest(m_177046_ = "empty")
    public static void aTownHasAWorkshopOfEveryTrade(final GameTestHelper helper) {
        for (final VillageLayout.Frame frame : List.of(VillageLayouts.COASTAL_TOWN, VillageLayouts.INLAND_TOWN)) {
            final VillageLayout.Frame village = frame.coastal() ? VillageLayouts.COASTAL : VillageLayouts.INLAND;
            helper.m_246336_(frame.size() == VillageSize.TOWN && village.size() == VillageSize.VILLAGE, "the frames do not say what they are");
            // One trade plot per trade.
            helper.m_246336_(frame.trades().size() == VillagePiece.TRADES.size(), "a town has " + frame.trades().size() + " trade plots");
            // A town has between half again plus three and two and a half times its village's plots.
            final int villageHomes = village.trades().size() + village.houses().size();
            final int townHomes = frame.trades().size() + frame.houses().size();
            // Integer division rounds both bounds down. A village with 10 plots needs a town of 18
            // to 25 plots (10 * 3 / 2 + 3 = 18, 10 * 5 / 2 = 25).
            helper.m_246336_(townHomes >= villageHomes * 3 / 2 + 3 && townHomes <= villageHomes * 5 / 2,
                    "a town has " + townHomes + " plots where its village has " + villageHomes);
            for (int seed = 0; seed < 1000; seed++) {
                // The guest cycles through the marine post, the pirate den and none.
                final VillagePiece guest = seed % 3 == 0 ? VillagePiece.MARINE_POST : seed % 3 == 1 ? VillagePiece.PIRATE_DEN : null;
                final List<VillageLayout.Placement> drawn = VillageLayout.draw(frame, RandomSource.m_216335_(seed), guest);
                final String where = (frame.coastal() ? "coastal" : "inland") + " town " + seed;
                // One square, one tavern, one hall.
                helper.m_246336_(count(drawn, VillagePiece.TAVERN) == 1 && count(drawn, VillagePiece.MARKET_SQUARE) == 1
                        && count(drawn, VillagePiece.TOWN_HALL) == 1, where + " has not one square, one tavern and one hall");
                // Every trade exactly once, and only the keeper it was drawn with.
                final Set<VillagePiece> trades = EnumSet.noneOf(VillagePiece.class);
                for (final VillageLayout.Placement p : drawn) {
                    if (VillagePiece.TRADES.contains(p.piece())) {
                        // Adding to the set returns false for a trade already seen, so a second
                        // copy fails here.
                        helper.m_246336_(trades.add(p.piece()), where + " has two of " + p.piece());
                    }
                }
                helper.m_246336_(trades.size() == VillagePiece.TRADES.size(),
                        where + " has " + trades.size() + " trades of " + VillagePiece.TRADES.size());
                helper.m_246336_(count(drawn, VillagePiece.MARINE_POST) == (guest == VillagePiece.MARINE_POST ? 1 : 0)
                        && count(drawn, VillagePiece.PIRATE_DEN) == (guest == VillagePiece.PIRATE_DEN ? 1 : 0),
                        where + " has not the keepers it was drawn with");
                // A coastal town has its port, shipyard and stilt house; an inland one a windmill and no port.
                if (frame.coastal()) {
                    helper.m_246336_(count(drawn, VillagePiece.PORT) == 1 && count(drawn, VillagePiece.SHIPYARD) == 1
                            && count(drawn, VillagePiece.STILT_HOUSE) == 1, where + " lacks its port, shipyard or stilt house");
                } else {
                    helper.m_246336_(count(drawn, VillagePiece.WINDMILL) == 1 && count(drawn, VillagePiece.PORT) == 0,
                            where + " lacks its windmill, or has a port");
                }
                // Every piece inside the frame, and no two touching.
                for (int i = 0; i < drawn.size(); i++) {
                    final int[] boxA = drawn.get(i).box();
                    // A box is read as min x, min z, max x, max z, with the max corners inclusive,
                    // so a max equal to the width or depth already sticks out.
                    helper.m_246336_(boxA[0] >= 0 && boxA[1] >= 0 && boxA[2] < frame.width() && boxA[3] < frame.depth(),
                            where + ": " + drawn.get(i).piece() + " sticks out of the frame");
                    for (int j = i + 1; j < drawn.size(); j++) {
                        final int[] boxB = drawn.get(j).box();
                        // Pieces count as apart only with at least one free block between them. If
                        // one box ends at x 5, another starting at x 7 is apart (6 < 7), but one
                        // starting at x 6 touches (6 < 6 fails), though the two do not overlap.
                        final boolean apart = boxA[2] + 1 < boxB[0] || boxB[2] + 1 < boxA[0]
                                || boxA[3] + 1 < boxB[1] || boxB[3] + 1 < boxA[1];
                        helper.m_246336_(apart, where + ": " + drawn.get(i).piece() + " touches " + drawn.get(j).piece());
                    }
                }
            }
        }
        // A village has four to six trades, and every one of those counts turns up.
        final Set<Integer> counts = new TreeSet<>();
        for (int seed = 0; seed < 200; seed++) {
            counts.add((int) VillageLayout.draw(VillageLayouts.INLAND, RandomSource.m_216335_(seed), null).stream()
                    .filter(placement -> VillagePiece.TRADES.contains(placement.piece())).count());
        }
        // The set must equal exactly 4, 5 and 6: any other count fails, and so does a count that
        // never turns up in 200 seeds.
        helper.m_246336_(counts.equals(Set.of(4, 5, 6)), "villages have " + counts + " trades");
        helper.m_177412_();
    }

    /** A town keeps its village's fixed pieces at the same places round the middle, shares its village's
     *  square in every turn, and stays within 135 blocks of its middle, inland and on a shore. */
    @GameTest(m_177046_ = "empty")
    public static void aTownStandsRoundAVillagesHeart(final GameTestHelper helper) {
        for (final VillageLayout.Frame town : List.of(VillageLayouts.COASTAL_TOWN, VillageLayouts.INLAND_TOWN)) {
            final VillageLayout.Frame village = town.coastal() ? VillageLayouts.COASTAL : VillageLayouts.INLAND;
            // The village's fixed pieces and the town's own, the village's at the same offsets.
            helper.m_246336_(town.fixed().size() == village.fixed().size() + VillagePiece.TOWNS_OWN.size(),
                    "a town has not its village's own pieces and four of its own");
            for (int i = 0; i < village.fixed().size(); i++) {
                final VillageLayout.Fixed townFixed = town.fixed().get(i);
                final VillageLayout.Fixed villageFixed = village.fixed().get(i);
                // Coastal frames measure z from the sea, inland ones from the middle.
                final int townZ = town.coastal() ? townFixed.z() - town.seaZ() : townFixed.z() - town.centreZ();
                final int villageZ = village.coastal() ? villageFixed.z() - village.seaZ() : villageFixed.z() - village.centreZ();
                helper.m_246336_(townFixed.piece() == villageFixed.piece() && townFixed.turn() == villageFixed.turn()
                                && townFixed.x() - town.centreX() == villageFixed.x() - village.centreX()
                                && townZ == villageZ,
                        "a town's " + townFixed.piece() + " is not where its village's is");
            }
            // The village's middle is its frame's middle.
            helper.m_246336_(village.centreX() == village.width() / 2
                    && (village.coastal() || village.centreZ() == village.depth() / 2), "a village's middle is not its frame's");
        }
        // For every turn, a village and a town from the same dice share their square, and the town
        // stays near its middle.
        for (int turn = 0; turn < 4; turn++) {
            VillagePlan village = null;
            VillagePlan town = null;
            // Stops as soon as both a village and a town with this turn have been found, after at
            // most 64 seeds.
            for (int seed = 0; seed < 64 && (village == null || town == null); seed++) {
                // The village and the town use the same seed, so the two plans come from the same
                // dice.
                final VillagePlan villageCandidate = VillagePlan.plan(LEVEL, 0, 0, RandomSource.m_216335_(seed * FAR));
                final VillagePlan townCandidate = VillagePlan.plan(LEVEL, 0, 0,
                        RandomSource.m_216335_(seed * FAR), VillageSize.TOWN);
                helper.m_246336_(villageCandidate != null && townCandidate != null, "level land refused a place, seed " + seed);
                // Keeps the last candidate with the wanted turn; the others leave the earlier find
                // in place.
                village = villageCandidate.turn == turn ? villageCandidate : village;
                town = townCandidate.turn == turn ? townCandidate : town;
            }
            helper.m_246336_(village != null && town != null, "no place turned " + turn + " in 64");
            helper.m_246336_(town.frame == VillageLayouts.INLAND_TOWN && village.frame == VillageLayouts.INLAND, "the frames are not the sizes'");
            helper.m_246336_(town.squareX == village.squareX && town.squareZ == village.squareZ,
                    "turned " + turn + ", a town's square is at " + town.squareX + ", " + town.squareZ
                            + " and a village's at " + village.squareX + ", " + village.squareZ);
            for (final VillagePlan.Building building : town.buildings) {
                for (final int corner : building.box()) {
                    // The plans are made at 0, 0, so a box corner's value is its distance from the
                    // middle along that axis.
                    helper.m_246336_(Math.abs(corner) <= 135,
                            building.piece() + " of a town lies " + corner + " blocks from its middle");
                }
            }
        }
        // On a straight shore to the south, at any distance, a town is coastal and unturned, and its
        // base, ship and camp stay near its middle.
        for (int shore = 14; shore <= 44; shore += 2) {
            final int coast = shore;
            final VillagePlan.Ground land = new VillagePlan.Ground() {
                @Override public int top(final int x, final int z) { return z >= coast ? 50 : 66; }
                @Override public boolean water(final int x, final int z) { return z >= coast; }
                @Override public int seaLevel() { return 63; }
                // This ground also reports its water as ocean, which the other grounds here do not
                // override.
                @Override public boolean ocean(final int x, final int z) { return z >= coast; }
            };
            for (int seed = 0; seed < 24; seed++) {
                final VillagePlan shoreTown = VillagePlan.plan(land, 0, 0, RandomSource.m_216335_(seed), VillageSize.TOWN);
                helper.m_246336_(shoreTown != null && shoreTown.frame == VillageLayouts.COASTAL_TOWN && shoreTown.turn == 0,
                        "no town on a straight shore " + shore + " blocks off");
                for (final int[] box : new int[][]{
                        shoreTown.base == null ? null : shoreTown.base.box(),
                        shoreTown.ship == null ? null : shoreTown.ship.box(),
                        shoreTown.camp == null ? null : shoreTown.camp.box()}) {
                    // A base, ship or camp the plan lacks gives no corners to check.
                    for (final int corner : box == null ? new int[0] : box) {
                        helper.m_246336_(Math.abs(corner) <= 135, "something of a coastal town lies " + corner
                                + " blocks from its middle, the shore " + coast + " off");
                    }
                }
            }
        }
        helper.m_177412_();
    }

    /** A place drawn a town becomes one only where the land and its neighbours leave it room; otherwise
     *  it is the village the same dice give. A place drawn a village is that village and asks nothing. */
    @GameTest(m_177046_ = "empty")
    public static void aRefusedTownIsTheVillageItAlwaysWas(final GameTestHelper helper) {
        // The same world seed, 638, is used for the names below.
        final long seed = 638L;
        // Land only within 64 blocks of the middle, water beyond.
        final VillagePlan.Ground lake = ground((x, z) -> Math.max(Math.abs(x), Math.abs(z)) > 64, (x, z) -> 70);
        // Land rising three blocks for every block beyond 62 from the middle.
        final VillagePlan.Ground cliff = ground((x, z) -> false, (x, z) -> 70 + 3 * Math.max(0, Math.max(Math.abs(x), Math.abs(z)) - 62));
        int towns = 0;
        int villages = 0;
        for (int i = 0; i < 400; i++) {
            // The same 400 places, 34 chunks apart along a diagonal, are used again below for the
            // rolls.
            final ChunkPos start = new ChunkPos(i * 34 + 5, -i * 34 + 11);
            final boolean drawnTown = VillageSize.drawn(seed, start, false) == VillageSize.TOWN;
            // The plan with no size, from the same dice as the placing, is the village this place
            // would be.
            final String before = told(VillagePlan.plan(LEVEL, 0, 0, RandomSource.m_216335_(i * FAR)));
            // Neighbours that always answer yes leave the town every room it asks for.
            final VillagePlan placed = VillagePlan.place(LEVEL, 0, 0, seed, start, taken -> true,
                    RandomSource.m_216335_(i * FAR));
            helper.m_246336_(placed != null, "level land gave no place");
            if (drawnTown) {
                towns++;
                // Level land with room gives a town.
                helper.m_246336_(placed.frame.size() == VillageSize.TOWN, "a place drawn a town on level land with room is a " + placed.frame.size());
                // Asked twice, the same town.
                helper.m_246336_(told(VillagePlan.place(LEVEL, 0, 0, seed, start, taken -> true,
                        RandomSource.m_216335_(i * FAR))).equals(told(placed)), "a town is not the same asked twice");
                // With no room, the place is the village.
                helper.m_246336_(told(VillagePlan.place(LEVEL, 0, 0, seed, start, taken -> false,
                        RandomSource.m_216335_(i * FAR))).equals(before), "a town with no room is not the village the site gave");
                // On land a town does not fit, the place is the village that land gives.
                for (final VillagePlan.Ground land : List.of(lake, cliff)) {
                    final String village = told(VillagePlan.plan(land, 0, 0, RandomSource.m_216335_(i * FAR)));
                    helper.m_246336_(!village.equals("none"), "the heart's land refused a village");
                    helper.m_246336_(VillagePlan.plan(land, 0, 0, RandomSource.m_216335_(i * FAR),
                            VillageSize.TOWN) == null, "a town went up in a lake or up a cliff");
                    helper.m_246336_(told(VillagePlan.place(land, 0, 0, seed, start, taken -> true,
                            RandomSource.m_216335_(i * FAR))).equals(village), "a town the land refused is not the village the site gave");
                }
            } else {
                villages++;
                // A place drawn a village builds the village and never asks about room.
                final boolean[] asked = {false};
                // A one-element array lets the lambda record that it was called, since a local
                // variable it captures cannot be assigned.
                helper.m_246336_(told(VillagePlan.place(LEVEL, 0, 0, seed, start, taken -> { asked[0] = true; return true; },
                        RandomSource.m_216335_(i * FAR))).equals(before), "a place drawn a village is not the village the site gave");
                helper.m_246336_(!asked[0], "a place drawn a village asked whether it had room for a town");
            }
        }
        // About 128 of the 400 places are drawn a town.
        final int share = 128;
        // 128 is 32 per cent of 400, the inland share; every place not drawn a town must count as
        // a village.
        helper.m_246336_(towns >= share - 50 && towns <= share + 50 && villages == 400 - towns, towns + " places of 400 were drawn a town");
        // By the sea a number under 69 makes a town; inland, a number under 32.
        final VillagePlan.Ground coast = ground((x, z) -> z >= 30, (x, z) -> 66);
        int between = 0;
        for (int i = 0; i < 400; i++) {
            final ChunkPos start = new ChunkPos(i * 34 + 5, -i * 34 + 11);
            final int roll = VillageSize.roll(seed, start);
            final VillagePlan onCoast = VillagePlan.place(coast, 0, 0, seed, start, taken -> true, RandomSource.m_216335_(i * FAR));
            final VillagePlan inland = VillagePlan.place(LEVEL, 0, 0, seed, start, taken -> true, RandomSource.m_216335_(i * FAR));
            // Each boolean is turned into 1 or 0 so that "is a town" must match "roll under 69" in
            // both directions.
            helper.m_246336_(onCoast != null && onCoast.frame.coastal()
                    && (onCoast.frame.size() == VillageSize.TOWN ? 1 : 0) == (roll < 69 ? 1 : 0),
                    "a place by the sea of number " + roll + " is a " + (onCoast == null ? "nothing" : onCoast.frame.size()));
            helper.m_246336_(inland != null && (inland.frame.size() == VillageSize.TOWN ? 1 : 0) == (roll < 32 ? 1 : 0),
                    "a place inland of number " + roll + " is a " + (inland == null ? "nothing" : inland.frame.size()));
            // Counts the rolls from 32 up to 68, where a coastal and an inland place disagree.
            // About 37 of every 100 rolls land there, so 400 places give roughly 148, well above
            // the bound of 60.
            between += roll >= Math.min(32, 69) && roll < Math.max(32, 69) ? 1 : 0;
        }
        // Enough places fall between the two shares for the check above to mean something.
        helper.m_246336_(between > 60, "only " + between + " places of 400 had a number between the two shares");
        // Nothing goes up where there is only sea.
        helper.m_246336_(VillagePlan.place(ground((x, z) -> true, (x, z) -> 70), 0, 0, seed, new ChunkPos(0, 0),
                taken -> true, RandomSource.m_216335_(1L)) == null, "a place went up in the sea");
        helper.m_177412_();
    }

    /** Places are drawn towns at an even rate across the world: each place has one fixed number its size
     *  is drawn by, a town inland is one by the sea too, and towns spread evenly over rows and columns. */
    @GameTest(m_177046_ = "empty")
    public static void placesAreDrawnTownsEvenly(final GameTestHelper helper) {
        for (final long seed : new long[]{ 0L, 1L, -7411L, 20261005L, 8675309112233L }) {
            int towns = 0;
            int bySea = 0;
            final int[] rows = new int[30];
            final int[] columns = new int[30];
            // 30 rows of 400 places.
            for (int i = 0; i < 30; i++) {
                for (int j = 0; j < 400; j++) {
                    // The small j % 7 and i % 5 shifts keep the places off a perfectly regular
                    // grid, 34 chunks apart in each direction.
                    final ChunkPos start = new ChunkPos(i * 34 - 500 + j % 7, j * 34 - 6000 + i % 5);
                    final VillageSize drawn = VillageSize.drawn(seed, start, false);
                    // The roll is asked for twice so that a number that changes between calls
                    // fails the check.
                    final int roll = VillageSize.roll(seed, start);
                    // One fixed number from 0 to 99 per place, and the size is drawn by it.
                    helper.m_246336_(roll >= 0 && roll < 100 && roll == VillageSize.roll(seed, start)
                            && drawn == VillageSize.drawn(roll, false), "a place has not one number, or is not drawn by it");
                    // A place drawn a town inland is a town by the sea too.
                    helper.m_246336_(drawn != VillageSize.TOWN || VillageSize.drawn(seed, start, true) == VillageSize.TOWN,
                            "a place drawn a town inland would not be one by the sea");
                    // Counts by-sea towns across all places, not just those drawn a town inland.
                    bySea += VillageSize.drawn(seed, start, true) == VillageSize.TOWN ? 1 : 0;
                    if (drawn == VillageSize.TOWN) {
                        towns++;
                        rows[i]++;
                        columns[j % 30]++;
                    }
                }
            }
            // Within 280 of the expected counts inland and by the sea.
            final int share = 3840;
            // The expected counts are the two shares of 12 000 places: 32 per cent inland gives
            // 3840, and 69 per cent by the sea gives 8280.
            helper.m_246336_(Math.abs(towns - share) <= 280 && Math.abs(bySea - 8280) <= 280,
                    "seed " + seed + ": " + towns + " towns drawn in 12 000 places inland, for "
                            + share + "; " + bySea + " by the sea");
            // Every row and column within 50 of 128.
            for (int i = 0; i < 30; i++) {
                // 128 is 32 per cent of a row's 400 places. A column, taken as j % 30, gathers 13
                // or 14 values of j over 30 rows, so 390 to 420 places, near enough to 400 for the
                // same bound.
                helper.m_246336_(Math.abs(rows[i] - 128) <= 50 && Math.abs(columns[i] - 128) <= 50,
                        "seed " + seed + ": " + rows[i] + " towns in a row of 400, "
                                + columns[i] + " in a column of 400");
            }
        }
        helper.m_177412_();
    }

    /** An inland town beside a lake turns to the lake's side, keeps out of it, asks its neighbours about
     *  its whole frame and is refused where they leave no room. Villages there still take all four turns,
     *  and towns on level land do too. */
    @GameTest(m_177046_ = "empty")
    public static void anInlandTownTurnsToItsLand(final GameTestHelper helper) {
        // Water to the north, east, south and west in turn.
        final List<BiPredicate<Integer, Integer>> lakes = List.of(
                (x, z) -> z < -44,
                (x, z) -> x > 44,
                (x, z) -> z > 44,
                (x, z) -> x < -44);
        // The lake index doubles as the expected turn: 0 north, 1 east, 2 south, 3 west.
        for (int side = 0; side < 4; side++) {
            final VillagePlan.Ground land = ground(lakes.get(side), (x, z) -> 70);
            final Set<Integer> villageTurns = new TreeSet<>();
            for (int k = 0; k < 24; k++) {
                // Every area the neighbours are asked about; the last one is the town's.
                final List<int[]> asked = new ArrayList<>();
                final VillagePlan town = VillagePlan.plan(land, 0, 0, RandomSource.m_216335_(k * FAR),
                        VillageSize.TOWN, box -> asked.add(box));
                helper.m_246336_(town != null && town.frame == VillageLayouts.INLAND_TOWN, "no town beside a lake to side " + side + ", dice " + k);
                // The town turns to the lake's side, and no building stands in the lake.
                helper.m_246336_(town.turn == side, "a lake to side " + side + " turned a town " + town.turn);
                for (final VillagePlan.Building building : town.buildings) {
                    // Only the middle of each building's box is tested against the lake, not its
                    // whole area.
                    helper.m_246336_(!lakes.get(side).test((building.box()[0] + building.box()[2]) / 2,
                            (building.box()[1] + building.box()[3]) / 2), building.piece() + " of a town stands in the lake");
                }
                // The last area asked about is the town's whole frame, turned.
                final int[] taken = asked.get(asked.size() - 1);
                final VillageLayout.Frame frame = VillageLayouts.INLAND_TOWN;
                // The whole inland town frame, from 0, 0 to its inclusive far corner, turned about
                // its centre by the lake's side.
                final int[] wanted = VillagePlan.rect(new int[]{0, 0, frame.width() - 1, frame.depth() - 1},
                        frame.centreX(), frame.centreZ(), side, 0, 0);
                helper.m_246336_(Arrays.equals(taken, wanted),
                        "a town's neighbours were asked about " + Arrays.toString(taken));
                // Neighbours that leave no room refuse the town.
                helper.m_246336_(VillagePlan.plan(land, 0, 0, RandomSource.m_216335_(k * FAR), VillageSize.TOWN,
                        box -> false) == null, "a town went up where its neighbours left it no room");
                // The same dice still give a village.
                final VillagePlan village = VillagePlan.plan(land, 0, 0, RandomSource.m_216335_(k * FAR));
                helper.m_246336_(village != null, "the lake refused a village");
                villageTurns.add(village.turn);
            }
            // Beside a lake, villages must still take all four turns over the 24 seeds, even
            // though towns there always face the lake.
            helper.m_246336_(villageTurns.size() == 4, "beside a lake, villages turned only " + villageTurns);
        }
        // On level land, towns take all four turns.
        final Set<Integer> turns = new TreeSet<>();
        for (int k = 0; k < 24; k++) turns.add(VillagePlan.plan(LEVEL, 0, 0, RandomSource.m_216335_(k * FAR), VillageSize.TOWN).turn);
        helper.m_246336_(turns.size() == 4, "on level land, towns turned only " + turns);
        helper.m_177412_();
    }

    /** A town holds roughly twice a village's people and more children, and lists every workshop; places
     *  keep their size through a save, and places saved without one have none. A coastal town's port
     *  reaches out to sea while its land pieces stay on land. */
    @GameTest(m_177046_ = "empty")
    public static void aTownHasTwiceAVillagesPeople(final GameTestHelper helper) {
        final StructureTemplateManager templates = helper.m_177100_().m_215082_();
        // Index 0 collects the villages' people and index 1 the towns', as read by the ratio check
        // further down. That holds only while VillageSize has exactly two values, VILLAGE declared
        // before TOWN.
        int[] people = new int[2];
        for (int seed = 0; seed < 40; seed++) {
            // The same dice planned as each size.
            for (VillageSize size : VillageSize.values()) {
                final VillagePlan plan = VillagePlan.plan(LEVEL, 0, 0, RandomSource.m_216335_(seed * FAR), size);
                helper.m_246336_(plan != null && plan.frame.size() == size, "no " + size + " on level land");
                final VillagePlaces places = VillagePlaces.of(plan);
                int here = 0;
                int children = 0;
                for (final VillagePlan.Building building : plan.buildings) {
                    // Each building piece says how many live in it.
                    here += new VillageBuildingPiece(templates, building.piece(), building.origin(),
                            building.rotation(), building.child(), places, VillageLook.PLAINS).inhabitants();
                    children += building.child() ? 1 : 0;
                }
                people[size.ordinal()] += here;
                // The places keep their size, also through a save.
                helper.m_246336_(places.size() == size && VillagePlaces.load(places.save()).size() == size,
                        "a " + size + "'s places do not say what it is");
                if (size == VillageSize.TOWN) {
                    helper.m_246336_(here >= 30 && here <= 48, "a town of " + here + " people, seed " + seed);
                    helper.m_246336_(children >= 4 && children <= 6, "a town of " + children + " children");
                    helper.m_246336_(places.workshops().size() == VillagePiece.TRADES.size(),
                            "a town's places list " + places.workshops().size() + " workshops");
                } else {
                    helper.m_246336_(children >= 2 && children <= 3, "a village of " + children + " children");
                }
            }
        }
        // Towns hold between 1.7 and 2.6 times the villages' people.
        helper.m_246336_(people[1] >= people[0] * 17 / 10 && people[1] <= people[0] * 26 / 10,
                "40 towns have " + people[1] + " people and 40 villages " + people[0]);
        // Places saved without a size load with none.
        CompoundTag old = VillagePlaces.of(VillagePlan.plan(LEVEL, 0, 0, RandomSource.m_216335_(1L))).save();
        // Dropping the "Size" entry makes the save look like one written before places had sizes.
        old.m_128473_("Size");
        helper.m_246336_(VillagePlaces.load(old).size() == null && VillagePlaces.NONE.size() == null,
                "places saved before sizes have one");
        // With the sea to the south, the port reaches from the shore out to sea, and no land piece
        // stands in the water.
        final VillagePlan coast = VillagePlan.plan(ground((x, z) -> z >= 30, (x, z) -> 66), 0, 0,
                RandomSource.m_216335_(7L), VillageSize.TOWN);
        helper.m_246336_(coast != null && coast.frame == VillageLayouts.COASTAL_TOWN && coast.turn == 0, "the sea to the south gave no coastal town");
        for (final VillagePlan.Building building : coast.buildings) {
            if (building.piece() == VillagePiece.PORT) {
                // The port must start on land, north of the shore at z 30, and end more than 10
                // blocks out to sea.
                helper.m_246336_(building.box()[1] < 30 && building.box()[3] > 40,
                        "a town's port does not reach from the shore out to sea");
            } else if (!building.piece().inWater()) {
                // A land piece must end north of the shore at z 30.
                helper.m_246336_(building.box()[3] < 30, building.piece() + " of a town stands in the sea: " + Arrays.toString(building.box()));
            }
        }
        helper.m_177412_();
    }

    /** A chart to a town is named for a town, a chart to a village for the village group, and the town's
     *  chart is a map marked at the place. */
    @GameTest(m_177046_ = "empty")
    public static void aChartToATownSaysTown(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos place = helper.m_177449_(new BlockPos(640, 0, -380));
        final ItemStack village = SeaChartItem.draw(level, StructureGroup.VILLAGE, place);
        final ItemStack town = SeaChartItem.draw(level, StructureGroup.VILLAGE, place, SeaChartItem.TOWN);
        // The first argument of a chart's translated name is the kind of place it leads to.
        final Object villageKind = ((TranslatableContents) village.m_41786_().m_214077_()).m_237523_()[0];
        final Object townKind = ((TranslatableContents) town.m_41786_().m_214077_()).m_237523_()[0];
        helper.m_246336_(key((Component) townKind).equals("inocruise.sea_chart.town")
                && key((Component) villageKind).equals("inocruise.structure_group.village"),
                "the charts are named for " + villageKind + " and " + townKind);
        // The town's chart is a map with one mark.
        helper.m_246336_(town.m_150930_(Items.f_42573_) && town.m_41783_().m_128437_("Decorations", 10).size() == 1,
                "a town's chart is not a map marked at the place");
        helper.m_177412_();
    }

    /** The translation key of a name, or empty if the name is not translatable. */
    private static String key(final Component name) {
        final Object contents = name.m_214077_();
        // An empty key marks a name of its own; the names test relies on this to tell the two
        // kinds apart.
        return contents instanceof TranslatableContents said ? said.m_237508_() : "";
    }

    /** A name with no size is the name a place always had. A name of its own stays the same whatever the
     *  size; a name by a word says village or town by the size and keeps its word. */
    @GameTest(m_177046_ = "empty")
    public static void aTownsNameSaysTown(final GameTestHelper helper) {
        int words = 0;
        int oldTowns = 0;
        for (int i = 0; i < 600; i++) {
            final ChunkPos start = new ChunkPos(i * 7 - 300, 900 - i * 13);
            final Component before = VillageNames.name(638L, start);
            final Component none = VillageNames.name(638L, start, null);
            final Component village = VillageNames.name(638L, start, VillageSize.VILLAGE);
            final Component town = VillageNames.name(638L, start, VillageSize.TOWN);
            helper.m_246336_(before.equals(none), "a village with no size has not the name it had");
            final String beforeKey = key(before);
            if (beforeKey.isEmpty()) {
                // A name of its own does not change with the size.
                helper.m_246336_(before.equals(village) && before.equals(town),
                        "a name of its own changes with the place's size: " + before.getString());
            } else {
                words++;
                oldTowns += beforeKey.endsWith(".town") ? 1 : 0;
                // A name by a word says the size, with the same word.
                helper.m_246336_(key(village).equals("inocruise.village.name.village")
                        && key(town).equals("inocruise.village.name.town"),
                        "a word's name does not say what the place is: " + village.getString() + ", " + town.getString());
                // The first argument of a word's name is the word itself, which must survive into
                // both sized names.
                final Object word = ((TranslatableContents) before.m_214077_()).m_237523_()[0];
                helper.m_246336_(word.equals(((TranslatableContents) village.m_214077_()).m_237523_()[0])
                        && word.equals(((TranslatableContents) town.m_214077_()).m_237523_()[0]),
                        "the word of a name changes with the place's size");
            }
        }
        // Between 40 and 60 per cent of names are by a word, and a fifth to a half of those said Town
        // before sizes.
        helper.m_246336_(words >= 240 && words <= 360, words + " names of 600 are a word's");
        // Integer division: with 300 word names, 60 to 150 of them must have said Town.
        helper.m_246336_(oldTowns >= words / 5 && oldTowns <= words / 2,
                oldTowns + " of " + words + " names from before sizes say Town");
        helper.m_177412_();
    }

    /** The world's list of known villages keeps each place's size and whether it is a town, through later
     *  notes and through a save. */
    @GameTest(m_177046_ = "empty")
    public static void theWorldsListKeepsAPlacesSize(final GameTestHelper helper) {
        final KnownVillages known = new KnownVillages();
        final BlockPos square = new BlockPos(100, 70, 100);
        // A town, a village, and a place with no size.
        known.note(1L, new VillagePlaces(square, null, null, null, List.of(), VillageSize.TOWN), 38);
        known.note(2L, new VillagePlaces(square.m_122030_(400), null, null, null, List.of(), VillageSize.VILLAGE), 19);
        known.note(3L, new VillagePlaces(square.m_122030_(800), null, null, null, List.of()), 17);
        helper.m_246336_(known.get(1L).town() && known.get(1L).size() == VillageSize.TOWN
                && known.get(2L).size() == VillageSize.VILLAGE && !known.get(2L).town()
                && known.get(3L).size() == null && !known.get(3L).town(), "the list has not the sizes it was told");
        // Noting the town again without a size or people keeps it a town with its people, and adds
        // what is new.
        known.note(1L, new VillagePlaces(square, null, square.m_122020_(40), null, List.of()), 0);
        known.ground(1L, new BoundingBox(0, 60, 0, 200, 90, 200));
        known.kill(1L, 4000L);
        helper.m_246336_(known.get(1L).town() && known.get(1L).people() == 38 && known.get(1L).port()
                && known.get(1L).dead(), "a town written down again is no longer one, or lost what was known of it");
        // The sizes come back from a save.
        final KnownVillages back = KnownVillages.load(known.m_7176_(new CompoundTag()));
        helper.m_246336_(back.get(1L).size() == VillageSize.TOWN && back.get(2L).size() == VillageSize.VILLAGE
                && back.get(3L).size() == null && back.get(1L).equals(known.get(1L)), "the sizes did not come back from the save");
        helper.m_177412_();
    }
}
