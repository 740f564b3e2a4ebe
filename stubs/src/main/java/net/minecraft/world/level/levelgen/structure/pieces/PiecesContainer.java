// Stand-in for Minecraft's PiecesContainer: a structure's pieces, saved as a list of piece tags.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> f_192741_) {
    public PiecesContainer(List<StructurePiece> f_192741_) { this.f_192741_ = List.copyOf(f_192741_); }

    public boolean m_192754_() { return f_192741_.isEmpty(); }
    /** The box around every piece. */
    public BoundingBox m_192756_() {
        BoundingBox box = null;
        for (StructurePiece p : f_192741_) box = box == null ? copy(p.m_73547_()) : box.m_71053_(p.m_73547_());
        // With no pieces this returns a zero box, whereas Minecraft's version throws an
        // IllegalStateException.
        return box == null ? new BoundingBox(0, 0, 0, 0, 0, 0) : box;
    }
    private static BoundingBox copy(BoundingBox b) { return new BoundingBox(b.m_162395_(), b.m_162396_(), b.m_162398_(), b.m_162399_(), b.m_162400_(), b.m_162401_()); }

    public Tag m_192749_(StructurePieceSerializationContext context) {
        ListTag list = new ListTag();
        for (StructurePiece p : f_192741_) list.add(p.m_192644_(context));
        return list;
    }
    /** Loads pieces back through their registered types; unknown types are skipped. */
    public static PiecesContainer m_192753_(ListTag list, StructurePieceSerializationContext context) {
        List<StructurePiece> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            StructurePieceType type = context.registryAccess().m_175515_(Registries.f_256786_).m_7745_(new ResourceLocation(tag.m_128461_("id")));
            // Unknown ids are dropped silently here, while Minecraft logs them and also catches
            // failures while loading a piece.
            if (type != null) out.add(type.m_210010_(context, tag));
        }
        return new PiecesContainer(out);
    }
}
