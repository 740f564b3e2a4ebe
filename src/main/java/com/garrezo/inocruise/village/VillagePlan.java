package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/**
 * One village laid out in world terms: buildings, lanes, occupant, and the optional base, ship,
 * camp and wall gates.
 */
public final class VillagePlan {

    /** Range, in blocks from the centre, searched for the shore. */
    public static final int SHORE_NEAREST = 14;
    /**
     * Upper bound of the shore range. shoreDistance steps the same 14..44 span in twos.
     */
    public static final int SHORE_FARTHEST = 44;
    /** Max relief across the lots. */
    public static final int STEEPEST = 14;
    /** Lots that may stand mostly in water. */
    public static final int MOST_WET = 1;
    /** Max height difference of a base site's samples from the centre. */
    public static final int BASE_STEP = 6;
    /** Water depth below sea level the ship's berth needs. */
    public static final int SHIP_DRAFT = 4;
    /** Houses with children per village. */
    public static final int LEAST_CHILDREN = 2;
    /**
     * Upper bound of the same range; the child count is drawn from least to most, inclusive.
     */
    public static final int MOST_CHILDREN = 3;

    public static final int SURFACE = Integer.MIN_VALUE;

    /** Who holds the village. */
    public enum Occupant {
        NONE, POST, BASE, PIRATES, REVOLUTIONARIES;

        /** The guest piece the occupant brings into the layout, if any. */
        @Nullable
        public VillagePiece guest() {
            // Only a post or pirates add a piece to the layout; a base, revolutionaries and nobody
            // add none.
            return this == POST ? VillagePiece.MARINE_POST
                    : this == PIRATES ? VillagePiece.PIRATE_DEN : null;
        }
    }

    // roll%8: 0 base, 1–2 post, 3–4 pirates, 5 rebels, 6–7 nobody.
    public static Occupant occupant(int roll) {
        // laid passes nextInt(8), so each outcome takes that share of eighths: base 1/8, post 2/8,
        // pirates 2/8, rebels 1/8, nobody 2/8. A negative roll would give a post.
        return roll == 0 ? Occupant.BASE
                : roll <= 2 ? Occupant.POST
                : roll <= 4 ? Occupant.PIRATES
                : roll == 5 ? Occupant.REVOLUTIONARIES
                : Occupant.NONE;
    }

    /** The base rolled for this town, in world terms: rotation, stamp corner, clear-site box. */
    public record BaseSite(Rotation rotation, BlockPos origin, int[] box) {}

    /** The ship's berth for this town, in world terms: rotation, stamp corner, berth box, gangway cells. */
    public record ShipSite(Rotation rotation, BlockPos origin, int[] box, int[][] gangway) {}

    /**
     * Every query is in world coordinates; planning reads the terrain only through this.
     */
    public interface Ground {
        /** World-space surface height. */
        int top(int x, int z);

        /** World-space: is this column water. */
        boolean water(int x, int z);

        /** World-space: is this column open ocean; false unless overridden. */
        default boolean ocean(int x, int z) {
            return false;
        }

        /**
         * Lots are never levelled below this, and the centre may sit at most one block under it.
         */
        int seaLevel();
    }

    /** A placed piece with its world stamp: rotation, origin corner and world box. */
    public record Building(
            VillagePiece piece, Rotation rotation, BlockPos origin, int[] box, boolean child) {

        /** A piece-local footprint coordinate's world cell, via the placed piece's rotation. */
        public int[] cell(int fx, int fz) {
            int w = piece.width, d = piece.depth;
            // Box corner 0,1 is the world minimum. After a quarter-turn the piece spans depth
            // along x, so with d=3 at box x 10, cell (0,0) under CLOCKWISE_90 lands at x 12.
            return switch (rotation) {
                case CLOCKWISE_90 -> new int[] {box[0] + d - 1 - fz, box[1] + fx};
                case CLOCKWISE_180 -> new int[] {box[0] + w - 1 - fx, box[1] + d - 1 - fz};
                case COUNTERCLOCKWISE_90 -> new int[] {box[0] + fz, box[1] + w - 1 - fx};
                default -> new int[] {box[0] + fx, box[1] + fz};
            };
        }

        /** The world level of the piece's ground line. */
        public int level() {
            // Equals the ground height laid chose for the lot, because the origin's y was set to
            // that height minus piece.ground.
            return origin.m_123342_() + piece.ground;
        }
    }

