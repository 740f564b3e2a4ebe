/*
 * Defines a support ability that reapplies the tune effect already on the musician to nearby
 * players. The tune static method finds that effect; a use check and onUseEvent both call it. A
 * use gathers non-excluded server players within Music.radius and passes them to Music.audience
 * with Music::sameCrew as the filter. Each player Music.audience returns gets the same effect and
 * amplifier for a fresh Music.ticks duration. Particles, the instrument's sound, an animation and
 * the cooldown follow.
 */
package com.garrezo.inocruise.music.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.music.Instrument;
import com.garrezo.inocruise.music.Music;
import com.garrezo.inocruise.music.Tune;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.Pair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.api.util.Result;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Reprise (Musician). The tune that is on you is applied again, at its full
 * length, to the crew members within the instrument's reach.
 */
public class RepriseAbility extends Ability {
    /**
     * Cooldown value handed to both the tooltip and startCooldown.
     */
    public static final float COOLDOWN = 1200.0f;

    /**
     * The advanced description lists only the cooldown; radius and duration come from Music at use
     * time and are not shown.
     */
    public static final RegistryObject<AbilityCore<RepriseAbility>> INSTANCE =
            CruiseRegistry.registerAbility("reprise", "Reprise", (id, name) -> new AbilityCore.Builder<>(id, name,
                            ProfessionAbilities.CATEGORY, RepriseAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            Pair.of("The tune that is on you starts again at its full length for you and your crew "
                                    + "in reach of your instrument. No score is used", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/reprise.png"))
                    .setSourceType(SourceType.FRIENDLY)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(MusicianAbilities.node("reprise"))
                    .build("inocruise"));

    private final AnimationComponent animationComponent;

    public RepriseAbility(AbilityCore<RepriseAbility> core) {
        super(core);
        this.animationComponent = new AnimationComponent(this);
        this.addComponents(this.animationComponent);
        // Two checks run: the instrument check shared with the other Musician abilities, then a
        // refusal with the needs_tune message when tune finds no effect.
        this.addCanUseCheck(MusicianAbilities::instrument);
        this.addCanUseCheck((entity, ability) -> tune(entity) != null
                ? Result.success()
                : Result.fail(Component.m_237115_("ability.inocruise.needs_tune")));
        this.addUseEvent(this::onUseEvent);
    }

    /** The first tune effect found on the entity, or null if none is on it. */
    @Nullable
    public static MobEffectInstance tune(LivingEntity entity) {
        // Tunes are tried in Tune.values() order and the first found wins, so with two tunes on
        // the entity only the earlier-declared one is reapplied.
        for (Tune candidate : Tune.values()) {
            MobEffectInstance on = entity.m_21124_(candidate.effect());
            if (on != null) {
                return on;
            }
        }
        return null;
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        MobEffectInstance on = tune(entity);
        // The guard repeats the tune test and also needs a ServerPlayer holding an Instrument
        // item; if any part fails, nothing happens and no cooldown starts.
        if (!(entity instanceof ServerPlayer musician) || on == null
                || !(Music.instrument(musician).m_41720_() instanceof Instrument instrument)) {
            return;
        }
        ServerLevel level = musician.m_284548_();
        // Both values are computed once per use from this musician and instrument; ticks replaces
        // whatever time the current effect has left, which is how the tune restarts at full
        // length.
        int radius = Music.radius(musician, instrument);
        int ticks = Music.ticks(musician, instrument);
        List<ServerPlayer> nearby = new ArrayList<>();
        for (ServerPlayer other : level.m_6907_()) {
            // The cast makes the product a double, so radius 8 compares against 64.0; the musician
            // is at distance zero and passes this test as well.
            if (other.m_20280_(musician) <= (double) radius * radius && !other.m_5833_()) {
                nearby.add(other);
            }
        }
        // Which of the gathered players receive the effect is decided by Music.audience with
        // Music::sameCrew; this method only supplies the candidates.
        for (ServerPlayer ally : Music.audience(musician, nearby, Music::sameCrew)) {
            // Effect type and amplifier are copied from the instance on the musician, so a
            // stronger tune stays just as strong for allies.
            ally.m_7292_(new MobEffectInstance(on.m_19544_(), ticks, on.m_19564_(), false, true, true));
        }
        // The particle burst sits one block above the point m_20227_(1.0) gives, so it appears
        // over the musician.
        level.m_8767_(ParticleTypes.f_123758_, musician.m_20185_(), musician.m_20227_(1.0) + 1.0, musician.m_20189_(),
                12, 0.5, 0.3, 0.5, 1.0);
        level.m_5594_(null, musician.m_20183_(), instrument.voice().m_263188_().m_203334_(),
                SoundSource.PLAYERS, 1.5f, 1.0f);
        // Animation and cooldown run after the loop, even if the audience was empty.
        this.animationComponent.start(entity, ModAnimations.CROSSED_ARMS, 10);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
