/*
 * Puts a blue line into a fishing rod's tooltip for each upgrade RodUpgrade.on finds on the stack;
 * Forge calls the handler on the client for every item tooltip, and any other item returns
 * untouched.
 */
package com.garrezo.inocruise.client;

import com.garrezo.inocruise.fishing.RodUpgrade;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.FishingRodItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lists the upgrades fitted to a fishing rod in its tooltip.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RodUpgradeTooltips {

    private RodUpgradeTooltips() {}

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().m_41720_() instanceof FishingRodItem)) {
            return;
        }

        // Right under the rod's name.
        int at = Math.min(1, event.getToolTip().size());

        for (RodUpgrade upgrade : RodUpgrade.on(event.getItemStack())) {
            // Each line goes in at index one, under the name, and at moves on after it so the
            // upgrades keep their order; an empty tooltip starts them at zero.
            event.getToolTip().add(at++, Component.m_237110_("inocruise.rod_upgrade.fitted",
                    Component.m_237115_(upgrade.getDescriptionId())).m_130940_(ChatFormatting.BLUE));
        }
    }
}
