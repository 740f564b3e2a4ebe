package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseStructures;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Keeps cruise villages and other structures apart: other surface structures give way to a
 * cruise village nearby, and a cruise village keeps clear of frequent structures.
 */
public final class VillageNeighbours {

    /**
     * Chunk radius in which a frequent structure of another set makes a village crowded.
     */
    static final int RANGE = 5;

    /**
     * Smallest spacing, in chunks, of the other structure sets a village keeps clear of.
     */
    static final int FREQUENT = 20;

    /**
     * Chunk radius searched for a cruise village that another surface structure must give way to.
     */
    static final int REACH = 9;

    /**
     * Clearance in blocks a town keeps from the structures of other sets.
     */
    static final int TOWN_CLEAR = 32;

    /**
     * Clearance in blocks a town keeps from other cruise villages.
     */
    static final int TOWN_ALONE = 96;

    /**
     * Blocks added around a village's ground when deciding whether a chunk lies under it.
     */
    static final int MARGIN = 16;

    private static final ResourceKey<Structure> VILLAGE = ResourceKey.m_135785_(
        Registries.f_256944_, new ResourceLocation("inocruise", "village"));
    static final ResourceKey<StructureSet> VILLAGES = ResourceKey.m_135785_(
        Registries.f_256998_, new ResourceLocation("inocruise", "villages"));

    /**
     * WeakHashMap is not thread-safe, so every access holds the map's own lock. Entries go once
     * their random state is collected.
     */
    private static final Map<RandomState, SoftReference<ChunkGeneratorStructureState>> STATES =
        new WeakHashMap<>();

