// Stand-in for Minecraft's BlockStateConfiguration: settings naming one block state.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateConfiguration implements FeatureConfiguration {
    public static final Codec<BlockStateConfiguration> f_67546_ = BlockState.f_61039_.fieldOf("state").codec().xmap(BlockStateConfiguration::new, c -> c.f_67547_);
    public final BlockState f_67547_;
    public BlockStateConfiguration(BlockState state) { this.f_67547_ = state; }
}
