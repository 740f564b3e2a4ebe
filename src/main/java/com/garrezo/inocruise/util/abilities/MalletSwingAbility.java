/*
 * Gives the Carpenter a frontal sweep. On use, every entity that AkumaAim.around finds within
 * REACH is tested against a 120° wedge centred on the user's horizontal facing, and each one
 * inside the wedge is hurt and shoved straight away from the user. The constructor registers the
 * damage and animation components and the use event. The handler works only on a server level, and
 * the cooldown starts after all hits, particles and sound.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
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

/** The Carpenter's wide blow: hits every enemy in front of the user within reach and
 *  shoves them back. */
public class MalletSwingAbility extends Ability {

    /**
     * Radius of the search, which is a full circle; the wedge test in onUseEvent narrows it to the
     * front.
     */
    public static final float REACH = 4F;
    /**
     * Base damage. The tooltip shows only AkumaAbilityHelper.scaledDamage of this value, while
     * each hit first passes it through CarpenterAbilities.damage.
     */
    public static final float DAMAGE = 14F;
    public static final float COOLDOWN = 200F;

    /** Minimum cosine between the facing and the direction to a target, 60° to each side. */
    private static final double HALF_SWING = 0.5D;

    /** The shove applied to each target hit. */
    private static final double PUSH = 1.1D;

    /**
     * Upward part of the shove, used together with PUSH.
     */
    private static final double LIFT = 0.35D;

    /**
     * Unlock goes through CarpenterAbilities.node with the talent name mallet_swing.
     */
    public static final RegistryObject<AbilityCore<MalletSwingAbility>> INSTANCE = CruiseRegistry
            .registerAbility("mallet_swing", "Mallet Swing", (id, name) ->
                    new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, MalletSwingAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, ImmutablePair.of("Swing wide before you. Every enemy in front of you within 4 blocks is hit and thrown back", null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN),
                                    DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                    RangeComponent.getTooltip(REACH, RangeComponent.RangeType.AOE), AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/mallet_swing.png"))
                            .setSourceType(SourceType.BLUNT).setSourceHakiNature(SourceHakiNature.IMBUING)
                            .setUnlockCheck(CarpenterAbilities.node("mallet_swing"))
                            .build("inocruise"));

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public MalletSwingAbility(AbilityCore<MalletSwingAbility> core) {
        super(core);

        addComponents(this.dealDamageComponent, this.animationComponent);
        addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Client and non-server levels return here, so damage and shoves happen only on the
        // server.
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;

        // The facing is built from yaw alone, so it is level. The dot product below treats it as a
        // unit vector, so that the result reads as a cosine.
        Vec3 way = Vec3.m_82498_(0, entity.m_146908_());

        for (LivingEntity hit : AkumaAim.around(entity, REACH, INSTANCE.get())) {
            // Offset from the user to the target with its vertical part zeroed, so a height
            // difference changes neither who is inside the wedge nor the direction of the shove.
            Vec3 to = hit.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1, 0, 1);

            // Only targets ahead of the user, or standing right on them, are hit.
            if (to.m_82556_() < 1.0E-4D || to.m_82541_().m_82526_(way) >= HALF_SWING) {
                // Example: a target at 45° from the facing gives a cosine of about 0.707, which is
                // at least 0.5, so it is hit; a target at 90° gives 0 and is skipped. The length
                // check comes first, so a target at the user's exact horizontal spot is hit
                // without normalizing a zero-length vector.
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, hit,
                        CarpenterAbilities.damage(entity, DAMAGE));
                // The shove follows the flattened offset, which points straight away from the
                // user.
                AkumaMotion.shoveAlong(hit, to, PUSH, LIFT);
            }
        }

        // Sweep particles two blocks in front of the user.
        Vec3 at = entity.m_20182_().m_82549_(way.m_82490_(2));
        level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, entity.m_20227_(0.6D), at.f_82481_,
                6, 1.2D, 0.1D, 1.2D, 0);
        // Volume 1.6 with a low pitch of 0.6; passing null excludes no player from hearing it.
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12634_, SoundSource.PLAYERS, 1.6F, 0.6F);

        this.animationComponent.start(entity, ModAnimations.YAW_SPIN, 8);
        // Started once per use, whether or not anything was hit.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
