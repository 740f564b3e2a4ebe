// Stand-in for Minecraft's StructurePiecesBuilder: collects a structure's pieces.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Minecraft's builder also finds colliding pieces and moves pieces, but this one only collects
 * them.
 */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();
    public void m_142679_(StructurePiece piece) { pieces.add(piece); }
    public PiecesContainer m_192780_() { return new PiecesContainer(pieces); }
}
