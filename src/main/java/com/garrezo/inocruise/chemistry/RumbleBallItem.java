/*
 * Zoan-only consumable: eating it calls swallowed, which checks the eater in a fixed order and
 * takes exactly one of three paths. A non-Zoan eater only gets a 200-tick penalty. A Zoan eater
 * who already has Rumble overdoses, loses Rumble and gets three penalties. Otherwise Rumble is
 * granted for RUMBLE_TICKS and devil fruit cooldowns are reset. Every path ends with a message
 * that only players receive.
 */
package com.garrezo.inocruise.chemistry;

import com.garrezo.akumalib.util.AkumaDevilFruits;
import com.garrezo.inocruise.cooking.DishTooltips;
import com.garrezo.inocruise.init.CruiseEffects;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Zoan-only food: grants the Rumble effect and resets devil fruit cooldowns.
 * Eating another while the effect runs is an overdose; anyone who isn't a Zoan
 * user only gets a penalty.
 */
public class RumbleBallItem extends Item {

    /**
     * 3600 ticks is three minutes at 20 ticks per second; the tooltip shows this same constant.
     */
    public static final int RUMBLE_TICKS = 3600;

    public RumbleBallItem(Properties properties) {
        // Zero nutrition and zero saturation: the ball feeds nothing, and its only results come
        // from swallowed.
        super(properties.m_41489_(new FoodProperties.Builder()
                .m_38760_(0).m_38758_(0F).m_38765_().m_38766_().m_38767_()));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The effects only run when this level check passes, while the base finishing logic below
        // runs either way.
        if (!level.m_5776_()) {
            swallowed(entity);
        }
        return super.m_5922_(stack, level, entity);
    }

    public static void swallowed(LivingEntity entity) {
        // The Zoan check comes first, so a non-Zoan who somehow has Rumble active gets only the
        // penalty, never the overdose.
        if (!AkumaDevilFruits.isZoan(entity)) {
            // Not a Zoan user: only the penalty.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200));
            message(entity, Component.m_237115_("inocruise.rumble.not_zoan").m_130940_(ChatFormatting.GRAY));
            return;
        }

        if (entity.m_21023_(CruiseEffects.RUMBLE.get())) {
            // Overdose: the running effect ends and penalties follow.
            entity.m_21195_(CruiseEffects.RUMBLE.get());
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 300));
            // Both effects use amplifier 1, lasting 600 and 300 ticks.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600, 1));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 1));
            message(entity, Component.m_237115_("inocruise.rumble.overdose").m_130940_(DishTooltips.MALUS));
            return;
        }

        entity.m_7292_(new MobEffectInstance(CruiseEffects.RUMBLE.get(), RUMBLE_TICKS));
        // Cooldowns reset only on a successful start, never on the overdose or non-Zoan paths.
        AkumaDevilFruits.resetCooldowns(entity);
        message(entity, Component.m_237115_("inocruise.rumble.start").m_130940_(DishTooltips.BONUS));
    }

    private static void message(LivingEntity entity, Component text) {
        // Non-player entities still get the effects but no message.
        if (entity instanceof Player player) {
            player.m_5661_(text, true);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is fixed and does not depend on the stack: it shows the RUMBLE_TICKS
        // duration and the warnings.
        tooltip.add(Component.m_237110_("tooltip.inocruise.rumble.boost", StringUtil.m_14404_(RUMBLE_TICKS))
                .m_130940_(DishTooltips.BONUS));
        tooltip.add(Component.m_237115_("tooltip.inocruise.rumble.cooldowns").m_130940_(DishTooltips.BONUS));
        tooltip.add(Component.m_237115_("tooltip.inocruise.rumble.overdose").m_130940_(DishTooltips.MALUS));
        tooltip.add(Component.m_237115_("tooltip.inocruise.rumble.zoan_only").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
