/*
 * Farmer ability that lands one hoe strike on the first fightable entity in sight within 4 blocks
 * and knocks it upward. Two can-use checks run in order: a hoe in either hand, then a target in
 * sight through FarmerAbilities.seen, which only the server enforces. The use event repeats the
 * same target search, deals damage raised by talents through the shared burst helper and shoves
 * the target upward. It then plays particles, sound and animation and starts the cooldown.
 */
package com.garrezo.inocruise.farming.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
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
 * Hay Maker. A flat uppercut that strikes what you look at and throws it skyward.
 */
public class HayMakerAbility extends Ability {

    /**
     * Used by the tooltip, the can-use check and the search at use time, so all three agree on the
     * range.
     */
    public static final float REACH = 4.0F;
    /**
     * Raw base. The actual hit adds the farmer ability_damage bonus before scaling, so a bonus of
     * 0.5 turns 20 into 30 before scaling.
     */
    public static final float DAMAGE = 20.0F;
    public static final float COOLDOWN = 200.0F;
    /**
     * Passed as the last argument of the upward shove.
     */
    private static final double LIFT = 1.0;

    public static final RegistryObject<AbilityCore<HayMakerAbility>> INSTANCE = CruiseRegistry.registerAbility("hay_maker", "Hay Maker", (id, lang) ->
            new AbilityCore.Builder<>(id, lang, ProfessionAbilities.CATEGORY, HayMakerAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            ImmutablePair.of("With a hoe in hand strike the enemy you look at from below. It hurts them a lot and throws them up in the air", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            RangeComponent.getTooltip(REACH, RangeComponent.RangeType.LINE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/hay_maker.png"))
                    .setSourceType(SourceType.BLUNT)
                    .setSourceHakiNature(SourceHakiNature.IMBUING)
                    .setUnlockCheck(FarmerAbilities.node("hay_maker"))
                    .build("inocruise"));

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public HayMakerAbility(AbilityCore<HayMakerAbility> core) {
        super(core);

        this.addComponents(this.dealDamageComponent, this.animationComponent);
        this.addCanUseCheck(FarmerAbilities::hoe);
        // Runs after the hoe check. On the client it always succeeds, so only the server rejects a
        // use when there is nothing to hit.
        this.addCanUseCheck((entity, ability) -> FarmerAbilities.seen(entity, REACH, INSTANCE.get()));
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // The target is looked up again because the can-use check returns only a Result. The
        // result can differ from the earlier search, hence the null check below.
        LivingEntity target = FarmerAbilities.target(entity, REACH, INSTANCE.get());
        // Returns on the client or when no target is found now. Damage, effects and cooldown
        // therefore happen only on the server with a target.
        if (!(entity.m_9236_() instanceof ServerLevel level) || target == null) {
            return;
        }

        AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, FarmerAbilities.damage(entity, DAMAGE));
        // Shoves the target along the unit up vector.
        AkumaMotion.shoveAlong(target, new Vec3(0.0, 1.0, 0.0), 0.0, LIFT);

        // Twenty particles at half the target's height, spread 0.3 horizontally and 0.6
        // vertically, with speed 0.3.
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.5), target.m_20189_(), 20, 0.3, 0.6, 0.3, 0.3);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.2F, 0.7F);
        this.animationComponent.start(entity, ModAnimations.DOWNWARD_SLASH, 10);
        // The cooldown is reached only on the server path with a target, after the hit.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
