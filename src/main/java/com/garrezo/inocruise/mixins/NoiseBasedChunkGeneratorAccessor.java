/*
 * Casting a NoiseBasedChunkGenerator to this interface reads its private globalFluidPicker field,
 * the supplier of the generator's aquifer fluid picker.
 */
package com.garrezo.inocruise.mixins;

import java.util.function.Supplier;

import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(NoiseBasedChunkGenerator.class)
public interface NoiseBasedChunkGeneratorAccessor {

    @Accessor("globalFluidPicker")
    Supplier<Aquifer.FluidPicker> inocruise$globalFluidPicker();
}
