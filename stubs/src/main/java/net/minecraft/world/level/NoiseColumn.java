// Stand-in for Minecraft's NoiseColumn: a column of generated states.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;
    public NoiseColumn(int minY, BlockState[] column) { this.minY = minY; this.column = column; }
    public BlockState m_183556_(int y) { int i = y - minY; return i >= 0 && i < column.length ? column[i] : Blocks.f_50016_.m_49966_(); }
}
