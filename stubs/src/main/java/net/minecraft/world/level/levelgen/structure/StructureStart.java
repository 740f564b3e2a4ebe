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

    /** getBoundingBox: the pieces' box, with the structure's room for terrain fitting. */
    public BoundingBox m_73601_() { if (box == null) box = structure == null ? pieces.m_192756_() : structure.m_226569_(pieces.m_192756_()); return box; }
    public java.util.List<StructurePiece> m_73602_() { return pieces.f_192741_(); }
    public boolean m_73603_() { return !pieces.m_192754_(); }
    public ChunkPos m_163625_() { return chunkPos; }
    public Structure m_226861_() { return structure; }
    public PiecesContainer pieces() { return pieces; }
    /** Whether a map search already found the start; claim marks it so. */
    public synchronized boolean claimed() { return references > 0; }
    public synchronized void claim() { references++; }
    /** placeInChunk: the pieces within the chunk's box placed, clipped to it, about the first piece's centre at its floor. */
    public void placeInChunk(net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.StructureManager structures, net.minecraft.world.level.chunk.ChunkGenerator generator,
                             net.minecraft.util.RandomSource random, BoundingBox chunkBox, ChunkPos chunk) {
        java.util.List<StructurePiece> all = m_73602_();
        if (all.isEmpty()) return;
        BoundingBox first = all.get(0).m_73547_();
        net.minecraft.core.BlockPos centre = first.m_162394_(), pivot = new net.minecraft.core.BlockPos(centre.m_123341_(), first.m_162396_(), centre.m_123343_());
        for (StructurePiece piece : all) if (piece.m_73547_().m_71049_(chunkBox)) piece.m_213694_(level, structures, generator, random, chunkBox, chunk, pivot);
    }
}
