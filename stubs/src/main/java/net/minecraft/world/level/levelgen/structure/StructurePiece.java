// Stand-in for Minecraft's StructurePiece: a piece of a structure with its box; saved with its type id.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected BoundingBox f_73383_;
    protected int f_73384_;
    private final StructurePieceType type;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) { this.type = type; this.f_73384_ = genDepth; this.f_73383_ = box; }
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), box(tag.m_128465_("BB")));
    }
    /**
     * A BB that is missing or not six ints gives a box at the origin here; the game fails to load
     * such a piece.
     */
    private static BoundingBox box(int[] bb) { return bb.length == 6 ? new BoundingBox(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5]) : new BoundingBox(0, 0, 0, 0, 0, 0); }

    public StructurePieceType m_210000_() { return type; }
    public BoundingBox m_73547_() { return f_73383_; }

    public final CompoundTag m_192644_(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(context.registryAccess().m_175515_(Registries.f_256786_).m_7981_(m_210000_())));
        BoundingBox b = f_73383_;
        tag.m_128365_("BB", new IntArrayTag(new int[] {b.m_162395_(), b.m_162396_(), b.m_162398_(), b.m_162399_(), b.m_162400_(), b.m_162401_()}));
        // Unlike the game, no orientation is written under O.
        tag.m_128405_("GD", f_73384_);
        m_183620_(context, tag);
        return tag;
    }
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);
    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot);
}
