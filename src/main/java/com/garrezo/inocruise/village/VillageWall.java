package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The fortified wall that encloses the settlement, and the ways through it.
 *
 * <p>The layout gives the wall as a line of corner posts round the settlement
 * ({@link VillageLayout.Wall}). {@link #shape} turns that line into where the wall
 * stands and where it is broken for a road, as plain numbers. {@link #lay} trims
 * the open ends of the stretches that run into water, levels the foot of the wall
 * over them and places the towers, and {@link #gates} settles each opening at the
 * floor of the lane through it. {@link #pieces} lays that out as pieces — one for
 * each stretch, corner or gate.
 *
 * <p>A wall comes in two makes: stone battlements with arched gatehouses, or a
 * palisade of posts with roofed gates.
 *
 * <p>Everything is worked out in premade-local cells and carried to the
 * settlement's real place and turn before any block is set.
 */
public final class VillageWall {

    private VillageWall() {
    }

    /** Height of the wall body above its foot, and the cells in one levelled bay. */
    public static final int BODY = 4;
    /** Cells between walkway posts; a rib stands this far into each {@link #RIB}. */
    public static final int BAY = 4;
    /** Cells between ribs, which carry the lanterns and banners. */
    public static final int RIB = BAY * 2;
    /** Most cells one stretch piece covers. */
    public static final int STRETCH = 16;
    /** How far below a cell ground is looked for and a column is carried down. */
    public static final int DEEPEST = 12;
    public static final int HIGHER = 6;
    /** How far above a wall cell ground is looked for. */
    public static final int CELL = 6;
    /** Cell flag: the walkway here gets a ladder. */
    public static final int LADDER = 1;
    /** Cell flag: the stretch ends open here, in a post. */
    public static final int END = 2;

    /**
     * What the wall is built of for each look. A palisade is a fence of posts
     * rather than a stone wall.
     */
    public record Style(boolean palisade, Block[] foot, Block body, Block band, Block merlon, @Nullable Block low,
                        Block pier, @Nullable Block arch, @Nullable Block key, Block post, Block deck, Block roof,
                        Block roofPost, @Nullable Block[] banners, @Nullable Block beside) {

        /**
         * Only DESERT sets low; SNOWY has no banners; only DESERT and TAIGA set beside. The
         * default covers every look not named here.
         */
        public static Style of(VillageLook look) {
            return switch (look) {
                case DESERT -> new Style(false, new Block[] {Blocks.f_50064_}, Blocks.f_50471_, Blocks.f_50063_,
                        Blocks.f_50471_, Blocks.f_50649_, Blocks.f_50064_, Blocks.f_50636_, Blocks.f_50063_,
                        Blocks.f_50613_, Blocks.f_50649_, Blocks.f_50649_, Blocks.f_50613_,
                        new Block[] {Blocks.f_50430_, Blocks.f_50434_}, Blocks.f_271197_);
                case SAVANNA -> new Style(false, new Block[] {Blocks.f_50301_}, Blocks.f_50288_, Blocks.f_50291_,
                        Blocks.f_50288_, null, Blocks.f_50301_, Blocks.f_50372_, Blocks.f_50003_, Blocks.f_50482_,
                        Blocks.f_50402_, Blocks.f_50402_, Blocks.f_50482_,
                        new Block[] {Blocks.f_50390_, Blocks.f_50390_}, null);
                case SNOWY -> new Style(true, new Block[] {Blocks.f_50005_}, Blocks.f_50005_, Blocks.f_50000_,
                        Blocks.f_50005_, null, Blocks.f_50000_, null, null, Blocks.f_50479_, Blocks.f_50399_,
                        Blocks.f_50399_, Blocks.f_50479_, null, null);
                case TAIGA -> new Style(true, new Block[] {Blocks.f_50652_, Blocks.f_50079_, Blocks.f_50652_},
                        Blocks.f_50000_, Blocks.f_50000_, Blocks.f_50000_, null, Blocks.f_50000_, null, null,
                        Blocks.f_50479_, Blocks.f_50399_, Blocks.f_50399_, Blocks.f_50479_,
                        new Block[] {Blocks.f_50392_, Blocks.f_50430_}, Blocks.f_50274_);
                default -> new Style(false, new Block[] {Blocks.f_50652_}, Blocks.f_50222_, Blocks.f_50222_,
                        Blocks.f_50222_, null, Blocks.f_50222_, Blocks.f_50194_, Blocks.f_50225_, Blocks.f_50479_,
                        Blocks.f_50399_, Blocks.f_50410_, Blocks.f_50479_,
                        new Block[] {Blocks.f_50439_, Blocks.f_50430_}, null);
            };
        }

        /** What posts stand on: the first foot block of a palisade with a mixed foot, else the pier. */
        public Block base() {
            // A palisade with a single foot block stands its posts on the pier block.
            return palisade && foot.length > 1 ? foot[0] : pier;
        }
    }

    /** A stretch ready to be built: its cells and where it faces. */
    public record Stretch(int[] cells, int first, int outX, int outZ) {
    }

    /** A gate ready to be built, standing at the floor of the lane through it. */
    public record Gate(int minX, int minZ, int maxX, int maxZ, int outX, int outZ, int y) {
        /** The middle of the opening's outer edge. */
        public BlockPos middle() {
            // With no way out along an axis, the middle of the span is used. For minX 4 and maxX
            // 6, that is x 5.
            int x = outX > 0 ? maxX : outX < 0 ? minX : (minX + maxX) / 2;
            int z = outZ > 0 ? maxZ : outZ < 0 ? minZ : (minZ + maxZ) / 2;
            return new BlockPos(x, y, z);
        }

        /** The way the gate faces, out of the settlement. */
        public Direction out() {
            return direction(outX, outZ);
        }
    }

    /** A corner tower ready to be built. */
    public record Turret(int x, int z, int y) {
    }

    /** What the wall amounts to once the ground has been read under it. */
    public record Laid(List<Stretch> runs, List<Gate> gates, List<Turret> turrets) {
    }

    /**
     * Where a column of wall stands: one above the ground, or above the water
     * surface where the column is water.
     */
    private static int foot(VillagePlan.Ground ground, int x, int z) {
        // A water column stands at least on the water surface. With top 58 and sea level 63, the
        // foot is 63.
        int land = ground.water(x, z)
                ? Math.max(ground.top(x, z), ground.seaLevel() - 1) : ground.top(x, z);
        return land + 1;
    }

    /**
     * What {@link #shape} makes of a wall line: the stretches of wall, the
     * openings where a lane passes through, and the corners a tower stands on.
     */
    public record Shape(List<Run> runs, List<Opening> gates, List<int[]> corners) {
    }

    /**
     * A stretch of wall in premade-local cells. Each cell is four numbers: the
     * wall column's x and z, then the walkway column's x and z one row in.
     */
    public record Run(int[] cells, int outX, int outZ, boolean openStart, boolean openEnd) {
        /**
         * Four numbers per cell, so 40 numbers make 10 cells.
         */
        public int size() {
            return cells.length / 4;
        }
    }

    /** A gap in the line: the column span the opening covers, and the way it faces. */
    public record Opening(int minX, int minZ, int maxX, int maxZ, int outX, int outZ) {
    }

    /**
     * Splits the wall line into stretches of wall, the openings where a lane
     * crosses it, and the corners that get a tower.
     */
    public static Shape shape(VillageLayout.Wall wall) {
        List<Run> runs = new ArrayList<>();
        List<Opening> gates = new ArrayList<>();
        List<int[]> corners = new ArrayList<>();
        List<VillageLayout.Corner> c = wall.corners();
        int n = c.size();
        if (n < 2) {
            return new Shape(runs, gates, corners);
        }
        // The sign of the shoelace area tells which side of the corner order
        // is inside.
        long area = 0;
        for (int i = 0; i < n; i++) {
            VillageLayout.Corner a = c.get(i);
            VillageLayout.Corner b = c.get((i + 1) % n);
            area += (long) a.x() * b.z() - (long) b.x() * a.z();
        }
        // A positive shoelace sum means the inside lies towards (-dz, dx) from each segment's
        // heading. For the square (0,0), (10,0), (10,10), (0,10) the sum is 200; the first segment
        // heads +x, and inside is then +z.
        boolean right = area > 0;
        // An open wall has one segment fewer than it has corners. A closed wall also joins its
        // last corner back to its first.
        int segments = wall.closed() ? n : n - 1;
        for (int s = 0; s < segments; s++) {
            VillageLayout.Corner a = c.get(s);
            VillageLayout.Corner b = c.get((s + 1) % n);
            int dx = Integer.signum(b.x() - a.x());
            int dz = Integer.signum(b.z() - a.z());
            int inX = right ? -dz : dz;
            int inZ = right ? dx : -dx;
            // A segment whose z does not change runs along x; any other segment is handled as
            // running along z.
            boolean alongX = dz == 0;
            int across = alongX ? a.z() : a.x();
            // The line is two columns wide, across and across + 1. The wall takes the outer one.
            // With inZ = 1 and across = 0, the wall is at z 0 and the walkway at z 1.
            int outer = (alongX ? inZ : inX) > 0 ? across : across + 1;
            // The walkway runs on the inner of the two columns the line spans.
            int walk = outer == across ? across + 1 : across;
            // Ends at a corner stop short of the two-cell tower standing there.
            boolean startCorner = wall.closed() || s > 0;
            boolean endCorner = wall.closed() || s < segments - 1;
            int from = alongX ? a.x() : a.z();
            int to = alongX ? b.x() : b.z();
            int step = to > from ? 1 : -1;
            // A corner tower covers the corner cell and the next one up, so a cornered end skips
            // both. From a corner at x 0 to a corner at x 10, the cells are 2..9, with towers at
            // 0–1 and 10–11. An open end runs on to the far side of the two-column line, so the
            // same segment with open ends covers 0..11.
            int first = step > 0 ? (startCorner ? from + 2 : from)
                    : (startCorner ? from - 1 : from + 1);
            int last = step > 0 ? (endCorner ? to - 1 : to + 1)
                    : (endCorner ? to + 2 : to);
            // The lanes crossing this segment, in walking order; the wall
            // breaks off two cells either side of each.
            List<VillageLayout.Lane> here = new ArrayList<>();
            for (VillageLayout.Lane g : wall.gates()) {
                int g0 = alongX ? g.x0() : g.z0();
                int g1 = alongX ? g.x1() : g.z1();
                boolean through = alongX
                        ? g.z0() == across && g.z1() == across + 1
                        : g.x0() == across && g.x1() == across + 1;
                if (through && g0 >= Math.min(first, last) && g1 <= Math.max(first, last)) {
                    here.add(g);
                }
            }
            // Multiplying by step sorts the lanes in walking order for either direction, so `at`
            // only ever moves forward.
            here.sort(Comparator.comparingInt(g -> step * (alongX ? g.x0() : g.z0())));
            int at = first;
            // Only the first run of a segment can start open, and only when the wall itself starts
            // there. Every later run begins beside a gate.
            boolean open = !startCorner;
            for (VillageLayout.Lane g : here) {
                int g0 = alongX ? g.x0() : g.z0();
                int g1 = alongX ? g.x1() : g.z1();
                // The wall stops one cell short of the gap it leaves. That cell is where gate()
                // puts its post at a = -1 or a = width. For a lane on x 5..7 walked upward, the
                // wall ends at 3, posts stand at 4 and 8, and the wall resumes at 9.
                int before = step > 0 ? g0 - 2 : g1 + 2;
                run(runs, at, before, step, alongX, outer, walk, -inX, -inZ, open, false);
                gates.add(new Opening(g.x0(), g.z0(), g.x1(), g.z1(), -inX, -inZ));
                at = step > 0 ? g1 + 2 : g0 - 2;
                open = false;
            }
            // The last run ends open only where the segment is the wall's open end.
            run(runs, at, last, step, alongX, outer, walk, -inX, -inZ, open, !endCorner);
            if (endCorner) {
                // A corner is recorded only as the end of the segment that reaches it. So a closed
                // loop lists each corner once, and an open wall lists none at its two ends.
                corners.add(new int[] {b.x(), b.z()});
            }
        }
        return new Shape(runs, gates, corners);
    }

    private static void run(List<Run> runs, int from, int to, int step, boolean alongX,
                            int outer, int walk, int outX, int outZ,
                            boolean openStart, boolean openEnd) {
        int count = (to - from) * step + 1;
        // Lanes close together, or a segment shorter than its tower ends, give count 0 or less. No
        // run is added then. For example, from 9 to 8 with step 1 gives 0.
        if (count <= 0) {
            return;
        }
        int[] cells = new int[count * 4];
        for (int i = 0; i < count; i++) {
            int along = from + i * step;
            cells[i * 4] = alongX ? along : outer;
            cells[i * 4 + 1] = alongX ? outer : along;
            cells[i * 4 + 2] = alongX ? along : walk;
            cells[i * 4 + 3] = alongX ? walk : along;
        }
        runs.add(new Run(cells, outX, outZ, openStart, openEnd));
    }

    // ---- Preparing a wall to be built -------------------------------------

    /**
     * What a wall amounts to on the ground: its stretches, with open ends that
     * run into water trimmed off, levelled a bay at a time and cut into pieces;
     * the towers at the corners; and the gates passed in.
     *
     * <p>Nothing here touches the world: it only works out the cells and
     * writes down the heights. {@link VillageWallPiece} sets the blocks.
     *
     * @param wall    where the wall stands, in premade-local cells
     * @param ground  the ground under the settlement
     * @param anchorX the settlement's block x
     * @param anchorZ the settlement's block z
     * @param turn    the turn the build was placed with
     * @param cx      the x the turn is about
     * @param cz      the z the turn is about
     * @param gates   the gates, as {@link #gates} settled them
     */
    public static Laid lay(VillageLayout.Wall wall, VillagePlan.Ground ground,
                           int anchorX, int anchorZ, int turn, int cx, int cz,
                           List<Gate> gates) {
        Shape shape = shape(wall);
        List<Stretch> runs = new ArrayList<>();
        for (Run run : shape.runs()) {
            int[] out = turned(run.outX(), run.outZ(), turn);
            int n = run.size();
            int[][] cells = new int[n][];
            for (int i = 0; i < n; i++) {
                int[] wallAt = VillagePlan.point(run.cells()[i * 4], run.cells()[i * 4 + 1],
                        anchorX, anchorZ, turn, cx, cz);
                int[] walkAt = VillagePlan.point(run.cells()[i * 4 + 2], run.cells()[i * 4 + 3],
                        anchorX, anchorZ, turn, cx, cz);
                cells[i] = new int[] {wallAt[0], wallAt[1], walkAt[0], walkAt[1]};
            }
            // Trimming only happens at an open end, so a closed end keeps its cell. This is why
            // startsAtGate and endsAtGate can read the untrimmed premade cells.
            int from = 0;
            int to = n - 1;
            // An open end stops where the water begins.
            while (run.openStart() && from <= to && ground.water(cells[from][0], cells[from][1])) {
                from++;
            }
            while (run.openEnd() && to >= from && ground.water(cells[to][0], cells[to][1])) {
                to--;
            }
            int count = to - from + 1;
            if (count <= 0) {
                continue;
            }
            // Each bay stands at the highest foot among its cells.
            int[] levels = new int[count];
            for (int bay = 0; bay * BODY < count; bay++) {
                int level = Integer.MIN_VALUE;
                // Every cell of a bay is read. A bay of cells 4..7 stands at the highest foot
                // of cells 4 to 7. At least one cell is always read, so the level
                // never stays at MIN_VALUE.
                for (int i = bay * BODY; i < Math.min(count, (bay + 1) * BODY); i++) {
                    level = Math.max(level, foot(ground, cells[from + i][0], cells[from + i][1]));
                }
                for (int i = bay * BODY; i < Math.min(count, (bay + 1) * BODY); i++) {
                    levels[i] = level;
                }
            }
            // A long stretch is cut into pieces of at most STRETCH cells.
            for (int start = 0; start < count; start += STRETCH) {
                // Each piece keeps its offset into the trimmed stretch as `first`, so the rib,
                // post and foot patterns carry on across pieces. A 40-cell stretch gives pieces of
                // 16, 16 and 8, with first set to 0, 16 and 32.
                int size = Math.min(STRETCH, count - start);
                // Each cell takes six numbers: wall x and z, walkway x and z, level, and flags.
                int[] flat = new int[size * 6];
                for (int i = 0; i < size; i++) {
                    int[] cell = cells[from + start + i];
                    int at = start + i;
                    // A closed end beside a gate gets a ladder; an open end
                    // gets an end post.
                    int flags = 0;
                    // LADDER needs a closed end and END needs an open one, so no end gets both. A
                    // single-cell stretch can still get one flag from each end.
                    if ((at == 0 && !run.openStart() && startsAtGate(shape, run))
                            || (at == count - 1 && !run.openEnd() && endsAtGate(shape, run))) {
                        flags |= LADDER;
                    }
                    if ((at == 0 && run.openStart()) || (at == count - 1 && run.openEnd())) {
                        flags |= END;
                    }
                    System.arraycopy(new int[] {
                            cell[0], cell[1], cell[2], cell[3],
                            levels[at], flags
                    }, 0, flat, i * 6, 6);
                }
                runs.add(new Stretch(flat, start, out[0], out[1]));
            }
        }
        // Each tower stands at the highest foot in its two-by-two footprint.
        List<Turret> turrets = new ArrayList<>();
        for (int[] corner : shape.corners()) {
            // The tower footprint is the corner cell and the cells one step up in x and z, carried
            // to the real place before its foot is read.
            int[] box = VillagePlan.rect(new int[] {
                    corner[0], corner[1], corner[0] + 1, corner[1] + 1
            }, anchorX, anchorZ, turn, cx, cz);
            int level = Integer.MIN_VALUE;
            for (int x = box[0]; x <= box[2]; x++) {
                for (int z = box[1]; z <= box[3]; z++) {
                    level = Math.max(level, foot(ground, x, z));
                }
            }
            // The turret keeps the low corner of the turned footprint, and turret() builds up from
            // it.
            turrets.add(new Turret(box[0], box[1], level));
        }
        return new Laid(runs, gates, turrets);
    }

    /** The openings the wall keeps, each settled at the floor of the lane through it. */
    public static List<Gate> gates(VillageLayout.Wall wall, VillagePlan.Ground ground,
                                   int anchorX, int anchorZ, int turn, int cx, int cz,
                                   List<VillagePlan.LaneCells> lanes) {
        Shape shape = shape(wall);
        List<Gate> gates = new ArrayList<>();
        for (Opening gate : shape.gates()) {
            int[] out = turned(gate.outX(), gate.outZ(), turn);
            int[] box = VillagePlan.rect(new int[] {
                    gate.minX(), gate.minZ(), gate.maxX(), gate.maxZ()
            }, anchorX, anchorZ, turn, cx, cz);
            // The floor is the highest lane cell inside the opening; where no
            // lane runs through, it is the ground the opening stands on.
            int level = Integer.MIN_VALUE;
            for (VillagePlan.LaneCells lane : lanes) {
                if (lane.maxX() < box[0] || lane.minX() > box[2]
                        || lane.maxZ() < box[1] || lane.minZ() > box[3]) {
                    continue;
                }
                int[] cells = lane.cells();
                // Lane cells come in threes (x, z, y). A y of MIN_VALUE is not read as a floor.
                for (int i = 0; i + 2 < cells.length; i += 3) {
                    if (cells[i] >= box[0] && cells[i] <= box[2]
                            && cells[i + 1] >= box[1] && cells[i + 1] <= box[3]
                            && cells[i + 2] != Integer.MIN_VALUE) {
                        level = Math.max(level, cells[i + 2]);
                    }
                }
            }
            // With no lane in the opening, subtracting 1 here and adding 1 below gives exactly the
            // height foot() gives the wall.
            if (level == Integer.MIN_VALUE) {
                for (int x = box[0]; x <= box[2]; x++) {
                    for (int z = box[1]; z <= box[3]; z++) {
                        level = Math.max(level, foot(ground, x, z) - 1);
                    }
                }
            }
            // The gate floor is one above the highest lane cell found.
            gates.add(new Gate(box[0], box[1], box[2], box[3], out[0], out[1], level + 1));
        }
        return gates;
    }

    /** Whether a run starts within two cells of an opening. */
    private static boolean startsAtGate(Shape shape, Run run) {
        return besideGate(shape, run.cells()[0], run.cells()[1]);
    }

    private static boolean endsAtGate(Shape shape, Run run) {
        int n = run.size();
        return besideGate(shape, run.cells()[(n - 1) * 4], run.cells()[(n - 1) * 4 + 1]);
    }

    private static boolean besideGate(Shape shape, int x, int z) {
        for (Opening gate : shape.gates()) {
            if (x >= gate.minX() - 2 && x <= gate.maxX() + 2
                    && z >= gate.minZ() - 2 && z <= gate.maxZ() + 2) {
                return true;
            }
        }
        return false;
    }

    /** A premade-local direction turned a quarter at a time, {@code turn} times. */
    private static int[] turned(int x, int z, int turn) {
        // Each quarter turn maps (x, z) to (-z, x). Turning (1, 0) once gives (0, 1), which
        // direction() reads as SOUTH. A turn of zero or less changes nothing.
        for (int i = 0; i < turn; i++) {
            int t = x;
            x = -z;
            z = t;
        }
        return new int[] {x, z};
    }

    static Direction direction(int x, int z) {
        // Only the signs matter, and x wins over z. (0, 0) gives NORTH.
        return x > 0 ? Direction.EAST
                : x < 0 ? Direction.WEST
                : z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** One piece for each stretch, then each tower, then each gate. */
    public static List<VillageWallPiece> pieces(Laid laid, VillageLook look) {
        List<VillageWallPiece> pieces = new ArrayList<>();
        for (Stretch run : laid.runs()) {
            pieces.add(VillageWallPiece.run(run, look));
        }
        for (Turret turret : laid.turrets()) {
            pieces.add(VillageWallPiece.turret(turret, look));
        }
        for (Gate gate : laid.gates()) {
            pieces.add(VillageWallPiece.gate(gate, look));
        }
        return pieces;
    }

    // ---- Building ---------------------------------------------------------

    /** Sets a block, if it lies inside the box. */
    private static void set(WorldGenLevel level, BoundingBox box,
                            BlockPos.MutableBlockPos pos, int x, int y, int z,
                            BlockState state) {
        if (box.m_71051_(pos.m_122178_(x, y, z))) {
            level.m_7731_(pos, state, 2);
        }
    }

    /** A column of one block from {@code y0} to {@code y1}. */
    private static void fill(WorldGenLevel level, BoundingBox box,
                             BlockPos.MutableBlockPos pos, int x, int y0, int y1, int z,
                             Block block) {
        for (int y = y0; y <= y1; y++) {
            set(level, box, pos, x, y, z, block.m_49966_());
        }
    }

    /**
     * The highest solid block in the column, looked for from {@code over}
     * blocks above {@code y0} down to {@link #DEEPEST} below it, passing over
     * two tagged kinds of block; a spot below that range when there is none.
     */
    static int ground(WorldGenLevel level, BlockPos.MutableBlockPos pos,
                      int x, int y0, int z, int over) {
        // A negative `over` starts the search below y0. With -1, the ground found is never above
        // y0.
        for (int y = y0 + over; y >= y0 - DEEPEST - 1; y--) {
            var state = level.m_8055_(pos.m_122178_(x, y, z));
            if (state.m_280555_()
                    && !state.m_204336_(BlockTags.f_13035_)
                    && !state.m_204336_(BlockTags.f_13106_)) {
                return y;
            }
        }
        // This is one below the lowest spot searched, so callers adding 1 get y0 - DEEPEST - 1.
        return y0 - DEEPEST - 2;
    }

    /**
     * Fills the column under the given spot with the block, down to the first
     * solid ground and at most {@link #DEEPEST} blocks.
     */
    private static void carry(WorldGenLevel level, BoundingBox box,
                              BlockPos.MutableBlockPos pos, int x, int y, int z,
                              Block block) {
        // Only the starting spot is tested against the box. The blocks below are set without their
        // own test.
        if (!box.m_71051_(pos.m_122178_(x, y, z))) {
            return;
        }
        // The column fills downward one block at a time. It stops at the first block that passes
        // the test, or after DEEPEST blocks.
        for (int down = 1; down <= DEEPEST; down++) {
            var there = level.m_8055_(pos.m_122178_(x, y - down, z));
            // Unlike ground(), only the first tag is passed over here.
            if (there.m_280555_() && !there.m_204336_(BlockTags.f_13035_)) {
                break;
            }
            level.m_7731_(pos, block.m_49966_(), 2);
        }
    }

    private static BlockState lantern(boolean hanging) {
        return Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, hanging);
    }

    private static BlockState slab(Block block, boolean top) {
        return block.m_49966_().m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    private static BlockState whole(Block block) {
        return block.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.DOUBLE);
    }

    private static BlockState banner(Block block, Direction facing) {
        return block.m_49966_().m_61124_(WallBannerBlock.f_57916_, facing);
    }

    /**
     * A flat roof over a footprint: double slabs over it and a brim of bottom
     * slabs one block wider every way.
     */
    private static void roof(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, Style style,
                             int minX, int minZ, int maxX, int maxZ, int y) {
        for (int x = minX - 1; x <= maxX + 1; x++) {
            for (int z = minZ - 1; z <= maxZ + 1; z++) {
                boolean brim = x < minX || x > maxX || z < minZ || z > maxZ;
                set(level, box, pos, x, y, z, brim ? slab(style.roof(), false) : whole(style.roof()));
            }
        }
    }

    /**
     * Builds one stretch piece: the wall itself, the ribs on its outside and
     * the walkway behind it.
     */
    public static void run(WorldGenLevel level, BoundingBox box,
                           Stretch run, Style style) {
        var pos = new BlockPos.MutableBlockPos();
        int[] c = run.cells();
        Direction out = direction(run.outX(), run.outZ());
        for (int k = 0; k * 6 < c.length; k++) {
            int i = run.first() + k;
            int x = c[k * 6];
            int z = c[k * 6 + 1];
            int wx = c[k * 6 + 2];
            int wz = c[k * 6 + 3];
            int y0 = c[k * 6 + 4];
            int flags = c[k * 6 + 5];
            // Ribs fall on cells 4, 12, 20 and so on, halfway between posts every RIB cells.
            boolean rib = i % RIB == BAY;
            if (box.m_71051_(pos.m_122178_(x, y0, z))) {
                // A column the ground already buries to wall height is left alone.
                int land = ground(level, pos, x, y0, z, CELL);
                // Raised ground shortens the wall only down to two blocks above it. With y0 64 and
                // land 65, free is 66 and the top is max(67, 68) = 68. Land at 68 or higher skips
                // the column.
                if (land >= y0 + BODY) {
                    continue;
                }
                int free = Math.max(y0, land + 1);
                int top = Math.max(y0 + BODY - 1, free + 2);
                // Feet cycle by cell index, so a style with several foot blocks alternates them
                // along the stretch.
                var foot = style.foot()[i % style.foot().length];
                // A column standing at its own level is carried down to the ground.
                if (free == y0) {
                    // Only a column not raised by the ground is carried down, so the wall's foot
                    // meets lower ground.
                    carry(level, box, pos, x, y0, z, foot);
                }
                if ((flags & END) != 0) {
                    // An open end is a post topped with a lantern.
                    set(level, box, pos, x, free, z, style.base().m_49966_());
                    fill(level, box, pos, x, free + 1, top + 1, z, style.pier());
                    set(level, box, pos, x, top + 2, z, lantern(false));
                } else if (style.palisade()) {
                    // Stakes alternate in height; a rib is a taller post with a lantern.
                    set(level, box, pos, x, free, z, foot.m_49966_());
                    if (rib) {
                        fill(level, box, pos, x, free + 1, top + 2, z, style.pier());
                        set(level, box, pos, x, top + 3, z, lantern(false));
                    } else {
                        // The stake height alternates between top and top + 1 on odd cells.
                        fill(level, box, pos, x, free + 1, top + (i % 2), z, style.body());
                    }
                } else {
                    set(level, box, pos, x, free, z, foot.m_49966_());
                    fill(level, box, pos, x, free + 1, top - 1, z, style.body());
                    set(level, box, pos, x, top, z, style.band().m_49966_());
                    // Merlons stand on even cells. The odd cells between them get a bottom slab
                    // only when the style has a low block.
                    if (i % 2 == 0) {
                        set(level, box, pos, x, top + 1, z, style.merlon().m_49966_());
                        // A rib's merlon carries a lantern.
                        if (rib) {
                            set(level, box, pos, x, top + 2, z, lantern(false));
                        }
                    } else if (style.low() != null) {
                        set(level, box, pos, x, top + 1, z, slab(style.low(), false));
                    }
                }
            }
            // Outside each rib: a banner on a palisade, a buttress capped with
            // a stair on a stone wall.
            if (rib && (flags & END) == 0) {
                int bx = x + run.outX();
                int bz = z + run.outZ();
                if (box.m_71051_(pos.m_122178_(bx, y0, bz))) {
                    if (style.palisade()) {
                        // Banners are optional per style. The index steps once per rib, so a
                        // two-banner style alternates its banners along the wall.
                        if (style.banners() != null
                                && level.m_8055_(pos.m_122178_(bx, y0 + 3, bz)).m_60795_()) {
                            set(level, box, pos, bx, y0 + 3, bz,
                                    banner(style.banners()[(i / RIB) % style.banners().length], out));
                        }
                    } else {
                        // Every stone style sets arch and key; only palisades leave them null.
                        // This branch and the stone gatehouse are the only places that read them.
                        int free = ground(level, pos, bx, y0, bz, 2) + 1;
                        // The buttress is built only where the ground outside is at most one above
                        // y0.
                        if (free <= y0 + 1) {
                            fill(level, box, pos, bx, free, y0 + 1, bz, style.pier());
                            set(level, box, pos, bx, y0 + 2, bz,
                                    style.arch().m_49966_().m_61124_(StairBlock.f_56841_, out.m_122424_()));
                        }
                    }
                }
            }
            // The walkway behind the wall: a ladder where the stretch ends by a
            // gate, otherwise a slab deck on posts every bay.
            if (box.m_71051_(pos.m_122178_(wx, y0, wz))) {
                // Where the ground behind rises above y0 + 2, no walkway is set in that column.
                int free = ground(level, pos, wx, y0, wz, 3) + 1;
                if (free <= y0 + 2) {
                    if ((flags & LADDER) != 0) {
                        for (int y = free; y <= y0 + 2; y++) {
                            set(level, box, pos, wx, y, wz, Blocks.f_50155_.m_49966_()
                                    .m_61124_(LadderBlock.f_54337_, out.m_122424_()));
                        }
                    } else {
                        // A deck post stands every BAY cells, and only where there is room under
                        // the deck slab at y0 + 2.
                        if (i % BAY == 0 && free <= y0 + 1) {
                            fill(level, box, pos, wx, free, y0 + 1, wz, style.post());
                        }
                        set(level, box, pos, wx, y0 + 2, wz, slab(style.deck(), false));
                    }
                }
            }
        }
    }

    /**
     * Builds one gate: posts either side of the opening, then a beam and a
     * roof over it for a palisade, or an arched and crenellated gatehouse for
     * stone; banners and whatever the style sets beside it go on the outside.
     */
    public static void gate(WorldGenLevel level, BoundingBox box, Gate gate, Style style) {
        var pos = new BlockPos.MutableBlockPos();
        Direction out = gate.out();
        // A gate facing along z has an opening that spans x. Either way, a steps along the
        // opening, d steps inward, and d 0..1 are the lane's two rows.
        boolean alongX = gate.outX() == 0;
        int width = alongX ? gate.maxX() - gate.minX() + 1 : gate.maxZ() - gate.minZ() + 1;
        // The outer edge of the opening, the way along it and the way inside.
        int ox = gate.outX() > 0 ? gate.maxX() : gate.minX();
        // When out has no x part, ox is minX, the start of the span, rather than an edge.
        int oz = gate.outZ() > 0 ? gate.maxZ() : gate.minZ();
        int ax = alongX ? 1 : 0;
        int az = alongX ? 0 : 1;
        // The inward step is the reverse of the outward one. Gates always face along a single
        // axis, so one of the two is zero.
        int ix = -gate.outX();
        int iz = -gate.outZ();
        int y0 = gate.y();
        Direction first = alongX ? Direction.WEST : Direction.NORTH;
        // A stone gatehouse reaches one row outside the wall line (d = -1). A palisade gate keeps
        // to the lane's two rows.
        int near = style.palisade() ? 0 : -1;
        // The posts either side of the opening.
        for (int a : new int[] {-1, width}) {
            // The posts sit at a = -1 and a = width, the cells the runs left free either side of
            // the lane.
            for (int d = near; d <= 1; d++) {
                int x = ox + ax * a + ix * d;
                int z = oz + az * a + iz * d;
                if (box.m_71051_(pos.m_122178_(x, y0, z))) {
                    // The post base reaches down to the ground but never rises above the floor.
                    int free = Math.min(y0, ground(level, pos, x, y0, z, -1) + 1);
                    Block base = style.palisade() ? style.base() : style.pier();
                    fill(level, box, pos, x, free, y0, z, base);
                    carry(level, box, pos, x, free, z, base);
                    fill(level, box, pos, x, y0 + 1, y0 + BODY + 1, z, style.pier());
                }
            }
        }
        if (style.palisade()) {
            BlockState beam = style.pier().m_49966_()
                    .m_61124_(RotatedPillarBlock.f_55923_, alongX ? Direction.Axis.X : Direction.Axis.Z);
            for (int d = 0; d <= 1; d++) {
                for (int a = -1; a <= width; a++) {
                    set(level, box, pos, ox + ax * a + ix * d, y0 + BODY, oz + az * a + iz * d, beam);
                }
            }
            // The roof covers the posts, a = -1..width. The ridge slabs above cover only the
            // opening's outer row.
            roofOver(level, box, pos, style, ox, oz, ax, az, ix, iz, -1, width, 0, 1, y0 + BODY + 2);
            for (int a = 0; a < width; a++) {
                set(level, box, pos, ox + ax * a, y0 + BODY + 3, oz + az * a, slab(style.roof(), false));
            }
            // The hanging lanterns sit under the beam, at the first and last cells of the opening.
            for (int a : new int[] {0, width - 1}) {
                set(level, box, pos, ox + ax * a, y0 + BODY - 1, oz + az * a, lantern(true));
            }
        } else {
            for (int d = -1; d <= 1; d++) {
                // With a width of 1, both arch stairs would fall on the same cell, so neither is
                // set.
                if (width >= 2) {
                    set(level, box, pos, ox + ix * d, y0 + 3, oz + iz * d,
                            style.arch().m_49966_().m_61124_(StairBlock.f_56842_, Half.TOP)
                                    .m_61124_(StairBlock.f_56841_, first));
                    set(level, box, pos, ox + ax * (width - 1) + ix * d, y0 + 3, oz + az * (width - 1) + iz * d,
                            style.arch().m_49966_().m_61124_(StairBlock.f_56842_, Half.TOP)
                                    .m_61124_(StairBlock.f_56841_, first.m_122424_()));
                }
                for (int a = 0; a < width; a++) {
                    // These fill the span over the arch. For odd widths, the keystones set next
                    // overwrite the middle of the outer and inner faces.
                    fill(level, box, pos, ox + ax * a + ix * d, y0 + BODY, y0 + BODY + 1, oz + az * a + iz * d,
                            style.body());
                }
            }
            for (int d : new int[] {-1, 1}) {
                // The keystone marks the middle and needs an odd width. For width 5, it is at a =
                // 2.
                if (width % 2 == 1) {
                    set(level, box, pos, ox + ax * (width / 2) + ix * d, y0 + BODY, oz + az * (width / 2) + iz * d,
                            style.key().m_49966_());
                }
                for (int a = -1; a <= width; a++) {
                    // Merlons stand at both ends and on odd steps short of the last cell. Width 5
                    // gives a = -1, 1, 3, 5; width 3 gives -1, 1, 3.
                    if (a == -1 || a == width || (a + 1) % 2 == 0 && a < width - 1) {
                        set(level, box, pos, ox + ax * a + ix * d, y0 + BODY + 2, oz + az * a + iz * d,
                                style.merlon().m_49966_());
                    }
                }
                // Roof posts stand only above the end merlons, on the outer and inner faces.
                for (int a : new int[] {-1, width}) {
                    set(level, box, pos, ox + ax * a + ix * d, y0 + BODY + 3, oz + az * a + iz * d,
                            style.roofPost().m_49966_());
                }
            }
            // This roof is at y0 + BODY + 4, the same height as the corner towers' roofs.
            roofOver(level, box, pos, style, ox, oz, ax, az, ix, iz, -1, width, -1, 1, y0 + BODY + 4);
            for (int a = 0; a < width; a++) {
                set(level, box, pos, ox + ax * a, y0 + BODY + 5, oz + az * a, slab(style.roof(), false));
            }
            if (width % 2 == 1) {
                set(level, box, pos, ox + ax * (width / 2), y0 + 3, oz + az * (width / 2), lantern(true));
            }
        }
        // Banners on the outer face of the posts, and the style's piece beside each.
        int face = near - 1;
        // The face row is one step outside the posts' outermost row: -1 for a palisade and -2 for
        // stone. The beside block goes one further step along, past each post.
        for (int k = 0; k < 2; k++) {
            int a = k == 0 ? -1 : width;
            if (style.banners() != null) {
                set(level, box, pos, ox + ax * a + ix * face, y0 + 3, oz + az * a + iz * face,
                        banner(style.banners()[k % style.banners().length], out));
            }
            if (style.beside() != null) {
                // The beside block is set one cell outside each post's step along the opening: a -
                // 1 on the first side, a + 1 on the second.
                int x = ox + ax * (a + (k == 0 ? -1 : 1)) + ix * face;
                int z = oz + az * (a + (k == 0 ? -1 : 1)) + iz * face;
                if (box.m_71051_(pos.m_122178_(x, y0, z))) {
                    int free = ground(level, pos, x, y0, z, 1) + 1;
                    // The beside block is set only where the ground found is within two below the
                    // floor and the spot above it passes the test.
                    if (free >= y0 - 2 && level.m_8055_(pos.m_122178_(x, free, z)).m_60795_()) {
                        set(level, box, pos, x, free, z, style.beside().m_49966_());
                        if (style.palisade()) {
                            set(level, box, pos, x, free + 1, z, lantern(false));
                        }
                    }
                }
            }
        }
    }

    /**
     * A flat roof over a gate, given in steps along ({@code a}) and into
     * ({@code d}) the opening: double slabs over the span and a brim of
     * bottom slabs one step wider every way.
     */
    private static void roofOver(WorldGenLevel level, BoundingBox box, BlockPos.MutableBlockPos pos, Style style,
                                 int ox, int oz, int ax, int az, int ix, int iz, int a0, int a1, int d0, int d1,
                                 int y) {
        for (int a = a0 - 1; a <= a1 + 1; a++) {
            for (int d = d0 - 1; d <= d1 + 1; d++) {
                boolean brim = a < a0 || a > a1 || d < d0 || d > d1;
                set(level, box, pos, ox + ax * a + ix * d, y, oz + az * a + iz * d,
                        brim ? slab(style.roof(), false) : whole(style.roof()));
            }
        }
    }

    /**
     * Builds one corner tower: a two-by-two pier carried down to the ground,
     * with roof posts and a roof on top.
     */
    public static void turret(WorldGenLevel level, BoundingBox box,
                              Turret turret, Style style) {
        var pos = new BlockPos.MutableBlockPos();
        int y0 = turret.y();
        for (int x = turret.x(); x <= turret.x() + 1; x++) {
            for (int z = turret.z(); z <= turret.z() + 1; z++) {
                if (box.m_71051_(pos.m_122178_(x, y0, z))) {
                    // The base never rises above y0. For stone, it is the first foot block.
                    int free = Math.min(y0, ground(level, pos, x, y0, z, -1) + 1);
                    fill(level, box, pos, x, free, y0, z,
                            style.palisade() ? style.base() : style.foot()[0]);
                    carry(level, box, pos, x, free, z,
                            style.palisade() ? style.base() : style.foot()[0]);
                    // The pier reaches y0 + BODY + 1, matching the gate posts. The roof posts then
                    // lift the roof to y0 + BODY + 4.
                    fill(level, box, pos, x, y0 + 1, y0 + BODY + 1, z, style.pier());
                    fill(level, box, pos, x, y0 + BODY + 2, y0 + BODY + 3, z, style.roofPost());
                }
            }
        }
        // The roof is four by four: double slabs over the two-by-two tower and a one-block brim.
        roof(level, box, pos, style, turret.x(), turret.z(),
                turret.x() + 1, turret.z() + 1, y0 + BODY + 4);
    }
}
