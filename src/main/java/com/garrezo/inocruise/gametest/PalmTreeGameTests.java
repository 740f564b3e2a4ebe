package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.inocruise.farming.FruitLeavesBlock;
import com.garrezo.inocruise.farming.FruitSaplingBlock;
import com.garrezo.inocruise.farming.PalmLeavesBlock;
import com.garrezo.inocruise.farming.PalmTreeFeature;
import com.garrezo.inocruise.farming.WoodBlocks;
import com.garrezo.inocruise.init.CruiseBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** The tests of the palm tree. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class PalmTreeGameTests {

    private static final String FLOOR = "empty";
    /**
     * Looked up in the level's registry by both growth tests, which place the palm through it
     * rather than through PalmTreeFeature directly.
     */
    private static final ResourceKey<ConfiguredFeature<?, ?>> PALM = ResourceKey.m_135785_(Registries.f_256911_,
            new ResourceLocation("inocruise", "palm_tree"));

    private PalmTreeGameTests() {}

    private static BlockState log() {
        return ((WoodBlocks.Pillar) CruiseBlocks.PALM_WOOD.log().get()).m_49966_();
    }

    private static BlockState leaves() {
        return ((FruitLeavesBlock) CruiseBlocks.PALM.leaves().get()).m_49966_();
    }

    /**
     * A read-only view of a drawn map: any cell not in the map reads as the default state of
     * Blocks.f_50016_, with no block entity and an empty fluid.
     */
    private static BlockGetter drawn(Map<BlockPos, BlockState> blocks) {
        return new BlockGetter() {
            @Override
            public BlockEntity m_7702_(BlockPos pos) { return null; }

            @Override
            public BlockState m_8055_(BlockPos pos) {
                return blocks.getOrDefault(pos.m_7949_(), Blocks.f_50016_.m_49966_());
            }

            @Override
            public FluidState m_6425_(BlockPos pos) { return Fluids.f_76191_.m_76145_(); }

            @Override
            public int m_141928_() { return 384; }

            @Override
            public int m_141937_() { return -64; }
        };
    }

    /** A thousand shapes drawn from fixed seeds: each is a slender star over
     * its trunk, a little to one side, and its leaves hold only while the
     * trunk stands. */
    @GameTest(m_177046_ = FLOOR)
    public static void aPalmIsDrawnAsASlenderStar(GameTestHelper helper) {
        // Buckets for the spread checked after the loop: small is 6 to 7, middling 8 to 10 and
        // tall 11 to 12, so every allowed height falls in exactly one.
        int middling = 0, tall = 0, small = 0, leaning = 0;
        // Fixed seeds keep every run drawing the same thousand palms.
        for (int seed = 0; seed < 1000; seed++) {
            PalmTreeFeature.Shape palm = PalmTreeFeature.shape(RandomSource.m_216335_(seed));
            String which = "palm " + seed + " (" + palm.height() + " tall, leaning " + palm.lean() + ")";
            helper.m_246336_(palm.height() >= 6 && palm.height() <= 12, which + " is not 6 to 12 tall");
            small += palm.height() <= 7 ? 1 : 0;
            middling += (palm.height() >= 8 && palm.height() <= 10) ? 1 : 0;
            tall += palm.height() >= 11 ? 1 : 0;
            leaning += palm.lean() > 0 ? 1 : 0;

            // One log per block of height plus one per step aside, so a palm 9 tall leaning 2 has
            // 11 logs.
            helper.m_246336_(palm.lean() >= 0 && palm.lean() <= 2
                            && palm.trunk().size() == palm.height() + palm.lean(),
                    which + " leans too far, or has not a log for each step aside");

            // The trunk stands on its foot and ends over where it leans to,
            // every log touching one before it.
            BlockPos top = palm.top();
            // The foot is at the origin and the top is height - 1 up, lying lean steps away across
            // x and z. A palm 9 tall leaning 2 tops out at y 8, two steps off.
            helper.m_246336_(palm.trunk().get(0).equals(BlockPos.f_121853_)
                            && top.m_123342_() == palm.height() - 1
                            && Math.abs(top.m_123341_()) + Math.abs(top.m_123343_()) == palm.lean(),
                    which + " does not stand on its foot and end over where it leans to");
            for (int i = 1; i < palm.trunk().size(); i++) {
                BlockPos log = palm.trunk().get(i);
                boolean joined = false;
                // Every earlier log is tried, not only the one before, so a log may join the trunk
                // anywhere behind it.
                for (int j = 0; j < i; j++) {
                    joined |= palm.trunk().get(j).m_123333_(log) == 1;
                }
                helper.m_246336_(joined, which + ": its trunk is cut at " + log.m_123344_());
            }
            // The tuft is over the last log; every leaf lies on a line of a
            // star around it, no more than five out.
            BlockPos tuft = top.m_7494_();
            // Logs go in first so that the star check below rejects any leaf placed on a log.
            Map<BlockPos, BlockState> blocks = new HashMap<>();
            for (BlockPos log : palm.trunk()) {
                blocks.put(log, log());
            }
            // The tuft is required, and the leaf count must lie between 13 and 45.
            helper.m_246336_(palm.leaves().containsKey(tuft) && palm.leaves().size() >= 13
                            && palm.leaves().size() <= 45,
                    which + " has " + palm.leaves().size() + " leaves, or no tuft over its last log");
            for (BlockPos leaf : palm.leaves().keySet()) {
                // Star rule: on the tuft's row, column or a diagonal, at most 5 out. Heights run
                // from two below the top log to one over the tuft, which is five layers, top - 2
                // through top + 2.
                int dx = leaf.m_123341_() - tuft.m_123341_(), dz = leaf.m_123343_() - tuft.m_123343_();
                helper.m_246336_(!blocks.containsKey(leaf)
                                && (dx == 0 || dz == 0 || Math.abs(dx) == Math.abs(dz))
                                && Math.max(Math.abs(dx), Math.abs(dz)) <= 5
                                && leaf.m_123342_() >= top.m_123342_() - 2 && leaf.m_123342_() <= tuft.m_123342_() + 1,
                        which + ": the leaf at " + leaf.m_123344_() + " is no part of a star");
            }
            // The leaves are drawn in beside the logs.
            for (BlockPos leaf : palm.leaves().keySet()) {
                // Leaves are added only after the star check, so the coconut check below rejects
                // both log and leaf cells.
                blocks.put(leaf, leaves());
            }
            // The coconuts hang against the last log, under a leaf,
            // where no log or leaf is.
            helper.m_246336_(palm.fruit().size() >= 2 && palm.fruit().size() <= 4,
                    which + " has " + palm.fruit().size() + " coconuts");
            for (BlockPos nut : palm.fruit()) {
                // A coconut is at the top log's height, one step from it, with a leaf directly
                // above.
                helper.m_246336_(nut.m_123333_(top) == 1 && nut.m_123342_() == top.m_123342_()
                                && palm.leaves().containsKey(nut.m_7494_())
                                && !blocks.containsKey(nut),
                        which + ": the coconut at " + nut.m_123344_()
                                + " does not hang against the last log, under a leaf");
            }
            // The holding checks run only for the first 250 seeds.
            if (seed < 250) {
                BlockGetter crown = drawn(blocks);
                // A copy with the leaves and without the trunk, so leaves cannot hold through one
                // another alone.
                Map<BlockPos, BlockState> bare = new HashMap<>(blocks);
                palm.trunk().forEach(bare::remove);
                BlockGetter alone = drawn(bare);
                for (BlockPos leaf : palm.leaves().keySet()) {
                    helper.m_246336_(PalmLeavesBlock.holds(crown, leaf),
                            which + ": the leaf at " + leaf.m_123344_() + " does not hold to the trunk");
                    // With no trunk no leaf holds, not even by the other leaves.
                    helper.m_246336_(!PalmLeavesBlock.holds(alone, leaf),
                            which + ": the leaf at " + leaf.m_123344_() + " holds with no trunk");
                }
            }
        }
        // Most of them are middling, with a few tall.
        helper.m_246336_(middling > 500 && tall > 80 && tall < 250 && small > 150 && leaning > 700,
                "of a thousand palms " + small + " are small, " + middling + " middling, " + tall
                        + " tall, " + leaning + " lean: not mostly middling with a few tall");
        helper.m_177412_();
    }

    /** A patch of sand on stone with air above it, away from the structure
     * and shifted along by the given step; returns the foot just over the
     * sand. */
    private static BlockPos beach(GameTestHelper helper, int along) {
        ServerLevel level = helper.m_177100_();
        BlockPos corner = helper.m_177449_(new BlockPos(0, 110, 0));
        // x and z are rounded down to a multiple of 16, then moved 64 on, and x a further 24 per
        // step. A corner x of 37 gives 96, or 144 with a step of 2. The ±8 patches then lie 48
        // apart for steps 0 and 2.
        BlockPos middle = new BlockPos((corner.m_123341_() >> 4 << 4) + 64 + along * 24,
                corner.m_123342_(), (corner.m_123343_() >> 4 << 4) + 64);
        // Sand at the middle's height with air over it, and stone beneath.
        for (BlockPos p : BlockPos.m_121940_(middle.m_7918_(-8, 0, -8), middle.m_7918_(8, 18, 8))) {
            // Only the middle's own layer is sand; the 18 layers above are air.
            level.m_7731_(p, p.m_123342_() == middle.m_123342_() ? Blocks.f_49992_.m_49966_()
                    : Blocks.f_50016_.m_49966_(), 18);
        }
        for (BlockPos p : BlockPos.m_121940_(middle.m_7918_(-8, -1, -8), middle.m_7918_(8, -1, 8))) {
            level.m_7731_(p, Blocks.f_50069_.m_49966_(), 18);
        }
        // The foot is one over the sand and two over the stone.
        return middle.m_7494_();
    }

    /** A layer of stone the given number of blocks over the foot. */
    private static void ledge(ServerLevel level, BlockPos foot, int up) {
        for (BlockPos p : BlockPos.m_121940_(foot.m_7918_(-8, up, -8), foot.m_7918_(8, up, 8))) {
            level.m_7731_(p, Blocks.f_50069_.m_49966_(), 18);
        }
    }

    /** Clears the spot around a foot and the items dropped near it. */
    private static void sweep(GameTestHelper helper, BlockPos foot) {
        // Going down to two below the foot takes in the sand and the stone, and 17 up takes in any
        // ledge this class lays.
        for (BlockPos p : BlockPos.m_121940_(foot.m_7918_(-8, -2, -8), foot.m_7918_(8, 17, 8))) {
            helper.m_177100_().m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
        }
        // Drops from felled palms are removed so that they do not carry into the next seed.
        helper.m_177100_().m_45976_(ItemEntity.class,
                new AABB(foot).m_82400_(12.0)).forEach(Entity::m_146870_);
    }

    /** The cells around a foot that hold one of these blocks. */
    private static List<BlockPos> all(ServerLevel level, BlockPos foot,
                                      Predicate<BlockState> which) {
        List<BlockPos> found = new ArrayList<>();
        // Reaches up to 17 and out 8. The tallest palm tops at 11, so its leaves reach 13, and
        // with a lean of 2 plus 5 out they reach 7 across.
        for (BlockPos p : BlockPos.m_121940_(foot.m_7918_(-8, 0, -8), foot.m_7918_(8, 17, 8))) {
            if (which.test(level.m_8055_(p))) {
                found.add(p.m_7949_());
            }
        }
        return found;
    }

    /** A grown palm keeps its fronds through a few random ticks; once it is
     * felled, the fronds and coconuts fall. */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "palms", m_177042_ = 200)
    public static void aPalmGrowsAndKeepsItsFrondsUntilItIsFelled(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ConfiguredFeature<?, ?> palm = level.m_9598_().m_175515_(Registries.f_256911_)
                .m_6246_(PALM);
        // Fails early if the key resolves to nothing, or to some other feature.
        helper.m_246336_(palm != null && palm.f_65377_() instanceof PalmTreeFeature,
                "the palm tree is not grown by the palm's own feature");

        BlockPos foot = beach(helper, 0);
        try {
            for (int seed = 1; seed <= 6; seed++) {
                helper.m_246336_(palm.m_224953_(level, level.m_7726_().m_8481_(),
                                RandomSource.m_216335_(seed), foot),
                        "palm " + seed + " did not grow on sand in the open");
                // Six to fourteen logs, the foot among them, at least thirteen
                // leaves and two to four coconuts.
                var logs = all(level, foot, s -> s.m_204336_(BlockTags.f_13106_));
                var fronds = all(level, foot, s -> s.m_60734_() instanceof PalmLeavesBlock);
                var nuts = all(level, foot, s -> s.m_60734_() instanceof HangingFruitBlock);
                // 6 to 14 logs follows from heights 6 to 12 plus a lean of up to 2.
                helper.m_246336_(logs.size() >= 6 && logs.size() <= 14 && level.m_8055_(foot).m_204336_(BlockTags.f_13106_)
                                && fronds.size() >= 13 && nuts.size() >= 2 && nuts.size() <= 4,
                        "palm " + seed + ": " + logs.size() + " logs, " + fronds.size()
                                + " leaves, " + nuts.size() + " coconuts");
                // Every leaf is left to decay and ticks at random, and at least
                // one of them touches neither log nor leaf by a face.
                int edgeOnly = 0;
                for (BlockPos leaf : fronds) {
                    BlockState state = level.m_8055_(leaf);
                    helper.m_246336_(!state.m_61143_(LeavesBlock.f_54419_) && state.m_60823_(),
                            "palm " + seed + ": a leaf of it is never given its turn");
                    boolean byFace = false;
                    for (Direction side : Direction.values()) {
                        BlockState beside = level.m_8055_(leaf.m_121945_(side));
                        byFace |= beside.m_204336_(BlockTags.f_13106_) || beside.m_60734_() instanceof PalmLeavesBlock;
                    }
                    // Counts leaves with no log or leaf on any face, so the palm's own holding
                    // rule must reach past face contact for them to stay.
                    edgeOnly += byFace ? 0 : 1;
                }
                helper.m_246336_(edgeOnly > 0, "palm " + seed
                        + ": every leaf touches another by a face - the test of the palm's own rule tests nothing");
                // And still standing, across a few random ticks.
                for (int turn = 0; turn < 3; turn++) {
                    for (BlockPos leaf : fronds) {
                        // Random ticks are driven by hand on every leaf, three turns over, rather
                        // than waited for.
                        level.m_8055_(leaf).m_222972_(level, leaf, level.f_46441_);
                    }
                }
                int kept = all(level, foot, s -> s.m_60734_() instanceof PalmLeavesBlock).size();
                helper.m_246336_(kept == fronds.size(), "palm " + seed + " lost "
                        + (fronds.size() - kept) + " of its " + fronds.size() + " leaves while it stood");

                // Felled: the trunk cut, the leaves and the coconuts are
                // seen to fall, and not a frond is left in the air.
                for (BlockPos log : logs) {
                    // Every log is removed before any leaf is ticked, so each leaf sees the trunk
                    // wholly gone.
                    level.m_7731_(log, Blocks.f_50016_.m_49966_(), 3);
                }
                for (BlockPos leaf : fronds) {
                    BlockState state = level.m_8055_(leaf);
                    // Cells that no longer hold a palm leaf by their turn are skipped.
                    if (state.m_60734_() instanceof PalmLeavesBlock) {
                        state.m_222972_(level, leaf, level.f_46441_);
                    }
                }
                int left = all(level, foot, s -> s.m_60734_() instanceof PalmLeavesBlock).size();
                // Only leaves were ticked, so the coconuts must fall as a result of the leaves
                // going.
                int hanging = all(level, foot, s -> s.m_60734_() instanceof HangingFruitBlock).size();
                helper.m_246336_(left == 0 && hanging == 0, "palm " + seed + " felled: " + left
                        + " leaves and " + hanging + " coconuts still hang in the air");
                sweep(helper, foot);
                // Each seed grows on a freshly laid beach at the same spot.
                foot = beach(helper, 0);
            }
        } finally {
            // Clears even when a check throws, so leftovers do not reach later tests.
            sweep(helper, foot);
        }
        helper.m_177412_();
    }

    /** A sapling grows a palm; under a ledge eight blocks up only a short
     * one grows, and under a ledge four blocks up none does. */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "palms", m_177042_ = 200)
    public static void aSaplingGrowsAPalmWhereItHasRoom(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ConfiguredFeature<?, ?> palm = level.m_9598_().m_175515_(Registries.f_256911_)
                .m_6246_(PALM);
        BlockPos foot = beach(helper, 2);
        try {
            BlockState sapling = ((FruitSaplingBlock) CruiseBlocks.PALM.sapling().get()).m_49966_();
            level.m_7731_(foot, sapling, 18);
            ((SaplingBlock) sapling.m_60734_())
                    .m_222000_(level, foot, sapling.m_61124_(SaplingBlock.f_55973_, 1),
                            RandomSource.m_216335_(5L));
            helper.m_246336_(level.m_8055_(foot).m_204336_(BlockTags.f_13106_)
                            && all(level, foot, s -> s.m_60734_() instanceof PalmLeavesBlock).size() >= 13,
                    "a palm sapling did not grow into a palm: " + level.m_8055_(foot));
            sweep(helper, foot);

            // Under a ledge eight blocks up it grows short of the ledge,
            // and leaves the ledge standing.
            foot = beach(helper, 2);
            // With the ledge at foot + 8, a highest log of at most 7 means a height of at most 8.
            // Adding a lean of up to 2 gives the bound of 10 logs.
            ledge(level, foot, 8);
            boolean grown = false;
            // Stops at the first seed that grows. If none of the 12 grows, grown stays false and
            // the check fails.
            for (int seed = 1; seed <= 12 && !grown; seed++) {
                grown = palm.m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(seed), foot);
            }
            int logs = all(level, foot, s -> s.m_204336_(BlockTags.f_13106_)).size();
            // Measured from the foot. With no logs it gives 0, but grown is then false anyway.
            int highest = all(level, foot, s -> s.m_204336_(BlockTags.f_13106_)).stream()
                    .mapToInt(Vec3i::m_123342_).max().orElse(0) - foot.m_123342_();
            // The ledge cell right over the foot must still be stone.
            helper.m_246336_(grown && logs >= 6 && logs <= 10 && highest <= 7
                            && level.m_8055_(foot.m_6630_(8)).m_60713_(Blocks.f_50069_),
                    "under a ledge eight blocks up: grown " + grown + ", " + logs
                            + " logs, the highest " + highest + " over its foot");
            sweep(helper, foot);

            // Under a ledge four blocks up it does not grow at all.
            foot = beach(helper, 2);
            ledge(level, foot, 4);
            boolean cramped = false;
            // All 12 seeds are tried, and a single success fails the test.
            for (int seed = 1; seed <= 12; seed++) {
                cramped |= palm.m_224953_(level, level.m_7726_().m_8481_(), RandomSource.m_216335_(seed), foot);
            }
            // Nothing may be left behind either, neither a log nor a leaf.
            helper.m_246336_(!cramped && all(level, foot, s -> s.m_204336_(BlockTags.f_13106_)
                    || s.m_60734_() instanceof PalmLeavesBlock).isEmpty(),
                    "a palm grew under a ledge four blocks up");
        } finally {
            sweep(helper, foot);
        }
        helper.m_177412_();
    }
}
