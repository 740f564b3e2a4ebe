/*
 * Registers the blacksmith Tempered Guard ability. With a forged weapon in hand, use applies
 * BlacksmithAbilities.guard to the user for GUARDED ticks, shows particles and a sound around them
 * and starts the cooldown. No target is needed, so the forged check is the only can-use check, and
 * everything in the use event happens on the server alone.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;

/**
 * {@code [Blacksmith]} Tempered Guard: brace yourself; you take less damage.
 */
public class TemperedGuardAbility extends Ability {

    /**
     * Guard length in ticks; 120 ticks is the 6 seconds in the description at 20 ticks a second.
     * Unlike Sunder and Thread Bind it is never halved, as it acts on the user.
     */
    public static final int GUARDED = 120;
    /**
     * Cooldown in ticks, used by both the tooltip and startCooldown so they agree.
     */
    public static final float COOLDOWN = 400F;

    public static final RegistryObject<AbilityCore<TemperedGuardAbility>> INSTANCE =
            CruiseRegistry.registerAbility("tempered_guard", "Tempered Guard", (id, name) -> {
        Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                Pair.of("With a forged weapon in hand brace yourself. For 6 seconds you take 30% less damage", null));
        return new AbilityCore.Builder<TemperedGuardAbility>(id, name, ProfessionAbilities.CATEGORY, TemperedGuardAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN),
                        ContinuousComponent.getTooltip(GUARDED),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/tempered_guard.png"))
                .setSourceType(SourceType.FRIENDLY)
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(BlacksmithAbilities.node("tempered_guard"))
                .build("inocruise");
    });

    public TemperedGuardAbility(AbilityCore<TemperedGuardAbility> core) {
        super(core);
        // Only the forged-weapon check applies; no target check is added because the guard lands
        // on the user.
        this.addCanUseCheck(BlacksmithAbilities::forged);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Returning on the client means the guard, the effects and the cooldown are applied only
        // by the server.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        BlacksmithAbilities.guard(entity, GUARDED);
        // Particles and a sound around the user.
        level.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20227_(0.6D), entity.m_20189_(),
                30, 0.4D, 0.6D, 0.4D, 0.05D);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 1.2F, 0.7F);

        // After the level check there is no other early return, so every server-side use starts
        // the cooldown.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
