/*
 * Builds a miner ability that, with a pickaxe in either hand, throws a ThrownRockProjectile and
 * starts a cooldown, plus a burst step that hurts enemies around a given point. INSTANCE registers
 * the core with its tooltip lines, source types and talent unlock check. Each instance wires a
 * projectile, a damage and an animation component. onUseEvent launches the rock through the
 * projectile component, whose factory createProjectile hands this ability to the new projectile.
 * burst takes an owner and a position, picks targets near it and damages them through the same
 * damage component.
 */
package com.garrezo.inocruise.mining.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.entities.ThrownRockProjectile;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * Blast Rock: hurls a {@link ThrownRockProjectile} with a pickaxe in hand; where it lands it
 * bursts, striking every enemy within 3 blocks ({@link #AROUND}). Breaks no block.
 */
public class BlastRockAbility extends Ability {
    /**
     * Base damage. Per hit, MinerAbilities.damage multiplies it by 1 plus the owner's miner
     * ability_damage talent total, then scales it, so a 0.5 total turns 16 into scaledDamage(24).
     * The tooltip shows scaledDamage(16) with no talent bonus.
     */
    public static final float DAMAGE = 16.0F;
    /**
     * Burst reach around the landing point. It also feeds the description text (cast to int, so
     * 3), the AOE tooltip and the particle spread (3 * 0.4 = 1.2).
     */
    public static final float AROUND = 3.0F;
    /**
     * The same value goes to the tooltip and to startCooldown, so the two stay matched when it
     * changes.
     */
    public static final float COOLDOWN = 240.0F;
    /**
     * Launch speed passed to shoot, whose second argument is 0 here.
     */
    private static final float SPEED = 1.4F;

    /**
     * Registered under id blast_rock. The lambda gets the id and display name and returns the
     * built core.
     */
    public static final RegistryObject<AbilityCore<BlastRockAbility>> INSTANCE =
            CruiseRegistry.registerAbility("blast_rock", "Blast Rock",
                    (id, name) -> {
                        // The description string is assembled from AROUND when the core is built,
                        // so it follows that constant.
                        var desc = AbilityHelper.registerDescriptionText("inocruise", id,
                                ImmutablePair.of(
                                        "With a pickaxe in hand throw an Explosive Rock. It bursts where it lands and "
                                                + "hurts every enemy within " + (int) AROUND + " blocks. It breaks no block",
                                        null));
                        // The unlock check passes only for a Player who has taken the blast_rock
                        // bonus of the miner talents. Any other living entity never unlocks it.
                        return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, BlastRockAbility::new)
                                .addDescriptionLine(desc)
                                .addAdvancedDescriptionLine(
                                        AbilityDescriptionLine.NEW_LINE,
                                        CooldownComponent.getTooltip(COOLDOWN),
                                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                        RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                                        AkumaSourceTooltip.iconless())
                                .setIcon(new ResourceLocation("inocruise",
                                        "textures/abilities/blast_rock.png"))
                                .setSourceType(SourceType.PROJECTILE, SourceType.INDIRECT)
                                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                                .setUnlockCheck(MinerAbilities.node("blast_rock"))
                                .build("inocruise");
                    });

    /**
     * The factory is called for each shot, so every throw builds a new ThrownRockProjectile tied
     * to this ability instance.
     */
    private final ProjectileComponent projectileComponent = new ProjectileComponent(this, this::createProjectile);
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public BlastRockAbility(AbilityCore<BlastRockAbility> core) {
        super(core);
        this.addComponents(this.projectileComponent, this.dealDamageComponent, this.animationComponent);
        // Fails with the needs_pickaxe message unless the main hand or the off hand holds a
        // PickaxeItem.
        this.addCanUseCheck(MinerAbilities::pickaxe);
        this.addUseEvent(this::onUseEvent);
    }

    private NuProjectileEntity createProjectile(LivingEntity entity) {
        // Passes the thrower's level, the thrower and this ability, so the rock keeps its owner
        // and ability.
        return new ThrownRockProjectile(entity.m_9236_(), entity, this);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The rock is launched before the animation, sound and cooldown in this method.
        this.projectileComponent.shoot(entity, SPEED, 0.0F);
        this.animationComponent.start(entity, ModAnimations.THROW_SPEAR, 10);
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12473_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        // The cooldown starts only once the throw has been issued.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }

    /** Bursts the rock where it lands, hurting every enemy within {@link #AROUND} blocks. */
    public void burst(LivingEntity owner, Vec3 at) {
        // Anything but a ServerLevel returns at once, before any damage, particles or sound.
        if (!(owner.m_9236_() instanceof ServerLevel level)) return;
        // The box starts as the single landing point and is grown by AROUND on every side. With
        // AROUND = 3 it is a 6-block cube centred on the point.
        AABB box = new AABB(at, at).m_82400_(AROUND);
        // Target choice inside the box is left to AkumaAim.within with this ability's core. Damage
        // is worked out again for each target from the owner's current talents.
        for (LivingEntity target : AkumaAim.within(owner, box, INSTANCE.get())) {
            AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, owner, target,
                    MinerAbilities.damage(owner, DAMAGE));
        }
        // The particle burst is raised 0.5 above the landing point, and its horizontal spread
        // grows with AROUND.
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 6, AROUND * 0.4, 0.4,
                AROUND * 0.4, 0.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F,
                1.1F);
    }
}
