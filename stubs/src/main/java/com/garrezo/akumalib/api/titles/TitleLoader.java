// Replacement for akumalib's TitleLoader, written from this mod's calls.
package com.garrezo.akumalib.api.titles;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.Map;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import com.google.gson.JsonObject;
import java.util.function.Predicate;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Data-pack titles: {"name": text or {"text"|"translate"}, "category", "icon": item id, "hidden", "description", "condition": {"type": "advancement", "advancement"}}. */
public class TitleLoader extends SimpleJsonResourceReloadListener {
    /** Reads data/<ns>/titles/*.json and registers each title. */
    public static final TitleLoader INSTANCE = new TitleLoader();

    private TitleLoader() { super(new Gson(), "titles"); }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        files.forEach((id, json) -> {
            try { AkumaTitles.register(parse(id, json.getAsJsonObject())); } catch (RuntimeException bad) { /* skipped */ }
        });
    }

    public static Title parse(ResourceLocation id, JsonObject json) {
        Title.Builder b = Title.builder(id, text(json.get("name")));
        if (json.has("category")) b.category(new ResourceLocation(json.get("category").getAsString()));
        if (json.has("description")) b.description(text(json.get("description")));
        if (json.has("hidden")) b.hidden(json.get("hidden").getAsBoolean());
        if (json.has("icon")) {
            ResourceLocation item = new ResourceLocation(json.get("icon").getAsString());
            b.icon(() -> {
                Item it = ForgeRegistries.ITEMS.getValue(item);
                return it == null ? ItemStack.f_41583_ : new ItemStack(it);
            });
        }
        if (json.has("condition")) b.condition(condition(json.getAsJsonObject("condition")));
        return b.build();
    }

    private static Predicate<ServerPlayer> condition(JsonObject c) {
        String type = c.has("type") ? c.get("type").getAsString() : "";
        if (type.equals("advancement") || type.endsWith(":advancement")) {
            ResourceLocation adv = new ResourceLocation(c.get("advancement").getAsString());
            return player -> {
                if (player.m_20194_() == null) return false;
                Advancement a = player.m_20194_().m_129889_().m_136041_(adv);
                return a != null && player.m_8960_().m_135996_(a).m_8193_();
            };
        }
        return p -> false;
    }

    private static Component text(JsonElement e) {
        if (e == null) return Component.m_237119_();
        if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
        JsonObject o = e.getAsJsonObject();
        if (o.has("translate")) return Component.m_237115_(o.get("translate").getAsString());
        return Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
    }
}
