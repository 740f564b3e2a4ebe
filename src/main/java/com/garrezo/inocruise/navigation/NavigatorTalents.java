package com.garrezo.inocruise.navigation;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * The Navigator's {@link AkumaTalents} bonuses, each read as the sum of the player's talents for
 * two bonus keys of the Navigator profession.
 *
 * <p>Multipliers ({@link #helm}, {@link #poseReach}, {@link #xp}) and counts ({@link #chunks},
 * {@link #bearings}) start at 1; chances ({@link #chartKept}, {@link #ingredients}) start at 0.</p>
 */
public final class NavigatorTalents {

    /** Talent bonus keys of the Navigator profession. */
    public static final Set<String> KEYS = Set.of(
        "fair_wind", "trade_winds",
        "long_sight", "pose_reach",
        "navigator_xp", "navigators_notes", "pathfinder", "quick_bearings",
        "spare_paper", "chart_kept",
        "careful_hands", "ingredients",
        "thunder_call", "gust",
        "mirage", "ability_damage"
    );

    private NavigatorTalents() {}

    /**
     * Every bonus below is read under the Navigator profession, and each public value sums two of
     * these keys.
     */
    private static double total(Player player, String bonus) {
        return AkumaTalents.total(player, CruiseProfessions.NAVIGATOR.get(), bonus);
    }

    /** Helm multiplier - {@code 1 + fair_wind + trade_winds}. */
    public static double helm(Player player) {
        return 1.0 + total(player, "fair_wind") + total(player, "trade_winds");
    }

    /** Pose reach multiplier - {@code 1 + long_sight + pose_reach}. */
    public static double poseReach(Player player) {
        return 1.0 + total(player, "long_sight") + total(player, "pose_reach");
    }

    /** XP multiplier - {@code 1 + navigators_notes + navigator_xp}. */
    public static double xp(Player player) {
        return 1.0 + total(player, "navigators_notes") + total(player, "navigator_xp");
    }

    /** Chunk count - {@code 1 + pathfinder}, rounded to a whole number. */
    public static long chunks(Player player) {
        // Math.round rounds halves up: a pathfinder total of 0.5 gives 1 + 1 = 2 chunks, and 0.4
        // gives 1.
        return 1L + Math.round(total(player, "pathfinder"));
    }

    /** Divisor of the sea chart cooldown - {@code 1 + quick_bearings}, rounded. */
    public static int bearings(Player player) {
        // This is the cooldown divisor: a quick_bearings total of 1.0 gives 2, which halves the
        // chart cooldown from 60 to 30 ticks.
        return 1 + (int) Math.round(total(player, "quick_bearings"));
    }

    /** The chance a sea chart is not spent - {@code spare_paper + chart_kept}. */
    public static float chartKept(Player player) {
        // The result is compared against a roll in [0, 1), so a sum of 1 or more keeps every
        // chart.
        return (float) (total(player, "spare_paper") + total(player, "chart_kept"));
    }

    /** The chance a brewing ingredient survives - {@code careful_hands + ingredients}. */
    public static float ingredients(Player player) {
        return (float) (total(player, "careful_hands") + total(player, "ingredients"));
    }
}
