/*
 * Injects at the head of LevelChunk.setBlockState, so VillageMending sees each server-side change
 * while the old state is still in place. It receives the chunk, position, new state and moving
 * flag. The hook cannot cancel the change.
 */
package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.village.VillageMending;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands every block change on a server level to the village mending code
 * before it happens.
 */
@Mixin(LevelChunk.class)
public abstract class LevelChunkMixin {

    /**
     * The chunk's level, shadowed so the hook can tell a ServerLevel from any other level.
     */
    @Shadow
    @Final
    Level f_62776_;

    @Inject(method = "setBlockState", at = @At("HEAD"))
    private void inocruise$villagesRemember(BlockPos pos, BlockState state, boolean moving,
                                            CallbackInfoReturnable<BlockState> cir) {
        if (this.f_62776_ instanceof ServerLevel server) {
            VillageMending.changing(server, (LevelChunk) (Object) this, pos, state, moving);
        }
    }
}
