// Stand-in for Minecraft's ServerLevel: only the members this mod calls; the server-only part of a level and its tick.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureTemplateManager templates;
    private final StructureManager structures;
    private final LongSet forced = new LongOpenHashSet();

    /** Made by the host; it joins the server's levels (the first one made is the overworld). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, File dataDirectory,
                       ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState,
                       StructureTemplateManager templates, Function<ServerLevel, StructureManager> structures) {
        super(dimension, false, dataDirectory);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState, structureState);
        this.templates = templates;
        this.structures = structures.apply(this);
        server.addLevel(dimension, this);
    }

    /** getServer */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getLevel */
    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** getSeed */
    @Override
    public long m_7328_() {
        return seed;
    }

    /** players */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** getRandomPlayer */
    public ServerPlayer m_8890_() {
        List<ServerPlayer> players = m_6907_();
        return players.isEmpty() ? null : players.get(f_46441_.m_188503_(players.size()));
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getStructureManager: the templates */
    public StructureTemplateManager m_215082_() {
        return templates;
    }

    /** structureManager: the structure starts */
    public StructureManager m_215010_() {
        return structures;
    }

    /** getForcedChunks */
    public LongSet m_8902_() {
        return forced;
    }

    /** setChunkForced */
    public boolean m_8602_(int x, int z, boolean force) {
        long key = ChunkPos.m_45589_(x, z);
        return force ? forced.add(key) : forced.remove(key);
    }

    /** isPositionEntityTicking: every chunk held is up. */
    public boolean m_143340_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** isVillage: vanilla village points of interest are not kept, so none. */
    public boolean m_8802_(BlockPos pos) {
        return false;
    }

    /** findClosestBiome3d: looks outward ring by ring (horizontal step), each column bottom to top (vertical step). */
    public Pair<BlockPos, Holder<Biome>> m_215069_(Predicate<Holder<Biome>> wanted, BlockPos from, int radius, int horizontalStep, int verticalStep) {
        for (int r = 0; r <= radius; r += horizontalStep) {
            for (int dx = -r; dx <= r; dx += horizontalStep) {
                for (int dz = -r; dz <= r; dz += horizontalStep) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int y = m_141937_(); y < m_151558_(); y += verticalStep) {
                        BlockPos at = new BlockPos(from.m_123341_() + dx, y, from.m_123343_() + dz);
                        Holder<Biome> biome = m_204166_(at);
                        if (wanted.test(biome)) return Pair.of(at, biome);
                    }
                }
            }
        }
        return null;
    }

    /**
     * findNearestMapStructure: the nearest start of a structure of the tag, from the structure sets' grids, ring of cells by ring, and their rings' starts;
     * skipping known starts skips those already found this way, and marks the one found.
     */
    public BlockPos m_215011_(TagKey<Structure> structures, BlockPos from, int radiusChunks, boolean skipKnown) {
        net.minecraft.core.Registry<Structure> registry = m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256944_);
        Found best = new Found(null, Double.MAX_VALUE);
        ChunkPos home = new ChunkPos(from);
        for (Holder<StructureSet> set : chunkSource.m_255415_().m_255252_()) {
            if (set.m_203334_().f_210004_() instanceof ConcentricRingsStructurePlacement rings) {
                for (ChunkPos at : rings.positions(m_7328_())) best = nearer(best, set.m_203334_(), at, structures, from, radiusChunks, skipKnown, registry);
            }
            if (!(set.m_203334_().f_210004_() instanceof RandomSpreadStructurePlacement grid)) continue;
            int spacing = grid.m_205003_(), reach = radiusChunks / spacing + 1, found = reach;
            for (int ring = 0; ring <= Math.min(reach, found + 1); ring++) { // a cell of the next ring may still lie nearer
                for (int cx = -ring; cx <= ring; cx++) for (int cz = -ring; cz <= ring; cz++) {
                    if (Math.max(Math.abs(cx), Math.abs(cz)) != ring) continue;
                    ChunkPos at = grid.m_227008_(m_7328_(), (Math.floorDiv(home.f_45578_, spacing) + cx) * spacing, (Math.floorDiv(home.f_45579_, spacing) + cz) * spacing);
                    Found was = best;
                    best = nearer(best, set.m_203334_(), at, structures, from, radiusChunks, skipKnown, registry);
                    if (best != was) found = Math.min(found, ring);
                }
            }
        }
        if (best.start() == null) return null;
        if (skipKnown) best.start().claim();
        return new BlockPos(best.start().m_163625_().m_151390_(), 0, best.start().m_163625_().m_151393_());
    }
    private record Found(StructureStart start, double distance) {}
    /** The start of the tag in the set at the chunk, if it lies within the radius and nearer than best (an unclaimed one where known starts are skipped); else best. */
    private Found nearer(Found best, StructureSet set, ChunkPos at, TagKey<Structure> structures, BlockPos from, int radiusChunks, boolean skipKnown, net.minecraft.core.Registry<Structure> registry) {
        double distance = Math.pow(at.m_151390_() - from.m_123341_(), 2) + Math.pow(at.m_151393_() - from.m_123343_(), 2);
        if (distance >= best.distance() || distance > Math.pow(radiusChunks * 16.0, 2)) return best;
        for (StructureStart start : startsAt(set, at)) {
            if (registry.m_246971_(registry.m_7854_(start.m_226861_()).orElseThrow()).m_203656_(structures) && !(skipKnown && start.claimed())) best = new Found(start, distance);
        }
        return best;
    }

    // ---- generation: plain terrain read through from the generator; each chunk's structures and features placed when first loaded ----
    private final java.util.Map<StructureSet, java.util.Map<Long, List<StructureStart>>> starts = new java.util.IdentityHashMap<>();
    private int generating;

    @Override public BlockState terrain(int x, int y, int z) { return chunkSource.m_8481_().terrain(x, y, z, chunkSource.m_214994_()); }
    @Override public int terrainTop(int x, int z) { return chunkSource.m_8481_().terrainTop(x, z, this, chunkSource.m_214994_()); }
    @Override protected LevelChunk read(int chunkX, int chunkZ) { return m_6325_(chunkX, chunkZ); }
    @Override protected Holder<Biome> generatedBiome(BlockPos pos) {
        return chunkSource.m_8481_().m_62218_().m_203407_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2, chunkSource.m_214994_().m_224579_());
    }

    /** getChunk: the chunk, generated as the game does the first time it is loaded (while generating, chunks are handed out with their terrain only). */
    @Override public synchronized LevelChunk m_6325_(int chunkX, int chunkZ) {
        LevelChunk chunk = super.m_6325_(chunkX, chunkZ);
        if (!chunk.generated && generating == 0) generate(chunk);
        return chunk;
    }

    /** The valid starts the set places at a chunk of its grid, made once and kept in that chunk. */
    private synchronized List<StructureStart> startsAt(StructureSet set, ChunkPos at) {
        if (!set.f_210004_().m_255071_(chunkSource.m_255415_(), at.f_45578_, at.f_45579_)) return List.of();
        return starts.computeIfAbsent(set, k -> new java.util.HashMap<>()).computeIfAbsent(at.m_45588_(), k -> {
            generating++;
            try {
                net.minecraft.world.level.levelgen.WorldgenRandom random = new net.minecraft.world.level.levelgen.WorldgenRandom(new net.minecraft.world.level.levelgen.LegacyRandomSource(0L));
                random.m_190068_(m_7328_(), at.f_45578_, at.f_45579_);
                List<StructureSet.StructureSelectionEntry> left = new java.util.ArrayList<>(set.f_210003_()); // picked by weight, the next tried where one does not start
                while (!left.isEmpty()) {
                    int total = left.stream().mapToInt(StructureSet.StructureSelectionEntry::f_210027_).sum(), roll = total > 0 ? random.m_188503_(total) : 0;
                    StructureSet.StructureSelectionEntry entry = left.get(left.size() - 1);
                    for (StructureSet.StructureSelectionEntry e : left) if ((roll -= e.f_210027_()) < 0) { entry = e; break; }
                    left.remove(entry);
                    Structure structure = entry.f_210026_().m_203334_();
                    ChunkGenerator generator = chunkSource.m_8481_();
                    StructureStart start = structure.m_226596_(m_9598_(), generator, generator.m_62218_(), chunkSource.m_214994_(), templates, m_7328_(), at, 0, this, structure.m_226559_()::m_203333_);
                    if (!start.m_73603_()) continue;
                    super.m_6325_(at.f_45578_, at.f_45579_).m_213792_(structure, start);
                    return List.of(start);
                }
                return List.of();
            } finally {
                generating--;
            }
        });
    }

    /** A write of a chunk's making (on the thread making it) goes in as the game's proto-chunk takes it, before the chunk is live: no live chunk's setBlockState hears of it. */
    @Override protected BlockState set(LevelChunk chunk, BlockPos pos, BlockState state, boolean moving) {
        return generating > 0 && Thread.holdsLock(this) ? chunk.made(pos, state, moving) : super.set(chunk, pos, state, moving);
    }

    /** Chunks this far around a start may hold its pieces. */
    private static final int STRUCTURE_REACH = 10;

    /** Places the pieces of the structures reaching the chunk, then runs the placed features of its biomes, step by step. */
    private void generate(LevelChunk chunk) {
        chunk.generated = true;
        generating++;
        try {
            ChunkPos pos = chunk.m_7697_();
            ChunkGenerator generator = chunkSource.m_8481_();
            net.minecraft.world.level.levelgen.structure.BoundingBox box = box(pos);
            for (StructureStart start : reference(chunk)) {
                net.minecraft.world.level.levelgen.WorldgenRandom random = new net.minecraft.world.level.levelgen.WorldgenRandom(new net.minecraft.world.level.levelgen.LegacyRandomSource(0L));
                random.m_190068_(m_7328_(), pos.f_45578_, pos.f_45579_);
                start.placeInChunk(this, structures, generator, random, box, pos);
            }
            decorate(chunk, generator);
        } finally {
            generating--;
        }
    }

    /** The chunk's column, floor to build height. */
    private net.minecraft.world.level.levelgen.structure.BoundingBox box(ChunkPos pos) {
        return new net.minecraft.world.level.levelgen.structure.BoundingBox(pos.m_45604_(), m_141937_(), pos.m_45605_(), pos.m_45608_(), m_151558_() - 1, pos.m_45609_());
    }

    /** The starts of the structure sets whose pieces reach the chunk, each referenced in it, as the game's chunk is before its features. */
    private List<StructureStart> reference(LevelChunk chunk) {
        ChunkPos pos = chunk.m_7697_();
        net.minecraft.world.level.levelgen.structure.BoundingBox box = box(pos);
        List<StructureStart> reaching = new ArrayList<>();
        for (Holder<StructureSet> set : chunkSource.m_255415_().m_255252_()) {
            List<ChunkPos> near = new java.util.ArrayList<>();
            if (set.m_203334_().f_210004_() instanceof ConcentricRingsStructurePlacement rings) near.addAll(rings.positions(m_7328_()));
            if (set.m_203334_().f_210004_() instanceof RandomSpreadStructurePlacement grid) {
                int spacing = grid.m_205003_();
                for (int cx = Math.floorDiv(pos.f_45578_ - STRUCTURE_REACH, spacing); cx <= Math.floorDiv(pos.f_45578_ + STRUCTURE_REACH, spacing); cx++)
                    for (int cz = Math.floorDiv(pos.f_45579_ - STRUCTURE_REACH, spacing); cz <= Math.floorDiv(pos.f_45579_ + STRUCTURE_REACH, spacing); cz++)
                        near.add(grid.m_227008_(m_7328_(), cx * spacing, cz * spacing));
            }
            for (ChunkPos at : near) {
                if (Math.abs(at.f_45578_ - pos.f_45578_) > STRUCTURE_REACH || Math.abs(at.f_45579_ - pos.f_45579_) > STRUCTURE_REACH) continue;
                for (StructureStart start : startsAt(set.m_203334_(), at)) {
                    if (!start.m_73601_().m_71049_(box)) continue;
                    chunk.m_213843_(start.m_226861_(), at.m_45588_());
                    reaching.add(start);
                }
            }
        }
        return reaching;
    }

    /**
     * applyBiomeDecoration: each step's placed features that a biome of the chunk lists, seeded by the chunk's corner, the feature's index and the step;
     * placed through a region of the chunks about it (its neighbours' structures referenced), each had when asked, so far as a start may lie from them.
     */
    private void decorate(LevelChunk chunk, ChunkGenerator generator) {
        ChunkPos pos = chunk.m_7697_();
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            LevelChunk neighbour = super.m_6325_(pos.f_45578_ + dx, pos.f_45579_ + dz);
            if (!neighbour.generated) reference(neighbour);
        }
        int side = 2 * (STRUCTURE_REACH + 1) + 1;
        WorldGenRegion region = new WorldGenRegion(this, new java.util.AbstractList<net.minecraft.world.level.chunk.ChunkAccess>() {
            @Override public net.minecraft.world.level.chunk.ChunkAccess get(int i) { return m_6325_(pos.f_45578_ + i % side - side / 2, pos.f_45579_ + i / side - side / 2); }
            @Override public int size() { return side * side; }
        }, net.minecraft.world.level.chunk.ChunkStatus.f_62322_, 1);
        java.util.Set<Holder<Biome>> here = new java.util.LinkedHashSet<>();
        for (int qx = 0; qx < 4; qx++) for (int qz = 0; qz < 4; qz++) here.add(generator.m_62218_().m_203407_((pos.m_45604_() >> 2) + qx, generator.m_6337_() >> 2, (pos.m_45605_() >> 2) + qz, chunkSource.m_214994_().m_224579_()));
        net.minecraft.world.level.levelgen.WorldgenRandom random = new net.minecraft.world.level.levelgen.WorldgenRandom(new net.minecraft.world.level.levelgen.XoroshiroRandomSource(0L));
        long decoration = random.m_64690_(m_7328_(), pos.m_45604_(), pos.m_45605_());
        BlockPos origin = new BlockPos(pos.m_45604_(), m_141937_(), pos.m_45605_());
        List<net.minecraft.world.level.biome.FeatureSorter.StepFeatureData> steps = generator.featuresPerStep();
        for (int step = 0; step < steps.size(); step++) {
            List<net.minecraft.world.level.levelgen.placement.PlacedFeature> features = steps.get(step).f_220624_();
            for (int index = 0; index < features.size(); index++) {
                net.minecraft.world.level.levelgen.placement.PlacedFeature feature = features.get(index);
                int s = step;
                if (here.stream().noneMatch(b -> listed(generator, b, s, feature))) continue;
                random.m_190064_(decoration, index, step);
                feature.place(region, generator, random, origin);
            }
        }
    }

    private static boolean listed(ChunkGenerator generator, Holder<Biome> biome, int step, net.minecraft.world.level.levelgen.placement.PlacedFeature feature) {
        List<net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature>> steps = generator.m_223131_(biome).m_47818_();
        return step < steps.size() && steps.get(step).m_203614_().anyMatch(h -> h.m_203334_() == feature);
    }

    /** sendParticles: particles are not shown; no player is sent any. */
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** sendParticles to one player: not shown; false as nothing was sent. */
    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count,
                           double dx, double dy, double dz, double speed) {
        return false;
    }

    /** Chunks this far around a player are loaded. */
    private static final int LOADED = 2;

    /** Random ticks at the game's default speed: three blocks picked in each 16-block section of a chunk near a player. */
    private void randomTicks(int chunkX, int chunkZ) {
        for (int y = m_141937_(); y < m_141937_() + m_141928_(); y += 16) {
            for (int i = 0; i < 3; i++) {
                BlockPos pos = new BlockPos((chunkX << 4) + f_46441_.m_188503_(16), y + f_46441_.m_188503_(16), (chunkZ << 4) + f_46441_.m_188503_(16));
                BlockState state = m_8055_(pos);
                if (state.m_60823_()) state.m_222972_(this, pos, f_46441_);
            }
        }
    }

    /** One server tick of the level: time, random ticks near the players, due block ticks, block entity tickers, then every entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        List<ServerPlayer> sleepers = m_6907_(); // all asleep long enough: the night is slept through, and they wake
        if (!sleepers.isEmpty() && sleepers.stream().allMatch(p -> p.m_5803_() && p.m_36318_() >= 100)) {
            m_8615_(m_46468_() + 24000L - Math.floorMod(m_46468_(), 24000L));
            sleepers.forEach(p -> p.m_6145_(false, false));
        }
        LongSet near = new LongOpenHashSet();
        for (ServerPlayer player : m_6907_()) { // the chunks around each player load (and so generate)
            ChunkPos at = new ChunkPos(player.m_20183_());
            for (int dx = -LOADED; dx <= LOADED; dx++) for (int dz = -LOADED; dz <= LOADED; dz++) {
                m_6325_(at.f_45578_ + dx, at.f_45579_ + dz);
                near.add(ChunkPos.m_45589_(at.f_45578_ + dx, at.f_45579_ + dz));
            }
        }
        near.forEach((long key) -> randomTicks(ChunkPos.m_45592_(key), ChunkPos.m_45602_(key)));
        tickTime();
        runBlockTicks();
        for (LevelChunk chunk : chunks()) {
            for (BlockEntity be : new ArrayList<>(chunk.m_62954_().values())) {
                BlockState state = be.m_58900_();
                if (!(state.m_60734_() instanceof EntityBlock block)) continue;
                BlockEntityTicker ticker = block.m_142354_(this, state, be.m_58903_());
                if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
            }
        }
        for (Entity entity : entities()) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
    }
}
