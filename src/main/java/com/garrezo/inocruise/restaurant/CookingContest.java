package com.garrezo.inocruise.restaurant;

import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.DishPrice;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruisePerks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The restaurant's cooking contest: one dish, one bar, a ladle at the end of it.
 * <p>
 * Each event draws a dish and a bar; cooks enter one plate each and are paid by the
 * medal it wins.
 */
public final class CookingContest {
    /** What a fine dish scores on top of its recipe level. */
    public static final int FINE_BONUS = 5;
    /** What a superb dish scores on top of its recipe level. */
    public static final int SUPERB_BONUS = 10;
    /** How far under the bar a silver plate reaches. */
    public static final int SILVER_UNDER = 10;
    /** How far under the bar a bronze plate reaches. */
    public static final int BRONZE_UNDER = 20;
    /** The lowest recipe level a bar is drawn from. */
    public static final int BAR_FROM = 20;
    /** The highest recipe level a bar is drawn from. */
    public static final int BAR_TO = 50;
    /** The title a golden ladle carries. */
    public static final ResourceLocation TITLE =
            new ResourceLocation("inocruise", "golden_ladle");

    private static final String DISH = "Dish";
    private static final String BAR = "Bar";
    private static final String ENTRIES = "Entries";
    private static final String SCORE = "Score";
    private static final String TIER = "Tier";

    /** The medal a cook takes home, and what it pays. */
    public enum Tier {
        // Gold also carries the title.
        NONE(1.0, 1.0, 0), BRONZE(1.5, 1.5, 1), SILVER(2.0, 2.0, 2), GOLD(2.5, 3.0, 4);

        private final double belly;
        private final double xp;
        private final int ingredients;

        Tier(double belly, double xp, int ingredients) {
            this.belly = belly;
            this.xp = xp;
            this.ingredients = ingredients;
        }

        public double belly() { return this.belly; }

        public double xp() { return this.xp; }

        /** Rare ingredients drawn for the cook. */
        public int ingredients() { return this.ingredients; }

        public String key() { return this.name().toLowerCase(Locale.ROOT); }

        /**
         * Tiers are saved by ordinal, so reordering the constants changes the medals of saved
         * entries.
         */
        public static Tier of(int ordinal) {
            // Unknown ordinals read as NONE.
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NONE;
        }
    }

    private CookingContest() {}

    /**
     * The score a stack presents: its recipe level and the quality that dish came out at,
     * or {@code -1} when it has no dish recipe.
     */
    public static int score(Level level, ItemStack stack) {
        // An empty stack counts as having no recipe, so it scores -1.
        ProfessionRecipe recipe = stack.m_41619_() ? null : DishPrice.recipeOf(level, stack.m_41720_());
        return recipe == null ? -1 : score(recipe.getLevel(), DishQuality.of(stack));
    }

    /** The recipe level plus the quality's bonus. */
    public static int score(int recipeLevel, DishQuality quality) {
        // A superb level-30 dish scores 30 + 10 = 40.
        return recipeLevel + switch (quality) {
            case NORMAL -> 0;
            case FINE -> FINE_BONUS;
            case SUPERB -> SUPERB_BONUS;
        };
    }

    /** The medal a score wins against a bar. */
    public static Tier tier(int score, int bar) {
        // With a bar of 40, a score of 40 or more wins gold, 30 to 39 silver, 20 to 29 bronze, and
        // below 20 nothing.
        if (score >= bar) return Tier.GOLD;
        if (score >= bar - SILVER_UNDER) return Tier.SILVER;
        if (score >= bar - BRONZE_UNDER) return Tier.BRONZE;
        return Tier.NONE;
    }

