/*
 * Defines each kind of thrown brew and runs its burst. burst plays the kind's particles and sound
 * at the impact point, calls affect on every living entity in reach except the thrower, then calls
 * onBlocks at the burst's block. The thrower's talents widen the reach and lengthen the effects
 * the burst gave; a null thrower gets no bonus. Every constant supplies its own affect, and only
 * FREEZE overrides onBlocks.
 */
package com.garrezo.inocruise.chemistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A thrown brew. Its burst affects every living entity in reach except the
 * thrower, with particles and a sound of its own kind.
 */
public enum BallKind
{
    /** Poisons whoever it touches. */
    POISON(SoundEvents.f_12436_, new DustParticleOptions(new Vector3f(0.55F, 0.2F, 0.65F), 1.4F))
    {
        @Override
        void affect(LivingEntity target)
        {
            // Lasts 120 ticks at amplifier 1.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 120, 1));
        }
    },

    /** Burns entities in the burned_by_salt tag hard, some mob types lighter, and slows all. */
    SALT(SoundEvents.f_12331_, ParticleTypes.f_123790_)
    {
        @Override
        void affect(LivingEntity target)
        {
            // Tagged entities take 12 damage and skip the mob-type check; other entities of the
            // two listed mob types take 6. Every target then gets the 80-tick effect, damaged or
            // not.
            if (target.m_6095_().m_204039_(SALTED))
            {
                target.m_6469_(target.m_269291_().m_269425_(), 12.0F);
            }
            else if (target.m_6336_() == MobType.f_21641_ || target.m_6336_() == MobType.f_21644_)
            {
                target.m_6469_(target.m_269291_().m_269425_(), 6.0F);
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
        }
    },

    /** Mist that heavily slows and weakens whoever it touches. */
    SLEEP(SoundEvents.f_12436_, new DustParticleOptions(new Vector3f(0.45F, 0.38F, 0.78F), 1.6F))
    {
        @Override
        void affect(LivingEntity target)
        {
            // All three effects last 160 ticks, so they end together unless the lasting talent
            // stretches them.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 3));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 160, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 1));
        }
    },

    /** Cold mist: slows, freezes those who can freeze, and ices nearby still water. */
    FREEZE(SoundEvents.f_11983_, ParticleTypes.f_175821_)
    {
        @Override
        void affect(LivingEntity target)
        {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 3));
            // Only entities that can freeze get frozen ticks.
            if (target.m_142079_())
            {
                // Frozen ticks are raised to the freeze threshold plus FROZEN_TICKS but never
                // lowered. With a threshold of 140, the count becomes 300 unless it is already
                // higher.
                target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + FROZEN_TICKS));
            }
        }

        @Override
        void onBlocks(ServerLevel level, BlockPos centre)
        {
            // Scans a box from two blocks below to one above the centre, five wide each way. The
            // squared-distance limit of 6.25 (2.5 squared) trims the corners: an offset of (2,0,2)
            // gives 8 and is skipped, while (2,0,1) gives 5 and passes.
            BlockPos.m_121940_(centre.m_7918_(-2, -2, -2), centre.m_7918_(2, 1, 2)).forEach(pos ->
            {
                // Only still source water with air directly above it is changed.
                if (pos.m_123331_(centre) <= 6.25
                        && level.m_6425_(pos).m_192917_(Fluids.f_76193_)
                        && level.m_6425_(pos).m_76170_()
                        && level.m_8055_(pos.m_7494_()).m_60795_())
                {
                    level.m_46597_(pos, Blocks.f_50449_.m_49966_());
                    // Schedules a block tick 60 to 119 ticks later, since the bound-60 roll yields
                    // 0 to 59.
                    level.m_186460_(pos, Blocks.f_50449_, 60 + level.f_46441_.m_188503_(60));
                }
            });
        }
    };

    /** Entities that take full damage from a salt burst. */
    public static final TagKey<EntityType<?>> SALTED = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("inocruise", "burned_by_salt"));

    /**
     * Base burst reach in blocks, before the wide_burst talent is added.
     */
    public static final double RADIUS = 2.5;
    /**
     * Ticks added past the freeze threshold by a FREEZE burst.
     */
    public static final int FROZEN_TICKS = 160;

    private final SoundEvent sound;

    private final ParticleOptions particle;

    BallKind(SoundEvent sound, ParticleOptions particle)
    {
        this.sound = sound;
        this.particle = particle;
    }

    /**
     * Called once for each entity in reach, before the lasting talent scales what it gave.
     */
    abstract void affect(LivingEntity target);

    /** Extra effect on the blocks around the burst; none by default. */
    void onBlocks(ServerLevel level, BlockPos centre)
    {
    }

    public void burst(ServerLevel level, Vec3 at, @Nullable Entity thrower)
    {
        // A null or non-player thrower adds no reach and no lasting, so the radius stays 2.5 and
        // the multiplier 1.0.
        double radius = RADIUS + ChemistTalents.reach(thrower);
        float lasting = ChemistTalents.lasting(thrower);

        // Spawns 40 particles spread half the radius horizontally and 0.5 vertically.
        level.m_8767_(particle, at.f_82479_, at.f_82480_, at.f_82481_, 40,
                radius / 2, 0.5, radius / 2, 0.02);
        // Pitch varies randomly between 0.9 and 1.1.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound,
                SoundSource.NEUTRAL, 1.0F, 0.9F + level.f_46441_.m_188501_() * 0.2F);

        // The brew is safe to its thrower; everyone else in reach is not.
        for (LivingEntity target : level.m_45976_(LivingEntity.class,
                new AABB(at, at).m_82400_(radius)))
        {
            // The box only gathers candidates. This test measures from the entity's position and
            // adds its width, so with radius 2.5 an entity 0.6 wide is hit up to 3.1 away.
            if (target != thrower && target.m_6084_()
                    && target.m_20182_().m_82554_(at) <= radius + target.m_20205_())
            {
                // Snapshot what lingers, so the lasting talent lengthens only
                // the effects the burst itself caused or renewed.
                Map<MobEffect, Integer> before = new HashMap<>();
                target.m_21220_().forEach(effect -> before.put(effect.m_19544_(), effect.m_19557_()));
                affect(target);

                // A multiplier of 1.0 or less leaves durations as affect set them.
                if (lasting > 1.0F)
                {
                    // Iterates over a copy because adding effects changes the live effect
                    // collection.
                    for (MobEffectInstance given : List.copyOf(target.m_21220_()))
                    {
                        // An effect absent before counts as 0, so new effects qualify. An effect
                        // the target already had for as long or longer is left unscaled.
                        if (before.getOrDefault(given.m_19544_(), 0) < given.m_19557_())
                        {
                            // Re-adds the effect with the same amplifier and a scaled duration:
                            // 120 ticks with lasting 1.5 becomes 180.
                            target.m_7292_(new MobEffectInstance(given.m_19544_(),
                                    Math.round(given.m_19557_() * lasting), given.m_19564_()));
                        }
                    }
                }
            }
        }

        // Block effects run after every entity has been handled, centred on the block containing
        // the hit point.
        onBlocks(level, BlockPos.m_274446_(at));
    }
}
