// Stand-in for Minecraft's DoublePlantBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoublePlantBlock extends BushBlock {
    public static final EnumProperty<DoubleBlockHalf> f_52858_ = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public DoublePlantBlock(BlockBehaviour.Properties properties) { super(properties); m_49959_(m_49966_().m_61124_(f_52858_, DoubleBlockHalf.LOWER)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52858_); }
    /** The upper half stands on its lower half; the lower one as any bush. */
    @Override public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) {
        if (state.m_61143_(f_52858_) != DoubleBlockHalf.UPPER) return super.m_7898_(state, level, pos);
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(this) && below.m_61143_(f_52858_) == DoubleBlockHalf.LOWER;
    }
    /** Places both halves. */
    public static void m_153173_(LevelAccessor level, BlockState state, BlockPos pos, int flags) {
        // Sets both halves as given, without the waterlogged value that vanilla copies from the
        // fluid already at each position.
        level.m_7731_(pos, state.m_61124_(f_52858_, DoubleBlockHalf.LOWER), flags);
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52858_, DoubleBlockHalf.UPPER), flags);
    }
}
