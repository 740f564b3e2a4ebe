package com.garrezo.inocruise.economy;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Caps a good's sell price by the recipes that make it, so crafting from cheap
 * inputs and selling the result never pays more than the inputs:
 * <ul>
 *   <li>the infinite-stock cost ({@link #infiniteCost}) — what the inputs cost
 *       from traders that never run out, kept to {@link #SHARE} of it;</li>
 *   <li>the open value ({@link #openValue}) — what the inputs themselves sell
 *       for, for recipes that are not profession recipes.</li>
 * </ul>
 * Each cap is divided by the number of items one craft makes.
 */
public final class Loops {

    /** Share of the infinite-stock input cost a crafted good may sell for. */
    public static final double SHARE = 0.9;

    // Weak-keyed so each world's data is read once and freed when the server stops.
    private static final Map<ResourceManager, Map<Item, Long>> INFINITE = new WeakHashMap<>();
    /**
     * Recipes indexed by the item they make. The index is built once per recipe manager and
     * dropped with it.
     */
    private static final Map<RecipeManager, Map<Item, List<Recipe<?>>>> MAKERS = new WeakHashMap<>();

    private Loops() {
    }

    /**
     * The good's sell price, capped by every recipe that makes it: no more than
     * {@link #SHARE} of its inputs' infinite-stock cost, and for non-profession
     * recipes no more than its inputs' own value, each per item crafted.
     */
    public static long cap(Level level, Item result, long price) {
        // An item that no recipe makes keeps its price unchanged. With several recipes, every cap
        // applies, so the lowest one wins.
        for (Recipe<?> recipe : makers(level.m_7465_()).getOrDefault(result, List.of())) {
            // Floored at 1 so the divisions below never divide by zero. For example, a recipe
            // making 4 items from inputs with an infinite-stock cost of 100 caps each at (long)
            // (0.9 × 100 / 4) = 22.
            int perCraft = Math.max(1, recipe.m_8043_(level.m_9598_()).m_41613_());

            // -1 means this recipe gives no infinite-stock cap. It does not mean a price of zero.
            long free = infiniteCost(level, recipe);
            if (free >= 0) {
                price = Math.min(price, (long) (SHARE * free / perCraft));
            }

            // Profession recipes are only capped by the infinite-stock cost.
            if (!(recipe instanceof ProfessionRecipe)) {
                long open = openValue(level, recipe);
                if (open >= 0) {
                    // Integer division rounds down. Inputs worth 10 in a recipe making 3 cap each
                    // item at 3.
                    price = Math.min(price, open / perCraft);
                }
            }
        }
        // Caps only lower the price and never raise it.
        return price;
    }

    /**
     * The summed cheapest infinite-stock price of the recipe's inputs, or
     * {@code -1} when there is no server, an input is not sold with infinite
     * stock, or the recipe has no inputs.
     */
    public static long infiniteCost(Level level, Recipe<?> recipe) {
        // Without a server there are no loot tables to read, so no cap applies.
        if (level.m_7654_() == null) {
            return -1;
        }
        Map<Item, Long> offered = infiniteGoods(level.m_7654_().m_177941_());

        long cost = 0;
        int inputs = 0;
        for (Ingredient ingredient : recipe.m_7527_()) {
            // Empty ingredient slots neither add cost nor count as inputs. A recipe made only of
            // them returns -1.
            if (ingredient.m_43947_()) {
                continue;
            }
            long cheapest = -1;
            // Any matching alternative may be bought. The cheapest infinite-stock offer among them
            // is used.
            for (ItemStack stack : ingredient.m_43908_()) {
                Long floor = offered.get(stack.m_41720_());
                if (floor != null && (cheapest < 0 || floor < cheapest)) {
                    cheapest = floor;
                }
            }
            // One input with no infinite-stock offer voids this recipe's cap entirely, rather than
            // undercounting its cost.
            if (cheapest < 0) {
                return -1;
            }
            // Each non-empty ingredient adds one unit, so an input used in two slots is counted
            // twice.
            cost += cheapest;
            inputs++;
        }
        return inputs == 0 ? -1 : cost;
    }

    /**
     * The inputs at their cheapest market worth, or {@code -1} when one is worth
     * nothing or the recipe has no inputs.
     */
    public static long openValue(Level level, Recipe<?> recipe) {
        long value = 0;
        int inputs = 0;
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_()) {
                continue;
            }
            long worth = -1;
            for (ItemStack stack : ingredient.m_43908_()) {
                long kind = rawValue(level, stack.m_41720_());
                // Alternatives worth 0 are ignored, so an unpriced alternative cannot drag the
                // input's worth to zero.
                if (kind > 0 && (worth < 0 || kind < worth)) {
                    worth = kind;
                }
            }
            // If no alternative has a positive value, the whole recipe gives no open-value cap.
            if (worth < 0) {
                return -1;
            }
            value += worth;
            inputs++;
        }
        return inputs == 0 ? -1 : value;
    }

    /**
     * An item's price before any cap — the market prices read directly, without
     * following a further recipe, so the pricing cannot feed back into itself.
     */
    public static long rawValue(Level level, Item item) {
        // Sources are tried in a fixed order: fish, creature, sea king, mineral, then material.
        // The first positive value wins.
        ItemStack stack = new ItemStack(item);

        long fish = FishPrice.worth(stack);
        if (fish > 0) {
            return fish;
        }
        long creature = CreaturePrice.worth(stack);
        if (creature > 0) {
            return creature;
        }
        long seaKing = SeaKingPrice.worth(stack);
        if (seaKing > 0) {
            return seaKing;
        }
        Long mineralXp = MineralPrice.minerals().get(item);
        // A listed mineral is priced from its curve here and never falls through to the material
        // prices.
        if (mineralXp != null) {
            return MineralPrice.CURVE.base(mineralXp);
        }
        // This reads MaterialPrice.prices, not MaterialPrice.worth, because worth calls cap and
        // would loop back into this class.
        Long material = MaterialPrice.prices(level).get(item);
        return material == null ? 0 : material;
    }

    /**
     * Items the trader loot tables sell with infinite stock, at their lowest
     * per-unit price, cached per resource manager.
     */
    public static synchronized Map<Item, Long> infiniteGoods(ResourceManager manager) {
        // Synchronized with computeIfAbsent, so each resource manager's trader tables are parsed
        // once.
        return INFINITE.computeIfAbsent(manager, resources -> {
            Map<Item, Long> goods = new HashMap<>();
            for (Map.Entry<ResourceLocation, Resource> entry : resources.m_214159_(
                    "loot_tables/entities/trader", p -> p.m_135815_().endsWith(".json")).entrySet()) {
                try (Reader reader = entry.getValue().m_215508_()) {
                    JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
                    for (JsonElement poolElement : table.getAsJsonArray("pools")) {
                        for (JsonElement entryElement : poolElement.getAsJsonObject().getAsJsonArray("entries")) {
                            JsonObject itemEntry = entryElement.getAsJsonObject();
                            // An entry without a name or functions cannot carry a price or the
                            // infinite-stock flag.
                            if (!itemEntry.has("name") || !itemEntry.has("functions")) {
                                continue;
                            }
                            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemEntry.get("name").getAsString()));

                            double price = -1;
                            double count = 1;
                            boolean infinite = false;
                            for (JsonElement functionElement : itemEntry.getAsJsonArray("functions")) {
                                JsonObject function = functionElement.getAsJsonObject();
                                String id = function.get("function").getAsString();
                                // Suffix matching accepts these functions under any namespace.
                                if (id.endsWith("set_price")) {
                                    // Takes the lowest possible price of the range.
                                    price = least(function.get("price_range"));
                                } else if (id.endsWith("set_count")) {
                                    // Takes the largest possible drop, so the per-unit price is
                                    // the lowest. A price of 10 for a drop of 2 to 4 items records
                                    // round(10 / 4) = 3.
                                    count = Math.max(1, most(function.get("count")));
                                } else if (id.endsWith("infinite_stock")) {
                                    infinite = true;
                                }
                            }
                            // A missing price reads as -1 and is skipped, as are entries sold with
                            // finite stock.
                            if (item == null || price <= 0 || !infinite) {
                                continue;
                            }
                            // The loot price is for the whole drop; record it per unit.
                            goods.merge(item, Math.max(1, Math.round(price / count)), Math::min);
                        }
                    }
                } catch (Exception skipped) {
                    // An unreadable file is skipped rather than failing the whole read.
                }
            }
            return goods;
        });
    }

    /**
     * A plain number counts as both bounds. An object uses "min", then "value", otherwise -1,
     * which the caller treats as unpriced.
     */
    private static double least(JsonElement range) {
        if (range.isJsonPrimitive()) {
            return range.getAsDouble();
        }
        JsonObject o = range.getAsJsonObject();
        return o.has("min") ? o.get("min").getAsDouble() : o.has("value") ? o.get("value").getAsDouble() : -1;
    }

    /**
     * Falls back to 1, so an unreadable count is treated as a single item.
     */
    private static double most(JsonElement range) {
        if (range.isJsonPrimitive()) {
            return range.getAsDouble();
        }
        JsonObject o = range.getAsJsonObject();
        return o.has("max") ? o.get("max").getAsDouble() : o.has("value") ? o.get("value").getAsDouble() : 1;
    }

    // --- Who makes what -------------------------------------------------------

    private static synchronized Map<Item, List<Recipe<?>>> makers(RecipeManager manager) {
        // Built once per recipe manager. Every recipe is grouped under the item it produces.
        return MAKERS.computeIfAbsent(manager, recipes -> {
            Map<Item, List<Recipe<?>>> byResult = new HashMap<>();
            for (Recipe<?> recipe : recipes.m_44051_()) {
                ItemStack result;
                try {
                    // The result is read without a level's registries. A recipe that throws here
                    // is left out of the index and so never caps anything.
                    result = recipe.m_8043_(RegistryAccess.f_243945_);
                } catch (RuntimeException neverMatching) {
                    // Recipes whose result cannot be read this way are skipped.
                    continue;
                }
                // Recipes with an empty result are not indexed.
                if (!result.m_41619_()) {
                    byResult.computeIfAbsent(result.m_41720_(), i -> new ArrayList<>()).add(recipe);
                }
            }
            // The cached lists are shared by every caller, so they are made read-only.
            byResult.replaceAll((i, list) -> Collections.unmodifiableList(list));
            return byResult;
        });
    }
}
