/*
 * Defines a thrown-flask ability. Using it fires a projectile built around this ability instance,
 * plays a throw animation and sound, and starts the cooldown. burst applies area damage and a
 * timed effect around a given point. The registered core feeds the same constants to the tooltip
 * text and to the runtime behaviour, so changing DAMAGE, AROUND or POISONED changes the
 * description as well. The shared equipment check gates use, and the acid_flask chemist talent
 * gates unlocking. Damage goes through ChemistAbilities.damage, so talent bonuses are read at the
 * moment of the burst.
 */
package com.garrezo.inocruise.chemistry.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.entities.ThrownFlaskProjectile;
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
 * Acid Flask — throws a
 * {@link com.garrezo.inocruise.entities.ThrownFlaskProjectile} that bursts
 * where it lands, damaging and poisoning every enemy within {@link #AROUND}
 * blocks for {@link #POISONED} ticks.
 */
public class AcidFlaskAbility extends Ability {

    /**
     * Base damage before the chemist talent multiplier and the library scaling in
     * ChemistAbilities.damage; the tooltip shows only the library-scaled base.
     */
    public static final float DAMAGE = 10F;
    /**
     * Reach around the impact point; the description casts it to int, so a value of 3.5 would be
     * shown as 3.
     */
    public static final float AROUND = 3F;
    /**
     * Effect length in ticks; the description divides by 20 with integer division, so 80 shows as
     * 4 seconds and 90 would also show as 4.
     */
    public static final int POISONED = 80;
    public static final float COOLDOWN = 240;

    /**
     * Launch speed passed to the projectile component on every use.
     */
    private static final float SPEED = 1.2F;

    /**
     * Registered once under the id acid_flask; the builder's description and advanced tooltip read
     * the static constants, so they stay in step with the values used at runtime.
     */
    public static final RegistryObject<AbilityCore<AcidFlaskAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "acid_flask",
            "Acid Flask",
            (id, name) -> new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, AcidFlaskAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            ImmutablePair.of("With your Experiment Equipment in your bag throw a flask of acid. "
                                    + "It bursts where it lands. Every enemy within " + (int) AROUND
                                    + " blocks is burnt and poisoned for " + POISONED / 20 + " seconds. "
                                    + "A player or a boss half as long", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            ContinuousComponent.getTooltip(POISONED),
                            RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/acid_flask.png"))
                    .setSourceType(SourceType.PROJECTILE, SourceType.INDIRECT)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(ChemistAbilities.node("acid_flask"))
                    .build("inocruise"));

    /**
     * Builds a fresh flask through createProjectile each time shoot is called.
     */
    private final ProjectileComponent projectileComponent = new ProjectileComponent(this, this::createProjectile);
    /**
     * Kept as a field so burst can route its damage through this ability's own damage component.
     */
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public AcidFlaskAbility(AbilityCore<AcidFlaskAbility> core) {
        super(core);
        this.addComponents(this.projectileComponent, this.dealDamageComponent, this.animationComponent);
        // Use is refused with a message unless the user is a player carrying the Experiment
        // Equipment.
        this.addCanUseCheck(ChemistAbilities::equipment);
        this.addUseEvent(this::onUseEvent);
    }

    private NuProjectileEntity createProjectile(LivingEntity entity) {
        // Hands the projectile this ability instance together with the thrower and the thrower's
        // level.
        return new ThrownFlaskProjectile(entity.m_9236_(), entity, this);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The launch happens before the cooldown starts, and this cooldown is started on whichever
        // side runs the event, while the other chemist abilities start theirs only inside a
        // server-level branch.
        this.projectileComponent.shoot(entity, SPEED, 0F);
        this.animationComponent.start(entity, ModAnimations.THROW_SPEAR, 10);
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12437_, SoundSource.PLAYERS, 1.0F, 0.8F);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }

    /** The burst of the flask: damages and poisons every enemy around the given point. */
    public void burst(LivingEntity owner, Vec3 at) {
        // Only a server level gets the damage, effects, particles and sound; on any other level
        // the call does nothing.
        if (owner.m_9236_() instanceof ServerLevel level) {
            // Targets come from AkumaAim.within, using a box built on the single point at and
            // passed through m_82400_ with AROUND; the raw cast lets the result be iterated as
            // LivingEntity.
            for (LivingEntity target : (List<LivingEntity>) (List) AkumaAim.within(owner,
                    new AABB(at, at).m_82400_(AROUND), INSTANCE.get())) {
                // Damage is recomputed for each target from the owner's current talents, so a base
                // of 10 with a 0.5 bonus gives 15 before library scaling.
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, owner, target,
                        ChemistAbilities.damage(owner, DAMAGE));
                // Targets accepted by StrongBodies.is get half the duration, so 80 ticks becomes
                // 40; owner is passed as the source of the effect.
                target.m_147207_(
                        new MobEffectInstance(MobEffects.f_19614_, StrongBodies.is(target) ? POISONED / 2 : POISONED, 0),
                        owner);
            }
            // Particles and sound play at the impact point even when no target was found.
            level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 60, 1.35, 0.4, 1.35, 0.1);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12436_, SoundSource.PLAYERS, 1.2F, 0.8F);
        }
    }
}
