package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.village.CruiseVillageStructure;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageGround;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageSearch;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the village search and the ground it reads, run against the
 * test world's own generator.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageSearchGameTests {
    private static final String FLOOR = "empty";

    /**
     * Holds only static tests and is never instantiated.
     */
    private VillageSearchGameTests() {
    }

    /**
     * The heights read through the ground match the generator's, and each
     * column is read only once however often it is asked.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theLandIsReadOncePerColumn(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        VillageGround ground = new VillageGround(generator, level, randomState);

        // Sixty columns spread far from the test world's origin.
        int wet = 0;
        for (int step = 0; step < 60; step++) {
            // The odd steps of 211 and 173 keep the sixty columns distinct and far apart, so they
            // land on both sea and land.
            int x = 5000 + step * 211;
            int z = -7000 + step * 173;
            int floor = generator.m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
            int surface = generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);

            helper.m_246336_(ground.floor(x, z) == floor && ground.surface(x, z) == surface,
                    "at " + x + ", " + z + " the generator says floor " + floor + ", surface " + surface
                            + "; read off the column: " + ground.floor(x, z) + ", " + ground.surface(x, z));
            // A column's top block sits one below its ocean floor height, and the column is wet
            // exactly when the world surface, which counts water, stands above that floor.
            helper.m_246336_(ground.top(x, z) == floor - 1 && ground.water(x, z) == (surface > floor),
                    "at " + x + ", " + z + " the ground's top or its water is not what the two heights say");
            wet += ground.water(x, z) ? 1 : 0;
        }
        // The loop asks floor, surface, top and water of each column several times, so a count of
        // 60 means every repeat was served from what was already read.
        helper.m_246336_(ground.columns() == 60,
                ground.columns() + " columns read for 60 asked, each several times");
        // Both kinds must appear, or the water check above was only ever tested one way.
        helper.m_246336_(wet > 0 && wet < 60, wet + " of the 60 columns are under water: the test saw"
                + " only sea, or only land");
        helper.m_177412_();
    }

    /**
     * Columns of the same cell are read from the cell's kept noise, each
     * still giving its own heights, and each cell is worked out once.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aCellsNoiseIsKeptForItsOtherColumns(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        VillageGround ground = new VillageGround(generator, level, randomState);

        // Forty random cells, each asked for four random columns inside it.
        RandomSource dice = RandomSource.m_216335_(645L);
        int[][] cells = new int[40][];
        for (int cell = 0; cell < cells.length; cell++) {
            cells[cell] = new int[] {dice.m_188503_(40000) - 20000, dice.m_188503_(40000) - 20000};
        }
        int sloped = 0;
        int wet = 0;
        for (int step = 0; step < 160; step++) {
            // With 160 steps over 40 cells, each cell is visited exactly four times.
            int[] cell = cells[step % cells.length];
            // A cell is four blocks wide, so adding 0 to 3 to the cell's corner picks a column
            // inside it, which may repeat or be the corner itself.
            int x = cell[0] * 4 + dice.m_188503_(4);
            int z = cell[1] * 4 + dice.m_188503_(4);
            int floor = generator.m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
            int surface = generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);

            helper.m_246336_(ground.floor(x, z) == floor && ground.surface(x, z) == surface,
                    "at " + x + ", " + z + " (column " + step + ") the generator says floor " + floor
                            + ", surface " + surface + "; read in its kept cell: " + ground.floor(x, z)
                            + ", " + ground.surface(x, z));
            wet += surface > floor ? 1 : 0;
            // A column counts as sloped when its floor differs from the floor at its cell's
            // corner, the column at offsets 0, 0.
            sloped += floor != generator.m_214096_(cell[0] * 4,
                    cell[1] * 4, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState) ? 1 : 0;
        }
        // All 160 columns fall in the forty cells, so any count above forty means a cell was
        // worked out again.
        helper.m_246336_(ground.cells() == cells.length,
                ground.cells() + " cells worked out for " + cells.length + " asked");
        // Enough columns must differ from their cell's corner for the test to
        // tell a column from its corner.
        helper.m_246336_(sloped >= 20,
                "only " + sloped + " of the 160 columns stand higher or lower than their cell's corner:"
                        + " too flat a land to tell a column from another");
        helper.m_246336_(wet > 0 && wet < 160, wet + " of the 160 columns are under water: the test saw"
                + " only sea, or only land");
        helper.m_177412_();
    }

    /**
     * The search off the server's thread finds the nearest village among the
     * candidate chunks, keeps what it worked out, honours turned-down
     * villages and its reach, and the charted villages survive a save.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 400)
    public static void aVillageIsFoundOffTheServersThread(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos from = new BlockPos(0, 64, 0);
        int reach = 5000;

        // The chunks that may hold a village, nearest first and within reach.
        List<ChunkPos> candidates = VillageSearch.candidates(level, from, reach);
        helper.m_246336_(candidates.size() > 20,
                "only " + candidates.size() + " chunks may hold a village within " + reach + " blocks");
        double last = -1;
        for (ChunkPos chunk : candidates) {
            double far = Math.hypot(chunk.m_151390_() - from.m_123341_(), chunk.m_151393_() - from.m_123343_());
            helper.m_246336_(far >= last && far <= reach,
                    "the chunks that may hold a village are not given nearest first, within reach");
            last = far;
        }

        long t0 = System.nanoTime();
        // Joining waits for the search run off the server's thread, so the time taken covers the
        // whole search.
        Optional<VillageSearch.Found> found =
                VillageSearch.nearest(level, from, reach, seen -> false).join();
        // Nanoseconds to milliseconds.
        long first = (System.nanoTime() - t0) / 1_000_000L;
        helper.m_246336_(found.isPresent(),
                "no village within " + reach + " blocks of the test world's origin");
        // The village found starts in one of the candidate chunks, at the
        // position the search gave.
        ChunkPos chunk = new ChunkPos(found.get().id());
        // A village outside the candidates gives -1 here.
        int place = candidates.indexOf(chunk);
        helper.m_246336_(place >= 0, "the village found at " + chunk + " is none of the chunks the seed gives");
        helper.m_246336_(VillageSearch.startsAt(level, chunk).map(found.get().pos()::equals).orElse(false),
                "no village starts at " + chunk + ", or not where the search says");
        // And it is the nearest one: no nearer candidate holds a village.
        for (ChunkPos nearer : candidates.subList(0, place)) {
            // When the village is the first candidate, there is nothing nearer to check.
            helper.m_246336_(VillageSearch.startsAt(level, nearer).isEmpty(),
                    "a village starts at " + nearer + ", nearer than the one found");
        }
        helper.m_246336_(CruiseVillageStructure.workedOut(level.m_7726_().m_214994_(), chunk),
                "the site found is not kept");

        // Asked twice, the search gives the same answer, and no slower than
        // the first time.
        t0 = System.nanoTime();
        Optional<VillageSearch.Found> again =
                VillageSearch.nearest(level, from, reach, seen -> false).join();
        long second = (System.nanoTime() - t0) / 1_000_000L;
        helper.m_246336_(again.equals(found), "asked twice, the search gave " + found + " then " + again);
        // The 50 ms floor keeps a fast first search from failing on ordinary timing noise.
        helper.m_246336_(second <= Math.max(50, first),
                "the second search took " + second + " ms after " + first + ": nothing was kept");

        // With the nearest village turned down, the search gives a farther
        // candidate or nothing.
        long id = found.get().id();
        Optional<VillageSearch.Found> next =
                VillageSearch.nearest(level, from, reach, seen -> seen == id).join();
        // Finding nothing is also accepted; a village that is found must come later in the
        // nearest-first list than the one turned down.
        helper.m_246336_(next.map(n -> n.id() != id && candidates.indexOf(new ChunkPos(n.id())) > place)
                        .orElse(true),
                "with the nearest village turned down the search gave " + next);

        // A search too short to reach the nearest village finds nothing.
        int near = (int) Math.hypot(chunk.m_151390_() - from.m_123341_(), chunk.m_151393_() - from.m_123343_());
        // Cutting one chunk's width, 16 blocks, off the nearest distance leaves a reach that falls
        // short of it.
        helper.m_246336_(VillageSearch.nearest(level, from, near - 16, seen -> false).join().isEmpty(),
                "a search " + (near - 16) + " blocks wide found a village, the nearest being " + near
                        + " blocks away");

        // Charted and dead villages are no longer charted to, charting twice
        // counts once, and the charted set comes back from a save.
        KnownVillages known = new KnownVillages();
        // Noting a village alone does not keep it from charts; only charting or killing does, as
        // the check below expects.
        known.note(7L, new VillagePlaces(from, null, null, null, List.of()), 4);
        known.note(8L, new VillagePlaces(from.m_7918_(600, 0, 0), null, null, null, List.of()), 4);
        known.kill(8L, 3000L);
        known.chart(id);
        // The second chart of the same village must leave a single entry.
        known.chart(id);
        helper.m_246336_(known.charted(id) && !known.charted(7L)
                        && known.notToChart().equals(Set.of(id, 8L)),
                "no chart is drawn any more to " + known.notToChart() + ", not to the charted village and"
                        + " the dead one");
        // Writing to a fresh tag and loading it back stands in for a save and reload.
        KnownVillages back = KnownVillages.load(known.m_7176_(new CompoundTag()));
        helper.m_246336_(back.charted(id) && back.notToChart().equals(known.notToChart()),
                "the charted villages do not come back from a save");
        helper.m_177412_();
    }
}
