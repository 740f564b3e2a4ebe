/*
 * Throws a net projectile from a held bug net. The can-use check requires a bug net in either
 * hand. The use event then has the projectile component build a projectile through
 * createProjectile and fire it, plays an animation and a sound, and starts the cooldown, all in
 * the same call. The damage is fixed into each projectile when it is built.
 */
package com.garrezo.inocruise.hunting.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.entities.ThrownNetProjectile;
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
 * Hunter ability: with a bug net in hand ({@link HunterAbilities#net}) throws a
 * net projectile at {@link #SPEED}, dealing {@link #DAMAGE} scaled by talents.
 */
public class NetThrowAbility extends Ability
{
    public static final float REACH = 14.0F;
    public static final float DAMAGE = 4.0F;
    /**
     * Base hold in ticks, shown in the tooltip. HunterAbilities.hold raises a hold by the hold
     * talent and halves it for strong bodies: with a 0.5 talent, 60 * 1.5 = 90, or 45 for a strong
     * body.
     */
    public static final int HOLD = 60;
    public static final float AROUND = 2.0F;

    public static final float COOLDOWN = 280.0F;

    /**
     * Speed handed to the projectile component on every throw.
     */
    private static final float SPEED = 1.4F;

    public static final RegistryObject<AbilityCore<NetThrowAbility>> INSTANCE = CruiseRegistry.registerAbility("net_throw", "Net Throw", (id, name) ->
    {
        var desc = AbilityHelper.registerDescriptionText("inocruise", id,
                ImmutablePair.of("With a bug net in hand throw a net at "
                        + "an enemy. It wraps them for 3 seconds and slows the enemies by them. A player"
                        + " or a boss is held half as long", null));
        // The source is tagged as both projectile and indirect, where the other hunter abilities
        // are tagged indirect only.
        return new AbilityCore.Builder<NetThrowAbility>(id, name, ProfessionAbilities.CATEGORY, NetThrowAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                        CooldownComponent.getTooltip(COOLDOWN),
                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                        ContinuousComponent.getTooltip(HOLD),
                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/net_throw.png"))
                .setSourceType(new SourceType[] { SourceType.PROJECTILE, SourceType.INDIRECT })
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(HunterAbilities.node("net_throw"))
                .build("inocruise");
    });

    /**
     * The component calls createProjectile each time it shoots, so the damage is worked out for
     * each throw from the user's talents at that moment.
     */
    private final ProjectileComponent projectileComponent = new ProjectileComponent(this, this::createProjectile);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public NetThrowAbility(AbilityCore<NetThrowAbility> core)
    {
        super(core);
        this.addComponents(this.projectileComponent, this.animationComponent);
        // HunterAbilities.net fails with a message unless a bug net is in the main hand or the off
        // hand, so there is no throw without one.
        this.addCanUseCheck(HunterAbilities::net);
        this.addUseEvent(this::onUseEvent);
    }

    private NuProjectileEntity createProjectile(LivingEntity entity)
    {
        // The damage is DAMAGE raised by the ability-damage talent, then scaled: with a 0.25
        // talent, 4 * 1.25 = 5 before scaling. The projectile carries that value from here on.
        var proj = new ThrownNetProjectile(entity.m_9236_(), entity, this, HunterAbilities.damage(entity, DAMAGE));
        return proj;
    }

    public void onUseEvent(LivingEntity entity, IAbility ability)
    {
        this.projectileComponent.shoot(entity, SPEED, 0);
        this.animationComponent.start(entity, ModAnimations.DOWNWARD_SLASH, 10);
        // The sound plays at the thrower, while the swarm and mark sounds play at the target.
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_11941_, SoundSource.PLAYERS, 1.2F, 0.7F);
        // The cooldown starts at the throw, whether or not the net hits.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }

}
