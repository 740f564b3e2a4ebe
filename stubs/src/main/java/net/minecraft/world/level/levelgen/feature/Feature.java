// Stand-in for Minecraft's Feature: a kind of world feature, placed with its configuration.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> codec;
    public Feature(Codec<FC> codec) { this.codec = codec; }
    public Codec<FC> codec() { return codec; }
    /** setBlock, quietly (no neighbour updates). */
    protected void m_5974_(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { level.m_7731_(pos, state, 3); }
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
