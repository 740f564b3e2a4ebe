/*
 * Loads big game entries from JSON files on every data reload, keyed by the id in each file's
 * "entity" field rather than by the file's own name. One shared instance is registered as a reload
 * listener, and readers go through entries() or get(). If two files name the same entity, only one
 * of them is kept.
 */
package com.garrezo.inocruise.hunting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Loads the big game entries from {@code data/<namespace>/big_game/*.json},
 * keyed by entity type.
 */
public final class BigGameTable extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().create();

    public static final BigGameTable INSTANCE = new BigGameTable();

    /**
     * Empty until the first reload, so get() returns null for every beast before then; each reload
     * replaces the whole map.
     */
    private Map<ResourceLocation, Entry> entries = Map.of();

    private BigGameTable() {
        super(GSON, "big_game");
    }

    public Map<ResourceLocation, Entry> entries() {
        return this.entries;
    }

    @Nullable
    public Entry get(ResourceLocation entityType) {
        return this.entries.get(entityType);
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // The map is filled aside and swapped in only at the end, so readers never see a
        // half-loaded table.
        Map<ResourceLocation, Entry> loaded = new HashMap<>();
        files.forEach((id, json) -> {
            try {
                JsonObject obj = GsonHelper.m_13918_(json, "big game entry");
                ResourceLocation entity = new ResourceLocation(GsonHelper.m_13906_(obj, "entity"));
                // With no fields set, xp is 50 and first_kill_xp is 4 × 50 = 200; a min_level of 0
                // or less is raised to 1.
                long xp = GsonHelper.m_13828_(obj, "xp", 50L);
                loaded.put(entity, new Entry(
                    xp,
                    // The first kill pays four times the usual XP unless set.
                    GsonHelper.m_13828_(obj, "first_kill_xp", xp * 4L),
                    Math.max(1, GsonHelper.m_13824_(obj, "min_level", 1))
                ));
            } catch (RuntimeException runtimeException) {
                // A bad file is logged and skipped, and the other files still load.
                LOGGER.error("Invalid big game entry {}: {}", id, runtimeException.getMessage());
            }
        });
        this.entries = Map.copyOf(loaded);
    }

    public record Entry(long xp, long firstKillXp, int minLevel) { }
}
