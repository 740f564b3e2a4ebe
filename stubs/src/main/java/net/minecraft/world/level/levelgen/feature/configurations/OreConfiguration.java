// Stand-in for Minecraft's OreConfiguration: a vein's size and its targets (the ore set in place of a block of the rule's tag, tag_match rules), read from the game's fields.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record OreConfiguration(List<TargetBlockState> targets, int size) implements FeatureConfiguration {
    /** One target: the state set where the block there is in the tag. */
    public record TargetBlockState(TagKey<Block> target, BlockState state) {
        private static final Codec<TagKey<Block>> TAG_MATCH = Codec.STRING.fieldOf("tag").codec()
                .xmap(id -> TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(id)), tag -> tag.f_203868_().toString());
        static final Codec<TargetBlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
                TAG_MATCH.fieldOf("target").forGetter(TargetBlockState::target),
                BlockState.f_61039_.fieldOf("state").forGetter(TargetBlockState::state)).apply(i, TargetBlockState::new));
    }
    public static final Codec<OreConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            TargetBlockState.CODEC.listOf().fieldOf("targets").forGetter(OreConfiguration::targets),
            Codec.INT.fieldOf("size").forGetter(OreConfiguration::size)).apply(i, OreConfiguration::new));
}
