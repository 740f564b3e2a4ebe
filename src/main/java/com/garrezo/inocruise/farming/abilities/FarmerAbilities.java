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
import net.minecraft.world.item.HoeItem;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/**
 * The Farmer's abilities and the shared helpers they reuse — the talent unlock check, the
 * hoe-in-hand gate, the target search and the farmer damage bonus.
 */
public final class FarmerAbilities {

    private FarmerAbilities() {
    }

    /**
     * These are every Farmer ability core, and register lists them under the "farmer" key. A new
     * Farmer ability that is missing here is not listed.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(ReapAbility.INSTANCE, ThornPatchAbility.INSTANCE, HayMakerAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("farmer", all());
    }

    static AbilityCore.ICanUnlock node(String nodeId) {
        // Non-player entities can never unlock these. Players need the named node among the Farmer
        // profession's talents.
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.FARMER.get(), nodeId);
    }

    /** The shared hoe-in-hand gate: main hand or offhand. */
    static Result hoe(LivingEntity entity, IAbility ability) {
        // Either hand counts, so a hoe in the offhand passes even when the main hand holds
        // something else.
        boolean held = entity.m_21205_().m_41720_() instanceof HoeItem
                || entity.m_21206_().m_41720_() instanceof HoeItem;
        return held ? Result.success() : Result.fail(Component.m_237115_("ability.inocruise.needs_hoe"));
    }

    /** First living entity in sight within reach that the user may fight. */
    @Nullable
    static LivingEntity target(LivingEntity entity, float reach, AbilityCore<?> core) {
        // Returns null when nothing in reach passes the fight check, and callers must handle that.
        return AkumaTargeting.firstInSight(entity, reach, seen -> AkumaAim.mayFight(entity, seen, core));
    }

    /** Fails on the server when no target is in sight; the client always passes. */
    static Result seen(LivingEntity entity, float reach, AbilityCore<?> core) {
        if (!entity.m_9236_().m_5776_() && target(entity, reach, core) == null) {
            return Result.fail(Component.m_237115_("ability.inocruise.needs_target"));
        }
        return Result.success();
    }

    /** Base damage raised by the farmer's ability_damage talent, then scaled. */
    public static float damage(LivingEntity entity, float real) {
        // Non-players get no bonus. With real 20 and a talent total of 0.25, 20 × 1.25 = 25 is the
        // value handed to scaling.
        double bonus = entity instanceof Player player ? AkumaTalents.total(player, CruiseProfessions.FARMER.get(), "ability_damage") : 0.0;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0 + bonus)));
    }
}
