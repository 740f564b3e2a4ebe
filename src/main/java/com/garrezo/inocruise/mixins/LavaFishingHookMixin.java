package com.garrezo.inocruise.mixins;

import com.garrezo.inocruise.items.CruiseRodItem;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lava fishing: the hook of a rod that fishes in lava takes lava for water, so it floats there and
 * fish bite. Any other hook sinks in lava as usual.
 */
@Mixin(FishingHook.class)
public abstract class LavaFishingHookMixin {

    @Redirect(method = "m_8119_",
              at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/material/FluidState;m_205070_(Lnet/minecraft/tags/TagKey;)Z"))
    private boolean inocruise$lavaAsWater(FluidState fluid, TagKey<Fluid> tag) {
        return fluid.m_205070_(tag) || ((FishingHook) (Object) this).m_19749_() instanceof Player angler
                && (CruiseRodItem.fishesInLava(angler.m_21205_()) || CruiseRodItem.fishesInLava(angler.m_21206_()))
                && fluid.m_205070_(FluidTags.f_13132_);
    }
}
