// Stand-in for Minecraft's PoolElementStructurePiece: a structure piece placed from a pool element, with its junctions.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    /** The vanilla jigsaw piece type. */
    public static final StructurePieceType JIGSAW = PoolElementStructurePiece::new;

    protected final StructurePoolElement f_72594_;
    protected BlockPos f_72595_;
    private final int groundLevelDelta;
    protected final Rotation f_72597_;
    private final List<JigsawJunction> junctions = new ArrayList<>();
    private final StructureTemplateManager templates;

    public PoolElementStructurePiece(StructureTemplateManager templates, StructurePoolElement element, BlockPos pos, int groundLevelDelta, Rotation rotation, BoundingBox box) {
        super(JIGSAW, 0, box);
        this.templates = templates; this.f_72594_ = element; this.f_72595_ = pos; this.groundLevelDelta = groundLevelDelta; this.f_72597_ = rotation;
    }
    public PoolElementStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(JIGSAW, tag);
        this.templates = context.templates();
        this.f_72595_ = new BlockPos(tag.m_128451_("PosX"), tag.m_128451_("PosY"), tag.m_128451_("PosZ"));
        this.groundLevelDelta = tag.m_128451_("ground_level_delta");
        this.f_72594_ = StructurePoolElement.load(tag.m_128469_("pool_element"));
        this.f_72597_ = Rotation.valueOf(tag.m_128461_("rotation"));
    }

    public StructurePoolElement m_209918_() { return f_72594_; }
    public BlockPos m_72646_() { return f_72595_; }
    public int m_72647_() { return groundLevelDelta; }
    public Rotation m_6830_() { return f_72597_; }
    public List<JigsawJunction> m_72648_() { return junctions; }
    public void m_209916_(JigsawJunction junction) { junctions.add(junction); }

    /**
     * Junctions are neither written here nor read back by the loading constructor, so a loaded
     * piece starts with none; the game saves them as a list under junctions.
     */
    @Override protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("PosX", f_72595_.m_123341_()); tag.m_128405_("PosY", f_72595_.m_123342_()); tag.m_128405_("PosZ", f_72595_.m_123343_());
        tag.m_128405_("ground_level_delta", groundLevelDelta);
        tag.m_128365_("pool_element", f_72594_.save());
        tag.m_128359_("rotation", f_72597_.name());
    }
    @Override public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
        // Unlike the game, the structure manager, generator and pivot are not handed on to the
        // element here.
        f_72594_.place(templates, level, f_72595_, f_72597_, chunkBox, random);
    }
}
