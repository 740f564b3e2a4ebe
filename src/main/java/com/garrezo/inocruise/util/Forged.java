package com.garrezo.inocruise.util;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Marks forged pieces by their smith and shows the credit on the item's tooltip —
 * the same stamp-and-tooltip pattern as {@link Masterwork} (tailor), for unstackable pieces instead of armor.
 * Pure NBT (no stats).
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Forged {
    public static final String TAG = "CruiseForged";

    private Forged() {
    }

    /** Stamps a piece as forged by its smith. Only unstackable, non-empty pieces are marked. */
    public static boolean mark(ItemStack piece, String smith) {
        // A rejected stack is left untouched and false is returned. Marking again replaces the
        // earlier smith's name.
        if (piece.m_41619_() || piece.m_41741_() != 1) return false;
        piece.m_41784_().m_128359_(TAG, smith);
        return true;
    }

    /** Whether this stack carries a smith's stamp. */
    public static boolean isForged(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(TAG);
    }

    /** The smith's name, or null if unstamped. */
    @Nullable
    public static String smith(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // An empty smith name still counts as a stamp and still gets a tooltip line.
        return tag != null && tag.m_128441_(TAG) ? tag.m_128461_(TAG) : null;
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        String smith = smith(event.getItemStack());
        if (smith != null) {
            // Index 1 puts the credit directly under the item name line.
            event.getToolTip().add(1, Component.m_237110_("tooltip.inocruise.forged", smith).m_130940_(ChatFormatting.GRAY));
        }
    }
}
