// Stand-in for Minecraft's BlockIgnoreProcessor: drops the template's blocks of the given kinds.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor f_74046_ = new BlockIgnoreProcessor(List.of(Blocks.f_50677_));
    private final List<Block> ignored;
    public BlockIgnoreProcessor(List<Block> ignored) { this.ignored = ignored; }
    /**
     * Minecraft's processor is also handed the level, the positions and the settings, but this one
     * sees only the block.
     */
    @Override public StructureTemplate.StructureBlockInfo process(StructureTemplate.StructureBlockInfo info) { return ignored.contains(info.f_74676_().m_60734_()) ? null : info; }
}
