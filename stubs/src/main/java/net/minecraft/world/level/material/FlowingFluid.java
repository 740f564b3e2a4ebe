// Stand-in for Minecraft's FlowingFluid: a fluid with levels, turned into its liquid block.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final java.util.function.Supplier<Block> block;
    public FlowingFluid(java.util.function.Supplier<Block> block) { this.block = block; }
    /** The fluid state for a liquid block level (0 is the source). */
    public FluidState m_76068_(int level) { return level == 0 ? m_76145_() : new FluidState(this, Math.max(1, 8 - level), false); }
    @Override protected BlockState m_5804_(FluidState state) {
        return block.get().m_49966_().m_61124_(LiquidBlock.f_54688_, state.m_76170_() ? 0 : 8 - state.amount());
    }
}
