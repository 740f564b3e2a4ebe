package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * Inocruise's reading of the inventor talent tree — the magnitudes of the inventor perks, set by the
 * player's allocated talent points.
 */
public final class InventorTalents {

    private InventorTalents() {
    }

    /** Every inventor talent identifier Inocruise knows. */
    public static final Set<String> KEYS = Set.of(
            "spare", "spare_parts", "thrift", "inventor_xp", "inventors_notes",
            "sturdy_work", "fine_work", "quick_tools", "batch", "second_batch",
            "spare_fuse", "shock_prod", "magnet_pull", "jet_dash", "ability_damage");

    private static double total(Player player, String bonus) {
        // Every reading below is taken from the inventor profession's talent totals.
        return AkumaTalents.total(player, CruiseProfessions.INVENTOR.get(), bonus);
    }

    /** Chance a used-up ingredient is returned — all three ingredient-saving talents stack. */
    public static float spare(Player player) {
        // The three totals are summed without a cap: 0.1 + 0.1 + 0.05 gives 0.25.
        return (float) (total(player, "spare_parts") + total(player, "thrift") + total(player, "spare"));
    }

    /** Enchantment level from sturdy work and fine work, rounded. */
    public static int sturdy(Player player) {
        // Rounded half up: a total of 1.5 gives level 2, and 0.4 gives 0, which adds no
        // enchantment.
        return (int) Math.round(total(player, "sturdy_work") + total(player, "fine_work"));
    }

    /** Enchantment level from quick tools, rounded. */
    public static int quick(Player player) {
        return (int) Math.round(total(player, "quick_tools"));
    }

    /** Chance a crafted batch comes out with twice the count. */
    public static float batch(Player player) {
        // Both batch totals are summed without a cap.
        return (float) (total(player, "second_batch") + total(player, "batch"));
    }

    /** The spare-fuse talent total. */
    public static float fuse(Player player) {
        return (float) total(player, "spare_fuse");
    }

    /** The multiplier on inventor xp: 1 plus the inventor's notes and inventor xp talents. */
    public static double xp(Player player) {
        // With no points in either talent this is 1, leaving xp unchanged.
        return 1 + total(player, "inventors_notes") + total(player, "inventor_xp");
    }
}
