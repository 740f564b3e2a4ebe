// Stand-in for Minecraft's TreeFeature: the game's "minecraft:tree", plainly a straight trunk under a blob of leaves, then its decorators, as its configuration says.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class TreeFeature extends Feature<TreeConfiguration> {
    /** The game's own features the feature registry starts with. */
    public static final Map<ResourceLocation, Feature<?>> VANILLA = Map.of(new ResourceLocation("minecraft", "tree"), new TreeFeature(TreeConfiguration.CODEC),
            new ResourceLocation("minecraft", "random_patch"), new RandomPatchFeature(net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration.CODEC),
            new ResourceLocation("minecraft", "simple_block"), new SimpleBlockFeature(net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration.CODEC));

    public TreeFeature(Codec<TreeConfiguration> codec) { super(codec); }

    /** validTreePos: air, or a block a tree may grow through (replaceable plants, leaves). */
    public static boolean m_67272_(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_247087_() || state.m_60734_() instanceof net.minecraft.world.level.block.LeavesBlock;
    }

    /** A trunk on solid ground with room to stand, then leaves wherever a tree may grow, each at its distance from the wood, then each decorator about the leaves. */
    @Override public boolean m_142674_(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        TreeConfiguration config = context.m_159778_();
        TreeConfiguration.Trunk trunk = config.trunkPlacer();
        int height = trunk.baseHeight() + random.m_188503_(trunk.heightRandA() + 1) + random.m_188503_(trunk.heightRandB() + 1);
        if (!level.m_8055_(origin.m_7495_()).m_280296_()) return false;
        for (int y = 0; y <= height; y++) if (level.m_151570_(origin.m_6630_(y)) || !m_67272_(level, origin.m_6630_(y))) return false;
        for (int y = 0; y < height; y++) m_5974_(level, origin.m_6630_(y), config.trunk());
        int radius = config.foliagePlacer().radius();
        List<BlockPos> leaves = new ArrayList<>();
        for (int y = height - config.foliagePlacer().height() + 1; y <= height; y++) {
            int r = y == height ? radius - 1 : radius;
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
                BlockPos at = origin.m_7918_(x, y, z);
                if (r > 0 && Math.abs(x) == r && Math.abs(z) == r || !m_67272_(level, at)) continue;
                BlockState leaf = config.foliage();
                int distance = Math.max(1, Math.min(6, Math.abs(x) + Math.abs(z) + Math.max(0, y - height + 1)));
                m_5974_(level, at, leaf.m_61138_(LeavesBlock.f_54418_) ? leaf.m_61124_(LeavesBlock.f_54418_, distance) : leaf);
                leaves.add(at);
            }
        }
        config.decorators().forEach(d -> d.place(level, random, leaves));
        return true;
    }
}
