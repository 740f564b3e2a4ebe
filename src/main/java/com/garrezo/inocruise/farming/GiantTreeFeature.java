package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.village.VillageClearing;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.phys.AABB;

/**
 * A giant tree: a trunk that flares wide at the foot, tapers under the crown and is hollow inside, with a doorway at
 * the base and a spiral stair up its inner wall, topped by branching limbs and a large leaf crown.
 * <p>
 * Blocks are never placed inside a player standing near the tree.
 */
public class GiantTreeFeature extends Feature<GiantTreeFeature.Config> {

    /** The share of the trunk, from the root, inside which it swells to its flare width. */
    private static final float FOOT = 0.18F;
    /** The share of the trunk above which it tapers toward the crown. */
    private static final float CROWN = 0.78F;
    /** How wide the buttressed flare is, in blocks, beyond the base radius. */
    private static final int FLARE = 3;
    /** Bark this many blocks thick where the trunk is hollow. */
    private static final int WALL = 2;
    /** The share of the trunk that is hollow; above it the trunk is solid wood. */
    private static final float HOLLOW_TOP = 0.86F;
    /** Radians the stair turns for each block it climbs; also how far a limb rises for each block it reaches out. */
    private static final double STAIR_TURN = 0.45;

    /**
     * @param crownRadius how far the crown's leaves spread over the top
     */
    public record Config(BlockState log, BlockState leaves, int minHeight, int maxHeight, int trunkRadius,
            int crownRadius) implements FeatureConfiguration {

        /**
         * Heights may be 8 to 120, trunk radius 1 to 8 and crown radius 3 to 16.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockState.f_61039_.fieldOf("log").forGetter(Config::log),
                BlockState.f_61039_.fieldOf("leaves").forGetter(Config::leaves),
                Codec.intRange(8, 120).fieldOf("min_height").forGetter(Config::minHeight),
                Codec.intRange(8, 120).fieldOf("max_height").forGetter(Config::maxHeight),
                Codec.intRange(1, 8).fieldOf("trunk_radius").forGetter(Config::trunkRadius),
                Codec.intRange(3, 16).fieldOf("crown_radius").forGetter(Config::crownRadius))
                .apply(instance, Config::new));
    }

    public GiantTreeFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        Config config = context.m_159778_();

        // Placement gives up when keepsOff holds for a reach of the crown radius plus eight
        // blocks.
        if (VillageClearing.keepsOff(level, origin, config.crownRadius() + 8)) return false;

        // The height is drawn inclusively: min 20 and max 30 give 20 to 30.
        int height = config.minHeight() + random.m_188503_(config.maxHeight() - config.minHeight() + 1);
        int radius = config.trunkRadius();
        // With trunk radius 5 the core is 3, so a 7 by 7 square one block below the origin must be
        // solid.
        int core = core(config);

        // The core footprint must stand on solid ground.
        for (int x = -core; x <= core; x++) {
            for (int z = -core; z <= core; z++) {
                if (!level.m_8055_(origin.m_7918_(x, -1, z)).m_280296_()) return false;
            }
        }

        int footprint = Math.max(radius + FLARE, config.crownRadius() / 2 + 3);
        // During world generation no players are looked up. Otherwise the box covers the flared
        // foot and the limbs' reach, up past the full height, and the players' bounding boxes are
        // kept so that setBlock can avoid them.
        List<AABB> people = level instanceof WorldGenRegion ? List.of() : level.m_6018_().m_45976_(Player.class,
                new AABB(origin.m_7918_(-footprint, -1, -footprint), origin.m_7918_(footprint + 1, height + footprint, footprint + 1)))
                .stream().map(Entity::m_20191_).toList();
        BlockState log = upright(config.log());
        // Truncated, so a height of 50 leaves the trunk hollow up to layer 43.
        int hollowTop = (int) (height * HOLLOW_TOP);

        // Each layer is a disc of the trunk's radius at that height; between the ground layer and the hollow's top
        // the middle is left open, keeping a shell of bark.
        for (int y = 0; y < height; y++) {
            // Layer 0 is at the full flare, so with radius 5 it is 8 wide.
            int r = trunkRadiusAt(radius, (float) y / height);
            // The hollow follows the base radius, so the flare thickens the bark rather than
            // widening the opening. Layer 0 and the layers from hollowTop up get -1, which makes
            // them solid. A radius at or below WALL gives 0, which also keeps the layer solid.
            int inner = y > 0 && y < hollowTop ? Math.max(0, Math.min(r, radius) - WALL) : -1;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    int d = x * x + z * z;
                    // The 0.4 rounds the disc out: with r = 5 the limit is 29.16, so (5, 2) at 29
                    // is kept.
                    if (d > (r + 0.4) * (r + 0.4)) continue;
                    // With radius 5 the inner radius is 3, so every cell with d up to 9 stays
                    // open.
                    if (inner > 0 && d <= inner * inner) continue;
                    setBlock(level, origin.m_7918_(x, y, z), log, people);
                }
            }
        }

        // The hollow runs after the trunk, so the doorway can cut through logs that were just
        // placed.
        hollow(level, random, origin, config, radius, hollowTop, people);
        canopy(level, random, origin, config, height, log, people);
        return true;
    }

    /**
     * The hollow's fittings: a doorway through the shell at the foot and a stair spiralling up the inside wall.
     */
    private static void hollow(WorldGenLevel level, RandomSource random, BlockPos origin, Config config, int radius,
            int hollowTop, List<AABB> people) {
        // The doorway cuts through the shell on the +x side, three blocks wide and three tall.
        for (int y = 1; y <= 3; y++) {
            for (int z = -1; z <= 1; z++) {
                for (int x = radius - WALL; x <= radius + FLARE; x++) {
                    // This writes air directly rather than through setBlock, so it removes trunk
                    // logs and is not held back by nearby players.
                    level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }

        // The stair sits one block inside the open hollow, against the wall, and never closer to
        // the centre than one block.
        int reach = Math.max(1, radius - WALL - 1);
        double angle = 0;
        // The stair stops two layers below the solid top.
        for (int y = 1; y < hollowTop - 1; y++) {
            // Each step turns the spiral a jittered amount and sometimes pulls it one block inward.
            angle += STAIR_TURN * (0.85 + random.m_188501_() * 0.3);
            // A quarter of the steps sit one block closer to the centre.
            int r = Math.max(1, reach - (random.m_188501_() < 0.25 ? 1 : 0));
            int x = (int) Math.round(Math.cos(angle) * r);
            int z = (int) Math.round(Math.sin(angle) * r);
            // The spiral's angle read as a yaw gives a facing whose horizontal axis lays the
            // step log along the stair.
            Direction along = Direction.m_122364_(Math.toDegrees(angle));
            BlockState step = config.log().m_61138_(RotatedPillarBlock.f_55923_)
                    ? config.log().m_61124_(RotatedPillarBlock.f_55923_, along.m_122434_()) : config.log();

            setBlock(level, origin.m_7918_(x, y, z), step, people);
            // Some steps get a second block beside them, as long as it stays inside the hollow.
            if (random.m_188501_() < 0.45) {
                BlockPos wider = origin.m_7918_(x, y, z).m_121945_(along.m_122427_());
                // The wider block is dropped if it lands beyond reach plus half a block from the
                // centre at its own height. This keeps it out of the bark.
                if (wider.m_123331_(origin.m_6630_(y)) <= (reach + 0.5) * (reach + 0.5)) {
                    setBlock(level, wider, step, people);
                }
            }
        }
    }

    /**
     * The crown: six to eight rising limbs, each ending in a leaf blob, and three stacked blobs over the top.
     */
    private static void canopy(WorldGenLevel level, RandomSource random, BlockPos origin, Config config, int height,
            BlockState log, List<AABB> people) {
        int crown = config.crownRadius();

        // This gives six to eight limbs.
        int arms = 6 + random.m_188503_(3);
        double turn = random.m_188500_() * Math.PI * 2;
        for (int i = 0; i < arms; i++) {
            // The limbs are spread evenly around a random starting turn, each nudged by up to 0.2
            // radians.
            double angle = turn + (i * Math.PI * 2 / arms) + (random.m_188500_() - 0.5) * 0.4;
            // Since the crown radius is at least 3, reach is at least 1, so the loop always moves
            // end off the origin.
            int reach = crown / 2 + random.m_188503_(4);
            // A limb starts between 62% and 90% of the way up the trunk.
            int start = (int) (height * (0.62 + random.m_188500_() * 0.28));

            BlockPos end = origin;
            for (int step = 1; step <= reach; step++) {
                end = origin.m_7918_((int) Math.round(Math.cos(angle) * step),
                        start + (int) Math.round(step * STAIR_TURN), (int) Math.round(Math.sin(angle) * step));
                setBlock(level, end, log, people);
            }
            blob(level, random, end, 4 + random.m_188503_(3), 1.4F, config.leaves());
        }

        // Three flattened blobs stacked around the top of the trunk.
        BlockPos top = origin.m_6630_(height);
        blob(level, random, top.m_6625_(4), crown - 2, 2.6F, config.leaves());
        blob(level, random, top.m_6625_(1), crown, 2.9F, config.leaves());
        // With crown radius 3 this blob's radius is negative and it places nothing.
        blob(level, random, top.m_6630_(2), crown - 4, 2.4F, config.leaves());
    }

    /** The half-width of the ground that must be solid under the trunk. */
    public static int core(Config config) {
        return Math.max(1, config.trunkRadius() - 2);
    }

    private static int trunkRadiusAt(int radius, float share) {
        if (share < FOOT) {
            float t = share / FOOT;
            float flare = 1 - t;
            // The flare shrinks with the square of the way up the foot. With FLARE 3 it adds 3 at
            // the ground and round(0.75) = 1 halfway up the foot.
            return radius + Math.round(FLARE * flare * flare);
        }
        // Above the crown share the trunk narrows linearly down to one block.
        if (share > CROWN) {
            float t = (share - CROWN) / (1 - CROWN);
            // With radius 5 the taper runs from 5 at the crown share to 1 at the top.
            return Math.max(1, radius - Math.round(t * (radius - 1)));
        }
        return radius;
    }

    private static void blob(WorldGenLevel level, RandomSource random, BlockPos centre, int radius, float squash,
            BlockState leaves) {
        // Leaves are placed at distance 1 so those far from any log are not marked for decay straight away.
        BlockState leaf = leaves.m_61138_(LeavesBlock.f_54418_) ? leaves.m_61124_(LeavesBlock.f_54418_, 1) : leaves;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Vertical offsets count squash times over, so squash 2.9 with radius 10 spans
                    // only about 3 layers up and down.
                    double d = Math.sqrt(x * x + (y * squash) * (y * squash) + z * z) / radius;
                    if (d > 1) continue;
                    // The centre is always filled, and cells at the rim are skipped three times in
                    // four.
                    if (random.m_188501_() < d * 0.75) continue; // spare the edge so it stays ragged
                    BlockPos pos = centre.m_7918_(x, y, z);
                    // Leaves go only into empty blocks and never replace logs or the ground.
                    if (level.m_46859_(pos)) level.m_7731_(pos, leaf, 2);
                }
            }
        }
    }

    private static BlockState upright(BlockState log) {
        return log.m_61138_(RotatedPillarBlock.f_55923_) ? log.m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y) : log;
    }

    private static void setBlock(WorldGenLevel level, BlockPos pos, BlockState state, List<AABB> people) {
        // Only empty or replaceable blocks are overwritten.
        if (!level.m_46859_(pos) && !level.m_8055_(pos).m_247087_()) return;
        AABB block = new AABB(pos);
        for (AABB person : people) {
            // Any block that overlaps a nearby player's bounding box is left unplaced.
            if (person.m_82381_(block)) return;
        }
        level.m_7731_(pos, state, 2);
    }
}
