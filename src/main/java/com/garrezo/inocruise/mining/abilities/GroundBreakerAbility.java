/*
 * Builds a miner ability that sends a level shock wave straight ahead of the user, damaging and
 * shoving each living target it crosses. onUseEvent samples LENGTH points one block apart along
 * the user's facing. At each point it gathers targets from a box into one ordered set and spawns
 * dust taken from the block under the user. Only after the whole line is scanned are targets
 * damaged and pushed, so overlapping boxes never hit anyone twice. The sound, the swing animation
 * and the cooldown follow last. The whole use event is skipped on anything but a ServerLevel.
 */
package com.garrezo.inocruise.mining.abilities;

import com.garrezo.akumalib.api.professions.talents.ProfessionAbilities;
import com.garrezo.akumalib.util.AkumaAbilityHelper;
import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.AkumaMotion;
import com.garrezo.akumalib.util.AkumaSourceTooltip;
import com.garrezo.inocruise.util.CruiseRegistry;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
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
 * Ground Breaker: with a pickaxe in hand a shock wave runs {@link #LENGTH} blocks straight
 * ahead, hurting and throwing up every enemy in its path.
 */
public class GroundBreakerAbility extends Ability {
    /**
     * Number of sample points. Since i runs from 1 to 8, the user's own spot is never sampled.
     */
    public static final int LENGTH = 8;
    /**
     * Base damage, raised per target by the miner ability_damage talents and then scaled in
     * MinerAbilities.damage.
     */
    public static final float DAMAGE = 14.0F;
    public static final float COOLDOWN = 240.0F;
    /**
     * Half-size of each sample box, making it 2 blocks wide and deep. Its height runs from HALF
     * below to HALF + 1 above the point, so a point at y 64 checks y 63 to 66.
     */
    private static final double HALF = 1.0d;
    /**
     * PUSH and LIFT are passed to shoveAlong together with the wave's direction for every target
     * hit.
     */
    private static final double PUSH = 0.3d;
    private static final double LIFT = 0.7d;

    /**
     * Registered under id ground_breaker. The unlock check passes only for a Player holding the
     * miner ground_breaker bonus.
     */
    public static final RegistryObject<AbilityCore<GroundBreakerAbility>> INSTANCE =
            CruiseRegistry.registerAbility("ground_breaker", "Ground Breaker",
                    (id, name) -> {
                        var desc = AbilityHelper.registerDescriptionText("inocruise", id,
                                ImmutablePair.of(
                                        "With a pickaxe in hand strike the ground. A shock wave runs "
                                                + LENGTH + " blocks straight ahead. Every enemy on its way is hit and thrown up",
                                        null));
                        return new AbilityCore.Builder<>(id, name, ProfessionAbilities.CATEGORY, GroundBreakerAbility::new)
                                .addDescriptionLine(desc)
                                .addAdvancedDescriptionLine(
                                        AbilityDescriptionLine.NEW_LINE,
                                        CooldownComponent.getTooltip(COOLDOWN),
                                        DealDamageComponent.getTooltip(AkumaAbilityHelper.scaledDamage(DAMAGE)),
                                        RangeComponent.getTooltip(LENGTH, RangeComponent.RangeType.LINE),
                                        AkumaSourceTooltip.iconless())
                                .setIcon(new ResourceLocation("inocruise",
                                        "textures/abilities/ground_breaker.png"))
                                .setSourceType(SourceType.BLUNT, SourceType.INDIRECT)
                                .setSourceHakiNature(SourceHakiNature.SPECIAL)
                                .setUnlockCheck(MinerAbilities.node("ground_breaker"))
                                .build("inocruise");
                    });

    private final DealDamageComponent dealDamageComponent = new DealDamageComponent(this);
    private final AnimationComponent animationComponent = new AnimationComponent(this);

    public GroundBreakerAbility(AbilityCore<GroundBreakerAbility> core) {
        super(core);
        this.addComponents(this.dealDamageComponent, this.animationComponent);
        // Needs a PickaxeItem in the main or off hand, otherwise it fails with the needs_pickaxe
        // message.
        this.addCanUseCheck(MinerAbilities::pickaxe);
        this.addUseEvent(this::onUseEvent);
    }

    public void onUseEvent(LivingEntity entity, IAbility ability) {
        // Returns before any scan, damage or cooldown when the level is not a ServerLevel.
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;

        Vec3 look = Vec3.m_82498_(0.0F, entity.m_146908_()); // horizontal
        // Reads the block state one block below the user's position, to colour the dust along the
        // wave.
        BlockState floor = level.m_8055_(entity.m_20183_().m_7495_());
        // When that block state passes the test, a fixed particle type is used. Otherwise block
        // particles of that floor state are used.
        ParticleOptions dust = floor.m_60795_()
                ? ParticleTypes.f_123759_
                : new BlockParticleOption(ParticleTypes.f_123794_, floor);

        // Neighbouring boxes are 2 wide but only 1 apart, so they overlap. The set drops
        // duplicates and keeps the order of discovery, so targets are hit in order along the line.
        Set<LivingEntity> hit = new LinkedHashSet<>();
        for (int i = 1; i <= LENGTH; i++) {
            // The ith sample lies at the user's position plus the facing vector times i, reaching
            // out to 8 steps.
            Vec3 point = entity.m_20182_().m_82549_(look.m_82490_(i));
            hit.addAll(AkumaAim.within(entity,
                    new AABB(point.f_82479_ - HALF, point.f_82480_ - HALF, point.f_82481_ - HALF,
                            point.f_82479_ + HALF, point.f_82480_ + HALF + 1.0d, point.f_82481_ + HALF),
                    INSTANCE.get()));
            // One dust puff per sample point, just above its height, so the wave shows even where
            // no one is hit.
            level.m_8767_(dust, point.f_82479_, point.f_82480_ + 0.1d, point.f_82481_, 14, 0.4, 0.15, 0.4, 0.1);
        }

        for (LivingEntity target : hit) {
            // Each target in the set is damaged once, with damage computed from the user's
            // talents.
            AkumaAbilityHelper.hurtBurst(this.dealDamageComponent, entity, target,
                    MinerAbilities.damage(entity, DAMAGE));
            // The shove uses the same facing vector as the scan, so targets are pushed away along
            // the wave.
            AkumaMotion.shoveAlong(target, look, PUSH, LIFT);
        }
        level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12442_, SoundSource.PLAYERS, 1.6F, 0.5F);

        // The animation and cooldown start after all hits, and they run even when the set is
        // empty.
        this.animationComponent.start(entity, ModAnimations.DOWNWARD_SLASH, 10);
        this.cooldownComponent.startCooldown(entity, COOLDOWN);
    }
}
