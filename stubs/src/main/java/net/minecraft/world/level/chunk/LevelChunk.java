// Stand-in for Minecraft's LevelChunk: keeps a chunk's blocks and block entities for its level.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk extends ChunkAccess {
    final Level f_62776_;
    /** Whether the chunk's structures and features were placed (its terrain is the level's from the start). */
    public boolean generated;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private int top = Integer.MIN_VALUE;

    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.f_62776_ = level; }

    @Override public int m_141937_() { return f_62776_.m_141937_(); }
    @Override public int m_141928_() { return f_62776_.m_141928_(); }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos instanceof BlockPos.MutableBlockPos ? pos.m_7949_() : pos);
        if (s == null) s = f_62776_.terrain(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /** Sets a block in the live chunk; returns the old state, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moving) { return made(pos, state, moving); }

    /** The write itself: a chunk in the making (the game's proto-chunk, not yet live) takes its blocks here, past the live chunk's setBlockState. */
    public BlockState made(BlockPos pos, BlockState state, boolean moving) {
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (old == state) return null;
        BlockState generated = f_62776_.terrain(at.m_123341_(), at.m_123342_(), at.m_123343_());
        if (state.m_60795_() && (generated == null || generated.m_60795_())) blocks.remove(at);
        else { blocks.put(at, state); if (!state.m_60795_()) top = Math.max(top, at.m_123342_()); }
        boolean server = !f_62776_.m_5776_();
        if (server) old.m_60753_(f_62776_, at, state, moving);
        else if (old.m_60734_() != state.m_60734_() && old.m_155947_()) blockEntities.remove(at);
        if (!m_8055_(at).m_60713_(state.m_60734_())) return null;
        // The game calls onPlace on every server-side change, not only when the block differs.
        if (server && old.m_60734_() != state.m_60734_()) state.m_60696_(f_62776_, at, old, moving);
        if (state.m_155947_()) {
            // Read straight from the map, so a removed entity is updated and kept; the game's
            // lookup drops it and makes a new one.
            BlockEntity be = blockEntities.get(at);
            if (be == null) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(at, state);
                if (be != null) m_142170_(be);
            } else be.m_155250_(state);
        }
        m_8092_(true);
        return old;
    }

    public BlockEntity m_7702_(BlockPos pos) { return m_5685_(pos, EntityCreationType.CHECK); }
    public BlockEntity m_5685_(BlockPos pos, EntityCreationType type) {
        BlockPos at = pos.m_7949_();
        BlockEntity be = blockEntities.get(at);
        // The game returns null here, making no new entity even for IMMEDIATE.
        if (be != null && be.m_58901_()) { blockEntities.remove(at); be = null; }
        if (be == null && type == EntityCreationType.IMMEDIATE) {
            BlockState state = m_8055_(at);
            if (state.m_155947_()) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(at, state);
                if (be != null) m_142170_(be);
            }
        }
        return be;
    }
    public void m_142170_(BlockEntity be) {
        BlockPos at = be.m_58899_();
        if (!m_8055_(at).m_155947_()) return;
        be.m_142339_(f_62776_);
        be.m_6339_();
        BlockEntity old = blockEntities.put(at, be);
        if (old != null && old != be) old.m_7651_();
    }
    public void m_8114_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_7949_());
        if (be != null) be.m_7651_();
    }
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }

    /** The first free y above the top block that counts for the heightmap type, or the floor. */
    @Override public int m_5885_(Heightmap.Types type, int x, int z) { return height(type, f_187604_.m_45604_() + (x & 15), f_187604_.m_45605_() + (z & 15)); }
    /**
     * m_5885_ returns this first free y; the game's chunk height is one less, the top block's y.
     */
    public int height(Heightmap.Types type, int x, int z) {
        for (int y = Math.min(Math.max(top, f_62776_.terrainTop(x, z) - 1), m_151558_() - 1); y >= m_141937_(); y--) {
            BlockState s = m_8055_(new BlockPos(x, y, z));
            if (!s.m_60795_() && type.m_64299_().test(s)) return y + 1;
        }
        return m_141937_();
    }

    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }
}
