package com.garrezo.inocruise.items;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.inocruise.hunting.HunterTalents;
import com.garrezo.inocruise.hunting.HuntingGear;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;

/**
 * A creature-catching net. Using it on a catchable creature captures it.
 * <p>
 * Each catch costs one point of durability unless a hunter talent or the
 * hunting gear spares the net.
 */
public class BugNetItem extends Item {
    /**
     * The UUID is fixed so the reach modifier is the same one on every stack and every call. A new
     * UUID would make it count as a different modifier.
     */
    private static final java.util.UUID REACH_ID = java.util.UUID.fromString("5b0e6f3c-8d0a-4d4f-9a53-2f7c1c1e6a41");

    /** Reach added by this net itself. */
    private final double reachBonus;

    public BugNetItem(Properties properties) {
        this(properties, 0.0);
    }

    public BugNetItem(Properties properties, double reachBonus) {
        super(properties);
        this.reachBonus = reachBonus;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Non-catchable targets pass, which leaves the interaction to other handlers.
        if (!(target instanceof CatchableCreature creature)) {
            return InteractionResult.PASS;
        }
        if (player.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS; // The server performs the actual capture.
        }
        // A failed capture returns FAIL before durability is touched, so only a successful catch
        // can wear the net.
        if (!(player instanceof ServerPlayer serverPlayer) || !creature.capture(serverPlayer, stack)) {
            return InteractionResult.FAIL;
        }

        // Hunter talent chance to skip the durability loss.
        var spared = player.m_217043_().m_188501_() < HunterTalents.spare(player);

        // The hunting gear may spare the net as well.
        if (!spared && !HuntingGear.spares(stack, player.m_217043_())) {
            // The gear is asked only when the talent roll did not spare the net. The break
            // callback gets the hand the net was used from.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
        }
        return InteractionResult.CONSUME;
    }

    /** Total reach bonus, net plus gear, for the attribute modifier. */
    public double reachBonus(ItemStack stack) {
        return reachBonus + HuntingGear.reachBonus(stack);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        var reach = reachBonus(stack);
        // Reach is added only in the main hand and only when the total is positive. A zero or
        // negative total leaves the default modifiers unchanged.
        if (slot != EquipmentSlot.MAINHAND || reach <= 0.0) {
            return super.getAttributeModifiers(slot, stack);
        }

        // A new immutable map holds the default modifiers plus reach, and the inherited map itself
        // is not changed.
        return ImmutableMultimap.<Attribute, AttributeModifier>builder()
                .putAll(super.getAttributeModifiers(slot, stack))
                .put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH_ID, "Net reach",
                        reach, AttributeModifier.Operation.ADDITION))
                .build();
    }
}
