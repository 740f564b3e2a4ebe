// Replacement for akumalib's CreatureSpawns, written from this mod's calls.
package com.garrezo.akumalib.api.entities.creatures;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Where creatures live, read from data/&lt;ns&gt;/creature_spawns/*.json:
 * {"entity", "dimensions": [..], "biomes": [ids or #tags], "requires_sky", "underground", "min_y",
 *  "min_altitude", "max_altitude", "time": any|day|night, "weight"}.
 */
public class CreatureSpawns extends SimpleJsonResourceReloadListener {
    public static final CreatureSpawns INSTANCE = new CreatureSpawns();
    private List<Entry> entries = List.of();

    private CreatureSpawns() { super(new Gson(), "creature_spawns"); }

    public enum Time { ANY, DAY, NIGHT }

    public record Entry(ResourceLocation id, EntityType<?> entity, List<ResourceKey<Level>> dimensions, List<ResourceLocation> biomeIds,
                        List<TagKey<Biome>> biomeTags, boolean requiresSky, boolean underground, int minY, int minAltitude, int maxAltitude,
                        Time time, int weight) {
        public boolean inDimension(Level level) { return dimensions.isEmpty() || dimensions.contains(level.m_46472_()); }

        public boolean inBiome(Holder<Biome> biome) {
            return biome.m_203543_().map(k -> biomeIds.contains(k.m_135782_())).orElse(false) || biomeTags.stream().anyMatch(biome::m_203656_);
        }

        /** Whether this creature may be at this spot now. */
        public boolean fits(ServerLevel level, BlockPos pos) {
            if (!inDimension(level) || !inBiome(level.m_204166_(pos))) return false;
            if (pos.m_123342_() < minY) return false;
            boolean outside = isOutside(level, pos);
            if (requiresSky && !outside) return false;
            if (underground && outside) return false;
            long day = level.m_46468_() % 24000L;
            boolean night = day >= 13000L && day < 23000L;
            return time == Time.ANY || (time == Time.NIGHT) == night;
        }
    }