    /** A street at its world position plus every ground cell it owns. */
    public record LaneCells(int[] cells, int minX, int minZ, int maxX, int maxZ) {}

    /** The wall in world terms, traced once on first request; null when the frame has no wall. */
    @Nullable
    public VillageWall.Laid wall(Ground ground) {
        // With no wall nothing is cached, and every call returns null.
        if (frame.wall().none()) return null;
        // Reads the volatile field once, so the unlocked path costs a single read.
        var laid = wall;
        if (laid == null) {
            synchronized (this) {
                if ((laid = wall) == null) {
                    // The ground of the first call decides the wall; later calls get that same
                    // trace whatever ground they pass.
                    laid = VillageWall.lay(frame.wall(), ground, anchorX, anchorZ, turn,
                            centreX, centreZ, gates);
                    wall = laid;
                }
            }
        }
        return laid;
    }

    /**
     * Volatile so the unlocked read sees a fully traced wall.
     */
    @Nullable
    private volatile VillageWall.Laid wall;

    public final VillageLayout.Frame frame;
    public final int turn;
    public final List<Building> buildings;
    public final List<LaneCells> lanes;
    /** Ground cells by street-front doorways. */
    public final List<LaneCells> doorways;
    public final Occupant occupant;
    public final int squareX, squareZ;
    /** The base, when one was rolled and its site is dry and flat; null otherwise. */
    @Nullable public final BaseSite base;
    /** The ship's berth, when the port looks out on open ocean over deep water. */
    @Nullable public final ShipSite ship;
    /** The revolutionaries' camp, when they hold the village and a site was found. */
    @Nullable public final Building camp;
    /** Wall gates, derived from the lanes. */
    public final List<VillageWall.Gate> gates;
    // The frame's anchor and the village centre, kept so the wall can be traced on demand.
    private final int anchorX, anchorZ, centreX, centreZ;

    private VillagePlan(VillageLayout.Frame frame, int turn, List<Building> buildings,
                        List<LaneCells> lanes, List<LaneCells> doorways, Occupant occupant,
                        @Nullable BaseSite base, @Nullable ShipSite ship,
                        @Nullable Building camp, List<VillageWall.Gate> gates,
                        int anchorX, int anchorZ, int centreX, int centreZ) {
        this.gates = gates;
        this.anchorX = anchorX;
        this.anchorZ = anchorZ;
        this.centreX = centreX;
        this.centreZ = centreZ;
        this.frame = frame;
        this.turn = turn;
        this.buildings = buildings;
        this.lanes = lanes;
        this.doorways = doorways;
        this.occupant = occupant;
        this.base = base;
        this.ship = ship;
        this.camp = camp;
        // Without a market square the square falls back to world 0,0, not the village centre.
        int[] square = buildings.stream()
                .filter(b -> b.piece() == VillagePiece.MARKET_SQUARE)
                .map(Building::box).findFirst().orElse(new int[] {0, 0, 0, 0});
        // The midpoint truncates toward zero; box x 10..18 gives 14, while x -7..-2 gives -4.
        this.squareX = (square[0] + square[2]) / 2;
        this.squareZ = (square[1] + square[3]) / 2;
    }