    /** Draws the day's dish: a dish whose recipe level lies inside the bar's range. */
    public static void drawBar(Level level, RandomSource random, CompoundTag data) {
        List<ProfessionRecipe> fit = new ArrayList<>();
        for (ProfessionRecipe recipe : DishPrice.recipes(level)) {
            if (recipe.getLevel() >= BAR_FROM && recipe.getLevel() <= BAR_TO) fit.add(recipe);
        }
        // With no recipe in range, the bar falls back to air at level 20.
        if (fit.isEmpty()) {
            setBar(data, Items.f_41852_, BAR_FROM);
            return;
        }
        // Sorted by id so the draw does not depend on recipe load order.
        fit.sort(Comparator.comparing(recipe -> recipe.m_6423_().toString()));
        ProfessionRecipe drawn = fit.get(random.m_188503_(fit.size()));
        setBar(data, drawn.getResult().m_41720_(), drawn.getLevel());
    }

    /** Writes the bar's dish and level into the event data. */
    public static CompoundTag setBar(CompoundTag data, Item dish, int bar) {
        data.m_128359_(DISH, BuiltInRegistries.f_257033_.m_7981_(dish).toString());
        data.m_128405_(BAR, bar);
        return data;
    }

    public static int bar(WorldEvent event) {
        // Event data with no bar reads as BAR_FROM.
        return event.data().m_128441_(BAR) ? event.data().m_128451_(BAR) : BAR_FROM;
    }

    public static Item barDish(WorldEvent event) {
        // An unparseable dish id reads as air.
        ResourceLocation id = ResourceLocation.m_135820_(event.data().m_128461_(DISH));
        return id == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(id);
    }

    /** One cook's entered plate, as read back off the board. */
    public record Entry(Item dish, int score, Tier tier) {}

    /** What an entry pays: belly, cooking XP, drawn ingredients, and whether the title was granted. */
    public record Prize(long belly, long xp, List<ItemStack> ingredients, boolean title) {}

