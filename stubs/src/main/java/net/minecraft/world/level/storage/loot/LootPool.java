// Stand-in for Minecraft's LootPool: a pool of loot entries, rolled a number of times.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public class LootPool {
    private final String name;
    private final List<LootPoolEntryContainer> entries;
    private final int rolls;

    LootPool(String name, List<LootPoolEntryContainer> entries, int rolls) { this.name = name; this.entries = entries; this.rolls = rolls; }

    public static Builder m_79043_() { return new Builder(); }
    public String getName() { return name; }
    /** Each roll picks one entry by weight (all weights are equal here). */
    void roll(LootContext context, Consumer<ItemStack> out) {
        if (entries.isEmpty()) return;
        for (int i = 0; i < rolls; i++) entries.get(context.m_230907_().m_188503_(entries.size())).expand(context, out);
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private String name;
        private int rolls = 1;
        public Builder name(String name) { this.name = name; return this; }
        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }
        public LootPool m_79082_() { return new LootPool(name, List.copyOf(entries), rolls); }
    }
}
