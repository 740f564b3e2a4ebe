// Stand-in for Minecraft's TreeFeatures: only the tree keys this mod names.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class TreeFeatures {
    private TreeFeatures() {}
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195123_ = ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", "oak"));
}
