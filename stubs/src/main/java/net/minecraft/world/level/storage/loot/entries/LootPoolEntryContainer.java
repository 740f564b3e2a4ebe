// Stand-in for Minecraft's LootPoolEntryContainer: one entry of a loot pool, with its weight, conditions and functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    private int weight = 1;
    private List<LootItemCondition> conditions = List.of();
    private List<BiFunction<ItemStack, LootContext, ItemStack>> functions = List.of();

    /** What the entry gives before its functions run. */
    public abstract void expand(LootContext context, Consumer<ItemStack> out);

    public LootPoolEntryContainer with(int weight, List<LootItemCondition> conditions, List<BiFunction<ItemStack, LootContext, ItemStack>> functions) {
        this.weight = weight; this.conditions = conditions; this.functions = functions; return this;
    }
    public int weight() { return weight; }
    public boolean canRun(LootContext context) { return conditions.stream().allMatch(c -> c.test(context)); }
    /** Expands the entry and runs its functions on each stack; empty stacks are dropped. */
    public void roll(LootContext context, Consumer<ItemStack> out) {
        expand(context, stack -> {
            for (BiFunction<ItemStack, LootContext, ItemStack> f : functions) stack = f.apply(stack, context);
            if (!stack.m_41619_()) out.accept(stack);
        });
    }
    public abstract static class Builder<T extends Builder<T>> { public abstract LootPoolEntryContainer m_7512_(); }
}
