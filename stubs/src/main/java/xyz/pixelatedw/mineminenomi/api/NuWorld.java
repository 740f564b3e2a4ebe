// Stand-in for mineminenomi's NuWorld: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule;

/** The way abilities change blocks. */
public final class NuWorld {
    private NuWorld() {
    }

    /** Sets the block unless the rule (if any) refuses it; true when the block was set. */
    public static boolean setBlockState(Level level, BlockPos pos, BlockState state, int flags, BlockProtectionRule rule) {
        if (rule != null && !rule.check(level, pos, level.m_8055_(pos))) return false;
        return level.m_7731_(pos, state, flags);
    }

    public static boolean setBlockStateInChunk(Level level, BlockPos pos, BlockState state, int flags) {
        return level.m_7731_(pos, state, flags);
    }
}
