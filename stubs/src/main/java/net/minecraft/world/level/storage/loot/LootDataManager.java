// Stand-in for Minecraft's LootDataManager: the loot tables by id (unknown ids give the empty table).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }
    /** Puts a table in place (the host does this for tables it loads). */
    public void put(ResourceLocation id, LootTable table) { tables.put(id, table); }
}
