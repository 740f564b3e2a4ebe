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

/** The Inventor's abilities and the helpers they share: unlock checks, targeting and
 *  damage scaling. */
public final class InventorAbilities {

    private InventorAbilities() {}

    /**
     * Shock Prod, Magnet Pull and Jet Dash, in this order. register passes this same list, so an
     * ability left out here is not handed to TradeAbilities.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(ShockProdAbility.INSTANCE, MagnetPullAbility.INSTANCE,
                JetDashAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("inventor", all());
    }

    /** Unlocks when the player has the given Inventor talent. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-players never unlock these abilities, whatever talents they hold.
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.INVENTOR.get(), bonus);
    }

    /** The first visible target within reach that the user may fight. */
    @Nullable
    static LivingEntity target(LivingEntity user, float reach, AbilityCore<?> core) {
        return AkumaTargeting.firstInSight(user, reach, seen -> AkumaAim.mayFight(user, seen, core));
    }

    /** Fails on the server when the user sees no target within reach. */
    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core) {
        // When m_5776_ holds, the check always succeeds without searching. Otherwise a null target
        // fails with the needs_target message.
        return entity.m_9236_().m_5776_() || target(entity, reach, core) != null
                ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
    }

    /** Raises the damage by the "ability_damage" talent total, then scales it. */
    public static float damage(LivingEntity user, float real) {
        // Non-players get no bonus. A total of 0.25 turns 14 into 17.5 before scaling. A negative
        // total lowers the damage.
        double more = user instanceof Player player
                ? AkumaTalents.total(player, CruiseProfessions.INVENTOR.get(), "ability_damage") : 0;
        // The product is worked out in double and only narrowed to float at the end.
        return AkumaAbilityHelper.scaledDamage((float) (real * (1 + more)));
    }
}
