package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * The Blacksmith perks, read as running talent totals from AkumaLib.
 */
public final class BlacksmithTalents {

    /** The Blacksmith talent keys. */
    public static final Set<String> KEYS = Set.of(
            "smith_xp", "smiths_notes",
            "tempering", "fine_temper", "keen_edge", "honed_edge", "hot_iron",
            "scrap", "scrap_more", "full_mould", "mould",
            "hammer_blow", "sunder", "tempered_guard", "ability_damage");

    private BlacksmithTalents() {}

    private static double total(Player player, String talent) {
        return AkumaTalents.total(player, CruiseProfessions.BLACKSMITH.get(), talent);
    }

    /** Unbreaking level on forged gear. */
    public static int temper(Player player) {
        // Summed before rounding: totals of 1.0 and 0.6 give Unbreaking 2.
        return (int) Math.round(total(player, "tempering") + total(player, "fine_temper"));
    }

    /** Sharpness (Protection on armour) of the forge. */
    public static int edge(Player player) {
        // Totals of 0.4 and 0.4 give 1, though each alone would round to 0.
        return (int) Math.round(total(player, "keen_edge") + total(player, "honed_edge"));
    }

    /** Fire Aspect of the forge — zero until taken. */
    public static int fire(Player player) {
        return (int) Math.round(total(player, "hot_iron"));
    }

    /** Chance a forged drop gives back one spent ingredient stack. */
    public static float scrap(Player player) {
        // Not clamped, so the two totals can add to more than 1.
        return (float) (total(player, "scrap") + total(player, "scrap_more"));
    }

    /** Chance a stackable forged output comes out doubled. */
    public static float mould(Player player) {
        // Not clamped, like scrap.
        return (float) (total(player, "full_mould") + total(player, "mould"));
    }

    /** The forge-XP multiplier. */
    public static double xp(Player player) {
        // The 1.0 base leaves XP unchanged without talents. Totals of 0.1 and 0.15 give 1.25.
        return 1.0
                + total(player, "smiths_notes")
                + total(player, "smith_xp");
    }
}
