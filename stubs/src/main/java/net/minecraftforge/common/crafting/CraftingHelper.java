// Stand-in for Forge's CraftingHelper: the registered recipe-condition serializers, and reading a recipe's conditions.
package net.minecraftforge.common.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

public class CraftingHelper {
    /**
     * The map starts empty, unlike Forge, which registers its own condition types (and, or, not,
     * mod_loaded and others). Here those types throw "Unknown condition type" unless something
     * registers them.
     */
    private static final Map<ResourceLocation, IConditionSerializer<?>> CONDITIONS = new HashMap<>();

    public static <T extends ICondition> IConditionSerializer<T> register(IConditionSerializer<T> serializer) {
        ResourceLocation key = serializer.getID();
        if (CONDITIONS.containsKey(key)) throw new IllegalStateException("Duplicate recipe condition serializer: " + key);
        CONDITIONS.put(key, serializer);
        return serializer;
    }

    public static ICondition getCondition(JsonObject json) {
        if (!json.has("type")) throw new JsonSyntaxException("Missing type, expected to find a string");
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        IConditionSerializer<?> serializer = CONDITIONS.get(type);
        if (serializer == null) throw new JsonSyntaxException("Unknown condition type: " + type);
        return serializer.read(json);
    }

    /** Whether every condition listed in a recipe's "conditions" array holds (the recipe manager asks before loading a recipe). */
    public static boolean processConditions(JsonObject json, String memberName, ICondition.IContext context) {
        if (!json.has(memberName)) return true;
        JsonArray conditions = json.getAsJsonArray(memberName);
        for (JsonElement e : conditions) {
            if (!e.isJsonObject()) throw new JsonSyntaxException("Conditions must be an array of JsonObjects");
            if (!getCondition(e.getAsJsonObject()).test(context)) return false;
        }
        return true;
    }
}
