// Stand-in for Minecraft's LadderBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Has no survival check, unlike vanilla, which needs a sturdy face behind the ladder.
 */
public class LadderBlock extends Block {
    public static final DirectionProperty f_54337_ = HorizontalDirectionalBlock.f_54117_;
    public LadderBlock(BlockBehaviour.Properties properties) { super(properties); m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61362_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54337_, BlockStateProperties.f_61362_); }
}
