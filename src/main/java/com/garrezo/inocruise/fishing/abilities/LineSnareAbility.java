/*
 * Runs a fishing-profession ability that damages the entity the user is looking at and stops it
 * from moving. The constructor wires the damage and animation components and adds two can-use
 * checks: a rod must be held and a target must be seen within REACH. On use, onUseEvent finds that
 * target again, hurts it, applies the movement-blocked effect, plays particles, a sound and an arm
 * animation, and only then starts the cooldown. Targets that StrongBodies.is accepts are held half
 * as long.
 */
package com.garrezo.inocruise.fishing.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.ImmutablePair;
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

public class LineSnareAbility extends Ability {
    /**
     * REACH is the range of the can-use check, the target lookup at use time and the line tooltip,
     * so all three agree.
     */
    public static final float REACH=12f;
    public static final float DAMAGE=4f;
    /**
     * HOLD is in ticks: 60 ticks are the 3 seconds the description states at 20 ticks per second,
     * and a strong body gets 60 / 2 = 30.
     */
    public static final int HOLD=60;
    public static final float COOLDOWN=280f;

    /**
     * Registration builds the tooltip from the same constants the ability uses, shows damage
     * through AkumaAbilityHelper.scaledDamage, and unlocks the ability through the fisher talent
     * node named line_snare.
     */
    public static final RegistryObject<AbilityCore<LineSnareAbility>> INSTANCE= CruiseRegistry.registerAbility("line_snare","Line Snare",(id,name)->new AbilityCore.Builder<>(id,name, ProfessionAbilities.CATEGORY,LineSnareAbility::new)
            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise",id,new Pair[]{ImmutablePair.of("With a fishing rod in hand bind the enemy you look at with your line. They can not move for 3 seconds. A player or a boss is held half as long",null)}))
            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,CooldownComponent.getTooltip(COOLDOWN),DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),ContinuousComponent.getTooltip(HOLD),RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),AkumaSourceTooltip.iconless())
            .setIcon(new ResourceLocation("inocruise","textures/abilities/line_snare.png"))
            .setSourceType(SourceType.INDIRECT)
            .setSourceHakiNature(SourceHakiNature.IMBUING)
            .setUnlockCheck(FisherAbilities.node("line_snare"))
            .build("inocruise"));

    private final DealDamageComponent dealDamageComponent;
    private final AnimationComponent animationComponent;

    public LineSnareAbility(AbilityCore<LineSnareAbility> core) {
        super(core);
        this.dealDamageComponent=new DealDamageComponent(this);
        this.animationComponent=new AnimationComponent(this);
        this.addComponents(this.dealDamageComponent,this.animationComponent);
        // Both checks must pass before the use event runs, the rod check first and then the sight
        // check against this ability's core.
        this.addCanUseCheck(FisherAbilities::rod);
        this.addCanUseCheck((entity,ability)->FisherAbilities.seen(entity,REACH,INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);

    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The target is looked up again rather than carried over from the can-use check, so it can
        // still be null here and is tested on the next line.
        LivingEntity target=FisherAbilities.target(entity,REACH,INSTANCE.get());
        // On the client, or with no target, this returns before damage, effect or cooldown, so a
        // failed use costs nothing.
        if(!(entity.m_9236_() instanceof ServerLevel level)||target==null)return;
        // The base DAMAGE of 4 goes through FisherAbilities.damage for the user before hurtBurst
        // deals it.
        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent,entity,target,FisherAbilities.damage(entity,DAMAGE));
        // strong bodies are held for half the time
        target.m_147207_(new MobEffectInstance(ModEffects.MOVEMENT_BLOCKED.get(),StrongBodies.is(target)?HOLD/2:HOLD,0,false,false,true),entity);
        // 18 particles appear at the target's position, spread over half its width sideways and
        // 0.3 of its height vertically, with speed 0.02.
        level.m_8767_(ParticleTypes.f_123797_,target.m_20185_(),target.m_20227_(0.5),target.m_20189_(),18,target.m_20205_()*0.5,target.m_20206_()*0.3,target.m_20205_()*0.5,0.02);
        // Passing null as the player makes the sound play for everyone nearby, the user included,
        // at volume 1.2 and a low pitch of 0.5.
        level.m_5594_(null,target.m_20183_(),SoundEvents.f_11941_,SoundSource.PLAYERS,1.2f,0.5f);
        this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM,8);
        // The cooldown starts last, so it runs only after a hit that reached this point.
        this.cooldownComponent.startCooldown(entity,COOLDOWN);

    }
}
