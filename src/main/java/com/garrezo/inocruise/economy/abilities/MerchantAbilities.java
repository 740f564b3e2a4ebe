package com.garrezo.inocruise.economy.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaTargeting;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/**
 * Shared helpers for the Merchant's abilities: registration, unlock checks,
 * targeting and damage scaling. Who can be hit is decided by {@link AkumaAim};
 * the damage bonus is read through {@link AkumaTalents}.
 */
public final class MerchantAbilities {

    /**
     * Holds only static helpers and is never built.
     */
    private MerchantAbilities() {}

    /** The Merchant's abilities. */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        // An immutable list in this order.
        return List.of(CoinTossAbility.INSTANCE, BribeAbility.INSTANCE, GoldenBulwarkAbility.INSTANCE);
    }

    /** Hands the Merchant's abilities to the shared trade-ability list. */
    public static void register() {
        // Filed under the key "merchant".
        TradeAbilities.add("merchant", all());
    }

    /** Unlocks once the player has taken the given Merchant talent bonus. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-players never unlock. bonus names the talent bonus within the Merchant profession.
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.MERCHANT.get(), bonus);
    }

    /** The first enemy in sight within reach, or null. */
    @Nullable
    static LivingEntity target(LivingEntity user, float reach, AbilityCore<?> core) {
        // Only entities AkumaAim.mayFight allows for this ability's core count. Returns null when
        // none is in sight.
        return AkumaTargeting.firstInSight(user, reach, seen -> AkumaAim.mayFight(user, seen, core));
    }

    /** Fails on the server when no enemy is in sight within reach. */
    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core) {
        // The client always passes, since it does not look for a target.
        return entity.m_9236_().m_5776_() || target(entity, reach, core) != null
                ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
    }

    /** Scales the base damage by the merchant's {@code ability_damage} talent bonus. */
    public static float damage(LivingEntity user, float real) {
        // Non-players get no bonus. The bonus is a fraction: 0.25 turns 10 into 12.5 before
        // scaling.
        double more = user instanceof Player player
                ? AkumaTalents.total(player, CruiseProfessions.MERCHANT.get(), "ability_damage")
                : 0.0D;
        // scaledDamage is applied after the talent bonus, to the total.
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0D + more)));
    }
}
