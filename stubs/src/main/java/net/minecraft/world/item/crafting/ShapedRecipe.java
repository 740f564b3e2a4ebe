// Stand-in for Minecraft's ShapedRecipe: a crafting recipe laid out by rows of keyed ingredients, read from "minecraft:crafting_shaped".
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe, IShapedRecipe<CraftingContainer> {
    private final ResourceLocation id;
    private final int width, height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id; this.width = width; this.height = height; this.ingredients = ingredients; this.result = result;
    }

    @Override public int getRecipeWidth() { return width; }
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess access) { return result.m_41777_(); }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPED; }
    @Override public boolean m_8004_(int w, int h) { return w >= width && h >= height; }

    /** The pattern at some offset of a square grid, every other cell empty. */
    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        // The game also tries the pattern mirrored left to right and reads the grid's own width
        // and height; this stub tries it only as written, on a square grid whose side is the
        // rounded square root of the slot count.
        int side = (int) Math.round(Math.sqrt(grid.m_6643_()));
        for (int dx = 0; dx <= side - width; dx++)
            for (int dy = 0; dy <= side - height; dy++) {
                boolean all = true;
                for (int i = 0; i < side * side && all; i++) {
                    int x = i % side - dx, y = i / side - dy;
                    Ingredient want = x >= 0 && y >= 0 && x < width && y < height ? ingredients.get(y * width + x) : Ingredient.f_43901_;
                    all = want.test(grid.m_8020_(i));
                }
                if (all) return true;
            }
        return false;
    }

    /** An ingredient: {"item": id}, or a list of such, any of which is accepted. */
    static Ingredient ingredient(JsonElement json) {
        List<ItemLike> items = new ArrayList<>();
        // Only item entries are read; the game's Ingredient also accepts tag entries.
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray() : List.of(json))
            items.add(item(e.getAsJsonObject().get("item").getAsString()));
        return Ingredient.m_43929_(items.toArray(new ItemLike[0]));
    }

    static ItemStack result(JsonObject json) {
        return new ItemStack(item(json.get("item").getAsString()), json.has("count") ? json.get("count").getAsInt() : 1);
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null || item == Items.f_41852_) throw new JsonParseException("Unknown item '" + id + "'");
        return item;
    }

    static void write(FriendlyByteBuf buf, Ingredient ingredient) {
        buf.m_130130_(ingredient.m_43908_().length);
        for (ItemStack s : ingredient.m_43908_()) buf.m_130055_(s);
    }

    static Ingredient read(FriendlyByteBuf buf) {
        // Each stack read keeps only its item; the game's Ingredient keeps each stack's count and
        // tag.
        ItemLike[] items = new ItemLike[buf.m_130242_()];
        for (int i = 0; i < items.length; i++) items[i] = buf.m_130267_().m_41720_();
        return Ingredient.m_43929_(items);
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // Unlike the game, blank edge rows and columns are kept, the pattern is not capped at
            // three by three, and keys unused in it are not rejected.
            List<String> rows = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray("pattern")) rows.add(e.getAsString());
            JsonObject key = json.getAsJsonObject("key");
            int width = rows.isEmpty() ? 0 : rows.get(0).length();
            NonNullList<Ingredient> cells = NonNullList.m_122780_(width * rows.size(), Ingredient.f_43901_);
            for (int y = 0; y < rows.size(); y++) {
                if (rows.get(y).length() != width) throw new JsonParseException("Pattern rows of " + id + " differ in width");
                for (int x = 0; x < width; x++) {
                    String c = rows.get(y).substring(x, x + 1);
                    if (c.equals(" ")) continue;
                    if (!key.has(c)) throw new JsonParseException("Pattern of " + id + " names the undefined key '" + c + "'");
                    cells.set(y * width + x, ingredient(key.get(c)));
                }
            }
            return new ShapedRecipe(id, width, rows.size(), cells, result(json.getAsJsonObject("result")));
        }

        @Override public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // The game's serializer also sends the group, the category and the notification flag;
            // this layout carries none of them.
            int width = buf.m_130242_(), height = buf.m_130242_();
            NonNullList<Ingredient> cells = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int i = 0; i < cells.size(); i++) cells.set(i, read(buf));
            return new ShapedRecipe(id, width, height, cells, buf.m_130267_());
        }

        @Override public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe) {
            buf.m_130130_(recipe.width);
            buf.m_130130_(recipe.height);
            for (Ingredient i : recipe.ingredients) write(buf, i);
            buf.m_130055_(recipe.result);
        }
    }
}
