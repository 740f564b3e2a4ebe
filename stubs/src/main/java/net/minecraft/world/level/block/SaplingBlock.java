// Stand-in for Minecraft's SaplingBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class SaplingBlock extends BushBlock {
    public static final IntegerProperty f_55973_ = BlockStateProperties.STAGE;
    protected final AbstractTreeGrower f_55974_;
    public SaplingBlock(AbstractTreeGrower grower, BlockBehaviour.Properties properties) { super(properties); this.f_55974_ = grower; }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_55973_); }
    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Skips vanilla's need for light level 9 or more above the sapling, so the sapling grows
        // here even in darkness.
        if (random.m_188503_(7) == 0) m_222000_(level, pos, state, random);
    }
    /** Moves the sapling a stage on, and grows the tree from the last stage. */
    public void m_222000_(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.m_61143_(f_55973_) == 0) level.m_7731_(pos, state.m_61122_(f_55973_), 4);
        else f_55974_.m_213817_(level, level.m_7726_().m_8481_(), pos, state, random);
    }
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return true; }
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return random.m_188501_() < 0.45F; }
}
