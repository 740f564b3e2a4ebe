package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillageLayouts;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillageSize;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Game tests for noble towns: how often they occur, their quarter in frames and plans, a noble's
  * regard for Marines and pirates, and the people and fountain of the quarter's buildings. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class NobleQuarterGameTests {

    private NobleQuarterGameTests() {}

    /** About one town in three is noble. */
    @GameTest(m_177046_ = "empty")
    public static void oneTownInThreeIsNoble(GameTestHelper helper) {
        int noble = 0;
        for (int x = 0; x < 60; x++) {
            for (int z = 0; z < 50; z++) {
                // Chunks spread widely apart, so the sample reads the spacing, not any one region.
                noble += VillageSize.noble(12345L, new ChunkPos(x * 37, z * 41)) ? 1 : 0;
            }
        }
        // The loops sample 60 × 50 = 3000 chunks, so one in three gives about 1000; the bounds
        // allow 100 either way.
        helper.m_246336_(noble > 900 && noble < 1100,
                noble + " noble towns in 3000, about 1000 awaited");
        helper.m_177412_();
    }

    // Flat, dry ground at height 70, with the sea at 63.
    private static final VillagePlan.Ground LEVEL = new VillagePlan.Ground() {
        @Override public int top(int x, int z) { return 70; }
        @Override public boolean water(int x, int z) { return false; }
        @Override public int seaLevel() { return 63; }
    };

    private static final String FLOOR = "empty";
    /**
     * Multiplying by this spreads the eight small seeds across the long range. Products wrap on
     * overflow, and seed 0 stays 0.
     */
    private static final long FAR = -7046029254386353131L;

    /** Noble frames and noble plans hold each quarter piece once; plain ones hold none. */
    @GameTest(m_177046_ = "empty")
    public static void aNobleTownHasItsQuarter(GameTestHelper helper) {
        // Each noble frame is its town frame with the quarter added in place of some of the houses.
        for (VillageLayout.Frame[] pair : List.of(
                new VillageLayout.Frame[] {VillageLayouts.INLAND_TOWN, VillageLayouts.INLAND_NOBLE_TOWN},
                new VillageLayout.Frame[] {VillageLayouts.COASTAL_TOWN, VillageLayouts.COASTAL_NOBLE_TOWN})) {
            VillageLayout.Frame town = pair[0];
            VillageLayout.Frame noble = pair[1];
            for (VillagePiece piece : VillagePiece.NOBLE_QUARTER) {
                helper.m_246336_(
                        noble.fixed().stream().filter(f -> f.piece() == piece).count() == 1
                                && town.fixed().stream().noneMatch(f -> f.piece() == piece),
                        piece + ": not once in the noble frame, or in the town's");
            }
            // Beyond each quarter piece appearing once, the noble frame holds exactly two more
            // fixed entries than its town. Its trades are equal, and its houses are a strict
            // subset of the town's.
            helper.m_246336_(noble.fixed().size() == town.fixed().size() + 2
                            && noble.trades().equals(town.trades())
                            && noble.houses().size() < town.houses().size()
                            && town.houses().containsAll(noble.houses()),
                    "a noble frame is not its town's with its quarter in place of houses: "
                            + noble.houses().size() + " houses of " + town.houses().size());
        }
        // The same seed planned as a noble and as a plain town: only the noble plan holds the quarter.
        for (int seed = 0; seed < 8; seed++) {
            // Both plans get a fresh random source from the same seed, so the trailing flag is the
            // only difference between them.
            VillagePlan noble = VillagePlan.plan(LEVEL, 0, 0,
                    RandomSource.m_216335_(seed * FAR),
                    VillageSize.TOWN, null, true);
            VillagePlan town = VillagePlan.plan(LEVEL, 0, 0,
                    RandomSource.m_216335_(seed * FAR),
                    VillageSize.TOWN, null, false);
            // A null plan means the ground was refused, and the piece checks below would then
            // dereference null.
            helper.m_246336_(noble != null && town != null, "level land refused a town, seed " + seed);
            for (VillagePiece piece : VillagePiece.NOBLE_QUARTER) {
                helper.m_246336_(noble.buildings.stream().filter(b -> b.piece() == piece).count() == 1,
                        "seed " + seed + ": the noble town has no " + piece);
                helper.m_246336_(town.buildings.stream().noneMatch(b -> b.piece() == piece),
                        "seed " + seed + ": a plain town has a " + piece);
            }
        }
        helper.m_177412_();
    }

    /** A noble is warm to a Marine and wary of a pirate with any bounty; a townsman is not. */
    @GameTest(m_177046_ = "empty")
    public static void aNobleIsColdToAnyPirate(GameTestHelper helper) {
        CivilianEntity.Regard marine = CivilianEntity.Regard.ofNoble(true, false, 0L);
        // A bounty of 1 is the smallest nonzero one, so any bounty at all must make a noble wary.
        CivilianEntity.Regard small = CivilianEntity.Regard.ofNoble(false, true, 1L);
        // The same pirate flag with a zero bounty must leave a noble plain.
        CivilianEntity.Regard clean = CivilianEntity.Regard.ofNoble(false, true, 0L);
        CivilianEntity.Regard large = CivilianEntity.Regard.ofNoble(false, true, 100_000L);
        // A townsman sees the 1-Belly pirate plainly, unlike a noble.
        CivilianEntity.Regard townsman = CivilianEntity.Regard.of(false, 1L);
        helper.m_246336_(marine == CivilianEntity.Regard.WARM
                        && small == CivilianEntity.Regard.WARY
                        && clean == CivilianEntity.Regard.PLAIN
                        && large == CivilianEntity.Regard.WARY
                        && townsman == CivilianEntity.Regard.PLAIN,
                "a noble to a Marine " + marine + ", a pirate of 1 Belly " + small
                        + ", of none " + clean + ", of a large bounty " + large
                        + "; a townsman to the pirate of 1 Belly " + townsman);
        helper.m_177412_();
    }

    /** A chunk-aligned spot 40 blocks off the test's corner, at relative height 270. */
    static BlockPos site(GameTestHelper helper) {
        BlockPos corner = helper.m_177449_(new BlockPos(0, 270, 0));
        // The shift pair rounds down to a multiple of 16, flooring for negatives too; for example,
        // x = -5 becomes -16, then 24 after the offset.
        return new BlockPos(
                (corner.m_123341_() >> 4 << 4) + 40,
                corner.m_123342_(),
                (corner.m_123343_() >> 4 << 4) + 40);
    }

    /** Removes every non-player entity near the box and turns its blocks, two beyond it, to air. */
    static void sweep(ServerLevel level, BoundingBox box) {
        // Players are left alone so the sweep never removes them. The 6-block grow catches
        // entities that have wandered just outside the box.
        level.m_6443_(Entity.class, AABB.m_82321_(box).m_82400_(6.0), entity -> !(entity instanceof Player))
                .forEach(Entity::m_146870_);
        for (BlockPos pos : BlockPos.m_121976_(box.m_162395_() - 2, box.m_162396_() - 2, box.m_162398_() - 2,
                box.m_162399_() + 2, box.m_162400_() + 2, box.m_162401_() + 2)) {
            // Positions that are already air are skipped, so only changed blocks are written.
            if (!level.m_8055_(pos).m_60795_()) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            }
        }
    }

    /** Builds one placed piece into the world, chunk by chunk across its bounding box. */
    static void put(ServerLevel level, VillageBuildingPiece piece, BlockPos pivot) {
        BoundingBox box = piece.m_73547_();
        // The shifts floor-divide into chunk coordinates. The inclusive bounds cover chunks the
        // box only partly overlaps.
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
            for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                // Each call is clipped to one chunk's column from the level's minimum to maximum
                // build height, so the piece is built chunk by chunk.
                piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                        new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                                chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()),
                        chunk, pivot);
            }
        }
    }

    /** Each quarter building, in every look, holds the people it counts, and the fountain holds its water. */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 600)
    public static void theManorIsLivedInByNobles(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);

        Rotation[] turns = Rotation.values();
        int n = 0;
        for (VillageLook look : VillageLook.values()) {
            // Each look takes the next rotation in turn.
            Rotation turn = turns[n++ % turns.length];
            for (VillagePiece which : VillagePiece.NOBLE_QUARTER) {
                VillageBuildingPiece piece = new VillageBuildingPiece(level.m_215082_(), which,
                        origin, turn, false, VillagePlaces.NONE, look);
                // The sweep in the finally block clears blocks and civilians even when an
                // assertion throws, so no leftovers reach the next piece. The sweep before placing
                // clears anything already standing there.
                try {
                    sweep(level, piece.m_73547_());
                    put(level, piece, origin);

                    // The 1-block grow keeps civilians standing on the box's edge in the count.
                    List<CivilianEntity> people = level.m_45976_(CivilianEntity.class,
                            AABB.m_82321_(piece.m_73547_()).m_82400_(1.0));
                    long nobles = people.stream().filter(CivilianEntity::isNoble).count();
                    boolean manor = which == VillagePiece.MANOR;
                    // A manor must hold 6 people, 4 of them nobles; the other quarter piece holds
                    // exactly one person, a noble. The piece's own count must match the civilians
                    // actually found.
                    helper.m_246336_(nobles == (manor ? 4 : 1)
                                    && people.size() == (manor ? 6 : 1)
                                    && piece.inhabitants() == people.size(),
                            look + " " + which + ": " + nobles + " nobles of "
                                    + people.size() + " people, " + piece.inhabitants() + " counted");
                    if (!manor) {
                        // The basin's blocks, the column's top, and no fluid standing over the basin.
                        helper.m_246336_(level.m_8055_(piece.at(12, 0, 10)).m_60713_(Blocks.f_49990_)
                                        && level.m_8055_(piece.at(10, 0, 10)).m_60713_(Blocks.f_49990_),
                                look + ": the fountain's basin holds "
                                        + level.m_8055_(piece.at(12, 0, 10)));
                        // Fluid is checked two blocks up over the basin at (12, 0, 10), so water
                        // spilling from the column would fail the test.
                        helper.m_246336_(level.m_8055_(piece.at(11, 4, 10)).m_60713_(Blocks.f_50681_)
                                        && level.m_6425_(piece.at(12, 1, 10)).m_76178_()
                                        && level.m_6425_(piece.at(12, 2, 10)).m_76178_(),
                                look + ": on the column " + level.m_8055_(piece.at(11, 4, 10))
                                        + ", over the basin " + level.m_8055_(piece.at(12, 1, 10)));
                    }
                } finally {
                    sweep(level, piece.m_73547_());
                }
            }
        }
        helper.m_177412_();
    }
}
