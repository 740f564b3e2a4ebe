package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.init.CruiseRecipes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * What a cooked dish is worth, derived from the cooking recipes.
 *
 * A dish's base price is the higher of its recipe XP on the {@link PriceCurve}
 * and a margin over its ingredients, capped below the cost of any infinite
 * loop that produces it, then scaled by its {@link DishQuality}.
 */
public final class DishPrice
{
    public static final long   FLOOR        = 200;
    public static final long   FLOOR_XP     = 12;
    public static final long   CEILING      = 60_000;
    public static final long   CEILING_XP   = 110;
    public static final double BEND         = 1.25;

    public static final PriceCurve CURVE = new PriceCurve(
        FLOOR, FLOOR_XP, CEILING, CEILING_XP, BEND);

    /** How much more than its raw ingredients a dish is worth at least. */
    public static final double MARGIN = 2.5;

    // Share of a loop's cost a dish may be priced at, at most.
    public static final double LOOP_SHARE = 0.9;

    public static final int BASIC_LEVEL = 15;

    private DishPrice() {}

    /** All cooking recipes. */
    public static List<ProfessionRecipe> recipes(Level level)
    {
        return level.m_7465_().m_44013_(CruiseRecipes.COOKING.get());
    }

    @Nullable
    public static ProfessionRecipe recipeOf(Level level, Item item)
    {
        // The first recipe that makes the item wins. Each call scans every cooking recipe.
        for (ProfessionRecipe recipe : recipes(level))
        {
            if (recipe.getResult().m_150930_(item))
            {
                return recipe;
            }
        }

        return null;
    }

    /**
     * What an item is worth as a raw ingredient: as a fish, a creature, a sea
     * king part or a material, in that order, or nothing if none prices it.
     */
    public static long raw(Level level, Item item)
    {
        var stack = new ItemStack(item);

        // The first positive price wins. An item priced as a fish is never looked up as a
        // creature, sea king part or material.
        long fish = FishPrice.worth(stack);
        if (fish > 0)
        {
            return fish;
        }

        long creature = CreaturePrice.worth(stack);
        if (creature > 0)
        {
            return creature;
        }

        long seaKing = SeaKingPrice.worth(stack);
        if (seaKing > 0)
        {
            return seaKing;
        }

        var prices = MaterialPrice.prices(level);
        var price = prices.get(item);

        // An item that none of the four sources prices is worth 0 as an ingredient.
        return price == null ? 0 : price;
    }

    /** The sum of a recipe's ingredients at their raw worth, taking the first
     *  option of each ingredient. */
    public static long ingredients(Level level, ProfessionRecipe recipe)
    {
        long total = 0;
        // Each ingredient counts once at the raw worth of its first option. An ingredient with no
        // options adds nothing.
        for (var symbol : recipe.m_7527_())
        {
            var options = symbol.m_43908_();

            if (options.length > 0)
            {
                total += raw(level, options[0].m_41720_());
            }
        }

        return total;
    }

    /**
     * The base price of a dish: the higher of its XP on the curve and
     * {@link #MARGIN} times its ingredients, capped at {@link #LOOP_SHARE} of
     * the cost of an infinite loop producing it, if there is one.
     */
    public static long base(Level level, ProfessionRecipe recipe)
    {
        // Example: the curve gives 500 and the ingredients total 300, so 2.5 × 300 = 750 wins.
        // With a loop cost of 700, the cap is 630, so the base is 630.
        long price = Math.max(CURVE.base(recipe.getXp()), Math.round(MARGIN * ingredients(level, recipe)));

        // A negative cost means there is no loop.
        long cost = Loops.infiniteCost(level, recipe);

        // The cast truncates, so a loop cost of 701 caps the price at 630.
        return cost < 0 ? price : Math.min(price, (long)(LOOP_SHARE * cost));
    }

    /** The price factor of each quality. */
    public static double qualityFactor(DishQuality quality)
    {
        return switch (quality)
        {
            case NORMAL -> 1;
            case FINE   -> 1.25;
            // Example: a base of 630 is 788 when fine and 945 when superb.
            case SUPERB -> 1.50;
        };
    }

    /**
     * What this stack of a dish is worth: its base price times its quality
     * factor, or nothing if no cooking recipe makes it.
     */
    public static long worth(Level level, ItemStack stack)
    {
        // An empty stack, or one no recipe makes, is worth 0.
        var recipe = stack.m_41619_() ? null : recipeOf(level, stack.m_41720_());

        return recipe == null ? 0 : Math.round(base(level, recipe) * qualityFactor(DishQuality.of(stack)));
    }

    /**
     * The dishes up to the basic level, with their recipe XP.
     */
    public static Map<Item, Long> basicDishes(Level level)
    {
        return dishes(level, BASIC_LEVEL);
    }

    /** The dishes whose recipe level is at most {@code maxLevel}, with their
     *  recipe XP, in recipe order. */
    public static Map<Item, Long> dishes(Level level, int maxLevel)
    {
        Map<Item, Long> dishes = new LinkedHashMap<>();

        for (ProfessionRecipe recipe : recipes(level))
        {
            // When two recipes make the same item, the later XP overwrites the earlier one, but
            // the item keeps its first position in the map.
            if (recipe.getLevel() <= maxLevel)
            {
                dishes.put(recipe.getResult().m_41720_(), recipe.getXp());
            }
        }

        return dishes;
    }
}
