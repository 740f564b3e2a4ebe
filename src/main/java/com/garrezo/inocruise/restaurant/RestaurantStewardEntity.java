package com.garrezo.inocruise.restaurant;

import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.DishPrice;
import com.garrezo.inocruise.economy.ShipMerchantEntity;
import com.garrezo.inocruise.economy.Stall;
import com.garrezo.inocruise.economy.TravellingCookEntity;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.init.CruiseItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * The restaurant ship's steward: a merchant selling house dishes and rare ingredients at a premium
 * over the market.
 */
public class RestaurantStewardEntity extends ShipMerchantEntity {
    /** The mark-up over market dish prices. */
    public static final double PREMIUM = 1.2;

    /** The dish list level his house dishes are drawn from. */
    public static final int HOUSE_LEVEL = 40;

    /** How often each rare ingredient turns up in his stock, and at most how many of it. */
    public static final float INGREDIENT_CHANCE = 0.4F;
    public static final int INGREDIENT_MOST = 2;

    /** The most entries his stall shows. */
    public static final int STALL_SIZE = 24;

    /** The house at a premium: dish prices raised by {@link #PREMIUM}. */
    public static final Wares DISHES =
            new Wares() {
                @Override
                public long worth(Level level, ItemStack stack) {
                    // The premium is applied before rounding: a dish worth 100 sells for 120, one
                    // worth 7 for 8.
                    return Math.round(DishPrice.worth(level, stack) * PREMIUM);
                }

                @Override
                public boolean looksLike(Level level, ItemStack stack) {
                    // Only the price changes; which stacks count as dishes is the base dish wares'
                    // rule.
                    return Wares.DISHES.looksLike(level, stack);
                }
            };

    public RestaurantStewardEntity(EntityType<? extends RestaurantStewardEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected String merchantName() {
        return "restaurant_steward";
    }

    @Override
    public Wares wares() {
        return DISHES;
    }

    @Override
    public Component getTradeFailMessage() {
        return Component.m_237115_("inocruise.restaurant_steward.fail");
    }

    /** His purse runs from twenty thousand to a quarter million. */
    @Override
    public long smallestPurse() {
        return 20000L;
    }

    @Override
    public long biggestPurse() {
        return 250000L;
    }

    @Override
    protected ItemStack heldItem() {
        return new ItemStack(CruiseItems.SPECIAL_DRINK.get());
    }

    /** The dishes up to {@link #HOUSE_LEVEL}, without the basic ones. */
    public static Map<Item, Long> houseDishes(Level level) {
        // The copy keeps DishPrice's order and lets the removal below leave DishPrice's own map
        // untouched.
        Map<Item, Long> house = new LinkedHashMap<>(DishPrice.dishes(level, HOUSE_LEVEL));
        house.keySet().removeAll(DishPrice.basicDishes(level).keySet());
        return house;
    }

    /**
     * Tonight's rare ingredients: each turns up with chance {@link #INGREDIENT_CHANCE}, one or two
     * of it, priced at three times its value with some jitter.
     */
    public static List<ItemStack> ingredientStock(RandomSource random, Level level) {
        List<ItemStack> stock = new ArrayList<>();
        for (Map.Entry<Item, Long> rare : CookingContest.rareIngredients(level).entrySet()) {
            // Each ingredient is rolled on its own, so any number of them, none included, may turn
            // up.
            if (random.m_188501_() >= INGREDIENT_CHANCE) {
                continue;
            }
            // One or two of it, since INGREDIENT_MOST is 2.
            ItemStack stack = new ItemStack(rare.getKey(), 1 + random.m_188503_(INGREDIENT_MOST));
            // The price varies between 90% and 110%.
            double wander = 0.9F + 0.2F * random.m_188500_();
            // Example: a value of 50 gives 150, then 135 to 165 after the jitter. Large values are
            // capped at Integer.MAX_VALUE before the int cast, so they cannot wrap negative.
            stack.m_41784_().m_128405_("price", (int) Math.min(Integer.MAX_VALUE,
                    Math.round(rare.getValue() * 3.0F * wander)));
            stock.add(stack);
        }
        return stock;
    }

    @Override
    protected List<TradeEntry> stall(RandomSource random) {
        Level level = m_9236_();
        // The ingredients go first, so cutting to STALL_SIZE drops house dishes before any
        // ingredient.
        List<TradeEntry> stall = new ArrayList<>(Stall.entries(ingredientStock(random, level)));
        // Then a draw of his house dishes.
        stall.addAll(Stall.draw(random, houseDishes(level), DishPrice.CURVE,
                item -> DishPrice.worth(level, new ItemStack(item))));
        // The whole list is cut to one page.
        return stall.size() > STALL_SIZE ? new ArrayList<>(stall.subList(0, STALL_SIZE)) : stall;
    }

    @Override
    protected List<TradeEntry> extras(RandomSource random) {
        // The steward has no extra trades beyond his stall.
        return List.of();
    }

    /** The travelling cook's catalogue. */
    @Override
    public Contract.Catalogue catalogue() {
        return TravellingCookEntity.goods(m_9236_());
    }

    @Override
    protected List<Contract> postContracts(RandomSource random) {
        return Contract.post(random, catalogue());
    }

}
