// Stand-in for Minecraft's StructurePieceType: how a saved structure piece is loaded back.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Minecraft's interface also holds and registers the built-in piece types, but this one declares
 * none.
 */
@FunctionalInterface
public interface StructurePieceType {
    StructurePiece m_210010_(StructurePieceSerializationContext context, CompoundTag tag);

    @FunctionalInterface
    interface ContextlessType extends StructurePieceType {
        StructurePiece load(CompoundTag tag);
        @Override default StructurePiece m_210010_(StructurePieceSerializationContext context, CompoundTag tag) { return load(tag); }
    }
    @FunctionalInterface
    interface StructureTemplateType extends StructurePieceType {
        StructurePiece load(StructureTemplateManager templates, CompoundTag tag);
        @Override default StructurePiece m_210010_(StructurePieceSerializationContext context, CompoundTag tag) { return load(context.templates(), tag); }
    }
}
