package com.garrezo.inocruise.mixins;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls the private lookup as is; the noise chunk must already be positioned by the caller.
 */
@Mixin(NoiseChunk.class)
public interface NoiseChunkInvoker {

    /** Asks the noise chunk for the block state at its current interpolated position. */
    @Invoker("getInterpolatedState")
    BlockState inocruise$getInterpolatedState();
}
