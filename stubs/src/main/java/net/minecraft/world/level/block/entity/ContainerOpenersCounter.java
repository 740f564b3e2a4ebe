// Stand-in for Minecraft's ContainerOpenersCounter: counts the players who have a container open, and rechecks them on a block tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class ContainerOpenersCounter {
    private int openCount;

    protected abstract void m_142292_(Level level, BlockPos pos, BlockState state);
    protected abstract void m_142289_(Level level, BlockPos pos, BlockState state);
    protected abstract void m_142148_(Level level, BlockPos pos, BlockState state, int previous, int current);
    protected abstract boolean m_142718_(Player player);

    public void m_155452_(Player player, Level level, BlockPos pos, BlockState state) {
        int was = openCount++;
        // Emits no game event; Minecraft's counter also sends container-open and container-close
        // game events when the count leaves or reaches zero.
        if (was == 0) { m_142292_(level, pos, state); scheduleRecheck(level, pos, state); }
        m_142148_(level, pos, state, was, openCount);
    }
    public void m_155468_(Player player, Level level, BlockPos pos, BlockState state) {
        int was = openCount--;
        if (openCount == 0) m_142289_(level, pos, state);
        m_142148_(level, pos, state, was, openCount);
    }
    /** Counts again the players near by whose open menu is this container. */
    public void m_155476_(Level level, BlockPos pos, BlockState state) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        int now = 0;
        for (Player p : level.m_45976_(Player.class, new AABB(x - 5.0, y - 5.0, z - 5.0, x + 6.0, y + 6.0, z + 6.0))) if (m_142718_(p)) now++;
        int was = openCount;
        if (was != now) {
            boolean open = now != 0, wasOpen = was != 0;
            if (open && !wasOpen) m_142292_(level, pos, state); else if (!open) m_142289_(level, pos, state);
            openCount = now;
        }
        m_142148_(level, pos, state, was, now);
        if (now > 0) scheduleRecheck(level, pos, state);
    }
    public int m_155450_() { return openCount; }
    private static void scheduleRecheck(Level level, BlockPos pos, BlockState state) { level.m_186460_(pos, state.m_60734_(), 5); }
}
