// Stand-in for Minecraft's OreFeature: the game's "minecraft:ore", plainly a vein of its size grown a block at a time from its spot in random steps, the ore set wherever a target's tag holds.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) { super(codec); }

    @Override public boolean m_142674_(FeaturePlaceContext<OreConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos at = context.m_159777_();
        boolean placed = false;
        for (int i = 0; i < context.m_159778_().size() && !level.m_151570_(at); i++) {
            BlockState here = level.m_8055_(at);
            for (OreConfiguration.TargetBlockState target : context.m_159778_().targets()) {
                if (!here.m_204336_(target.target())) continue;
                m_5974_(level, at, target.state());
                placed = true;
                break;
            }
            at = at.m_121945_(Direction.values()[random.m_188503_(6)]);
        }
        return placed;
    }
}
