package com.garrezo.inocruise.util.abilities;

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
 * {@code [Tailor]} abilities and their shared helpers.
 */
public final class TailorAbilities {

    /**
     * Static helpers only; never instantiated.
     */
    private TailorAbilities() {}

    /** Every tailor ability. */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        // A fixed, unmodifiable list. register() offers exactly these three.
        return List.of(NeedleRainAbility.INSTANCE, ThreadBindAbility.INSTANCE, PatchUpAbility.INSTANCE);
    }

    /** Offer the abilities on the tailor trunk. */
    public static void register() {
        TradeAbilities.add("tailor", all());
    }

    /** Unlocks with the tailor talent node of the given name. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-players never unlock, because the talent lookup needs a Player.
        return entity -> entity instanceof Player player && AkumaTalents.has(player, CruiseProfessions.TAILOR.get(), bonus);
    }

    /** The first enemy in sight within reach that the user may fight. */
    @Nullable
    static LivingEntity target(LivingEntity user, float reach, AbilityCore<?> core) {
        // Null when nothing in sight within reach passes the mayFight filter.
        return AkumaTargeting.firstInSight(user, reach, seen -> AkumaAim.mayFight(user, seen, core));
    }

    /** Whether {@code #target} finds someone; always passes on the client. */
    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core) {
        // On the client the search is skipped and the check passes. The server's own search
        // decides.
        return entity.m_9236_().m_5776_() || target(entity, reach, core) != null ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
    }

    /** The {@code real} damage, boosted by the tailor's {@code ability_damage} talent bonus, then the global ability-damage scaling. */
    public static float damage(LivingEntity user, float real) {
        // For example, real 8 with a 0.25 bonus gives 8 × 1.25 = 10 before the global scaling. A
        // non-player gets no bonus, so 8.
        double more = user instanceof Player player ? AkumaTalents.total(player, CruiseProfessions.TAILOR.get(), "ability_damage") : 0.0D;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0D + more)));
    }
}
