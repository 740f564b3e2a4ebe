/*
 * Static helpers shared by the three Navigator ability classes. all() lists their cores and
 * register() hands that list to TradeAbilities under "navigator". node() builds the talent-based
 * unlock checks, barometer() and seen() are can-use checks, and target() and damage() are used
 * inside the use events. Non-player entities fail node() and barometer() and get no talent bonus
 * in damage().
 */
package com.garrezo.inocruise.navigation.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaTargeting;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/** The Navigator's abilities and their shared checks. */
public final class NavigatorAbilities {

    /**
     * Private so the class is only used through its static methods.
     */
    private NavigatorAbilities() {
    }

    /**
     * Every Navigator ability core must appear here, or register() will not pass it on.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(ThunderCallAbility.INSTANCE, GustAbility.INSTANCE, MirageAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("navigator", all());
    }

    /** Unlock check: the player has the named Navigator talent. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // The check needs a player holding the given talent for the Navigator profession; any
        // other entity can never unlock.
        return entity -> entity instanceof Player player && AkumaTalents.has(player, CruiseProfessions.NAVIGATOR.get(), bonus);
    }

    /** Usable only with a barometer in the inventory. */
    static Result barometer(LivingEntity entity, IAbility ability) {
        // Fails with the needs_barometer message for non-players or for players without a
        // barometer in their inventory.
        return entity instanceof Player player && player.m_150109_().m_36063_(new ItemStack((ItemLike) CruiseItems.BAROMETER.get()))
                ? Result.success() : Result.fail(Component.m_237115_("ability.inocruise.needs_barometer"));
    }

    /** First enemy in the user's line of sight within reach. */
    static @Nullable LivingEntity target(LivingEntity user, float reach, AbilityCore<?> core) {
        // Only entities for which AkumaAim.mayFight allows the given core are accepted.
        return AkumaTargeting.firstInSight(user, reach, seen -> AkumaAim.mayFight(user, seen, core));
    }

    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core) {
        // On the client this always succeeds and skips the search, so only the server can refuse
        // use for lack of a target.
        return !entity.m_9236_().m_5776_() && target(entity, reach, core) == null
                ? Result.fail(Component.m_237115_("ability.inocruise.needs_target")) : Result.success();
    }

    /** Scaled damage, raised by the user's Navigator ability damage talents. */
    public static float damage(LivingEntity user, float real) {
        // Adds the talent total as a fraction before scaling: with a total of 0.25, a base of 12
        // becomes 15 and is then passed to scaledDamage. Non-players get 0, so only the scaling
        // applies.
        double more = user instanceof Player player ? AkumaTalents.total(player, CruiseProfessions.NAVIGATOR.get(), "ability_damage") : 0;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0 + more)));
    }
}