    /**
     * Cached village grounds for a random state: a small LRU keyed by chunk.
     */
    private static Map<Long, Optional<BoundingBox>> grounds(RandomState randomState) {
        // An access-ordered LinkedHashMap makes this an LRU. Past 256 entries the least recently
        // read one is dropped. Must be called while holding the GROUNDS lock.
        return GROUNDS.computeIfAbsent(randomState,
            state -> new LinkedHashMap<Long, Optional<BoundingBox>>(64, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, Optional<BoundingBox>> eldest) {
                    return size() > 256;
                }
            });
    }

    private static final Map<RandomState, Map<Long, Optional<BoundingBox>>> GROUNDS =
        new WeakHashMap<>();

    /** Whether the cruise villages are placed at all under a random state, worked out once. */
    private static final Map<RandomState, Boolean> VILLAGED = new WeakHashMap<>();

    private VillageNeighbours() {
    }

    /**
     * Whether a town covering {@code ground} (min x, min z, max x, max z in blocks) keeps clear
     * of other cruise villages and of the frequent structures of other sets.
     */
    static boolean roomForTown(Structure.GenerationContext context, int[] ground) {
        // A ground corner that is cleared by 96 blocks from other villages and 32 from other sets.
        ChunkGeneratorStructureState state = state(context.f_226624_(), context.f_226627_(),
            context.f_226623_(), context.f_226621_());
        ChunkPos here = context.f_226628_();
        for (Holder<StructureSet> holder : state.m_255252_()) {
            StructureSet set = holder.m_203334_();
            if (!(set.f_210004_() instanceof RandomSpreadStructurePlacement spread)) {
                continue;
            }
            boolean ours = ours(set);
            // Other sets count only with spacing of at least FREQUENT chunks; our own set is
            // checked whatever its spacing.
            if (!ours && spread.m_205003_() < FREQUENT) {
                continue;
            }
            int clear = ours ? TOWN_ALONE : TOWN_CLEAR;
            // Shift binds looser than minus, so this is (ground[0] - clear) >> 4, which rounds
            // toward negative infinity. For example, (100 - 32) >> 4 = 4, and block -1 lands in
            // chunk -1.
            int minX = ground[0] - clear >> 4;
            int minZ = ground[1] - clear >> 4;
            int maxX = ground[2] + clear >> 4;
            int maxZ = ground[3] + clear >> 4;
            int spacing = spread.m_205003_();
            // Every cell of this spread whose start could land in the cleared area.
            for (int rx = Math.floorDiv(minX, spacing); rx <= Math.floorDiv(maxX, spacing); rx++) {
                for (int rz = Math.floorDiv(minZ, spacing); rz <= Math.floorDiv(maxZ, spacing); rz++) {
                    ChunkPos there = spread.m_227008_(state.m_254887_(), rx * spacing, rz * spacing);
                    // The town itself is one of our own starts.
                    if (there.equals(here) && ours) {
                        continue;
                    }
                    // A start can lie anywhere in its cell, so a cell touching the area can still
                    // give a start outside it.
                    if (there.f_45578_ < minX || there.f_45578_ > maxX
                        || there.f_45579_ < minZ || there.f_45579_ > maxZ) {
                        continue;
                    }
                    // The cheap placement test runs before the biome lookup in startsThere.
                    if (!spread.m_255071_(state, there.f_45578_, there.f_45579_)) {
                        continue;
                    }
                    // Other sets only count where one of their surface structures fits the biome.
                    if (!ours && !startsThere(context, set, there)) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether a frequent structure of another set starts within {@link #RANGE} chunks of the
     * village's chunk.
     */
    static boolean crowded(Structure.GenerationContext context) {
        // The test area is a square of RANGE chunks each way from the village, 11 by 11 chunks,
        // not a circle.
        ChunkGeneratorStructureState state = state(context.f_226624_(), context.f_226627_(),
            context.f_226623_(), context.f_226621_());
        ChunkPos here = context.f_226628_();
        for (Holder<StructureSet> holder : state.m_255252_()) {
            StructureSet set = holder.m_203334_();
            if (!(set.f_210004_() instanceof RandomSpreadStructurePlacement spread)
                || spread.m_205003_() < FREQUENT || ours(set)) {
                continue;
            }
            int spacing = spread.m_205003_();
            for (int rx = Math.floorDiv(here.f_45578_ - RANGE, spacing);
                 rx <= Math.floorDiv(here.f_45578_ + RANGE, spacing); rx++) {
                for (int rz = Math.floorDiv(here.f_45579_ - RANGE, spacing);
                     rz <= Math.floorDiv(here.f_45579_ + RANGE, spacing); rz++) {
                    ChunkPos there = spread.m_227008_(state.m_254887_(), rx * spacing, rz * spacing);
                    if (Math.abs(there.f_45578_ - here.f_45578_) > RANGE
                        || Math.abs(there.f_45579_ - here.f_45579_) > RANGE) {
                        continue;
                    }
                    if (!spread.m_255071_(state, there.f_45578_, there.f_45579_)) {
                        continue;
                    }
                    if (startsThere(context, set, there)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether {@code structure}, about to start at {@code chunk}, must give way to a cruise
     * village whose ground, widened by {@link #MARGIN}, covers the chunk.
     */
    public static boolean givesWay(Structure structure,
                                   RegistryAccess access,
                                   ChunkGenerator generator,
                                   BiomeSource biomes,
                                   RandomState randomState,
                                   StructureTemplateManager templates,
                                   long seed,
                                   ChunkPos chunk,
                                   LevelHeightAccessor height) {
        // Surface structures only.
        if (structure.m_226619_() != GenerationStep.Decoration.SURFACE_STRUCTURES) {
            return false;
        }
        if (structure.m_213658_() == CruiseStructures.VILLAGE.get()) {
            // Our own villages never give way.
            return false;
        }
        Optional<StructureSet> villages = access.m_175515_(Registries.f_256998_)
            .m_123009_(VILLAGES);
        Optional<Structure> village = access.m_175515_(Registries.f_256944_)
            .m_123009_(VILLAGE);
        // If the registries lack the village or its set, or the set is not a random spread,
        // nothing gives way.
        if (villages.isEmpty() || village.isEmpty()
            || !(villages.get().f_210004_()
                instanceof RandomSpreadStructurePlacement spread)) {
            return false;
        }

        ChunkGeneratorStructureState state = state(randomState, seed, biomes, access);
        boolean villaged;
        // Computed once per random state, and a cached false stops every later call here. state()
        // takes the STATES lock before this one is held, so the two locks are never nested.
        synchronized (VILLAGED) {
            villaged = VILLAGED.computeIfAbsent(randomState,
                r -> state.m_255252_().stream().anyMatch(set -> set.m_203565_(VILLAGES)));
        }
        // No cruise villages are placed under this random state.
        if (!villaged) {
            return false;
        }
        int spacing = spread.m_205003_();
        // Only a village starting within REACH chunks on both axes is considered; its ground then
        // decides.
        for (int rx = Math.floorDiv(chunk.f_45578_ - REACH, spacing);
             rx <= Math.floorDiv(chunk.f_45578_ + REACH, spacing); rx++) {
            for (int rz = Math.floorDiv(chunk.f_45579_ - REACH, spacing);
                 rz <= Math.floorDiv(chunk.f_45579_ + REACH, spacing); rz++) {
                ChunkPos at = spread.m_227008_(seed, rx * spacing, rz * spacing);
                if (Math.abs(at.f_45578_ - chunk.f_45578_) > REACH
                    || Math.abs(at.f_45579_ - chunk.f_45579_) > REACH) {
                    continue;
                }
                if (!spread.m_255071_(state, at.f_45578_, at.f_45579_)) {
                    continue;
                }
                // The most expensive step, so it comes after the cheap placement checks.
                Optional<BoundingBox> ground = ground(village.get(), access, generator,
                    biomes, randomState, templates, seed, at, height);
                if (ground.isEmpty()) {
                    continue;
                }
                // The ground grows by MARGIN, 16 blocks (one chunk's width), before the chunk is
                // compared against it.
                BoundingBox g = ground.get().m_191961_(MARGIN);
                if (chunk.m_45608_() >= g.m_162395_() && chunk.m_45604_() <= g.m_162399_()
                    && chunk.m_45609_() >= g.m_162398_() && chunk.m_45605_() <= g.m_162401_()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The ground a cruise village starting at {@code at} would cover, if it could be placed
     * there at all; cached per random state.
     */
    private static Optional<BoundingBox> ground(Structure village,
                                                RegistryAccess access,
                                                ChunkGenerator generator,
                                                BiomeSource biomes,
                                                RandomState randomState,
                                                StructureTemplateManager templates,
                                                long seed,
                                                ChunkPos at,
                                                LevelHeightAccessor height) {
        long key = at.m_45588_();
        // The lock is not held while the village is built, so other threads do not wait on the
        // slow step. Two threads may build the same ground, and the later put simply overwrites
        // the earlier one.
        synchronized (GROUNDS) {
            Optional<BoundingBox> known = grounds(randomState).get(key);
            if (known != null) {
                return known;
            }
        }
        // Biomes are judged by the village structure's own biome set.
        Structure.GenerationContext context = new Structure.GenerationContext(access,
            generator, biomes, randomState, templates, seed, at, height,
            village.m_226559_()::m_203333_);
        // Build the village's pieces and measure what they cover.
        Optional<BoundingBox> box = village.m_262864_(context)
            .map(stub -> stub.m_226677_().m_192780_().m_192756_());
        synchronized (GROUNDS) {
            grounds(randomState).put(key, box);
        }
        return box;
    }

    /** Whether the set places cruise villages. */
    private static boolean ours(StructureSet set) {
        // A set is ours if any of its entries is the cruise village, even alongside other
        // structures.
        return set.f_210003_().stream().anyMatch(e -> e.f_210026_().m_203334_()
            .m_213658_() == CruiseStructures.VILLAGE.get());
    }

    /**
     * Whether one of the set's surface structures may start at {@code there}, judged by the
     * biome at the chunk's surface.
     */
    private static boolean startsThere(Structure.GenerationContext context,
                                       StructureSet set,
                                       ChunkPos there) {
        // Null marks a biome not yet looked up. A set with no surface entries never looks it up
        // and never counts.
        Holder<Biome> biome = null;
        for (StructureSet.StructureSelectionEntry entry : set.f_210003_()) {
            Structure structure = entry.f_210026_().m_203334_();
            if (structure.m_226619_() != GenerationStep.Decoration.SURFACE_STRUCTURES) {
                continue;
            }
            // Looked up once, and only when a surface entry needs it.
            if (biome == null) {
                int x = there.m_151390_();
                int z = there.m_151393_();
                int y = context.f_226622_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    context.f_226629_(), context.f_226624_());
                // Biomes are stored per four-block quart, so block coordinates are converted
                // first.
                biome = context.f_226623_().m_203407_(
                    QuartPos.m_175400_(x), QuartPos.m_175400_(y),
                    QuartPos.m_175400_(z), context.f_226624_().m_224579_());
            }
            if (structure.m_226559_().m_203333_(biome)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One structure state per random state. The seed, biomes and registries of the caller that
     * built the cached state are kept for later callers while it lives.
     */
    private static ChunkGeneratorStructureState state(RandomState randomState,
                                                      long seed,
                                                      BiomeSource biomes,
                                                      RegistryAccess access) {
        synchronized (STATES) {
            SoftReference<ChunkGeneratorStructureState> ref = STATES.get(randomState);
            ChunkGeneratorStructureState state = ref == null ? null : ref.get();
            if (state == null) {
                state = ChunkGeneratorStructureState.m_255081_(randomState, seed, biomes,
                    access.m_255025_(Registries.f_256998_));
                STATES.put(randomState, new SoftReference<>(state));
            }
            return state;
        }
    }
}
