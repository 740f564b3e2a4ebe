package com.garrezo.inocruise.music;

import com.garrezo.inocruise.mixins.MobEffectInstanceAccessor;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeMod;

/**
 * The status effects the tunes give. Every one is beneficial and coloured by
 * its tune's family.
 */
public class TuneEffect extends MobEffect {

    public TuneEffect(Tune.Family family) {
        super(MobEffectCategory.BENEFICIAL, family.colour());
    }

    /**
     * Attribute modifiers scale with the strength of the tier.
     */
    @Override
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        // Amplifier 0 halves the modifier's amount, 1 keeps it, and 2 doubles it.
        return modifier.m_22218_() * Tune.strengthOf(amplifier);
    }

    /**
     * Lullaby of Mending: heals one point every {@link #EVERY} ticks at normal
     * strength, more often at stronger tiers.
     */
    public static class Mending extends TuneEffect {

        public static final int EVERY = 120;

        public Mending() {
            super(Tune.Family.HEALING);
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(1.0F);
            }
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // The interval is EVERY divided by the power: 240 ticks at amplifier 0, 120 at 1 and
            // 60 at 2. The floor of 1 keeps the modulus from being zero.
            return duration % Math.max(1, Math.round(EVERY / Tune.strengthOf(amplifier))) == 0;
        }
    }

    /**
     * Sea Shanty: raises swim speed by {@link #BONUS} at normal strength.
     */
    public static class Swimming extends TuneEffect {

        /**
         * The fixed UUID lets removal find the modifier that was added on apply.
         */
        public static final UUID MODIFIER = UUID.fromString("3f1b6a0e-5d2c-4c41-9d8e-7a2b91c4e102");
        /**
         * With MULTIPLY_TOTAL this comes to +25%, +50% and +100% for amplifiers 0 to 2.
         */
        public static final double BONUS = 0.5;

        public Swimming() {
            super(Tune.Family.MOVEMENT);
        }

        @Override
        public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            var swim = attributes.m_22146_(ForgeMod.SWIM_SPEED.get());
            // The attribute may be absent from this map, in which case nothing is added.
            if (swim != null) {
                // Clearing MODIFIER first means a reapplied effect replaces the earlier modifier
                // instead of adding a second one under the same UUID.
                swim.m_22120_(MODIFIER);
                swim.m_22118_(new AttributeModifier(MODIFIER, "Sea Shanty",
                        BONUS * Tune.strengthOf(amplifier), AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            super.m_6385_(entity, attributes, amplifier);
        }

        @Override
        public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            var swim = attributes.m_22146_(ForgeMod.SWIM_SPEED.get());
            if (swim != null) {
                swim.m_22120_(MODIFIER);
            }
            super.m_6386_(entity, attributes, amplifier);
        }
    }

    /**
     * Heartening Ballad: absorption as a share of maximum health while it lasts.
     * The amount given is stored on the entity, so removal takes back exactly
     * what was granted.
     */
    public static class Heartening extends TuneEffect {

        /** The absorption the ballad gives, as a share of the wearer's maximum health. */
        private static final float[] SHARE = { 0.20F, 0.30F, 0.40F };
        private static final String GIVEN = "inocruise_ballad";

        public Heartening() {
            super(Tune.Family.HEALING);
        }

        /** The share of the wearer's maximum health an amplifier's ballad gives. */
        public static float share(int amplifier) {
            // The amplifier is clamped to 0..2, so higher amplifiers give 40%.
            return SHARE[Math.max(0, Math.min(SHARE.length - 1, amplifier))];
        }

        @Override
        public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            // With m_21233_ at 20, this gives 4 at amplifier 0, 6 at 1 and 8 at 2.
            float given = entity.m_21233_() * share(amplifier);
            entity.getPersistentData().m_128350_(GIVEN, given);
            entity.m_7911_(entity.m_6103_() + given);
            super.m_6385_(entity, attributes, amplifier);
        }

        @Override
        public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            float given = entity.getPersistentData().m_128441_(GIVEN)
                    ? entity.getPersistentData().m_128457_(GIVEN)
                    // fall back to the share for the amplifier
                    : entity.m_21233_() * share(amplifier);
            // The key is cleared so a later removal does not take back this grant a second time.
            entity.getPersistentData().m_128473_(GIVEN);
            // Floored at 0, so taking back more than remains leaves none rather than a negative
            // amount.
            entity.m_7911_(Math.max(0, entity.m_6103_() - given));
            super.m_6386_(entity, attributes, amplifier);
        }
    }

    /**
     * Moonlight Serenade: keeps night vision on the wearer while it lasts.
     */
    public static class Moonlight extends TuneEffect {

        /**
         * SIGHT is far longer than the 20-tick refresh, so night vision never lapses while the
         * serenade lasts. Removal uses the same bound to recognise this grant.
         */
        private static final int SIGHT = 400;

        public Moonlight() {
            super(Tune.Family.LOST);
        }

        /** Night vision, refreshed every second. */
        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19611_, SIGHT, 0, true, false, false));
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            return duration % 20 == 0;
        }

        @Override
        public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            super.m_6386_(entity, attributes, amplifier);
            MobEffectInstance sight = entity.m_21124_(MobEffects.f_19611_);
            // Remove night vision only if it matches the one this effect gives
            if (sight != null && sight.m_19571_() && sight.m_19557_() <= SIGHT) {
                entity.m_21195_(MobEffects.f_19611_);
            }
        }
    }

    /**
     * Keeps the wearer's air supply full.
     */
    public static class Breath extends TuneEffect {

        public Breath() {
            super(Tune.Family.LOST);
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            if (entity.m_20146_() < entity.m_6062_()) {
                entity.m_20301_(entity.m_6062_());
            }
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Checked every tick, so the air supply is topped up whenever it falls below m_6062_.
            return true;
        }
    }

    /**
     * Makes the wearer's harmful effects that are not infinite run out twice as
     * fast.
     */
    public static class Fading extends TuneEffect {

        public Fading() {
            super(Tune.Family.LOST);
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier) {
            // The loop runs over a copy, so it does not walk the live collection while durations
            // change.
            for (MobEffectInstance active : List.copyOf(entity.m_21220_())) {
                // The > 1 bound leaves the last tick to the normal countdown, so the duration is
                // never set to 0 or below here. This effect is beneficial, so it is never sped up
                // itself.
                if (active.m_19544_().m_19483_() == MobEffectCategory.HARMFUL
                        && !active.m_267577_() && active.m_19557_() > 1) {
                    // one extra tick off, on top of the normal countdown
                    ((MobEffectInstanceAccessor) active)
                            .cruise$setDuration(active.m_19557_() - 1);
                }
            }
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Runs every tick. Together with the normal countdown, each harmful effect loses two
            // ticks per tick.
            return true;
        }
    }

    /**
     * An effect whose attribute modifiers keep their base amount at every
     * amplifier.
     */
    public static class Drums extends TuneEffect {

        public static final double ATTACK_SPEED = 0.15;
        public static final double KNOCKBACK_RESISTANCE = 0.5;

        public Drums() {
            super(Tune.Family.LOST);
        }

        @Override
        public double m_7048_(int amplifier, AttributeModifier modifier) {
            // Unlike the base class, this ignores the amplifier, so every tier gives the same
            // amount.
            return modifier.m_22218_();
        }
    }
}
