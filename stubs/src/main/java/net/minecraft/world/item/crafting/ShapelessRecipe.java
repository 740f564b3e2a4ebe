// Stand-in for Minecraft's ShapelessRecipe: a crafting recipe of ingredients in any cells, read from "minecraft:crafting_shapeless".
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id; this.result = result; this.ingredients = ingredients;
    }

    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) { return result.m_41777_(); }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPELESS; }
    @Override public boolean m_8004_(int w, int h) { return w * h >= ingredients.size(); }

    /** Each filled cell taken by a different ingredient, and every ingredient by a cell. */
    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        List<Ingredient> left = new ArrayList<>(ingredients);
        for (int i = 0; i < grid.m_6643_(); i++) {
            ItemStack s = grid.m_8020_(i);
            if (s.m_41619_()) continue;
            // Each item takes the first remaining ingredient that accepts it, with no
            // backtracking; the game pairs items with ingredients as a whole.
            int at = 0;
            while (at < left.size() && !left.get(at).test(s)) at++;
            if (at == left.size()) return false;
            left.remove(at);
        }
        return left.isEmpty();
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The game also rejects an empty ingredient list or one of more than nine.
            NonNullList<Ingredient> in = NonNullList.m_122779_();
            for (JsonElement e : json.getAsJsonArray("ingredients")) in.add(ShapedRecipe.ingredient(e));
            return new ShapelessRecipe(id, ShapedRecipe.result(json.getAsJsonObject("result")), in);
        }

        @Override public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            NonNullList<Ingredient> in = NonNullList.m_122779_();
            // Group and category are not sent, unlike the game's serializer.
            for (int i = buf.m_130242_(); i > 0; i--) in.add(ShapedRecipe.read(buf));
            return new ShapelessRecipe(id, buf.m_130267_(), in);
        }

        @Override public void m_6178_(FriendlyByteBuf buf, ShapelessRecipe recipe) {
            buf.m_130130_(recipe.ingredients.size());
            for (Ingredient i : recipe.ingredients) ShapedRecipe.write(buf, i);
            buf.m_130055_(recipe.result);
        }
    }
}
