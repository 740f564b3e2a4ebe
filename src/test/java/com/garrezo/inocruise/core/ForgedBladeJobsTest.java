// Job of the Blacksmith's tempering, edge and hot iron on a base mod blade: a cutlass forged at the Forge comes out with Unbreaking, Sharpness and Fire Aspect.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.api.workstations.Workstations;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.init.ModWeapons;

/**
 * Raises the player's Blacksmith level, takes a set of talents and crafts the cutlass recipe at
 * the Forge, then reads three enchantment levels off the blade. The finally block puts the
 * talents, level and profession mode back for the tests that share this player.
 */
class ForgedBladeJobsTest {
    @Test
    void aCutlassForgedByATalentedSmithTakesHisEnchantments() {
        // Both extra stacks are added after stand has set up the player, so they sit beside the
        // stack in hand.
        Core.stand(-900, 0F, new ItemStack(Items.f_42416_, 2));
        PLAYER.m_150109_().m_36054_(new ItemStack(CruiseItems.IRON_SCRAP.get()));
        PLAYER.m_150109_().m_36054_(new ItemStack(Items.f_42398_));
        Profession smith = CruiseProfessions.BLACKSMITH.get();
        // The previous level and mode are kept so the finally block can restore them.
        int level = AkumaProfessions.getLevel(PLAYER, smith);
        ProfessionMode was = AkumaServerConfig.MODE.get();
        AkumaServerConfig.MODE.set(ProfessionMode.SOLO);
        // Level 30 is set before any talent is taken. Each take is asserted, so a refused talent
        // fails the test with its name instead of showing up later as a missing enchantment.
        AkumaProfessions.setLevel(PLAYER, smith, 30);
        try {
            for (String talent : new String[] {"smith_xp_1", "tempering", "fine_temper", "hot_iron", "smith_xp_2", "keen_edge"})
                assertTrue(AkumaTalents.take(PLAYER, smith, talent), "the Blacksmith's " + talent + " could not be taken");
            // Looks the recipe up by id in the level's recipe manager. orElseThrow fails the test
            // if the recipe does not exist.
            ProfessionRecipe cutlass = (ProfessionRecipe) Core.LEVEL.m_7465_().m_44043_(new ResourceLocation("inocruise", "forging/cutlass")).orElseThrow();
            assertEquals(Workstations.CraftCheck.OK, Workstations.craft(PLAYER, CruiseBlocks.FORGE.get(), cutlass));
            // Finds the crafted blade in the player's main inventory list by its item. orElseThrow
            // fails the test if the craft produced none.
            ItemStack blade = PLAYER.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModWeapons.CUTLASS.get())).findFirst().orElseThrow();
            // Expected levels are 2 from the tempering talents, and 1 each from the edge and the
            // hot iron, as the messages name them.
            assertEquals(2, blade.getEnchantmentLevel(Enchantments.f_44986_), "the cutlass was not tempered");
            assertEquals(1, blade.getEnchantmentLevel(Enchantments.f_44977_), "the cutlass took no edge");
            assertEquals(1, blade.getEnchantmentLevel(Enchantments.f_44981_), "the cutlass took no hot iron");
        } finally {
            // The talents are reset before the level is restored.
            AkumaTalents.reset(PLAYER, smith);
            AkumaProfessions.setLevel(PLAYER, smith, level);
            AkumaServerConfig.MODE.set(was);
        }
    }
}
