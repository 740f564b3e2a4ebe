// Stand-in for Minecraft's LootPoolEntryContainer: one entry of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public abstract class LootPoolEntryContainer {
    public abstract void expand(LootContext context, Consumer<ItemStack> out);
    public abstract static class Builder<T extends Builder<T>> { public abstract LootPoolEntryContainer m_7512_(); }
}
