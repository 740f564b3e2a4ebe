/*
 * Both hooks run at the head of NuWorld's block writes and ask VillageMending.ability about the
 * position on a server level. A true answer cancels the write and returns false. Any other answer,
 * or a non-server level, lets the method's own body run.
 */
package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.village.VillageMending;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.pixelatedw.mineminenomi.api.NuWorld;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

/**
 * Abilities change the world through their own methods, not through
 * setBlock, so each is watched: village mending may refuse the change.
 */
@Mixin(value = NuWorld.class, remap = false)
public abstract class NuWorldMixin {

    /**
     * Covers the overload that takes a protection rule. Neither the rule nor the flag is
     * consulted, so VillageMending's answer holds whatever rule the ability passes.
     */
    @Inject(method = "setBlockState(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;" +
                     "Lnet/minecraft/world/level/block/state/BlockState;ILxyz/pixelatedw/mineminenomi/api/protection/BlockProtectionRule;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void cruise$abilitiesHarmVillages(Level level, BlockPos pos, BlockState toPlace, int flag,
                                                     BlockProtectionRule rule, CallbackInfoReturnable<Boolean> cir) {
        if (level instanceof ServerLevel server && VillageMending.ability(server, pos)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * The chunk-level write gets the same check, so abilities using either path are refused at the
     * same positions.
     */
    @Inject(method = "setBlockStateInChunk", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cruise$abilitiesHarmVillagesInChunk(Level level, BlockPos pos, BlockState newState, int flags,
                                                            CallbackInfoReturnable<Boolean> cir) {
        if (level instanceof ServerLevel server && VillageMending.ability(server, pos)) {
            cir.setReturnValue(false);
        }
    }
}
