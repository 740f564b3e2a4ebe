package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FisherTalents;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What a fish is worth, derived from the fishing table: its fishing XP on the
 * {@link PriceCurve}, scaled by its size within its size range and by its
 * trophy factor.
 */
public final class FishPrice
{
    public static final long   FLOOR     = 30;
    public static final long   FLOOR_XP  = 10;
    public static final long   CEILING   = 20_000;
    public static final long   CEILING_XP = 108;
    public static final double BEND      = 1.25;

    public static final PriceCurve CURVE = new PriceCurve(
        FLOOR, FLOOR_XP, CEILING, CEILING_XP, BEND);

    // Size factor of the smallest and the biggest fish of a range.
    public static final float SMALLEST = 0.75F;
    public static final float BIGGEST  = 1.5F;

    private FishPrice() {}

    /** The price at this fishing XP. */
    public static long base(long xp)
    {
        return CURVE.base(xp);
    }

    /**
     * The size factor of a fish: from {@link #SMALLEST} at {@code min} rising
     * linearly to {@link #BIGGEST} at {@code max}, clamped outside that range.
     * An unknown size ({@code size <= 0}) or an empty range pays {@code 1.0}.
     */
    public static float sizeFactor(float size, float min, float max)
    {
        // This guard also keeps a zero-width range from dividing by zero.
        if (max <= min || size <= 0)
        {
            return 1;
        }

        // Example: min 20, max 60 and size 50 give t = 0.75, so a factor of 0.75 + 0.75 × 0.75 =
        // 1.3125.
        float t = Math.max(0, Math.min(1, (size - min) / (max - min)));

        return SMALLEST + (BIGGEST - SMALLEST) * t;
    }

    /** Every fishing entry catching {@code item}, excluding summons. */
    public static List<FishingEntry> entriesOf(Item item)
    {
        // Items are compared by identity, and entries that summon something are left out.
        return FishingTable.INSTANCE.getEntries().stream()
            .filter(entry -> entry.item() == item && entry.summons() == null)
            .toList();
    }

    /** Whether this stack is a fish from the fishing table. */
    public static boolean isFish(ItemStack stack)
    {
        return !stack.m_41619_() && !entriesOf(stack.m_41720_()).isEmpty();
    }

    /** What this fish is worth, at least 1, or nothing if it is not a fish. */
    public static long worth(ItemStack stack)
    {
        var entries = entriesOf(stack.m_41720_());

        if (entries.isEmpty())
        {
            return 0;
        }

        // Price by the highest-XP entry, over the size range of all entries.
        var best = entries.get(0);
        float min = best.minSize();
        float max = best.maxSize();

        for (var entry : entries)
        {
            // Ties keep the earliest entry. min and max span every entry, not only the best one.
            if (entry.xp() > best.xp())
            {
                best = entry;
            }

            min = Math.min(min, entry.minSize());
            max = Math.max(max, entry.maxSize());
        }

        // Rounding can reach 0 for a small, low-XP fish, so the worth is raised to at least 1.
        return Math.max(1, Math.round(base(best.xp())
            * sizeFactor(FishItem.getSize(stack), min, max)
            * FisherTalents.trophyFactor(stack)));
    }
}
