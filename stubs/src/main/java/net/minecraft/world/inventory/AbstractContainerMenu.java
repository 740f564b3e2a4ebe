// Stand-in for Minecraft's AbstractContainerMenu: only the members this mod calls or overrides; slots, carried stack and clicks move stacks for real.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    @Nullable private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> type, int id) { this.menuType = type; this.f_38840_ = id; }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    protected Slot m_38897_(Slot slot) { slot.f_40219_ = f_38839_.size(); f_38839_.add(slot); return slot; }
    protected void m_38884_(ContainerData data) { dataSlots.add(data); }
    public Slot m_38853_(int i) { return f_38839_.get(i); }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    public void m_6199_(Container container) { m_38946_(); }
    public boolean m_6366_(Player player, int id) { return false; }
    /** The client's copy of this server menu, which the server's changes reach (the game's menu packets, in one process). */
    @Nullable private AbstractContainerMenu copy;

    /** Links the client's copy and sends it everything, as the game does when a menu opens. */
    public void sendTo(AbstractContainerMenu copy) { this.copy = copy; m_38946_(); }

    /** Sends the client's copy the slots that changed and the data slots, each as the short the packet carries. */
    public void m_38946_() {
        if (copy == null) return;
        for (int i = 0; i < f_38839_.size() && i < copy.f_38839_.size(); i++) {
            ItemStack here = f_38839_.get(i).m_7993_();
            Slot there = copy.f_38839_.get(i);
            if (!ItemStack.m_41728_(here, there.m_7993_())) there.m_5852_(here.m_41777_());
        }
        for (int d = 0; d < dataSlots.size() && d < copy.dataSlots.size(); d++)
            for (int i = 0; i < dataSlots.get(d).size(); i++) copy.dataSlots.get(d).m_8050_(i, (short) dataSlots.get(d).m_6413_(i));
    }
    public void m_6877_(Player player) {
        // This runs for any player here; Minecraft returns the carried stack only for a server
        // player, and drops it when that player has disconnected.
        if (!carried.m_41619_()) {
            if (player.m_6084_()) player.m_150109_().m_150079_(carried); else player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }
    /** gives a container's items back to the player (dropped if he is gone) */
    protected void m_150411_(Player player, Container container) {
        // This stub empties into any living player's inventory; Minecraft places items back only
        // for a server player, and drops them all when the player is dead or disconnected.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8016_(i);
            if (s.m_41619_()) continue;
            if (player.m_6084_()) player.m_150109_().m_150079_(s); else player.m_36176_(s, false);
        }
    }
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_6721_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0).orElse(true);
    }

    /** moves the stack into slots [start, end), first merging, then into empty slots; true if any moved */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_())
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.m_7993_();
                if (here.m_41619_() || !ItemStack.m_150942_(stack, here)) continue;
                int max = slot.m_5866_(stack);
                int n = Math.min(stack.m_41613_(), max - here.m_41613_());
                if (n > 0) { here.m_41769_(n); stack.m_41774_(n); slot.m_6654_(); moved = true; }
            }
        // This stub keeps filling empty slots until the stack is gone; Minecraft stops after
        // putting into the first empty slot it can use.
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
            slot.m_5852_(stack.m_41620_(n));
            moved = true;
        }
        return moved;
    }

    /** a click on a slot: pick up / put down (button 0 all, 1 half or one), quick move, or swap with a hotbar slot */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        Inventory inv = player.m_150109_();
        // Only pickup, quick move and swap act here, and pickup takes any button; Minecraft also
        // handles throw, clone, pick up all and drag clicks, takes only buttons 0 and 1 for
        // pickup, and also drops the carried stack on a quick move outside the window.
        if (type == ClickType.PICKUP && slotId == -999) {
            if (!carried.m_41619_()) player.m_36176_(button == 0 ? carried : carried.m_41620_(1), true);
            if (button == 0) carried = ItemStack.f_41583_;
        } else if (type == ClickType.PICKUP && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            ItemStack here = slot.m_7993_();
            if (here.m_41619_()) {
                if (!carried.m_41619_()) carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
            } else if (slot.m_8010_(player)) {
                if (carried.m_41619_()) {
                    int n = button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2;
                    carried = slot.m_150647_(n, Integer.MAX_VALUE, player);
                } else if (slot.m_5857_(carried)) {
                    if (ItemStack.m_150942_(here, carried)) carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
                    else if (carried.m_41613_() <= slot.m_5866_(carried)) { ItemStack old = here; slot.m_5852_(carried); carried = old; slot.m_142406_(player, old); }
                } else if (ItemStack.m_150942_(here, carried)) {
                    ItemStack taken = slot.m_150647_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                    carried.m_41769_(taken.m_41613_());
                }
            }
            slot.m_6654_();
        } else if (type == ClickType.QUICK_MOVE && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            if (!slot.m_8010_(player)) return;
            for (ItemStack moved = m_7648_(player, slotId); !moved.m_41619_() && slot.m_7993_().m_41720_() == moved.m_41720_(); ) moved = m_7648_(player, slotId);
        } else if (type == ClickType.SWAP && slotId >= 0 && (button >= 0 && button < 9 || button == 40)) {
            Slot slot = f_38839_.get(slotId);
            ItemStack hot = inv.m_8020_(button), here = slot.m_7993_();
            if (hot.m_41619_() && here.m_41619_()) return;
            if (hot.m_41619_()) {
                if (slot.m_8010_(player)) { inv.m_6836_(button, here); slot.m_5852_(ItemStack.f_41583_); slot.m_142406_(player, here); }
            } else if (here.m_41619_()) {
                if (slot.m_5857_(hot)) {
                    int max = slot.m_5866_(hot);
                    if (hot.m_41613_() > max) slot.m_5852_(hot.m_41620_(max)); else { inv.m_6836_(button, ItemStack.f_41583_); slot.m_5852_(hot); }
                }
            } else if (slot.m_8010_(player) && slot.m_5857_(hot)) {
                int max = slot.m_5866_(hot);
                if (hot.m_41613_() > max) {
                    slot.m_5852_(hot.m_41620_(max)); slot.m_142406_(player, here);
                    if (!inv.m_36054_(here)) player.m_36176_(here, true);
                } else { inv.m_6836_(button, here); slot.m_5852_(hot); slot.m_142406_(player, here); }
            }
        }
    }
}
