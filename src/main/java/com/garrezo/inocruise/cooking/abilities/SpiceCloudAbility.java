/*
 * Throwing spice that bursts into a damaging cloud: each use fires a ThrownSpiceProjectile that
 * carries this ability, plays a throw animation and sound, and starts the cooldown. burst takes
 * the owner and a point and does the area work: it hurts every living entity the box search
 * returns, then blinds and slows them. The constants feed both the registered tooltip and the
 * runtime values, so changing one changes both.
 */
package com.garrezo.inocruise.cooking.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.entities.ThrownSpiceProjectile;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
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
import xyz.pixelatedw.mineminenomi.api.abilities.components.ProjectileComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Spice Cloud — throw a pouch that bursts in a 3-block cloud, hurting, blinding
 * and slowing everyone caught in it.
 */
public class SpiceCloudAbility extends Ability {

    public static final float DAMAGE = 8.0F;
    public static final float AROUND = 3.0F;
    /**
     * Effect length in ticks: 60 ticks is the three seconds in the description at twenty ticks per
     * second. Strong bodies get half, so 30.
     */
    public static final int STUNG = 60;
    /**
     * The same value feeds the tooltip and startCooldown in onUseEvent, so both always agree.
     */
    public static final float COOLDOWN = 240.0F;
    private static final float SPEED = 1.2F;

    /**
     * The unlock check ties this ability to the "spice_cloud" node of the cook talents.
     */
    public static final RegistryObject<AbilityCore<SpiceCloudAbility>> INSTANCE = CruiseRegistry.registerAbility("spice_cloud",
            "Spice Cloud", (id, name) -> {
                var desc = AbilityHelper.registerDescriptionText("inocruise", id,
                        ImmutablePair.of("Throw a pouch of spice. It bursts where it lands. Every enemy within 3 blocks is hurt and blinded and slowed for 3 seconds. A player or a boss half as long", null));
                return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, SpiceCloudAbility::new)
                        .addDescriptionLine(desc)
                        .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                                CooldownComponent.getTooltip(COOLDOWN),
                                DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                ContinuousComponent.getTooltip(STUNG),
                                RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                                AkumaSourceTooltip.iconless())
                        .setIcon(new ResourceLocation("inocruise", "textures/abilities/spice_cloud.png"))
                        .setSourceType(SourceType.PROJECTILE, SourceType.INDIRECT)
                        .setSourceHakiNature(SourceHakiNature.SPECIAL)
                        .setUnlockCheck(CookAbilities.node("spice_cloud"))
                        .build("inocruise");
            });

    private final ProjectileComponent projectileComponent = new ProjectileComponent(this, this::createProjectile);
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public SpiceCloudAbility(AbilityCore<SpiceCloudAbility> core) {
        super(core);
        // Components must be added here, before any use, or shoot, dealDamage and start act on
        // components the ability does not drive.
        this.addComponents(projectileComponent, dealDamageComponent, animationComponent);
        this.addUseEvent(this::onUseEvent);
    }

    private NuProjectileEntity createProjectile(LivingEntity entity) {
        // The projectile is built in the thrower's level and holds this ability instance.
        return new ThrownSpiceProjectile(entity.m_9236_(), entity, this);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Speed 1.2 with inaccuracy 0 fires the pouch straight along the thrower's aim.
        projectileComponent.shoot(entity, SPEED, 0);
        animationComponent.start(entity, ModAnimations.THROW_SPEAR, 10);
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12473_, SoundSource.PLAYERS, 1.0F, 0.9F);
        // cooldownComponent is not declared in this class, so it comes from Ability. The cooldown
        // starts on every use, whether or not the pouch lands.
        cooldownComponent.startCooldown(entity, COOLDOWN);
    }

    /** The cloud bursts: everyone in the area takes the hit and its effects. */
    public void burst(LivingEntity owner, Vec3 at) {
        // On a client level nothing happens, so the damage, effects, particles and sound run only
        // on the server.
        if (!(owner.m_9236_() instanceof ServerLevel level)) return;

        // A zero-size box at the point, grown by AROUND on every side, gives a 6×6×6 cube. For a
        // burst at (10, 64, 10) the cube spans 7 to 13 on each axis, so a target at a corner can
        // be about 5.2 blocks away, not 3. The raw cast treats the returned list as living
        // entities.
        for (LivingEntity hit : (List<LivingEntity>) (List) AkumaAim.within(owner, new AABB(at, at).m_82400_(AROUND), INSTANCE.get())) {
            AkumaAbilityHelper.hurtBurst(dealDamageComponent, owner, hit,
                    CookAbilities.damage(owner, DAMAGE));
            // Strong bodies shrug off half the sting; everyone else is stung for the
            // full time.
            int stung = StrongBodies.is(hit) ? STUNG / 2 : STUNG;
            // Both effects last stung ticks and name the owner as their source. The second effect
            // uses amplifier 1, which is level II.
            hit.m_147207_(new MobEffectInstance(MobEffects.f_19610_, stung, 0), owner);
            hit.m_147207_(new MobEffectInstance(MobEffects.f_19597_, stung, 1), owner);
        }

        // Eighty particles spread 1.35 blocks across and 0.5 up and down, centred 0.6 above the
        // burst. They appear even when nothing was hit.
        level.m_8767_(ParticleTypes.f_123763_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 80, 1.35, 0.5, 1.35, 0.02);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12331_, SoundSource.PLAYERS, 1.4F, 1.3F);
    }
}
