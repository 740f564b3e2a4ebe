// Stand-in for Forge's LootModifierManager: the global loot modifiers read from data, run on every loot table roll.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LootModifierManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootModifierManager.class);
    private static final ResourceLocation LIST = new ResourceLocation("forge", "loot_modifiers/global_loot_modifiers.json");
    private static volatile List<IGlobalLootModifier> modifiers = List.of();

    /** Reads the list forge:loot_modifiers/global_loot_modifiers.json (the top pack's), then each entry's file by its "type" codec. */
    public static void load(ResourceManager resources) {
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        // A "replace" field is ignored here, whereas Forge merges the entries of every pack's list
        // unless a pack sets replace to true.
        JsonObject list = read(resources, LIST);
        if (list != null && list.has("entries")) {
            for (JsonElement entry : list.getAsJsonArray("entries")) {
                ResourceLocation id = new ResourceLocation(entry.getAsString());
                JsonObject json = read(resources, new ResourceLocation(id.m_135827_(), "loot_modifiers/" + id.m_135815_() + ".json"));
                if (json == null) continue;
                Codec<? extends IGlobalLootModifier> codec = RegistryManager.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                        .getValue(new ResourceLocation(json.get("type").getAsString()));
                if (codec == null) { LOGGER.error("Unknown loot modifier type in {}", id); continue; }
                var parsed = codec.parse(JsonOps.INSTANCE, json);
                parsed.error().ifPresent(e -> LOGGER.error("Couldn't parse loot modifier {}: {}", id, e));
                parsed.result().ifPresent(loaded::add);
            }
        }
        modifiers = List.copyOf(loaded);
    }

    /** Each loaded modifier in list order, on the loot a table has just rolled. */
    public static ObjectArrayList<ItemStack> modify(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : modifiers) loot = modifier.apply(loot, context);
        return loot;
    }

    private static JsonObject read(ResourceManager resources, ResourceLocation file) {
        try (Reader reader = resources.m_215597_(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.FileNotFoundException e) {
            return null; // no pack has the file
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Couldn't read {}", file, e);
            return null;
        }
    }
}
