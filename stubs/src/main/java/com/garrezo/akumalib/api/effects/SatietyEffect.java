// Replacement for akumalib's SatietyEffect, written from this mod's calls.
package com.garrezo.akumalib.api.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Takes a share off the food exhaustion gathered while active (applied by SatietyEvents.settle); grows with the amplifier. */
public class SatietyEffect extends MobEffect {
    private final double reduction;

    public SatietyEffect(int colour, double reduction) {
        super(MobEffectCategory.BENEFICIAL, colour);
        this.reduction = reduction;
    }

    public double getReduction(int amplifier) { return Math.min(1.0, reduction * (amplifier + 1)); }
}
