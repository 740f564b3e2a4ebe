/*
 * Game tests for walled towns, run on a shared empty template, covering both the wall's geometry
 * and the blocks it builds. The first two tests work only on numbers: the shape a layout's wall
 * takes (runs, gates and corners that must exactly tile a two-cell band), and how a wall is laid
 * over sloping or coastal ground built from the `ground` helper. The next two build wall pieces
 * and trees in the real level, at a site chosen by `site` well above the test floor, then read
 * blocks back; each wraps its work in try/finally so `sweep` empties the box even when a check
 * throws. The last checks that `KnownVillages` keeps a town's gates through a save and that raids
 * land in front of a gate.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageClearing;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillageLayouts;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillageRaids;
import com.garrezo.inocruise.village.VillageSize;
import com.garrezo.inocruise.village.VillageWall;
import com.garrezo.inocruise.village.VillageWallPiece;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.IntBinaryOperator;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Registers every static test method here under the "inocruise" namespace; with the class-name
 * prefix turned off, FLOOR names the template directly.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TownWallGameTests {

    /**
     * Name of the structure template each test stands on.
     */
    private static final String FLOOR = "empty";
    /** Multiplier that spreads the test seeds apart. */
    private static final long FAR = 0x9E3779B97F4A7C15L;

    /**
     * Only static tests live here, so no instance is ever made.
     */
    private TownWallGameTests() {
    }

    /**
     * Builds a ground from two functions: where `sea` holds, the top is fixed at 50 and the cell
     * counts as water; elsewhere `land` gives the top. Sea level is always 63. For example,
     * ground(sea, (x, z) -> 66) reports 66 on dry land and 50 over the sea.
     */
    private static VillagePlan.Ground ground(BiPredicate<Integer, Integer> sea, IntBinaryOperator land) {
        return new VillagePlan.Ground() {
            @Override
            public int top(int x, int z) {
                return sea.test(x, z) ? 50 : land.applyAsInt(x, z);
            }

            @Override
            public boolean water(int x, int z) {
                return sea.test(x, z);
            }

            @Override
            public int seaLevel() {
                return 63;
            }
        };
    }

    /** (x, z) packed into one long, for a set of wall cells. */
    private static long key(int x, int z) {
        // z is masked to its low 32 bits so a negative z cannot spill sign bits over x. For
        // example, key(0, -1) is 0x00000000FFFFFFFF; without the mask it would be -1, the same as
        // key(-1, -1).
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    /**
     * The cells a wall takes: two cells wide along each side between its corners.
     */
    private static Set<Long> band(VillageLayout.Wall wall) {
        // Each side adds the rectangle from one corner to the next, widened by one cell in both x
        // and z, so a straight side becomes a strip two cells wide. Corners shared by two sides
        // land in the set once. For example, corners (0, 0) and (10, 0) add x 0 to 11 and z 0 to
        // 1, 24 cells.
        var band = new HashSet<Long>();
        int n = wall.corners().size();
        // An open wall has one side fewer than its corners and does not wrap from the last corner
        // back to the first.
        for (int i = 0; i < (wall.closed() ? n : n - 1); i++) {
            var a = wall.corners().get(i);
            var b = wall.corners().get((i + 1) % n);
            for (int x = Math.min(a.x(), b.x()); x <= Math.max(a.x(), b.x()) + 1; x++) {
                for (int z = Math.min(a.z(), b.z()); z <= Math.max(a.z(), b.z()) + 1; z++) {
                    band.add(key(x, z));
                }
            }
        }
        return band;
    }

    /**
     * A town's wall has the corners and gates its layout promises, no cell is taken twice,
     * and no building is drawn against it.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aWallGoesRoundATown(GameTestHelper helper) {
        // Plain villages must have no wall; the towns below must have one.
        helper.m_246336_(VillageLayouts.INLAND.wall().none() && VillageLayouts.COASTAL.wall().none(),
            "a village has a wall");
        for (var frame : List.of(VillageLayouts.INLAND_TOWN, VillageLayouts.COASTAL_TOWN)) {
            String where = frame.coastal() ? "the coastal town" : "the inland town";
            var wall = frame.wall();
            var shape = VillageWall.shape(wall);

            // The inland wall must be closed and the coastal one open, with 6 corners and 5 gates
            // inland against 2 corners and 3 gates by the coast.
            helper.m_246336_(wall.closed() != frame.coastal()
                            && shape.corners().size() == (frame.coastal() ? 2 : 6)
                            && shape.gates().size() == (frame.coastal() ? 3 : 5),
                where + " has " + shape.corners().size() + " corners and " + shape.gates().size() + " gates");

            // Every cell of the runs, gates and corners is taken once.
            var band = band(wall);
            var taken = new HashSet<Long>();
            // The market square's position serves as the reference point for the outward check
            // below; orElseThrow fails the test if a frame has no square.
            var square = frame.fixed().stream()
                .filter(f -> f.piece() == VillagePiece.MARKET_SQUARE).findFirst().orElseThrow();
            int open = 0;
            for (var run : shape.runs()) {
                // Counts the ends of runs that are left open.
                open += (run.openStart() ? 1 : 0) + (run.openEnd() ? 1 : 0);

                for (int i = 0; i < run.size(); i++) {
                    // Each run cell takes four numbers: the wall cell's x and z, then the cell of
                    // the walk beside it.
                    int x = run.cells()[i * 4], z = run.cells()[i * 4 + 1];
                    int wx = run.cells()[i * 4 + 2], wz = run.cells()[i * 4 + 3];
                    // HashSet.add returns false on a repeat, so any cell reached a second time
                    // fails here.
                    helper.m_246336_(taken.add(key(x, z)) && taken.add(key(wx, wz)),
                        where + ": a cell of the wall is taken twice at " + x + ", " + z);
                    // The walk cell is one step inward, against the run's outward direction.
                    helper.m_246336_(wx == x - run.outX() && wz == z - run.outZ(),
                        where + ": the walk is not behind the wall at " + x + ", " + z);
                    // The cell one step outward must lie outside the band, so a run never faces
                    // another part of the wall.
                    helper.m_246336_(!band.contains(key(x + run.outX(), z + run.outZ())),
                        where + ": the wall's outer face looks at the wall at " + x + ", " + z);

                    // The outward side faces away from the market square.
                    helper.m_246336_((square.x() + 10 - x) * run.outX()
                            + (square.z() + 10 - z) * run.outZ() < 0,
                        where + ": the way out at " + x + ", " + z + " leads to the square");
                }
            }
            // Inland the wall is closed, so no run may leave an open end; by the coast each of the
            // two ends must be open.
            helper.m_246336_(open == (frame.coastal() ? 2 : 0),
                where + " has " + open + " open ends");

            // The cells of every lane.
            var lanes = new HashSet<Long>();
            // Lanes are inclusive rectangles from (x0, z0) to (x1, z1).
            for (var lane : frame.lanes()) {
                for (int x = lane.x0(); x <= lane.x1(); x++) {
                    for (int z = lane.z0(); z <= lane.z1(); z++) {
                        lanes.add(key(x, z));
                    }
                }
            }
            var openings = new HashSet<Long>();
            for (var gate : shape.gates()) {
                // A gate with outX 0 faces along z, so its width runs along x; the loops then
                // widen it by one cell on each side along the wall. For example, minX 10, maxX 12
                // and z 0 to 1 cover x 9 to 13, ten cells, six of them the opening.
                boolean alongX = gate.outX() == 0;
                for (int x = gate.minX() - (alongX ? 1 : 0); x <= gate.maxX() + (alongX ? 1 : 0); x++) {
                    for (int z = gate.minZ() - (alongX ? 0 : 1); z <= gate.maxZ() + (alongX ? 0 : 1); z++) {
                        // The cells beside the opening along the wall belong to the gate too.
                        boolean opening = x >= gate.minX() && x <= gate.maxX()
                            && z >= gate.minZ() && z <= gate.maxZ();
                        // Gate cells and their flanking cells must not have been taken by any run.
                        helper.m_246336_(taken.add(key(x, z)),
                            where + ": a gate takes a cell of a run at " + x + ", " + z);
                        // Only the opening itself must lie on a lane; the flanking cells may not.
                        helper.m_246336_(!opening || lanes.contains(key(x, z)),
                            where + ": a gate is wider than its lane at " + x + ", " + z);
                        if (opening) {
                            openings.add(key(x, z));
                        }
                    }
                }
                // Width is measured along the wall, depth across it; depth must equal the band's
                // two cells and width must be two or three.
                int width = alongX ? gate.maxX() - gate.minX() + 1 : gate.maxZ() - gate.minZ() + 1;
                int depth = alongX ? gate.maxZ() - gate.minZ() + 1 : gate.maxX() - gate.minX() + 1;
                helper.m_246336_(depth == 2 && width >= 2 && width <= 3,
                    where + ": a gate " + width + " wide and " + depth + " deep");
            }

            // Each corner is the 2 by 2 block whose low cell is (corner[0], corner[1]).
            for (var corner : shape.corners()) {
                for (int x = corner[0]; x <= corner[0] + 1; x++) {
                    for (int z = corner[1]; z <= corner[1] + 1; z++) {
                        helper.m_246336_(taken.add(key(x, z)),
                            where + ": a corner takes a cell twice at " + x + ", " + z);
                    }
                }
            }
            // Since every add above already had to be new, equality with the band means runs,
            // gates and corners cover it with no gap and no overlap.
            helper.m_246336_(taken.equals(band), where + ": the wall takes " + taken.size()
                + " cells of the " + band.size() + " of its band");

            // A lane crosses the wall only through a gate.
            for (long lane : lanes) {
                // A lane cell inside the band must be a gate opening; flanking cells of a gate do
                // not count.
                helper.m_246336_(!band.contains(lane) || openings.contains(lane),
                    where + ": a lane meets the wall where no gate is");
            }

            // No drawn building stands within two cells of the wall, unless it stands in water.
            for (int seed = 0; seed < 200; seed++) {
                // 200 seeds, alternating the draw's boolean flag, so both of its cases are tried
                // 100 times.
                for (var placed : VillageLayout.draw(frame,
                        RandomSource.m_216335_(FAR * seed), seed % 2 == 0)) {
                    // The box is read as minX, minZ, maxX, maxZ and widened by two cells on every
                    // side before testing.
                    var b = placed.box();
                    for (int x = b[0] - 2; x <= b[2] + 2; x++) {
                        for (int z = b[1] - 2; z <= b[3] + 2; z++) {
                            // Pieces marked as standing in water are exempt from the distance
                            // check.
                            helper.m_246336_(!band.contains(key(x, z)) || placed.piece().inWater(),
                                where + ": " + placed.piece() + " stands within two cells of the wall"
                                    + " at " + x + ", " + z);
                        }
                    }
                }
            }
        }
        // The test passes only after every check above has held.
        helper.m_177412_();
    }

    /** A laid wall follows sloping land bay by bay, and plans and places carry its gates. */
    @GameTest(m_177046_ = FLOOR)
    public static void aWallFollowsTheLandInSteps(GameTestHelper helper) {
        var frame = VillageLayouts.INLAND_TOWN;
        // Land rising by one block for every six steps of x + z, from 70 at the origin.
        var slope = ground((x, z) -> false, (x, z) -> 70 + Math.floorDiv(x + z, 6));
        // Gates are worked out first and handed to lay, with the same centre and the same three
        // zero arguments in both calls.
        var laid = VillageWall.lay(frame.wall(), slope, frame.centreX(), frame.centreZ(), 0, 0, 0,
            VillageWall.gates(frame.wall(), slope, frame.centreX(), frame.centreZ(), 0, 0, 0, List.of()));
        int ladders = 0, cells = 0;

        for (var run : laid.runs()) {
            // A laid run cell takes six numbers: x, z, walk x, walk z, foot height, and flags,
            // where bit 1 marks a ladder and bit 2 an open end.
            int[] c = run.cells();
            // Six numbers a cell, at most sixteen cells, starting on a bay's first cell.
            helper.m_246336_(c.length % 6 == 0 && c.length <= 96
                    && run.first() % 4 == 0, "a stretch of " + c.length + " numbers from cell "
                + run.first());

            // Walks each cell of the run in turn.
            for (int k = 0; k * 6 < c.length; k++) {
                int y0 = c[k * 6 + 4];
                int land = slope.top(c[k * 6], c[k * 6 + 1]);
                // The foot stands at most two above the land, and every other cell at least one above it.
                helper.m_246336_(y0 >= land + (k % 2 == 0 ? 1 : 0) && y0 <= land + 2,
                    "a wall's foot at " + y0 + " on land at " + land);
                // Rounds k down to a multiple of four, its bay's first cell: k 6 gives 4. With
                // first a multiple of four, bays line up across runs.
                int bay = k / 4 * 4;
                helper.m_246336_(y0 == c[bay * 6 + 4], "a bay's cells stand at two levels");
                ladders += (c[k * 6 + 5] & 1) != 0 ? 1 : 0;
                // A closed wall must carry no end flag on any cell.
                helper.m_246336_((c[k * 6 + 5] & 2) == 0, "a closed wall has an end");
                cells++;
            }
        }
        // The inland town must get 5 gates, 6 lookouts, 10 ladder cells and over 400 wall cells.
        helper.m_246336_(laid.gates().size() == 5 && laid.turrets().size() == 6 && ladders == 10
            && cells > 400, laid.gates().size() + " gates, " + laid.turrets().size() + " lookouts,"
            + " " + ladders + " ladders, " + cells + " cells");

        // A town's plan has a wall whose gates are the plan's; a village's has none.
        var town = VillagePlan.plan(ground((x, z) -> false, (x, z) -> 70), 0, 0,
            RandomSource.m_216335_(6018027440424182931L), VillageSize.TOWN);
        var village = VillagePlan.plan(ground((x, z) -> false, (x, z) -> 70), 0, 0,
            RandomSource.m_216335_(6018027440424182931L));
        var level = ground((x, z) -> false, (x, z) -> 70);
        // The reference comparison requires wall(level) to hand back the same object on a repeated
        // call.
        helper.m_246336_(town != null && town.wall(level) != null && town.gates.size() == 5
                && town.wall(level).gates().equals(town.gates)
                && town.wall(level) == town.wall(level) && village != null && village.wall(level) == null
                && village.gates.isEmpty(), "a town's plan has no wall, or a village's has one");

        // The gates carry over into the places and their save, and each one sits on a lane.
        var places = VillagePlaces.of(town);
        // Saving the town's places and loading them back must yield equal gates.
        helper.m_246336_(places.gates().size() == 5 && VillagePlaces.of(village).gates().isEmpty()
                && VillagePlaces.load(places.save()).gates().equals(places.gates()),
            "a town's places have " + places.gates().size() + " gates");
        for (var gate : town.gates) {
            // On flat land at 70, every gate must stand at 71, one above the lane.
            helper.m_246336_(gate.y() == 71, "a gate at " + gate.y()
                + " on a lane at 70");
            var middle = gate.middle();
            helper.m_246336_(middle.m_123341_() >= gate.minX() && middle.m_123341_() <= gate.maxX()
                    && middle.m_123343_() >= gate.minZ() && middle.m_123343_() <= gate.maxZ()
                    && middle.m_123342_() == 71, "a gate's middle is not in it");
            boolean laned = false;
            for (var lane : town.lanes) {
                // Lane cells come in groups of three; only the first two, x and z, are compared
                // with the gate's middle.
                for (int i = 0; i + 2 < lane.cells().length; i += 3) {
                    laned |= lane.cells()[i] == middle.m_123341_()
                        && lane.cells()[i + 1] == middle.m_123343_();
                }
            }
            helper.m_246336_(laned, "no lane goes through the gate at " + middle.m_123344_());
        }

        // By the sea, the open wall ends at the shore.
        var coastal = VillageLayouts.COASTAL_TOWN;
        // Sea lies at z 30 and beyond, and already from z 20 where x is below -60.
        var sea = (BiPredicate<Integer, Integer>)
            ((x, z) -> z >= 30 || x < -60 && z >= 20);
        var shore = ground(sea, (x, z) -> 66);
        // The town's centre is put 30 cells inland of its sea z.
        var byTheSea = VillageWall.lay(coastal.wall(), shore, coastal.centreX(), coastal.seaZ() - 30,
            0, 0, 0, VillageWall.gates(coastal.wall(), shore, coastal.centreX(), coastal.seaZ() - 30,
                0, 0, 0, List.of()));
        int ends = 0;
        for (var run : byTheSea.runs()) {
            int[] c = run.cells();
            for (int k = 0; k * 6 < c.length; k++) {
                int x = c[k * 6], z = c[k * 6 + 1];
                // An end stands on dry land with the sea one or two cells beyond it.
                if ((c[k * 6 + 5] & 2) != 0) {
                    ends++;
                    // The end cell must be dry with sea at z + 1 or z + 2.
                    helper.m_246336_(!sea.test(x, z) && (sea.test(x, z + 1) || sea.test(x, z + 2)),
                        "a wall ends at " + x + ", " + z + ", not at the shore");

                    // The end with negative x must stop at z 19, where the sea reaches to z 20;
                    // the other end must stop at z 29, below the sea at z 30.
                    helper.m_246336_(x < 0
                            ? z == 19 : z == 29,
                        "the wall ends at z " + z + " on the side of x " + x);
                }
            }
        }
        // The coastal wall must have exactly two ends, 3 gates and 2 lookouts.
        helper.m_246336_(ends == 2 && byTheSea.gates().size() == 3 && byTheSea.turrets().size() == 2,
            ends + " ends, " + byTheSea.gates().size() + " gates and " + byTheSea.turrets().size()
                + " lookouts by the sea");
        helper.m_177412_();
    }

    /**
     * Returns a point `up` blocks above the test's origin with x and z moved to the next chunk
     * boundary down plus 40, so the build stays clear of the test floor. For example, x 37 becomes
     * 32 + 40 = 72.
     */
    private static BlockPos site(GameTestHelper helper, int up) {
        var corner = helper.m_177449_(new BlockPos(0, up, 0));
        // Shifting right then left by four rounds down to a multiple of 16, negatives included: -5
        // becomes -16.
        return new BlockPos((corner.m_123341_() >> 4 << 4) + 40, corner.m_123342_(),
            (corner.m_123343_() >> 4 << 4) + 40);
    }

    /**
     * Turns every non-air block in the box to air; flags 18 send the change to clients and skip
     * neighbour shape updates, so clearing one block does not disturb the next.
     */
    private static void sweep(ServerLevel level, BoundingBox box) {
        for (var p : BlockPos.m_121976_(
                box.m_162395_(), box.m_162396_(), box.m_162398_(),
                box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }
    }

    /**
     * True when the block at (x, y, z) is of the given type, whatever its state.
     */
    private static boolean is(ServerLevel level, int x, int y, int z, Block block) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60713_(block);
    }

    /**
     * Every look builds a run, a wide gate, a narrow gate and a lookout that come back the same
     * from a save and stand as they should.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aWallIsBuiltInEveryLook(GameTestHelper helper) {
        // Blocks are placed straight into the server level, not through the test's relative
        // positions.
        var level = helper.m_177100_();
        // Build high above the test's own floor.
        var origin = site(helper, 150);
        // The site's y serves as the land height for every row.
        int land = origin.m_123342_();
        // One row of fourteen cells for each look.
        var looks = VillageLook.values();
        // One box around all rows, swept before building and again in the finally block.
        var all = new BoundingBox(origin.m_123341_() - 6, land - 16, origin.m_123343_() - 8,
            origin.m_123341_() + 46, land + 16, origin.m_123343_() + looks.length * 14 + 4);
        // A failed check throws, so the finally block still empties the site.
        try {
            sweep(level, all);
            for (int n = 0; n < looks.length; n++) {
                var look = looks[n];
                var style = VillageWall.Style.of(look);
                // Row n sits 14 cells south of the last; each row's box is 10 cells deep, leaving
                // a four-cell gap.
                int x0 = origin.m_123341_(), z0 = origin.m_123343_() + n * 14;
                // Each piece is built clipped to this box, checked below for spill onto the ground
                // just outside it.
                var area = new BoundingBox(x0 - 3, land - 14, z0 - 4, x0 + 42, land + 14, z0 + 5);
                // Stone ground, dipping under cells 8 to 11 and rising under cells 12 to 15.
                for (int x = x0 - 3; x <= x0 + 42; x++) {
                    for (int z = z0 - 4; z <= z0 + 5; z++) {
                        int k = x - x0;
                        // Cells 8 to 11 stand on ground three below the land, cells 12 to 15 on
                        // ground two above it; stone is filled from five below the land up to that
                        // top.
                        int top = k >= 8 && k <= 11 ? land - 3 : k >= 12 && k <= 15 ? land + 2 : land;
                        for (int y = land - 5; y <= top; y++) {
                            level.m_7731_(new BlockPos(x, y, z),
                                Blocks.f_50069_.m_49966_(), 18);
                        }
                    }
                }

                // A straight run of sixteen cells, a ladder at the first and an end at the last.
                int y0 = land + 1;
                // Sixteen cells of six numbers each: wall at z0, walk at z0 + 1, foot at y0, and
                // flags 1 on cell 0 for a ladder and 2 on cell 15 for an end.
                var cells = new int[96];

                for (int k = 0; k < 16; k++) {
                    System.arraycopy(new int[]{x0 + k, z0, x0 + k, z0 + 1, y0,
                        k == 0 ? 1 : k == 15 ? 2 : 0}, 0, cells, k * 6,
                        6);
                }

                var run = VillageWallPiece.run(new VillageWall.Stretch(cells, 0, 0, -1), look);
                // The wide gate spans x0 + 20 to x0 + 22 across z0 and z0 + 1; the narrow one
                // spans x0 + 30 to x0 + 31.
                var wide = new VillageWall.Gate(x0 + 20, z0, x0 + 22, z0 + 1, 0, -1, y0);
                var narrow = new VillageWall.Gate(x0 + 30, z0, x0 + 31, z0 + 1, 1, 0, y0);
                var lookout = VillageWallPiece.turret(new VillageWall.Turret(x0 + 37, z0, y0), look);

                for (var p : List.of(run, lookout, VillageWallPiece.gate(wide, look),
                        VillageWallPiece.gate(narrow, look))) {
                    // Each piece is saved to a tag and rebuilt from it, and only the rebuilt copy
                    // is built, so the block checks below also prove the save kept enough to build
                    // from.
                    var saved = p.m_192644_(StructurePieceSerializationContext.m_192770_(level));
                    var back = new VillageWallPiece(saved);
                    // The copy must match in kind, look and bounding box.
                    helper.m_246336_(back.kind() == p.kind() && back.look() == look
                            && back.m_73547_().equals(p.m_73547_()),
                        look + ": a piece of wall did not come back from its save");
                    back.build(level, area);
                }

                String at = look + ": ";

                // The wall's foot and body.
                var foot = style.foot()[0];
                // Foot blocks cycle through the style's list by cell index: cell 2 uses entry 2
                // modulo the list's length.
                helper.m_246336_(is(level, x0 + 2, y0, z0, style.foot()[2 % style.foot().length])
                        && is(level, x0 + 2, y0 + 1, z0, style.body())
                        && is(level, x0 + 2, y0 + 2, z0, style.body()), at + "the wall's foot and body are not what they should be");
                if (style.palisade()) {
                    // Stakes stand one short and one tall by turns.
                    helper.m_246336_(is(level, x0 + 2, y0 + 3, z0, style.body())
                            && level.m_46859_(new BlockPos(x0 + 2, y0 + 4, z0))
                            && is(level, x0 + 3, y0 + 4, z0, style.body())
                            && level.m_46859_(new BlockPos(x0 + 3, y0 + 5, z0)),
                        at + "the stakes are not one short and one tall by turns");
                    // A stout post every eighth cell, with a lantern on top.
                    helper.m_246336_(is(level, x0 + 4, y0 + 5, z0, style.pier())
                            && is(level, x0 + 4, y0 + 6, z0, Blocks.f_50681_),
                        at + "no stout post with its lantern every eighth cell");
                    // Only styles with banners hang a shield on the stout post.
                    if (style.banners() != null) {
                        // A shield hangs on the outer face of the stout post.
                        var shield = level.m_8055_(new BlockPos(x0 + 4, y0 + 3, z0 - 1));
                        // The shield must carry the banner tag, face north (the outward side, at
                        // smaller z) and have a block entity.
                        helper.m_246336_(shield.m_204336_(BlockTags.f_13028_)
                                && shield.m_61143_(WallBannerBlock.f_57916_)
                                    == Direction.NORTH
                                && level.m_7702_(new BlockPos(x0 + 4, y0 + 3, z0 - 1)) != null,
                            at + "no shield on the stout post");
                    }
                } else {
                    // A band, merlons every other cell, and every eighth cell a buttress with a
                    // sloped top and a lantern over the wall.
                    helper.m_246336_(is(level, x0 + 2, y0 + 3, z0, style.band())
                            && is(level, x0 + 2, y0 + 4, z0, style.merlon())
                            && (style.low() == null
                                ? level.m_46859_(new BlockPos(x0 + 3, y0 + 4, z0))
                                : is(level, x0 + 3, y0 + 4, z0, style.low())),
                        at + "no band, or no merlon every other cell");
                    // The buttress's top stair stands outside the wall at z0 - 1, facing south
                    // towards it, on its bottom half.
                    var brace = level.m_8055_(new BlockPos(x0 + 4, y0 + 2, z0 - 1));
                    helper.m_246336_(is(level, x0 + 4, y0 + 5, z0, Blocks.f_50681_)
                            && is(level, x0 + 4, y0, z0 - 1, style.pier())
                            && is(level, x0 + 4, y0 + 1, z0 - 1, style.pier())
                            && brace.m_60713_(style.arch())
                            && brace.m_61143_(StairBlock.f_56841_) == Direction.SOUTH
                            && brace.m_61143_(StairBlock.f_56842_)
                                == Half.BOTTOM,
                        at + "no buttress with a sloped top and a lantern over it every eighth cell");
                }
                // The walk is a bottom slab two above the foot at z0 + 1, with air beneath it and
                // posts at cell 4.
                var deck = level.m_8055_(new BlockPos(x0 + 1, y0 + 2, z0 + 1));
                helper.m_246336_(deck.m_60713_(style.deck())
                        && deck.m_61143_(SlabBlock.f_56353_)
                            == SlabType.BOTTOM
                        && level.m_46859_(new BlockPos(x0 + 1, y0 + 1, z0 + 1))
                        && is(level, x0 + 4, y0, z0 + 1, style.post())
                        && is(level, x0 + 4, y0 + 1, z0 + 1, style.post()),
                    at + "no walk on its posts");

                // A ladder up the inner face at the first cell.
                for (int y = y0; y <= y0 + 2; y++) {
                    // The ladder hangs on the walk side at z0 + 1 facing south and must be able to
                    // stay where it is.
                    var ladder = level.m_8055_(new BlockPos(x0, y, z0 + 1));
                    helper.m_246336_(ladder.m_60713_(Blocks.f_50155_)
                            && ladder.m_61143_(LadderBlock.f_54337_)
                                == Direction.SOUTH
                            && ladder.m_60710_(level, new BlockPos(x0, y, z0 + 1)),
                        at + "no ladder against the wall at the first cell");
                }

                // Over the dip, the foot is carried down to the ground.
                helper.m_246336_(is(level, x0 + 9, y0, z0, style.foot()[9 % style.foot().length])
                        && is(level, x0 + 9, y0 - 1, z0, style.foot()[9 % style.foot().length])
                        && is(level, x0 + 9, y0 - 3, z0, style.foot()[9 % style.foot().length])
                        && is(level, x0 + 9, y0 - 4, z0, Blocks.f_50069_),
                    at + "the wall's foot is not carried down to the land");

                // Where the land is higher, the wall starts on top of it.
                helper.m_246336_(is(level, x0 + 13, y0 + 1, z0, Blocks.f_50069_)
                        && is(level, x0 + 13, y0 + 2, z0, style.foot()[13 % style.foot().length])
                        && !level.m_46859_(new BlockPos(x0 + 13, y0 + 4, z0)),
                    at + "the wall does not begin on the land where the land is higher");

                // Cell 15 carries the end flag, so it must end in a pier on its base.
                helper.m_246336_(is(level, x0 + 15, y0 + 3, z0, style.pier())
                        && is(level, x0 + 15, y0 + 2, z0, style.base()),
                    at + "no pier where the wall ends");

                // Nothing bars the wide gate's way.
                for (int x = x0 + 20; x <= x0 + 22; x++) {
                    for (int z = z0 - 1; z <= z0 + 1; z++) {
                        for (int y = y0; y <= y0 + 2; y++) {
                            helper.m_246336_(level.m_46859_(new BlockPos(x, y, z)),
                                at + "a gate's way is barred at " + (x - x0) + ", " + (y - y0)
                                    + ", " + (z - z0));
                        }
                    }
                }

                // Piers on both sides of the wide gate.
                for (int x : new int[]{x0 + 19, x0 + 23}) {
                    helper.m_246336_(is(level, x, y0 + 1, z0, style.pier())
                            && is(level, x, y0 + 5, z0 + 1, style.pier())
                            && is(level, x, y0, z0, style.palisade() ? style.base() : style.pier()),
                        at + "a gate lacks a pier");
                }

                if (style.palisade()) {
                    // A beam across the pier tops, a hanging lantern, and a roof.
                    var beam = level.m_8055_(new BlockPos(x0 + 21, y0 + 4, z0));
                    var hung = level.m_8055_(new BlockPos(x0 + 20, y0 + 3, z0));
                    helper.m_246336_(beam.m_60713_(style.pier())
                            && beam.m_61143_(BlockStateProperties.f_61365_)
                                == Direction.Axis.X
                            && hung.m_60713_(Blocks.f_50681_)
                            && hung.m_61143_(LanternBlock.f_153459_)
                            && is(level, x0 + 21, y0 + 6, z0, style.roof()),
                        at + "no beam, lantern or roof over the gate");
                } else {
                    // An arch of two stairs with a keystone, a hanging lantern, merlons and a roof.
                    var serifA = level.m_8055_(new BlockPos(x0 + 20, y0 + 3, z0));
                    var serifB = level.m_8055_(new BlockPos(x0 + 22, y0 + 3, z0 - 1));
                    var hung = level.m_8055_(new BlockPos(x0 + 21, y0 + 3, z0));
                    helper.m_246336_(serifA.m_60713_(style.arch())
                            && serifA.m_61143_(StairBlock.f_56842_) == Half.TOP
                            && serifA.m_61143_(StairBlock.f_56841_) == Direction.WEST
                            && serifB.m_60713_(style.arch())
                            && serifB.m_61143_(StairBlock.f_56841_) == Direction.EAST
                            && hung.m_60713_(Blocks.f_50681_)
                            && hung.m_61143_(LanternBlock.f_153459_)
                            && is(level, x0 + 21, y0 + 4, z0 - 1, style.key())
                            && is(level, x0 + 21, y0 + 5, z0, style.body())
                            && is(level, x0 + 19, y0 + 6, z0 - 1, style.merlon())
                            && is(level, x0 + 21, y0 + 8, z0, style.roof()),
                        at + "no arch, keystone, merlons or roof over the gate");
                }

                // The banner hangs on the west pier, one cell out for a palisade and two out for a
                // stone wall.
                if (style.banners() != null) {
                    var hangs = new BlockPos(
                        x0 + 19, y0 + 3, z0 - (style.palisade() ? 1 : 2));
                    helper.m_246336_(level.m_8055_(hangs).m_60713_(style.banners()[0])
                            && level.m_8055_(hangs).m_61143_(WallBannerBlock.f_57916_)
                                == Direction.NORTH
                            && level.m_7702_(hangs) != null,
                        at + "no banner on the gate's pier");
                }

                // Something stands beside the wide gate.
                if (style.beside() != null) {
                    // Checked at foot height, one cell west of the pier, on the same outer row as
                    // the banner.
                    helper.m_246336_(is(level, x0 + 18, y0,
                            z0 - (style.palisade() ? 1 : 2), style.beside()),
                        at + "nothing stands beside the gate");
                }

                // Nothing bars the narrow gate's way.
                for (int z = z0; z <= z0 + 1; z++) {
                    // The narrow gate's passage is two by two cells and three high.
                    for (int x = x0 + 30; x <= x0 + 31; x++) {
                        for (int y = y0; y <= y0 + 2; y++) {
                            helper.m_246336_(level.m_46859_(new BlockPos(x, y, z)),
                                at + "the narrow gate's way is barred");
                        }
                    }
                }

                // Piers on both sides of the narrow gate, which opens to the east.
                helper.m_246336_(is(level, x0 + 31, y0 + 1, z0 - 1, style.pier())
                        && is(level, x0 + 30, y0 + 1, z0 + 2, style.pier()),
                    at + "the narrow gate lacks a pier");

                if (!style.palisade()) {
                    // The narrow gate's arch is two stairs, one facing each way.
                    var north = level.m_8055_(new BlockPos(x0 + 31, y0 + 3, z0));
                    var south = level.m_8055_(new BlockPos(x0 + 31, y0 + 3, z0 + 1));
                    helper.m_246336_(north.m_60713_(style.arch())
                            && north.m_61143_(StairBlock.f_56841_)
                                == Direction.NORTH
                            && south.m_60713_(style.arch())
                            && south.m_61143_(StairBlock.f_56841_)
                                == Direction.SOUTH,
                        at + "the narrow gate's arch is not of two halves");
                }

                // The lookout: a pier, a roof post, and a slab roof with a brim.
                var roof = level.m_8055_(new BlockPos(
                    x0 + 37, y0 + 8, z0));
                var brim = level.m_8055_(new BlockPos(
                    x0 + 36, y0 + 8, z0 - 1));
                helper.m_246336_(is(level, x0 + 38, y0 + 5, z0 + 1, style.pier())
                        && is(level, x0 + 37, y0 + 7, z0, style.roofPost())
                        && roof.m_60713_(style.roof())
                        && roof.m_61143_(SlabBlock.f_56353_)
                            == SlabType.DOUBLE
                        && brim.m_60713_(style.roof())
                        && brim.m_61143_(SlabBlock.f_56353_)
                            == SlabType.BOTTOM
                        && is(level, x0 + 37, y0, z0,
                            style.palisade() ? style.base() : foot),
                    at + "the lookout is not what it should be");

                // No fence or wall post stands under a top slab, which would leave half a block
                // of void between them.
                for (var p : BlockPos.m_121976_(
                        area.m_162395_(), land - 5, area.m_162398_(),
                        area.m_162399_(), land + 14, area.m_162401_())) {
                    var post = level.m_8055_(p);
                    var over = level.m_8055_(p.m_7494_());
                    helper.m_246336_((!(post.m_60734_() instanceof FenceBlock)
                                && !(post.m_60734_() instanceof WallBlock))
                            || !(over.m_60734_() instanceof SlabBlock)
                            || over.m_61143_(SlabBlock.f_56353_)
                                != SlabType.TOP,
                        at + "a post at " + (p.m_123341_() - x0) + ", " + (p.m_123342_() - y0)
                            + ", " + (p.m_123343_() - z0) + " under a top slab, half a block of void between");
                }

                // Nothing is built just outside the box, except on its north side, where the
                // previous look's row stands.
                for (int x = area.m_162395_() - 1; x <= area.m_162399_() + 1; x++) {
                    for (int z = area.m_162398_() - 1; z <= area.m_162401_() + 1; z++) {
                        if (x < area.m_162395_() || x > area.m_162399_()
                                || z < area.m_162398_() || z > area.m_162401_()) {
                            for (int y = land - 5; y <= land + 12; y++) {
                                // Row n > 0 has the previous row's box north of it, so cells on
                                // that side are not checked.
                                helper.m_246336_(n > 0 && z < area.m_162398_()
                                        || level.m_46859_(new BlockPos(x, y, z)),
                                    at + "something was built outside the box");
                            }
                        }
                    }
                }
            }
        } finally {
            // Empties the whole site whether or not a check failed.
            sweep(level, all);
        }
        helper.m_177412_();
    }

    /**
     * Clearing round a palisade takes a tree pressed against it and a bough reaching over it,
     * but none of the palisade's logs and not the trunk of a tree standing off.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aPalisadeIsNoTree(GameTestHelper helper) {
        var level = helper.m_177100_();
        // Built higher than the previous test's site, at 250 above the origin.
        var origin = site(helper, 250);
        int land = origin.m_123342_();
        int x0 = origin.m_123341_(), z0 = origin.m_123343_();
        var area = new BoundingBox(x0 - 4, land - 6, z0 - 8, x0 + 14, land + 14, z0 + 6);

        try {
            sweep(level, area);
            // A grass floor at land height under the whole box.
            for (int x = area.m_162395_(); x <= area.m_162399_(); x++) {
                for (int z = area.m_162398_(); z <= area.m_162401_(); z++) {
                    level.m_7731_(new BlockPos(x, land, z),
                        Blocks.f_50440_.m_49966_(), 18);
                }
            }

            // A taiga palisade of eight cells on grass.
            int[] cells = new int[48];

            // Eight plain cells with no ladder or end flag, wall at z0 and walk at z0 + 1.
            for (int k = 0; k < 8; k++) {
                System.arraycopy(new int[]{x0 + k, z0, x0 + k, z0 + 1, land + 1, 0}, 0, cells,
                    k * 6, 6);
            }
            var wall = VillageWallPiece.run(new VillageWall.Stretch(cells, 0, 0, -1), VillageLook.TAIGA);
            wall.build(level, area);

            // Counts log-tagged blocks in the wall's own row from one to nine above the grass, so
            // it can be read before and after clearing.
            IntSupplier logs = () -> {
                int n = 0;
                for (var p : BlockPos.m_121976_(
                        x0, land + 1, z0, x0 + 7, land + 9, z0)) {
                    n += level.m_8055_(p).m_204336_(
                        BlockTags.f_13106_) ? 1 : 0;
                }
                return n;
            };
            int own = logs.getAsInt();
            // A taiga palisade of eight cells must hold at least 24 logs before any clearing.
            helper.m_246336_(own >= 24, "the taiga's palisade has " + own + " logs");

            var log = Blocks.f_50000_.m_49966_();
            var leaf = Blocks.f_50051_.m_49966_();

            // A tree right against the wall, its crown reaching over the stakes: the clearing takes it.
            for (int up = 1; up <= 6; up++) {
                // Near tree: a six-high trunk two cells outside the wall, with leaves at land + 7
                // from the trunk over to the wall's row.
                level.m_7731_(new BlockPos(x0 + 1, land + up, z0 - 2), log, 18);
            }
            for (int dz = 0; dz <= 2; dz++) {
                level.m_7731_(new BlockPos(x0 + 1, land + 7, z0 - 2 + dz), leaf, 18);
            }

            // A tree further off with a bough reaching towards the wall: the clearing keeps the
            // trunk and takes only the near end of the bough.
            for (int up = 1; up <= 6; up++) {
                // Far tree: trunk five cells out, with a bough of leaves at land + 6 from z0 - 4
                // to z0 - 1.
                level.m_7731_(new BlockPos(x0 + 6, land + up, z0 - 5), log, 18);
            }
            for (int dz = 1; dz <= 4; dz++) {
                level.m_7731_(new BlockPos(x0 + 6, land + 6, z0 - 5 + dz), leaf, 18);
            }

            // clear returns how many blocks it removed.
            int gone = VillageClearing.clear(level, List.of(wall), area);

            // The palisade's log count must be unchanged by the clearing.
            helper.m_246336_(logs.getAsInt() == own,
                "the clearing took " + (own - logs.getAsInt()) + " logs of the palisade");
            helper.m_246336_(level.m_46859_(new BlockPos(x0 + 1, land + 3, z0 - 2))
                    && level.m_46859_(new BlockPos(x0 + 1, land + 7, z0)),
                "the tree against the wall still stands");
            // The far trunk must keep its logs and the bough's leaf at z0 - 4 must stay, while the
            // one at z0 - 2 goes.
            helper.m_246336_(level.m_8055_(new BlockPos(x0 + 6, land + 3, z0 - 5))
                        .m_204336_(BlockTags.f_13106_)
                    && level.m_46859_(new BlockPos(x0 + 6, land + 6, z0 - 2))
                    && level.m_8055_(new BlockPos(x0 + 6, land + 6, z0 - 4))
                        .m_204336_(BlockTags.f_13035_),
                "the tree that stands off lost its trunk, or kept the bough that reached in");
            // A second clearing finds nothing left to take.
            helper.m_246336_(gone == 11 && VillageClearing.clear(level, List.of(wall), area) == 0,
                gone + " blocks went");
        } finally {
            sweep(level, area);
        }
        helper.m_177412_();
    }

    /**
     * The known villages keep a town's gates through a save, and raiders coming for the town
     * land before its gate.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void thoseWhoComeForATownComeInByAGate(GameTestHelper helper) {
        var level = helper.m_177100_();
        // The square sits at the test's relative (2, 2, 2); the gate is 12 blocks east of it.
        var square = helper.m_177449_(new BlockPos(2, 2, 2));

        // A town with one gate facing west, and a village with none.
        var gates = new ArrayList<>(List.of(
            new VillagePlaces.Gate(square.m_122030_(12), Direction.WEST)));
        var known = new KnownVillages();
        // Town 638 is noted with its size and one gate; village 639 stands 500 blocks east with no
        // gate list given.
        known.note(638L, new VillagePlaces(square, null, null, null, List.of(), VillageSize.TOWN, gates), 30);
        known.note(639L, new VillagePlaces(square.m_122030_(500), null, null, null, List.of(), VillageSize.VILLAGE), 17);
        // Marks a box of 40 blocks around the town's square.
        known.ground(638L, new BoundingBox(
            square.m_123341_() - 40, square.m_123342_() - 4, square.m_123343_() - 40,
            square.m_123341_() + 40, square.m_123342_() + 20, square.m_123343_() + 40));
        // Noting the town again without gates or size keeps what was known of it;
        known.note(638L, new VillagePlaces(square, null, null, null, List.of()), 0);
        // and the village is lost.
        known.kill(639L, 100L);
        // The known villages are written to a fresh tag and loaded back; the checks below read the
        // loaded copy.
        var back = KnownVillages.load(known.m_7176_(new CompoundTag()));

        // The loaded town must keep its gates and town flag, the lost village must have no gates,
        // and the loaded town must equal the live one.
        helper.m_246336_(back.get(638L).gates().equals(gates)
                && back.get(638L).town() && back.get(639L).gates().isEmpty()
                && back.get(638L).equals(known.get(638L)),
            "the list has not kept a town's gates");

        // Raiders should land on the ground before the gate.
        var before = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            square.m_122030_(2)).m_7495_();
        var was = level.m_8055_(before);
        // A non-empty fluid state marks the spot as liquid.
        boolean wet = !was.m_60819_().m_76178_();

        // If that spot is water, stone stands there for the test.
        if (wet) {
            level.m_7731_(before, Blocks.f_50069_.m_49966_(), 18);
        }
        String failed = null;

        // Eight landings are tried, stopping at the first one that misses.
        for (int n = 0; n < 8 && failed == null; n++) {
            var landed = VillageRaids.landing(level, back.get(638L));

            // The expected landing is ten blocks west of the gate, at the square's x + 2 and the
            // square's z.
            if (landed.m_123341_() != square.m_123341_() + 12 - 10
                    || landed.m_123343_() != square.m_123343_()) {
                failed = "raiders land at " + landed.m_123344_() + ", not before the gate at "
                    + before.m_7494_().m_123344_() + " (it stood on " + was + ")";
            }
        }
        // Put back what stood there.
        if (wet) {
            // Restores the block that stood there, so the level is left as it was found.
            level.m_7731_(before, was, 18);
        }
        // The message is only used when a landing missed; otherwise it is null and the check
        // passes.
        helper.m_246336_(failed == null, failed);
        helper.m_177412_();
    }
}
