package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * Resolves the Tailor's talent effects for one tailor.
 */
public final class TailorTalents {

    public static final Set<String> KEYS = Set.of(
            "second", "double_stitch", "sturdy_seams", "fine_seams",
            "masters_cut", "royal_cut", "offcuts", "offcuts_more",
            "tailor_xp", "tailors_notes", "bolt", "bolt_of_cloth",
            "needle_rain", "thread_bind", "patch_up", "ability_damage");

    private TailorTalents() {
    }

    /**
     * Every lookup is against the Tailor profession only, whatever other professions the player
     * holds.
     */
    private static double total(Player player, String bonus) {
        return AkumaTalents.total(player, CruiseProfessions.TAILOR.get(), bonus);
    }

    /** Chance of a second piece from a craft. */
    public static float second(Player player) {
        // Chances add rather than compound: 0.10 and 0.15 give 0.25. A sum of 1 or more fires on
        // every craft.
        return (float) (total(player, "double_stitch") + total(player, "second"));
    }

    /** Levels of Unbreaking a damageable piece gets for free. */
    public static int sturdy(Player player) {
        // Rounded to the nearest level: 1.4 gives 1, and 1.5 gives 2.
        return (int) Math.round(total(player, "sturdy_seams") + total(player, "fine_seams"));
    }

    /** Masterwork grade: 0 without the Master's Cut, otherwise 1 plus the Royal Cut. */
    public static int master(Player player) {
        // royal_cut counts for nothing unless masters_cut is above zero. With 2 from royal_cut the
        // grade is 3.
        if (total(player, "masters_cut") <= 0) {
            return 0;
        }
        return 1 + (int) Math.round(total(player, "royal_cut"));
    }

    /** Chance a craft gives back one of its ingredients. */
    public static float offcuts(Player player) {
        return (float) (total(player, "offcuts") + total(player, "offcuts_more"));
    }

    /** Chance a stackable output comes out doubled. */
    public static float bolt(Player player) {
        return (float) (total(player, "bolt_of_cloth") + total(player, "bolt"));
    }

    /** Multiplier on Tailor XP. */
    public static double xp(Player player) {
        // The bonuses add onto 1: 0.2 and 0.3 give a multiplier of 1.5.
        return 1.0 + total(player, "tailors_notes") + total(player, "tailor_xp");
    }
}
