// Stand-in for Minecraft's BellBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BellBlock extends BaseEntityBlock {
    public static final DirectionProperty f_49679_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<BellAttachType> f_49680_ = BlockStateProperties.BELL_ATTACHMENT;
    /**
     * The game's bell also sets facing north and floor attachment in its default state, and rings
     * when used, which this stub does not.
     */
    public BellBlock(BlockBehaviour.Properties properties) { super(properties); m_49959_(m_49966_().m_61124_(BlockStateProperties.POWERED, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_49679_, f_49680_, BlockStateProperties.POWERED); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BellBlockEntity(pos, state); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
}
