/*
 * Defines a self-heal ability. On the server level it heals the user by HEAL, removes two effects,
 * plays particles, a sound and an animation, and starts the cooldown. It has no targets or damage,
 * so the only component added is the animation one and the source type is FRIENDLY. The shared
 * chemist check requires the Experiment Equipment for use, and the field_dressing chemist talent
 * is needed to unlock it.
 */
package com.garrezo.inocruise.chemistry.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.RegistryObject;

import org.apache.commons.lang3.tuple.ImmutablePair;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AnimationComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

/**
 * Field Dressing — self-support: heal {@link #HEAL} health and shake off
 * poison and wither. Needs the Experiment Equipment in the inventory.
 */
public class FieldDressingAbility extends Ability {

    /**
     * Health restored per use; the description casts it to int, so 10F appears as 10.
     */
    public static final float HEAL = 10F;
    /**
     * Passed both to the tooltip and to startCooldown, so one value controls both.
     */
    public static final float COOLDOWN = 500;

    /**
     * Registered once under field_dressing; the description text is built from HEAL at
     * registration time.
     */
    public static final RegistryObject<AbilityCore<FieldDressingAbility>> INSTANCE = CruiseRegistry.registerAbility(
            "field_dressing",
            "Field Dressing",
            (id, name) -> new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, FieldDressingAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            ImmutablePair.of("With your Experiment Equipment in your bag dress your wounds. "
                                    + "You get " + (int) HEAL + " health back and are cured of poison and wither", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/field_dressing.png"))
                    .setSourceType(SourceType.FRIENDLY)
                    .setSourceHakiNature(SourceHakiNature.SPECIAL)
                    .setUnlockCheck(ChemistAbilities.node("field_dressing"))
                    .build("inocruise"));

    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public FieldDressingAbility(AbilityCore<FieldDressingAbility> core) {
        super(core);
        this.addComponents(this.animationComponent);
        // Non-players, and players without the equipment item, are refused before onUseEvent runs.
        this.addCanUseCheck(ChemistAbilities::equipment);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The heal, the effect removal, the feedback and the cooldown all sit inside the
        // server-level branch, so on any other level the use event changes nothing and no cooldown
        // starts.
        if (entity.m_9236_() instanceof ServerLevel level) {
            // The heal is applied before the two effect removals; a removal has nothing to do if
            // that effect is absent.
            entity.m_5634_(HEAL);
            entity.m_21195_(MobEffects.f_19614_);
            entity.m_21195_(MobEffects.f_19615_);
            level.m_8767_(ParticleTypes.f_123748_, entity.m_20185_(), entity.m_20227_(0.6), entity.m_20189_(), 24, 0.4, 0.6, 0.4, 0);
            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11770_, SoundSource.PLAYERS, 1.0F, 1.2F);
            this.animationComponent.start(entity, ModAnimations.CROSSED_ARMS, 10);
            // The cooldown starts last, after the heal and the feedback.
            this.cooldownComponent.startCooldown(entity, COOLDOWN);
        }
    }
}
