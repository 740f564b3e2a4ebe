// Stand-in for Minecraft's CrossCollisionBlock: the side flags that fences and bars share.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public abstract class CrossCollisionBlock extends Block {
    public static final BooleanProperty f_52309_ = BlockStateProperties.f_61368_;
    public static final BooleanProperty f_52310_ = BlockStateProperties.f_61369_;
    public static final BooleanProperty f_52311_ = BlockStateProperties.f_61370_;
    public static final BooleanProperty f_52312_ = BlockStateProperties.f_61371_;
    public static final BooleanProperty f_52313_ = BlockStateProperties.f_61362_;
    protected CrossCollisionBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52309_, f_52310_, f_52312_, f_52311_, f_52313_); }
    /** The side towards a changed neighbour joins it when it is of its own kind or shows a sturdy face. */
    @Override public BlockState m_7417_(BlockState state, net.minecraft.core.Direction direction, BlockState neighbour, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighbourPos) {
        BooleanProperty side = switch (direction) { case NORTH -> f_52309_; case EAST -> f_52310_; case SOUTH -> f_52311_; case WEST -> f_52312_; default -> null; };
        // Joins only a block of exactly the same class or a sturdy face, where vanilla fences and
        // bars also join related blocks such as gates or walls, and skip some sturdy ones.
        return side == null ? state : state.m_61124_(side, neighbour.m_60734_().getClass() == getClass() || neighbour.m_60783_(level, neighbourPos, direction.m_122424_()));
    }
}
