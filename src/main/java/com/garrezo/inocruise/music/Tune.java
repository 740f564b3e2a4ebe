package com.garrezo.inocruise.music;

import com.garrezo.inocruise.init.CruiseEffects;

import java.util.Locale;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.RegistryObject;

/**
 * The tunes the bard can play. Each belongs to a family, gives a status effect
 * and has a motif of notes. Tunes of the lost family have a single tier.
 */
public enum Tune {

    /**
     * The first number is the level of the tune's first tier; the rest are its six motif notes,
     * read through note(), which wraps around.
     */
    SWIFT_SHANTY(1, Family.MOVEMENT, CruiseEffects.SWIFT_SHANTY,
            6, 8, 10, 13, 10, 18),
    WORK_SONG(5, Family.WORK, CruiseEffects.WORK_SONG,
            6, 6, 11, 6, 6, 13),
    LULLABY_OF_MENDING(10, Family.HEALING, CruiseEffects.LULLABY_OF_MENDING,
            18, 15, 13, 11, 13, 6),
    SEA_SHANTY(15, Family.MOVEMENT, CruiseEffects.SEA_SHANTY,
            11, 13, 15, 11, 18, 15),
    BATTLE_MARCH(20, Family.COMBAT, CruiseEffects.BATTLE_MARCH,
            6, 6, 6, 11, 11, 18),
    LUCKY_TUNE(25, Family.WORK, CruiseEffects.LUCKY_TUNE,
            13, 18, 22, 18, 13, 25),
    IRON_CHORUS(30, Family.COMBAT, CruiseEffects.IRON_CHORUS,
            1, 6, 1, 8, 6, 13),
    LEAPING_JIG(35, Family.MOVEMENT, CruiseEffects.LEAPING_JIG,
            13, 20, 13, 22, 13, 24),
    HEARTENING_BALLAD(40, Family.HEALING, CruiseEffects.HEARTENING_BALLAD,
            10, 13, 17, 15, 13, 22),
    CRAFTSMANS_SONG(45, Family.WORK, CruiseEffects.CRAFTSMANS_SONG,
            8, 11, 8, 15, 13, 20),
    HYMN_OF_RESOLVE(50, Family.COMBAT, CruiseEffects.HYMN_OF_RESOLVE,
            6, 13, 18, 13, 20, 25),

    /**
     * Lost tunes have one tier, so only their base level and tier-1 strength apply to them.
     */
    MOONLIGHT_SERENADE(10, Family.LOST, CruiseEffects.MOONLIGHT_SERENADE,
            18, 13, 10, 13, 17, 22),
    LABOONS_SONG(20, Family.LOST, CruiseEffects.LABOONS_SONG,
            1, 6, 10, 8, 6, 3),
    BINKS_SAKE(40, Family.LOST, CruiseEffects.BINKS_SAKE,
            13, 15, 17, 13, 10, 13),

    DRUMS_OF_LIBERATION(60, Family.LOST, CruiseEffects.DRUMS_OF_LIBERATION,
            6, 6, 13, 6, 6, 18);

    /**
     * The tune families. The colour is the colour of the family's status effects.
     */
    public enum Family {
        COMBAT(0xC0463A),
        MOVEMENT(0x4A8FD0),
        WORK(0xD9A33A),
        HEALING(0x5DB464),
        LOST(0x8E5BC8);

        private final int colour;

        Family(int colour) {
            this.colour = colour;
        }

        /** The effect colour of the family. */
        public int colour() {
            return colour;
        }

