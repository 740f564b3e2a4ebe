package com.garrezo.inocruise.cooking.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

/**
 * The cook's bar. Each is a text Ability gated by a cook talent.
 */
public final class CookAbilities {

    private CookAbilities() {
    }

    public static List<Supplier<? extends AbilityCore<?>>> all() {
        // This list is exactly what register hands to the cook trade bar.
        return List.of(FlambeAbility.INSTANCE, SpiceCloudAbility.INSTANCE, CrewMealAbility.INSTANCE);
    }

    /** Wire the cook bar to the cook trade bar. */
    public static void register() {
        TradeAbilities.add("cook", all());
    }

    /** The unlock gate: the cook, holding the node whose id is {@code bonus}. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-players never unlock these abilities. The bonus argument is the talent node id
        // checked against the cook profession.
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.COOK.get(), bonus);
    }

    /** Cook bonus damage raised by the {@code ability_damage} talent stack. */
    public static float damage(LivingEntity user, float real) {
        // The talent total is added as a fraction before scaling. For example, 0.2 turns 12 into
        // 14.4. Non-players use the raw value.
        double more = user instanceof Player player
                ? AkumaTalents.total(player, CruiseProfessions.COOK.get(), "ability_damage") : 0;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1 + more)));
    }
}
