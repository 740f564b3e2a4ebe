package com.garrezo.inocruise.mixins;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets the remaining duration of an effect instance be set.
 */
@Mixin(MobEffectInstance.class)
public interface MobEffectInstanceAccessor {

    /**
     * Sets the field directly; the value is in ticks, as for any effect duration.
     */
    @Accessor("duration")
    void cruise$setDuration(int duration);
}
