// Stand-in for Minecraft's LevelReader: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();
    int m_6924_(Heightmap.Types type, int x, int z);
    Holder<Biome> m_204166_(BlockPos pos);
    ChunkAccess m_6325_(int chunkX, int chunkZ);
    /** hasChunk: chunks are made on demand here, so every chunk is there. */
    default boolean m_7232_(int chunkX, int chunkZ) { return true; }
    RegistryAccess m_9598_();
    default int m_5736_() { return 63; }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /** Open to the sky: nothing that blocks motion above. */
    default boolean m_45527_(BlockPos pos) { return m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_(); }
    /** Lighting is plain: full light under open sky, dark otherwise. */
    default int m_45524_(BlockPos pos, int darken) { return m_45527_(pos) ? Math.max(0, 15 - darken) : 0; }
    default ChunkAccess m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default ChunkAccess m_46819_(int chunkX, int chunkZ, net.minecraft.world.level.chunk.ChunkStatus status) { return m_6325_(chunkX, chunkZ); }
    default boolean m_46805_(BlockPos pos) { return true; }
    default boolean m_151572_(int minX, int minZ, int maxX, int maxZ) { return true; }
    default boolean isAreaLoaded(BlockPos center, int range) { return true; }
}
