/*
 * Gives the Inventor a dash that shoves the user forward and slightly upward along their yaw. The
 * registered core builds each instance through the constructor, which adds the animation component
 * and routes the use event to onUseEvent. That handler acts only on a server level: it applies the
 * shove, particles and sound, then starts a short animation and finally the cooldown.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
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
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/** Throws the user forward along their horizontal facing. */
public class JetDashAbility extends Ability {

    /**
     * Used both for the advanced tooltip and for startCooldown, so the shown and applied cooldown
     * are the same value.
     */
    public static final float COOLDOWN = 240F;

    /** Horizontal push and upward lift of the throw. */
    public static final double PUSH = 1.6D;
    public static final double LIFT = 0.35D;

    /**
     * Registered under the id jet_dash. The unlock check from InventorAbilities.node passes only
     * for a Player who holds the Inventor talent named jet_dash, so a non-player entity never
     * unlocks it.
     */
    public static final RegistryObject<AbilityCore<JetDashAbility>> INSTANCE = CruiseRegistry
            .registerAbility("jet_dash", "Jet Dash", (id, name) ->
                    new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, JetDashAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, ImmutablePair.of("Fire your boots. You are thrown some 8 blocks where you look", null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN), AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/jet_dash.png"))
                            .setSourceType(SourceType.TECHNOLOGY).setSourceHakiNature(SourceHakiNature.SPECIAL)
                            .setUnlockCheck(InventorAbilities.node("jet_dash"))
                            .build("inocruise"));

    /**
     * Added as a component in the constructor; onUseEvent starts it with the self-shooting
     * animation and a length of 10.
     */
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public JetDashAbility(AbilityCore<JetDashAbility> core) {
        super(core);

        addComponents(this.animationComponent);
        addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // On the client, or on any level that is not a ServerLevel, the method returns here, so
        // the motion, particles, sound and cooldown come from the server.
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;

        // Forward is the yaw's horizontal, so the throw ignores the look's pitch.
        AkumaMotion.shoveAlong(entity, net.minecraft.world.phys.Vec3.m_82498_(0F, entity.m_146908_()),
                PUSH, LIFT);
        entity.f_19789_ = 0;

        // Thirty particles at the user's feet, raised 0.1 so they sit just above the ground,
        // spread 0.2 to the sides and 0.05 vertically.
        level.m_8767_(ParticleTypes.f_123744_, entity.m_20185_(), entity.m_20186_() + 0.1D,
                entity.m_20189_(), 30, 0.2D, 0.05D, 0.2D, 0.05D);
        // A null player argument means no player is left out of hearing the sound; it has volume 1
        // and a lowered pitch of 0.8.
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11932_, SoundSource.PLAYERS, 1F, 0.8F);

        this.animationComponent.start(entity, ModAnimations.SHOOT_SELF_FORWARD, 10);
        // The cooldown starts only after the shove, so a call that returned early on the client
        // starts no cooldown there.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
