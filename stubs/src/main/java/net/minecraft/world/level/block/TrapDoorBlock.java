// Stand-in for Minecraft's TrapDoorBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_57514_ = BlockStateProperties.OPEN;
    public static final EnumProperty<Half> f_57515_ = BlockStateProperties.HALF;
    /**
     * Unread in this stub; Minecraft's trapdoor uses it for sounds and whether hands can open it.
     */
    private final BlockSetType type;
    public TrapDoorBlock(BlockBehaviour.Properties properties, BlockSetType type) { super(properties); this.type = type; m_49959_(m_49966_().m_61124_(f_57514_, false).m_61124_(f_57515_, Half.BOTTOM).m_61124_(BlockStateProperties.POWERED, false).m_61124_(BlockStateProperties.f_61362_, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_57514_, f_57515_, BlockStateProperties.POWERED, BlockStateProperties.f_61362_); }
}
