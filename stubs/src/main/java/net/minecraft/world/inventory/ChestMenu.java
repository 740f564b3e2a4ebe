// Stand-in for Minecraft's ChestMenu: only the members this mod calls; rows of a container over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        super(type, id);
        this.container = container; this.rows = rows;
        // No size check happens here, unlike Minecraft, whose constructor throws when the
        // container holds fewer than rows times 9 slots.
        container.m_5856_(inventory.f_35978_);
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        int off = (rows - 4) * 18;
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + off));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 161 + off));
    }

    static ChestMenu m_39255_(int id, Inventory inventory) { return new ChestMenu(MenuType.f_39959_, id, inventory, new SimpleContainer(27), 3); }
    static ChestMenu m_39262_(int id, Inventory inventory) { return new ChestMenu(MenuType.f_39962_, id, inventory, new SimpleContainer(54), 6); }
    public static ChestMenu m_39237_(int id, Inventory inventory, Container c) { return new ChestMenu(MenuType.f_39959_, id, inventory, c, 3); }
    public static ChestMenu m_39246_(int id, Inventory inventory, Container c) { return new ChestMenu(MenuType.f_39962_, id, inventory, c, 6); }

    public Container m_39261_() { return container; }

    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), copy = stack.m_41777_();
        int chest = rows * 9;
        if (index < chest ? !m_38903_(stack, chest, f_38839_.size(), true) : !m_38903_(stack, 0, chest, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }
    @Override public void m_6877_(Player player) { super.m_6877_(player); container.m_5785_(player); }
}
