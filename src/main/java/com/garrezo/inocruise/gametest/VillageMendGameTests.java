/*
 * Checks with two game tests that placing a village building does not depend on how its placement
 * is split into chunk-sized calls. Both tests work at a chunk-aligned spot offset from the test
 * corner, build each piece from VillagePlan and VillageBuildingPiece, and place it through the
 * piece's m_213694_ call, given either one wide box or one box per chunk. The first test records
 * the states of a whole placement keyed against its origin, then slides the building across chunk
 * lines and compares. The second seeds the building's box with lone double-plant halves and checks
 * that none survive a second placement. The floor and clear helpers run before and after each
 * placement so runs don't see each other's blocks or entities.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * A building may be placed chunk by chunk, in any order. Two things must not
 * depend on that:
 *
 * <ul>
 *   <li>no block of the building may be lost or differ from the building
 *       placed whole;</li>
 *   <li>no lone half of a double plant may stay inside the building.</li>
 * </ul>
 *
 * So each building is put down once whole, then cut by chunks (in order and
 * backwards) at several offsets, and compared block by block with the whole
 * one.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageMendGameTests {

    private static final String FLOOR = "empty";

    private VillageMendGameTests() {
    }

    /**
     * Writes the default state of Blocks.f_50069_ with flag 50 over the single layer one below the
     * box's lower y bound, across the box's full x and z extent, so each placement has a layer
     * under it.
     */
    private static void floor(ServerLevel level, BoundingBox box) {
        for (BlockPos p : BlockPos.m_121976_(box.m_162395_(), box.m_162396_() - 1, box.m_162398_(),
                box.m_162399_(), box.m_162396_() - 1, box.m_162401_())) {
            level.m_7731_(p, Blocks.f_50069_.m_49966_(), 50);
        }
    }

    /**
     * First removes every entity within the box grown by 3 except server players, then writes the
     * default state of Blocks.f_50016_ over the box widened by one on x and z and lowered by one,
     * which also covers the layer floor writes. It runs before and after each placement so
     * leftovers from an earlier case or shift cannot show up as differences.
     */
    private static void clear(ServerLevel level, BoundingBox box) {
        level.m_6443_(Entity.class, AABB.m_82321_(box).m_82400_(3.0),
                entity -> !(entity instanceof ServerPlayer)).forEach(Entity::m_146870_);
        for (BlockPos p : BlockPos.m_121976_(box.m_162395_() - 1, box.m_162396_() - 1, box.m_162398_() - 1,
                box.m_162399_() + 1, box.m_162400_(), box.m_162401_() + 1)) {
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50);
        }
    }

    @GameTest(m_177046_ = FLOOR, m_177043_ = "village_cut", m_177042_ = 400)
    public static void aBuildingCutByAChunkLosesNothing(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Work away from the test structure, aligned to a chunk corner.
        BlockPos corner = helper.m_177449_(new BlockPos(0, 150, 0));
        // Shifting right then left by 4 rounds down to a multiple of 16, also for negative values,
        // so for example x 37 becomes 32 and then 160.
        int baseX = (corner.m_123341_() >> 4 << 4) + 128;
        int baseZ = (corner.m_123343_() >> 4 << 4) + 128;
        int y = corner.m_123342_();

        List<String> wrong = new ArrayList<>();
        // Running count of ladders, beds and wall banners in all whole placements, checked at the
        // end so the cases surely hold blocks that hang on others.
        int hung = 0;
        // The buildings and turns to check.
        record Case(VillagePiece piece, int turn) {
        }
        List<Case> cases = List.of(
                new Case(VillagePiece.MARINE_POST, 0), new Case(VillagePiece.MARINE_POST, 1),
                new Case(VillagePiece.TALL_HOUSE, 0), new Case(VillagePiece.TALL_HOUSE, 3),
                new Case(VillagePiece.SMALL_HOUSE_BRICK, 0),
                new Case(VillagePiece.LONG_HOUSE, 0),
                new Case(VillagePiece.MARKET_SQUARE, 0),
                new Case(VillagePiece.PORT, 0), new Case(VillagePiece.RIVER_PORT, 0));

        for (Case c : cases) {
            BlockPos origin = VillagePlan.origin(c.piece(), c.turn(), baseX, baseZ, y);
            // The whole placement gets a box 64 blocks wider than the building on each side and
            // spanning the level's full height, so one call writes everything; its states become
            // the reference.
            VillageBuildingPiece whole = new VillageBuildingPiece(level.m_215082_(), c.piece(), origin,
                    VillagePlan.rotation(c.turn()));
            BoundingBox box = whole.m_73547_();
            clear(level, box);
            floor(level, box);
            whole.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                    new BoundingBox(box.m_162395_() - 64, level.m_141937_(),
                            box.m_162398_() - 64, box.m_162399_() + 64, level.m_151558_(),
                            box.m_162401_() + 64), new ChunkPos(origin), origin);
            Map<BlockPos, BlockState> look = new HashMap<>();
            for (StructureTemplate.StructureBlockInfo info : whole.fileBlocks()) {
                BlockState state = level.m_8055_(info.f_74675_());
                // Keyed by the position taken through m_121996_ with this placement's origin; the
                // cut copies are looked up the same way with their own origin, so a slid building
                // still meets the same keys.
                look.put(info.f_74675_().m_121996_(origin), state);
                hung += state.m_60734_() instanceof LadderBlock || state.m_60734_() instanceof BedBlock
                        || state.m_60734_() instanceof WallBannerBlock ? 1 : 0;
            }
            clear(level, box);
            // Guards against a file that yields almost no blocks, which would let every comparison
            // pass without checking much.
            helper.m_246336_(look.size() > 100, c + " has " + look.size() + " blocks in its file");

            // The shifts move the building across chunk lines, first along x,
            // then along z.
            for (int shift = 0; shift < 32 && wrong.size() < 3; shift++) {
                for (int order = 0; order < 2; order++) {
                    BlockPos at = VillagePlan.origin(c.piece(), c.turn(),
                            baseX - (shift < 16 ? shift : 0), baseZ - (shift < 16 ? 0 : shift - 16), y);
                    VillageBuildingPiece cut = new VillageBuildingPiece(level.m_215082_(), c.piece(), at,
                            VillagePlan.rotation(c.turn()));
                    BoundingBox b = cut.m_73547_();
                    clear(level, b);
                    floor(level, b);
                    List<ChunkPos> chunks = new ArrayList<>();
                    // The chunk coordinates covering the box come from shifting the block bounds
                    // right by 4.
                    for (int cx = b.m_162395_() >> 4; cx <= b.m_162399_() >> 4; cx++) {
                        for (int cz = b.m_162398_() >> 4; cz <= b.m_162401_() >> 4; cz++) {
                            // Order 0 appends each chunk and order 1 inserts it at the front, so
                            // the second pass visits the same chunks reversed, for example A, B, C
                            // becomes C, B, A.
                            chunks.add(order == 0 ? chunks.size() : 0, new ChunkPos(cx, cz));
                        }
                    }
                    for (ChunkPos chunk : chunks) {
                        // Each call gets a box limited to one chunk's x and z columns over the
                        // full height, so the building is assembled only from per-chunk writes.
                        cut.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                                new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                                        chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, at);
                    }
                    // The building placed by chunks, in order or backwards,
                    // must match the whole one block for block.
                    Map<String, Integer> differs = new TreeMap<>();
                    for (StructureTemplate.StructureBlockInfo info : cut.fileBlocks()) {
                        BlockState there = level.m_8055_(info.f_74675_());
                        BlockState kept = look.get(info.f_74675_().m_121996_(at));
                        // Block states are shared instances, so identity comparison tells whether
                        // states match; a key missing from the whole map yields null and also
                        // counts as a difference.
                        if (there != kept) {
                            // Differences are grouped by the file block's registry path plus what
                            // was found there and counted, and the TreeMap keeps the report
                            // sorted.
                            differs.merge(BuiltInRegistries.f_256975_.m_7981_(
                                    info.f_74676_().m_60734_()).m_135815_()
                                    + (there.m_60795_() ? " gone" : " as " + there)
                                    + " (whole: " + kept + ")", 1, Integer::sum);
                        }
                    }
                    clear(level, b);
                    if (!differs.isEmpty()) {
                        wrong.add(c + " slid " + shift
                                + (order == 0 ? ", chunks in order" : ", chunks backwards")
                                + ": " + differs);
                    }
                }
            }
        }
        // Both checks come after all cases, so a failure reports every case's totals and up to the
        // first few differing cuts together.
        helper.m_246336_(hung >= 32, "the buildings put down whole have " + hung
                + " ladders, beds and banners: nothing to lose?");
        helper.m_246336_(wrong.isEmpty(), wrong.size() + " cuts differ from the building whole, such as " + wrong);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR, m_177043_ = "village_cut", m_177042_ = 400)
    public static void aBuildingLeavesNoHalfPlant(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos corner = helper.m_177449_(new BlockPos(0, 200, 0));
        int baseX = (corner.m_123341_() >> 4 << 4) + 128;
        int baseZ = (corner.m_123343_() >> 4 << 4) + 128;
        int y = corner.m_123342_();

        // Update clients but skip shape updates, so lone halves stay put.
        int quiet = 2 | 16;
        // The head is the foot state with its half property set to UPPER; together they form the
        // one pair expected to survive.
        BlockState foot = Blocks.f_50359_.m_49966_();
        BlockState head = foot.m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER);

        List<String> left = new ArrayList<>();
        // Counts over all three kinds and both passes; the end check expects exactly one whole
        // plant per pass, six in all.
        int halves = 0;
        int wholes = 0;
        // Each building is placed again whole, then again chunk by chunk.
        for (VillagePiece kind : List.of(VillagePiece.MARKET_SQUARE,
                VillagePiece.SMALL_HOUSE_BRICK, VillagePiece.TALL_HOUSE)) {
            for (int byChunk = 0; byChunk < 2; byChunk++) {
                BlockPos origin = VillagePlan.origin(kind, 0, baseX - 5, baseZ - 5, y);
                VillageBuildingPiece piece = new VillageBuildingPiece(level.m_215082_(), kind, origin,
                        VillagePlan.rotation(0));
                BoundingBox box = piece.m_73547_();
                BoundingBox all = new BoundingBox(box.m_162395_() - 64, level.m_141937_(),
                        box.m_162398_() - 64, box.m_162399_() + 64, level.m_151558_(), box.m_162401_() + 64);
                clear(level, box);
                floor(level, box);

                // The first placement puts the building down so seeding only uses spots that are
                // still empty after it.
                piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_, all,
                        new ChunkPos(origin), origin);
                // Positions the piece writes from its file; no half is seeded at any of them.
                Set<BlockPos> written = new HashSet<>();
                for (StructureTemplate.StructureBlockInfo info : piece.fileBlocks()) {
                    written.add(info.f_74675_());
                }
                // Also count the positions of these template blocks as taken.
                StructureTemplate file = level.m_215082_().m_230359_(kind.template());
                for (Block own : List.of(Blocks.f_50016_, Blocks.f_50677_)) {
                    // Uses the same origin and the same settings as the piece, so these template
                    // positions line up with the placed building.
                    for (StructureTemplate.StructureBlockInfo info : file.m_74603_(origin,
                            VillageBuildingPiece.settings(VillagePlan.rotation(0)), own)) {
                        written.add(info.f_74675_());
                    }
                }

                // Fill every free spot with a lone half plant, except for one
                // whole plant.
                BlockPos kept = null;
                // Scans from one above the box's lower y bound to one below its upper bound, so
                // seeds stay off the bottom and top layers of the box.
                for (BlockPos p : BlockPos.m_121976_(box.m_162395_(), box.m_162396_() + 1, box.m_162398_(),
                        box.m_162399_(), box.m_162400_() - 1, box.m_162401_())) {
                    // The scan's position is turned into at through m_7949_ before use, since at
                    // may be stored in kept and must outlast the iteration.
                    BlockPos at = p.m_7949_();
                    // A spot is seeded only if it is not written, passes m_60795_, and has no
                    // double plant below, so a seeded half never sits on another plant and pairs
                    // with it.
                    if (!written.contains(at) && level.m_8055_(at).m_60795_()
                            && !(level.m_8055_(at.m_7495_()).m_60734_() instanceof DoublePlantBlock)) {
                        // The whole plant goes in the first such spot at least 4 above the box
                        // bottom whose upper neighbour is also free and unwritten.
                        if (kept == null && at.m_123342_() >= box.m_162396_() + 4
                                && !written.contains(at.m_7494_()) && level.m_8055_(at.m_7494_()).m_60795_()) {
                            level.m_7731_(at, foot, quiet);
                            level.m_7731_(at.m_7494_(), head, quiet);
                            kept = at;
                            wholes++;
                        } else if (!at.equals(kept == null ? null : kept.m_7494_())) {
                            // Alternates lone heads and feet by the parity of x plus z: x 3 and z
                            // 5 sum to 8 and get a head, x 3 and z 6 a foot.
                            level.m_7731_(at, ((at.m_123341_() + at.m_123343_()) % 2 == 0) ? head : foot, quiet);
                            halves++;
                        }
                    }
                }
                // Place the building again, whole or chunk by chunk.
                if (byChunk == 0) {
                    // The whole pass reuses the wide box of the first placement.
                    piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                            all, new ChunkPos(origin), origin);
                } else {
                    // The chunk pass makes one call per chunk the box touches.
                    for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
                        for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                            ChunkPos chunk = new ChunkPos(cx, cz);
                            piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                                    new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                                            chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()), chunk, origin);
                        }
                    }
                }

                // Any plant left besides the whole one is a lone half.
                for (BlockPos p : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                        box.m_162399_(), box.m_162400_() + 1, box.m_162401_())) {
                    // The scan reaches one above the box's top, so a head left above the highest
                    // seeded spot is caught too.
                    BlockState state = level.m_8055_(p);
                    if (state.m_60734_() instanceof DoublePlantBlock && !p.equals(kept)
                            && !p.equals(kept == null ? null : kept.m_7494_())) {
                        // Only the first six findings get text; later ones add empty strings so
                        // left.size() still counts every leftover, and the final message filters
                        // the empties out.
                        left.add(left.size() < 6
                                ? kind + (byChunk == 1 ? ", by chunks" : "") + ": "
                                + state.m_61143_(DoublePlantBlock.f_52858_)
                                + " at " + p.m_121996_(origin).m_123344_() : "");
                    }
                }
                // The pair must still be exactly foot and head, so a placement that removed every
                // plant, whole ones included, cannot pass.
                if (kept == null || level.m_8055_(kept) != foot || level.m_8055_(kept.m_7494_()) != head) {
                    left.add(kind + ": the plant that had both its halves was taken away,"
                            + " or there was no room for one");
                }
                // Clears two above the top so any plant reaching past the box is gone before the
                // next pass.
                clear(level, new BoundingBox(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                        box.m_162399_(), box.m_162400_() + 2, box.m_162401_()));
            }
        }
        // Without enough halves placed the test would prove nothing.
        helper.m_246336_(halves > 100 && wholes == 6, "only " + halves + " halves and " + wholes
                + " whole plants were left in the buildings' boxes: the test tests nothing");
        helper.m_246336_(left.isEmpty(), left.size() + " of " + halves
                + " halves of plants still hang in the buildings, such as "
                + left.stream().filter(one -> !one.isEmpty()).toList());
        helper.m_177412_();
    }
}
