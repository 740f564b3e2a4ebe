// Stand-in for Minecraft's StructurePieceSerializationContext: what saving and loading pieces need.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Unlike Minecraft's context, this one carries no resource manager.
 */
public record StructurePieceSerializationContext(RegistryAccess registryAccess, StructureTemplateManager templates) {
    public static StructurePieceSerializationContext m_192770_(ServerLevel level) { return new StructurePieceSerializationContext(level.m_9598_(), level.m_215082_()); }
}
