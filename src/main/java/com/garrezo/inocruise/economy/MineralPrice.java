package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningTable;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What the prospector pays for minerals, read off the XP of the {@link MiningTable} through
 * {@link #CURVE}.
 */
public final class MineralPrice {

    private MineralPrice()
    {
    }

    /** The lowest price. */
    public static final long FLOOR = 5;

    /** The highest price. */
    public static final long CEILING = 6000;

    /** XP at or below which the floor price applies. */
    public static final long FLOOR_XP = 2;

    /** XP at or above which the ceiling price applies. */
    public static final long CEILING_XP = 25;

    /** The exponent shaping the curve between floor and ceiling. */
    public static final double BEND = 1.25;

    /**
     * Worked numbers: XP 2 or less pays 5, XP 14 pays about 116, XP 25 or more pays 6000.
     */
    public static final PriceCurve CURVE = new PriceCurve(FLOOR, FLOOR_XP, CEILING, CEILING_XP, BEND);

    /** The fixed price of a star fragment. */
    public static final long STAR_FRAGMENT = 15_000;

    public static final long MMNM_LAPIS_LOWEST = 20;

    /** Mining table entry ids, mapped to the item sold for that ore. */
    public static final Map<String, ResourceLocation> ORES = Map.of(
            "coal", new ResourceLocation("minecraft", "coal"),
            "copper", new ResourceLocation("minecraft", "raw_copper"),
            "iron", new ResourceLocation("minecraft", "raw_iron"),
            "gold", new ResourceLocation("minecraft", "raw_gold"),
            "diamond", new ResourceLocation("minecraft", "diamond"),
            "lapis", new ResourceLocation("minecraft", "lapis_lazuli"),
            "redstone", new ResourceLocation("minecraft", "redstone"),
            "nether_quartz", new ResourceLocation("minecraft", "quartz"),
            "kairoseki", new ResourceLocation("mineminenomi", "kairoseki"));

    /** The {@code inocruise:prospector_goods} item tag. */
    public static final TagKey<Item> GOODS_TAG =
            ItemTags.create(new ResourceLocation("inocruise", "prospector_goods"));

    /**
     * What the prospector buys: the ores and finds of the mining table, each with its XP.
     *
     * <p>When several entries give the same item, the lowest XP is kept. Star fragments are
     * left out; they have a fixed price.
     */
    public static Map<Item, Long> minerals()
    {
        // Keeps the mining table's order.
        Map<Item, Long> goods = new LinkedHashMap<>();
        for (MiningEntry entry : MiningTable.INSTANCE.getEntries())
        {
            // Entries with no ORES mapping give no ore item, but their finds still count.
            ResourceLocation ore = ORES.get(entry.id().m_135815_());
            // Zero-XP entries are not bought.
            if (ore != null && entry.xp() > 0)
            {
                // An ore whose item is not registered is skipped.
                Item item = ForgeRegistries.ITEMS.getValue(ore);
                // Lowest XP wins: entries at 6 and 4 for one item keep 4.
                if (item != null) goods.merge(item, entry.xp(), Math::min);
            }
            // Finds of every entry count; star fragments are priced apart.
            for (MiningEntry.Find find : entry.finds())
                if (find.xp() > 0 && find.item() != CruiseItems.STAR_FRAGMENT.get())
                    goods.merge(find.item(), find.xp(), Math::min);
        }
        return goods;
    }

    /**
     * What the prospector pays for the stack's item here: the curve's price for its XP, capped by
     * {@link Loops}; 0 for anything he does not buy.
     */
    public static long worth(Level level, ItemStack stack)
    {
        // Priced per item; the stack's count is ignored.
        if (stack.m_41619_()) return 0;

        if (stack.m_150930_(CruiseItems.STAR_FRAGMENT.get())) return STAR_FRAGMENT;

        // The map is rebuilt on every call.
        Long xp = minerals().get(stack.m_41720_());
        return xp == null ? 0 : Loops.cap(level, stack.m_41720_(), CURVE.base(xp));
    }
}
