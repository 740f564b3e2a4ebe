// Stand-in for Minecraft's TreeFeature: only the members this mod calls.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class TreeFeature {
    /** validTreePos: air, or a block a tree may grow through (replaceable plants, leaves). */
    public static boolean m_67272_(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_247087_() || state.m_60734_() instanceof net.minecraft.world.level.block.LeavesBlock;
    }
}
