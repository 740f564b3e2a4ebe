/*
 * Throws a HarpoonProjectile along the fisher's facing at SPEED without any target lookup, then
 * plays the throw animation and sound and starts the cooldown, all in one use event. The
 * ProjectileComponent builds each harpoon through createProjectile, which sets its damage from
 * FisherAbilities.damage at that moment. This class registers no rod or sight check of its own,
 * only the talent unlock from FisherAbilities.node.
 */
package com.garrezo.inocruise.fishing.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.entities.HarpoonProjectile;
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
 * Harpoon Throw, a heavy harpoon thrown straight ahead. Takes no target:
 * the harpoon flies where the fisher faces and strikes whoever it meets,
 * hitting harder an enemy who is in water.
 */
public class HarpoonThrowAbility extends Ability {

    /**
     * The projectile gets this value after FisherAbilities.damage: with a fisher "ability_damage"
     * talent total of 0.5, 18 becomes 27 before scaledDamage.
     */
    public static final float DAMAGE = 18.0F;
    /**
     * Feeds the tooltip's second damage value, DAMAGE times 1.5, which is 27 before scaling; in
     * this class it is used only there.
     */
    public static final float IN_WATER = 1.5F;
    /**
     * Starts as soon as the harpoon is shot, whatever it goes on to hit.
     */
    public static final float COOLDOWN = 200.0F;

    private static final float SPEED = 2.0F;

    /**
     * Unlock needs the fisher talent "harpoon_throw", and the source types mark hits as projectile
     * and indirect.
     */
    public static final RegistryObject<AbilityCore<HarpoonThrowAbility>> INSTANCE =
            CruiseRegistry.registerAbility("harpoon_throw", "Harpoon Throw", (id, name) ->
                    new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, HarpoonThrowAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise",
                                    id,
                                    ImmutablePair.of("Throw a heavy harpoon straight ahead. It hits half as hard"
                                            + " again an enemy who is in water",
                                            null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                                    CooldownComponent.getTooltip(COOLDOWN),
                                    DealDamageComponent.getTooltip(
                                    AkumaAbilityHelper.scaledDamage(DAMAGE),
                                    AkumaAbilityHelper.scaledDamage(DAMAGE * IN_WATER)),
                                    AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/harpoon_throw.png"))
                            .setSourceType(SourceType.PROJECTILE, SourceType.INDIRECT)
                            .setSourceHakiNature(SourceHakiNature.IMBUING)
                            .setUnlockCheck(FisherAbilities.node("harpoon_throw"))
                            .build("inocruise"));

    /**
     * The component calls createProjectile for each shot, so the harpoon is built by this factory
     * rather than inside onUseEvent.
     */
    private final ProjectileComponent projectileComponent =
            new ProjectileComponent(this, this::createProjectile);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public HarpoonThrowAbility(AbilityCore<HarpoonThrowAbility> core) {
        super(core);
        this.addComponents(this.projectileComponent, this.animationComponent);
        this.addUseEvent(this::onUseEvent);
    }

    private NuProjectileEntity createProjectile(LivingEntity user) {
        // Damage is worked out when the harpoon is created, from the talents the user holds at the
        // moment of the throw.
        return new HarpoonProjectile(user.m_9236_(), user, this, FisherAbilities.damage(user, DAMAGE));
    }

    public void onUseEvent(LivingEntity user, IAbility ability) {
        // There is no early return, so every use that reaches this event throws a harpoon and
        // starts COOLDOWN.
        this.projectileComponent.shoot(user, SPEED, 0.0F);
        this.animationComponent.start(user, ModAnimations.THROW_SPEAR, 10);
        user.m_9236_().m_5594_(null, user.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 0.9F);
        this.cooldownComponent.startCooldown(user, COOLDOWN);
    }
}
