package com.garrezo.inocruise.util;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

/**
 * {@code ICondition}: a base recipe for {@code item} loads unless base recipes
 * are taken over, in which case it loads only while the item is listed in the
 * keep list of the config.
 */
public record BaseRecipeCondition(ResourceLocation item) implements ICondition {

    public static final ResourceLocation ID = new ResourceLocation("inocruise", "base_recipe");

    /**
     * Reads the config on every call, so a changed setting applies to the next test.
     */
    public static boolean keeps(ResourceLocation item) {
        return keeps(item,
                CruiseConfig.TAKE_OVER_BASE_RECIPES.get(),
                CruiseConfig.KEEP_BASE_RECIPES.get());
    }

    /**
     * With takeover off every base recipe loads. With it on, an item loads only if its full id
     * string is listed: a keep list of ["minecraft:bread"] keeps bread and drops every other base
     * recipe.
     */
    public static boolean keeps(ResourceLocation item, boolean takeover, List<? extends String> kept) {
        return !takeover || kept.contains(item.toString());
    }

    @Override
    public ResourceLocation getID() {
        return ID;
    }

    @Override
    public boolean test(IContext context) {
        return keeps(item);
    }

    public enum Serializer implements IConditionSerializer<BaseRecipeCondition> {
        INSTANCE;

        @Override
        public void write(JsonObject json, BaseRecipeCondition value) {
            // Written as the full namespace:path string so read parses it back into the same id.
            json.addProperty("item", value.item().toString());
        }

        @Override
        public BaseRecipeCondition read(JsonObject json) {
            return new BaseRecipeCondition(new ResourceLocation(GsonHelper.m_13906_(json, "item")));
        }

        @Override
        public ResourceLocation getID() {
            return ID;
        }
    }
}
