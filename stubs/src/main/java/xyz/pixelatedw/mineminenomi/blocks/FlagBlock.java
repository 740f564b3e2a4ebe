// Stand-in for mineminenomi's FlagBlock: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import xyz.pixelatedw.mineminenomi.api.enums.CanvasSize;
import xyz.pixelatedw.mineminenomi.blocks.blockentity.FlagBlockEntity;

/** A flag's cloth: the first cell and the cells filled after it, all flag blocks, along its facing and down. */
public class FlagBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<CanvasSize> SIZE = EnumProperty.m_61587_("size", CanvasSize.class);

    public FlagBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(SIZE, CanvasSize.MEDIUM));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, SIZE);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FlagBlockEntity(pos, state);
    }

    /** Fills the rest of the canvas from its first cell: along the facing, then row by row down (only into air when asked). */
    public static void placeSubs(Level level, BlockPos first, BlockState flag, boolean onlyIntoAir) {
        CanvasSize size = flag.m_61143_(SIZE);
        Direction way = flag.m_61143_(FACING);
        for (int down = 0; down < size.getHeight(); down++) {
            for (int along = 0; along < size.getWidth(); along++) {
                if (down == 0 && along == 0) continue;
                BlockPos cell = first.m_5484_(way, along).m_6625_(down);
                if (!onlyIntoAir || level.m_8055_(cell).m_60795_()) level.m_7731_(cell, flag, 3);
            }
        }
    }
}
