// Stand-in for Minecraft's LootDataManager: the loot tables by id, read from data/<ns>/loot_tables and the game's own vanilla/data/<ns>/loot_tables (a game block with no table drops itself; other unknown ids give the empty table).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootDataManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootDataManager.class);
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) { if (!tables.containsKey(id)) vanilla(id); return tables.getOrDefault(id, LootTable.f_79105_); }
    /** Puts a table in place (the host does this for tables it loads). */
    public void put(ResourceLocation id, LootTable table) { tables.put(id, table); }

    /** Reads every loot_tables/**.json; each table goes through Forge's LootTableLoadEvent (canceled: empty). A table that won't parse is left out. */
    public void reload(ResourceManager resources) {
        tables.clear();
        for (Map.Entry<ResourceLocation, Resource> file : resources.m_214159_("loot_tables", p -> p.m_135815_().endsWith(".json")).entrySet()) {
            String path = file.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(), path.substring("loot_tables/".length(), path.length() - 5));
            try (Reader reader = file.getValue().m_215508_()) {
                loaded(id, LootJson.table(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                LOGGER.error("Couldn't parse loot table {}", id, e);
            }
        }
        // vanilla's tables that the mod names load with the rest; those not served here stand as empty tables
        for (ResourceLocation id : new ResourceLocation[] {BuiltInLootTables.f_78694_, BuiltInLootTables.f_78695_, BuiltInLootTables.f_78721_}) {
            if (!tables.containsKey(id)) vanilla(id);
            if (!tables.containsKey(id)) loaded(id, new LootTable(java.util.List.of()));
        }
    }

    // the game's own tables (under vanilla/ on the classpath, as Registry reads its tags) load when first asked for;
    // a game block with none there drops its own item, as most of the game's blocks do
    private void vanilla(ResourceLocation id) {
        java.net.URL url = LootDataManager.class.getClassLoader().getResource("vanilla/data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json");
        if (url == null) {
            Block block = id.m_135827_().equals("minecraft") && id.m_135815_().startsWith("blocks/") ? Blocks.BY_NAME.get(id.m_135815_().substring(7)) : null;
            if (block != null && block.m_5456_() != Items.f_41852_) loaded(id, LootJson.table(JsonParser.parseString(
                    "{\"pools\": [{\"rolls\": 1, \"entries\": [{\"type\": \"item\", \"name\": \"" + ForgeRegistries.ITEMS.getKey(block.m_5456_()) + "\"}]}]}").getAsJsonObject()));
            return;
        }
        try (Reader reader = new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
            loaded(id, LootJson.table(JsonParser.parseReader(reader).getAsJsonObject()));
        } catch (Exception e) {
            LOGGER.error("Couldn't parse loot table {}", id, e);
            tables.put(id, LootTable.f_79105_);
        }
    }

    private void loaded(ResourceLocation id, LootTable table) {
        LootTableLoadEvent event = new LootTableLoadEvent(id, table);
        tables.put(id, MinecraftForge.EVENT_BUS.post(event) ? LootTable.f_79105_ : event.getTable());
    }
}
