// Job of the craft perks that hand an ingredient back: the message names the ingredient saved, not the emptied stack.
package com.garrezo.inocruise.trades;

import static com.garrezo.inocruise.trades.Crafts.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.workstations.Workstations;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * A throwaway recipe is crafted at the workshop in a loop until the inventor's saved-ingredient
 * message appears, and the message's first argument is checked.
 */
class SavedIngredientJobsTest {
    @Test
    void anInventorsSparePartsNameTheIngredientTheyHandBack() {
        // 64 of the ingredient are held, more than the 60 crafts the loop can take, one each.
        Crafts.stand(-1460, new ItemStack(Items.f_42416_, 64));
        var inventor = CruiseProfessions.INVENTOR.get();
        // The recipe is parsed straight from JSON and handed to craft: level 0, one ingredient, a
        // stick as result.
        var recipe = CruiseRecipes.INVENTING_SERIALIZER.get().m_6729_(new ResourceLocation("inocruise", "test_spare"), JsonParser.parseString(
                "{\"level\": 0, \"ingredients\": [{\"item\": \"minecraft:iron_ingot\"}], \"result\": {\"item\": \"minecraft:stick\"}}").getAsJsonObject());
        // The old level is kept so that finally can restore it for the shared player.
        int was = AkumaProfessions.getLevel(PLAYER, inventor);
        Crafts.inMode(ProfessionMode.SOLO, () -> {
            // Level 20 is set before the two talents are taken.
            AkumaProfessions.setLevel(PLAYER, inventor, 20);
            try {
                // spare_1 is taken before spare_parts; the test fails if either take fails.
                assertTrue(AkumaTalents.take(PLAYER, inventor, "spare_1") && AkumaTalents.take(PLAYER, inventor, "spare_parts"));
                // a 17 % chance a craft: sixty crafts hand one back all but surely
                Component saved = null;
                // The loop stops at the first craft that tells the saved message. At 17 % a craft,
                // all 60 crafts fail with a chance of about 0.83^60, roughly 1 in 70,000.
                for (int i = 0; i < 60 && saved == null; i++) {
                    assertEquals(Workstations.CraftCheck.OK, Workstations.craft(PLAYER, CruiseBlocks.WORKSHOP.get(), recipe));
                    saved = PLAYER.messages().stream().filter(m -> Crafts.key(m).equals("inocruise.perk.inventor.saved")).findFirst().orElse(null);
                }
                assertTrue(saved != null, "sixty crafts saved nothing");
                // The ingredient is the translatable message's first argument.
                Object named = ((TranslatableContents) saved.m_214077_()).m_237523_()[0];
                // The name compared is the display name of a fresh stack of the ingredient held,
                // not of the emptied stack.
                assertEquals(new ItemStack(Items.f_42416_).m_41786_().getString(), ((Component) named).getString(), "the saved ingredient was misnamed");
            } finally {
                // Talents, level and inventory are restored even when an assertion fails, so later
                // tests find the player as before.
                AkumaTalents.reset(PLAYER, inventor);
                AkumaProfessions.setLevel(PLAYER, inventor, was);
                PLAYER.m_150109_().m_6211_();
            }
        });
    }
}
