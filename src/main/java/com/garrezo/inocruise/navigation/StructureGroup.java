package com.garrezo.inocruise.navigation;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecoration;

/**
 * The kinds the sea chart can take bearings to. Each is the structure tag
 * <code>inocruise:sea_chart/&lt;key&gt;</code>, so data decides which structures belong to it;
 * each needs a Navigator level and marks its target on the map with its own decoration.
 */
public enum StructureGroup {
    /**
     * Declaration order is the order plain uses cycle through.
     */
    VILLAGE(30),
    SHIPWRECK(30),
    OCEAN_RUINS(30),
    PIRATE_SHIP(30),
    TRAINING_GROUNDS(30),
    MARINE_POST(40),
    BANDIT_HIDEOUT(40),
    PILLAGER_OUTPOST(40),
    TEMPLE(40),
    RUINED_PORTAL(50),
    WITCH_HUT(50),
    IGLOO(50),
    TRAIL_RUINS(50),
    MARINE_FORTRESS(60),
    WARSHIP(60),
    OCEAN_MONUMENT(60, MapDecoration.Type.MONUMENT),
    SKY_ISLAND(70),
    MANSION(80, MapDecoration.Type.MANSION),
    ANCIENT_CITY(90),
    STRONGHOLD(100);

    private final int level;
    private final MapDecoration.Type decoration;
    private final TagKey<Structure> tag;

    StructureGroup(int level) {
        this(level, MapDecoration.Type.TARGET_X);
    }

    StructureGroup(int level, MapDecoration.Type decoration) {
        this.level = level;
        this.decoration = decoration;
        // name() is already set when the enum constructor body runs, so key() works here.
        this.tag = TagKey.m_203882_(Registries.f_256944_,
            new ResourceLocation("inocruise", "sea_chart/" + key()));
    }

    /** The Navigator level needed to chart this kind. */
    public int level() {
        return level;
    }

    /** The lowercased constant name - used in the tag path, the lang keys and the stored kind. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public TagKey<Structure> tag() {
        return tag;
    }

    /** The map icon marking the target. */
    public MapDecoration.Type decoration() {
        return decoration;
    }

    /** The next kind after {@code current}, wrapping around, that {@code level} reaches, or null if none. */
    @Nullable
    public static StructureGroup next(@Nullable StructureGroup current, int level) {
        StructureGroup[] kinds = values();
        // A null current starts the scan from the first constant.
        int at = current == null ? -1 : current.ordinal();
        // The current kind is checked last, so a lone reachable kind cycles back to itself, and
        // null is returned only when nothing is reachable.
        for (int offset = 1; offset <= kinds.length; offset++) {
            StructureGroup candidate = kinds[(at + offset) % kinds.length];
            if (candidate.level <= level) {
                return candidate;
            }
        }
        return null;
    }

    @Nullable
    public static StructureGroup of(String key) {
        for (StructureGroup kind : values()) {
            // Matching is exact and case-sensitive.
            if (kind.key().equals(key)) {
                return kind;
            }
        }
        return null;
    }
}
