// Stand-in for Minecraft's StructureProcessor: changes or drops a template's block as it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public abstract class StructureProcessor {
    /** The block to place instead, or null to drop it. */
    public abstract StructureTemplate.StructureBlockInfo process(StructureTemplate.StructureBlockInfo info);
}
