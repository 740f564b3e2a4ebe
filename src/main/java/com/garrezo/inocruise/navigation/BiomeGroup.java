/*
 * Defines fixed biome groups, each with an unlock level, an optional biome tag and a list of
 * single biome keys. matcher turns a group into a biome test. next cycles through the groups a
 * level allows, in declaration order. key and of convert a group to and from its lowercase saved
 * name. Because next uses ordinals and key uses constant names, reordering constants changes the
 * cycle, and renaming one breaks saved keys.
 */
package com.garrezo.inocruise.navigation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Biome groups, each unlocked at a level: matched by a biome tag, by a list of
 * single biomes, or by both.
 */
public enum BiomeGroup {
    FOREST(1, "minecraft:is_forest"),
    BEACH(1, "minecraft:is_beach"),
    PLAINS(1, "forge:is_plains", "minecraft:plains", "minecraft:sunflower_plains", "minecraft:meadow"),
    DESERT(10, "forge:is_desert", "minecraft:desert"),
    SAVANNA(10, "minecraft:is_savanna"),
    TAIGA(10, "minecraft:is_taiga"),
    JUNGLE(20, "minecraft:is_jungle"),
    SWAMP(20, "forge:is_swamp", "minecraft:swamp", "minecraft:mangrove_swamp"),
    BADLANDS(20, "minecraft:is_badlands"),
    MOUNTAINS(30, "minecraft:is_mountain"),
    SNOWY(30, "forge:is_snowy", "minecraft:snowy_plains", "minecraft:snowy_taiga", "minecraft:snowy_slopes",
            "minecraft:frozen_peaks", "minecraft:ice_spikes"),
    /**
     * A null tag leaves only the explicit list, so these groups match just the named biomes.
     */
    DARK_FOREST(40, null, "minecraft:dark_forest"),
    CHERRY_GROVE(40, null, "minecraft:cherry_grove"),
    MUSHROOM_FIELDS(60, "forge:is_mushroom", "minecraft:mushroom_fields"),
    /**
     * Ice spikes is also listed under SNOWY, so one biome can satisfy more than one group's
     * matcher.
     */
    ICE_SPIKES(80, null, "minecraft:ice_spikes"),
    DEEP_DARK(100, null, "minecraft:deep_dark");

    private final int level;
    private final TagKey<Biome> tag;
    private final List<ResourceKey<Biome>> biomes;

    BiomeGroup(int level, String tag, String... biomes) {
        this.level = level;
        this.tag = tag == null ? null
                : TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(tag));
        this.biomes = Arrays.stream(biomes)
                .map(id -> ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)))
                .toList();
    }

    public int level() {
        return level;
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Biome matcher for this group (tag or explicit biome list). */
    public Predicate<Holder<Biome>> matcher() {
        return biome -> (tag != null && biome.m_203656_(tag))
                || biomes.stream().anyMatch(biome::m_203565_);
    }

    /** Deep Dark lies underground. */
    public boolean underground() {
        return this == DEEP_DARK;
    }

    /** The next unlocked group after {@code current} (wrapping), at or below {@code maxLevel}. */
    public static BiomeGroup next(BiomeGroup current, int maxLevel) {
        BiomeGroup[] all = values();
        // A null current starts the search at index 0, so the first unlocked group in declaration
        // order is returned.
        int start = current == null ? -1 : current.ordinal();
        for (int step = 1; step <= all.length; step++) {
            // Modulo wraps the search: from TAIGA (ordinal 5) with maxLevel 10, JUNGLE through
            // DEEP_DARK are skipped, and step 11 lands on index 0, FOREST. At the last step the
            // current group itself is checked, so it comes back when it is the only one unlocked.
            BiomeGroup candidate = all[(start + step) % all.length];
            if (candidate.level <= maxLevel) {
                return candidate;
            }
        }
        // Reached only when no group's level is at or below maxLevel, which means maxLevel is
        // below 1.
        return null;
    }

    /** Parses a persisted key; null if unknown. */
    public static BiomeGroup of(String key) {
        // A linear scan over the constants; a null or unmatched key falls through to null.
        for (BiomeGroup group : values()) {
            if (group.key().equals(key)) {
                return group;
            }
        }
        return null;
    }
}
