// Stand-in for Minecraft's DoorBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.OPEN;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF;
    private final BlockSetType type;
    public DoorBlock(BlockBehaviour.Properties properties, BlockSetType type) { super(properties); this.type = type; m_49959_(m_49966_().m_61124_(f_52730_, DoubleBlockHalf.LOWER).m_61124_(f_52727_, false).m_61124_(BlockStateProperties.POWERED, false)); }
    /**
     * Registers no hinge property, which vanilla doors have, so no door here carries a hinge side.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52730_, f_52726_, f_52727_, BlockStateProperties.POWERED); }
    public BlockSetType type() { return type; }
    /** The lower half stands on a sturdy floor, the upper one on its lower half. */
    @Override public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // The upper half also needs the block below to be a lower half, which vanilla does not
        // check.
        return state.m_61143_(f_52730_) == DoubleBlockHalf.UPPER ? below.m_60713_(this) && below.m_61143_(f_52730_) == DoubleBlockHalf.LOWER
                : below.m_60783_(level, pos.m_7495_(), net.minecraft.core.Direction.UP);
    }
}
