/*
 * Farmer ability that damages every fightable entity within 4 blocks whose horizontal direction
 * falls inside a cone in front of the user. The only can-use check is a hoe in either hand; there
 * is no target requirement, so a swing at nothing still plays effects and starts the cooldown. The
 * use event runs only on the server. It gathers candidates with AkumaAim.around, filters them by a
 * dot product against the user's yaw direction and damages each match separately. It then plays
 * the sweep effects and starts the cooldown.
 */
package com.garrezo.inocruise.farming.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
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
 * Reap. A wide hoe sweep for flat (scaled) damage against every enemy in front of the user
 * within reach.
 */
public class ReapAbility extends Ability {

    public static final float REACH = 4.0F;
    public static final float DAMAGE = 14.0F;
    public static final float COOLDOWN = 180.0F;
    /**
     * Minimum cosine between the facing and the target direction. A value of 0.5 means 60 degrees
     * on each side, a 120-degree sweep.
     */
    private static final double HALF_SWEEP = 0.5;

    public static final RegistryObject<AbilityCore<ReapAbility>> INSTANCE = CruiseRegistry.registerAbility("reap", "Reap", (id, lang) ->
            new AbilityCore.Builder<>(id, lang, ProfessionAbilities.CATEGORY, ReapAbility::new)
                    .addDescriptionLine(AbilityHelper.registerDescriptionText("inocruise", id,
                            ImmutablePair.of("With a hoe in hand sweep wide before you. Every enemy in front of you within 4 blocks is hit", null)))
                    .addAdvancedDescriptionLine(AbilityDescriptionLine.NEW_LINE,
                            CooldownComponent.getTooltip(COOLDOWN),
                            DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                            RangeComponent.getTooltip(REACH, RangeComponent.RangeType.AOE),
                            AkumaSourceTooltip.iconless())
                    .setIcon(new ResourceLocation("inocruise", "textures/abilities/reap.png"))
                    .setSourceType(SourceType.SLASH)
                    .setSourceHakiNature(SourceHakiNature.IMBUING)
                    .setUnlockCheck(FarmerAbilities.node("reap"))
                    .build("inocruise"));

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public ReapAbility(AbilityCore<ReapAbility> core) {
        super(core);

        this.addComponents(this.dealDamageComponent, this.animationComponent);
        this.addCanUseCheck(FarmerAbilities::hoe);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // On the client the event does nothing. Damage, effects and cooldown all come from the
        // server.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Pitch is fixed at 0, so facing is a horizontal unit vector taken from yaw alone. Looking
        // up or down therefore never narrows the sweep.
        Vec3 facing = Vec3.m_82498_(0.0F, entity.m_146908_());
        for (LivingEntity target : AkumaAim.around(entity, REACH, INSTANCE.get())) {
            // Horizontal offset only; targets standing on the user count as in front
            Vec3 to = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // A near-zero offset has no usable direction, so it is hit outright. With facing
            // (0,0,1), offset (2,0,2) normalises to about (0.71,0,0.71), giving dot 0.71, which
            // passes. Offset (3,0,1) gives dot about 0.32 and is skipped.
            if (to.m_82556_() < 1.0E-4 || to.m_82541_().m_82526_(facing) >= HALF_SWEEP) {
                // Damage is worked out again for each target with the farmer bonus; base 14 with a
                // bonus of 0.2 is 16.8 before scaling.
                AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target, FarmerAbilities.damage(entity, DAMAGE));
            }
        }

        // The effect centre sits 2 blocks ahead along the facing, halfway through the 4-block
        // reach.
        Vec3 center = entity.m_20182_().m_82549_(facing.m_82490_(2.0));
        // Six particles at 60% of the user's height, spread 1.2 across both horizontal axes and
        // 0.1 vertically, with zero speed.
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, entity.m_20227_(0.6), center.f_82481_, 6, 1.2, 0.1, 1.2, 0.0);
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.9F);
        this.animationComponent.start(entity, ModAnimations.YAW_SPIN, 8);
        // The cooldown starts even when the loop hit nobody.
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
