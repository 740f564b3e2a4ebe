/*
 * Marks one entity in sight for a set time in a single use, with no continuous phase. The use
 * event picks the first fightable entity within reach and records the mark through
 * HunterAbilities, with a length raised by talents. It then gives the target a visible effect of
 * the same length and starts the cooldown at once. HunterAbilities applies the damage bonus
 * itself, when the marking hunter hurts the target.
 */
package com.garrezo.inocruise.hunting.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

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
 * Hunter ability: marks the enemy in sight within {@link #REACH} for {@link #LASTS}
 * ticks. The marked enemy gets a visible effect and takes more damage from the
 * marking hunter (see {@link HunterAbilities#MARK_BONUS}).
 */
public class HuntersMarkAbility extends Ability
{
    public static final float REACH = 24.0F;
    /**
     * Base length in ticks; 400 is the 20 seconds named in the description. It is an int because
     * both the mark and the effect take whole ticks.
     */
    public static final int LASTS = 400;
    public static final float COOLDOWN = 600.0F;

    public static final RegistryObject<AbilityCore<HuntersMarkAbility>> INSTANCE = CruiseRegistry.registerAbility("hunters_mark", "Hunter's Mark", (id, name) ->
    {
        var desc = AbilityHelper.registerDescriptionText("inocruise", id,
                ImmutablePair.of("Mark the enemy you look at for 20 seconds."
                        + " You see them through walls and your blows do 15 percent more to them", null));
        // ContinuousComponent is used here only for its tooltip, to show the length; the ability
        // adds no such component.
        return new AbilityCore.Builder<HuntersMarkAbility>(id, name, ProfessionAbilities.CATEGORY, HuntersMarkAbility::new)
                .addDescriptionLine(desc)
                .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                        CooldownComponent.getTooltip(COOLDOWN),
                        ContinuousComponent.getTooltip(LASTS),
                        RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                        AkumaSourceTooltip.iconless())
                .setIcon(new ResourceLocation("inocruise", "textures/abilities/hunters_mark.png"))
                .setSourceType(SourceType.INDIRECT)
                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                .setUnlockCheck(HunterAbilities.node("hunters_mark"))
                .build("inocruise");
    });

    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public HuntersMarkAbility(AbilityCore<HuntersMarkAbility> core)
    {
        super(core);
        this.addComponents(this.animationComponent);
        // On the server the check fails when nothing fightable is in sight within REACH; the use
        // event still returns on a null target.
        this.addCanUseCheck((entity, ability) -> HunterAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability)
    {
        var target = HunterAbilities.target(entity, REACH, INSTANCE.get());

        if (!(entity.m_9236_() instanceof ServerLevel world) || target == null)
            return;

        // Talents lengthen the mark.
        int lasts = HunterAbilities.markTicks(entity, LASTS);
        // Marks are kept per target, so a new mark replaces any earlier one on the same entity,
        // including one from another hunter. The mark ends at the level's game time plus lasts;
        // with a 0.25 mark-length talent that is 400 * 1.25 = 500 ticks.
        HunterAbilities.mark(entity, target, lasts);
        // The effect gets the same tick count so it ends about when the mark does; its flags hide
        // the particles but show the icon.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19619_, lasts, 0, false, false, true), entity);

        world.m_5594_(null, target.m_20183_(), SoundEvents.f_11686_,
                SoundSource.PLAYERS, 0.8F, 0.6F);
        this.animationComponent.start(entity, ModAnimations.POINT_RIGHT_ARM, 8);
        // The cooldown starts here because nothing runs after the use event.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
