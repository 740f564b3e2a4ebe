// Stand-in for Minecraft's StandingSignBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class StandingSignBlock extends BaseEntityBlock {
    public static final IntegerProperty f_56987_ = BlockStateProperties.ROTATION_16;
    /**
     * Stored but unread here; Minecraft's sign blocks expose this wood type.
     */
    private final WoodType type;
    public StandingSignBlock(BlockBehaviour.Properties properties, WoodType type) { super(properties); this.type = type; m_49959_(m_49966_().m_61124_(f_56987_, 0).m_61124_(BlockStateProperties.f_61362_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56987_, BlockStateProperties.f_61362_); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
