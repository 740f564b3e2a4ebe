// Stand-in for Minecraft's RecipeSerializer: reads and writes one kind of recipe.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** the vanilla serializers, by name, for the serializer registry */
    Map<ResourceLocation, RecipeSerializer<?>> VANILLA = new LinkedHashMap<>();
    RecipeSerializer<ShapedRecipe> SHAPED = reg("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> SHAPELESS = reg("crafting_shapeless", new ShapelessRecipe.Serializer());
    RecipeSerializer<SmithingTransformRecipe> SMITHING_TRANSFORM = reg("smithing_transform", new SmithingTransformRecipe.Serializer());

    /**
     * Registration here only fills the VANILLA map; the game's register puts each serializer in
     * the built-in recipe serializer registry.
     */
    private static <S extends RecipeSerializer<?>> S reg(String name, S serializer) {
        VANILLA.put(new ResourceLocation("minecraft", name), serializer);
        return serializer;
    }

    T m_6729_(ResourceLocation id, JsonObject json);
    @Nullable T m_8005_(ResourceLocation id, FriendlyByteBuf buf);
    void m_6178_(FriendlyByteBuf buf, T recipe);
}
