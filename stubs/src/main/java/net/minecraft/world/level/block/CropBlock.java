// Stand-in for Minecraft's CropBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock {
    public static final IntegerProperty f_52244_ = BlockStateProperties.AGE_7;
    public CropBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52244_); }
    @Override protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60713_(Blocks.f_50093_); }
    public int m_7419_() { return 7; }
    protected IntegerProperty m_7959_() { return f_52244_; }
    public int m_52305_(BlockState state) { return state.m_61143_(m_7959_()); }
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(m_7959_(), age); }
    /** getGrowthSpeed: faster on farmland, and on moist farmland faster still. */
    protected static float m_52272_(Block crop, BlockGetter level, BlockPos pos) {
        BlockState soil = level.m_8055_(pos.m_7495_());
        // Looks only at the block below, giving 1, 2 or 4, where vanilla also counts the
        // surrounding farmland and nearby crops of the same kind.
        if (!soil.m_60713_(Blocks.f_50093_)) return 1.0F;
        return soil.m_61143_(FarmBlock.f_53243_) > 0 ? 4.0F : 2.0F;
    }
    /** isMaxAge */
    public boolean m_52307_(BlockState state) { return m_52305_(state) >= m_7419_(); }
}
