package com.garrezo.inocruise.farming;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * The grower for one fruit tree: its sapling always grows into the
 * {@code inocruise:<tree>_tree} feature.
 */
public class FruitTreeGrower extends AbstractTreeGrower {

    private final ResourceKey<ConfiguredFeature<?, ?>> feature;

    public FruitTreeGrower(String tree) {
        // For example, "pear" gives inocruise:pear_tree. The name is used as given, so it must
        // already be lower-case, as FruitTree.register makes it.
        this.feature = ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("inocruise", tree + "_tree"));
    }

    /** The feature this grower raises. */
    public ResourceKey<ConfiguredFeature<?, ?>> getFeature() {
        return feature;
    }

    @Override
    protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean flowers) {
        // The random source and the flowers flag are ignored, so there is never a variant.
        return feature;   // the same tree every time
    }
}
