// Replacement for akumalib's ProfessionRecipe, written from this mod's calls.
package com.garrezo.akumalib.api.workstations;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A trade's recipe made at a workstation: a level, the XP paid, portions of ingredients, a result, and whether it must be learned.
 * JSON: {"type", "level", "xp", "learned", "ingredients": [{"item"|"items": [..], "count"}], "result": {"item", "count", "nbt"?}}.
 */
public class ProfessionRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final Serializer serializer;
    private final int level;
    private final long xp;
    private final boolean learned;
    private final List<Portion> portions;
    private final ItemStack result;

    public ProfessionRecipe(ResourceLocation id, Serializer serializer, int level, long xp, boolean learned, List<Portion> portions, ItemStack result) {
        this.id = id; this.serializer = serializer; this.level = level; this.xp = xp; this.learned = learned; this.portions = List.copyOf(portions); this.result = result;
    }

    /** A group of identical ingredients. */
    public record Portion(Ingredient ingredient, int count) {}

    public int getLevel() { return level; }
    public long getXp() { return xp; }

    /** Full XP up to ten levels above the recipe, then a tenth less for each five levels more, never under a quarter. */
    public long getXpFor(int crafterLevel) {
        int over = Math.max(0, crafterLevel - level - 10);
        double share = Math.max(0.25, 1.0 - 0.1 * (over / 5));
        return Math.round(xp * share);
    }

    public ItemStack getResult() { return result.m_41777_(); }
    public boolean mustBeLearned() { return learned; }
    public List<Portion> getPortions() { return portions; }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> out = NonNullList.m_122779_();
        for (Portion p : portions) for (int i = 0; i < p.count(); i++) out.add(p.ingredient());
        return out;
    }

    public boolean m_5818_(Container container, Level level) { return false; }
    public ItemStack m_5874_(Container container, RegistryAccess access) { return getResult(); }
    public boolean m_8004_(int width, int height) { return true; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return getResult(); }
    @Override public ResourceLocation m_6423_() { return id; }
    public RecipeSerializer<?> m_7707_() { return serializer; }
    @Override public RecipeType<?> m_6671_() { return serializer.type.get(); }

    @Override public String toString() { return "ProfessionRecipe[" + id + "]"; }

    public static class Serializer implements RecipeSerializer<ProfessionRecipe> {
        final Supplier<? extends RecipeType<ProfessionRecipe>> type;

        public Serializer(Supplier<? extends RecipeType<ProfessionRecipe>> type) { this.type = type; }

        public ProfessionRecipe m_6729_(ResourceLocation id, JsonObject json) {
            List<Portion> portions = new ArrayList<>();
            if (json.has("ingredients")) for (JsonElement e : json.getAsJsonArray("ingredients")) {
                JsonObject o = e.getAsJsonObject();
                List<ItemLike> items = new ArrayList<>();
                if (o.has("item")) items.add(item(o.get("item").getAsString()));
                if (o.has("items")) for (JsonElement i : o.getAsJsonArray("items")) items.add(item(i.getAsString()));
                portions.add(new Portion(Ingredient.m_43929_(items.toArray(new ItemLike[0])), o.has("count") ? o.get("count").getAsInt() : 1));
            }
            JsonObject r = json.getAsJsonObject("result");
            ItemStack result = new ItemStack(item(r.get("item").getAsString()), r.has("count") ? r.get("count").getAsInt() : 1);
            return new ProfessionRecipe(id, this, json.has("level") ? json.get("level").getAsInt() : 1, json.has("xp") ? json.get("xp").getAsLong() : 0,
                    json.has("learned") && json.get("learned").getAsBoolean(), portions, result);
        }

        private static Item item(String id) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            // The registry answers an unknown id with air: such a recipe is skipped, as one naming no item.
            if (item == null || item == Items.f_41852_ && !id.equals("minecraft:air")) throw new IllegalArgumentException("unknown item " + id);
            return item;
        }

        public ProfessionRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int level = buf.m_130242_();
            long xp = buf.m_130258_();
            boolean learned = buf.readBoolean();
            int n = buf.m_130242_();
            List<Portion> portions = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                int count = buf.m_130242_();
                int k = buf.m_130242_();
                List<ItemLike> items = new ArrayList<>();
                for (int j = 0; j < k; j++) items.add(buf.m_130267_().m_41720_());
                portions.add(new Portion(Ingredient.m_43929_(items.toArray(new ItemLike[0])), count));
            }
            return new ProfessionRecipe(id, this, level, xp, learned, portions, buf.m_130267_());
        }

        public void m_6178_(FriendlyByteBuf buf, ProfessionRecipe recipe) {
            buf.m_130130_(recipe.level);
            buf.m_130103_(recipe.xp);
            buf.writeBoolean(recipe.learned);
            buf.m_130130_(recipe.portions.size());
            for (Portion p : recipe.portions) {
                buf.m_130130_(p.count());
                ItemStack[] items = p.ingredient().m_43908_();
                buf.m_130130_(items.length);
                for (ItemStack s : items) buf.m_130055_(s);
            }
            buf.m_130055_(recipe.result);
        }
    }
}
