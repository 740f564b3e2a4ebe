/*
 * Gives the user a trap ability that works only on the server side of a level. On use, it spawns
 * an AreaEffectCloud marker where the user stands. It then hands that marker to
 * HunterAbilities.lay, along with an end time and a callback. The callback hurts the caught
 * entity, blocks its movement, and plays particles and a sound. Every use also starts an animation
 * and the cooldown.
 */
package com.garrezo.inocruise.hunting.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.ImmutablePair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

public class SnapTrapAbility extends Ability {
    /**
     * Base damage. The tooltip shows it through AkumaAbilityHelper.scaledDamage, and a trigger
     * passes it through HunterAbilities.damage, so the hit may not be exactly 12.
     */
    public static final float DAMAGE = 12.0F;
    /**
     * Base hold length in ticks. The applied effect gets HunterAbilities.hold(user, target, HOLD),
     * so the real length can vary from this.
     */
    public static final int HOLD = 80; // 4 s
    public static final int LASTS = 600; // 30 s
    /**
     * One value feeds both the cooldown tooltip and startCooldown, so changing it keeps the two in
     * step.
     */
    public static final float COOLDOWN = 400.0F;

    /**
     * The advanced tooltip is built from the same constants the use event reads, so the tooltip
     * follows any change to them.
     */
    public static final RegistryObject<AbilityCore<SnapTrapAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "snap_trap", "Snap Trap",
            (id, name) -> new AbilityCore.Builder<>(id, name,
                    ProfessionAbilities.CATEGORY, SnapTrapAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, ImmutablePair.of(
                            "Lay a trap at your feet for 30 seconds. The first enemy to step on it is hurt and held for 4 seconds", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            ContinuousComponent.getTooltip(HOLD), AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/snap_trap.png"))
                    .setSourceType(SourceType.INDIRECT)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(HunterAbilities.node("snap_trap"))
                    .build("inocruise"));

    /**
     * Kept as a field so the trap callback, which runs after onUseEvent has returned, can still
     * credit damage to this ability.
     */
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public SnapTrapAbility(AbilityCore<SnapTrapAbility> core) {
        super(core);
        // Components must be registered here to be part of the ability before any use event fires.
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Client-side calls stop here, so the marker, the trap and the cooldown only happen on the
        // server.
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;

        // The marker is built from the user's position values, and LASTS is set on it below, so it
        // matches the trap's lifetime.
        AreaEffectCloud sign = new AreaEffectCloud(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        sign.m_19712_(1.2F);
        sign.m_19734_(LASTS);
        sign.m_19740_(0);
        sign.m_19724_(ParticleTypes.f_123797_);
        level.m_7967_(sign);

        // The trap ends at the level's current m_46467_ value plus LASTS. For example, 1000 + 600
        // gives 1600.
        HunterAbilities.lay(level, sign, entity, level.m_46467_() + LASTS, INSTANCE.get(), caught -> {
            // Runs later, only when HunterAbilities triggers the trap, and uses the captured user
            // as the damage source.
            AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, caught, HunterAbilities.damage(entity, DAMAGE));
            // The block is applied with the user as the source, and its length comes from
            // HunterAbilities.hold rather than raw HOLD.
            caught.m_147207_(new MobEffectInstance(ModEffects.MOVEMENT_BLOCKED.get(),
                    HunterAbilities.hold(entity, caught, HOLD), 0, false, false, true), entity);
            level.m_8767_(ParticleTypes.f_123797_, caught.m_20185_(), caught.m_20186_() + 0.2, caught.m_20189_(),
                    24, 0.4, 0.2, 0.4, 0.3);
            level.m_5594_(null, caught.m_20183_(), SoundEvents.f_12344_, SoundSource.PLAYERS, 1.2F, 0.6F);
        });
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12522_, SoundSource.PLAYERS, 1.0F, 0.8F);
        this.animationComponent.start(entity, ModAnimations.LOWERING_RIGHT_ARM, 10);
        // Cooldown starts on every server-side use, whether or not anything is ever caught.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
