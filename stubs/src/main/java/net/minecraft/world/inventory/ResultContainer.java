// Stand-in for Minecraft's ResultContainer: one slot for a craft's result.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.f_41583_;

    @Override public int m_6643_() { return 1; }
    @Override public boolean m_7983_() { return item.m_41619_(); }
    /**
     * Any slot but 0 reads empty here and is ignored on writing, while Minecraft's container
     * always uses its one slot.
     */
    @Override public ItemStack m_8020_(int slot) { return slot == 0 ? item : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int count) { return m_8016_(slot); }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); if (slot == 0) item = ItemStack.f_41583_; return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot == 0) item = stack; }
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { item = ItemStack.f_41583_; }
}
