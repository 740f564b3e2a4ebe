package com.garrezo.inocruise.cooking;

import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.ItemStack;

/**
 * How well a dish turned out, stored on the {@link ItemStack}.
 *
 * <p>The grade comes from the ingredients: each fish scores by where its size
 * sits between its entry's minimum and maximum, and each crop scores by its
 * own quality ({@link #PLAIN_PRODUCE}–{@link #SUPERB_PRODUCE}). The fish-only
 * average and the average over fish and produce are both graded, and the
 * higher grade stands, so adding produce never lowers a dish.</p>
 */
public enum DishQuality
{
    /** Plain dish, no bonus. */
    NORMAL(0, 1.0F, 1.0F, ChatFormatting.GRAY),
    /** +2 nutrition, 1.25x buff duration, 1.5x Doriki. */
    FINE(2, 1.25F, 1.5F, ChatFormatting.GREEN),
    /** +4 nutrition, 1.5x buff duration, 2x Doriki. */
    SUPERB(4, 1.5F, 2.0F, ChatFormatting.GOLD);

    /**
     * NBT key holding the quality's ordinal, so constant order is part of saved stacks. Reordering
     * the constants, or inserting one before SUPERB, changes what existing dishes read as.
     */
    public static final String TAG = "CruiseQuality";

    /** What the ingredient average must reach for a dish to be {@link #FINE}. */
    public static final float FINE_THRESHOLD = 0.5F;
    /** What the ingredient average must reach for a dish to be {@link #SUPERB}. */
    public static final float SUPERB_THRESHOLD = 0.8F;

    /** Score of a crop without a quality. */
    public static final float PLAIN_PRODUCE = 0.25F;
    /** Score of a Fine crop. */
    public static final float FINE_PRODUCE = 0.65F;
    /** Score of a Superb crop. */
    public static final float SUPERB_PRODUCE = 0.90F;

    /** Bonus hunger on top of the dish's own. */
    private final int bonusNutrition;
    /** Multiplier on the dish's own effects' duration. 1.0 = unchanged. */
    private final float buffDuration;
    /** Multiplier on the dish's Doriki prize; the tier's cap still applies. */
    private final float dorikiMultiplier;
    /** How the tooltip names it. */
    private final ChatFormatting colour;

    DishQuality(int bonusNutrition, float buffDuration, float dorikiMultiplier, ChatFormatting colour)
    {
        this.bonusNutrition = bonusNutrition;
        this.buffDuration = buffDuration;
        this.dorikiMultiplier = dorikiMultiplier;
        this.colour = colour;
    }

    public float getDorikiMultiplier()
    {
        return this.dorikiMultiplier;
    }

    public int getBonusNutrition()
    {
        return this.bonusNutrition;
    }

    public float getBuffDuration()
    {
        return this.buffDuration;
    }

    public ChatFormatting getColour()
    {
        return this.colour;
    }

    public String getTranslationKey()
    {
        return "item.inocruise.dish_quality." + this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Reads the quality off a stack - {@code NORMAL} for any stack without the
     * tag or with an out-of-range value.
     *
     * @param stack the dish
     *
     * @return its quality
     */
    public static DishQuality of(ItemStack stack)
    {
        if(stack.m_41783_() == null)
            return NORMAL;
        int ordinal = stack.m_41783_().m_128451_(TAG);
        // A missing key reads as 0, which is NORMAL. Values outside the enum also fall back to
        // NORMAL instead of throwing.
        return ordinal > 0 && ordinal < values().length ? values()[ordinal] : NORMAL;
    }

    /**
     * Marks a dish. NORMAL clears the tag rather than writing it.
     *
     * @param stack   the dish
     * @param quality how well it turned out
     */
    public static void set(ItemStack stack, DishQuality quality)
    {
        // NORMAL removes the key instead of storing 0, so plain dishes carry no quality entry at
        // all.
        if(quality == NORMAL)
        {
            if(stack.m_41783_() != null)
                stack.m_41783_().m_128473_(TAG);
        }
        else
        {
            stack.m_41784_().m_128405_(TAG, quality.ordinal());
        }
    }

    /**
     * Grades a whole pot from its ingredients. Fish without a size, without a
     * table entry, or whose entry has no size range don't count.
     *
     * @param ingredients the pot
     *
     * @return the quality the whole pot earned
     */
    public static DishQuality fromIngredients(List<ItemStack> ingredients)
    {
        float fish = 0;
        int count = 0;
        // Vegetables can raise the grade, never lower it - tracked apart from
        // the fish so mixing never costs a dish.
        float greens = 0;
        int crops = 0;

        for(ItemStack stack : ingredients)
        {
            // Produce is checked first, so a crop never reaches the fish-size path. Its own
            // quality tag picks its score.
            if(Harvest.isProduce(stack.m_41720_()))
            {
                DishQuality crop = of(stack);
                greens += crop == SUPERB ? SUPERB_PRODUCE : crop == FINE ? FINE_PRODUCE : PLAIN_PRODUCE;
                crops++;
                continue;
            }

            float size = FishItem.getSize(stack);
            FishingEntry entry = FishingTable.INSTANCE.find(stack.m_41720_());
            if(size <= 0)
                continue;
            // An entry whose max is at or below its min would divide by zero or flip the scale, so
            // such fish are skipped.
            if(entry == null || entry.maxSize() <= entry.minSize())
                continue;
            // Clamped to 0..1, so a fish outside its entry's range scores 0 or 1. Example: min 20,
            // max 60 and size 50 give 0.75.
            fish += Math.max(0, Math.min(1, (size - entry.minSize()) / (entry.maxSize() - entry.minSize())));
            count++;
        }

        // Example: fish scoring 0.9 and 0.6 average 0.75, FINE. Adding a Superb crop gives (1.5 +
        // 0.9) / 3 = 0.8, SUPERB. A pot of only plain crops averages 0.25, NORMAL.
        DishQuality fishGrade = count == 0 ? NORMAL : forScore(fish / count);
        DishQuality all = count + crops == 0 ? NORMAL
                : forScore((fish + greens) / (count + crops));
        // Whichever grade is higher stands.
        return all.ordinal() > fishGrade.ordinal() ? all : fishGrade;
    }

    private static DishQuality forScore(float score)
    {
        return score >= SUPERB_THRESHOLD ? SUPERB : score >= FINE_THRESHOLD ? FINE : NORMAL;
    }
}
