// Replacement for akumalib's TrapCatches, written from this mod's calls.
package com.garrezo.akumalib.api.traps;

import com.garrezo.akumalib.api.entities.creatures.CreatureSpawns;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What traps catch where, read from data/&lt;ns&gt;/trap_catches/*.json:
 * {"entity", "dimensions": [..], "traps": [block ids] (none: any trap), "biomes": [ids or #tags], "requires_sky", "weight"}.
 */
public class TrapCatches extends SimpleJsonResourceReloadListener {
    public static final TrapCatches INSTANCE = new TrapCatches();
    private List<Entry> entries = List.of();

    private TrapCatches() { super(new Gson(), "trap_catches"); }

    public record Entry(ResourceLocation id, EntityType<?> entity, List<ResourceKey<Level>> dimensions, Collection<ResourceLocation> traps,
                        List<ResourceLocation> biomeIds, List<TagKey<Biome>> biomeTags, boolean requiresSky, int weight) {
        public boolean fits(ServerLevel level, BlockPos pos, ResourceLocation trap) {
            if (!dimensions.isEmpty() && !dimensions.contains(level.m_46472_())) return false;
            if (!traps.isEmpty() && !traps.contains(trap)) return false;
            Holder<Biome> biome = level.m_204166_(pos);
            boolean inBiome = biome.m_203543_().map(k -> biomeIds.contains(k.m_135782_())).orElse(false) || biomeTags.stream().anyMatch(biome::m_203656_);
            return inBiome && (!requiresSky || level.m_45527_(pos.m_7494_()));
        }
    }

    public List<Entry> entries() { return entries; }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<Entry> read = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                JsonObject o = json.getAsJsonObject();
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(o.get("entity").getAsString()));
                if (type == null) return;
                List<ResourceKey<Level>> dims = new ArrayList<>();
                if (o.has("dimensions")) for (JsonElement d : o.getAsJsonArray("dimensions"))
                    dims.add(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(d.getAsString())));
                List<ResourceLocation> traps = new ArrayList<>();
                if (o.has("traps")) for (JsonElement t : o.getAsJsonArray("traps")) traps.add(new ResourceLocation(t.getAsString()));
                List<ResourceLocation> ids = new ArrayList<>();
                List<TagKey<Biome>> tags = new ArrayList<>();
                if (o.has("biomes")) for (JsonElement b : o.getAsJsonArray("biomes")) {
                    String s = b.getAsString();
                    if (s.startsWith("#")) tags.add(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(s.substring(1))));
                    else ids.add(new ResourceLocation(s));
                }
                read.add(new Entry(id, type, List.copyOf(dims), List.copyOf(traps), List.copyOf(ids), List.copyOf(tags),
                        o.has("requires_sky") && o.get("requires_sky").getAsBoolean(), o.has("weight") ? o.get("weight").getAsInt() : 1));
            } catch (RuntimeException bad) { /* skipped */ }
        });
        entries = List.copyOf(read);
    }

    /** What this trap catches here (weighted among the entries that fit), or null. */
    @Nullable
    public static Entry pick(ServerLevel level, BlockPos pos, Block trap, RandomSource random) {
        ResourceLocation trapId = ForgeRegistries.BLOCKS.getKey(trap);
        List<Entry> fit = INSTANCE.entries.stream().filter(e -> e.fits(level, pos, trapId)).toList();
        if (fit.isEmpty()) return null;
        int total = fit.stream().mapToInt(e -> Math.max(1, e.weight())).sum();
        int roll = random.m_188503_(total);
        for (Entry e : fit) { roll -= Math.max(1, e.weight()); if (roll < 0) return e; }
        return fit.get(fit.size() - 1);
    }
}
