// Stand-in for mineminenomi's TradeEntry: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** One lot on a trader's stall: the stock, its price per item (the stack's "price" tag) and how many are left. */
public class TradeEntry {
    private final ItemStack stack;
    private final int price;
    private int count;
    private final boolean infinite;

    public TradeEntry(ItemStack stock) {
        this.stack = stock;
        CompoundTag tag = stock.m_41783_();
        this.price = tag != null ? tag.m_128451_("price") : 0;
        this.infinite = tag != null && tag.m_128471_("infinite");
        this.count = stock.m_41613_();
    }

    public ItemStack getItemStack() {
        return this.stack;
    }

    public int getPrice() {
        return this.price;
    }

    public int getCount() {
        return this.count;
    }

    public TradeEntry setCount(int count) {
        this.count = count;
        return this;
    }

    public boolean hasInfiniteStock() {
        return this.infinite;
    }

    /** Saved with its trader: the stock and the count left. */
    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Stack", this.stack.m_41739_(new CompoundTag()));
        tag.m_128405_("Count", this.count);
        return tag;
    }

    public static TradeEntry read(CompoundTag tag) {
        return new TradeEntry(ItemStack.m_41712_(tag.m_128469_("Stack"))).setCount(tag.m_128451_("Count"));
    }
}
