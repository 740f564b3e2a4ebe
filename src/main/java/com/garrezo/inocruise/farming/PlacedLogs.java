package com.garrezo.inocruise.farming;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * The set of placed log positions in each chunk, kept as a chunk capability so it is saved and
 * loaded with the chunk. Positions are stored packed as longs.
 */
public class PlacedLogs {

    public static final Capability<PlacedLogs> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    public static final ResourceLocation ID = new ResourceLocation("inocruise", "placed_logs");

    private static final String POSITIONS = "positions";

    /**
     * A set, so the same position is held only once.
     */
    private final LongSet positions = new LongOpenHashSet();

    /** Remember a log placed at this position. */
    public static void remember(LevelAccessor level, BlockPos pos) {
        LevelChunk chunk = chunkAt(level, pos);
        // Positions outside a full chunk are dropped without notice.
        if (chunk == null) return;
        chunk.getCapability(CAPABILITY).ifPresent(logs -> {
            // The chunk is flagged only when the set actually changed, so repeated calls cost no
            // extra save.
            if (logs.positions.add(pos.m_121878_())) chunk.m_8092_(true);
        });
    }

    /**
     * Forget a log at this position.
     *
     * @return whether one was remembered there
     */
    public static boolean forget(LevelAccessor level, BlockPos pos) {
        LevelChunk chunk = chunkAt(level, pos);
        if (chunk == null) return false;
        return chunk.getCapability(CAPABILITY).map(logs -> {
            // Nothing is flagged when there was nothing to forget.
            if (!logs.positions.remove(pos.m_121878_())) return false;
            chunk.m_8092_(true);
            return true;
        }).orElse(false);
    }

    /** Is a placed log remembered at this position? */
    public static boolean placed(LevelAccessor level, BlockPos pos) {
        LevelChunk chunk = chunkAt(level, pos);
        return chunk != null && chunk.getCapability(CAPABILITY)
                .map(logs -> logs.positions.contains(pos.m_121878_())).orElse(false);
    }

    /** Only a full chunk carries the capability; anything else has no logs. */
    @Nullable
    private static LevelChunk chunkAt(LevelAccessor level, BlockPos pos) {
        // Chunks still being generated are not LevelChunks, so this returns null during world
        // generation.
        return level.m_46865_(pos) instanceof LevelChunk chunk ? chunk : null;
    }

    /** Attaches the set to a chunk and saves it with it. */
    public static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final PlacedLogs logs = new PlacedLogs();
        /**
         * One optional serves every query, whatever side is asked for.
         */
        private final LazyOptional<PlacedLogs> optional = LazyOptional.of(() -> logs);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            return CAPABILITY.orEmpty(cap, optional);
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            // All positions are saved as one long array under a single key.
            tag.m_128388_(POSITIONS, logs.positions.toLongArray());
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            // Clearing first makes loading replace the set rather than merge into it. A missing
            // key reads as an empty array.
            logs.positions.clear();
            for (long packed : tag.m_128467_(POSITIONS)) logs.positions.add(packed);
        }

        /**
         * Holders of the optional see it as empty after this call.
         */
        public void invalidate() {
            optional.invalidate();
        }
    }
}
