// Stand-in for Minecraft's FenceGateBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Has no use or neighbour logic, so the gate neither opens on use nor reacts to redstone, unlike
 * vanilla.
 */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_53341_ = BlockStateProperties.OPEN;
    private final WoodType type;
    public FenceGateBlock(BlockBehaviour.Properties properties, WoodType type) { super(properties); this.type = type;
        m_49959_(m_49966_().m_61124_(f_53341_, false).m_61124_(BlockStateProperties.POWERED, false).m_61124_(BlockStateProperties.f_61451_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_53341_, BlockStateProperties.POWERED, BlockStateProperties.f_61451_); }
}
