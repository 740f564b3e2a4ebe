// Stand-in for Minecraft's ButtonBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class ButtonBlock extends HorizontalDirectionalBlock {
    private final BlockSetType type;
    private final int ticksToStayPressed;
    private final boolean arrowsCanPress;
    public ButtonBlock(BlockBehaviour.Properties properties, BlockSetType type, int ticksToStayPressed, boolean arrowsCanPress) {
        super(properties); this.type = type; this.ticksToStayPressed = ticksToStayPressed; this.arrowsCanPress = arrowsCanPress;
        m_49959_(m_49966_().m_61124_(BlockStateProperties.POWERED, false));
    }
    /**
     * Registers no attach-face property, which the vanilla button has, so no button here can sit
     * on a floor or ceiling.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, BlockStateProperties.POWERED); }
}
