package com.garrezo.inocruise.music;

import com.garrezo.akumalib.api.workstations.RecipeItem;
import com.garrezo.inocruise.init.CruiseItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * The lost tunes: sold as score recipes on stalls, picked by weight and priced per tune.
 */
public final class LostTunes {

    /** The tunes that can be sold, in the order of {@link #WEIGHTS} and {@link #PRICES}. */
    public static final List<Tune> ALL = List.of(
            Tune.MOONLIGHT_SERENADE, Tune.LABOONS_SONG,
            Tune.BINKS_SAKE, Tune.DRUMS_OF_LIBERATION);

    /** How often each one turns up on a stall — common, uncommon, rare, very rare. */
    public static final int[] WEIGHTS = {40, 30, 20, 10};

    /** What each score recipe costs, in the order of {@link #ALL}. */
    public static final int[] PRICES = {800, 1500, 4000, 9000};

    /** Chance that a stall carries one. */
    public static final float STALL_CHANCE = 0.08F;

    /** Chance that a public contract carries one. */
    public static final float PUBLIC_CONTRACT_CHANCE = 0.05F;

    /** Chance that a reserved contract carries one. */
    public static final float RESERVED_CONTRACT_CHANCE = 0.2F;

    private LostTunes() {
    }

    /** The id of the recipe that composes {@code tune}'s score. */
    public static ResourceLocation recipeOf(Tune tune) {
        // Yields inocruise:composing/<key>_score. tuneOf() finds tunes by rebuilding exactly this
        // id.
        return new ResourceLocation("inocruise", "composing/" + tune.key() + "_score");
    }

    /** A score recipe item carrying {@code tune}'s recipe. */
    public static ItemStack scoreRecipe(Tune tune) {
        return RecipeItem.of(CruiseItems.SCORE_RECIPE.get(), recipeOf(tune));
    }

    /** Which lost tune a score recipe is for, or {@code null} if it is not one. */
    @Nullable
    public static Tune tuneOf(ItemStack stack) {
        // A stack with no tag, or with no Recipe entry, gives null before any recipe is read.
        if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("Recipe")) {
            return null;
        }
        ResourceLocation recipe = RecipeItem.recipeOf(stack);
        // Every tune is checked, not only those in ALL, so any score recipe is recognised.
        for (Tune tune : Tune.values()) {
            if (recipeOf(tune).equals(recipe)) {
                return tune;
            }
        }
        return null;
    }

    /** A tune from {@link #ALL}, drawn by its weight. */
    public static Tune pick(RandomSource random) {
        // WEIGHTS must be the same length as ALL. With the weights shown the total is 100.
        int total = 0;
        for (int weight : WEIGHTS) {
            total += weight;
        }
        // Rolls 0..total−1. For example, a roll of 75 takes away 40 and then 30, leaving 5, and 5
        // − 20 falls below 0, so BINKS_SAKE is picked.
        int roll = random.m_188503_(total);
        for (int i = 0; i < ALL.size(); i++) {
            roll -= WEIGHTS[i];
            if (roll < 0) {
                return ALL.get(i);
            }
        }
        // Reached only if the weights do not cover the whole roll.
        return ALL.get(0);
    }

    /**
     * A stall's stock: with {@link #STALL_CHANCE}, one tune drawn by weight; otherwise nothing.
     */
    public static List<TradeEntry> stall(RandomSource random) {
        return stall(random, STALL_CHANCE);
    }

    /** {@link #stall(RandomSource)} with the chance supplied. */
    public static List<TradeEntry> stall(RandomSource random, float chance) {
        // The list is empty when the chance fails.
        List<TradeEntry> stock = new ArrayList<>();
        // pick() draws again only when this first draw passes.
        if (random.m_188501_() < chance) {
            Tune tune = pick(random);
            stock.add(new TradeEntry(stock(tune)));
        }
        return stock;
    }

    /** The score recipe as sold on a stall, with its price and a stall name. */
    public static ItemStack stock(Tune tune) {
        ItemStack recipe = scoreRecipe(tune);
        // The tune must be in ALL. Any other tune gives index −1, which is outside PRICES.
        recipe.m_41784_().m_128405_("price", PRICES[ALL.indexOf(tune)]);
        recipe.m_41714_(Component.m_237110_("inocruise.score_recipe.on_a_stall",
                Component.m_237115_("inocruise.tune." + tune.key())));
        return recipe;
    }
}
