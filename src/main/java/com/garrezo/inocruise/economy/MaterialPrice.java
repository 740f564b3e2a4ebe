package com.garrezo.inocruise.economy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.SownHarvest;
import com.garrezo.inocruise.init.CruiseBlocks;

import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What the materials trader pays for raw materials: crop produce, sown
 * harvests and orchard fruit priced by their harvest XP through {@link #CURVE},
 * plus byproducts of creature captures.
 */
public final class MaterialPrice {

    public static final long FLOOR = 3;
    public static final long FLOOR_XP = 5;
    public static final long CEILING = 300;
    public static final long CEILING_XP = 34;
    public static final double BEND = 1.25;

    public static final PriceCurve CURVE = new PriceCurve(FLOOR, FLOOR_XP, CEILING, CEILING_XP, BEND);

    /**
     * A capture byproduct's price as a share of the creature's, divided by the
     * chance of the drop.
     */
    public static final double BYPRODUCT_SHARE = 0.25;

    /**
     * A rare crop drop's price as a share of the crop's produce price, divided by
     * the rare chance.
     */
    public static final double RARE_SHARE = 0.5;

    /** The {@code inocruise:materials_goods} item tag. */
    public static final TagKey<Item> GOODS_TAG =
            ItemTags.create(new ResourceLocation("inocruise", "materials_goods"));

    /** Every priced material, keeping the cheapest price where sources overlap. */
    public static Map<Item, Long> prices(Level level) {
        // Insertion order is kept: crops, sown harvests, fruit, then byproducts. The goods map and
        // the stall see the same order.
        Map<Item, Long> prices = new LinkedHashMap<>();

        // Crop produce, and each crop's rare drop.
        for (Crop crop : CruiseBlocks.CROPS) {
            // Produce is priced by the harvest XP of the crop's minimum level.
            long price = CURVE.base(Crop.xpPerHarvest(crop.minLevel()));
            prices.merge(crop.produce().get(), price, Math::min);

            // A rare drop with no item or a zero chance is skipped, so the division below never
            // divides by zero.
            if (crop.rare() != null && crop.rareChance() > 0) {
                // Produce at 40 with a 0.05 rare chance prices the rare drop at round(0.5 × 40 /
                // 0.05) = 400.
                prices.merge(crop.rare().get(),
                        Math.round(RARE_SHARE * price / crop.rareChance()), Math::min);
            }
        }
        // Sown harvests, priced as crops.
        for (SownHarvest sown : CruiseBlocks.SOWN_HARVESTS) {
            prices.merge(sown.produce().get(), CURVE.base(Crop.xpPerHarvest(sown.minLevel())), Math::min);
        }
        // Orchard fruit.
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            prices.merge(tree.fruitItem().get(), CURVE.base(FruitTree.xpPerFruit(tree.minLevel())), Math::min);
        }
        // Capture byproducts, only readable with a server.
        if (level.m_7654_() != null) {
            byproducts(level.m_7654_().m_177941_()).forEach((item, price) -> prices.merge(item, price, Math::min));
        }
        return prices;
    }

    /** Each priced material mapped to the XP its price reads as through {@link #CURVE}. */
    public static Map<Item, Long> goods(Level level) {
        Map<Item, Long> goods = new LinkedHashMap<>();
        prices(level).forEach((item, price) -> goods.put(item, CURVE.xpFor(price)));
        return goods;
    }

    /** What a stack is worth to the trader; 0 for an unlisted material. */
    public static long worth(Level level, ItemStack stack) {
        if (stack.m_41619_()) {
            return 0;
        }
        Long price = prices(level).get(stack.m_41720_());
        if (price == null) {
            return 0;
        }
        // Capped by the recipes that make the item.
        price = Loops.cap(level, stack.m_41720_(), price);
        // Scaled by the stack's dish quality.
        return Math.round(price * DishPrice.qualityFactor(DishQuality.of(stack)));
    }

    // --- Creature byproducts ----------------------------------------------------

    // Weak-keyed so each world's data is read once and freed with it.
    private static final Map<ResourceManager, Map<Item, Long>> BYPRODUCTS = new WeakHashMap<>();

    /**
     * The side drops of every capture loot table, keyed by the creature item the
     * table is named after. A drop's price is {@link #BYPRODUCT_SHARE} of the
     * creature's price divided by the drop's chance; the cheapest reading wins.
     */
    private static synchronized Map<Item, Long> byproducts(ResourceManager manager) {
        // Synchronized with computeIfAbsent, so each resource manager's capture tables are parsed
        // once.
        return BYPRODUCTS.computeIfAbsent(manager, resources -> {
            Map<Item, Long> found = new HashMap<>();
            for (Map.Entry<ResourceLocation, Resource> entry : resources.m_214159_(
                    "loot_tables/capture", p -> p.m_135815_().endsWith(".json")).entrySet()) {
                String path = entry.getKey().m_135815_();
                // The file name names the creature: "capture/x/shark.json" in namespace
                // "inocruise" maps to item "inocruise:shark".
                path = path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
                Item body = ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation(entry.getKey().m_135827_(), path));
                long bodyPrice = body == null ? 0 : CreaturePrice.worth(new ItemStack(body));
                // Tables for an unpriced creature are skipped before parsing.
                if (bodyPrice <= 0) {
                    continue;
                }
                try (Reader reader = entry.getValue().m_215508_()) {
                    JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
                    for (JsonElement pool : table.getAsJsonArray("pools")) {
                        JsonObject p = pool.getAsJsonObject();
                        // The pool's chance is passed down and multiplied into every entry within
                        // it.
                        read(p.getAsJsonArray("entries"), chance(p), body, bodyPrice, found);
                    }
                } catch (Exception unreadable) {
                    // A table that will not parse lists no byproducts.
                }
            }
            return found;
        });
    }

    /** Walks entries and their children, pricing each mod item that is not itself a creature. */
    private static void read(JsonArray entries, double hit, Item body, long bodyPrice, Map<Item, Long> found) {
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            // Chances compound down the tree. A pool at 0.5 and an entry at 0.2 give 0.1.
            double p = hit * chance(entry);
            if (entry.has("children")) {
                // A parent entry with children is never priced itself. Only its leaves are.
                read(entry.getAsJsonArray("children"), p, body, bodyPrice, found);
                continue;
            }
            if (!entry.has("name")) {
                continue;
            }
            ResourceLocation id = new ResourceLocation(entry.get("name").getAsString());
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // Only items in the "inocruise" namespace that are not the creature itself count.
            if (item == null || item == body || !id.m_135827_().equals("inocruise")) {
                continue;
            }
            // Creatures are priced by CreaturePrice, not as byproducts.
            if (CreaturePrice.xpOf(item) > 0) {
                continue;
            }
            if (p <= 0) {
                continue; // a drop that never happens has no price
            }
            // A creature at 200 with a drop chance of 0.1 prices the drop at 0.25 × 200 / 0.1 =
            // 500. Across tables the cheapest reading is kept.
            found.merge(item, Math.max(1, Math.round(BYPRODUCT_SHARE * bodyPrice / p)), Math::min);
        }
    }

    /**
     * The product of every "chance" field in the conditions. No conditions, or conditions without
     * a chance, give 1.
     */
    private static double chance(JsonObject holder) {
        double chance = 1;
        if (holder.has("conditions")) {
            for (JsonElement condition : holder.getAsJsonArray("conditions")) {
                JsonObject c = condition.getAsJsonObject();
                if (c.has("chance")) {
                    chance *= c.get("chance").getAsDouble();
                }
            }
        }
        return chance;
    }
}
