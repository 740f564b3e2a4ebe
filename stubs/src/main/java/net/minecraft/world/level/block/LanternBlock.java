// Stand-in for Minecraft's LanternBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BlockStateProperties.HANGING;
    public LanternBlock(BlockBehaviour.Properties properties) { super(properties); m_49959_(m_49966_().m_61124_(f_153459_, false).m_61124_(BlockStateProperties.f_61362_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_153459_, BlockStateProperties.f_61362_); }
    /** Hangs from a sturdy face above, or stands on one below. */
    @Override public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) {
        net.minecraft.core.Direction to = state.m_61143_(f_153459_) ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN;
        // Needs a full sturdy face, where vanilla asks only for centre support, as under a chain
        // or fence post.
        return level.m_8055_(pos.m_121945_(to)).m_60783_(level, pos.m_121945_(to), to.m_122424_());
    }
}
