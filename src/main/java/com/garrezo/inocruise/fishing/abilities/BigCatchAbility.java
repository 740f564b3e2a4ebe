/*
 * Finds the creature the fisher looks at within REACH and hits it with talent-scaled DAMAGE. It
 * then hits every other entity that AkumaAim.within returns for an area around that creature with
 * AROUND_DAMAGE. After the hits, the target is thrown upward unless HookShotAbility.tooBig rejects
 * it, and particles, a sound, the animation and the cooldown follow. FisherAbilities supplies the
 * use checks, a rod in either hand and, on the server, a fightable creature in sight; the use
 * event looks that creature up again instead of reusing the check's result.
 */
package com.garrezo.inocruise.fishing.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Big Catch, the heavy finisher. With a rod out, the fisher lifts
 * the creature you look at, slams it down for a big blow,
 * and hits every other foe standing close around it.
 */
public class BigCatchAbility extends Ability {

   /**
    * Drives the line range in the tooltip, the sight check and the lookup in onUseEvent, so
    * changing it moves all three together.
    */
   public static final float REACH = 6.0F;
   /**
    * The tooltip shows scaledDamage of this value, but the real hit goes through
    * FisherAbilities.damage, which first multiplies by one plus the fisher "ability_damage" talent
    * total: a total of 0.25 turns 20 into 25 before scaling.
    */
   public static final float DAMAGE = 20.0F;
   /**
    * Sets both the area around the target and the particle spread below, 1.2 and 1.5 for the value
    * 3.
    */
   public static final float AROUND = 3.0F;
   public static final float AROUND_DAMAGE = 10.0F;
   public static final float COOLDOWN = 300.0F;

    /** Upward push given to the target before it is slammed down. */
    private static final double LIFT = 0.9D;

    /**
     * The unlock check passes only for a player holding the fisher talent of the same name,
     * "big_catch".
     */
    public static final RegistryObject<AbilityCore<BigCatchAbility>> INSTANCE =
            CruiseRegistry.registerAbility("big_catch", "Big Catch", (id, name) ->
                    new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, BigCatchAbility::new)
                            .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise",
                                    id,
                                    ImmutablePair.of("With a fishing rod in hand swing the enemy you look at up on"
                                            + " your line and slam them down. Enemies around them are hit too",
                                            null)))
                            .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                                    CooldownComponent.getTooltip(COOLDOWN),
                                    DealDamageComponent.getTooltip(
                                    AkumaAbilityHelper.scaledDamage(DAMAGE),
                                    AkumaAbilityHelper.scaledDamage(AROUND_DAMAGE)),
                                    RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                                    RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                                    AkumaSourceTooltip.iconless())
                            .setIcon(new ResourceLocation("inocruise", "textures/abilities/big_catch.png"))
                            .setSourceType(SourceType.INDIRECT, SourceType.BLUNT)
                            .setSourceHakiNature(SourceHakiNature.IMBUING)
                            .setUnlockCheck(FisherAbilities.node("big_catch"))
                            .build("inocruise"));

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public BigCatchAbility(AbilityCore<BigCatchAbility> core) {
        super(core);
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        this.addCanUseCheck(FisherAbilities::rod);
        // On the client this check always passes, so the real refusal for no creature in sight
        // happens on the server.
        this.addCanUseCheck((user, ability) -> FisherAbilities.seen(user, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity user, IAbility ability) {
        LivingEntity target = FisherAbilities.target(user, REACH, INSTANCE.get());
        // Returns when the level is not a ServerLevel or the repeated lookup finds nothing; either
        // way no cooldown starts.
        if (!(user.m_9236_() instanceof ServerLevel level) || target == null) {
            return;
        }

        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, user, target,
                FisherAbilities.damage(user, DAMAGE));

        // Everyone else standing close around the target catches the edge of the slam.
        for (LivingEntity around : (List<LivingEntity>) (List) AkumaAim.within(user,
                target.m_20191_().m_82400_(AROUND), INSTANCE.get())) {
            // This identity check keeps the main target from also taking AROUND_DAMAGE if the area
            // returns it.
            if (around != target) {
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, user, around,
                        FisherAbilities.damage(user, AROUND_DAMAGE));
            }
        }

        // Lift it off the ground unless it is too big to move.
        if (!HookShotAbility.tooBig(target)) {
            // Replaces the target's motion with zero sideways and LIFT upward. Sea kings,
            // creatures 2 or more wide and non-player strong bodies are left as they are.
            AbilityHelper.setDeltaMovement(target, 0.0D, LIFT, 0.0D);
        }
        // Both bursts start 0.2 above the target: this one has 4 particles spread 1.2 sideways,
        // the next has 40 spread 1.5 with speed 0.1.
        level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 0.2D, target.m_20189_(), 4,
                AROUND * 0.4D, 0.1D, AROUND * 0.4D, 0.0D);
        level.m_8767_(ParticleTypes.f_123769_, target.m_20185_(), target.m_20186_() + 0.2D, target.m_20189_(), 40,
                AROUND * 0.5D, 0.2D, AROUND * 0.5D, 0.1D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.3F);

        this.animationComponent.start(user, ModAnimations.DOWNWARD_SLASH, 10);
        // Reached only after a target was found and hit, so a failed lookup leaves the ability
        // ready to use again.
        this.cooldownComponent.startCooldown(user, COOLDOWN);
    }
}
