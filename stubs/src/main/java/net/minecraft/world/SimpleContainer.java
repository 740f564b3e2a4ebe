// Stand-in for Minecraft's SimpleContainer: only the members this mod calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) { this.size = size; this.items = NonNullList.m_122780_(size, ItemStack.f_41583_); }
    public SimpleContainer(ItemStack... stacks) { this.size = stacks.length; this.items = NonNullList.m_122780_(size, ItemStack.f_41583_); for (int i = 0; i < size; i++) items.set(i, stacks[i]); }

    public void m_19164_(ContainerListener l) { if (listeners == null) listeners = new ArrayList<>(); listeners.add(l); }
    public void m_19181_(ContainerListener l) { if (listeners != null) listeners.remove(l); }

    /** takes every non-empty stack out */
    public List<ItemStack> m_19195_() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < size; i++) { ItemStack s = items.get(i); if (!s.m_41619_()) { out.add(s); items.set(i, ItemStack.f_41583_); } }
        m_6596_();
        return out;
    }

    @Override public int m_6643_() { return size; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int count) {
        if (slot < 0 || slot >= size || items.get(slot).m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = items.get(slot).m_41620_(count);
        if (!out.m_41619_()) m_6596_();
        return out;
    }
    @Override public ItemStack m_8016_(int slot) {
        if (slot < 0 || slot >= size) return ItemStack.f_41583_;
        ItemStack s = items.get(slot); items.set(slot, ItemStack.f_41583_); return s;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    /**
     * Listeners are called over a copy, so one may add or remove listeners while being notified;
     * vanilla loops over the live list.
     */
    @Override public void m_6596_() { if (listeners != null) for (ContainerListener l : List.copyOf(listeners)) l.m_5757_(this); }
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_); m_6596_(); }
}
