package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;

/**
 * The Lumberjack's talent bonuses, read from Akuma's talent totals for the lumberjack profession. A talent a player
 * has not learned adds {@code 0}.
 */
public final class LumberjackTalents {

    /** The keys of every lumberjack talent; an undeclared key simply reads {@code 0}. */
    public static final Set<String> KEYS = Set.of(
            "swing", "strong_arm", "more_logs", "second_log", "tool_wear", "sharp_teeth",
            "saplings", "green_thumb", "planting_xp", "forester", "log_xp", "heartwood", "old_growth",
            "woodsmans_luck", "timber", "whirling_axe",
            "axe_throw", "ability_damage");

    /** How many logs in a column make a trunk count as tall. */
    public static final int TALL = 12;

    private LumberjackTalents() {}

    private static double total(Player player, String bonus) {
        return AkumaTalents.total(player, CruiseProfessions.LUMBERJACK.get(), bonus);
    }

    // === THE TREE, BY TIMBER ========================================================================================

    /**
     * The swing multiplier: {@code 1.0} plus the strong_arm and swing bonuses.
     */
    public static float swing(Player player) {
        // With no talents learned the swing is 1.0.
        return (float) (1 + total(player, "strong_arm") + total(player, "swing"));
    }

    /**
     * The chance of a second log.
     */
    public static float secondLog(Player player) {
        return (float) (total(player, "second_log") + total(player, "more_logs"));
    }

    /**
     * How many extra sapling rolls a felled tree gets: the whole part of the bonus, plus one more with the chance of
     * its fraction.
     */
    public static int saplingRolls(Player player, RandomSource random) {
        double more = total(player, "green_thumb") + total(player, "saplings");
        int whole = (int) Math.floor(more);
        // A bonus of 1.3 gives one roll, plus a second with a 30% chance.
        return whole + (random.m_188500_() < more - whole ? 1 : 0);
    }

    /** Flat experience for planting. */
    public static int plantingXp(Player player) {
        return (int) Math.round(total(player, "planting_xp"));
    }

    /**
     * The chance a sapling is kept, from the forester talent.
     */
    public static float saplingKept(Player player) {
        return (float) total(player, "forester");
    }

    /**
     * The multiplier a felled log's practice is paid at: {@code 1} plus log_xp, plus heartwood for a great tree and
     * old_growth for a tall one.
     */
    public static double logXp(Player player, boolean great, boolean tall) {
        return 1 + total(player, "log_xp")
                + (great ? total(player, "heartwood") : 0)
                + (tall ? total(player, "old_growth") : 0);
    }

    /**
     * The saw's reach: the usual one, or the sharp_teeth bonus when that is larger.
     *
     * @param usual the reach without the talent
     */
    public static int sawReach(Player player, int usual) {
        // With no sharp_teeth learned the rounded bonus is 0, so the usual reach holds.
        return (int) Math.max(usual, Math.round(total(player, "sharp_teeth")));
    }

    /**
     * The chance of sweet sap, from the woodsmans_luck talent.
     */
    public static float sweetSap(Player player) {
        return (float) total(player, "woodsmans_luck");
    }

    /**
     * With the tool_wear chance, gives a damageable tool back one point of durability.
     */
    public static void spare(Player player, ItemStack tool, RandomSource random) {
        // Only damageable tools are touched, and only on a roll under the tool_wear total.
        if (tool.m_41768_() && random.m_188500_() < total(player, "tool_wear")) {
            tool.m_41721_(tool.m_41773_() - 1);
        }
    }

    // === THE TRUNK, BY MEASURE ======================================================================================

    /**
     * Whether the column of logs through {@code pos}, counted upward and then downward, holds more than
     * {@link #TALL} logs.
     */
    public static boolean tall(BlockGetter level, BlockPos pos) {
        // The starting block counts as one log without being checked.
        int logs = 1;
        BlockPos.MutableBlockPos cursor = pos.m_122032_();
        while (logs <= TALL && level.m_8055_(cursor.m_122184_(0, 1, 0)).m_204336_(BlockTags.f_13106_)) logs++;
        // The downward walk starts again from pos.
        cursor.m_122190_(pos);
        while (logs <= TALL && level.m_8055_(cursor.m_122184_(0, -1, 0)).m_204336_(BlockTags.f_13106_)) logs++;
        return logs > TALL;
    }
}
