package com.garrezo.inocruise.chemistry;

import com.garrezo.akumalib.util.AkumaDevilFruits;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The Rumble effect: while the bearer is powered (morphed, or holding the Hito
 * Hito fruit) its attribute boosts are applied; otherwise they are taken off.
 * The boosts are removed when the effect ends.
 */
public class RumbleEffect extends MobEffect {

    /**
     * This id belongs to another mod's registry; isPowered compares the held fruit against it.
     */
    public static final ResourceLocation HITO_HITO = new ResourceLocation("mineminenomi", "hito_hito_no_mi");

    /** Attribute bonuses applied while the bearer is powered. */
    private static final Map<Attribute, AttributeModifier> BOOST = Map.of(
            Attributes.f_22281_,
            modifier("9a3c1b52-6c1e-4b8a-9f7d-2a61c0e4d101", 4D, AttributeModifier.Operation.ADDITION),
            Attributes.f_22284_,
            modifier("9a3c1b52-6c1e-4b8a-9f7d-2a61c0e4d102", 6D, AttributeModifier.Operation.ADDITION),
            Attributes.f_22278_,
            modifier("9a3c1b52-6c1e-4b8a-9f7d-2a61c0e4d103", 0.5D, AttributeModifier.Operation.ADDITION),
            Attributes.f_22279_,
            modifier("9a3c1b52-6c1e-4b8a-9f7d-2a61c0e4d104", 0.25D, AttributeModifier.Operation.MULTIPLY_TOTAL)
    );

    private static AttributeModifier modifier(String uuid, double amount, AttributeModifier.Operation operation) {
        return new AttributeModifier(UUID.fromString(uuid), "Rumble", amount, operation);
    }

    public RumbleEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF08020);
    }

    /** Whether the bearer is morphed or has the Hito Hito fruit. */
    public static boolean isPowered(LivingEntity entity) {
        return AkumaDevilFruits.isMorphed(entity) || AkumaDevilFruits.hasFruit(entity, HITO_HITO);
    }

    /** Whether the boosts are currently applied to {@code entity}. */
    public static boolean isBoosted(LivingEntity entity) {
        // Only the attack modifier is checked, as a marker for all four; an entity lacking that
        // attribute always reads as not boosted.
        AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
        return attack != null && attack.m_22111_(BOOST.get(Attributes.f_22281_).m_22209_()) != null;
    }

    /** The boosts are re-checked every 10 ticks. */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Boosts can lag a change in powered state by up to 9 ticks.
        return duration % 10 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        boolean powered = isPowered(entity);
        BOOST.forEach((attribute, modifier) -> {
            AttributeInstance instance = entity.m_21051_(attribute);
            // Attributes the entity lacks are skipped.
            if (instance == null) return;
            // Checked first so each modifier is added at most once and only a present one is
            // removed.
            boolean on = instance.m_22111_(modifier.m_22209_()) != null;
            if (powered && !on) {
                instance.m_22118_(modifier);
            } else if (!powered && on) {
                instance.m_22120_(modifier.m_22209_());
            }
        });
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        // The boosts are removed whatever the powered state, so ending or curing the effect leaves
        // no bonus behind.
        super.m_6386_(entity, attributes, amplifier);
        BOOST.forEach((attribute, modifier) -> {
            AttributeInstance instance = attributes.m_22146_(attribute);
            if (instance != null) {
                instance.m_22120_(modifier.m_22209_());
            }
        });
    }
}
