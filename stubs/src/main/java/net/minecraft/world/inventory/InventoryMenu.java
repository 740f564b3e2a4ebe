// Stand-in for Minecraft's InventoryMenu: only the members this mod calls; the player's own menu with its 2x2 grid.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new Grid();

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        // This stub has no result, armour or offhand slots, so the grid takes slots 0 to 3,
        // whereas Minecraft puts the result at 0.
        for (int i = 0; i < 4; i++) m_38897_(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 142));
    }

    public CraftingContainer m_39730_() { return craftSlots; }

    @Override public boolean m_6875_(Player player) { return true; }
    /**
     * Shift-click never moves anything here, unlike Minecraft.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    @Override public void m_6877_(Player player) { super.m_6877_(player); m_150411_(player, craftSlots); }

    private static final class Grid extends SimpleContainer implements CraftingContainer {
        Grid() { super(4); }
    }
}
