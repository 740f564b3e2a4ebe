// Stand-in for Minecraft's LootPool: a pool of weighted loot entries, rolled a number of times.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootPool {
    private final String name;
    private final List<LootPoolEntryContainer> entries;
    private final ToIntFunction<RandomSource> rolls;
    private final List<LootItemCondition> conditions;
    private final List<BiFunction<ItemStack, LootContext, ItemStack>> functions;

    public LootPool(String name, List<LootPoolEntryContainer> entries, ToIntFunction<RandomSource> rolls,
                    List<LootItemCondition> conditions, List<BiFunction<ItemStack, LootContext, ItemStack>> functions) {
        this.name = name; this.entries = entries; this.rolls = rolls; this.conditions = conditions; this.functions = functions;
    }

    public static Builder m_79043_() { return new Builder(); }
    public String getName() { return name; }
    /** If the pool's conditions pass, each roll picks one of the entries whose conditions pass, by weight. */
    void roll(LootContext context, Consumer<ItemStack> out) {
        if (!conditions.stream().allMatch(c -> c.test(context))) return;
        RandomSource random = context.m_230907_();
        Consumer<ItemStack> sink = stack -> {
            for (BiFunction<ItemStack, LootContext, ItemStack> f : functions) stack = f.apply(stack, context);
            if (!stack.m_41619_()) out.accept(stack);
        };
        for (int i = rolls.applyAsInt(random); i > 0; i--) {
            List<LootPoolEntryContainer> open = entries.stream().filter(e -> e.canRun(context)).toList();
            int total = open.stream().mapToInt(LootPoolEntryContainer::weight).sum();
            if (total <= 0) continue;
            // A number is drawn even when only one entry is open; Minecraft's pool takes a single
            // open entry without drawing, so the same seed can give different later rolls here.
            int pick = random.m_188503_(total);
            for (LootPoolEntryContainer entry : open) {
                if ((pick -= entry.weight()) < 0) { entry.roll(context, sink); break; }
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private String name;
        public Builder name(String name) { this.name = name; return this; }
        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }
        public LootPool m_79082_() { return new LootPool(name, List.copyOf(entries), r -> 1, List.of(), List.of()); }
    }
}
