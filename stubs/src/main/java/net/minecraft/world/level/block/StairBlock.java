// Stand-in for Minecraft's StairBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.HALF;
    public static final BooleanProperty f_56844_ = BlockStateProperties.f_61362_;
    /**
     * Kept but never read in this stub, while Minecraft's stairs pass behaviours such as explosion
     * resistance to this base block.
     */
    private final Supplier<BlockState> base;
    public StairBlock(Supplier<BlockState> base, BlockBehaviour.Properties properties) {
        super(properties); this.base = base;
        m_49959_(m_49966_().m_61124_(f_56841_, net.minecraft.core.Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM).m_61124_(f_56844_, false).m_61124_(BlockStateProperties.f_61398_, false));
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56841_, f_56842_, BlockStateProperties.f_61398_, f_56844_); }
    @Override public BlockState m_6843_(BlockState state, Rotation rotation) { return state.m_61124_(f_56841_, rotation.m_55954_(state.m_61143_(f_56841_))); }
}
