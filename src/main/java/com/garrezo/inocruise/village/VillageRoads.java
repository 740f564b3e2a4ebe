package com.garrezo.inocruise.village;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;

/**
 * Gives every lane and doorway cell of a village plan a road height.
 *
 * <p>Buildings are taken in order — those in water first, then the market square,
 * then the rest by how close their doors are to the square. Each building on dry
 * ground may be moved up or down by at most {@link #MOST_SHIFT} blocks so that its
 * doors fit the bounds left by the buildings before it. The cells between doors are
 * smoothed, rounded to whole blocks, and lowered wherever a cell stands more than
 * one block above a neighbour.
 */
final class VillageRoads {

    /** Most blocks a building may be moved up or down to meet its roads. */
    static final int MOST_SHIFT = 3;

    /** Furthest a doorway path is laid out in front of a door, in blocks. */
    static final int LONGEST_DOORWAY = 10;

    /**
     * Rounds of neighbour averaging applied to free cells.
     */
    private static final int SMOOTHING = 150;
    /**
     * Order is +z, -x, -z, +x; beside[c][s] follows the same order.
     */
    private static final int[][] SIDES = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}};
    /**
     * Marks unreachable cells and open bounds. A quarter of the int range keeps sums such as a
     * level plus a distance far from overflow.
     */
    private static final int NONE = Integer.MAX_VALUE / 4;

    /**
     * lanes holds the input lanes in order, then the outward lane if given. doorways has one entry
     * per building whose way is non-empty.
     */
    record Laid(List<VillagePlan.Building> buildings, List<VillagePlan.LaneCells> lanes,
            List<VillagePlan.LaneCells> doorways) {
    }

    private VillageRoads() {
    }

    /**
     * Lays the network, or returns {@code null} when a building's doors cannot be
     * fitted to the roads already set, or only by moving it more than
     * {@link #MOST_SHIFT} blocks.
     */
    @Nullable
    static Laid lay(List<VillagePlan.Building> buildings, List<int[]> lanes, @Nullable int[] outward) {
        // Lane cells are indexed first, so any index below laneCells is lane paving.
        Map<Long, Integer> index = new HashMap<>();
        List<int[]> cells = new ArrayList<>();

        for (int[] lane : lanes) {
            for (int x = lane[0]; x <= lane[2]; x++) {
                for (int z = lane[1]; z <= lane[3]; z++) {
                    // Cells under any building box are left out. A cell shared by overlapping
                    // lanes is stored once.
                    if (!built(buildings, x, z) && !index.containsKey(key(x, z))) {
                        index.put(key(x, z), cells.size());
                        cells.add(new int[]{x, z});
                    }
                }
            }
        }
        int laneCells = cells.size();

        // Walk out from each building's entry until reaching a lane or another
        // building; the cells passed become its doorway, and the first row its doors.
        List<List<int[]>> ways = new ArrayList<>();
        List<List<Integer>> doors = new ArrayList<>();
        int square = -1;
        for (int b = 0; b < buildings.size(); b++) {
            VillagePlan.Building building = buildings.get(b);
            VillagePiece piece = building.piece();
            List<int[]> way = new ArrayList<>();
            List<Integer> door = new ArrayList<>();
            if (piece == VillagePiece.MARKET_SQUARE) {
                square = b;
            }
            for (int k = 0; k < piece.entryWidth; k++) {
                for (int i = 0; i <= LONGEST_DOORWAY; i++) {
                    // Doorway steps run outward from the north edge (negative local z) or from
                    // just past the piece's depth.
                    int z = piece.entryNorth ? -1 - i : piece.depth + i;
                    int[] c = building.cell(piece.entryX + k, z);
                    // Another building in the way ends that column of the doorway.
                    if (built(buildings, c[0], c[1])) {
                        break;
                    }
                    Integer at = index.get(key(c[0], c[1]));
                    if (at == null) {
                        at = cells.size();
                        index.put(key(c[0], c[1]), at);
                        cells.add(c);
                        // Only new cells join the way; a cell already held by a lane or another
                        // doorway is shared, not repeated.
                        way.add(c);
                    }
                    // The first step in front of the entry is a door even when it is lane paving.
                    if (i == 0) {
                        door.add(at);
                    }
                    // Once we are standing on paving, there is nothing more to pave behind it.
                    if (at < laneCells) {
                        break;
                    }
                }
            }
            ways.add(way);
            doors.add(door);
        }

        int n = cells.size();
        // -1 where the neighbour is not a road cell.
        int[][] beside = new int[n][4];
        for (int c = 0; c < n; c++) {
            for (int s = 0; s < 4; s++) {
                Integer other = index.get(key(cells.get(c)[0] + SIDES[s][0], cells.get(c)[1] + SIDES[s][1]));
                beside[c][s] = other == null ? -1 : other.intValue();
            }
        }

        // Every cell touching the square's edge counts as one of its doors.
        if (square >= 0) {
            int[] box = buildings.get(square).box();
            for (int c = 0; c < n; c++) {
                // dx and dz are how far the cell lies outside the box on each axis. A sum of 1
                // means edge-adjacent, with corners excluded. Example: box x 0..4, z 0..4, cell
                // (5, 2) gives dx 1, dz 0.
                int dx = Math.max(0, Math.max(box[0] - cells.get(c)[0], cells.get(c)[0] - box[2]));
                int dz = Math.max(0, Math.max(box[1] - cells.get(c)[1], cells.get(c)[1] - box[3]));
                if (dx + dz == 1) {
                    doors.get(square).add(c);
                }
            }
        }

        // Without a square every distance is 0, so no door is dropped. Because List.sort is
        // stable, dry buildings then keep plan order.
        int[] fromSquare = square >= 0 ? distances(doors.get(square), beside) : new int[n];

        // Drop doors the square cannot reach, then order the buildings: in water
        // first, then the square, then by their nearest door to the square.
        int centre = square;
        List<Integer> order = new ArrayList<>();
        for (int b = 0; b < buildings.size(); b++) {
            // Buildings left with no doors are not ordered. They keep their origin and set no
            // bounds.
            doors.get(b).removeIf(cell -> fromSquare[cell] == NONE);
            if (!doors.get(b).isEmpty()) {
                order.add(b);
            }
        }
        order.sort(Comparator
                .comparingInt((Integer b) -> buildings.get(b).piece().inWater() ? 0
                        : b == centre ? 1 : 2)
                .thenComparingInt(b -> doors.get(b).stream().mapToInt(cell -> fromSquare[cell]).min().orElse(0)));

        // Each placed building bounds every cell by its door level plus or minus the
        // distance to its doors; later buildings must fit inside those bounds.
        int[] low = new int[n];
        int[] high = new int[n];
        Arrays.fill(low, -NONE);
        Arrays.fill(high, NONE);
        boolean[] fixed = new boolean[n];
        double[] height = new double[n];

        List<VillagePlan.Building> moved = new ArrayList<>(buildings);
        for (int b : order) {
            VillagePlan.Building building = buildings.get(b);
            // Door level is the origin height plus the piece's ground offset.
            int own = building.origin().m_123342_() + building.piece().ground;
            int level = own;

            // Buildings in water stay at the height they were placed at.
            if (!building.piece().inWater()) {
                int least = -NONE;
                int most = NONE;
                for (int c : doors.get(b)) {
                    least = Math.max(least, low[c]);
                    most = Math.min(most, high[c]);
                }
                // Earlier buildings demand incompatible heights at these doors.
                if (least > most) {
                    return null;
                }
                // Clamps the own level into [least, most], so the building moves as little as
                // possible. Example: own 70 with bounds 72..80 gives 72, a shift of 2. Own 68
                // would need 4, more than MOST_SHIFT.
                level = Math.max(least, Math.min(most, own));
                if (Math.abs(level - own) > MOST_SHIFT) {
                    return null;
                }
                moved.set(b, new VillagePlan.Building(building.piece(), building.rotation(),
                        building.origin().m_6630_(level - own), building.box(), building.child()));
            }

            // A cell may differ from this building's door level by at most one
            // block per step between them.
            int[] far = distances(doors.get(b), beside);
            for (int c = 0; c < n; c++) {
                if (far[c] != NONE) {
                    // Example: doors at 70 and a cell 3 steps away give bounds 67..73, intersected
                    // with earlier ones.
                    low[c] = Math.max(low[c], level - far[c]);
                    high[c] = Math.min(high[c], level + far[c]);
                }
            }
            // Water buildings also fix their doors, at their unmoved level.
            for (int c : doors.get(b)) {
                fixed[c] = true;
                height[c] = level;
            }
        }

        // Free cells reachable from the square start midway in their bounds, then
        // are smoothed towards the mean of their neighbours.
        for (int c = 0; c < n; c++) {
            if (!fixed[c] && fromSquare[c] != NONE) {
                height[c] = (low[c] + high[c]) / 2.0;
            }
        }
        // Updates in place, so later cells in a round already see this round's values. Door cells
        // never change.
        for (int round = 0; round < SMOOTHING; round++) {
            for (int c = 0; c < n; c++) {
                if (fixed[c] || fromSquare[c] == NONE) {
                    continue;
                }
                double sum = 0;
                int count = 0;
                for (int d : beside[c]) {
                    if (d >= 0) {
                        sum += height[d];
                        count++;
                    }
                }
                if (count > 0) {
                    height[c] = sum / count;
                }
            }
        }

        // Round to whole blocks, then lower any cell standing more than one block
        // above a neighbour.
        int[] y = new int[n];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int c = 0; c < n; c++) {
            // Rounds half up: 2.5 becomes 3, -2.5 becomes -2.
            y[c] = (int) Math.floor(height[c] + 0.5);
            if (fromSquare[c] != NONE) {
                queue.add(c);
            }
        }
        // Heights only ever drop, so the queue empties.
        while (!queue.isEmpty()) {
            int c = queue.poll();
            for (int d : beside[c]) {
                if (d >= 0 && y[d] > y[c] + 1) {
                    y[d] = y[c] + 1;
                    queue.add(d);
                }
            }
        }

        Map<Long, Integer> road = new HashMap<>();
        for (int c = 0; c < n; c++) {
            // MIN_VALUE marks a cell the square cannot reach. The low bound is applied after the
            // lowering pass.
            road.put(key(cells.get(c)[0], cells.get(c)[1]),
                    fromSquare[c] == NONE ? Integer.MIN_VALUE : Math.max(y[c], low[c]));
        }

        List<VillagePlan.LaneCells> laid = new ArrayList<>();
        for (int[] lane : lanes) {
            laid.add(cells(lane, moved, road));
        }
        if (outward != null) {
            laid.add(cells(outward, moved, road));
        }

        List<VillagePlan.LaneCells> doorways = new ArrayList<>();
        for (List<int[]> way : ways) {
            if (way.isEmpty()) {
                continue;
            }
            int[] bounds = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
            // Flat triples of x, z and road height per cell.
            int[] out = new int[way.size() * 3];
            int i = 0;
            for (int[] c : way) {
                bounds[0] = Math.min(bounds[0], c[0]);
                bounds[1] = Math.min(bounds[1], c[1]);
                bounds[2] = Math.max(bounds[2], c[0]);
                bounds[3] = Math.max(bounds[3], c[1]);
                out[i++] = c[0];
                out[i++] = c[1];
                out[i++] = road.get(key(c[0], c[1]));
            }
            doorways.add(new VillagePlan.LaneCells(out, bounds[0], bounds[1], bounds[2], bounds[3]));
        }

        return new Laid(moved, laid, doorways);
    }

    private static VillagePlan.LaneCells cells(int[] lane, List<VillagePlan.Building> buildings, Map<Long, Integer> road) {
        List<Integer> out = new ArrayList<>();
        for (int x = lane[0]; x <= lane[2]; x++) {
            for (int z = lane[1]; z <= lane[3]; z++) {
                if (!built(buildings, x, z)) {
                    out.add(x);
                    out.add(z);
                    // MIN_VALUE where a cell has no road height.
                    out.add(road.getOrDefault(key(x, z), Integer.MIN_VALUE));
                }
            }
        }
        return new VillagePlan.LaneCells(out.stream().mapToInt(Integer::intValue).toArray(),
                lane[0], lane[1], lane[2], lane[3]);
    }

    /** Step counts from the given cells across neighbouring cells; {@code NONE} where unreachable. */
    private static int[] distances(List<Integer> from, int[][] beside) {
        int[] far = new int[beside.length];
        Arrays.fill(far, NONE);
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int c : from) {
            far[c] = 0;
            queue.add(c);
        }
        while (!queue.isEmpty()) {
            int c = queue.poll();
            for (int d : beside[c]) {
                if (d >= 0 && far[d] == NONE) {
                    far[d] = far[c] + 1;
                    queue.add(d);
                }
            }
        }
        return far;
    }

    private static boolean built(List<VillagePlan.Building> buildings, int x, int z) {
        for (VillagePlan.Building b : buildings) {
            int[] box = b.box();
            if (x >= box[0] && x <= box[2] && z >= box[1] && z <= box[3]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys cells by x and z together; these are block cells, not chunks.
     */
    private static long key(int x, int z) {
        return ChunkPos.m_45589_(x, z);
    }
}
