/*
 * Lumberjack ability that launches a ThrownAxeProjectile carrying the user's held axe and a damage
 * figure raised by talents. The builder registers it in the profession category, and it can be
 * unlocked only through the lumberjack "axe_throw" talent node. The constructor adds a can-use
 * check that fails when neither hand holds an AxeItem. On use, ProjectileComponent calls
 * createProjectile to build each projectile, and the throw animation, sound and cooldown follow in
 * that order.
 */
package com.garrezo.inocruise.farming.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.entities.ThrownAxeProjectile;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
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
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Axe Throw. Throws the held axe straight ahead as a projectile that deals flat (scaled) damage;
 * the axe stays in the thrower's hand.
 */
public class AxeThrowAbility extends Ability {

    /**
     * Base damage before the lumberjack ability_damage bonus and scaling. The tooltip shows only
     * scaledDamage(14.0), so a thrower with a talent total of 0.5 actually deals scaled 21.
     */
    public static final float DAMAGE = 14.0F;
    /**
     * The same value feeds both the tooltip and startCooldown, which keeps the shown cooldown and
     * the real one in step.
     */
    public static final float COOLDOWN = 160.0F;
    private static final float SPEED = 1.6F;

    public static final RegistryObject<AbilityCore<AxeThrowAbility>> INSTANCE = CruiseRegistry.registerAbility("axe_throw", "Axe Throw", (id, lang) ->
            new AbilityCore.Builder<>(id, lang, ProfessionAbilities.CATEGORY, AxeThrowAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            ImmutablePair.of("With an axe in hand throw it straight ahead. You keep your axe", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/axe_throw.png"))
                    .setSourceType(SourceType.PROJECTILE, SourceType.BLUNT)
                    .setSourceHakiNature(SourceHakiNature.IMBUING)
                    .setUnlockCheck(LumberjackAbilities.node("axe_throw"))
                    .build("inocruise"));

    /**
     * The factory is a method reference, so each shot builds a new projectile from the shooter's
     * hands and talents at that moment.
     */
    private final ProjectileComponent projectileComponent = new ProjectileComponent(this, this::createProjectile);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public AxeThrowAbility(AbilityCore<AxeThrowAbility> core) {
        super(core);

        this.addComponents(this.projectileComponent, this.animationComponent);
        // Resolves to the two-argument axe overload that returns a Result. It fails with needs_axe
        // when axe(entity) gives the empty stack.
        this.addCanUseCheck(LumberjackAbilities::axe);
        this.addUseEvent(this::onUseEvent);
    }

    /**
     * Damage is worked out per throw: base 14 with an ability_damage total of 0.25 becomes 17.5
     * before scaling. The stack passed is the main-hand axe when there is one, otherwise the
     * offhand axe.
     */
    private NuProjectileEntity createProjectile(LivingEntity entity) {
        return new ThrownAxeProjectile(entity.m_9236_(), entity, this,
                LumberjackAbilities.damage(entity, DAMAGE), LumberjackAbilities.axe(entity));
    }

    /**
     * This method has no side check, unlike the hoe abilities in this package. Shooting,
     * animation, sound and cooldown all run wherever the use event fires.
     */
    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Speed 1.6 is passed with 0.0 as the final argument.
        this.projectileComponent.shoot(entity, SPEED, 0.0F);
        this.animationComponent.start(entity, ModAnimations.THROW_SPEAR, 10);
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.2F);
        // The cooldown starts last, after the projectile has been shot.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
