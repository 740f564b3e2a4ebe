// Stand-in for Minecraft's LootTableReference: a loot entry that rolls another table.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public class LootTableReference extends LootPoolEntryContainer {
    private final ResourceLocation name;
    LootTableReference(ResourceLocation name) { this.name = name; }
    public static Builder<?> m_79776_(ResourceLocation table) {
        return new RefBuilder(table);
    }
    static final class RefBuilder extends Builder<RefBuilder> {
        private final ResourceLocation table;
        RefBuilder(ResourceLocation table) { this.table = table; }
        @Override public LootPoolEntryContainer m_7512_() { return new LootTableReference(table); }
    }
    @Override public void expand(LootContext context, Consumer<ItemStack> out) {
        // Minecraft warns and skips a table already being rolled in this context; this stub rolls
        // it again.
        context.m_78952_().m_7654_().m_278653_().m_278676_(name).roll(context).forEach(out);
    }
}
