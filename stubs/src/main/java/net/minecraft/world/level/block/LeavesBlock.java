// Stand-in for Minecraft's LeavesBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LeavesBlock extends Block {
    public static final IntegerProperty f_54418_ = BlockStateProperties.DISTANCE;
    public static final BooleanProperty f_54419_ = BlockStateProperties.f_61447_;
    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_54418_, 7).m_61124_(f_54419_, false).m_61124_(BlockStateProperties.f_61362_, false));
    }
    /** decaying: not placed by a player and out of reach of any log. */
    protected boolean m_221385_(BlockState state) { return !state.m_61143_(f_54419_) && state.m_61143_(f_54418_) == 7; }
    @Override public void m_213898_(BlockState state, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        // Distance is never recomputed here, unlike vanilla, so leaves that are not persistent
        // keep the default 7 and drop on their first random tick.
        if (m_221385_(state)) { m_49950_(state, level, pos); level.m_7471_(pos, false); }
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54418_, f_54419_, BlockStateProperties.f_61362_); }
}
