/*
 * Defines a profession ability that strikes one looked-at target hard and puts a strong effect on
 * it. It can only be used after LumberjackAbilities.axe and a LumberjackAbilities.seen check at
 * REACH both pass. The registry lambda builds the core with tooltip lines, a blunt imbuing damage
 * source and the unlock node, and the constructor wires the checks to the use event. On use the
 * target is found again, hurt and given the effect, and then particles, sound, animation and
 * cooldown follow.
 */
package com.garrezo.inocruise.farming.abilities;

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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

public class TimberAbility extends Ability {
    /**
     * REACH (4) feeds both the seen and target lookups and the LINE range line in the tooltip, so
     * changing it also changes what the tooltip shows.
     */
    public static final float REACH = 4.0F;
    public static final float DAMAGE = 24.0F;
    /**
     * FELLED is in ticks, so 40 is 2 seconds. It is halved by integer division to 20 for entities
     * StrongBodies.is accepts.
     */
    public static final int FELLED = 40;
    public static final float COOLDOWN = 240.0F;
    public static final RegistryObject<AbilityCore<TimberAbility>> INSTANCE = CruiseRegistry.registerAbility("timber", "Timber", (ResourceLocation id, String name) -> {
        Component[] DESCRIPTION = AbilityHelper.registerDescriptionText("inocruise", id, new Pair[]{ImmutablePair.of("With an axe in hand bring it down on the enemy you look at. It hurts them a lot and fells them for 2 seconds. A player or a boss is felled half as long", null)});
        // Keep the "2 seconds" in the description matching FELLED.
        return (new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, TimberAbility::new)).addDescriptionLine(DESCRIPTION).addAdvancedDescriptionLine(new AbilityDescriptionLine.IDescriptionLine[]{AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN), DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)), ContinuousComponent.getTooltip(FELLED), RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE), AkumaSourceTooltip.iconless()}).setIcon(new ResourceLocation("inocruise", "textures/abilities/timber.png")).setSourceType(new SourceType[]{SourceType.BLUNT}).setSourceHakiNature(SourceHakiNature.IMBUING).setUnlockCheck(LumberjackAbilities.node("timber")).build("inocruise");
    });
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public TimberAbility(AbilityCore<TimberAbility> core) {
        super(core);
        this.addComponents(new AbilityComponent[]{this.dealDamageComponent, this.animationComponent});
        this.addCanUseCheck(LumberjackAbilities::axe);
        this.addCanUseCheck((entity, ability) -> LumberjackAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // seen and target are separate calls, so the target can still be null here. In that case
        // no damage, effect or cooldown happens.
        LivingEntity target = LumberjackAbilities.target(entity, REACH, INSTANCE.get());
        if (entity.m_9236_() instanceof ServerLevel level) {
            if (target == null) {
                return;
            }
            // The damage is LumberjackAbilities.damage applied to DAMAGE (24), handed to hurtBurst
            // together with this ability's DealDamageComponent.
            AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, LumberjackAbilities.damage(entity, DAMAGE));
            // Amplifier 5 is the sixth level of f_19597_. The duration is FELLED ticks, or FELLED
            // / 2 = 20 for StrongBodies.is matches, and the user is passed as the effect's source.
            target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, StrongBodies.is(target) ? FELLED / 2 : FELLED, 5), entity);
            // The particles and sound play at the target only after the hit and the effect above
            // have been applied.
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.8), target.m_20189_(), 20, 0.3, 0.4, 0.3, 0.2);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.2F, 0.6F);
            this.animationComponent.start(entity, ModAnimations.DOWNWARD_SLASH, 10);
            // The cooldown starts only after a hit on a real target, on the server path.
            this.cooldownComponent.startCooldown(entity, COOLDOWN);
        }
    }
}
