package com.garrezo.inocruise.mining.abilities;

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
import net.minecraft.world.item.PickaxeItem;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/**
 * The Miner's trade abilities, each gated behind a {@code miner} talent bonus and needing a
 * pickaxe in hand ({@link #pickaxe}).
 */
public final class MinerAbilities {

    private MinerAbilities() {}

    /**
     * Order here is the order handed to the miner trade pool.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(PickStrikeAbility.INSTANCE, GroundBreakerAbility.INSTANCE, BlastRockAbility.INSTANCE);
    }

    /** Registers the suite onto the {@code "miner"} trade pool. */
    public static void register() {
        TradeAbilities.add("miner", all());
    }

    /** Unlocks with the given {@code miner} talent bonus taken. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Only players can unlock. Any other entity always fails.
        return (entity) -> entity instanceof Player player && AkumaTalents.has(player, CruiseProfessions.MINER.get(), bonus);
    }

    /** Needs a pickaxe in either hand. */
    static Result pickaxe(LivingEntity entity, IAbility ability) {
        // Either the main hand or the offhand counts.
        boolean held = entity.m_21205_().m_41720_() instanceof PickaxeItem
                || entity.m_21206_().m_41720_() instanceof PickaxeItem;
        return held ? Result.success() : Result.fail(Component.m_237115_("ability.inocruise.needs_pickaxe"));
    }

    /** The first target in sight within {@code reach} that may be fought, or {@code null}. */
    @Nullable
    static LivingEntity target(LivingEntity user, float reach, AbilityCore<?> core) {
        // The filter drops targets that may not be fought with this ability core.
        return AkumaTargeting.firstInSight(user, reach, (target) -> AkumaAim.mayFight(user, target, core));
    }

    /** Needs a target to strike; checked on the server only. */
    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core) {
        // On the client this always succeeds. Only the server searches for a target, so the client
        // never blocks use for a missing one.
        return entity.m_9236_().m_5776_() || target(entity, reach, core) != null
                ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
    }

    /** The Miner ability-damage talents raise these strikes. */
    public static float damage(LivingEntity user, float real) {
        // The talent total is a fraction added to 1. A total of 0.25 turns 16 into 20 before
        // scaling. Non-players get the base value.
        double more = user instanceof Player player
                ? AkumaTalents.total(player, CruiseProfessions.MINER.get(), "ability_damage")
                : 0.0D;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0 + more)));
    }
}
