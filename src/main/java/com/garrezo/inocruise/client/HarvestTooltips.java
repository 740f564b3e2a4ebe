/*
 * Adds farming lines to item tooltips on the client. Each sown harvest yielding the item adds its
 * required level in grey for any viewer. `plantLevel` finds the level of whichever plant yields
 * the item; for a player who can practise farmer, that level, the player's farmer level and a
 * talent floor go to `Harvest.share`. When that share is below 1, a red line gives it as a whole
 * percentage.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.FarmerTalents;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.farming.SownHarvest;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Crop tooltips: the level a sown harvest needs, and a warning when a farmer's share of a plant's
 * harvest is below full.
 */
@Mod.EventBusSubscriber(modid = "inocruise", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HarvestTooltips {

    private HarvestTooltips() {
    }

    /** The level a plant needs, looked up by the item it yields; 0 if the item comes from no plant. */
    public static int plantLevel(Item item) {
        // Checked as crops, then sown harvests, then fruit trees by their sapling item; the first
        // match wins, so an item from both a crop and a sown harvest gets the crop's level.
        for (Crop crop : CruiseBlocks.CROPS) {
            if (crop.produce().get() == item) {
                return crop.minLevel();
            }
        }
        for (SownHarvest sown : CruiseBlocks.SOWN_HARVESTS) {
            if (sown.produce().get() == item) {
                return sown.minLevel();
            }
        }
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            if (tree.sapling().get().m_5456_() == item) {
                return tree.minLevel();
            }
        }
        return 0;
    }

    @SubscribeEvent
    public static void harvestTooltip(ItemTooltipEvent event) {
        Player player = event.getEntity();
        Item item = event.getItemStack().m_41720_();
        // Added before the player check, so the level shows even when the tooltip has no player.
        for (SownHarvest sown : CruiseBlocks.SOWN_HARVESTS) {
            if (sown.produce().get() == item) {
                event.getToolTip().add(Component
                        .m_237110_("tooltip.inocruise.sown_harvest", sown.minLevel())
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        int plantLevel = plantLevel(item);
        // Nothing more for no player, an item from no plant, or a player who cannot practise
        // farmer.
        if (player == null || plantLevel <= 0
                || !AkumaProfessions.canPractice(player, CruiseProfessions.FARMER.get())) {
            return;
        }
        double share = Harvest.share(plantLevel,
                AkumaProfessions.getLevel(player, CruiseProfessions.FARMER.get()),
                FarmerTalents.floor(player));
        // A full share adds nothing; a share of 0.374 shows as 37.
        if (share < 1) {
            event.getToolTip().add(Component
                    .m_237110_("inocruise.harvest.old", Math.round(share * 100))
                    .m_130940_(ChatFormatting.RED));
        }
    }
}
