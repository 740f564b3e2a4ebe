// Stand-in for Minecraft's JigsawPlacement: starts a jigsaw structure from a pool (templates carry no jigsaw connectors here, so only the start piece is made).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;

public class JigsawPlacement {
    /**
     * The startJigsaw, maxDepth, expandsFromCenter and maxDistance arguments go unused here,
     * unlike in Minecraft.
     */
    public static Optional<Structure.GenerationStub> m_227238_(Structure.GenerationContext context, Holder<StructureTemplatePool> pool, Optional<ResourceLocation> startJigsaw,
                                                              int maxDepth, BlockPos pos, boolean expandsFromCenter, Optional<Heightmap.Types> heightmap, int maxDistance) {
        StructureTemplatePool start = pool.m_203334_();
        if (start.size() == 0) return Optional.empty();
        Rotation rotation = Rotation.m_221990_(context.f_226626_());
        StructurePoolElement element = start.randomTemplate(context.f_226626_());
        BlockPos at = pos;
        // Minecraft samples the heightmap at the start piece's centre, but this stub samples it at
        // pos.
        if (heightmap.isPresent())
            at = new BlockPos(pos.m_123341_(), pos.m_123342_() + context.f_226622_().m_214096_(pos.m_123341_(), pos.m_123343_(), heightmap.get(), context.f_226629_(), context.f_226624_()), pos.m_123343_());
        BoundingBox box = element.boundingBox(context.f_226625_(), at, rotation);
        PoolElementStructurePiece piece = new PoolElementStructurePiece(context.f_226625_(), element, at, 0, rotation, box);
        return Optional.of(new Structure.GenerationStub(at, builder -> builder.m_142679_(piece)));
    }
}
