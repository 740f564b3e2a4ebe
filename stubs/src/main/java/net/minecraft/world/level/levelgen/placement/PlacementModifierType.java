// Stand-in for Minecraft's PlacementModifierType: a kind of placement modifier, known by its codec.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface PlacementModifierType<P extends PlacementModifier> {
    Codec<P> m_191869_();
}
