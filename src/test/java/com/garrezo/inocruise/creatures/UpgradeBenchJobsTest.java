// Job of the upgrade bench: a rod and a line upgrade put in its menu offer the fitted rod, taken for one of each; a part already fitted or not fitting offers nothing.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.fishing.RodUpgrade;
import com.garrezo.inocruise.fishing.UpgradeBenchMenu;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The tests open the bench by a use on its block and then read its menu. Slot numbers here are the
 * menu's own: TOOL_SLOT and PART_SLOT take the inputs, and slot 2 is read as the offered result.
 */
class UpgradeBenchJobsTest {
    /** The player opens the bench in front of him with an empty hand, and puts the tool and the part in from his hotbar. */
    private static UpgradeBenchMenu fit(BlockPos at, ItemStack tool, ItemStack part) {
        // The bench goes two blocks along z from the given spot. The use below aims at the centre
        // of that block, so each test only picks a spot and never works out the hit.
        BlockPos bench = at.m_7918_(0, 0, 2);
        LEVEL.m_46597_(bench, CruiseBlocks.UPGRADE_BENCH.get().m_49966_());
        // Whatever menu an earlier step left open is closed and the inventory is emptied, so
        // inventory slots 1 and 2 hold only the tool and part given here.
        PLAYER.m_6915_();
        PLAYER.m_150109_().m_6211_();
        // The bench is used with an empty main hand, hit on its north face. The cast on the next
        // line fails with a ClassCastException if that use opened anything but an
        // UpgradeBenchMenu.
        PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(bench), Direction.NORTH, bench, false));
        UpgradeBenchMenu menu = (UpgradeBenchMenu) PLAYER.f_36096_;
        // A SWAP click with button n exchanges a menu slot with hotbar slot n. That is why the
        // tool and part are put in inventory slots 1 and 2 and swapped with buttons 1 and 2.
        PLAYER.m_150109_().m_6836_(1, tool);
        PLAYER.m_150109_().m_6836_(2, part);
        menu.m_150399_(UpgradeBenchMenu.TOOL_SLOT, 1, ClickType.SWAP, PLAYER);
        menu.m_150399_(UpgradeBenchMenu.PART_SLOT, 2, ClickType.SWAP, PLAYER);
        return menu;
    }

    @Test
    void aLineUpgradeIsFittedOnARodForOneOfEach() {
        BlockPos at = Creatures.stand(200);
        // Two line upgrades go in, so after one fitting the part slot should still hold exactly
        // one.
        UpgradeBenchMenu menu = fit(at, new ItemStack(Items.f_42523_), new ItemStack(CruiseItems.FISHING_LINE_UPGRADE.get(), 2));
        assertTrue(RodUpgrade.LINE.isOn(menu.m_38853_(2).m_7993_()), "the bench offers no rod with the line fitted");
        // Picking up the result slot puts the fitted rod on the cursor. That take is what uses up
        // one rod and one upgrade.
        menu.m_150399_(2, 0, ClickType.PICKUP, PLAYER);
        assertTrue(RodUpgrade.LINE.isOn(menu.m_142621_()), "the fitted rod was not taken");
        assertTrue(menu.tool().m_41619_(), "the rod was not used up");
        assertEquals(1, menu.m_38853_(UpgradeBenchMenu.PART_SLOT).m_7993_().m_41613_(), "not one line upgrade was used up");
        // The menu is closed so the next test starts with no bench open.
        PLAYER.m_6915_();
    }

    @Test
    void aPartAlreadyFittedOrNotFittingOffersNothing() {
        BlockPos at = Creatures.stand(220);
        // The rod starts with the line already on it, so the same upgrade must be refused. The
        // preview's first line should carry the "already" key.
        ItemStack lined = RodUpgrade.LINE.fitOn(new ItemStack(Items.f_42523_));
        UpgradeBenchMenu menu = fit(at, lined, new ItemStack(CruiseItems.FISHING_LINE_UPGRADE.get()));
        assertTrue(menu.m_38853_(2).m_7993_().m_41619_(), "a second line upgrade is offered on a lined rod");
        assertTrue(Creatures.key(menu.preview().get(0)).equals("inocruise.rod_upgrade.already"), "no word that the line is fitted already");
        PLAYER.m_6915_();

        // The same spot is reused: fit places the bench again and empties the inventory, so this
        // second case does not see the first one's items.
        menu = fit(at, new ItemStack(Items.f_42523_), new ItemStack(CruiseItems.STEADY_GRIP.get()));
        assertTrue(menu.m_38853_(2).m_7993_().m_41619_(), "a net's grip is offered on a fishing rod");
        PLAYER.m_6915_();
    }
}
