/*
 * Defines a profession ability whose only can-use check is LumberjackAbilities.axe. It hits each
 * entity AkumaAim.around returns near the user and shoves it outward. It needs no aimed target, so
 * the use event runs straight on the server level: damage and a shove for each entity, then
 * particles, sound, a spin animation and the cooldown.
 */
package com.garrezo.inocruise.farming.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DealDamageComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.RangeComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.AbilityHelper;
import xyz.pixelatedw.mineminenomi.init.ModAnimations;

public class WhirlingAxeAbility extends Ability {
    public static final float AROUND = 3.5F;
    public static final float DAMAGE = 12.0F;
    public static final float COOLDOWN = 200.0F;
    /**
     * PUSH and LIFT are passed to AkumaMotion.shoveAlong as its last two arguments. Neither
     * appears in the tooltip, unlike AROUND, DAMAGE and COOLDOWN.
     */
    private static final double PUSH = 1.1;
    private static final double LIFT = 0.35;
    public static final RegistryObject<AbilityCore<WhirlingAxeAbility>> INSTANCE = CruiseRegistry.registerAbility("whirling_axe", "Whirling Axe", (ResourceLocation id, String name) -> {
        Component[] DESCRIPTION = AbilityHelper.registerDescriptionText("inocruise", id, new Pair[]{ImmutablePair.of("With an axe in hand spin on yourself. Every enemy around you is hit and thrown back", null)});
        return (new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, WhirlingAxeAbility::new)).addDescriptionLine(DESCRIPTION).addAdvancedDescriptionLine(new AbilityDescriptionLine.IDescriptionLine[]{AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN), DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)), RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE), AkumaSourceTooltip.iconless()}).setIcon(new ResourceLocation("inocruise", "textures/abilities/whirling_axe.png")).setSourceType(new SourceType[]{SourceType.BLUNT}).setSourceHakiNature(SourceHakiNature.IMBUING).setUnlockCheck(LumberjackAbilities.node("whirling_axe")).build("inocruise");
    });
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public WhirlingAxeAbility(AbilityCore<WhirlingAxeAbility> core) {
        super(core);
        this.addComponents(new AbilityComponent[]{this.dealDamageComponent, this.animationComponent});
        // Only the axe check guards use. There is no seen check, so the ability can be used with
        // nobody in range.
        this.addCanUseCheck(LumberjackAbilities::axe);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        if (entity.m_9236_() instanceof ServerLevel level) {
            // Each entity AkumaAim.around returns within AROUND (3.5 blocks) is hit and shoved. An
            // empty list leaves only the effects and cooldown.
            for(LivingEntity target : AkumaAim.around(entity, AROUND, INSTANCE.get())) {
                // Each entity takes LumberjackAbilities.damage applied to DAMAGE (12) before it is
                // shoved, so damage comes first in every iteration.
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, LumberjackAbilities.damage(entity, DAMAGE));
                // push each target horizontally away from the user
                AkumaMotion.shoveAlong(target, target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1.0, 0.0, 1.0), PUSH, LIFT);
            }
            // The two AROUND * 0.4 arguments work out to 3.5 × 0.4 = 1.4 each, so this spread
            // tracks AROUND if it changes. The effects centre on the user, not on any target.
            level.m_8767_(ParticleTypes.f_123766_, entity.m_20185_(), entity.m_20227_(0.6), entity.m_20189_(), 8, AROUND * 0.4, 0.1, AROUND * 0.4, 0.0);
            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.7F);
            this.animationComponent.start(entity, ModAnimations.YAW_SPIN, 12);
            // The cooldown starts on every server-side use, whether or not anyone was hit.
            this.cooldownComponent.startCooldown(entity, COOLDOWN);
        }
    }
}
