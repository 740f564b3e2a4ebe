/*
 * Builds a single-target miner strike that needs a pickaxe and, on the server, a fightable target
 * in sight within REACH. onUseEvent looks the target up again through MinerAbilities.target and
 * deals talent-scaled damage. It then applies a movement-blocking effect, shortened for strong
 * bodies, and finishes with particles, sound, animation and cooldown. On a client the seen check
 * always succeeds, so the use event repeats the lookup and returns when there is no target or no
 * ServerLevel.
 */
package com.garrezo.inocruise.mining.abilities;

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
 * Pick Strike: with a pickaxe in hand strike a visible enemy and hold them.
 */
public class PickStrikeAbility extends Ability {
    /**
     * The can-use check and onUseEvent both search with this same reach. It is also shown as a
     * LINE range.
     */
    public static final float REACH = 4.0F;
    /**
     * Base damage, multiplied by 1 plus the miner ability_damage talent total and then scaled. The
     * tooltip shows only scaledDamage(22).
     */
    public static final float DAMAGE = 22.0F;
    /**
     * Effect duration in ticks. Integer division gives strong bodies 10, and an odd value rounds
     * down, so 21 would give 10.
     */
    public static final int HELD = 20;
    /**
     * Shared by the tooltip and startCooldown.
     */
    public static final float COOLDOWN = 180.0F;

    /**
     * Registered under id pick_strike. The unlock check passes only for a Player holding the miner
     * pick_strike bonus.
     */
    public static final RegistryObject<AbilityCore<PickStrikeAbility>> INSTANCE =
            CruiseRegistry.registerAbility("pick_strike", "Pick Strike",
                    (id, name) -> {
                        var desc = AbilityHelper.registerDescriptionText("inocruise", id,
                                ImmutablePair.of(
                                        "With a pickaxe in hand strike the enemy you look at. It hurts them a lot and holds them "
                                                + "for 1 second. A player or a boss is held half as long",
                                        null));
                        return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, PickStrikeAbility::new)
                                .addDescriptionLine(desc)
                                .addAdvancedDescriptionLine(
                                        AbilityDescriptionLine.NEW_LINE,
                                        CooldownComponent.getTooltip(COOLDOWN),
                                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                        ContinuousComponent.getTooltip(HELD),
                                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                                        AkumaSourceTooltip.iconless())
                                .setIcon(new ResourceLocation("inocruise",
                                        "textures/abilities/pick_strike.png"))
                                .setSourceType(SourceType.BLUNT)
                                .setSourceHakiNature(SourceHakiNature.IMBUING)
                                .setUnlockCheck(MinerAbilities.node("pick_strike"))
                                .build("inocruise");
                    });

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public PickStrikeAbility(AbilityCore<PickStrikeAbility> core) {
        super(core);
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        // Both checks must succeed. The pickaxe check fails with needs_pickaxe, and the sight
        // check fails with needs_target.
        this.addCanUseCheck(MinerAbilities::pickaxe);
        // INSTANCE.get() is read inside the lambda when the check runs, not while the core is
        // still being built.
        this.addCanUseCheck((entity, ability) -> MinerAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // This lookup is separate from the one in the can-use check, so it may return null and
        // must be tested.
        LivingEntity target = MinerAbilities.target(entity, REACH, INSTANCE.get());
        // No damage, effect, animation or cooldown happens without a ServerLevel and a found
        // target.
        if (!(entity.m_9236_() instanceof ServerLevel level) || target == null) return;

        // Damage is computed from the user's current talents at the moment of the strike.
        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target,
                MinerAbilities.damage(entity, DAMAGE));

        // Strong bodies are held half as long.
        target.m_147207_(new MobEffectInstance(ModEffects.MOVEMENT_BLOCKED.get(),
                StrongBodies.is(target) ? HELD / 2 : HELD, 0, false, false, true), entity);

        // Particles and sound are placed at the target, not at the user.
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                target.m_20227_(0.8), target.m_20189_(), 20, 0.3, 0.4, 0.3, 0.2);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 0.5F, 1.4F);

        // The cooldown starts only after a successful strike, because a missing target returns
        // earlier.
        this.animationComponent.start(entity, ModAnimations.DOWNWARD_SLASH, 10);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