    /**
     * Entry t is (0,1) turned t times the way point turns, so the shore found at turn t lies on
     * the frame's +z side.
     */
    private static final int[][] DIRECTIONS = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}};

    /**
     * Mixed into the seed, so town dice don't repeat the plain seed's draws.
     */
    private static final long TOWN_SALT = 0x70574e5L;

    // Inset, in blocks, of the 3×3 ground samples from the frame's edges when ranking turns.
    private static final int LOOK_IN = 10;

    /** Max relief across a camp's footprint samples. */
    public static final int CAMP_ROUGH = 5;

    /** Dice keyed by the seed and the start chunk, so a town's draws repeat for the same site. */
    private static RandomSource townDice(long seed, ChunkPos start) {
        var dice = new WorldgenRandom(new LegacyRandomSource(0L));
        // Seeded from the salted seed and the chunk's x and z. The noble and plain town tries both
        // start from these same draws.
        dice.m_190068_(seed ^ TOWN_SALT, start.f_45578_, start.f_45579_);
        return dice;
    }

    @Nullable
    public static VillagePlan place(Ground ground, int cx, int cz, long seed, ChunkPos start,
                                    Predicate<int[]> room, RandomSource random) {
        // The village is planned first on the caller's random, and no room check applies to it.
        // When it fails there is no town either.
        VillagePlan village = plan(ground, cx, cz, random);
        if (village == null) return null;
        // Only a drawn town goes further; anything else keeps the village.
        if (VillageSize.drawn(seed, start, village.frame.coastal()) != VillageSize.TOWN) return village;
        // A noble town is tried first when drawn, then a plain town; the village stands if neither fits.
        VillagePlan town = VillageSize.noble(seed, start)
                ? plan(ground, cx, cz, townDice(seed, start), VillageSize.TOWN, room, true) : null;
        if (town == null) town = plan(ground, cx, cz, townDice(seed, start),
                VillageSize.TOWN, room, false);
        return town != null ? town : village;
    }

    @Nullable
    public static VillagePlan plan(Ground ground, int cx, int cz, RandomSource random) {
        return plan(ground, cx, cz, random, VillageSize.VILLAGE);
    }

    @Nullable
    public static VillagePlan plan(Ground ground, int cx, int cz, RandomSource random,
                                   VillageSize size) {
        return plan(ground, cx, cz, random, size, null);
    }

    @Nullable
    public static VillagePlan plan(Ground ground, int cx, int cz, RandomSource random,
                                   VillageSize size, @Nullable Predicate<int[]> room) {
        return plan(ground, cx, cz, random, size, room, false);
    }

    /**
     * @param room given the world footprint rectangle the plan would own, says whether
     *             generation may go ahead.
     * @param noble picks the noble town frames; only used for towns.
     */
    @Nullable
    public static VillagePlan plan(Ground ground, int cx, int cz, RandomSource random,
                                   VillageSize size, @Nullable Predicate<int[]> room, boolean noble) {
        // The centre must be dry and not below the sea.
        if (ground.water(cx, cz) || ground.top(cx, cz) < ground.seaLevel() - 1) return null;
        int[] coast = shore(ground, cx, cz);
        int turn = coast[0];
        int shore = coast[1];
        // A turn of -1 means no open shore was found.
        if (turn >= 0) {
            // Shore found: the coastal frame faces the water, anchored at the shore distance.
            VillageLayout.Frame frame = size != VillageSize.TOWN
                    ? VillageLayouts.COASTAL
                    : (noble ? VillageLayouts.COASTAL_NOBLE_TOWN : VillageLayouts.COASTAL_TOWN);
            // This puts the frame's sea line the shore distance out from the centre. With seaZ 60
            // and a shore 20 away, the anchor is z 40.
            int anchorZ = frame.seaZ() - shore;
            // A coastal frame gets one try only: its turn is fixed by the shore.
            if (room != null && !room.test(taken(frame, frame.centreX(), anchorZ, turn, cx, cz))) return null;
            return laid(ground, cx, cz, random, size, frame, turn, frame.centreX(), anchorZ);
        }
        VillageLayout.Frame frame = size != VillageSize.TOWN
                ? VillageLayouts.INLAND
                : (noble ? VillageLayouts.INLAND_NOBLE_TOWN : VillageLayouts.INLAND_TOWN);
        // Drawn even for towns, where it sets the tie order among turns.
        turn = random.m_188503_(4);
        if (size != VillageSize.TOWN) {
            if (room != null && !room.test(taken(frame, frame.centreX(), frame.centreZ(), turn, cx, cz))) return null;
            return laid(ground, cx, cz, random, size, frame, turn, frame.centreX(), frame.centreZ());
        }
        // Towns try every turn, driest and flattest first.
        for (int tried : turns(ground, frame, cx, cz, turn)) {
            if (room != null && !room.test(taken(frame, frame.centreX(), frame.centreZ(), tried, cx, cz))) continue;
            VillagePlan town = laid(ground, cx, cz, random, size, frame, tried, frame.centreX(), frame.centreZ());
            if (town != null) return town;
        }
        return null;
    }

    /** The nearest shore among the four directions: {turn, distance}, or {-1, MAX} when none. */
    static int[] shore(Ground ground, int cx, int cz) {
        int turn = -1;
        int shore = Integer.MAX_VALUE;
        for (int t = 0; t < 4; t++) {
            // Passing the best so far lets later rays stop early. The strict < keeps the earlier
            // turn on ties.
            int s = shoreDistance(ground, cx, cz, DIRECTIONS[t][0], DIRECTIONS[t][1], shore);
            if (s < shore) {
                shore = s;
                turn = t;
            }
        }
        return new int[] {turn, shore};
    }

    /** The frame's footprint in world terms; coastal frames stop at the sea line. */
    private static int[] taken(VillageLayout.Frame frame, int ax, int az, int turn, int cx, int cz) {
        // A coastal frame claims depth only up to seaZ - 1, not the water side.
        return rect(new int[] {0, 0, frame.width() - 1,
                (frame.coastal() ? frame.seaZ() : frame.depth()) - 1}, ax, az, turn, cx, cz);
    }

    /** All four turns ranked by wet samples, then relief, over a 3×3 sample inside the frame;
     *  ties keep drawn order. */
    static int[] turns(Ground ground, VillageLayout.Frame frame, int cx, int cz, int drawn) {
        var turns = new int[] {0, 0, 0, 0};
        var looks = new long[] {0, 0, 0, 0};
        for (int k = 0; k < 4; k++) {
            turns[k] = (drawn + k) % 4;
            int lowest = Integer.MAX_VALUE;
            int highest = Integer.MIN_VALUE;
            int wet = 0;
            for (int i = 0; i <= 2; i++) {
                for (int j = 0; j <= 2; j++) {
                    // Samples the inset and the midpoint in each axis. For width 64 the x samples
                    // are 10, 31 and 53.
                    int[] at = point(LOOK_IN + (frame.width() - 1 - 2 * LOOK_IN) * i / 2,
                            LOOK_IN + (frame.depth() - 1 - 2 * LOOK_IN) * j / 2,
                            frame.centreX(), frame.centreZ(), turns[k], cx, cz);
                    if (ground.water(at[0], at[1])) wet++;
                    else {
                        lowest = Math.min(lowest, ground.top(at[0], at[1]));
                        highest = Math.max(highest, ground.top(at[0], at[1]));
                    }
                }
            }
            // One wet sample outweighs any relief under 1000, so dryness ranks first.
            looks[k] = wet * 1000L + Math.max(0, highest - lowest);
        }
        // An insertion sort that swaps only on strictly less, so equal scores keep drawn order.
        for (int a = 1; a < 4; a++)
            for (int b = a; b > 0 && looks[b] < looks[b - 1]; b--) {
                long look = looks[b];
                looks[b] = looks[b - 1];
                looks[b - 1] = look;
                int turn = turns[b];
                turns[b] = turns[b - 1];
                turns[b - 1] = turn;
            }
        return turns;
    }

    /** Lays out one village for a frame and turn; null when the ground or the roads don't fit. */
    @Nullable
    private static VillagePlan laid(Ground ground, int cx, int cz, RandomSource random,
                                    VillageSize size, VillageLayout.Frame frame,
                                    int turn, int ax, int az) {
        // Draws on random come in a fixed order: occupant, layout, child count, then child picks.
        // Moving one changes every village from the same seed.
        Occupant occupant = occupant(random.m_188503_(8));
        BaseSite base = occupant == Occupant.BASE ? baseSite(ground, frame, ax, az, turn, cx, cz) : null;
        // A base with no site falls back to a post.
        if (occupant == Occupant.BASE && base == null) occupant = Occupant.POST;
        ShipSite ship = (occupant == Occupant.PIRATES || occupant == Occupant.POST)
                ? shipSite(ground, frame, ax, az, turn, cx, cz) : null;
        // A berthed ship always means pirates.
        if (ship != null) occupant = Occupant.PIRATES;
        // With a ship the occupant needs no guest piece in the layout.
        var placements = VillageLayout.draw(frame, random, ship != null ? null : occupant.guest());
        var buildings = new ArrayList<Building>();

        int[][] worlds = new int[placements.size()][];
        int[] grounds = new int[placements.size()];
        var order = new ArrayList<Integer>();
        for (int i = 0; i < placements.size(); i++) {
            worlds[i] = rect(placements.get(i).box(), ax, az, turn, cx, cz);
            order.add(i);
        }
        // Farthest from the centre first.
        order.sort((a, b) -> Long.compare(far(worlds[b], cx, cz), far(worlds[a], cx, cz)));

        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        int wet = 0;
        for (int i : order) {
            var piece = placements.get(i).piece();
            // Water pieces count toward neither the relief nor the wet allowance.
            if (piece.inWater()) {
                // Water pieces sit at sea level.
                grounds[i] = ground.seaLevel();
                continue;
            }
            grounds[i] = median(ground, worlds[i]);
            lowest = Math.min(lowest, grounds[i]);
            highest = Math.max(highest, grounds[i]);
            // The relief is the spread of lot heights so far; more than STEEPEST (14) rejects the
            // layout.
            if (highest - lowest > STEEPEST) return null;
            // A lot standing mostly in water counts against the size's wet allowance.
            if (inWater(ground, worlds[i]) && ++wet > size.mostWet()) return null;
        }
        for (int i = 0; i < placements.size(); i++) {
            var p = placements.get(i);
            // Adds the piece's own turn to the frame's, modulo 4.
            int finalTurn = (p.turn() + turn) % 4;
            buildings.add(new Building(p.piece(), rotation(finalTurn),
                    origin(p.piece(), finalTurn, worlds[i][0], worlds[i][1],
                            grounds[i] - p.piece().ground), worlds[i], false));
        }

        var rects = new ArrayList<int[]>();
        for (var lane : frame.lanes())
            rects.add(rect(new int[] {lane.x0(), lane.z0(), lane.x1(), lane.z1()}, ax, az, turn, cx, cz));
        // With a base, its access lane is laid too.
        var out = base != null ? frame.base().lane() : null;
        var roads = VillageRoads.lay(buildings, rects,
                out == null ? null
                        : rect(new int[] {out.x0(), out.z0(), out.x1(), out.z1()}, ax, az, turn, cx, cz));
        // Roads that can't be laid reject the whole layout.
        if (roads == null) return null;

        // Revolutionaries without a camp site leave the village to nobody.
        Building camp = occupant == Occupant.REVOLUTIONARIES ? campSite(ground, frame, ax, az, turn, cx, cz) : null;
        if (occupant == Occupant.REVOLUTIONARIES && camp == null) occupant = Occupant.NONE;
        buildings.clear();
        // From here on, indices follow the roads' building list, not the placements.
        buildings.addAll(roads.buildings());
        // Some random houses get children.
        var houses = new ArrayList<Integer>();
        for (int i = 0; i < buildings.size(); i++)
            if (VillagePiece.HOUSES.contains(buildings.get(i).piece())) houses.add(i);
        // Capped at the house count. Requires mostChildren ≥ leastChildren, or the bound passed to
        // nextInt is not positive.
        int children = Math.min(houses.size(),
                size.leastChildren() + random.m_188503_(size.mostChildren() - size.leastChildren() + 1));
        for (int n = 0; n < children; n++) {
            // remove(int) removes by index, so no house is picked twice.
            int i = houses.remove(random.m_188503_(houses.size()));
            var b = buildings.get(i);
            buildings.set(i, new Building(b.piece(), b.rotation(), b.origin(), b.box(), true));
        }
        List<VillageWall.Gate> gates = frame.wall().none() ? List.of()
                : List.copyOf(VillageWall.gates(frame.wall(), ground, ax, az, turn, cx, cz,
                        roads.lanes()));
        return new VillagePlan(frame, turn, buildings, roads.lanes(), roads.doorways(), occupant,
                base, ship, camp, gates, ax, az, cx, cz);
    }

    /** The base site, when its 3×3 samples are all dry and within {@link #BASE_STEP} of the
     *  centre's height; null otherwise. */
    @Nullable
    private static BaseSite baseSite(Ground ground, VillageLayout.Frame frame, int ax, int az, int turn, int cx, int cz) {
        int[] box = rect(frame.base().box(), ax, az, turn, cx, cz);
        int level = ground.top(cx, cz);
        for (int i = 0; i <= 2; i++)
            for (int j = 0; j <= 2; j++) {
                // Samples the corners, edge midpoints and centre; a box x 100..140 is sampled at
                // 100, 120 and 140.
                int x = box[0] + (box[2] - box[0]) * i / 2;
                int z = box[1] + (box[3] - box[1]) * j / 2;
                // Heights are measured against the village centre, not against each other.
                if (ground.water(x, z) || Math.abs(ground.top(x, z) - level) > BASE_STEP) return null;
            }
        // The base faces a quarter-turn back from the frame.
        int finalTurn = (VillageLayout.MarineBase.TURN + turn) % 4;
        return new BaseSite(rotation(finalTurn),
                origin(VillageLayout.MarineBase.FILE_WIDTH, VillageLayout.MarineBase.FILE_DEPTH, finalTurn, box[0], box[1], 0), box);
    }

    /** The first of the frame's camp spots, in an order keyed by the centre, that is dry,
     *  flat within {@link #CAMP_ROUGH} and near the centre's height; null when none fits. */
    @Nullable
    private static Building campSite(Ground ground, VillageLayout.Frame frame, int ax, int az, int turn, int cx, int cz) {
        var camps = frame.camps();
        int level = ground.top(cx, cz);
        for (int k = 0; k < camps.size(); k++) {
            // floorMod keeps the start index non-negative for negative coordinates. cx -3, cz 2
            // over 4 spots gives -59 mod 4 = 1, so spots 1, 2, 3, 0 are tried. An empty list skips
            // the loop.
            var camp = camps.get(Math.floorMod(cx * 31 + cz * 17 + k, camps.size()));
            int[] box = rect(camp.box(), ax, az, turn, cx, cz);
            int lowest = Integer.MAX_VALUE;
            int highest = Integer.MIN_VALUE;
            int wet = 0;
            for (int i = 0; i <= 2; i++)
                for (int j = 0; j <= 2; j++) {
                    int x = box[0] + (box[2] - box[0]) * i / 2;
                    int z = box[1] + (box[3] - box[1]) * j / 2;
                    if (ground.water(x, z)) wet++;
                    lowest = Math.min(lowest, ground.top(x, z));
                    highest = Math.max(highest, ground.top(x, z));
                }
            // Besides the spread, the midpoint of the lowest and highest samples must be within
            // STEEPEST of the centre's height.
            if (wet > 0 || highest - lowest > CAMP_ROUGH || Math.abs((lowest + highest) / 2 - level) > STEEPEST)
                continue;
            int finalTurn = (camp.turn() + turn) % 4;
            return new Building(VillagePiece.REV_CAMP, rotation(finalTurn),
                    origin(VillagePiece.REV_CAMP, finalTurn, box[0], box[1], median(ground, box)
                            - VillagePiece.REV_CAMP.ground), box, false);
        }
        return null;
    }

    /** The ship's berth, when the frame has one, its unturned port looks out on open ocean, and
     *  the berth is water at least {@link #SHIP_DRAFT} deep everywhere sampled. */
    @Nullable
    private static ShipSite shipSite(Ground ground, VillageLayout.Frame frame, int ax, int az, int turn, int cx, int cz) {
        var ship = frame.ship();
        VillageLayout.Fixed port = null;
        // If several ports are fixed, the last one is used.
        for (var f : frame.fixed()) if (f.piece() == VillagePiece.PORT) port = f;
        // Only an unturned port is accepted.
        if (ship == null || port == null || port.turn() != 0) return null;
        int[] jetty = point(port.x() + 6, port.z() + 12, ax, az, turn, cx, cz);
        // Ground.ocean defaults to false, so no ship is berthed unless the ground overrides it.
        if (!VillagePort.bySea(new BlockPos(jetty[0], 0, jetty[1]), ground::ocean)) return null;
        int[] box = rect(ship.box(), ax, az, turn, cx, cz);
        for (int i = 0; i <= 2; i++)
            for (int j = 0; j <= 2; j++) {
                int x = box[0] + (box[2] - box[0]) * i / 2;
                int z = box[1] + (box[3] - box[1]) * j / 2;
                // Depth is counted from seaLevel - 1. With sea level 63, a top of 58 gives 4 and
                // passes, but 59 gives 3 and fails.
                if (!ground.water(x, z) || ground.seaLevel() - 1 - ground.top(x, z) < SHIP_DRAFT) return null;
            }
        int[] file = rect(ship.file(), ax, az, turn, cx, cz);
        int[][] gangway = ship.gangway();
        int[][] cells = new int[gangway.length][];
        for (int i = 0; i < gangway.length; i++)
            cells[i] = point(gangway[i][0], gangway[i][1], ax, az, turn, cx, cz);
        return new ShipSite(rotation(turn), origin(VillageLayout.PirateShip.FILE_WIDTH, VillageLayout.PirateShip.FILE_DEPTH, turn, file[0], file[1], 0), box, cells);
    }

    /** Distance along a ray to the first water column within the shore range, or MAX when that
     *  water is not open: it must stay wet further out and on both flanks. */
    static int shoreDistance(Ground ground, int x, int z, int dx, int dz) {
        return shoreDistance(ground, x, z, dx, dz, Integer.MAX_VALUE);
    }

    /** As above, giving up once the distance reaches {@code nearer}. */
    static int shoreDistance(Ground ground, int x, int z, int dx, int dz, int nearer) {
        // The first wet column decides. If it isn't open, the answer is MAX, with no look farther
        // out. Since k must stay below nearer, a tie with a nearer result returns MAX.
        for (int k = SHORE_NEAREST; k <= SHORE_FARTHEST && k < nearer; k += 2) {
            int wx = x + dx * k;
            int wz = z + dz * k;
            if (!ground.water(wx, wz)) continue;
            boolean open = true;
            // Requires water 6, 12 and 18 blocks beyond along the ray.
            for (int more = 6; more <= 18 && open; more += 6)
                open = ground.water(x + dx * (k + more), z + dz * (k + more));
            // The ray turned a quarter, for the flank checks 16 to either side and 8 beyond.
            int sx = -dz;
            int sz = dx;
            open = open && ground.water(wx + dx * 8 + sx * 16, wz + dz * 8 + sz * 16)
                    && ground.water(wx + dx * 8 - sx * 16, wz + dz * 8 - sz * 16);
            return open ? k : Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    /** Frame-local rect (inclusive) → its world bounding box for a placement, via {@link #point}. */
    public static int[] rect(int[] r, int ax, int az, int turn, int cx, int cz) {
        int[] a = point(r[0], r[1], ax, az, turn, cx, cz);
        int[] b = point(r[2], r[3], ax, az, turn, cx, cz);
        // Rotation can swap corners, so min and max are taken again.
        return new int[] {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
    }

    /** Frame-local point about its anchor, rotated by {@code turn} quarter-turns, offset to world. */
    public static int[] point(int x, int z, int ax, int az, int turn, int cx, int cz) {
        int dx = x - ax;
        int dz = z - az;
        // Each quarter-turn maps (dx, dz) to (-dz, dx): (5, 0) becomes (0, 5), then (-5, 0). A
        // negative turn leaves the point unturned.
        for (int i = 0; i < turn; i++) {
            int t = dx;
            dx = -dz;
            dz = t;
        }
        return new int[] {cx + dx, cz + dz};
    }

    /** World stamp corner for a rotated placement whose box starts at x, z. */
    public static BlockPos origin(VillagePiece piece, int turn, int x, int z, int y) {
        return origin(piece.width, piece.depth, turn, x, z, y);
    }

    /** Same, from an explicit width and depth. */
    public static BlockPos origin(int width, int depth, int turn, int x, int z, int y) {
        // Moves the stamp corner to where the rotated piece starts. Width 7 and depth 5 at turn 1
        // from x 10 give x 14.
        return switch (turn) {
            case 1 -> new BlockPos(x + depth - 1, y, z);
            case 2 -> new BlockPos(x + width - 1, y, z + depth - 1);
            case 3 -> new BlockPos(x, y, z + width - 1);
            default -> new BlockPos(x, y, z);
        };
    }

    public static Rotation rotation(int turn) {
        return switch (turn) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    private static long far(int[] box, int cx, int cz) {
        // Long, so squaring a large offset can't overflow.
        long dx = (box[0] + box[2]) / 2 - cx;
        long dz = (box[1] + box[3]) / 2 - cz;
        return dx * dx + dz * dz;
    }

    private static int median(Ground ground, int[] box) {
        // Inset one block from each edge; the middle of the five sorted heights is taken.
        int[] ys = {
                ground.top(box[0] + 1, box[1] + 1), ground.top(box[2] - 1, box[1] + 1),
                ground.top(box[0] + 1, box[3] - 1), ground.top(box[2] - 1, box[3] - 1),
                ground.top((box[0] + box[2]) / 2, (box[1] + box[3]) / 2),
        };
        Arrays.sort(ys);
        // Lots never sit below sea level.
        return Math.max(ys[2], ground.seaLevel());
    }

    /** Four corners and centre: at least three wet is water. */
    private static boolean inWater(Ground ground, int[] box) {
        int[][] at = {
                {box[0] + 1, box[1] + 1}, {box[2] - 1, box[1] + 1},
                {box[0] + 1, box[3] - 1}, {box[2] - 1, box[3] - 1},
                {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2},
        };
        int wet = 0;
        for (int[] p : at) if (ground.water(p[0], p[1])) wet++;
        // Three of the five samples are needed, so a lot merely touching water isn't counted.
        return wet >= 3;
    }
}
