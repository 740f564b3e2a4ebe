// Stand-in for Minecraft's StructureStart: a generated structure in a chunk: its pieces and references.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(java.util.List.of()));
    private final Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final PiecesContainer pieces;
    private BoundingBox box;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure; this.chunkPos = chunkPos; this.references = references; this.pieces = pieces;
    }

    public BoundingBox m_73601_() { if (box == null) box = pieces.m_192756_(); return box; }
    public java.util.List<StructurePiece> m_73602_() { return pieces.f_192741_(); }
    public boolean m_73603_() { return !pieces.m_192754_(); }
    public ChunkPos m_163625_() { return chunkPos; }
    public Structure m_226861_() { return structure; }
    public PiecesContainer pieces() { return pieces; }
}
