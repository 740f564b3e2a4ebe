// Stand-in for Minecraft's WallBannerBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class WallBannerBlock extends BaseEntityBlock {
    public static final DirectionProperty f_57916_ = HorizontalDirectionalBlock.f_54117_;
    /**
     * Takes no colour here; Minecraft's wall banner takes a DyeColor.
     */
    public WallBannerBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57916_); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BannerBlockEntity(pos, state); }
}
