package com.garrezo.inocruise.cooking;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * Cook talents: each bonus stat {@linkplain AkumaTalents#total summed} across the
 * cook profession's tree.
 */
public final class CookTalents
{
    /** The bonus stat keys the cook tree knows. */
    public static final Set<String> KEYS = Set.of("quality", "good_taste", "master_chef", "buffs",
            "chefs_touch", "cook_xp", "cooks_notes", "second_dish", "second_serving",
            "thrifty_kitchen", "hearty_meals", "nourishing",
            "flambe", "spice_cloud", "crew_meal",
            "ability_damage");

    private CookTalents() {}

    /** One bonus stat of the cook tree, summed. */
    private static double total(Player player, String bonus)
    {
        // Looks the cook profession up on every call, so each result reflects the player's current
        // talents and nothing is cached.
        return AkumaTalents.total(player, CruiseProfessions.COOK.get(), bonus);
    }

    /**
     * Upgrade-roll chance for the craft being judged: good_taste + master_chef + quality.
     *
     * @param player the cook
     *
     * @return the chance to raise the dish one quality step
     */
    public static float better(Player player)
    {
        // The sums are not clamped. A total of 0.2 gives a 20% upgrade chance. The caller wins
        // when its roll is below this value, so 1.0 or more makes every roll succeed.
        return (float) (total(player, "good_taste") + total(player, "master_chef")
                + total(player, "quality"));
    }

    /**
     * Buff-duration multiplier: 1 + chefs_touch + buffs.
     *
     * @param player the cook
     *
     * @return the multiplier on each provisioned effect's base duration
     */
    public static float buffs(Player player)
    {
        // Example: chefs_touch 0.25 and buffs 0.1 give 1.35. With no talents this is exactly 1.0,
        // which callers treat as no bonus.
        return (float) (1.0 + total(player, "chefs_touch") + total(player, "buffs"));
    }

    /**
     * XP multiplier: 1 + cooks_notes + cook_xp.
     *
     * @param player the cook
     *
     * @return the multiplier on the profession's XP
     */
    public static double xp(Player player)
    {
        return 1.0 + total(player, "cooks_notes") + total(player, "cook_xp");
    }

    /**
     * Chance to yield a second dish: second_serving + second_dish.
     *
     * @param player the cook
     *
     * @return the proc chance, 0..1
     */
    public static float secondDish(Player player)
    {
        return (float) (total(player, "second_serving") + total(player, "second_dish"));
    }

    /**
     * Chance to get one ingredient back — thrifty_kitchen.
     *
     * @param player the cook
     *
     * @return the keep chance, 0..1
     */
    public static float thrift(Player player)
    {
        // The caller keeps an ingredient only when its roll is below this, so 0 never triggers.
        return (float) total(player, "thrifty_kitchen");
    }

    /**
     * Bonus nutrition stamped on the dishes this cook makes — hearty_meals, rounded.
     *
     * @param player the cook
     *
     * @return bonus nutrition
     */
    public static int hearty(Player player)
    {
        // Rounds half up, so 1.5 gives 2 and 0.4 gives 0. A talent total below 0.5 adds nothing.
        return (int) Math.round(total(player, "hearty_meals"));
    }

    /**
     * Multiplier on a dish's Doriki prize: 1 + nourishing.
     *
     * @param player the cook
     *
     * @return the multiplier on the raw Doriki award
     */
    public static float doriki(Player player)
    {
        return (float) (1.0 + total(player, "nourishing"));
    }
}