    /** The player's entered plate, or null when they are not entered. */
    @Nullable
    public static Entry entry(WorldEvent event, UUID player) {
        CompoundTag entries = event.data().m_128469_(ENTRIES);
        // Entries are keyed by the player's UUID string, so each player holds at most one entry.
        if (!entries.m_128441_(player.toString())) return null;
        CompoundTag entry = entries.m_128469_(player.toString());
        ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_(DISH));
        return new Entry(id == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(id),
                entry.m_128451_(SCORE), Tier.of(entry.m_128451_(TIER)));
    }

    public static int entries(WorldEvent event) {
        return event.data().m_128469_(ENTRIES).m_128440_();
    }

    /** The outcome of entering a plate. */
    public enum Result { DONE, GONE, NOT_A_DISH, NOT_A_COOK, TOO_HARD, ENTERED }

    /** The answer to an entry: what happened, and, if it happened, what it paid. */
    public record Outcome(Result result, @Nullable Entry entry, @Nullable Prize prize) {
        static Outcome of(Result result) { return new Outcome(result, null, null); }
    }

    /**
     * The contest's rare ingredients: the pricier half of all dish recipe inputs, by raw
     * price, each counted once.
     */
    public static Map<Item, Long> rareIngredients(Level level) {
        Map<Item, Long> priced = new LinkedHashMap<>();
        for (ProfessionRecipe recipe : DishPrice.recipes(level)) {
            for (Ingredient ingredient : recipe.m_7527_()) {
                ItemStack[] items = ingredient.m_43908_();
                if (items.length == 0) continue;
                // Only the first listed item of each ingredient is priced. Unpriced items are
                // skipped, and repeats collapse into one map key.
                long raw = DishPrice.raw(level, items[0].m_41720_());
                if (raw > 0) priced.put(items[0].m_41720_(), raw);
            }
        }
        List<Map.Entry<Item, Long>> sorted = new ArrayList<>(priced.entrySet());
        // Equal prices are ordered by registry id, so the halfway split is the same on every run.
        sorted.sort(Map.Entry.<Item, Long>comparingByValue().reversed()
                .thenComparing(entry -> BuiltInRegistries.f_257033_.m_7981_(entry.getKey()).toString()));
        Map<Item, Long> rare = new LinkedHashMap<>();
        // The half rounds up: 5 priced items give 3 rare ones, 1 gives 1, and 0 gives an empty
        // map.
        for (Map.Entry<Item, Long> entry : sorted.subList(0, (sorted.size() + 1) / 2)) {
            rare.put(entry.getKey(), entry.getValue());
        }
        return rare;
    }

    /** Draws distinct rare ingredients, one stack each. */
    public static List<ItemStack> drawIngredients(Level level, RandomSource random, int count) {
        List<Item> pool = new ArrayList<>(rareIngredients(level).keySet());
        List<ItemStack> drawn = new ArrayList<>();
        // Each pick is removed from the pool, so stacks are distinct. Asking for more than the
        // pool holds returns fewer.
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            drawn.add(new ItemStack(pool.remove(random.m_188503_(pool.size()))));
        }
        return drawn;
    }

    /**
     * Enters the dish in the player's main hand, paying out by the medal it wins. Every
     * refusal comes before the dish is taken.
     */
    public static Outcome enter(ServerPlayer player,
                                 WorldEvent event) {
        Level level = player.m_9236_();
        // One plate per player per event, and this is checked before anything else.
        if (entry(event, player.m_20148_()) != null) return Outcome.of(Result.ENTERED);
        ItemStack dish = player.m_21120_(InteractionHand.MAIN_HAND);
        ProfessionRecipe recipe = dish.m_41619_() ? null : DishPrice.recipeOf(level, dish.m_41720_());
        if (recipe == null) return Outcome.of(Result.NOT_A_DISH);
        if (!AkumaProfessions.canPractice(player,
                CruiseProfessions.COOK.get()))
            return Outcome.of(Result.NOT_A_COOK);
        // The cook's level must reach the dish's recipe level.
        if (CruisePerks.level(player, CruiseProfessions.COOK) < recipe.getLevel())
            return Outcome.of(Result.TOO_HARD);
        int score = score(recipe.getLevel(), DishQuality.of(dish));
        Tier tier = tier(score, bar(event));
        // Worth and item are read before one piece is taken below, since that may leave the hand
        // empty.
        long worth = DishPrice.worth(level, dish);
        Item presented = dish.m_41720_();
        dish.m_41774_(1);
        // The entries tag is put back into the event data after the new entry is added.
        CompoundTag entries = event.data().m_128469_(ENTRIES);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_(DISH, BuiltInRegistries.f_257033_.m_7981_(presented).toString());
        entry.m_128405_(SCORE, score);
        entry.m_128405_(TIER, tier.ordinal());
        entries.m_128365_(player.m_20148_().toString(), entry);
        event.data().m_128365_(ENTRIES, entries);
        // Pay is capped by the player's room. A dish worth 100 at gold gives 250, or less if room
        // is short.
        long belly = Math.min(AkumaCurrency.getRoom(player,
                Currency.BELLY), Math.round(worth * tier.belly()));
        if (belly > 0) AkumaCurrency.give(player, Currency.BELLY, belly);
        // At least 1 XP. A recipe worth 10 XP at silver gives 20.
        long xp = Math.max(1, Math.round(recipe.getXp() * tier.xp()));
        AkumaProfessions.addXp(player, CruiseProfessions.COOK.get(), xp);
        List<ItemStack> ingredients = drawIngredients(level, player.m_217043_(), tier.ingredients());
        for (ItemStack stack : ingredients) {
            // A copy goes into the inventory, so the stacks reported in the Prize keep their
            // counts. Whatever does not fit is dropped.
            ItemStack given = stack.m_41777_();
            if (!player.m_150109_().m_36054_(given)) player.m_36176_(given, false);
        }
        // Only a gold plate tries to grant the title.
        boolean title = tier == Tier.GOLD && AkumaTitles.grant(player, TITLE);
        return new Outcome(Result.DONE, new Entry(presented, score, tier),
                new Prize(belly, xp, ingredients, title));
    }
}
