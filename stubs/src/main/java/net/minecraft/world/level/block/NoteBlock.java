// Stand-in for Minecraft's NoteBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public class NoteBlock extends Block {
    public static final EnumProperty<NoteBlockInstrument> f_55011_ = BlockStateProperties.NOTEBLOCK_INSTRUMENT;
    public static final IntegerProperty f_55013_ = BlockStateProperties.NOTE;
    /**
     * Sets only POWERED, where vanilla also sets the harp instrument and note 0, so the instrument
     * starts at the property's first value.
     */
    public NoteBlock(BlockBehaviour.Properties properties) { super(properties); m_49959_(m_49966_().m_61124_(BlockStateProperties.POWERED, false)); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_55011_, f_55013_, BlockStateProperties.POWERED); }
}
