package com.garrezo.inocruise.music.abilities;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.util.TradeAbilities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/**
 * Shared registration, unlock gate, use check and damage scaling for the
 * Musician abilities.
 */
public final class MusicianAbilities {
    private MusicianAbilities() {}

    /**
     * The list handed to TradeAbilities in register(). A new Musician ability must be added here
     * to be traded.
     */
    public static List<Supplier<? extends AbilityCore<?>>> all() {
        return List.of(SourNoteAbility.INSTANCE, DissonanceAbility.INSTANCE, RepriseAbility.INSTANCE);
    }

    public static void register() {
        TradeAbilities.add("musician", all());
    }

    /** Shared unlock gate: talent unlocked in the Musician tree. */
    static AbilityCore.ICanUnlock node(String bonus) {
        // Non-players never unlock; the bonus name must match the talent node in the Musician
        // tree.
        return entity -> entity instanceof Player player
                && AkumaTalents.has(player, CruiseProfessions.MUSICIAN.get(), bonus);
    }

    /** Shared use check: the player must have an instrument. */
    static Result instrument(LivingEntity entity, IAbility ability) {
        // Any non-player always fails, so these abilities only work for players.
        return entity instanceof Player player && !Music.instrument(player).m_41619_()
                ? Result.success()
                : Result.fail(Component.m_237115_("inocruise.music.no_instrument"));
    }

    /** Scales base damage by the player's Musician "ability_damage" talent total. */
    public static float damage(LivingEntity user, float real) {
        // The talent total acts as a fraction added to 1. A total of 0.25 turns base 8 into 8 ×
        // 1.25 = 10 before scaledDamage. Non-players get the base only.
        double more = user instanceof Player player
                ? AkumaTalents.total(player, CruiseProfessions.MUSICIAN.get(), "ability_damage")
                : 0.0;
        // scaledDamage is applied after the talent multiplier. The tooltips pass only the base, so
        // they show the value without the talent bonus.
        return AkumaAbilityHelper.scaledDamage((float) (real * (1.0 + more)));
    }
}
