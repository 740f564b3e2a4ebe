/*
 * Gives the Carpenter a thrown projectile. Using the ability asks the projectile component to
 * shoot, and the component builds each shot through createProjectile, which makes a
 * ThrownNailsProjectile carrying the user, this ability and the computed damage. The constructor
 * registers the projectile and animation components and the use event. onUseEvent fires the shot,
 * plays the throwing animation and a sound, then starts the cooldown. Unlike the other abilities
 * here, it has no ServerLevel check of its own.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.entities.ThrownNailsProjectile;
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
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/** The Carpenter's thrown nails: a projectile that hurts and slows the enemy it hits. */
public class NailShotAbility extends Ability {

    /**
     * Base damage. The tooltip shows AkumaAbilityHelper.scaledDamage of this value, while each
     * projectile receives CarpenterAbilities.damage of it when it is built.
     */
    public static final float DAMAGE = 12F;
    /**
     * Slow length in ticks, shown through the continuous tooltip. At 20 ticks per second, 60
     * matches the 3 seconds in the description; any shortening for players or bosses is not done
     * in this class.
     */
    public static final int SLOWED = 60;
    public static final float COOLDOWN = 160F;

    /**
     * Speed handed to shoot on each use; the second argument there is fixed at 0.
     */
    private static final float SPEED = 1.6F;

    /**
     * Unlock goes through CarpenterAbilities.node with the talent name nail_shot.
     */
    public static final RegistryObject<AbilityCore<NailShotAbility>> INSTANCE = CruiseRegistry
            .registerAbility("nail_shot", "Nail Shot", (id, name) ->
                    new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, NailShotAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, ImmutablePair.of("Throw a fistful of nails straight ahead. The enemy they hit is hurt and slowed for 3 seconds. A player or a boss half as long", null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN),
                                    DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                    ContinuousComponent.getTooltip(SLOWED), AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/nail_shot.png"))
                            .setSourceType(SourceType.PROJECTILE).setSourceHakiNature(SourceHakiNature.IMBUING)
                            .setUnlockCheck(CarpenterAbilities.node("nail_shot"))
                            .build("inocruise"));

    /**
     * createProjectile is the factory the component uses, so each projectile is built from the
     * user as they are at that moment.
     */
    private final ProjectileComponent projectileComponent = new ProjectileComponent(this, this::createProjectile);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public NailShotAbility(AbilityCore<NailShotAbility> core) {
        super(core);

        addComponents(this.projectileComponent, this.animationComponent);
        addUseEvent(this::onUseEvent);
    }

    private NuProjectileEntity createProjectile(LivingEntity entity) {
        // Damage is computed when the projectile is built and passed in as a plain float, so a
        // talent change after the throw does not alter nails already in flight.
        return new ThrownNailsProjectile(entity.m_9236_(), entity, this,
                CarpenterAbilities.damage(entity, DAMAGE));
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Fires first, so the animation and sound follow the shot.
        this.projectileComponent.shoot(entity, SPEED, 0F);

        this.animationComponent.start(entity, ModAnimations.THROW_SPEAR, 10);
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1F, 1.4F);

        // The cooldown starts last, after the shot, the animation and the sound.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }

}