        /** The lower-case key of the family. */
        public String key() {
            // Locale.ROOT keeps the key the same whatever the default locale is.
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    /** The number of tiers a tune has. */
    public static final int TIERS = 3;

    /** The levels between one tier of a tune and the next. */
    public static final int TIER_STEP = 30;

    /** The power of each tier, as a multiplier on the tune's natural weight. */
    private static final float[] STRENGTH = { 0.5F, 1.0F, 2.0F };

    private final int level;
    private final Family family;
    private final RegistryObject<? extends MobEffect> effect;
    /** The notes of the tune's motif. */
    private final int[] motif;

    /**
     * The varargs array becomes the motif as is. Every constant passes six notes; an empty motif
     * would make note() throw on the modulus by zero.
     */
    Tune(int level, Family family, RegistryObject<? extends MobEffect> effect,
            int... motif) {
        this.level = level;
        this.family = family;
        this.effect = effect;
        this.motif = motif;
    }

    /** Whether this tune belongs to the lost family. */
    public boolean isLost() {
        return this.family == Family.LOST;
    }

    /** How many tiers this tune has: one for a lost tune. */
    public int tiers() {
        return this.isLost() ? 1 : TIERS;
    }

    /** The level of the tune's first tier. */
    public int level() {
        return this.level;
    }

    /** The level of a tier, one {@link #TIER_STEP} apart, capped at 100. */
    public int level(int tier) {
        // Tiers below 1 count as 1. With HYMN_OF_RESOLVE at 50, tier 2 is 80 and tier 3 would be
        // 110, capped to 100.
        return Math.min(100, this.level + TIER_STEP * (Math.max(1, tier) - 1));
    }

    /** The power of a tier, as a multiplier on the tune's natural weight. */
    public static float strength(int tier) {
        // The tier is clamped to 1..3, so tier 1 gives 0.5, tier 2 gives 1.0, and tier 3 or above
        // gives 2.0.
        return STRENGTH[Math.max(1, Math.min(TIERS, tier)) - 1];
    }

    /** The power of the effect instance that carries an amplifier. */
    public static float strengthOf(int amplifier) {
        // Amplifiers start at 0, so amplifier 0 is tier 1 at half power and amplifier 1 is normal
        // power.
        return strength(amplifier + 1);
    }

    /**
     * The figures shown in the tune's description, in order, at the given tier.
     */
    public Object[] shown(int tier) {
        float s = strength(tier);
        // The switch names every constant with no default, so a new tune must add its figures here
        // before the code compiles.
        return switch (this) {
            case SWIFT_SHANTY -> new Object[]{number(10 * s)};
            case WORK_SONG -> new Object[]{number(20 * s)};
            // Lullaby shows an interval, which shrinks as power grows: 12, 6 and 3 for tiers 1 to
            // 3.
            case LULLABY_OF_MENDING -> new Object[]{number(6.0 / s)};
            case SEA_SHANTY -> new Object[]{number(50 * s)};
            case BATTLE_MARCH -> new Object[]{number(2 * s)};
            case LUCKY_TUNE -> new Object[]{number(s)};
            case IRON_CHORUS -> new Object[]{number(3 * s), number(s)};
            case LEAPING_JIG -> new Object[]{number(3 * s)};
            // The ballad shows its share as a percent. Tier 1 maps to amplifier 0, so the tiers
            // show 20, 30 and 40.
            case HEARTENING_BALLAD -> new Object[]{number(Math.round(1000 * TuneEffect.Heartening.share(tier - 1)) / 10.0)};
            case CRAFTSMANS_SONG, HYMN_OF_RESOLVE -> new Object[]{number(10 * s)};
            // The drums' figures are the same at every tier.
            case DRUMS_OF_LIBERATION -> new Object[]{number(15.0), number(50.0)};
            case MOONLIGHT_SERENADE, LABOONS_SONG, BINKS_SAKE -> new Object[0];
        };
    }

    /**
     * A figure as the description shows it: whole when it is, otherwise to one
     * decimal.
     */
    private static String number(double value) {
        // For example, 0.5 gives "0.5", 2.0 gives "2", and 1.25 rounds to "1.3".
        return value == Math.rint(value)
                ? String.valueOf((long) value)
                : String.valueOf(Math.round(value * 10) / 10.0);
    }

    /** The family this tune belongs to. */
    public Family family() {
        return this.family;
    }

    /** The status effect this tune gives. */
    public MobEffect effect() {
        return this.effect.get();
    }

    /** The note at a position in the motif, cycling past its end. */
    public int note(int i) {
        // floorMod keeps negative positions in range: with six notes, -1 is the last note and 6 is
        // the first.
        return this.motif[Math.floorMod(i, this.motif.length)];
    }

    /** How many notes the motif has. */
    public int notes() {
        return this.motif.length;
    }

    /** The lower-case key of the tune. */
    public String key() {
        return this.name().toLowerCase(Locale.ROOT);
    }

}
