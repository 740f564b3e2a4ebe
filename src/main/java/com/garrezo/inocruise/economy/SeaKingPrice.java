package com.garrezo.inocruise.economy;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fixed prices for the parts of a sea king.
 */
public final class SeaKingPrice {

    private SeaKingPrice()
    {
    }

    /** A scale. */
    public static final long SCALE = 1500;

    /** A fin. */
    public static final long FIN = 4000;

    /** A head crest. */
    public static final long CREST = 15000;

    /** Sea king meat. */
    public static final long MEAT = 1000;

    public static final long MMNM_MEAT_LOWEST = 2000;

    /** Mine Mine no Mi's sea king meat, looked up by id. */
    public static final ResourceLocation MMNM_MEAT = new ResourceLocation("mineminenomi", "sea_king_meat");

    /**
     * The price of one piece of the stack's item; 0 if it is not a sea king part.
     */
    public static long worth(ItemStack stack)
    {
        if (stack.m_41619_()) return 0;

        // Price per piece; the stack's count is ignored.
        Item item = stack.m_41720_();
        if (item == CruiseItems.SEA_KING_SCALE.get()) return SCALE;
        if (item == CruiseItems.SEA_KING_FIN.get()) return FIN;
        if (item == CruiseItems.SEA_KING_HEAD_CREST.get()) return CREST;
        // The meat is looked up in the registry on every call rather than held.
        if (item == ForgeRegistries.ITEMS.getValue(MMNM_MEAT)) return MEAT;
        return 0;
    }

    /**
     * Whether the stack is a sea king part at all.
     */
    public static boolean isPart(ItemStack stack)
    {
        // True for any of the four parts, since each has a positive price.
        return worth(stack) > 0;
    }
}
