/*
 * Defines a self-centred area ability. On the server level it finds targets around the user, gives
 * each one two timed effects, shows a particle cloud and a sound, plays an animation and starts
 * the cooldown. Targets come from AkumaAim.around together with the registered core, and the
 * duration is halved for targets that StrongBodies.is accepts. The numeric constants feed both the
 * registered tooltip and the runtime behaviour. The shared chemist check requires the Experiment
 * Equipment for use.
 */
package com.garrezo.inocruise.chemistry.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.List;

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

/**
 * Smoke Screen — a self-centred cloud that blinds and slows every enemy within
 * {@link #AROUND} blocks for {@link #LOST} ticks, half as long for players and
 * bosses. Needs the Experiment Equipment in the inventory.
 */
public class SmokeScreenAbility extends Ability {

    /**
     * Radius passed to AkumaAim.around and shown as an int in the description, so 4F reads as 4.
     */
    public static final float AROUND = 4F;
    /**
     * Effect length in ticks; the description shows 80 / 20 = 4 seconds using integer division.
     */
    public static final int LOST = 80;
    /**
     * Cooldown value shared by the tooltip and startCooldown.
     */
    public static final float COOLDOWN = 300;

    /**
     * Registered once under smoke_screen; this INSTANCE core is also what the target search
     * receives at use time.
     */
    public static final RegistryObject<AbilityCore<SmokeScreenAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "smoke_screen",
            "Smoke Screen",
            (id, name) -> new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, SmokeScreenAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            ImmutablePair.of("With your Experiment Equipment in your bag break a smoke flask at your feet. "
                                    + "Every enemy within " + (int) AROUND + " blocks is blinded and slowed for "
                                    + LOST / 20 + " seconds. A player or a boss half as long", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            ContinuousComponent.getTooltip(LOST),
                            RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/smoke_screen.png"))
                    .setSourceType(SourceType.INDIRECT)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(ChemistAbilities.node("smoke_screen"))
                    .build("inocruise"));

    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public SmokeScreenAbility(AbilityCore<SmokeScreenAbility> core) {
        super(core);
        this.addComponents(this.animationComponent);
        this.addCanUseCheck(ChemistAbilities::equipment);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            // The raw cast lets the returned list be iterated as LivingEntity; an empty list still
            // leads to the particles, the sound and the cooldown.
            for (LivingEntity target : (List<LivingEntity>) (List) AkumaAim.around(entity, AROUND, INSTANCE.get())) {
                // Halving uses integer division, so 80 becomes 40 and an odd value such as 81
                // would also become 40.
                int lost = StrongBodies.is(target) ? LOST / 2 : LOST;
                // The first effect uses amplifier 0 and the second uses amplifier 1, both for the
                // same lost duration and with the user as the source.
                target.m_147207_(new MobEffectInstance(MobEffects.f_19610_, lost, 0), entity);
                target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, lost, 1), entity);
            }
            level.m_8767_(ParticleTypes.f_123755_, entity.m_20185_(), entity.m_20186_() + 0.8, entity.m_20189_(),
                    120, 1.8, 0.8, 1.8, 0.01);
            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1.2F, 0.7F);
            this.animationComponent.start(entity, ModAnimations.RAISE_ARMS, 8);
            // Like the effects, the cooldown only starts inside the server-level branch.
            this.cooldownComponent.startCooldown(entity, COOLDOWN);
        }
    }
}
