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
        return m_46749_(pos);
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

    /** findNearestMapStructure: terrain and its structures are not generated here, so none is found. */
    public BlockPos m_215011_(TagKey<Structure> structures, BlockPos from, int radiusChunks, boolean skipKnown) {
        return null;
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

    /** One server tick of the level: time, due block ticks, block entity tickers, then every entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        List<ServerPlayer> sleepers = m_6907_(); // all asleep long enough: the night is slept through, and they wake
        if (!sleepers.isEmpty() && sleepers.stream().allMatch(p -> p.m_5803_() && p.m_36318_() >= 100)) {
            m_8615_(m_46468_() + 24000L - Math.floorMod(m_46468_(), 24000L));
            sleepers.forEach(p -> p.m_6145_(false, false));
        }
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
