package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.mixins.SinglePoolElementInvoker;
import com.garrezo.inocruise.village.CruiseVillageStructure;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.PirateGangwayPiece;
import com.garrezo.inocruise.village.PirateShipPiece;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageFlag;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillagePort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.common.world.PieceBeardifierModifier;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What a village's sea does to it, and what a village at sea is.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageShipGameTests {

    /**
     * Every test here is laid on this structure, named as is because prefixing is turned off.
     */
    private static final String FLOOR = "empty";

    private VillageShipGameTests() {
    }

    /** Ground that is sea where the predicate says so, with its floor at the bed given, and land at 66 elsewhere. */
    private static VillagePlan.Ground shore(java.util.function.BiPredicate<Integer, Integer> sea, int bed, boolean ocean) {
        // Land tops are 66 and sea level 63, so a bed of 50 gives 13 of water and a bed of 59 only
        // 4, the shallow case.
        return new VillagePlan.Ground() {
            @Override
            public int top(int x, int z) {
                return sea.test(x, z) ? bed : 66;
            }

            @Override
            public boolean water(int x, int z) {
                return sea.test(x, z);
            }

            @Override
            public int seaLevel() {
                return 63;
            }

            @Override
            public boolean ocean(int x, int z) {
                // Ocean only where the flag is set and the cell is sea; passing false keeps the
                // same water but no ocean.
                return ocean && sea.test(x, z);
            }
        };
    }

    /**
     * Rectangles are inclusive [minX, minZ, maxX, maxZ]; sharing one edge cell counts, so
     * {0,0,4,4} touches {4,0,8,2}. A single cell is {x, z, x, z}.
     */
    private static boolean touch(int[] a, int[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /**
     * True when any building of the plan is the pirate den.
     */
    private static boolean den(VillagePlan plan) {
        return plan.buildings.stream().anyMatch(b -> b.piece() == VillagePiece.PIRATE_DEN);
    }

    /**
     * A deep sea on each side of a village in turn, seed after seed: pirates by a deep sea live
     * aboard a ship that lies on the water beside the port, with a gangway up to her side. Without
     * a sea of its own a village keeps its den and never gets a ship.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void piratesBySeaLiveAboard(GameTestHelper helper) {
        // One sea per side, each starting 30 blocks from the village centre at 0, 0.
        List<java.util.function.BiPredicate<Integer, Integer>> seas = List.of(
                (x, z) -> z >= 30, (x, z) -> x <= -30, (x, z) -> z <= -30, (x, z) -> x >= 30);
        int steps = 5;
        Set<Rotation> turns = new HashSet<>();
        int crews = 0;
        int villages = 0;
        for (var sea : seas) {
            // 7919 * 120 = 950280, so each side gets exactly 120 seeds.
            for (long seed = 7919; seed <= 950280; seed += 7919) {
                VillagePlan.Ground deep = shore(sea, 50, true);
                // Each plan gets a fresh source from the same seed, so the deep plan and the
                // ashore plans differ only in their ground.
                VillagePlan plan = VillagePlan.plan(deep, 0, 0, RandomSource.m_216335_(seed));
                // A seed with no village is skipped and not counted.
                if (plan == null) {
                    continue;
                }
                villages++;
                // Parsed as (ship present) == (held by pirates): a ship without pirates and
                // pirates without a ship both fail, and a post never survives a deep sea.
                helper.m_246336_(plan.ship != null == (plan.occupant == VillagePlan.Occupant.PIRATES)
                                && plan.occupant != VillagePlan.Occupant.POST,
                        "a ship and no crew, a crew ashore, or a post where she has her sea, seed " + seed);
                // Without the ocean, or with a shallow bed, the village gets no ship, and a den
                // exactly when pirates hold it.
                for (VillagePlan.Ground other : List.of(shore(sea, 50, false), shore(sea, 59, true))) {
                    VillagePlan ashore = VillagePlan.plan(other, 0, 0, RandomSource.m_216335_(seed));
                    // A seed that gives a village by the deep sea must give one on these grounds
                    // too, so a null here fails rather than being skipped.
                    helper.m_246336_(ashore != null && ashore.ship == null
                                    && den(ashore) == (ashore.occupant == VillagePlan.Occupant.PIRATES),
                            "a ship where she has no sea, seed " + seed);
                    // A village held by pirates or a post ashore goes to pirates by the deep sea;
                    // any other keeps its occupant.
                    boolean theirs = ashore.occupant == VillagePlan.Occupant.PIRATES
                            || ashore.occupant == VillagePlan.Occupant.POST;
                    helper.m_246336_(theirs ? plan.occupant == VillagePlan.Occupant.PIRATES
                                    : plan.occupant == ashore.occupant,
                            "the deep sea gives the village of " + ashore.occupant + " to " + plan.occupant
                                    + ", seed " + seed);
                }
                if (plan.ship == null) {
                    continue;
                }
                crews++;
                turns.add(plan.ship.rotation());
                helper.m_246336_(!den(plan), "a crew with its ship and a den, seed " + seed);

                // Her footprint is 53 by 15.
                int[] box = plan.ship.box();
                // Box corners are inclusive, hence the +1; max and min make the check hold for
                // either turn of her.
                helper.m_246336_(Math.max(box[2] - box[0], box[3] - box[1]) + 1 == 53
                        && Math.min(box[2] - box[0], box[3] - box[1]) + 1 == 15,
                        "her footprint is not hers, seed " + seed);
                // Every cell of her footprint is water.
                for (int x = box[0]; x <= box[2]; x++) {
                    for (int z = box[1]; z <= box[3]; z++) {
                        helper.m_246336_(deep.water(x, z), "she lies on the land at " + x + ", " + z + ", seed " + seed);
                    }
                }
                // Her berth touches no building.
                VillagePlan.Building port = null;
                for (VillagePlan.Building b : plan.buildings) {
                    helper.m_246336_(!touch(box, b.box()), "she lies on the " + b.piece() + ", seed " + seed);
                    port = b.piece() == VillagePiece.PORT ? b : port;
                }
                // Her port's pier stands by the open sea.
                helper.m_246336_(port != null && VillagePort.bySea(
                                VillagePlaces.of(plan).pier(), deep::ocean),
                        "her port has no lighthouse, seed " + seed);

                int[][] cells = plan.ship.gangway();
                // Five climbing steps plus three cells meeting her side.
                helper.m_246336_(cells.length == steps + 3, "the gangway has " + cells.length + " cells");
                // The gangway starts in the port and runs straight, one cell at a time.
                helper.m_246336_(touch(new int[]{cells[0][0], cells[0][1], cells[0][0], cells[0][1]}, port.box()),
                        "the gangway does not start in the port, seed " + seed);
                for (int i = 1; i < cells.length; i++) {
                    // Each move is one cell and the same as the first, so the gangway never bends.
                    helper.m_246336_(Math.abs(cells[i][0] - cells[i - 1][0]) + Math.abs(cells[i][1] - cells[i - 1][1]) == 1
                                    && cells[i][0] - cells[i - 1][0] == cells[1][0] - cells[0][0]
                                    && cells[i][1] - cells[i - 1][1] == cells[1][1] - cells[0][1],
                            "the gangway is not straight, seed " + seed);
                    int[] foot = new int[]{cells[i][0], cells[i][1], cells[i][0], cells[i][1]};
                    // Only its last cells may lie in her footprint, and past its first cell it
                    // stays out of the port.
                    helper.m_246336_(i > steps - 2 || !touch(foot, box),
                            "the gangway's foot is under her yards, seed " + seed);
                    helper.m_246336_(i == 0 || !touch(foot, port.box()), "the gangway runs back into the port, seed " + seed);
                }

                // Its last three cells meet her side where her file has it, turned and placed as she is.
                for (int k = 0; k < 3; k++) {
                    // Cell k of the gangway's last three meets her file at (34, 0, k), rotated
                    // about the file's corner and then moved to her origin; k = 0 is cell steps,
                    // i.e. 5.
                    BlockPos inFile = new BlockPos(34, 0, 0 + k);
                    BlockPos world = StructureTemplate.m_74593_(inFile, Mirror.NONE, plan.ship.rotation(),
                            BlockPos.f_121853_).m_121955_(plan.ship.origin());
                    int[] cell = cells[steps + k];
                    helper.m_246336_(world.m_123341_() == cell[0] && world.m_123343_() == cell[1],
                            "the gangway misses her side by " + (world.m_123341_() - cell[0])
                                    + ", " + (world.m_123343_() - cell[1]) + " (turn " + plan.ship.rotation()
                                    + ", cell " + k + "), seed " + seed);
                }
            }
        }
        // Forty crews and all four rotations keep the per-ship checks from being passed by a few
        // or one-sided cases.
        helper.m_246336_(crews >= 40 && turns.size() == 4,
                crews + " crews aboard, facing " + turns.size() + " ways");
        // By a deep sea, roughly half of the villages have a crew aboard.
        helper.m_246336_(crews * 100 >= villages * 38 && crews * 100 <= villages * 66,
                crews + " crews aboard in " + villages + " villages by a deep sea, not about four in eight");

        // With no sea at all, pirates keep a den and never get a ship.
        int inland = 0;
        // 7919 * 60 = 475140, so 60 seeds with no water anywhere.
        for (long seed = 7919; seed <= 475140; seed += 7919) {
            VillagePlan plan = VillagePlan.plan(shore((x, z) -> false, 50, true), 0, 0,
                    RandomSource.m_216335_(seed));
            if (plan != null && plan.occupant == VillagePlan.Occupant.PIRATES) {
                inland++;
                helper.m_246336_(plan.ship == null && den(plan), "a ship inland, seed " + seed);
            }
        }
        // At least five pirate villages inland, so the ship-free check above is not passed by
        // having none.
        helper.m_246336_(inland >= 5, inland + " crews inland");
        helper.m_177412_();
    }

    /**
     * Per kind, the world positions where any piece's file has that block, each file placed with
     * its piece's rotation; air counts only where a file itself holds air.
     */
    private static Map<Block, Set<BlockPos>> blocks(ServerLevel level, List<PirateShipPiece> ship, Block... kinds) {
        Map<Block, Set<BlockPos>> found = new HashMap<>();
        for (Block kind : kinds) {
            Set<BlockPos> at = new HashSet<>();
            for (PirateShipPiece piece : ship) {
                StructureTemplate file = ((SinglePoolElementInvoker) piece.m_209918_()).inocruise$template(level.m_215082_());
                file.m_74603_(piece.m_72646_(),
                        new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings()
                                .m_74379_(piece.m_6830_()), kind).forEach(block -> at.add(block.f_74675_().m_7949_()));
            }
            found.put(kind, at);
        }
        return found;
    }

    /**
     * Builds her for real in each of four turns, writes her out and reads her back, and checks
     * her berth, her keel under the surface, her crew of the base mod's spawners, her gangway,
     * rail, deck and flag, and how a village carrying her is read.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theShipIsTheBaseModsOwnAndTheSeaUnderHerIsLeftAlone(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ChunkGenerator generator = level.m_7726_().m_8481_();
        // Her posts are the base mod's own spawner block.
        Block spawner = ForgeRegistries.BLOCKS.getValue(
                new net.minecraft.resources.ResourceLocation("mineminenomi", "custom_spawner"));
        // A missing id may come back as the registry's default block rather than null, so both are
        // refused.
        helper.m_246336_(spawner != null && spawner != Blocks.f_50016_, "the base mod's spawner is gone");
        BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));
        int steps = 5;
        for (int turn = 0; turn < 4; turn++) {
            // Her berth, her file and her gangway, turned and placed here.
            VillageLayout.PirateShip berth = new VillageLayout.PirateShip(0, 0);
            int[] box = VillagePlan.rect(berth.box(), 0, 0, turn, here.m_123341_(), here.m_123343_());
            int[] file = VillagePlan.rect(berth.file(), 0, 0, turn, here.m_123341_(), here.m_123343_());
            int[][] frame = berth.gangway();
            int[][] cells = new int[frame.length][];
            for (int i = 0; i < frame.length; i++) {
                cells[i] = VillagePlan.point(frame[i][0], frame[i][1], 0, 0, turn, here.m_123341_(), here.m_123343_());
            }
            VillagePlan.ShipSite site = new VillagePlan.ShipSite(VillagePlan.rotation(turn),
                    VillagePlan.origin(32, 13, turn, file[0], file[1], 0), box, cells);

            Structure.GenerationContext context = new Structure.GenerationContext(
                    level.m_9598_(), generator, generator.m_62218_(), level.m_7726_().m_214994_(),
                    level.m_215082_(), new WorldgenRandom(new LegacyRandomSource(turn)),
                    level.m_7328_(), new ChunkPos(here), level, biome -> true);
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            CruiseVillageStructure.pirateShip(builder, context, site);
            PiecesContainer joined = builder.m_192780_();

            List<PirateShipPiece> ship = new ArrayList<>();
            PirateGangwayPiece gangway = null;
            for (StructurePiece piece : joined.f_192741_()) {
                // This runs before each piece is sorted, so any piece coming after the gangway
                // fails: the gangway must be the last piece.
                helper.m_246336_(gangway == null, "a piece after the gangway, turn " + turn);
                if (piece instanceof PirateShipPiece one) {
                    ship.add(one);
                } else if (piece instanceof PirateGangwayPiece one) {
                    gangway = one;
                } else {
                    // Any other piece is not hers.
                    helper.m_177284_("a piece of the ship that is not hers: "
                            + piece.getClass().getSimpleName() + ", turn " + turn);
                }
                // No piece of hers smooths the land under it.
                helper.m_246336_(piece instanceof PieceBeardifierModifier calm
                                && calm.getTerrainAdjustment() == TerrainAdjustment.NONE,
                        "the land would be smoothed under a piece of the ship, turn " + turn);
            }
            // Eight hull pieces and the gangway; any other count fails.
            helper.m_246336_(gangway != null && ship.size() == 8,
                    ship.size() + " pieces of the ship, turn " + turn);
            // Exactly one of her pieces carries her mast.
            helper.m_246336_(ship.stream().filter(PirateShipPiece::mast).count() == 1,
                    "not one mast, turn " + turn);

            // Written out and read back, every piece keeps its class, its box and its mast.
            StructurePieceSerializationContext saving = StructurePieceSerializationContext.m_192770_(level);
            // Round trip through the written list form, read back with the same context.
            List<StructurePiece> back = PiecesContainer.m_192753_((ListTag) joined.m_192749_(saving), saving).f_192741_();
            helper.m_246336_(back.size() == joined.f_192741_().size(), "pieces lost in the writing, turn " + turn);
            for (int i = 0; i < back.size(); i++) {
                StructurePiece was = joined.f_192741_().get(i);
                // The class check comes first in this chain, so the cast of the read-back piece
                // only runs once both classes are known to match.
                helper.m_246336_(back.get(i).getClass() == was.getClass()
                                && back.get(i).m_73547_().equals(was.m_73547_())
                                && (!(was instanceof PirateShipPiece shipwas)
                                        || ((PirateShipPiece) back.get(i)).mast() == shipwas.mast()),
                        "a piece read again is no longer what it was: " + was.getClass().getSimpleName() + ", turn " + turn);
            }

            // Her front hull fills her file's rectangle.
            PirateShipPiece hull = ship.get(0);
            helper.m_246336_(hull.m_73547_().m_162395_() == file[0] && hull.m_73547_().m_162398_() == file[1]
                    && hull.m_73547_().m_162399_() == file[2] && hull.m_73547_().m_162401_() == file[3],
                    "her front hull is not in her berth: " + hull.m_73547_() + ", turn " + turn);
            // Her keel lies four below the surface height at the middle of her file.
            int water = generator.m_223221_((file[0] + file[2]) / 2, (file[1] + file[3]) / 2,
                    Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
            int keel = hull.m_73547_().m_162396_();
            // A keel at water - 4 leaves three blocks between it and the top block at water - 1;
            // with water 64 the top block is 63 and the keel is 60.
            helper.m_246336_(keel == water - 4, "her keel lies " + (water - 1 - keel)
                    + " under the top block, not three, turn " + turn);
            // Every piece of her lies within her berth.
            for (PirateShipPiece piece : ship) {
                helper.m_246336_(touch(new int[]{piece.m_73547_().m_162395_(), piece.m_73547_().m_162398_(),
                                piece.m_73547_().m_162399_(), piece.m_73547_().m_162401_()}, box)
                                && piece.m_73547_().m_162395_() >= box[0] && piece.m_73547_().m_162399_() <= box[2]
                                && piece.m_73547_().m_162398_() >= box[1] && piece.m_73547_().m_162401_() <= box[3],
                        "a piece of her lies out of her berth: " + piece.m_73547_() + ", turn " + turn);
            }
            // Five spawners of fighters for a pirate ship, thirteen men in all.
            int posts = 0;
            int men = 0;
            for (PirateShipPiece piece : ship) {
                StructureTemplate template = ((SinglePoolElementInvoker) piece.m_209918_()).inocruise$template(level.m_215082_());
                for (StructureTemplate.StructureBlockInfo block : template.m_74603_(piece.m_72646_(),
                        new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings()
                                .m_74379_(piece.m_6830_()), spawner)) {
                    // A spawner without data is not counted; only spawners of fighters for a ship
                    // count as posts.
                    if (block.f_74677_() != null
                            && VillageAssaults.fighter(block.f_74677_().m_128461_("entityToSpawn"),
                                    VillageHalls.Presence.PIRATE_SHIP)) {
                        posts++;
                        // A missing or zero limit still counts as one man.
                        men += Math.max(1, block.f_74677_().m_128451_("spawnLimit"));
                    }
                }
            }
            helper.m_246336_(posts == 5 && men == 13, posts + " posts and " + men + " men aboard, turn " + turn);

            // Where five kinds of her blocks lie, air among them.
            Map<Block, Set<BlockPos>> hers = blocks(level, ship,
                    Blocks.f_50373_, Blocks.f_50403_, Blocks.f_50399_, Blocks.f_50016_, Blocks.f_50479_);
            // The gangway lies where the plan has it: its foot at sea level, a step up each cell,
            // the rest five over the sea.
            int sea = generator.m_6337_();
            // The gangway is built from sea level and the hull from the surface height, so this
            // shifts gangway cells up to the hull's blocks; with sea 63 and keel 60 the lift is 1.
            int lift = keel - (sea - 4);
            Direction way = gangway.way();
            helper.m_246336_(gangway.length() == steps + 3, "the gangway has " + gangway.length() + " cells");
            for (int i = 0; i < gangway.length(); i++) {
                BlockPos step = gangway.at(i);
                helper.m_246336_(step.m_123341_() == cells[i][0] && step.m_123343_() == cells[i][1],
                        "the gangway is not where the plan has it, turn " + turn);
                // Cell 0 at sea level, cells 1 to 5 at sea + i, and cells 6 and 7 level at sea +
                // 5.
                helper.m_246336_(step.m_123342_() == (i == 0 ? sea : i <= steps ? sea + i : sea + 5),
                        "the gangway's cell " + i + " is at " + (step.m_123342_() - sea) + " over the sea");
                helper.m_246336_(gangway.m_73547_().m_71051_(step), "the gangway's cell " + i + " lies out of its piece");
            }
            // The first move of the gangway must match the way the piece reports.
            helper.m_246336_(cells[1][0] - cells[0][0] == way.m_122429_()
                            && cells[1][1] - cells[0][1] == way.m_122431_(),
                    "the gangway climbs the wrong way");
            // Her rail is one past the gangway's top step, and its inner step one past the rail,
            // all raised by her height over the sea.
            BlockPos last = gangway.at(steps).m_6630_(lift);
            // The rail is one cell past the top step along the gangway's way.
            BlockPos rail = last.m_121945_(way);
            BlockPos inner = gangway.at(steps + 2).m_6630_(lift);
            helper.m_246336_(inner.equals(rail.m_121945_(way)), "the gangway's inner step is not behind her rail, turn " + turn);
            // Her side leaves room for the top step.
            helper.m_246336_(hers.get(Blocks.f_50016_).contains(last)
                            && hers.get(Blocks.f_50016_).contains(last.m_7494_()),
                    "her side is in the gangway's last step, turn " + turn);
            helper.m_246336_(hers.get(Blocks.f_50373_).contains(rail)
                            && hers.get(Blocks.f_50403_).contains(rail.m_7494_())
                            && hers.get(Blocks.f_50016_).contains(rail.m_6630_(2)),
                    "her rail is not where the gangway comes, turn " + turn);
            // Her deck lies under the inner step, with room above it.
            helper.m_246336_(hers.get(Blocks.f_50399_).contains(inner.m_7495_())
                            && hers.get(Blocks.f_50016_).contains(inner)
                            && hers.get(Blocks.f_50016_).contains(inner.m_7494_())
                            && hers.get(Blocks.f_50016_).contains(inner.m_6630_(2)),
                    "her deck is not behind her rail, turn " + turn);

            // A village carrying her is read as a pirate ship, and her mast is found.
            StructureStart start = new StructureStart(
                    level.m_9598_().m_175515_(Registries.f_256944_)
                            .m_123013_(KnownVillages.STRUCTURE),
                    new ChunkPos(here), 0, joined);
            helper.m_246336_(VillageHalls.presence(start) == VillageHalls.Presence.PIRATE_SHIP,
                    "a village with her is read as " + VillageHalls.presence(start));
            PirateShipPiece mast = PirateShipPiece.mast(start);
            helper.m_246336_(mast != null, "her mast is not found");
            // Her masthead, with air above it, and the way astern as her rotation turns it.
            BlockPos head = mast.at(PirateShipPiece.MASTHEAD);
            // The flag's direction is turned by the mast piece's rotation, so it follows her turn.
            Direction astern = mast.m_6830_().m_55954_(PirateShipPiece.FLAG);
            helper.m_246336_(hers.get(Blocks.f_50479_).contains(head)
                            && hers.get(Blocks.f_50016_).contains(head.m_7494_()),
                    "her masthead is not at " + head);
            VillageHalls.Hall hall = new VillageHalls.Hall(1, here, Direction.EAST,
                    VillageHalls.Presence.PIRATE_SHIP, head, astern);
            VillageFlag.Spot spot = VillageFlag.denSpot(hall);
            // Her flag's six cells are clear of her.
            helper.m_246336_(spot != null && spot.cells().size() == 6, "no place for her flag");
            for (BlockPos cell : spot.cells()) {
                helper.m_246336_(hers.get(Blocks.f_50016_).contains(cell),
                        "something of hers is in her flag's place at " + cell + ", turn " + turn);
            }
            // Her flag flies along her, either way.
            helper.m_246336_(astern == way.m_122427_() || astern == way.m_122428_(),
                    "her flag does not fly along her, turn " + turn);
        }

        // A village holding only the base mod's mast piece is not hers: it is read as a marine base.
        var theirs = new PoolElementStructurePiece(level.m_215082_(),
                StructurePoolElement.m_210526_("mineminenomi:pirate/medium_ship/mast")
                        .apply(StructureTemplatePool.Projection.RIGID),
                here, 1, Rotation.NONE, new BoundingBox(here));
        StructureStart base = new StructureStart(
                level.m_9598_().m_175515_(Registries.f_256944_)
                        .m_123013_(KnownVillages.STRUCTURE),
                new ChunkPos(here), 0, new PiecesContainer(List.of(theirs)));
        helper.m_246336_(VillageHalls.presence(base) == VillageHalls.Presence.MARINE_BASE,
                "a joined piece that is not the ship's is read as " + VillageHalls.presence(base));

        // Her crew is a den's: the same reinforcements, pirates, occupied, on the "pirate" side.
        helper.m_246336_(VillageAssaults.reinforcements(20, VillageHalls.Presence.PIRATE_SHIP)
                        .equals(VillageAssaults.reinforcements(20, VillageHalls.Presence.PIRATE_DEN))
                        && VillageHalls.Presence.PIRATE_SHIP.pirates() && VillageHalls.Presence.PIRATE_SHIP.occupied()
                        && "pirate".equals(VillageHalls.Presence.PIRATE_SHIP.side()),
                "the ship's crew is not a den's");
        helper.m_177412_();
    }

    /**
     * A gangway laid against a rail: a plank at its foot, stairs climbing to the rail without
     * touching it, a step down behind it, and piles under its first and its last step but one.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theGangwayClimbsToHerRail(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos here = helper.m_177449_(new BlockPos(1, 9, 2));
        int steps = 5;
        // A straight gangway running south, one cell per block.
        int[][] cells = new int[steps + 3][];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new int[]{here.m_123341_(), here.m_123343_() + i};
        }
        // A rail block where the gangway meets her side.
        int sea = here.m_123342_();
        PirateGangwayPiece gangway = new PirateGangwayPiece(cells, sea);
        // Cell steps + 1, the sixth, is where her rail stands; the gangway must leave it.
        BlockPos rail = gangway.at(steps + 1);
        // Flags 3 notify neighbours and clients as a normal placement would.
        level.m_7731_(rail, Blocks.f_50373_.m_49966_(), 3);
        // The piece is placed with its own box as the bound, so it is written whole in one call.
        gangway.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                level.m_213780_(), gangway.m_73547_(), new ChunkPos(here), here);

        helper.m_246336_(gangway.way() == Direction.SOUTH, "the gangway's way is " + gangway.way());
        helper.m_246336_(level.m_8055_(gangway.at(0)).m_60713_(Blocks.f_50741_)
                        && gangway.at(0).m_123342_() == sea,
                "no plank at the gangway's foot");
        for (int i = 1; i <= steps; i++) {
            helper.m_246336_(level.m_8055_(gangway.at(i)).m_60713_(Blocks.f_50269_)
                            && level.m_8055_(gangway.at(i)).m_61143_(StairBlock.f_56841_) == Direction.SOUTH
                            && gangway.at(i).m_123342_() == sea + i,
                    "step " + i + " does not climb toward her");
        }
        // Her rail is untouched.
        helper.m_246336_(level.m_8055_(rail).m_60713_(Blocks.f_50373_), "her rail was written over");
        // One step down onto her deck, behind the rail.
        BlockPos inner = gangway.at(steps + 2);
        helper.m_246336_(level.m_8055_(inner).m_60713_(Blocks.f_50269_)
                        && level.m_8055_(inner).m_61143_(StairBlock.f_56841_) == Direction.NORTH
                        && inner.m_123342_() == sea + steps,
                "no step down onto her deck");

        // Piles stand under its first step and its last step but one, and not between.
        helper.m_246336_(level.m_8055_(gangway.at(1).m_7495_()).m_60713_(Blocks.f_50000_)
                        && level.m_8055_(gangway.at(steps - 1).m_7495_()).m_60713_(Blocks.f_50000_)
                        && !level.m_8055_(gangway.at(2).m_7495_()).m_60713_(Blocks.f_50000_),
                "the gangway's piles are not under its first and its last step but one");
        // Clear the gangway and its piles.
        for (int i = 0; i < gangway.length(); i++) {
            level.m_7731_(gangway.at(i), Blocks.f_50016_.m_49966_(), 3);
            // Piles are sought from six below sea level up to each cell, and only pile blocks are
            // cleared, leaving other blocks below as they were.
            for (int y = sea - 6; y < gangway.at(i).m_123342_(); y++) {
                if (level.m_8055_(new BlockPos(gangway.at(i).m_123341_(), y, gangway.at(i).m_123343_()))
                        .m_60713_(Blocks.f_50000_)) {
                    level.m_7731_(new BlockPos(gangway.at(i).m_123341_(), y, gangway.at(i).m_123343_()),
                            Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        helper.m_177412_();
    }
}
