/*
 * Defines the Hammer Blow ability and registers its core as "hammer_blow", unlocked by the
 * Blacksmith talent of the same name. Two can-use checks gate each use: a forged item must be
 * held, and a fightable target must be in sight within REACH. On use the target is searched again,
 * damaged by BlacksmithAbilities.damage, shoved away from the user with a fixed lift, and shown
 * particles and a sound, then the animation and cooldown start. All of this happens only on a
 * ServerLevel with a target found, so the cooldown begins only when something is hit.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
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
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * A hammer blow: with a forged weapon in hand, strikes the entity in sight, hurting it and
 * shoving it back. The cooldown only starts when a target is hit.
 */
public class HammerBlowAbility extends Ability {

    /**
     * Used both by the can-use check and by the target search at use, so both look the same
     * distance.
     */
    public static final float REACH = 4.0F;
    /**
     * Base damage before the talent bonus; the tooltip shows scaledDamage(DAMAGE) only, without
     * any ability_damage bonus.
     */
    public static final float DAMAGE = 24.0F;
    /**
     * Feeds both the tooltip and startCooldown, so one change keeps them in step.
     */
    public static final float COOLDOWN = 200.0F;

    /** Horizontal shove away from the user. */
    private static final double PUSH = 1.6;

    /** Fixed lift added to the shove. */
    private static final double LIFT = 0.4;

    /**
     * BlacksmithAbilities.all lists this INSTANCE, so registering the Blacksmith family makes it
     * part of TradeAbilities reconciling.
     */
    public static final RegistryObject<AbilityCore<HammerBlowAbility>> INSTANCE =
            CruiseRegistry.registerAbility("hammer_blow", "Hammer Blow",
                    (abilityId, name) -> new AbilityCore.Builder<>(abilityId, name, ProfessionAbilities.CATEGORY,
                            HammerBlowAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", abilityId,
                                    Pair.of("With a forged weapon in hand strike the enemy you look at with all your "
                                            + "weight. It hurts them a lot and throws them back", null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                                    CooldownComponent.getTooltip(COOLDOWN),
                                    DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                    RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                                    AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/hammer_blow.png"))
                            .setSourceType(SourceType.BLUNT)
                            .setSourceHakiNature(SourceHakiNature.IMBUING)
                            .setUnlockCheck(BlacksmithAbilities.node("hammer_blow"))
                            .build("inocruise"));

    /**
     * Held as fields so onUseEvent can deal damage and start the animation through the same
     * components the constructor adds.
     */
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public HammerBlowAbility(AbilityCore<HammerBlowAbility> core) {
        super(core);
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        // If neither stack read by forged holds a forged item, the use fails with the needs_forged
        // message.
        this.addCanUseCheck(BlacksmithAbilities::forged);
        // INSTANCE.get() is read when the check runs, after the registry object has been filled.
        this.addCanUseCheck((e, a) -> BlacksmithAbilities.seen(e, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    /**
     * The check and the use run the target search separately, so a null target here is handled by
     * doing nothing and starting no cooldown.
     */
    public void onUseEvent(LivingEntity user, IAbility ability) {
        LivingEntity target = BlacksmithAbilities.target(user, REACH, INSTANCE.get());
        if (user.m_9236_() instanceof ServerLevel world && target != null) {
            // With no ability_damage talent the hit is scaledDamage(24); a 0.5 talent total makes
            // it scaledDamage(36).
            AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, user, target, BlacksmithAbilities.damage(user, DAMAGE));

            // Shove the target away from the user, with a fixed lift.
            AkumaMotion.shoveAlong(target, target.m_20182_().m_82546_(user.m_20182_()), PUSH, LIFT);

            // 24 particles are spread around the target's position.
            world.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.6), target.m_20189_(),
                    24, 0.3, 0.4, 0.3, 0.3);
            world.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.7F, 0.8F);

            // Animation and cooldown start only after the hit has landed.
            this.animationComponent.start(user, ModAnimations.DOWNWARD_SLASH, 10);
            this.cooldownComponent.startCooldown(user, COOLDOWN);
        }
    }
}
