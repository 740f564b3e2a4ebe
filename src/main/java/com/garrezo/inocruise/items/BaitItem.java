package com.garrezo.inocruise.items;

import com.garrezo.inocruise.fishing.FisherTalents;
import com.garrezo.inocruise.init.CruiseEffects;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Bait: on use the player is Baited for a while, longer with the Fisher's bait talent, and one is
 * used up (outside creative mode).
 */
public class BaitItem extends Item {
    /** How long a piece of bait lasts without talents, in ticks. */
    public static final int DURATION = 2400;

    public BaitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }
        player.m_7292_(new MobEffectInstance(CruiseEffects.BAITED.get(), FisherTalents.bait(player, DURATION)));
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
