package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * Reads the Farmer profession's talent bonuses.
 */
public final class FarmerTalents
{

    private FarmerTalents()
    {
    }

    /** The Farmer talent keys. */
    public static final Set<String> KEYS = Set.of(
            "rare", "rare_harvest", "rich_soil", "fine", "fine_harvest", "superb_harvest",
            "harvest_xp", "bonus", "full_basket", "second_sowing", "old_hands",
            "orchard_keeper", "reap", "thorn_patch", "hay_maker", "ability_damage");

    /**
     * The summed value of one talent key for the Farmer profession.
     */
    private static double total(Player player, String bonus)
    {
        return AkumaTalents.total(player, CruiseProfessions.FARMER.get(), bonus);
    }

    /** Multiplier source for the rare drop chance. */
    public static float rare(Player player)
    {
        // The sum of three keys, raising the crop's own rare chance by that share. It is 0 with
        // none of the talents, which leaves the crop's own chance.
        return (float) (total(player, "rare_harvest") + total(player, "rich_soil")
                + total(player, "rare"));
    }

    /** Chance of a fine harvest. */
    public static float fine(Player player)
    {
        return (float) (total(player, "fine_harvest") + total(player, "fine"));
    }

    /** Chance of a superb harvest. */
    public static float superb(Player player)
    {
        return (float) total(player, "superb_harvest");
    }

    /** Harvest xp multiplier, 1 plus the talent bonus. */
    public static double xp(Player player)
    {
        // 1.0 when the player has no harvest xp talent, so xp is left unchanged.
        return 1.0 + total(player, "harvest_xp");
    }

    /** Chance of one extra produce. */
    public static float bonus(Player player)
    {
        // These chances are not clamped. A sum of 1 or more makes the extra drop on every roll.
        return (float) (total(player, "full_basket") + total(player, "bonus"));
    }

    /** Chance that a reaped crop replants itself. */
    public static float resow(Player player)
    {
        return (float) total(player, "second_sowing");
    }

    /**
     * The talent's value, never below 0.25.
     */
    public static double floor(Player player)
    {
        // A total of 0.1 is raised to 0.25.
        return Math.max(0.25, total(player, "old_hands"));
    }

    /**
     * Chance that a picked fruit grows back to half-grown.
     */
    public static float halfGrown(Player player)
    {
        return (float) total(player, "orchard_keeper");
    }
}
