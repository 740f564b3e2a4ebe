package com.garrezo.inocruise.chemistry;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The Chemist talent tree: the talent keys and the bonuses summed from them.
 */
public final class ChemistTalents
{
    /**
     * Every talent key of the Chemist tree; the bonuses below read pairs of them.
     */
    public static final Set<String> KEYS = Set.of(
            "second_brew", "double_brew", "potent_remedies", "concentrate", "thrift",
            "thrift_more", "chemist_xp", "chemists_notes", "fumes", "lasting_fumes",
            "wide_burst", "steady_hands", "acid_flask", "smoke_screen",
            "field_dressing", "ability_damage");

    private ChemistTalents()
    {
    }

    private static double total(Player player, String bonus)
    {
        // Bonuses are summed for the Chemist profession only.
        return AkumaTalents.total(player, CruiseProfessions.CHEMIST.get(), bonus);
    }

    /** The chance a brew's output gets one extra item. */
    public static float secondBrew(Player player)
    {
        // Two talents add, e.g. 0.1 and 0.15 give a chance of 0.25.
        return (float) (total(player, "double_brew") + total(player, "second_brew"));
    }

    /** The potency multiplier stored on a brewed remedy. */
    public static float potency(Player player)
    {
        // Starts at 1, so no talent means no change; only values above 1 are written onto
        // remedies.
        return (float) (1.0 + total(player, "potent_remedies") + total(player, "concentrate"));
    }

    /** The chance one ingredient of a brew is given back. */
    public static float thrift(Player player)
    {
        return (float) (total(player, "thrift") + total(player, "thrift_more"));
    }

    /** The multiplier on Chemist XP. */
    public static double xp(Player player)
    {
        return 1.0 + total(player, "chemists_notes") + total(player, "chemist_xp");
    }

    /** How much longer lingering effects caused by a burst last. */
    public static float lasting(@Nullable Entity thrower)
    {
        // Any thrower that is not a player, null included, gets 1, which burst treats as no
        // lengthening.
        return thrower instanceof Player player
                ? (float) (1.0 + total(player, "lasting_fumes") + total(player, "fumes")) : 1.0F;
    }

    /** Blocks of reach added to every ball burst. */
    public static double reach(@Nullable Entity thrower)
    {
        return thrower instanceof Player player ? total(player, "wide_burst") : 0.0;
    }

    /** The chance a thrown ball is not used up. */
    public static float kept(Player player)
    {
        // 0 means every throw uses up a ball.
        return (float) total(player, "steady_hands");
    }
}
