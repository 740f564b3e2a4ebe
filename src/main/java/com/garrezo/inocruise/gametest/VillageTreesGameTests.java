/*
 * Game tests that check how a village's ground keeps trees away, in three separate stages. The
 * first builds a lone house, an L-shaped lane and a short wall in memory, then probes
 * VillageClearing.near at the reach and one block past it on several sides; it ends by checking
 * that an oak placed straight into the live level still grows. The second asks VillageSearch for
 * villages not yet seen and has the village structure generated at each one. It then loads the
 * chunks about the pieces and scans every column in the ring within reach for logs that stand on
 * dirt or sand under grown leaves. The third writes a one-house village start into the test chunk,
 * places tree features through a WorldGenRegion with the house at the reach and then one block
 * past it, and puts the chunk's starts and references back afterwards.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.farming.GiantTreeFeature;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageClearing;
import com.garrezo.inocruise.village.VillageLanePiece;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageSearch;
import com.garrezo.inocruise.village.VillageWall;
import com.garrezo.inocruise.village.VillageWallPiece;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/**
 * Game tests for keeping trees off a village's ground: how far each kind of
 * piece keeps trees off, whether villages the game makes have trees near
 * them, and whether trees placed while the land is made are refused near a
 * village.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageTreesGameTests {
    /**
     * Template named by all three tests; each test sets whatever blocks it needs itself.
     */
    private static final String FLOOR = "empty";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * How many distinct villages the search-and-scan test generates and checks; each id found is
     * skipped by later searches.
     */
    private static final int PLACES = 2;

    /**
     * The constructor is private and is not called here, since every test is static.
     */
    private VillageTreesGameTests() {
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aVillagesGroundIsToldFromTheLandAboutIt(GameTestHelper helper) {
        // Except for the oak at the end, every check works on pieces built in memory and never
        // placed, so each near call sees only the list it is given.
        ServerLevel level = helper.m_177100_();
        // The pieces are never placed, so this height matters only as the y that the lane's cells
        // and the wall run carry.
        BlockPos origin = helper.m_177449_(new BlockPos(0, 300, 0));
        // The reach trees are kept off a village by.
        int reach = 8;
        helper.m_246336_(
                reach == 8 && reach > 7,
                "no tree within %d blocks: a wide crown would still be cut".formatted(reach));
        VillageBuildingPiece house = new VillageBuildingPiece(
                level.m_215082_(),
                VillagePiece.SMALL_HOUSE_BRICK,
                origin,
                Rotation.NONE,
                false,
                VillagePlaces.NONE,
                VillageLook.PLAINS);
        // The corners of this box are probed below: (minX, minZ) and (maxX, maxZ) must count as
        // near and one block past must not, which pins both bounds as inclusive.
        BoundingBox box = house.m_73547_();
        List<StructurePiece> one = List.of(house);

        // With no reach, a plot is exactly its box.
        helper.m_246336_(
                VillageClearing.near(one, box.m_162395_(), box.m_162398_(), 0)
                        && VillageClearing.near(one, box.m_162399_(), box.m_162401_(), 0)
                        && !VillageClearing.near(one, box.m_162395_() - 1, box.m_162398_(), 0),
                "a plot is not its box");
        // With a reach, the plot's box grows by exactly that many blocks.
        helper.m_246336_(
                VillageClearing.near(one, box.m_162395_() - reach, box.m_162398_() - reach, reach)
                        && VillageClearing.near(one, box.m_162399_() + reach, box.m_162401_() + reach, reach)
                        && !VillageClearing.near(one, box.m_162395_() - reach - 1, box.m_162398_(), reach)
                        && !VillageClearing.near(one, box.m_162399_(), box.m_162401_() + reach + 1, reach),
                "a plot keeps trees off other than %d blocks round it".formatted(reach));

        // An L-shaped lane: its cells run along the box's north and west
        // edges, so the rest of its box is away from any cell.
        int x0 = box.m_162399_() + 60;
        // The lane starts sixty blocks east of the house, so even the reach of 18 used further
        // down stays 78 blocks clear of the house and only the lane decides the answers.
        int z0 = box.m_162398_();
        // Cells are packed as x, z, y triples: 21 along the north edge and 20 along the west edge,
        // with the corner shared, giving 3 * 41 = 123 ints.
        int[] cells = new int[3 * 21 + 3 * 20];
        // Each k writes the north cell (x0 + k, z0) into slot k. The west cell (x0, z0 + k) goes
        // into slot 21 + k - 1, except that k = 0 also maps to slot 21. That slot is overwritten
        // by (x0, z0 + 1) when k = 1, so slots 21..40 hold z0 + 1 through z0 + 20.
        for (int k = 0; k <= 20; k++) {
            System.arraycopy(new int[] {x0 + k, z0, origin.m_123342_()}, 0, cells, 3 * k, 3);
            System.arraycopy(new int[] {x0, z0 + k, origin.m_123342_()}, 0, cells,
                    3 * (21 + (k == 0 ? 0 : k - 1)), 3);
        }
        // The box is 21 by 21 blocks, and its y runs from two below to four above the cells. Most
        // of it lies inside the bend, away from any cell, so the checks below show that near
        // follows the cells rather than this box.
        VillageLanePiece lane = new VillageLanePiece(
                new BoundingBox(x0, origin.m_123342_() - 2, z0, x0 + 20, origin.m_123342_() + 4, z0 + 20),
                cells,
                origin.m_123342_(),
                VillageLook.PLAINS);
        List<StructurePiece> two = List.of(house, lane);
        // Worked: (x0 + 20, z0 + 8) is 8 blocks south of the end cell (x0 + 20, z0), so it is
        // near. (x0 + 20, z0 + 9) is 9 from that cell and 20 from the west arm, so it is not,
        // although it lies inside the lane's box. (x0 - 8, z0 + 20) sits 8 west of the west arm's
        // end.
        helper.m_246336_(
                VillageClearing.near(two, x0 + 20, z0 + reach, reach)
                        && VillageClearing.near(two, x0 - reach, z0 + 20, reach)
                        && !VillageClearing.near(two, x0 + 20, z0 + reach + 1, reach),
                "a lane keeps trees off other than %d blocks from its cells".formatted(reach));
        // Inside the bend, the ground is only near the lane for a reach that
        // stretches to its cells.
        helper.m_246336_(
                !VillageClearing.near(two, x0 + 18, z0 + 18, reach)
                        && VillageClearing.near(two, x0 + 18, z0 + 18, 18),
                "the inside of a lane's bend, far from its cells, is taken for the lane");

        // A short wall stretch keeps trees off within reach of its box.
        int[] run = new int[4 * 6];
        // Each of the four six-int entries holds (x0 + 60 + k, z0), then (x0 + 60 + k, z0 + 1),
        // then the lane's y and a zero. The run steps one block east per entry, well east of the
        // lane.
        for (int k = 0; k < 4; k++) {
            System.arraycopy(
                    new int[] {x0 + 60 + k, z0, x0 + 60 + k, z0 + 1, origin.m_123342_(), 0},
                    0, run, 6 * k, 6);
        }
        VillageWallPiece wall = VillageWallPiece.run(
                new VillageWall.Stretch(run, 0, 0, -1),
                VillageLook.PLAINS);
        // Only the west side, at the box's north edge, is probed: the column reach blocks west of
        // minX is near and the one after it is not.
        BoundingBox walled = wall.m_73547_();
        helper.m_246336_(
                VillageClearing.near(List.of(wall), walled.m_162395_() - reach, walled.m_162398_(), reach)
                        && !VillageClearing.near(List.of(wall), walled.m_162395_() - reach - 1, walled.m_162398_(),
                                reach),
                "a wall keeps trees off other than %d blocks round it".formatted(reach));

        // The house above is never placed in the live level, so nothing keeps
        // a tree off there.
        BlockPos onThePlot = new BlockPos(box.m_162395_() + 2, box.m_162396_(), box.m_162398_() + 2);
        helper.m_246336_(
                !VillageClearing.keepsOff(level, onThePlot, reach),
                "a tree planted in a village would not grow");

        // An oak placed straight into the live level still grows.
        BlockPos soil = helper.m_177449_(new BlockPos(2, 1, 2));
        // Grass goes under the oak. A 5 by 14 by 5 block of air above it is cleared before the oak
        // grows and again after, so the test area is left bare.
        level.m_7731_(soil, Blocks.f_50440_.m_49966_(), 3);
        for (BlockPos p : BlockPos.m_121940_(soil.m_7918_(-2, 1, -2), soil.m_7918_(2, 14, 2))) {
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        }
        // If the registry gives null here, the && in the check below stops before any placement is
        // tried.
        ConfiguredFeature<?, ?> oak = level.m_9598_()
                .m_175515_(Registries.f_256911_)
                .m_6246_(TreeFeatures.f_195123_);
        // The fixed seed 654 makes the oak's shape repeat from run to run.
        helper.m_246336_(
                oak != null && oak.m_224953_(level, level.m_7726_().m_8481_(),
                                RandomSource.m_216335_(654L), soil.m_7494_()),
                "an oak asked of the game in a lived-in world did not grow");
        // Growth is confirmed by a log in the block just above the soil, not only by the flag the
        // placement returns.
        helper.m_246336_(level.m_8055_(soil.m_7494_()).m_204336_(BlockTags.f_13106_), "the oak has no trunk");
        for (BlockPos p : BlockPos.m_121940_(soil.m_7918_(-2, 1, -2), soil.m_7918_(2, 14, 2))) {
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR, m_177042_ = 2400)
    public static void noTreeStandsNearAPlaceTheGameMakes(GameTestHelper helper) {
        // The search starts from the world's origin at y 64 rather than from the test's own
        // position.
        ServerLevel level = helper.m_177100_();
        BlockPos from = new BlockPos(0, 64, 0);
        int reach = 8;
        Holder<Structure> village = level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_246971_(KnownVillages.STRUCTURE);
        // Ids of villages already checked; passed to the search as its filter so that each round
        // finds a new one.
        Set<Long> seen = new HashSet<>();
        for (int n = 0; n < PLACES; n++) {
            // The nearest village not looked at yet.
            Optional<VillageSearch.Found> found = VillageSearch.nearest(level, from, 6000, seen::contains).join();
            helper.m_246336_(found.isPresent(),
                    "only %d places within 6000 blocks of the test world's origin".formatted(n));
            // The id also serves as a packed chunk position: it builds the ChunkPos the structure
            // is generated at below.
            seen.add(found.get().id());

            // Have the game make the village there.
            ChunkPos start = new ChunkPos(found.get().id());
            // The start is generated afresh from the level's own generator state rather than read
            // from a chunk, and only its piece list is used below.
            StructureStart made = village.m_203334_().m_226596_(
                    level.m_9598_(),
                    level.m_7726_().m_8481_(),
                    level.m_7726_().m_8481_().m_62218_(),
                    level.m_7726_().m_214994_(),
                    level.m_215082_(),
                    level.m_7328_(),
                    start,
                    0,
                    level,
                    village.m_203334_().m_226559_()::m_203333_);
            helper.m_246336_(
                    made.m_73603_(),
                    "the game makes no village at " + start + ", where the search found one");
            List<StructurePiece> pieces = made.m_73602_();

            // The bounds of the village's own pieces.
            int minX = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            // Only the three village piece kinds set the bounds, but every piece of the start is
            // still passed to near. If none of the three kinds is present, minX stays
            // Integer.MAX_VALUE, both loops below run zero times, ring stays 0 and the ring check
            // fails.
            for (StructurePiece piece : pieces) {
                if (!(piece instanceof VillageBuildingPiece)
                        && !(piece instanceof VillageLanePiece)
                        && !(piece instanceof VillageWallPiece)) {
                    continue;
                }
                BoundingBox box = piece.m_73547_();
                minX = Math.min(minX, box.m_162395_());
                minZ = Math.min(minZ, box.m_162398_());
                maxX = Math.max(maxX, box.m_162399_());
                maxZ = Math.max(maxZ, box.m_162401_());
            }
            // Chunks over the bounds plus reach plus four more blocks are loaded, and the extra
            // four cover crowned's probe two blocks sideways. The shift floors, so block -1 falls
            // in chunk -1 and block 17 in chunk 1.
            for (int cx = (minX - reach - 4) >> 4; cx <= (maxX + reach + 4) >> 4; cx++) {
                for (int cz = (minZ - reach - 4) >> 4; cz <= (maxZ + reach + 4) >> 4; cz++) {
                    level.m_46819_(cx, cz, ChunkStatus.f_62322_);
                }
            }
            // Every column within reach of the pieces but not on them.
            int ring = 0;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = minX - reach; x <= maxX + reach; x++) {
                for (int z = minZ - reach; z <= maxZ + reach; z++) {
                    // Keeps only the ring: columns within reach of some piece but outside every
                    // piece's own footprint.
                    if (!VillageClearing.near(pieces, x, z, reach) || VillageClearing.near(pieces, x, z, 0)) {
                        continue;
                    }
                    ring++;
                    ChunkAccess chunk = level.m_46819_(x >> 4, z >> 4, ChunkStatus.f_62322_);
                    // Starting at the MOTION_BLOCKING height, 41 blocks are scanned, down to top -
                    // 40.
                    int top = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x, z);
                    for (int y = top; y >= top - 40; y--) {
                        if (!chunk.m_8055_(pos.m_122178_(x, y, z)).m_204336_(BlockTags.f_13106_)) {
                            continue;
                        }
                        // A log on dirt or sand with grown leaves above is a
                        // tree; other logs belong to buildings.
                        BlockState under = chunk.m_8055_(pos.m_122178_(x, y - 1, z));
                        // This fails only when a log stands on one of the two ground tags and
                        // crowned finds grown leaves above it; a log on anything else, or with no
                        // crown, passes.
                        helper.m_246336_(
                                !under.m_204336_(BlockTags.f_144274_) && !under.m_204336_(BlockTags.f_13029_)
                                        || !crowned(level, x, y, z),
                                "a tree stands at " + x + ", " + y + ", " + z + ", within " + reach
                                        + " blocks of the " + found.get().look() + " " + found.get().size()
                                        + " at " + start);
                    }
                }
            }
            // Stops a tiny or empty ring from passing without anything having been looked at.
            helper.m_246336_(ring > 1000, "only " + ring + " columns lie about the place at " + start);
            LOGGER.info("[trees] no tree within {} blocks of the {} {} at {}: {} columns looked at",
                    reach, found.get().look(), found.get().size(), start, ring);
        }
        helper.m_177412_();
    }

    /**
     * Whether grown leaves stand up to sixteen blocks above this log, within
     * two blocks of it sideways.
     */
    private static boolean crowned(ServerLevel level, int x, int y, int z) {
        // The 5 by 5 square can cross a chunk edge, so each column looks up its own chunk: x = 15
        // with dx = +1 reads chunk 16 >> 4 = 1. The first leaf block that VillageClearing.grown
        // accepts ends the search.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                ChunkAccess chunk = level.m_46819_((x + dx) >> 4, (z + dz) >> 4, ChunkStatus.f_62322_);
                for (int dy = 1; dy <= 16; dy++) {
                    BlockState state = chunk.m_8055_(pos.m_122178_(x + dx, y + dy, z + dz));
                    if (state.m_204336_(BlockTags.f_13035_) && VillageClearing.grown(state)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Trees placed through a world-gen region are refused within their reach
     * of a village in the chunk, and grow beyond it.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void noTreeIsGrownOnAVillagesGroundWhileTheLandIsMade(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Uses the same soil spot as the first test.
        BlockPos soil = helper.m_177449_(new BlockPos(2, 1, 2));
        BlockPos foot = soil.m_7494_();
        ChunkPos centre = new ChunkPos(soil);
        // The soil's chunk and the eight around it.
        List<ChunkAccess> chunks = new ArrayList<>();
        // Nine chunks, row by row with z outer, centred on the soil's chunk.
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                chunks.add(level.m_6325_(centre.f_45578_ + dx, centre.f_45579_ + dz));
            }
        }
        // Trees placed through this region are placed as in world generation. The checks below
        // expect keepsOff, asked through this region, to see starts written into home.
        WorldGenRegion land = new WorldGenRegion(level, chunks, ChunkStatus.f_62322_, 1);

        Structure village = level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_6246_(KnownVillages.STRUCTURE);
        ChunkAccess home = level.m_6325_(centre.f_45578_, centre.f_45579_);
        // Kept to put the chunk back as it was afterwards.
        Map<Structure, StructureStart> starts = new HashMap<>(home.m_6633_());
        Map<Structure, LongSet> references = new HashMap<>(home.m_62769_());
        // A missing structure, or a village already referenced here, would make the results depend
        // on something other than the house put in below.
        helper.m_246336_(
                village != null && !references.containsKey(village),
                "the test's own chunk is a village's already");

        Registry<ConfiguredFeature<?, ?>> features = level.m_9598_()
                .m_175515_(Registries.f_256911_);
        // The LinkedHashMap keeps oak, palm and bush in insertion order, so the trees are tried
        // and reported in that fixed order.
        Map<String, ConfiguredFeature<?, ?>> trees = new LinkedHashMap<>();
        trees.put("oak", features.m_6246_(TreeFeatures.f_195123_));
        trees.put("palm", features.m_6246_(ResourceKey.m_135785_(Registries.f_256911_,
                new ResourceLocation("inocruise", "palm_tree"))));
        trees.put("bush", features.m_6246_(ResourceKey.m_135785_(Registries.f_256911_,
                new ResourceLocation("inocruise", "rubber_fruit_tree"))));
        // Kept apart from the others because its reach comes from its own configuration.
        ConfiguredFeature<?, ?> adam = features.m_6246_(ResourceKey.m_135785_(Registries.f_256911_,
                new ResourceLocation("inocruise", "adam_tree")));
        int reach = 8;

        // Clears a 5 by 18 by 5 block of air above the soil and puts grass back, so that each
        // placement starts from the same bare ground.
        Runnable bare = () -> {
            for (BlockPos p : BlockPos.m_121940_(soil.m_7918_(-2, 1, -2), soil.m_7918_(2, 18, 2))) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            }
            level.m_7731_(soil, Blocks.f_50440_.m_49966_(), 2);
        };
        // Puts a village of one house into the soil's chunk, the house's west
        // edge the given number of blocks east of the tree's foot.
        IntConsumer village_at = off -> {
            // The house's west edge lands off blocks east of the foot and its z span covers the
            // foot's z, as the house helper arranges.
            home.m_213792_(
                    village,
                    new StructureStart(
                            village,
                            centre,
                            0,
                            new PiecesContainer(List.of(
                                    house(level, foot.m_123341_() + off, foot.m_123342_() + 150,
                                            foot.m_123343_())))));
            // Adds the centre chunk's packed position as a reference for the village in home.
            home.m_213843_(village, centre.m_45588_());
        };
        // try/finally, so that the chunk's starts and references and the cleared blocks are put
        // back even when a check fails.
        try {
            helper.m_246336_(
                    !VillageClearing.keepsOff(land, foot, reach),
                    "with no village about, the land keeps a tree off");

            for (Map.Entry<String, ConfiguredFeature<?, ?>> tree : trees.entrySet()) {
                helper.m_246336_(
                        tree.getValue() != null,
                        "the world has no " + tree.getKey());
                // A house at the reach keeps the tree off; one block further
                // it grows.
                for (int off : new int[] {reach, reach + 1}) {
                    // Worked, with a reach of 8: off = 8 puts the house 8 blocks east of the foot,
                    // so kept must be true; off = 9 must give false. The village is placed first,
                    // then the ground is cleared.
                    village_at.accept(off);
                    bare.run();
                    boolean kept = VillageClearing.keepsOff(land, foot, reach);
                    helper.m_246336_(
                            kept == off <= reach,
                            "a house " + off + " blocks off: kept off " + kept);
                    // Seeds 662 and 663 for the two offsets, so the two rounds differ and each
                    // repeats between runs.
                    boolean grew = tree.getValue().m_224953_(
                            land, level.m_7726_().m_8481_(),
                            RandomSource.m_216335_(654L + off), foot);
                    // A refused tree returns false and leaves air at its foot, while a grown one
                    // returns true and fills it, so grew, kept and the foot's air must agree.
                    helper.m_246336_(
                            grew != kept && level.m_8055_(foot).m_60795_() == kept,
                            "the " + tree.getKey() + ", a house " + off + " blocks off: grew " + grew
                                    + ", at its foot " + level.m_8055_(foot));
                }
            }

            // The Adam tree is kept off by its crown's reach, taken from its
            // configuration.
            GiantTreeFeatureReach crown = new GiantTreeFeatureReach(adam);
            // The house is put exactly the Adam tree's own reach east of the foot.
            village_at.accept(crown.reach());
            bare.run();
            // Worked: a crown radius of 6 gives a reach of 14. A house 14 blocks off is within 14
            // but not within the usual 8.
            helper.m_246336_(
                    VillageClearing.keepsOff(land, foot, crown.reach())
                            && !VillageClearing.keepsOff(land, foot, reach),
                    "a house " + crown.reach() + " blocks off does not keep an Adam tree away,"
                            + " or keeps an oak away");
            // With seed 1, the placement must return false and leave air at the foot.
            helper.m_246336_(
                    !adam.m_224953_(land, level.m_7726_().m_8481_(), RandomSource.m_216335_(1L), foot)
                            && level.m_8055_(foot).m_60795_(),
                    "an Adam tree grew with its crown over a village");
            // One block further out, the Adam reach no longer covers the house; only keepsOff is
            // checked here, and no Adam tree is placed.
            village_at.accept(crown.reach() + 1);
            helper.m_246336_(
                    !VillageClearing.keepsOff(land, foot, crown.reach()),
                    "a house " + (crown.reach() + 1) + " blocks off keeps an Adam tree away");
        } finally {
            // Hands back the copies taken before the test wrote into this chunk.
            home.m_8040_(starts);
            home.m_62737_(references);
            // Leaves grass at the soil and air above it.
            bare.run();
        }

        helper.m_177412_();
    }

    /**
     * A brick house whose west edge lies at {@code minX} and whose z span
     * covers {@code z}.
     */
    private static VillageBuildingPiece house(ServerLevel level, int minX, int y, int z) {
        // The first try puts the start at minX and five blocks north of z, then keeps the piece if
        // its box already fits.
        BlockPos at = new BlockPos(minX, y, z - 5);
        VillageBuildingPiece house = new VillageBuildingPiece(
                level.m_215082_(), VillagePiece.SMALL_HOUSE_BRICK, at, Rotation.NONE,
                false, VillagePlaces.NONE, VillageLook.PLAINS);
        BoundingBox box = house.m_73547_();
        // The piece is kept only if its west edge is exactly minX and its z span includes z.
        if (box.m_162395_() == minX && box.m_162398_() <= z && box.m_162401_() >= z) {
            return house;
        }
        // Otherwise the start is moved by the gap in x and toward z by the span's middle. Worked:
        // if the box came out at minX + 2 with a z span of 3..10 and z = 20, the move is -2 in x
        // and 20 - (3 + 10) / 2 = 20 - 6 = 14 in z. The result is returned without a second check.
        return new VillageBuildingPiece(
                level.m_215082_(), VillagePiece.SMALL_HOUSE_BRICK,
                at.m_7918_(minX - box.m_162395_(), 0, z - (box.m_162398_() + box.m_162401_()) / 2),
                Rotation.NONE, false, VillagePlaces.NONE, VillageLook.PLAINS);
    }

    /** The reach an Adam tree is kept off a village by: its crown radius plus the usual reach. */
    private record GiantTreeFeatureReach(int reach) {
        /**
         * Takes crownRadius from the feature's configuration and adds 8, the reach the other trees
         * use: a radius of 6 gives 14. The cast throws ClassCastException if the feature's
         * configuration is not a GiantTreeFeature.Config.
         */
        GiantTreeFeatureReach(ConfiguredFeature<?, ?> adam) {
            this(((GiantTreeFeature.Config) adam.f_65378_()).crownRadius()
                    + 8);
        }
    }
}
