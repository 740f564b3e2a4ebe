// Replacement for akumalib's DorikiGainEffect, written from this mod's calls.
package com.garrezo.akumalib.api.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** A share more Doriki on every gain while active (applied by AkumaStats.addDoriki); grows with the amplifier. */
public class DorikiGainEffect extends MobEffect {
    private final double bonus;

    public DorikiGainEffect(int colour, double bonus) {
        super(MobEffectCategory.BENEFICIAL, colour);
        this.bonus = bonus;
    }

    public double getBonus(int amplifier) { return bonus * (amplifier + 1); }
}
