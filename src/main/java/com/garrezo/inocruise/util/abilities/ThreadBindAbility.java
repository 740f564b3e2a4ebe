/*
 * Registers the tailor Thread Bind ability. On use it finds the enemy in sight within REACH, deals
 * damage from TailorAbilities.damage, stops the target moving for a time, draws a particle line
 * from the user to the target and starts the cooldown. TailorAbilities.seen lets the use through
 * on the client, so the use event looks the target up again. It acts only on the server with a
 * target found, so only a landed bind starts the cooldown.
 */
package com.garrezo.inocruise.util.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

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
import xyz.pixelatedw.mineminenomi.init.ModAnimations;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * {@code [Tailor]} Thread Bind: a thread around the target. It damages and holds.
 */
public class ThreadBindAbility extends Ability {

    /**
     * Reach in blocks, shared by the can-use check, the lookup in the use event and the line-range
     * tooltip.
     */
    public static final float REACH = 10.0F;
    public static final float DAMAGE = 8.0F;
    /**
     * Hold length in ticks; 40 ticks is the 2 seconds in the description, halved to 20 for targets
     * StrongBodies marks.
     */
    public static final int BOUND = 40;
    public static final float COOLDOWN = 240F;

    public static final RegistryObject<AbilityCore<ThreadBindAbility>> INSTANCE = CruiseRegistry.registerAbility("thread_bind", "Thread Bind", (id, name) -> {
        Component[] desc = AbilityHelper.registerDescriptionText("inocruise", id,
                Pair.of("Throw a thread round the enemy you look at within 10 blocks. He is hurt and held for 2 seconds."
                        + " A player or a boss half as long", null));
        // The damage tooltip has only the global scaling; the tailor's ability_damage talent bonus
        // is added per user in TailorAbilities.damage at use time.
        return new AbilityCore.Builder<ThreadBindAbility>(id, name, ProfessionAbilities.CATEGORY, ThreadBindAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN),
                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                        ContinuousComponent.getTooltip(BOUND),
                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/thread_bind.png"))
                .setSourceType(SourceType.INDIRECT)
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(TailorAbilities.node("thread_bind"))
                .build("inocruise");
    });

    private final DealDamageComponent dealDamageComponent;
    private final AnimationComponent animationComponent;

    public ThreadBindAbility(AbilityCore<ThreadBindAbility> core) {
        super(core);
        this.dealDamageComponent = new DealDamageComponent(this);
        this.animationComponent = new AnimationComponent(this);
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        // seen always succeeds on the client, so the real target test is made on the server.
        this.addCanUseCheck((entity, ability) -> TailorAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Looked up again rather than kept from the check, because the check may have run on the
        // client, where no target is needed.
        LivingEntity target = TailorAbilities.target(entity, REACH, INSTANCE.get());
        if (!(entity.m_9236_() instanceof ServerLevel level) || target == null) return;
        // Example: with an ability_damage total of 0.25 the raw damage is 8 × 1.25 = 10 before the
        // global scaling; a non-player user gets plain 8.
        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, TailorAbilities.damage(entity, DAMAGE));
        // Adds the movement-block effect at amplifier 0, not ambient, without particles but with
        // its icon, and credits the user as its source.
        target.m_147207_(new MobEffectInstance(ModEffects.MOVEMENT_BLOCKED.get(), StrongBodies.is(target) ? BOUND / 2 : BOUND, 0, false, false, true), entity);
        // A line of particles from just below the user's eyes to the target's centre.
        Vec3 from = entity.m_146892_().m_82520_(0.0D, -0.3D, 0.0D);
        Vec3 to = target.m_20191_().m_82399_();
        // Three steps per block of distance, truncated, with at least 2. A 4-block gap gives 12
        // steps and 13 particles, and 3.3 blocks gives 9. Any gap under 2/3 of a block still gives
        // 2. The floor of 2 also keeps the division below from being by zero.
        int steps = (int) Math.max(2.0D, from.m_82554_(to) * 3.0D);
        // step runs up to steps inclusive, so the fraction covers both ends: 0 at the user and 1
        // at the target.
        for (int step = 0; step <= steps; step++) {
            Vec3 at = from.m_165921_(to, step / (double) steps);
            // One particle per point with zero spread and speed, so each stays exactly on the
            // line.
            level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11941_, SoundSource.PLAYERS, 1.0F, 1.5F);
        // The pointing animation runs for 10 ticks before the cooldown starts.
        this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM, 10);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
