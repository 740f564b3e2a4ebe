/*
 * Damages and ignites entities in a horizontal cone in front of the user. On the server it takes
 * candidates from AkumaAim.around within REACH and keeps those whose flat direction lies within 60
 * degrees of the facing. Each kept target is hurt by CookAbilities.damage of DAMAGE and set on
 * fire for ALIGHT seconds. It then draws a widening trail of flame particles, plays a sound and a
 * pointing animation, and starts the cooldown.
 */
package com.garrezo.inocruise.cooking.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.ImmutablePair;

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
 * Flambé -- a cone of flame ahead: every enemy inside takes the hit and
 * burns.
 */
public class FlambeAbility extends Ability {

    /**
     * REACH is the search radius, DAMAGE the base hit before the talent bonus and scaling, ALIGHT
     * the seconds of fire, and COOLDOWN the value handed to the cooldown component.
     */
    public static final float REACH = 4F;
    public static final float DAMAGE = 12F;
    public static final int ALIGHT = 3;
    public static final float COOLDOWN = 200F;

    /** Minimum cosine between the look direction and a target for it to be in the cone. */
    private static final double HALF_JET = 0.5;
    public static final RegistryObject<AbilityCore<FlambeAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "flambe", "Flambe",
            (id, name) -> {
                // The description writes 4 blocks and 3 seconds as literals, so it must be kept in
                // step with REACH and ALIGHT by hand.
                Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                        ImmutablePair.of("Throw a jet of flame before you. Every enemy in front of you"
                                + " within 4 blocks is burnt and set alight for 3"
                                + " seconds", null));
                // The tooltip shows scaledDamage(DAMAGE) without the ability_damage talent, so a
                // cook holding that talent can deal more than the listed value.
                return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, FlambeAbility::new)
                        .addDescriptionLine(desc)
                        .addAdvancedDescriptionLine(
                                AbilityDescriptionLine.NEW_LINE,
                                CooldownComponent.getTooltip(COOLDOWN),
                                DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                RangeComponent.getTooltip(REACH, RangeComponent.RangeType.AOE),
                                AkumaSourceTooltip.iconless())
                        .setIcon(new ResourceLocation("inocruise", "textures/abilities/flambe.png"))
                        .setSourceType(SourceType.INDIRECT)
                        .setSourceHakiNature(SourceHakiNature.SPECIAL)
                        .setUnlockCheck(CookAbilities.node("flambe"))
                        .build("inocruise");
            });

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public FlambeAbility(AbilityCore<FlambeAbility> core) {
        super(core);
        this.addComponents(this.dealDamageComponent, this.animationComponent);

        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The facing comes from yaw alone with pitch 0, so looking up or down does not tilt the
        // cone.
        Vec3 way = Vec3.m_82498_(0, entity.m_146908_());
        for (LivingEntity target : AkumaAim.around(entity, REACH, INSTANCE.get())) {
            // The offset to the target is flattened by zeroing y, so a difference in height does
            // not affect the angle test.
            Vec3 to = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1, 0, 1);
            // A target almost on top of the user (squared flat distance under 1.0E-4) counts as
            // hit, since its direction cannot be normalised meaningfully. Otherwise the cosine
            // must be at least 0.5, which means within 60 degrees either side, a 120-degree cone.
            if (to.m_82556_() < 1.0E-4 || to.m_82541_().m_82526_(way) >= HALF_JET) {
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target,
                        CookAbilities.damage(entity, DAMAGE));
                // Fire is applied after the damage and lasts ALIGHT seconds.
                target.m_20254_(ALIGHT);
            }
        }
        // Four flame puffs sit 1 to 4 blocks ahead of the eyes and 0.4 lower; step 4 gives 26
        // particles with a spread of 0.6, so the jet widens with distance.
        for (int step = 1; step <= 4; step++) {
            Vec3 at = entity.m_146892_().m_82549_(way.m_82490_(step)).m_82520_(0, -0.4, 0);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 10 + step * 4,
                    0.15 * step, 0.15 * step, 0.15 * step, 0.02);
        }
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 1.2F);
        this.animationComponent.start(entity, ModAnimations.POINT_ARMS, 10);

        // The cooldown starts even when no target was inside the cone.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
