// Jobs of the floating restaurant's people: talking to a guest opens his line on the client, never the same twice running, and a player with a score is left alone.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.client.CivilianDialogueScreen;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.restaurant.RestaurantPersonEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class RestaurantJobsTest {
    @Test
    void aNobleTalksInNobleLinesNeverTheSameTwiceRunningButNotToAPlayerWithAScore() {
        // The player stands at x 800, empty-handed, with nothing open.
        BlockPos at = Trading.stand(800, 0, 0);
        RestaurantPersonEntity noble = CruiseEntities.RESTAURANT_PERSON.get().m_20615_(LEVEL);
        noble.setLook(RestaurantPersonEntity.Look.GENTLEMAN);
        // The noble stands 1.5 blocks toward negative z from the player, facing with zero
        // rotation.
        noble.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() - 1.5, 0F, 0F);
        LEVEL.m_7967_(noble);
        // The client and its open screen are shared across the tests, so each screen opened here
        // is closed again at the end.
        Minecraft client = Minecraft.m_91087_();
        try {
            // Starting from null means the first line can never equal the previous one.
            String last = null;
            // Six talks in a row. Each one must open a noble line that differs from the line just
            // before it.
            for (int i = 0; i < 6; i++) {
                assertEquals(InteractionResult.CONSUME, noble.m_6096_(PLAYER, InteractionHand.MAIN_HAND));
                // Reads the line key from the opened screen; the assertion fails if talking opened
                // anything other than a dialogue screen.
                String line = Trading.key(assertInstanceOf(CivilianDialogueScreen.class, client.f_91080_, "talking opened no dialogue").line());
                assertTrue(line.startsWith("inocruise.restaurant.line.noble."), line);
                assertNotEquals(last, line, "the same line twice running");
                last = line;
            }
            // Closes the last dialogue first, so the null check below sees only what talking with
            // a score in hand opens.
            client.m_91152_(null);
            // Puts the first item of the first score tier in the player's main hand.
            PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SCORE_TIERS.values().iterator().next().get(0).get()));
            // With a score in hand the noble answers PASS and opens nothing.
            assertEquals(InteractionResult.PASS, noble.m_6096_(PLAYER, InteractionHand.MAIN_HAND));
            assertEquals(null, client.f_91080_, "a player with a score was talked to");
        } finally {
            // Closes any screen and removes the noble even when an assertion fails, since the
            // client and level are shared.
            client.m_91152_(null);
            noble.m_146870_();
        }
    }
}
