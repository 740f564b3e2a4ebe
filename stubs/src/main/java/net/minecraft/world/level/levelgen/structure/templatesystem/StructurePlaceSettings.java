// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed (mirror, rotation, pivot, processors).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    /**
     * No setter changes the pivot, so it stays at the origin, whereas Minecraft's settings can set
     * it.
     */
    private BlockPos pivot = BlockPos.f_121853_;
    private boolean ignoreEntities;
    private BoundingBox box;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings m_74377_(Mirror mirror) { this.mirror = mirror; return this; }
    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings m_74392_(boolean ignoreEntities) { this.ignoreEntities = ignoreEntities; return this; }
    public StructurePlaceSettings m_74381_(BoundingBox box) { this.box = box; return this; }
    public StructurePlaceSettings m_74383_(StructureProcessor processor) { processors.add(processor); return this; }
    public Mirror m_74401_() { return mirror; }
    public Rotation m_74404_() { return rotation; }
    public BlockPos m_74407_() { return pivot; }
    public BoundingBox m_74409_() { return box; }
    public List<StructureProcessor> m_74411_() { return processors; }
}
