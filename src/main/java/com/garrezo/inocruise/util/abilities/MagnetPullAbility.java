/*
 * Gives the Inventor an area pull. On use, each entity that AkumaAim.around returns within AROUND
 * blocks of the user is drawn toward the user's position using the PULL profile, then given a
 * timed effect. The constructor adds the animation component and routes the use event to
 * onUseEvent. The handler works only on a server level and ends by starting the animation and the
 * cooldown. The same constants feed both the tooltip and the effect.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.PullProfile;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/** Pulls every enemy around the user toward them and slows them. */
public class MagnetPullAbility extends Ability {

    /**
     * Search radius in blocks, also shown in the tooltip as an AOE range.
     */
    public static final float AROUND = 6F;
    /**
     * Effect length in ticks. At the game's 20 ticks per second, 40 gives the 2 seconds stated in
     * the description. The description text is a fixed string and does not follow this value.
     */
    public static final int SLOWED = 40;
    /**
     * Shared by the tooltip and startCooldown.
     */
    public static final float COOLDOWN = 280F;

    /** How strongly targets are pulled, depending on their distance. */
    private static final PullProfile PULL = PullProfile.builder()
            .base(0.05D).perBlock(0.1D).max(0.75D).lift(0.3D).minDistance(1.5D).build();

    /**
     * Unlocks only for a Player who holds the Inventor talent magnet_pull, checked through
     * InventorAbilities.node.
     */
    public static final RegistryObject<AbilityCore<MagnetPullAbility>> INSTANCE = CruiseRegistry
            .registerAbility("magnet_pull", "Magnet Pull", (id, name) ->
                    new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, MagnetPullAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id, ImmutablePair.of("Switch your magnet on. Every enemy within 6 blocks is pulled to you and slowed for 2 seconds", null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN),
                                    ContinuousComponent.getTooltip(SLOWED), RangeComponent.getTooltip(AROUND,
                                            RangeComponent.RangeType.AOE), AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/magnet_pull.png"))
                            .setSourceType(SourceType.TECHNOLOGY).setSourceHakiNature(SourceHakiNature.SPECIAL)
                            .setUnlockCheck(InventorAbilities.node("magnet_pull"))
                            .build("inocruise"));

    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public MagnetPullAbility(AbilityCore<MagnetPullAbility> core) {
        super(core);

        addComponents(this.animationComponent);
        addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Client and non-server levels stop here, so pulls, effects and cooldown are applied only
        // by the server.
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;

        // The search receives this ability's core along with the radius. If it returns an empty
        // list, the loop does nothing but the sound, animation and cooldown still run, so a use
        // that catches no one still costs the full cooldown.
        for (LivingEntity drawn : AkumaAim.around(entity, AROUND, INSTANCE.get())) {
            // Each target is pulled toward the point where the user stands when the ability fires,
            // with the strength and lift settings taken from PULL.
            AkumaMotion.pullToward(drawn, entity.m_20182_(), PULL);
            // Amplifier 1 is the effect's second level, and the user is passed as the source of
            // the effect.
            drawn.m_147207_(new MobEffectInstance(MobEffects.f_19597_, SLOWED, 1), entity);

            // Ten particles on each target, placed after that target has been pulled.
            level.m_8767_(ParticleTypes.f_123808_, drawn.m_20185_(), drawn.m_20227_(0.5D), drawn.m_20189_(),
                    10, 0.3D, 0.4D, 0.3D, 0.1D);
        }

        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.6F);

        this.animationComponent.start(entity, ModAnimations.RAISE_ARMS, 10);
        // Started once per use, however many entities were pulled.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
