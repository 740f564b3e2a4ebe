package com.garrezo.inocruise.farming.abilities;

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
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/**
 * The Lumberjack abilities and the shared helpers they reuse — the talent unlock check, the
 * held-axe resolver and gate, the target search and the damage bonus computed through
 * {@link AkumaAbilityHelper#scaledDamage}.
 */
public final class LumberjackAbilities {

    private LumberjackAbilities() {
    }

    public static List<Supplier<? extends AbilityCore<?>>> all() {
        // These are every Lumberjack ability core, listed under the "lumberjack" key by register.
        // An ability missing here is not listed.
        return List.of(TimberAbility.INSTANCE, WhirlingAxeAbility.INSTANCE, AxeThrowAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("lumberjack", all());
    }

    /** Unlockable only once the named Lumberjack talent node is taken. */
    static AbilityCore.ICanUnlock node(String nodeId) {
        // Non-players never unlock these. Players need the named node among the Lumberjack
        // talents, not the Farmer ones.
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.LUMBERJACK.get(), nodeId);
    }

    /** The held axe — main hand first, then offhand; empty when none is held. */
    public static ItemStack axe(LivingEntity entity) {
        // The main hand wins when both hands hold an axe, so that is the stack a thrown axe
        // carries.
        if (entity.m_21205_().m_41720_() instanceof AxeItem) {
            return entity.m_21205_();
        }
        if (entity.m_21206_().m_41720_() instanceof AxeItem) {
            return entity.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    /** The shared axe-in-hand gate. */
    static Result axe(LivingEntity entity, IAbility ability) {
        // This gate is built on the resolver, so it always agrees with the thrown axe on which
        // hands count.
        return axe(entity).m_41619_()
                ? Result.fail(Component.m_237115_("ability.inocruise.needs_axe"))
                : Result.success();
    }

    /** First living entity in sight within reach that the user may fight. */
    @Nullable
    static LivingEntity target(LivingEntity entity, float reach, AbilityCore<?> core) {
        // Returns null when nothing in reach passes the fight check.
        return AkumaTargeting.firstInSight(entity, reach, seen -> AkumaAim.mayFight(entity, seen, core));
    }

    /** Fails on the server when no target is in sight; the client always passes. */
    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core) {
        if (!entity.m_9236_().m_5776_() && target(entity, reach, core) == null) {
            return Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
        }
        return Result.success();
    }

    /**
     * Damage an ability deals: the base figure raised by the lumberjack ability_damage talent,
     * then scaled.
     */
    public static float damage(LivingEntity entity, float real) {
        // This uses the Lumberjack talent total. With real 14 and a total of 0.5, 14 × 1.5 = 21 is
        // scaled. Non-players keep 14 before scaling.
        double bonus = entity instanceof Player player ? AkumaTalents.total(player, CruiseProfessions.LUMBERJACK.get(), "ability_damage") : 0.0;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0 + bonus)));
    }
}
