package com.garrezo.inocruise.farming;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Palm fronds. Instead of the vanilla leaf distance, a frond that is not persistent is kept only while a chain of the
 * same block, stepping diagonally as well, reaches a log within {@link #REACH} steps; otherwise it decays on its
 * random tick.
 */
public class PalmLeavesBlock extends FruitLeavesBlock {

    /** How many frond blocks the search may walk from a frond to find a log. */
    public static final int REACH = 7;

    public PalmLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // Only non-persistent fronds tick, since only they can decay.
        return !state.m_61143_(f_54419_);
    }

    // The distance-based decay is replaced by the search in the random tick.
    @Override
    protected boolean m_221385_(BlockState state) {
        // Returning false means the vanilla distance never removes a frond; holds decides instead.
        return false;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A frond with no log in reach drops its loot and is removed.
        if (!state.m_61143_(f_54419_) && !holds(level, pos)) {
            m_49950_(state, level, pos);
            level.m_7471_(pos, false);
        }
    }

    /**
     * @return whether a log stands within {@link #REACH} steps, travelling only through blocks of the same kind as
     * the frond at {@code pos}
     */
    public static boolean holds(BlockGetter level, BlockPos pos) {
        BlockState own = level.m_8055_(pos);
        LongOpenHashSet seen = new LongOpenHashSet();
        ArrayDeque<BlockPos> from = new ArrayDeque<>();
        ArrayDeque<Integer> steps = new ArrayDeque<>();
        seen.add(pos.m_121878_());
        from.add(pos);
        // steps is kept in lockstep with from and holds each queued frond's depth, starting at 1.
        steps.add(1);
        BlockPos.MutableBlockPos beside = new BlockPos.MutableBlockPos();
        while (!from.isEmpty()) {
            BlockPos here = from.poll();
            int far = steps.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        beside.m_122178_(here.m_123341_() + dx, here.m_123342_() + dy, here.m_123343_() + dz);
                        BlockState there = level.m_8055_(beside);
                        // A log touching any reached frond counts, diagonals included, even at the
                        // last step.
                        if (there.m_204336_(BlockTags.f_13106_)) {
                            return true;
                        }
                        // Only blocks of the same block type are walked, whatever their state. A
                        // frond at depth REACH is checked for logs but not expanded, and seen
                        // stops revisits.
                        if (far < REACH && there.m_60713_(own.m_60734_()) && seen.add(beside.m_121878_())) {
                            // The reused mutable position is copied before queuing.
                            from.add(beside.m_7949_());
                            steps.add(far + 1);
                        }
                    }
                }
            }
        }
        return false;
    }
}
