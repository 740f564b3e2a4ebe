package com.garrezo.inocruise.cooking;

import com.garrezo.inocruise.init.CruiseEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;

/**
 * Dish nutrition and saturation scale with the dish's level, and dishes from
 * {@link #WELL_FED_LEVEL} up grant Well Fed, stronger from
 * {@link #WELL_FED_STRONG_LEVEL}.
 */
public final class DishFood
{
    /** Level at which a dish starts granting Well Fed. */
    public static final int WELL_FED_LEVEL = 25;
    /** Level at which Well Fed strengthens. */
    public static final int WELL_FED_STRONG_LEVEL = 40;

    /** Fraction of a dish's nutrition a drink restores. */
    public static final float DRINK = 0.7f;

    private DishFood() {}

    /**
     * Nutrition for a dish of the given level: 6 + 0.28 per level, rounded and
     * capped at 20.
     */
    public static int nutrition(int tier)
    {
        // Example: level 0 gives 6, level 25 gives 13 (6 + 7), and level 50 reaches the cap of 20.
        // Higher levels add nothing.
        return Math.min(20, Math.round(6f + 0.28f * tier));
    }

    /**
     * Saturation modifier: 0.6 + 0.012 per level, counting at most 50 levels.
     */
    public static float saturationModifier(int tier)
    {
        // Rises from 0.6 at level 0 to 1.2 at level 50 and stays there.
        return 0.6f + 0.012f * Math.min(50, tier);
    }

    /**
     * The Well Fed amplifier a dish grants: 1 from {@link #WELL_FED_STRONG_LEVEL},
     * 0 from {@link #WELL_FED_LEVEL}, otherwise -1 for none.
     */
    public static int wellFed(int tier)
    {
        // Levels 0-24 give none, 25-39 give amplifier 0, and 40 and up give amplifier 1.
        return tier >= WELL_FED_STRONG_LEVEL ? 1 : tier >= WELL_FED_LEVEL ? 0 : -1;
    }

    /**
     * A food with the level's nutrition and saturation, and Well Fed at the high end.
     *
     * @param tier the dish's level
     *
     * @return the builder, for an {@code Item.Properties#food(...)}
     */
    public static FoodProperties.Builder dish(int tier)
    {
        return withWellFed(new FoodProperties.Builder()
                .m_38760_(nutrition(tier)).m_38758_(saturationModifier(tier)), tier);
    }

    /**
     * A drinkable dish: {@link #DRINK} of the level's nutrition, rounded, with the
     * level's saturation.
     *
     * @param tier the dish's level
     *
     * @return the builder, for an {@code Item.Properties#food(...)}
     */
    public static FoodProperties.Builder drink(int tier)
    {
        // Example: at level 25, nutrition 13 x 0.7 = 9.1, which rounds to 9.
        return withWellFed(new FoodProperties.Builder()
                .m_38760_(Math.round(nutrition(tier) * DRINK))
                .m_38758_(saturationModifier(tier)), tier);
    }

    /** Adds the level's Well Fed effect, always applied on eating, if it earns one. */
    private static FoodProperties.Builder withWellFed(FoodProperties.Builder food, int tier)
    {
        // A negative amplifier means no effect is attached. The effect is built through a supplier
        // rather than once here.
        int level = wellFed(tier);
        if(level >= 0)  // 12000 ticks = 10 minutes
            food.effect(() -> new MobEffectInstance(CruiseEffects.WELL_FED.get(), 12000, level), 1.0F);
        return food;
    }
}
