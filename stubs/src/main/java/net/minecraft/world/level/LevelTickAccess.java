// Stand-in for Minecraft's scheduled block ticks of a level (LevelTickAccess): kept for real, run by the level's tick.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.LongSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public class LevelTickAccess {
    public record Scheduled(BlockPos pos, Block block, long due) {}
    private final List<Scheduled> ticks = new ArrayList<>();
    private final LongSupplier clock;

    public LevelTickAccess(LongSupplier clock) { this.clock = clock; }

    public synchronized void schedule(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.m_7949_();
        if (!m_183582_(at, block)) ticks.add(new Scheduled(at, block, clock.getAsLong() + delay));
    }
    /** hasScheduledTick */
    public synchronized boolean m_183582_(BlockPos pos, Block block) {
        for (Scheduled s : ticks) if (s.block == block && s.pos.equals(pos)) return true;
        return false;
    }
    /** Takes out the ticks due by now, in order. */
    public synchronized List<Scheduled> takeDue() {
        long now = clock.getAsLong();
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = ticks.iterator(); it.hasNext(); ) {
            Scheduled s = it.next();
            if (s.due <= now) { due.add(s); it.remove(); }
        }
        return due;
    }
}
