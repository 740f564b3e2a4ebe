// Stand-in for Minecraft's SimpleBlockConfiguration: the block a "minecraft:simple_block" sets (a simple state provider's "state"), read from the game's fields.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.block.state.BlockState;

public record SimpleBlockConfiguration(BlockState toPlace) implements FeatureConfiguration {
    public static final Codec<SimpleBlockConfiguration> CODEC = TreeConfiguration.PROVIDER.fieldOf("to_place").codec()
            .xmap(SimpleBlockConfiguration::new, SimpleBlockConfiguration::toPlace);
}
