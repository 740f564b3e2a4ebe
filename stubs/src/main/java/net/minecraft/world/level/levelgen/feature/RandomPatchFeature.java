// Stand-in for Minecraft's RandomPatchFeature: the game's "minecraft:random_patch", its placed feature tried at spots about the origin, nearer the middle more often.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;

public class RandomPatchFeature extends Feature<RandomPatchConfiguration> {
    public RandomPatchFeature(Codec<RandomPatchConfiguration> codec) { super(codec); }

    /** Each try a spot off the origin by the difference of two draws up to the spread, each way; true if any placed. */
    @Override public boolean m_142674_(FeaturePlaceContext<RandomPatchConfiguration> context) {
        RandomPatchConfiguration config = context.m_159778_();
        RandomSource random = context.m_225041_();
        int xz = config.xzSpread() + 1, y = config.ySpread() + 1;
        boolean placed = false;
        for (int i = 0; i < config.tries(); i++) {
            BlockPos at = context.m_159777_().m_7918_(random.m_188503_(xz) - random.m_188503_(xz), random.m_188503_(y) - random.m_188503_(y), random.m_188503_(xz) - random.m_188503_(xz));
            placed |= config.feature().m_203334_().place(context.m_159774_(), context.m_159775_(), random, at);
        }
        return placed;
    }
}
