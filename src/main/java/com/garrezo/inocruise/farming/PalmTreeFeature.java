package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.inocruise.village.VillageClearing;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * A world-generated palm: a trunk that may step sideways as it rises, a crown of fronds, and
 * fruit hanging under the leaves beside the top of the trunk.
 *
 * <p>{@link #shape} plans the tree from a random source alone, so a shape can be rolled without
 * a level; placing it in the world is done from the feature context.
 */
public class PalmTreeFeature extends Feature<PalmTreeFeature.Config> {

    /** Shortest rolled height. */
    public static final int SHORTEST = 6;
    /** Tallest rolled height. */
    public static final int TALLEST = 12;

    /**
     * The three states are read from a feature config under the keys trunk, leaves and fruit.
     */
    public record Config(BlockState trunk, BlockState leaves, BlockState fruit) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockState.f_61039_.fieldOf("trunk").forGetter(Config::trunk),
                BlockState.f_61039_.fieldOf("leaves").forGetter(Config::leaves),
                BlockState.f_61039_.fieldOf("fruit").forGetter(Config::fruit)
        ).apply(i, Config::new));
    }

    /** Heights to roll from; mid-sized palms come up most often. */
    private static final int[] HEIGHTS = { 6, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 11, 12 };

    /** The leans a palm of each size can roll, as an index into {@link #STEPS}. */
    private static final int[][] LEANS = { { 0, 1, 1 }, { 1, 1, 2 }, { 1, 2, 2 } };
    /** Where the trunk steps sideways, as a fraction of the height. */
    private static final float[][] STEPS = { {}, { 0.35f }, { 0.25f, 0.55f } };

    /** Fronds pointing straight out along each side, dropping one block at the tip. */
    private static final int[][][] LONG = { { { 1, 0 }, { 2, 0 }, { 3, -1 } },
            { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, -1 } },
            { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, -1 } } };
    /** Shorter fronds pointing out diagonally. */
    private static final int[][][] SHORT = { { { 1, 0 } },
            { { 1, 0 }, { 2, 0 }, { 2, -1 } },
            { { 1, 0 }, { 2, 0 }, { 3, -1 }, { 3, -2 } } };
    /** Chance of an extra leaf hanging under the tip of each long frond. */
    private static final float OLD_FROND = 0.35f;

    /** How many sides of the trunk top are tried for a fruit. */
    private static final int[] COCONUTS = { 2, 3, 3, 4 };

    public PalmTreeFeature(Codec<Config> codec) {
        super(codec);
    }

    /**
     * A rolled palm, relative to its base: the trunk blocks from the bottom up, the leaf offsets
     * with the leaf distance each gets, and the spots where fruit hangs.
     */
    public record Shape(int height, int lean, List<BlockPos> trunk, Map<BlockPos, Integer> leaves, List<BlockPos> fruit) {

        public BlockPos top() {
            return trunk.get(trunk.size() - 1);
        }
    }

    /** Roll a palm's height and shape. */
    public static Shape shape(RandomSource random) {
        // Repeated entries weight the roll: 8 and 9 each come up 3 times in 13, while 6 and 12
        // each come up once.
        return shape(random, HEIGHTS[random.m_188503_(HEIGHTS.length)]);
    }

    /** Roll the shape of a palm of this height. */
    public static Shape shape(RandomSource random, int height) {
        // Heights below SHORTEST still fall in band 0. The band picks a row of LEANS, so a short
        // palm is straight one time in three.
        int size = height <= 7 ? 0 : height <= 10 ? 1 : 2;
        return shape(random, height, LEANS[size][random.m_188503_(LEANS[size].length)]);
    }

    /** Roll the shape of a palm of this height and lean. */
    public static Shape shape(RandomSource random, int height, int lean) {
        // These size bands must match the ones in the height-only overload: 7 or less is 0, 8 to
        // 10 is 1, 11 or more is 2. The lean must be 0, 1 or 2, because it indexes STEPS.
        int size = height <= 7 ? 0 : height <= 10 ? 1 : 2;
        // The way the trunk leans.
        Direction way = Direction.Plane.HORIZONTAL.m_235690_(random);

        // The trunk, stepping sideways at each of the lean's steps.
        List<BlockPos> trunk = new ArrayList<>();
        int along = 0, across = 0;
        // A step adds a second block at the same y, shifted sideways. The trunk list therefore
        // holds height plus the number of steps, and it stays in order from the bottom up.
        for (int y = 0; y < height; y++) {
            trunk.add(new BlockPos(along, y, across));
            for (float knee : STEPS[lean]) {
                // For example, height 10 with knee 0.35 rounds 3.5 up to 4. Height 12 with knees
                // 0.25 and 0.55 steps at y 3 and y 7.
                if (y == Math.round(height * knee)) {
                    along += way.m_122429_();
                    across += way.m_122431_();
                    trunk.add(new BlockPos(along, y, across));
                }
            }
        }

        // The crown sits on the top of the trunk.
        BlockPos top = trunk.get(trunk.size() - 1);
        // This uses the last trunk block, so the crown follows any sideways step.
        BlockPos crown = top.m_7494_();
        // Insertion order is kept so that placement order is fixed. The crown distances go in
        // first, and putIfAbsent never overwrites an earlier distance.
        Map<BlockPos, Integer> leaves = new LinkedHashMap<>();
        leaves.put(crown, 1);
        if (size > 0) {
            // Palms in bands 1 and 2 get a second leaf above the crown, two blocks over the trunk
            // top.
            leaves.put(crown.m_7494_(), 2);
        }

        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Straight out, sometimes with one more leaf hanging under the tip.
            int reach = 0;
            for (int[] piece : LONG[size]) {
                BlockPos p = crown.m_7918_(side.m_122429_() * piece[0], piece[1], side.m_122431_() * piece[0]);
                // Distance counts pieces along the frond, not blocks moved. The cap of 6 keeps it
                // below 7, the distance at which vanilla leaves decay.
                leaves.putIfAbsent(p, Math.min(6, ++reach));
            }
            // One roll per side, so 0 to 4 long fronds get the hanging leaf.
            if (random.m_188501_() < OLD_FROND) {
                int[] piece = LONG[size][LONG[size].length - 1];
                // This sits one block under the tip, one step further from the trunk than the tip.
                BlockPos p = crown.m_7918_(side.m_122429_() * piece[0], piece[1] - 1, side.m_122431_() * piece[0]);
                leaves.putIfAbsent(p, Math.min(6, reach + 1));
            }
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Diagonally, between this side and the next.
            Direction beside = side.m_122427_();
            int drooping = 0;
            for (int[] piece : SHORT[size]) {
                BlockPos p = crown.m_7918_(
                        (side.m_122429_() + beside.m_122429_()) * piece[0], piece[1],
                        (side.m_122431_() + beside.m_122431_()) * piece[0]);
                leaves.putIfAbsent(p, Math.min(6, ++drooping));
            }
        }

        // Shuffle the sides, then try the first few for fruit beside the trunk top, under a leaf.
        List<Direction> sides = new ArrayList<>(Direction.Plane.HORIZONTAL.m_122557_().toList());
        // This shuffle draws only from the given random, so the same random gives the same fruit
        // sides.
        for (int i = sides.size() - 1; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            Direction tmp = sides.get(i);
            sides.set(i, sides.get(j));
            sides.set(j, tmp);
        }

        List<BlockPos> fruit = new ArrayList<>();
        // The count is at most 4, the number of horizontal sides, so the subList below stays in
        // range.
        int bearing = COCONUTS[random.m_188503_(COCONUTS.length)];
        for (Direction side : sides.subList(0, bearing)) {
            BlockPos site = top.m_121945_(side);
            // The spot beside the trunk top must be empty in the plan and have a leaf straight
            // above it.
            if (!trunk.contains(site) && !leaves.containsKey(site) && leaves.containsKey(site.m_7494_())) {
                fruit.add(site);
            }
        }

        // Only the lists are copied; the leaves map goes in as it is.
        return new Shape(height, lean, List.copyOf(trunk), leaves, List.copyOf(fruit));
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource random = ctx.m_225041_();
        BlockPos origin = ctx.m_159777_();
        Config config = ctx.m_159778_();

        // Needs solid ground to stand on, away from village clearings.
        if (!level.m_8055_(origin.m_7495_()).m_280296_()) return false;
        if (VillageClearing.keepsOff(level, origin, 8)) return false;

        // If the rolled palm doesn't fit, try the shortest straight one.
        Shape shape = shape(random);
        // The fallback uses a fresh roll from the same random: 6 trunk blocks with no steps. If
        // even that fails, nothing is placed.
        if (!fits(level, origin, shape)) {
            shape = shape(random, SHORTEST, 0);
            if (!fits(level, origin, shape)) return false;
        }

        // The trunk, then the leaves with their distance from it, only where they can replace.
        for (BlockPos log : shape.trunk()) {
            // The trunk is set without a further check because fits already tested every trunk
            // block.
            m_5974_(level, origin.m_121955_(log), config.trunk());
        }
        for (Map.Entry<BlockPos, Integer> leaf : shape.leaves().entrySet()) {
            BlockPos at = origin.m_121955_(leaf.getKey());
            // Leaves that can't replace the block there are skipped, so a crown may be partial.
            if (TreeFeature.m_67272_(level, at)) {
                BlockState s = config.leaves();
                if (s.m_61138_(LeavesBlock.f_54418_)) s = s.m_61124_(LeavesBlock.f_54418_, leaf.getValue());
                m_5974_(level, at, s);
            }
        }

        // Fruit at a random age, only in air under one of the palm's leaves.
        for (BlockPos hung : shape.fruit()) {
            BlockPos at = origin.m_121955_(hung);
            // This checks the world, not the plan: a leaf that was skipped above also drops the
            // fruit under it.
            if (level.m_46859_(at) && level.m_8055_(at.m_7494_()).m_60713_(config.leaves().m_60734_())) {
                BlockState s = config.fruit();
                // Age is 0 to 3.
                if (s.m_61138_(HangingFruitBlock.AGE)) s = s.m_61124_(HangingFruitBlock.AGE, random.m_188503_(4));
                m_5974_(level, at, s);
            }
        }

        // True even when some leaves or fruit were skipped.
        return true;
    }

    /** Every trunk block must be inside the build height and replaceable. */
    private static boolean fits(WorldGenLevel level, BlockPos origin, Shape shape) {
        // Only trunk blocks are tested for replaceability; leaves are tested one by one when
        // placed.
        for (BlockPos log : shape.trunk()) {
            BlockPos at = origin.m_121955_(log);
            if (level.m_151570_(at) || !TreeFeature.m_67272_(level, at)) return false;
        }
        // The crown rises above the trunk; room for it too.
        return !level.m_151570_(origin.m_121955_(shape.top()).m_6630_(2));
    }
}
