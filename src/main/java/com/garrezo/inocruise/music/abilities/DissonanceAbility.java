/*
 * Defines a frontal area ability: on use it takes the targets that AkumaAim.around returns within
 * AROUND blocks of the user. It hurts each through one shared DealDamageComponent, with damage
 * from MusicianAbilities.damage, and puts a timed effect on it that is half as long for targets
 * StrongBodies.is accepts. The registered INSTANCE is both the core the constructor builds on and
 * the source passed to the target search. The use event then plays particles, a sound and an
 * animation and starts the cooldown.
 */
package com.garrezo.inocruise.music.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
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

/**
 * Dissonance (Musician). Every enemy within {@link #AROUND} blocks is hurt and
 * weakened; targets counted by {@link StrongBodies} are weakened for half as long.
 */
public class DissonanceAbility extends Ability {
    /**
     * Read by the tooltip and by the target search, so those two stay in step; the "5 blocks" in
     * the description text is a literal and does not follow a change here.
     */
    public static final float AROUND = 5.0f;
    public static final float DAMAGE = 8.0f;
    /**
     * Effect length in ticks: 100 matches the description's 5 seconds at 20 ticks a second, and
     * targets StrongBodies.is accepts get 100 / 2 = 50.
     */
    public static final int WEAKENED = 100;
    public static final float COOLDOWN = 280.0f;

    /**
     * The damage tooltip shows scaledDamage(8) with no talent bonus, while a hit uses
     * MusicianAbilities.damage; with an ability_damage total of 0.25 a hit is scaledDamage(8 *
     * 1.25) = scaledDamage(10), still shown as the base value.
     */
    public static final RegistryObject<AbilityCore<DissonanceAbility>> INSTANCE =
            CruiseRegistry.registerAbility("dissonance", "Dissonance", (id, name) -> new AbilityCore.Builder<>(id, name,
                            ProfessionAbilities.CATEGORY, DissonanceAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            Pair.of("Play a chord that grates. Every enemy within 5 blocks is hurt and weakened for 5 seconds. "
                                    + "A player or a boss half as long", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            ContinuousComponent.getTooltip(WEAKENED),
                            RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/dissonance.png"))
                    .setSourceType(SourceType.INDIRECT)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(MusicianAbilities.node("dissonance"))
                    .build("inocruise"));

    /**
     * Held so every target in one use is hurt through the same component instance.
     */
    private final DealDamageComponent dealDamageComponent;
    private final AnimationComponent animationComponent;

    public DissonanceAbility(AbilityCore<DissonanceAbility> core) {
        super(core);
        this.dealDamageComponent = new DealDamageComponent(this);
        this.animationComponent = new AnimationComponent(this);
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        // Use is refused with the no_instrument message unless the user is a Player whose
        // Music.instrument stack passes the check in MusicianAbilities.instrument.
        this.addCanUseCheck(MusicianAbilities::instrument);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The pattern binds the ServerLevel that the particle and sound calls below need; on any
        // other level the method returns before the cooldown starts.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Damage is recomputed for each target but depends only on the user, so every target in
        // one use takes the same amount.
        for (LivingEntity target : AkumaAim.around(entity, AROUND, INSTANCE.get())) {
            AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target,
                    MusicianAbilities.damage(entity, DAMAGE));
            MobEffectInstance weakness = new MobEffectInstance(MobEffects.f_19613_,
                    StrongBodies.is(target) ? WEAKENED / 2 : WEAKENED, 0);
            target.m_147207_(weakness, entity);
        }
        level.m_8767_(ParticleTypes.f_123758_, entity.m_20185_(), entity.m_20227_(1.0), entity.m_20189_(),
                40, 2.5, 0.6, 2.5, 1.0);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12169_.m_203334_(),
                SoundSource.PLAYERS, 2.0f, 0.6f);
        // Animation and cooldown come after the loop, so they run even when no target was found.
        this.animationComponent.start(entity, ModAnimations.CROSSED_ARMS, 10);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
