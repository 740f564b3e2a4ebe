package com.garrezo.inocruise.fishing.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.PullProfile;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.util.CruiseRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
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
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.api.util.Result;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Hook Shot, a cast with the rod. Throws the hook at the creature you
 * look at, hurts it and reels it in close. A creature too big
 * for the reel instead reels you in to it.
 */
public class HookShotAbility extends Ability {

    public static final float REACH = 16.0F;
    public static final float DAMAGE = 8.0F;
    public static final float COOLDOWN = 160.0F;

    /** A creature at least this wide is too big to be pulled in and pulls the fisher instead. */
    public static final float TOO_WIDE = 2.0F;

    /** How far in front of the fisher a pulled creature is reeled to. */
    private static final double BEFORE = 2.0D;

    /** How long the reel lasts, in ticks. */
    public static final float REEL_TICKS = 14.0F;

    /**
     * Both directions of the reel use this one profile. A fisher pulled to a big creature moves
     * the same way a small creature is pulled in.
     */
    private static final PullProfile REEL = PullProfile.builder()
            .base(0.7D)
            .perBlock(0.06D)
            .max(1.6D)
            .lift(0.42D)
            .minDistance(1.5D)
            .build();

    public static final RegistryObject<AbilityCore<HookShotAbility>> INSTANCE =
            CruiseRegistry.registerAbility("hook_shot", "Hook Shot", (id, name) ->
                    new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, HookShotAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise",
                                    id,
                                    ImmutablePair.of("With a fishing rod in hand cast the hook at the enemy you"
                                            + " look at. It hurts them and pulls them to you. One too big to be pulled"
                                            + " pulls you to them",
                                            null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                                    CooldownComponent.getTooltip(COOLDOWN),
                                    DealDamageComponent.getTooltip(
                                    AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                    RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                                    AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/hook_shot.png"))
                            .setSourceType(SourceType.INDIRECT)
                            .setSourceHakiNature(SourceHakiNature.IMBUING)
                            .setUnlockCheck(FisherAbilities.node("hook_shot"))
                            .build("inocruise"));

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);
    /**
     * The end event clears the hook and starts the cooldown. This happens whichever way the reel
     * stops, so the cooldown never starts while reeling.
     */
    private final ContinuousComponent continuousComponent = new ContinuousComponent(this, true)
            .addTickEvent(this::onTick)
            .addEndEvent((user, ability) -> {
                this.hooked = null;
                this.cooldownComponent.startCooldown(user, COOLDOWN);
            });

    /** The creature on the hook; cleared when the reel ends. */
    @Nullable
    private LivingEntity hooked;

    public HookShotAbility(AbilityCore<HookShotAbility> core) {
        super(core);
        this.addComponents(this.dealDamageComponent, this.animationComponent, this.continuousComponent);
        this.addCanUseCheck(FisherAbilities::rod);
        // A running reel always passes; a new cast needs something to throw at.
        this.addCanUseCheck((user, ability) -> this.continuousComponent.isContinuous()
                ? Result.success()
                : FisherAbilities.seen(user, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    /**
     * A creature the fisher cannot heave in: a sea king, anything at least
     * TOO_WIDE wide, or a strong body that is not a player. These reel the
     * fisher toward them and are never lifted.
     */
    public static boolean tooBig(LivingEntity body) {
        // && binds tighter than ||, so the player exception only covers strong bodies. A player at
        // least TOO_WIDE wide still counts as too big.
        return body instanceof SeaKingEntity
                || body.m_20205_() >= TOO_WIDE
                || StrongBodies.is(body) && !(body instanceof Player);
    }

    public void onUseEvent(LivingEntity user, IAbility ability) {
        LivingEntity target = FisherAbilities.target(user, REACH, INSTANCE.get());
        // A use while a reel is running passes the can-use check but stops here. The target is not
        // hit again and not re-hooked.
        if (!(user.m_9236_() instanceof ServerLevel level) || target == null || this.continuousComponent.isContinuous()) {
            return;
        }

        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, user, target,
                FisherAbilities.damage(user, DAMAGE));

        // Draw the line from the fisher's eyes to the target.
        Vec3 from = user.m_146892_();
        Vec3 to = target.m_20191_().m_82399_();
        // This gives eleven particles at 1/12 to 11/12 of the way, leaving out both ends, so none
        // sit at the eyes or the target's centre.
        for (int i = 1; i < 12; i++) {
            Vec3 point = from.m_165921_(to, i / 12.0D);
            level.m_8767_(ParticleTypes.f_123816_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        // Hook the target and start reeling.
        this.hooked = target;
        // The first pull happens now instead of waiting for the first tick.
        reel(user, target);
        level.m_5594_(null, user.m_20183_(), SoundEvents.f_11939_, SoundSource.PLAYERS, 1.2F, 0.8F);

        this.animationComponent.start(user, ModAnimations.POINT_RIGHT_ARM, (int) REEL_TICKS);
        this.continuousComponent.startContinuity(user, REEL_TICKS);
    }

    /** Pulls the target toward the fisher, or the fisher toward a target too big to move. */
    private static void reel(LivingEntity user, LivingEntity target) {
        if (tooBig(target)) {
            AkumaMotion.pullToward(user, target.m_20182_(), REEL);
            user.f_19789_ = 0.0F;
            return;
        }

        // Aim at a point two blocks in front of the fisher rather than under them.
        Vec3 settle = user.m_20182_().m_82549_(user.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_().m_82490_(BEFORE));
        AkumaMotion.pullToward(target, settle, REEL);
        target.f_19789_ = 0.0F;
    }

    private void onTick(LivingEntity user, IAbility ability) {
        LivingEntity target = this.hooked;
        if (user.m_9236_().m_5776_()) {
            return;
        }
        // The reel ends when the hooked creature is gone, dead, or in a different level from the
        // fisher. Ending it starts the cooldown through the end event.
        if (target == null || !target.m_6084_() || target.m_9236_() != user.m_9236_()) {
            this.continuousComponent.stopContinuity(user);
            return;
        }

        // 3.5 is more than the 2 blocks of the settle point, so a creature pulled there stops the
        // reel.
        if (target.m_20270_(user) <= 3.5D) {
            // Close enough: stop the moving one's horizontal and upward motion.
            LivingEntity mover = tooBig(target) ? user : target;
            // Math.min keeps any downward speed so the mover still falls, and clears upward and
            // horizontal motion.
            AbilityHelper.setDeltaMovement(mover, 0.0D, Math.min(0.0D, mover.m_20184_().f_82480_), 0.0D);
            this.continuousComponent.stopContinuity(user);
            return;
        }

        reel(user, target);
    }
}
