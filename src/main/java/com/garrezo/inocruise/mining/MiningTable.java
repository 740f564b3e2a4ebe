package com.garrezo.inocruise.mining;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

/**
 * Loads every mining entry found in {@code data/<namespace>/mining/*.json}.
 */
public final class MiningTable extends SimpleJsonResourceReloadListener {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().create();
    
    /** The one instance. */
    public static final MiningTable INSTANCE = new MiningTable();
    
    /** All loaded mining entries. */
    private List<MiningEntry> entries = List.of();
    
    private MiningTable() {
        // Files are read from the mining folder of each data namespace.
        super(GSON, "mining");
    }
    
    /**
     * Parses every entry file the resource pack holds; invalid entries are logged and skipped.
     *
     * @param files the parsed JSON files, keyed by id
     */
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {

        List<MiningEntry> loaded = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                // Any runtime exception from one file is logged and that file skipped; the other
                // files still load.
                loaded.add(MiningEntry.fromJson(id, GsonHelper.m_13918_(json, "mining entry")));
            } catch (RuntimeException e) {
                LOGGER.error("Invalid mining entry {}: {}", id, e.getMessage());
            }
        });
        // The list is replaced whole, so a reload never mixes old and new entries.
        this.entries = List.copyOf(loaded);
        LOGGER.debug("Loaded {} mining entr(ies)", loaded.size());
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        apply(files, manager, profiler);
    }

    /** Every loaded entry. */
    public List<MiningEntry> getEntries() {
        // Unmodifiable and empty before the first load.
        return entries;
    }
    
    /** The entries a broken block matches — one break can answer several. */
    public List<MiningEntry> matching(BlockState state) {
        
        // A fresh list on each call, empty when nothing matches, in the order of entries.
        List<MiningEntry> found = new ArrayList<>(1);
        for (MiningEntry entry : entries) {
            if (entry.matches(state))
                found.add(entry);
        }
        return found;
    }
}
