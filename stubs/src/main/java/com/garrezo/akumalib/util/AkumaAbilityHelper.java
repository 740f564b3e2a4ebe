// Replacement for akumalib's AkumaAbilityHelper, written from this mod's calls.
package com.garrezo.akumalib.util;

import com.garrezo.akumalib.config.AkumaServerConfig;
import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;

public class AkumaAbilityHelper {
    private AkumaAbilityHelper() {}

    /** Ability damage times the server's ability damage scale. */
    public static float scaledDamage(float damage) { return (float) (damage * AkumaServerConfig.abilityDamageScale()); }

    /** One hit of a burst: dealt through the ability's damage component, with no invulnerability window after it. */
    public static boolean hurtBurst(DealDamageComponent component, LivingEntity user, LivingEntity target, float damage) {
        target.f_19802_ = 0;
        boolean hit = component.hurtTarget(user, target, damage);
        target.f_19802_ = 0;
        return hit;
    }
}
