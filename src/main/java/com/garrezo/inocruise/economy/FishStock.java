package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.fishing.FishingTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * A stall's fish for sale, drawn from the fishing table and priced off
 * {@link FishPrice#CURVE}.
 */
public final class FishStock
{
    public static final float COMMONEST = 0.85F;
    public static final float RAREST    = 0.04F;

    public static final float MARKUP = 3F;

    public static final String PRICE = "price";

    private FishStock() {}

    /** How likely a fish with this XP is to be on the day's stall. */
    public static float availability(long xp)
    {
        return Stall.availability(FishPrice.CURVE, xp);
    }

    /** The cheapest price of a fish with this XP. */
    public static long cheapest(long xp)
    {
        return Stall.cheapest(FishPrice.CURVE, xp);
    }

    /** Every fish in the fishing table, excluding summons, with its XP. */
    public static Map<Item, Long> fish()
    {
        // Insertion order follows the fishing table, and each item keeps its first position.
        Map<Item, Long> fish = new LinkedHashMap<>();

        for (var entry : FishingTable.INSTANCE.getEntries())
        {
            // Summons are left out, as in FishPrice.entriesOf(), so the stall and the pricing see
            // the same fish.
            if (entry.summons() == null)
            {
                // One entry per item: keep the highest XP.
                fish.merge(entry.item(), entry.xp(), Math::max);
            }
        }

        return fish;
    }

    /**
     * The day's draw of fish for a stall.
     */
    public static List<TradeEntry> draw(RandomSource random)
    {
        return Stall.draw(random, fish(), FishPrice.CURVE);
    }
}