    public List<Entry> entries() { return entries; }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<Entry> read = new ArrayList<>();
        files.forEach((id, json) -> {
            try { Entry e = parse(id, json.getAsJsonObject()); if (e != null) read.add(e); } catch (RuntimeException bad) { /* skipped */ }
        });
        entries = List.copyOf(read);
    }

    static List<ResourceKey<Level>> dimensions(JsonObject o) {
        List<ResourceKey<Level>> out = new ArrayList<>();
        if (o.has("dimensions")) for (JsonElement d : o.getAsJsonArray("dimensions"))
            out.add(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(d.getAsString())));
        return out;
    }

    static void biomes(JsonObject o, List<ResourceLocation> ids, List<TagKey<Biome>> tags) {
        if (!o.has("biomes")) return;
        JsonArray arr = o.getAsJsonArray("biomes");
        for (JsonElement b : arr) {
            String s = b.getAsString();
            if (s.startsWith("#")) tags.add(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(s.substring(1))));
            else ids.add(new ResourceLocation(s));
        }
    }

    private static Entry parse(ResourceLocation id, JsonObject o) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(o.get("entity").getAsString()));
        if (type == null) return null;
        List<ResourceLocation> ids = new ArrayList<>();
        List<TagKey<Biome>> tags = new ArrayList<>();
        biomes(o, ids, tags);
        return new Entry(id, type, dimensions(o), ids, tags,
                o.has("requires_sky") && o.get("requires_sky").getAsBoolean(),
                o.has("underground") && o.get("underground").getAsBoolean(),
                o.has("min_y") ? o.get("min_y").getAsInt() : Integer.MIN_VALUE,
                o.has("min_altitude") ? o.get("min_altitude").getAsInt() : 0,
                o.has("max_altitude") ? o.get("max_altitude").getAsInt() : 0,
                o.has("time") ? Time.valueOf(o.get("time").getAsString().toUpperCase(Locale.ROOT)) : Time.ANY,
                o.has("weight") ? o.get("weight").getAsInt() : 1);
    }

    /** How often (ticks) and how far from a player natural spawning tries, and how many of a kind may be about. */
    public static final int PERIOD = 200, NEAREST = 16, FARTHEST = 40, CAP = 4;

    /** Natural spawning: now and then, one creature that fits a spot some way from each player and whose type's placement rule allows it there. */
    public static void spawnAround(ServerLevel level, ServerPlayer player) {
        if (INSTANCE.entries.isEmpty() || player.m_5833_()) return;
        RandomSource random = level.f_46441_;
        double angle = random.m_188500_() * Math.PI * 2;
        double far = NEAREST + random.m_188500_() * (FARTHEST - NEAREST);
        int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * far);
        int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * far);
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        List<Entry> fit = new ArrayList<>();
        List<BlockPos> where = new ArrayList<>();
        for (Entry e : INSTANCE.entries) {
            BlockPos at = e.underground() ? cave(level, x, z, Math.max(e.minY(), level.m_141937_()), surface, random) : new BlockPos(x, surface, z);
            if (at == null) continue;
            int altitude = at.m_123342_() - level.m_5736_();
            if ((e.minAltitude() != 0 || e.maxAltitude() != 0) && (altitude < e.minAltitude() || altitude > e.maxAltitude())) continue;
            if (e.fits(level, at) && SpawnPlacements.m_217074_(e.entity(), level, MobSpawnType.NATURAL, at, random)) { fit.add(e); where.add(at); }
        }
        if (fit.isEmpty()) return;
        int total = fit.stream().mapToInt(e -> Math.max(1, e.weight())).sum();
        int roll = random.m_188503_(total), pick = fit.size() - 1;
        for (int i = 0; i < fit.size(); i++) { roll -= Math.max(1, fit.get(i).weight()); if (roll < 0) { pick = i; break; } }
        Entry chosen = fit.get(pick);
        BlockPos at = where.get(pick);
        if (level.m_6443_(Entity.class, new net.minecraft.world.phys.AABB(at).m_82400_(48), e -> e.m_6095_() == chosen.entity()).size() >= CAP) return;
        Entity entity = chosen.entity().m_20615_(level);
        if (entity == null) return;
        entity.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, random.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof CatchableCreature creature) creature.m_6518_(level, level.m_6436_(at), MobSpawnType.NATURAL, null, null);
        level.m_7967_(entity);
    }

    private static BlockPos cave(ServerLevel level, int x, int z, int low, int high, RandomSource random) {
        if (high <= low) return null;
        for (int tries = 0; tries < 8; tries++) {
            BlockPos p = new BlockPos(x, low + random.m_188503_(high - low), z);
            if (level.m_8055_(p).m_60795_() && !level.m_8055_(p.m_7495_()).m_60795_() && !isOutside(level, p)) return p;
        }
        return null;
    }

    /** Under open sky. */
    public static boolean isOutside(ServerLevel level, BlockPos pos) { return level.m_45527_(pos.m_7494_()) || level.m_45527_(pos); }

    /** Draws creatures that fit the spots around the player to him; returns how many came. */
    public static int lure(ServerLevel level, ServerPlayer player, int rounds) {
        RandomSource random = level.f_46441_;
        int came = 0;
        for (int i = 0; i < rounds; i++) {
            BlockPos spot = player.m_20183_().m_7918_(random.m_188503_(17) - 8, 0, random.m_188503_(17) - 8);
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos p = spot.m_6630_(dy);
                if (level.m_8055_(p).m_60795_() && !level.m_8055_(p.m_7495_()).m_60795_()) { spot = p; break; }
            }
            BlockPos at = spot;
            List<Entry> fit = INSTANCE.entries.stream().filter(e -> e.fits(level, at)).toList();
            if (fit.isEmpty()) continue;
            int total = fit.stream().mapToInt(e -> Math.max(1, e.weight())).sum();
            int roll = random.m_188503_(total);
            Entry chosen = fit.get(fit.size() - 1);
            for (Entry e : fit) { roll -= Math.max(1, e.weight()); if (roll < 0) { chosen = e; break; } }
            Entity entity = chosen.entity().m_20615_(level);
            if (entity == null) continue;
            entity.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, random.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof CatchableCreature creature)
                creature.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
            if (level.m_7967_(entity)) came++;
        }
        return came;
    }
}
