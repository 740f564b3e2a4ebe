// Stand-in for Minecraft's LootTable: pools of entries rolled into item stacks.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());
    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) { this.pools = new ArrayList<>(pools); }

    /** Forge: adds a pool (not to the shared empty table). */
    public void addPool(LootPool pool) { if (this != f_79105_) pools.add(pool); }
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) { return m_287214_(params, params.m_287258_().f_46441_.m_188505_()); }
    public ObjectArrayList<ItemStack> m_287214_(LootParams params, long seed) {
        LootContext context = new LootContext(params, RandomSource.m_216335_(seed));
        return net.minecraftforge.common.loot.LootModifierManager.modify(roll(context), context); // Forge's global loot modifiers
    }
    /** The pools alone: a nested table (a reference) rolls this way, the modifiers run on the outer roll only. */
    public ObjectArrayList<ItemStack> roll(LootContext context) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (LootPool pool : pools) pool.roll(context, out::add);
        return out;
    }
}
