// Stand-in for Minecraft's Fluid: only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, 8, true);
    public FluidState m_76145_() { return defaultState; }
    public boolean m_6212_(Fluid other) { return other == this; }
    /** The block a fluid state stands for. */
    protected BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }
}
