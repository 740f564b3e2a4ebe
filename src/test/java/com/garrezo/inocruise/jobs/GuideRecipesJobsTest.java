// Job of the Guide's recipe grids: the guide, opened by its use, finds a crafting recipe for every grid it draws.
package com.garrezo.inocruise.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.garrezo.inocruise.client.GuideScreen;
import com.garrezo.inocruise.init.CruiseItems;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * A single test opens the guide through the item's client-side use and asks the screen how many of
 * its grids found no recipe.
 */
class GuideRecipesJobsTest {
    @Test
    void theGuideFindsTheRecipeOfEveryGridItDraws() {
        Minecraft mc = Minecraft.m_91087_();
        // Closing the menu and clearing the screen first makes the screen checked below come from
        // this use.
        Jobs.PLAYER.m_6915_();
        mc.m_91152_(null);
        Jobs.PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.CRUISE_GUIDE.get()));
        try {
            // Uses the client level and client player, whose half of the use opens the guide
            // screen.
            Jobs.PLAYER.m_21205_().m_41682_(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND);
            // The assertion fails if the screen shown is not a GuideScreen, and otherwise needs
            // its count of grids without a recipe to be 0.
            assertEquals(0, assertInstanceOf(GuideScreen.class, mc.f_91080_).recipesNotFound(), "the guide found no recipe for some of its grids");
        } finally {
            // Runs even on failure: the screen is cleared and the hand emptied, as the player is
            // shared.
            mc.m_91152_(null);
            Jobs.PLAYER.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
