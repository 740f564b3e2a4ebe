// Stand-in for Minecraft's PressurePlateBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Has no entity-inside or tick logic, so the sensitivity is stored but never read here, unlike
 * vanilla.
 */
public class PressurePlateBlock extends Block {
    private final Sensitivity sensitivity;
    private final BlockSetType type;
    public PressurePlateBlock(Sensitivity sensitivity, BlockBehaviour.Properties properties, BlockSetType type) { super(properties); this.sensitivity = sensitivity; this.type = type; m_49959_(m_49966_().m_61124_(BlockStateProperties.POWERED, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BlockStateProperties.POWERED); }
    public enum Sensitivity { EVERYTHING, MOBS }
}
