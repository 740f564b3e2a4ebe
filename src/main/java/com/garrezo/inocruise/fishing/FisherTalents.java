package com.garrezo.inocruise.fishing;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The Fisher passives, read live from the player's Fisher talents.
 */
public final class FisherTalents {

    /** Every Fisher talent key. */
    public static final Set<String> KEYS = Set.of(
            "hook_shot", "line_snare", "harpoon_throw",
            "big_catch", "ability_damage",
            "bigger_catch", "whopper", "catch_xp", "trophy_fish",
            "bites", "good_waters", "second_fish", "double_hook", "deep_bites", "long_line",
            "sea_king_damage", "sea_king_hunter",
            "shore_bites", "low_tide", "bait_lasts", "patient_angler");

    /** From this hook depth on, deep bites apply. */
    public static final int DEEP = 20;
    /** Below this hook depth, shore bites apply. */
    public static final int SHORE = 8;

    private FisherTalents() {
    }

    private static double total(Player player, String bonus) {
        // Every bonus is summed from the Fisher profession's talents, so a player without them
        // gets 0 for each key.
        return AkumaTalents.total(player, CruiseProfessions.FISHER.get(), bonus);
    }

    /** Bonus to a catch's size roll. */
    public static float sizeBonus(Player player) {
        return (float) (total(player, "bigger_catch") + total(player, "whopper"));
    }

    /** The match chance multiplier at this hook depth — higher is better. */
    public static float chance(Player player, int depth) {
        // The two general bite talents always apply; at most one depth talent is added on top.
        double more = total(player, "bites") + total(player, "good_waters");
        // Depth 20 and deeper counts as deep and below 8 as shore, so depths 8 to 19 get neither
        // bonus.
        if (depth >= DEEP) more += total(player, "deep_bites");
        else if (depth < SHORE) more += total(player, "shore_bites");
        // With bites 0.1, good_waters 0.05 and deep_bites 0.2 at depth 25, the result is 1.35.
        return (float) (1 + more);
    }

    /** Chance per bite of a second fish on the same hook. */
    public static float secondFish(Player player) {
        return (float) (total(player, "second_fish") + total(player, "double_hook"));
    }

    /** Chance per shellfish bite of the same hook pulling up a second one (low tide). */
    public static float secondShellfish(Player player) {
        return (float) total(player, "low_tide");
    }

    /** The factor on a catch's xp. */
    public static float xp(Player player) {
        return (float) (1 + total(player, "catch_xp"));
    }

    /** The effective hook depth, stretched by {@code long_line}. */
    public static int depth(Player player, int depth) {
        // With long_line 0.25, a hook depth of 12 becomes round(15.0), which is 15.
        return (int) Math.round(depth * (1 + total(player, "long_line")));
    }

    /** The weight factor on sea king entries, at least 1. */
    public static float seaKings(Player player) {
        // Talent totals below 1 change nothing, because the floor keeps sea king weights
        // unchanged.
        return (float) Math.max(1, total(player, "sea_king_hunter"));
    }

    /** The damage factor against sea kings. */
    public static float seaKingDamage(Player player) {
        return (float) (1 + total(player, "sea_king_damage"));
    }

    /** A bait's lifetime, stretched by {@code bait_lasts}. */
    public static int bait(Player player, int ticks) {
        // With bait_lasts 0.5, 600 ticks become 900.
        return (int) Math.round(ticks * (1 + total(player, "bait_lasts")));
    }

    /** The multiplier on the fishing wait, never below 0.1. */
    public static float wait(Player player) {
        // With patient_angler 0.3, the wait is multiplied by 0.7. A total of 0.9 or more hits the
        // 0.1 floor.
        return (float) Math.max(0.1, 1 - total(player, "patient_angler"));
    }

    /** The fish-item tag holding a trophy's extra value factor. */
    public static final String TROPHY_TAG = "Trophy";

    /**
     * With {@code trophy_fish}, a fish caught at (near) the maximum size of its species becomes a
     * <em>trophy</em>.
     */
    public static void trophy(Player player, FishingEntry entry, ItemStack fish) {
        double factor = total(player, "trophy_fish");
        // Sizes are stored to one decimal, so with a max of 95 only a size that rounds to 95.0
        // clears 94.95. Entries without a size range never become trophies.
        if (factor > 0 && entry.maxSize() > 0 && FishItem.getSize(fish) >= entry.maxSize() - 0.05f) {
            // Only the extra part is stored; trophyFactor adds 1 back.
            fish.m_41784_().m_128350_(TROPHY_TAG, (float) factor);
        }
    }

    /** The value multiplier a fish item carries: 1 for an ordinary catch. */
    public static float trophyFactor(ItemStack fish) {
        // With no tag, or no trophy value, this gives 1. A stored 0.5 gives 1.5.
        return fish.m_41783_() == null ? 1f : 1 + fish.m_41783_().m_128457_(TROPHY_TAG);
    }
}
