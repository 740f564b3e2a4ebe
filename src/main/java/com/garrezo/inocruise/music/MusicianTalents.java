package com.garrezo.inocruise.music;

import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * The Musician's talents, read where the talent is used.
 */
public final class MusicianTalents {
  /** The Musician's talent keys. */
  public static final Set<String> KEYS = Set.of(
    "encore", "encore_more",
    "resonance", "reach",
    "long_notes", "lasting",
    "musician_xp", "musicians_notes",
    "crowd_pleaser",
    "quick_fingers", "light_touch", "fair_copy",
    "sour_note", "dissonance", "reprise", "ability_damage");

  private MusicianTalents() {}

  /**
   * The summed bonus of one talent key for the Musician profession.
   */
  private static double total(Player player, String bonus) {
    return AkumaTalents.total(player, CruiseProfessions.MUSICIAN.get(), bonus);
  }

  /** The chance a performance keeps its score. */
  public static float encore(Player player) {
    // The two totals are added, so together they can reach 1 or more, and then the score is always
    // kept.
    return (float) (total(player, "encore") + total(player, "encore_more"));
  }

  /** One plus the reach bonuses -- the multiplier on an instrument's radius. */
  public static double reach(Player player) {
    // resonance 0.1 and reach 0.15 make a 1.25 multiplier.
    return 1d + total(player, "resonance") + total(player, "reach");
  }

  /** One plus the lasting bonuses -- the multiplier on how long a tune's effect lasts. */
  public static double lasting(Player player) {
    return 1d + total(player, "long_notes") + total(player, "lasting");
  }

  /** One plus the musician XP bonuses -- the multiplier on musician XP. */
  public static double xp(Player player) {
    return 1d + total(player, "musicians_notes") + total(player, "musician_xp");
  }

  /** The factor on the per-listener crowd bonus. */
  public static double crowd(Player player) {
    // There is no base of 1, so with no crowd_pleaser talent the crowd bonus is zero.
    return total(player, "crowd_pleaser");
  }

  public static boolean quick(Player player) {
    // Any positive total switches it on; the size of the total doesn't matter.
    return total(player, "quick_fingers") > 0d;
  }

  /** The chance a performance doesn't wear the instrument. */
  public static float lightTouch(Player player) {
    // perform wears the instrument when its roll is at or above this, so 1 or more means no wear
    // at all.
    return (float) total(player, "light_touch");
  }

  /** The chance a crafted score comes out doubled. */
  public static float fairCopy(Player player) {
    return (float) total(player, "fair_copy");
  }
}
