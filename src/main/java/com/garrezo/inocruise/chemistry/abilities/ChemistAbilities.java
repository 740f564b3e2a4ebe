/*
 * Collects the three chemist abilities for trade registration and holds the checks they share.
 * These are an unlock test tied to chemist talents, a can-use test that requires the Experiment
 * Equipment, and a damage helper that applies the chemist damage bonus. all is the single list
 * that register passes to TradeAbilities under the key chemist.
 */
package com.garrezo.inocruise.chemistry.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/** Chemist ability registry + trade wiring. */
public final class ChemistAbilities {

    private ChemistAbilities() {
    }

    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(AcidFlaskAbility.INSTANCE,
                SmokeScreenAbility.INSTANCE,
                FieldDressingAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("chemist", all());
    }

    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-player entities can never unlock; a player needs the named talent in the chemist
        // profession.
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.CHEMIST.get(), bonus);
    }

    /**
     * All three Chemist abilities need the Experiment Equipment in the inventory.
     */
    static Result equipment(LivingEntity entity, IAbility ability) {
        // Fails for any non-player; for a player it checks the inventory through m_36063_ with a
        // stack of the equipment item.
        return entity instanceof Player player
                && player.m_150109_().m_36063_(new ItemStack(CruiseItems.EXPERIMENT_EQUIPMENT.get()))
                ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_equipment"));
    }

    /** Scales the base damage by the Chemist's ability_damage talent bonus. */
    public static float damage(LivingEntity user, float real) {
        // Non-players get no bonus; a player whose talent total is 0.2 turns a base of 10 into 12
        // before scaledDamage.
        double more = user instanceof Player player
                ? AkumaTalents.total(player, CruiseProfessions.CHEMIST.get(), "ability_damage") : 0;
        return AkumaAbilityHelper.scaledDamage((float) (real * (1 + more)));
    }
}
