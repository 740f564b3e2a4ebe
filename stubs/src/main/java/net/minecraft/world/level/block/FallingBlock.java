// Stand-in for Minecraft's FallingBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties properties) { super(properties); }
    /** Whether a falling block would fall into this state (air, liquid or replaceable). */
    public static boolean m_53241_(BlockState state) { return state.m_60795_() || state.m_247087_() || !state.m_60819_().m_76178_(); }
}
