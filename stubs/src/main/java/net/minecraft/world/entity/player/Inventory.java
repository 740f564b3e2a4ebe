// Stand-in for Minecraft's Inventory: only the members this mod calls; the player's 36 slots, armour and off hand, kept for real.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public int m_36062_() { for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i; return -1; }
    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) { ItemStack s = f_35974_.get(i); if (!s.m_41619_() && ItemStack.m_150942_(stack, s)) return i; }
        return -1;
    }
    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true;
        return false;
    }
    /** adds as much of the stack as fits (the stack shrinks by what went in); true if any went in */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        if (stack.m_41768_()) {
            int free = m_36062_();
            if (free < 0) return false;
            f_35974_.set(free, stack.m_41777_()); stack.m_41764_(0); return true;
        }
        // Only main slots are topped up, then empty ones filled; Minecraft tries the selected slot
        // and off hand first, and in creative mode swallows a stack that does not fit and returns
        // true.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++)
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack s = f_35974_.get(i);
                if (pass == 0 && !s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41753_()) {
                    int room = Math.min(s.m_41741_(), m_6893_()) - s.m_41613_();
                    int moved = Math.min(room, stack.m_41613_());
                    if (moved > 0) { s.m_41769_(moved); stack.m_41774_(moved); }
                } else if (pass == 1 && s.m_41619_()) {
                    int moved = Math.min(Math.min(stack.m_41741_(), m_6893_()), stack.m_41613_());
                    f_35974_.set(i, stack.m_255036_(moved)); stack.m_41774_(moved);
                }
            }
        return stack.m_41613_() < before;
    }
    /** adds it back, dropping what does not fit */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }
    /** removes up to max matching items (all when max < 0) from here and the other container; returns how many */
    public int m_36022_(Predicate<ItemStack> match, int max, Container other) {
        int n = 0;
        for (Container c : List.of(this, other))
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_() || !match.test(s)) continue;
                int take = max < 0 ? s.m_41613_() : Math.min(max - n, s.m_41613_());
                n += take;
                if (max != 0) { s.m_41774_(take); if (s.m_41619_()) c.m_6836_(i, ItemStack.f_41583_); }
                if (max > 0 && n >= max) return n;
            }
        return n;
    }

    private NonNullList<ItemStack> part(int[] slot) {
        for (NonNullList<ItemStack> c : compartments) { if (slot[0] < c.size()) return c; slot[0] -= c.size(); }
        return null;
    }
    @Override public int m_6643_() { return 41; }
    @Override public boolean m_7983_() { for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { int[] i = {slot}; var c = part(i); return c == null || slot < 0 ? ItemStack.f_41583_ : c.get(i[0]); }
    @Override public ItemStack m_7407_(int slot, int count) {
        int[] i = {slot}; var c = part(i);
        if (c == null || slot < 0 || c.get(i[0]).m_41619_()) return ItemStack.f_41583_;
        ItemStack out = c.get(i[0]).m_41620_(count);
        if (c.get(i[0]).m_41619_()) c.set(i[0], ItemStack.f_41583_);
        return out;
    }
    @Override public ItemStack m_8016_(int slot) {
        int[] i = {slot}; var c = part(i);
        if (c == null || slot < 0) return ItemStack.f_41583_;
        ItemStack s = c.get(i[0]); c.set(i[0], ItemStack.f_41583_); return s;
    }
    @Override public void m_6836_(int slot, ItemStack stack) { int[] i = {slot}; var c = part(i); if (c != null && slot >= 0) c.set(i[0], stack); }
    /**
     * Does nothing here, while Minecraft's inventory bumps its change counter.
     */
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return !f_35978_.m_213877_() && player.m_20280_(f_35978_) <= 64.0; }
    @Override public void m_6211_() { for (NonNullList<ItemStack> c : compartments) c.clear(); }

    /** saves the slots as the game does: 0-35, armour 100-103, off hand 150 */
    public ListTag m_36026_(ListTag out) {
        int[] base = {0, 100, 150};
        for (int k = 0; k < 3; k++)
            for (int i = 0; i < compartments.get(k).size(); i++) {
                ItemStack s = compartments.get(k).get(i);
                if (s.m_41619_()) continue;
                CompoundTag t = new CompoundTag();
                t.m_128344_("Slot", (byte) (base[k] + i));
                out.add(s.m_41739_(t));
            }
        return out;
    }
    public void m_36035_(ListTag in) {
        m_6211_();
        for (int j = 0; j < in.size(); j++) {
            CompoundTag t = in.m_128728_(j);
            int slot = t.m_128445_("Slot") & 255;
            ItemStack s = ItemStack.m_41712_(t);
            if (slot < 36) f_35974_.set(slot, s);
            else if (slot >= 100 && slot < 104) f_35975_.set(slot - 100, s);
            else if (slot == 150) f_35976_.set(0, s);
        }
    }
}
