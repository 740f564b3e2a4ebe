// Stand-in for Minecraft's WorldGenRegion: only the members this mod calls; its chunks are a square (rows of x, north to south), the rest passes to its level.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelTickAccess;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final List<ChunkAccess> chunks;
    private final int size;
    private final ChunkPos centre;

    /**
     * Status and radius go unused here; Minecraft's region uses them to bound which chunks it
     * reads and writes.
     */
    public WorldGenRegion(ServerLevel level, List<ChunkAccess> chunks, ChunkStatus status, int radius) {
        this.level = level;
        this.chunks = chunks;
        this.size = (int) Math.sqrt(chunks.size());
        this.centre = chunks.get(chunks.size() / 2).m_7697_();
    }

    /** hasChunk: whether the chunk is one of the region's. */
    @Override public boolean m_7232_(int chunkX, int chunkZ) {
        return Math.abs(chunkX - centre.f_45578_) <= size / 2 && Math.abs(chunkZ - centre.f_45579_) <= size / 2;
    }

    @Override public ChunkAccess m_6325_(int chunkX, int chunkZ) {
        // Outside the square this stub falls back to the level, where Minecraft's region throws
        // instead.
        if (!m_7232_(chunkX, chunkZ)) return level.m_6325_(chunkX, chunkZ);
        return chunks.get(chunkX - centre.f_45578_ + size / 2 + (chunkZ - centre.f_45579_ + size / 2) * size);
    }

    @Override public ServerLevel m_6018_() { return level; }
    @Override public long m_7328_() { return level.m_7328_(); }
    /**
     * Blocks, heights, biomes, ticks, entities and randomness come from the level here, not from
     * the region's own chunks and random as in Minecraft.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }
    @Override public int m_141937_() { return level.m_141937_(); }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public boolean m_5776_() { return false; }
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return level.m_6924_(type, x, z); }
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return level.m_204166_(pos); }
    @Override public RegistryAccess m_9598_() { return level.m_9598_(); }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return level.m_7731_(pos, state, flags); }
    @Override public boolean m_7471_(BlockPos pos, boolean moving) { return level.m_7471_(pos, moving); }
    @Override public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) { return level.m_46953_(pos, drop, breaker); }
    @Override public boolean m_7967_(Entity entity) { return level.m_7967_(entity); }
    @Override public MinecraftServer m_7654_() { return level.m_7654_(); }
    @Override public RandomSource m_213780_() { return level.m_213780_(); }
    @Override public LevelData m_6106_() { return level.m_6106_(); }
    @Override public LevelTickAccess m_183326_() { return level.m_183326_(); }
}
