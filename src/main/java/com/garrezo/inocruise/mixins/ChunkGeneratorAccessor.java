/*
 * Casting a ChunkGenerator to this interface reads its private featuresPerStep field. That field
 * is a supplier whose list holds the generator's feature data for each generation step.
 */
package com.garrezo.inocruise.mixins;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads out the chunk generator's features per generation step.
 */
@Mixin(ChunkGenerator.class)
public interface ChunkGeneratorAccessor {

    @Accessor("featuresPerStep")
    Supplier<List<FeatureSorter.StepFeatureData>> inocruise$featuresPerStep();
}
