/*
 * Defines a profession ability that hurts and roots a looked-at target and the entities around it.
 * It can only be used after FarmerAbilities.hoe and a FarmerAbilities.seen check at REACH both
 * pass. The registry lambda builds the AbilityCore with tooltip lines, icon, damage source
 * settings and unlock node, and the constructor wires the checks to the use event. On use,
 * FarmerAbilities.target finds the target again. AkumaAim.within gathers the entities near it, and
 * each one is hurt and given MOVEMENT_BLOCKED. The effects, animation and cooldown follow.
 */
package com.garrezo.inocruise.farming.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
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
import xyz.pixelatedw.mineminenomi.init.ModEffects;

public class ThornPatchAbility extends Ability {
    /**
     * REACH (10) is only passed to FarmerAbilities.seen and FarmerAbilities.target. The tooltip
     * does not show it; its range line shows AROUND as an AOE instead.
     */
    public static final float REACH = 10.0F;
    public static final float AROUND = 3.0F;
    public static final float DAMAGE = 10.0F;
    /**
     * HELD is a MobEffectInstance duration in ticks, so 40 is 2 seconds at 20 ticks per second. It
     * is halved to 20 by integer division for entities StrongBodies.is accepts, and an odd value
     * would round down.
     */
    public static final int HELD = 40;
    public static final float COOLDOWN = 240.0F;
    /**
     * The lambda receives the registry id and display name and returns the built core. The
     * tooltip's damage line comes from AkumaAbilityHelper.scaledDamage(DAMAGE), while the real hit
     * uses FarmerAbilities.damage, which is a separate calculation.
     */
    public static final RegistryObject<AbilityCore<ThornPatchAbility>> INSTANCE = CruiseRegistry.registerAbility("thorn_patch", "Thorn Patch", (ResourceLocation id, String name) -> {
        Component[] DESCRIPTION = AbilityHelper.registerDescriptionText("inocruise", id, new Pair[]{ImmutablePair.of("With a hoe in hand make thorns grow under the enemy you look at. He and every enemy within 3 blocks of him are hurt and held for 2 seconds. A player or a boss is held half as long", null)});
        // Keep the "3 blocks" and "2 seconds" in the description matching AROUND and HELD.
        return (new AbilityCore.Builder(id, name, ProfessionAbilities.CATEGORY, ThornPatchAbility::new)).addDescriptionLine(DESCRIPTION).addAdvancedDescriptionLine(new AbilityDescriptionLine.IDescriptionLine[]{AbilityDescriptionLine.NEW_LINE, CooldownComponent.getTooltip(COOLDOWN), DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)), ContinuousComponent.getTooltip(HELD), RangeComponent.getTooltip(AROUND, RangeComponent.RangeType.AOE), AkumaSourceTooltip.iconless()}).setIcon(new ResourceLocation("inocruise", "textures/abilities/thorn_patch.png")).setSourceType(new SourceType[]{SourceType.INDIRECT}).setSourceHakiNature(SourceHakiNature.SPECIAL).setUnlockCheck(FarmerAbilities.node("thorn_patch")).build("inocruise");
    });
    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public ThornPatchAbility(AbilityCore<ThornPatchAbility> core) {
        super(core);
        // Both components are fields so that onUseEvent can call them. cooldownComponent is not
        // declared here and comes from Ability.
        this.addComponents(new AbilityComponent[]{this.dealDamageComponent, this.animationComponent});
        this.addCanUseCheck(FarmerAbilities::hoe);
        this.addCanUseCheck((entity, ability) -> FarmerAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The target is looked up again at use time, apart from the seen check, so a null result
        // is handled on its own. The method then returns before any damage, effect or cooldown.
        LivingEntity target = FarmerAbilities.target(entity, REACH, INSTANCE.get());
        if (entity.m_9236_() instanceof ServerLevel level) {
            if (target == null) {
                return;
            }
            // Every entity AkumaAim.within returns for the target's bounding box, grown by AROUND
            // (3 blocks) on each side, is hurt and held.
            for(LivingEntity caught : AkumaAim.within(entity, target.m_20191_().m_82400_(AROUND), INSTANCE.get())) {
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, caught, FarmerAbilities.damage(entity, DAMAGE));
                // The effect lasts HELD ticks, or HELD / 2 = 20 for StrongBodies.is matches, at
                // amplifier 0. The flags are ambient false, visible false and show icon true, and
                // the user is passed as the source.
                caught.m_147207_(new MobEffectInstance(ModEffects.MOVEMENT_BLOCKED.get(), StrongBodies.is(caught) ? HELD / 2 : HELD, 0, false, false, true), entity);
            }
            // The particles and sound are centred on the target, with the particles raised 0.2
            // above it. They run once per use however many entities were caught, even none.
            level.m_8767_(ParticleTypes.f_123749_, target.m_20185_(), target.m_20186_() + 0.2, target.m_20189_(), 60, 1.5, 0.3, 1.5, 0.0);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12456_, SoundSource.PLAYERS, 1.4F, 0.7F);
            this.animationComponent.start(entity, ModAnimations.DOWNWARD_SLASH, 10);
            // The cooldown starts last and only on the server path with a target, so a failed
            // lookup leaves the ability ready to use.
            this.cooldownComponent.startCooldown(entity, COOLDOWN);
        }
    }
}
