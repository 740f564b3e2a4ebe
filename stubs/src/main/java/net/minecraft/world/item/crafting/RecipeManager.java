// Stand-in for Minecraft's RecipeManager: the recipes read from the data folders, by type and by id.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.registries.RegistryManager;
import org.slf4j.LoggerFactory;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    public RecipeManager() { super(new Gson(), "recipes"); }

    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<Recipe<?>> all = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                // Ids whose path starts with an underscore are loaded here, though Minecraft skips
                // them, and JSON that is not an object is dropped silently rather than logged as a
                // parsing error.
                if (!json.isJsonObject() || !CraftingHelper.processConditions(json.getAsJsonObject(), "conditions", ICondition.IContext.EMPTY)) return;
                all.add(m_44045_(id, json.getAsJsonObject()));
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(RecipeManager.class).error("Parsing error loading recipe {}", id, e);
            }
        });
        m_44024_(all);
    }

    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        if (!json.has("type")) throw new JsonParseException("Recipe " + id + " has no type");
        String type = json.get("type").getAsString();
        var registry = RegistryManager.get(new ResourceLocation("minecraft", "recipe_serializer"));
        Object s0 = registry == null ? null : registry.getValue(new ResourceLocation(type));
        RecipeSerializer<?> s = s0 instanceof RecipeSerializer<?> r ? r : null;
        if (s == null) throw new JsonParseException("Invalid or unsupported recipe type '" + type + "'");
        return s.m_6729_(id, json);
    }

    public void m_44024_(Iterable<Recipe<?>> recipes) {
        Map<ResourceLocation, Recipe<?>> m = new LinkedHashMap<>();
        for (Recipe<?> r : recipes) if (m.putIfAbsent(r.m_6423_(), r) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + r.m_6423_());
        byName = m;
    }
    public Collection<Recipe<?>> m_44051_() { return byName.values(); }
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byName.values()) if (r.m_6671_() == type) out.add((T) r);
        return out;
    }
}
