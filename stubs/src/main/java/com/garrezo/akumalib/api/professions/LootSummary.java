// Replacement for akumalib's LootSummary, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads a loot table file into what it gives: per item entry its count range and the chance of getting it.
 * Pools: rolls (number or {min,max}), entries of type item with weight, random_chance conditions and set_count.
 */
public class LootSummary {
    private LootSummary() {}

    public static List<ProfessionDrops.Output> summarize(MinecraftServer server, ResourceLocation lootTable) {
        List<ProfessionDrops.Output> out = new ArrayList<>();
        ResourceLocation file = new ResourceLocation(lootTable.m_135827_(), "loot_tables/" + lootTable.m_135815_() + ".json");
        JsonObject table;
        try (Reader reader = server.m_177941_().m_215597_(file)) {
            table = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception missing) {
            return out;
        }
        if (!table.has("pools")) return out;
        for (JsonElement p : table.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            double rolls = number(pool.get("rolls"), 1, true);
            double poolChance = chance(pool);
            double totalWeight = 0;
            for (JsonElement e : pool.getAsJsonArray("entries")) totalWeight += weight(e.getAsJsonObject());
            if (totalWeight <= 0) continue;
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                String type = entry.has("type") ? entry.get("type").getAsString() : "";
                if (!type.endsWith("item")) continue;
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
                if (item == null) continue;
                double each = weight(entry) / totalWeight * chance(entry) * poolChance;
                double got = 1 - Math.pow(1 - each, Math.max(1, rolls));
                int min = 1, max = 1;
                if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject fn = f.getAsJsonObject();
                    if (fn.has("function") && fn.get("function").getAsString().endsWith("set_count")) {
                        min = (int) number(fn.get("count"), 1, false);
                        max = (int) number(fn.get("count"), 1, true);
                    }
                }
                out.add(new ProfessionDrops.Output(new ItemStack(item), min, max, (float) got, 0, 0));
            }
        }
        return out;
    }

    private static double weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsDouble() : 1; }

    private static double chance(JsonObject o) {
        double c = 1;
        if (o.has("conditions")) for (JsonElement e : o.getAsJsonArray("conditions")) {
            JsonObject cond = e.getAsJsonObject();
            if (cond.has("condition") && cond.get("condition").getAsString().endsWith("random_chance") && cond.has("chance"))
                c *= cond.get("chance").getAsDouble();
        }
        return c;
    }

    /** A number provider: a constant, or {min, max} (the upper or lower end). */
    private static double number(JsonElement e, double fallback, boolean upper) {
        if (e == null) return fallback;
        if (e.isJsonPrimitive()) return e.getAsDouble();
        JsonObject o = e.getAsJsonObject();
        if (o.has("value")) return o.get("value").getAsDouble();
        String key = upper ? "max" : "min";
        return o.has(key) ? o.get(key).getAsDouble() : fallback;
    }
}
