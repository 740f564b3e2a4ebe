// Job of the rod upgrades', hunting gear's and hull modules' tooltips: every line reads as text, none as its raw key.
package com.garrezo.inocruise.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.garrezo.inocruise.items.HullModuleItem;
import com.garrezo.inocruise.items.HuntingGearItem;
import com.garrezo.inocruise.items.RodUpgradeItem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Walks every registered item and keeps only rod upgrades, hunting gear and hull modules. It asks
 * each one for its tooltip and compares every line's translation key with its rendered text.
 */
class GearTooltipsJobsTest {
    @Test
    void everyUpgradeGearAndModuleTooltipReadsAsText() {
        Core.GAME.tick();
        int parts = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            // Only these three item classes are checked and counted.
            if (!(item instanceof RodUpgradeItem || item instanceof HuntingGearItem || item instanceof HullModuleItem)) continue;
            parts++;
            List<Component> lines = new ArrayList<>();
            // Lines are appended to the list. The flag argument is passed as null.
            item.m_7373_(new ItemStack(item), Core.LEVEL, lines, null);
            for (Component line : lines)
                assertNotEquals(((TranslatableContents) line.m_214077_()).m_237508_(), line.getString(), item + " shows a raw key");
        }
        // 14 is 4 rod upgrades plus 4 pieces of hunting gear plus 6 hull modules, so a part added
        // or lost also fails the test.
        assertEquals(14, parts, "four rod upgrades, four pieces of hunting gear and six hull modules");
    }
}
