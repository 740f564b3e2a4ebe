// Stand-in for Minecraft's SimpleBlockFeature: the game's "minecraft:simple_block", its block set where it can stand.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;

public class SimpleBlockFeature extends Feature<SimpleBlockConfiguration> {
    public SimpleBlockFeature(Codec<SimpleBlockConfiguration> codec) { super(codec); }

    @Override public boolean m_142674_(FeaturePlaceContext<SimpleBlockConfiguration> context) {
        BlockState state = context.m_159778_().toPlace();
        if (!state.m_60710_(context.m_159774_(), context.m_159777_())) return false;
        // Only this one state is set, unlike Minecraft, which also sets the upper half of a
        // two-block plant.
        m_5974_(context.m_159774_(), context.m_159777_(), state);
        return true;
    }
}
