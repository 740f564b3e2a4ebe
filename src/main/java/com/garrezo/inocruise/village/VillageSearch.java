package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Finds village starts from the village placement rules without generating any chunk, and looks
 * ahead of players on level ticks so later searches find those chunks already worked out.
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public final class VillageSearch {

    /** How many chunks beyond the view distance the look ahead reaches. */
    public static final int AHEAD_CHUNKS = 16;
    /** Ticks between two looks ahead of the players. */
    public static final int AHEAD_EVERY = 40;

    /**
     * A village start: its chunk key, where it starts, and its size and look when they are known.
     */
    public record Found(long id, BlockPos pos, @Nullable VillageSize size, @Nullable VillageLook look) {
        /**
         * Size and look are left null, meaning not known yet.
         */
        public Found(long id, BlockPos pos) {
            this(id, pos, null, null);
        }
    }

    private VillageSearch() {}

    /**
     * Everything a structure generation context needs. It is gathered once on the calling thread,
     * and the off-thread lambdas only read it.
     */
    private record World(RegistryAccess access, ChunkGenerator chunks, BiomeSource biomes, RandomState state, StructureTemplateManager templates, long seed, ServerLevel level, Holder<Structure> structure) {}

    /**
     * The chunks of the village grid within the reach (in blocks) that the placement accepts, nearest first.
     * Only one candidate chunk per spacing cell is looked at; nothing is generated.
     */
    public static List<ChunkPos> candidates(ServerLevel level, BlockPos pos, int chunks) {
        List<ChunkPos> out = new ArrayList<>();
        StructureSet villages = level.m_9598_().m_175515_(Registries.f_256998_).m_6246_(VillageNeighbours.VILLAGES);
        // With no village structure set registered there is nothing to search, so the list is
        // empty.
        if (villages == null) return out;
        // Only a random-spread placement has a grid of cells to walk; any other placement gives an
        // empty list.
        if (!(villages.f_210004_() instanceof RandomSpreadStructurePlacement grid)) return out;

        ChunkGeneratorStructureState generator = level.m_7726_().m_255415_();
        // The reach is in cells of the grid, plus one because the home cell is rounded down. E.g.
        // 512 blocks with a spacing of 32 gives 512 / 16 / 32 + 1 = 2, a 5 by 5 block of cells.
        int reach = chunks / 16 / grid.m_205003_() + 1;
        // floorDiv keeps negative chunks in the right cell: chunk -1 with spacing 32 is cell -1,
        // where plain division would give 0.
        int homeX = Math.floorDiv(pos.m_123341_() >> 4, grid.m_205003_());
        int homeZ = Math.floorDiv(pos.m_123343_() >> 4, grid.m_205003_());
        for (int cellX = homeX - reach; cellX <= homeX + reach; cellX++)
            for (int cellZ = homeZ - reach; cellZ <= homeZ + reach; cellZ++) {
                // The single chunk the grid picks inside this cell; the cell's corner is the cell
                // index times the spacing, in chunks.
                ChunkPos chunk = grid.m_227008_(generator.m_254887_(), cellX * grid.m_205003_(), cellZ * grid.m_205003_());
                // flat is a squared distance, so it is compared with the reach squared. This drops
                // the corners of the square of cells that lie outside the circle.
                if (flat(chunk, pos) > (double) chunks * chunks) continue;
                // A picked chunk can still be refused by the placement's own test.
                if (!grid.m_255071_(generator, chunk.f_45578_, chunk.f_45579_)) continue;
                out.add(chunk);
            }
        // Nearest first, so nearest() can stop at the first match.
        out.sort(Comparator.comparingDouble(chunk -> flat(chunk, pos)));
        return out;
    }

    /**
     * Squared horizontal distance in blocks; without a square root the order is the same and it is
     * cheaper.
     */
    private static double flat(ChunkPos chunk, BlockPos pos) {
        double dx = chunk.m_151390_() - pos.m_123341_();
        double dz = chunk.m_151393_() - pos.m_123343_();
        return dx * dx + dz * dz;
    }

    /**
     * Empty when the village structure is not registered; every caller then does nothing.
     */
    private static Optional<World> world(ServerLevel level) {
        return level.m_9598_().m_175515_(Registries.f_256944_).m_203636_(KnownVillages.STRUCTURE).map(structure -> new World(
                level.m_9598_(), level.m_7726_().m_8481_(), level.m_7726_().m_8481_().m_62218_(),
                level.m_7726_().m_214994_(), level.m_215082_(), level.m_7328_(), level, structure));
    }

    /** Where the structure would start in this chunk, by its own placement rules; nothing is built. */
    private static Optional<BlockPos> startsAt(World world, ChunkPos chunk) {
        // Biomes are checked with the structure's own biome set. The result is empty when the
        // structure would not fit in this chunk.
        Structure structure = world.structure().m_203334_();
        Structure.GenerationContext context = new Structure.GenerationContext(world.access(), world.chunks(),
                world.biomes(), world.state(), world.templates(), world.seed(), chunk, world.level(),
                structure.m_226559_()::m_203333_);
        return structure.m_262864_(context).map(stub -> stub.f_226669_());
    }

    /** Chunks already queued for a look ahead. */
    private static final Set<Long> AHEAD = ConcurrentHashMap.newKeySet();
    /** Past this many queued chunks the set is cleared. */
    private static final int AHEAD_KEPT = 4096;
    /** The chain of queued looks; each runs after the previous one, off the tick thread. */
    private static CompletableFuture<Void> aheadLine = CompletableFuture.completedFuture(null);

    /**
     * Queues a look at every candidate chunk around the position that is neither worked out yet nor already
     * queued. Returns how many were queued.
     */
    public static int ahead(ServerLevel level, BlockPos pos, int chunks) {
        Optional<World> world = world(level);
        // No village structure, nothing queued.
        if (world.isEmpty()) return 0;

        int waded = 0;
        for (ChunkPos chunk : candidates(level, pos, chunks)) {
            long key = chunk.m_45588_();
            // Chunks whose outcome is already known need no look.
            if (CruiseVillageStructure.workedOut(world.get().state(), chunk)) continue;
            // add fails for a chunk that is already queued, so each chunk is queued once.
            if (!AHEAD.add(key)) continue;
            // Bounds the set: past AHEAD_KEPT it restarts with only this chunk, so chunks queued
            // earlier may be queued again later.
            if (AHEAD.size() > AHEAD_KEPT) { AHEAD.clear(); AHEAD.add(key); }
            synchronized (VillageSearch.class) {
                // handle turns a failed look into a normal completion, so one exception does not
                // stop every look chained after it. The looks run one at a time on the worker
                // executor. The lock keeps this read-and-replace of aheadLine whole.
                aheadLine = aheadLine.handle((done, failure) -> null).thenRunAsync(() -> startsAt(world.get(), chunk), Util.m_183991_());
                waded++;
            }
        }
        return waded;
    }

    /** Whether every queued look has finished. */
    public static boolean aheadIdle() {
        // Same lock as the appends. Since each look waits for the previous one, the last link
        // being done means all are done.
        synchronized (VillageSearch.class) {
            return aheadLine.isDone();
        }
    }

    /**
     * Every {@link #AHEAD_EVERY} ticks in the overworld, when enabled, queues looks at the villages around each
     * player, reaching {@link #AHEAD_CHUNKS} chunks past the view distance.
     */
    @SubscribeEvent
    public static void aheadOfThePlayers(TickEvent.LevelTickEvent event) {
        // The tick event fires at START and END; acting at END only keeps it to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Server side and the overworld only.
        if (!(event.level instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return;
        // Runs on game times divisible by AHEAD_EVERY, every 40 ticks.
        if (level.m_46467_() % AHEAD_EVERY != 0) return;
        // The config is read only after the cheap checks have passed.
        if (!CruiseConfig.SITES_AHEAD.get()) return;

        // The view distance plus AHEAD_CHUNKS, turned into blocks. E.g. a view distance of 10
        // gives (10 + 16) * 16 = 416 blocks.
        int chunks = (level.m_7654_().m_6846_().m_11312_() + AHEAD_CHUNKS) * 16;
        // Players close together share candidates; AHEAD keeps their chunks from being queued
        // twice.
        for (ServerPlayer player : level.m_6907_()) ahead(level, player.m_20183_(), chunks);
    }

    /** Where this chunk's village would start; no chunk is generated for it. */
    public static Optional<BlockPos> startsAt(ServerLevel level, ChunkPos chunk) {
        // Empty when the village structure is not registered.
        return world(level).flatMap(world -> startsAt(world, chunk));
    }

    /** The nearest village start within reach whose chunk is not excluded. */
    public static CompletableFuture<Optional<Found>> nearest(ServerLevel level, BlockPos pos, int chunks, LongPredicate exclude) {
        // Any start found is wanted.
        return nearest(level, pos, chunks, exclude, found -> true);
    }

    /**
     * The nearest village start within reach whose chunk is not excluded and that is wanted, searched off the
     * tick thread.
     */
    public static CompletableFuture<Optional<Found>> nearest(ServerLevel level, BlockPos pos, int chunks, LongPredicate exclude, Predicate<Found> want) {
        Optional<World> world = world(level);
        // Candidates are worked out on the calling thread; only the start checks run off it.
        List<ChunkPos> candidates = world.isEmpty() ? List.of() : candidates(level, pos, chunks);
        // Nothing to check, so an already completed empty result is returned and no task is
        // scheduled.
        if (candidates.isEmpty()) return CompletableFuture.completedFuture(Optional.empty());
        return CompletableFuture.supplyAsync(() -> {
            for (ChunkPos chunk : candidates) {
                // Excluded chunks are skipped before the costlier start check.
                if (exclude.test(chunk.m_45588_())) continue;
                Optional<BlockPos> at = startsAt(world.get(), chunk);
                if (at.isEmpty()) continue;
                // Size and look are filled in before want is asked, so want can filter on them.
                // Either may still be null.
                Found found = new Found(chunk.m_45588_(), at.get(),
                        CruiseVillageStructure.sizeOf(world.get().state(), chunk),
                        CruiseVillageStructure.lookOf(world.get().state(), chunk));
                // Candidates are sorted by chunk distance, so the first wanted start is the
                // nearest by that measure.
                if (want.test(found)) return Optional.of(found);
            }
            // Empty when every candidate was excluded, unfit or unwanted.
            return Optional.empty();
        }, Util.m_183991_());
    }
}
