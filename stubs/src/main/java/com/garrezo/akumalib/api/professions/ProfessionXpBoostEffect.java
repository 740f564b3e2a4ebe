// Replacement for akumalib's ProfessionXpBoostEffect, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** A share more XP in one trade (or all, with no profession) while active; grows with the amplifier. */
public class ProfessionXpBoostEffect extends MobEffect {
    @Nullable private final Supplier<? extends Profession> profession;
    private final double bonus;

    public ProfessionXpBoostEffect(int colour, @Nullable Supplier<? extends Profession> profession, double bonus) {
        super(MobEffectCategory.BENEFICIAL, colour);
        this.profession = profession;
        this.bonus = bonus;
    }

    public double getBonus(int amplifier) { return bonus * (amplifier + 1); }

    public boolean appliesTo(Profession p) { return profession == null || profession.get() == p; }
}
