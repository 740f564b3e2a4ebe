// Stand-in for Minecraft's SmithingTransformRecipe: a template, a base and an addition made into the result, read from "minecraft:smithing_transform".
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmithingTransformRecipe implements SmithingRecipe {
    private final ResourceLocation id;
    private final Ingredient template, base, addition;
    private final ItemStack result;

    public SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.id = id; this.template = template; this.base = base; this.addition = addition; this.result = result;
    }

    /** The template, the base and the addition in the table's three slots. */
    @Override public boolean m_5818_(Container table, Level level) {
        return template.test(table.m_8020_(0)) && base.test(table.m_8020_(1)) && addition.test(table.m_8020_(2));
    }
    /**
     * Returns a bare copy of the result; the game copies the base item's tag onto it, so
     * enchantments and names carry over.
     */
    @Override public ItemStack m_5874_(Container table, RegistryAccess access) { return result.m_41777_(); }
    @Override public boolean m_8004_(int w, int h) { return w * h >= 3; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SMITHING_TRANSFORM; }
    @Override public boolean m_266343_(ItemStack stack) { return base.test(stack); }

    public static class Serializer implements RecipeSerializer<SmithingTransformRecipe> {
        @Override public SmithingTransformRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new SmithingTransformRecipe(id, ShapedRecipe.ingredient(json.get("template")), ShapedRecipe.ingredient(json.get("base")),
                    ShapedRecipe.ingredient(json.get("addition")), ShapedRecipe.result(json.getAsJsonObject("result")));
        }

        @Override public SmithingTransformRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            return new SmithingTransformRecipe(id, ShapedRecipe.read(buf), ShapedRecipe.read(buf), ShapedRecipe.read(buf), buf.m_130267_());
        }

        @Override public void m_6178_(FriendlyByteBuf buf, SmithingTransformRecipe recipe) {
            ShapedRecipe.write(buf, recipe.template);
            ShapedRecipe.write(buf, recipe.base);
            ShapedRecipe.write(buf, recipe.addition);
            buf.m_130055_(recipe.result);
        }
    }
}
