package com.garrezo.inocruise.economy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * Turns what has been caught into what may be bought.
 *
 * <p>How likely an item is offered falls with its share on the price
 * curve, from {@link #COMMONEST} down to {@link #RAREST}. Each stock asks
 * {@link #MARKUP} times the item's worth, wandering by up to
 * {@link #WANDER} either way.
 */
public final class Stall {
    /** The chance the commonest article of a list is for sale at all. */
    public static final float COMMONEST = 0.85F;

    /** The chance the rarest is. */
    public static final float RAREST = 0.04F;

    /** How many times an item's worth a stall asks for it. */
    public static final float MARKUP = 3.0F;

    /** Prices wander a little around what they should be. */
    public static final float WANDER = 0.10F;

    /** The most items in one stock, at full availability. */
    public static final int MOST = 8;

    /** The tag a stall stock carries its asking price in, per item. */
    public static final String PRICE = "price";

    private Stall() {
    }

    /** The chance, in 0 to 1, that an article is for sale at all. */
    public static float availability(PriceCurve curve, long xp) {
        // At share 0 this is 0.85, at share 1 it is 0.04, and at share 0.5 about 0.18, falling
        // geometrically.
        return (float) (COMMONEST * Math.pow(RAREST / COMMONEST, curve.share(xp)));
    }

    /** The lowest price an article can be asked for. */
    public static long cheapest(PriceCurve curve, long xp) {
        // 3 × 0.9 = 2.7 times the base, so a base of 100 gives 270.
        return Math.round(curve.base(xp) * MARKUP * (1.0F - WANDER));
    }

    /** Draws a stall with each item worth its base price on the curve. */
    public static List<TradeEntry> draw(RandomSource random, Map<Item, Long> catches, PriceCurve curve) {
        // Each map value is the xp fed to the curve to get that item's base price.
        return draw(random, catches, curve, item -> curve.base(catches.get(item)));
    }

    /**
     * Draws stocks from the upper part of a catalogue: each item with a
     * positive worth and a share of at least {@code fromShare} is stocked
     * with the given chance, up to {@code most} of it.
     */
    public static List<ItemStack> drawBest(RandomSource random, Contract.Catalogue catalogue,
                                           double fromShare, float chance, int most) {
        List<ItemStack> stall = new ArrayList<>();
        for (Map.Entry<Item, Long> good : catalogue.goods().entrySet()) {
            long worth = catalogue.worth().applyAsLong(good.getKey());
            if (worth <= 0) {
                continue;
            }
            if (catalogue.curve().share(good.getValue()) < fromShare) {
                continue;
            }
            // m_188501_ draws a float in 0 to 1, so a chance of 0.30 stocks about three items in
            // ten.
            if (random.m_188501_() >= chance) {
                continue;
            }

            // 1 to most items; a most of 0 or less still gives 1.
            ItemStack stock = new ItemStack(good.getKey(), 1 + random.m_188503_(Math.max(1, most)));
            // A factor in 0.9 up to 1.1, so a worth of 100 asks 270 to 330 per item.
            double wander = 1.0F - WANDER + 2 * WANDER * random.m_188500_();
            stock.m_41784_().m_128405_(PRICE,
                    (int) Math.min(Integer.MAX_VALUE, Math.round(worth * MARKUP * wander)));
            stall.add(stock);
        }
        return stall;
    }

    /** Those stocks priced, cheapest first, for the rows that show them. */
    public static List<TradeEntry> entries(List<ItemStack> stall) {
        List<ItemStack> sorted = new ArrayList<>(stall);
        // Every stock must carry the PRICE tag, as drawBest and draw set it.
        sorted.sort(Comparator.comparingInt(stock -> stock.m_41783_().m_128451_(PRICE)));
        List<TradeEntry> entries = new ArrayList<>();
        sorted.forEach(stock -> entries.add(new TradeEntry(stock)));
        return entries;
    }

    public static List<TradeEntry> draw(RandomSource random, Map<Item, Long> catches, PriceCurve curve,
                                        ToLongFunction<Item> worth) {
        List<ItemStack> stall = new ArrayList<>();
        for (Map.Entry<Item, Long> caught : catches.entrySet()) {
            float chance = availability(curve, caught.getValue());
            if (random.m_188501_() >= chance) {
                continue;
            }

            // The more available an item is, the more of it is stocked.
            int count = 1 + random.m_188503_(Math.max(1, Math.round(MOST * chance)));
            ItemStack stock = new ItemStack(caught.getKey(), count);
            // Asking prices wander a little around the item's worth.
            double wander = 1.0F - WANDER + 2 * WANDER * random.m_188500_();
            stock.m_41784_().m_128405_(PRICE, (int) Math.min(Integer.MAX_VALUE,
                    Math.round(worth.applyAsLong(caught.getKey()) * MARKUP * wander)));
            stall.add(stock);
        }

        // Cheapest first.
        stall.sort(Comparator.comparingInt(stock -> stock.m_41783_().m_128451_(PRICE)));

        List<TradeEntry> entries = new ArrayList<>();
        stall.forEach(stock -> entries.add(new TradeEntry(stock)));
        return entries;
    }

}
