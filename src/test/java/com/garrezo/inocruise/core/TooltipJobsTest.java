// Job of an item's tooltip as a screen asks for it: the lines of an iron sword forged at the Forge name its smith under its name.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.workstations.Workstations;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/**
 * Crafts one sword through the forge's own path and reads the tooltip a screen would ask for.
 */
class TooltipJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    @Test
    void anIronSwordForgedAtTheForgeNamesItsSmithInItsTooltipLines() {
        // The player stands at x -880 holding one of the ingredient.
        Core.stand(-880, 0F, new ItemStack(Items.f_42416_));
        ProfessionMode was = AkumaServerConfig.MODE.get();
        // SOLO mode is set so the craft is checked against this player alone; the old mode returns
        // in finally.
        AkumaServerConfig.MODE.set(ProfessionMode.SOLO);
        try {
            // The recipe is built at run time by the forging serializer: level 0, 5 xp, one iron
            // ingot for one iron sword, crafted at the forge, and the check must answer OK.
            assertEquals(Workstations.CraftCheck.OK, Workstations.craft(PLAYER, CruiseBlocks.FORGE.get(), CruiseRecipes.FORGING_SERIALIZER.get().m_6729_(
                    new ResourceLocation("inocruise", "test_tooltip_sword"), JsonParser.parseString("{\"level\": 0, \"xp\": 5, \"ingredients\": "
                            + "[{\"item\": \"minecraft:iron_ingot\", \"count\": 1}], \"result\": {\"item\": \"minecraft:iron_sword\", \"count\": 1}}").getAsJsonObject())));
            ItemStack sword = ItemStack.f_41583_;
            // Every slot is scanned and the last match wins; if none matches, sword stays the
            // empty stack and the line check fails.
            for (int slot = 0; slot < PLAYER.m_150109_().m_6643_(); slot++)
                if (PLAYER.m_150109_().m_8020_(slot).m_150930_(Items.f_42383_)) sword = PLAYER.m_150109_().m_8020_(slot);
            // An anonymous TooltipFlag that overrides nothing asks for the tooltip with the flag's
            // default answers.
            List<Component> lines = sword.m_41651_(PLAYER, new TooltipFlag() { });
            // Core.key turns each line into its text or key; exactly two lines are expected, the
            // name first and the forged key under it.
            assertEquals(List.of(sword.m_41786_().getString(), "tooltip.inocruise.forged"), lines.stream().map(Core::key).toList());
        } finally {
            AkumaServerConfig.MODE.set(was);
            // The inventory is emptied so the sword does not carry into later tests.
            PLAYER.m_150109_().m_6211_();
        }
    }
}
