package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * The Carpenter perks, read as running talent totals from AkumaLib.
 */
public final class CarpenterTalents {

    /** The Carpenter talent keys. */
    public static final Set<String> KEYS = Set.of(
            "thrift_more", "thrift",
            "stout_hull", "ironwood", "quick_mending",
            "carpenter_xp", "shipwrights_notes", "menders_pride", "timber", "sound_timber",
            "salvager",
            "mallet_swing", "nail_shot", "quick_repair", "ability_damage");

    private CarpenterTalents() {}

    private static double total(Player player, String talent) {
        return AkumaTalents.total(player, CruiseProfessions.CARPENTER.get(), talent);
    }

    /** Combined stout hull and ironwood bonus. */
    public static int stout(Player player) {
        // Summed before rounding: 0.4 and 0.4 give 1, though each alone rounds to 0.
        return (int) Math.round(total(player, "stout_hull") + total(player, "ironwood"));
    }

    /** Mending amount (1 at the start). */
    public static int mended(Player player) {
        // The base of 1 makes mending work without the talent. A quick_mending total of 2.4 gives
        // 3.
        return 1 + (int) Math.round(total(player, "quick_mending"));
    }

    /** Mender's pride bonus (1 at the start). */
    public static int pride(Player player) {
        // Same base of 1 as mended. A total of 0.5 rounds up to 1, giving 2.
        return 1 + (int) Math.round(total(player, "menders_pride"));
    }

    /** Combined timber talents, as a chance. */
    public static float timber(Player player) {
        // Not clamped, so the two totals may add to more than 1.
        return (float) (total(player, "sound_timber") + total(player, "timber"));
    }

    /** Salvager level. */
    public static int salvage(Player player) {
        // Rounded to the nearest level, so a total below 0.5 gives 0.
        return (int) Math.round(total(player, "salvager"));
    }

    /** Chance a crafted piece gives back one of its ingredient stacks. */
    public static float thrift(Player player) {
        return (float) (total(player, "thrift") + total(player, "thrift_more"));
    }

    /** The carpentry-XP multiplier. */
    public static double xp(Player player) {
        // The 1.0 base leaves XP unchanged without talents.
        return 1.0
                + total(player, "shipwrights_notes")
                + total(player, "carpenter_xp");
    }
}
