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
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * The hunting entries, loaded from datapacks ({@code hunting/}). Each entry
 * binds a catchable creature type to the xp its capture pays, the level it
 * asks and, optionally, the one tool that catches it.
 */
public final class HuntingTable extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().create();

    public static final HuntingTable INSTANCE = new HuntingTable();

    /**
     * Replaced whole on each reload and never changed in place, so a reader always sees a single
     * generation.
     */
    private Map<ResourceLocation, Entry> entries = Map.of();

    private HuntingTable() {
        super(GSON, "hunting");
    }

    /** The current generation, for books and commands to read whole. */
    public Map<ResourceLocation, Entry> entries() {
        // Unmodifiable, since it is built by Map.copyOf.
        return entries;
    }

    @Nullable
    public Entry get(ResourceLocation entityType) {
        return entries.get(entityType);
    }

    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, Entry> loaded = new HashMap<>();
        // Keyed by the entity named inside the file, not by the file id. Two files naming the same
        // entity overwrite one another.
        files.forEach((id, json) -> {
            try {
                JsonObject obj = GsonHelper.m_13918_(json, "hunting entry");
                ResourceLocation entity = new ResourceLocation(GsonHelper.m_13906_(obj, "entity"));
                // Defaults: xp 5, first capture 5 × xp (25 unless xp is set), rare multiplier 3.0.
                long xp = GsonHelper.m_13828_(obj, "xp", 5L);
                loaded.put(entity, new Entry(
                        xp,
                        GsonHelper.m_13828_(obj, "first_capture_xp", xp * 5L),
                        GsonHelper.m_144742_(obj, "rare_variant_multiplier", 3.0),
                        Math.max(1, GsonHelper.m_13824_(obj, "min_level", 1)),
                        obj.has("tool")
                                ? tool(obj)
                                : null));
            } catch (RuntimeException e) {
                // A malformed file is logged and skipped, and the other files still load.
                LOGGER.error("Invalid hunting entry {}: {}", id, e.getMessage());
            }
        });
        // Swapped in only after every file has been parsed, so lookups never see a half-built
        // table.
        entries = Map.copyOf(loaded);
    }

    private static Item tool(JsonObject obj) {
        ResourceLocation id = new ResourceLocation(GsonHelper.m_13906_(obj, "tool"));
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            throw new IllegalArgumentException("Unknown tool item " + id);
        }
        return ForgeRegistries.ITEMS.getValue(id);
    }

    /** The reload hook: rebuilds the table from the loaded files. */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                           ProfilerFiller profiler) {
        apply(files, manager, profiler);
    }

    /**
     * @param xp             base player xp for a catch
     * @param firstCaptureXp extra player xp awarded when this creature type has
     *                       never been caught before
     * @param rareVariantMultiplier multiplies {@code xp} when the catch rolled a
     *                       rare variant (variant &gt; 0)
     * @param minLevel       the lowest profession level the catch asks (1 =
     *                       unguarded)
     * @param tool           an item required to catch this, or {@code null} for any
     */
    public record Entry(long xp, long firstCaptureXp, double rareVariantMultiplier, int minLevel,
                        @Nullable Item tool) {}
}
