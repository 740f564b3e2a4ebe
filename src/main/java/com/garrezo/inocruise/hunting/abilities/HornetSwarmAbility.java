/*
 * Runs a timed sting attack on one entity picked in sight. Using it picks the first fightable
 * entity within reach, gives the other entities near it an effect, and starts a continuous phase.
 * Each tick of that phase checks the stored target, shows particles around it and lands a sting at
 * a fixed interval. The stored target and the sting counter are shared by the use, tick and end
 * events, and the end event clears the target and starts the cooldown, so the cooldown runs only
 * after the swarm stops.
 */
package com.garrezo.inocruise.hunting.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.List;

import javax.annotation.Nullable;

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
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.api.util.Result;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Hunter ability: a swarm of hornets stings the enemy in sight within {@link #REACH}
 * for {@link #LASTS} ticks, dealing {@link #DAMAGE} in {@link #STINGS} stings, and
 * poisons the other creatures within {@link #AROUND} of it.
 */
public class HornetSwarmAbility extends Ability
{
    public static final float REACH = 16.0F;
    public static final float DAMAGE = 18.0F;
    /**
     * Duration in ticks, kept as a float for the tooltip helpers and cast to int where the effect
     * length and the sting interval are worked out; 120 / 6 gives a sting every 20 ticks.
     */
    public static final float LASTS = 120.0F;
    public static final float AROUND = 3.0F;
    public static final float COOLDOWN = 500.0F;
    /**
     * Number of slices the damage is split into: 18 / 6 = 3 per sting, before talents and scaling.
     */
    private static final int STINGS = 6;

    /**
     * The constructor's check and the use event pass this core to the targeting helpers, so the
     * fight filter knows which ability is asking.
     */
    public static final RegistryObject<AbilityCore<HornetSwarmAbility>> INSTANCE = CruiseRegistry.registerAbility("hornet_swarm", "Hornet Swarm", (id, name) ->
    {
        var desc = AbilityHelper.registerDescriptionText("inocruise", id,
                ImmutablePair.of("Send a swarm of hornets at "
                        + "the enemy you look at. It stings them for 6 seconds and poisons the enemies "
                        + "by them", null));
        // The advanced tooltip shows the base damage scaled but without talents, since no user is
        // known when the core is built.
        return new AbilityCore.Builder<HornetSwarmAbility>(id, name, ProfessionAbilities.CATEGORY, HornetSwarmAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                        CooldownComponent.getTooltip(COOLDOWN),
                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                        ContinuousComponent.getTooltip(LASTS),
                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                        RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/hornet_swarm.png"))
                .setSourceType(SourceType.INDIRECT)
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(HunterAbilities.node("hornet_swarm"))
                .build("inocruise");
    });

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);
    /**
     * The end event runs however the phase ends, whether it times out or onTick stops it, so
     * clearing the target and starting the cooldown belong here rather than in the use event.
     */
    private final ContinuousComponent continuousComponent = new ContinuousComponent(this, true)
            .addTickEvent(this::onTick)
            .addEndEvent((entity, ability) -> { this.stung = null; this.cooldownComponent.startCooldown(entity, COOLDOWN);});

    /**
     * Target of the running swarm, null when idle; set only by the use event and cleared only by
     * the end event.
     */
    @Nullable private LivingEntity stung;
    /**
     * Counter for the sting interval, reset to 0 on each use so the first tick of a new swarm
     * stings at once.
     */
    private int ticks;

    public HornetSwarmAbility(AbilityCore<HornetSwarmAbility> core)
    {
        super(core);
        this.addComponents(this.dealDamageComponent, this.animationComponent, this.continuousComponent);
        // Needs a target in sight unless the swarm is already active.
        this.addCanUseCheck((entity, ability) -> this.continuousComponent.isContinuous()
                ? Result.success() : HunterAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability)
    {
        var target = HunterAbilities.target(entity, REACH, INSTANCE.get());

        // The use check lets a use through while the swarm is running, so this guard is what keeps
        // a repeat use from switching target or resetting the counter.
        if (!(entity.m_9236_() instanceof ServerLevel world) || target == null || this.continuousComponent.isContinuous())
            return;

        this.stung = target;
        this.ticks = 0;

        // Poison everything around the target except the target itself.
        for (LivingEntity near : (List<LivingEntity>) (List<?>) AkumaAim.within(entity, target.m_20191_().m_82400_(AROUND), INSTANCE.get()))
            if (near != target)
                near.m_147207_(new MobEffectInstance(MobEffects.f_19614_, (int) LASTS, 0), entity);

        world.m_5594_(null, target.m_20183_(), SoundEvents.f_11690_, SoundSource.PLAYERS, 1.2F, 1.2F);
        this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM, 8);
        // Started last, after the target and the counter are set, because the tick event reads
        // both.
        this.continuousComponent.startContinuity(entity, LASTS);
    }

    /**
     * Called on each tick of the continuous phase. A sting lands when the counter, read before it
     * is incremented, is a multiple of 20: counts 0, 20, 40, 60, 80 and 100, so 120 ticks give six
     * stings. Each is worth HunterAbilities.damage of DAMAGE / STINGS; with a 0.2 ability-damage
     * talent that is 3 * 1.2 = 3.6 before scaling.
     */
    public void onTick(LivingEntity entity, IAbility ability)
    {
        var target = this.stung;
        if (!(entity.m_9236_() instanceof ServerLevel world))
            return;
        // A cleared field, a dead target or one now in another level ends the swarm early.
        // Stopping it fires the end event, which still starts the cooldown.
        if (target == null || !target.m_6084_() || target.m_9236_() != world)
        {
            this.continuousComponent.stopContinuity(entity);
            return;
        }

        // Particles around the stung target.
        world.m_8767_(ParticleTypes.f_175828_, target.m_20185_(),
                target.m_20227_(0.6D), target.m_20189_(), 3, target.m_20205_() * 0.6D,
                target.m_20206_() * 0.4D, target.m_20205_() * 0.6D, 0.0D);

        // The stings are spread evenly over the swarm's duration; talents raise their damage.
        if (this.ticks++ % (int) (LASTS / STINGS) == 0)
            this.dealDamageComponent.hurtTarget(entity, target, HunterAbilities.damage(entity, DAMAGE / STINGS));
    }
}
