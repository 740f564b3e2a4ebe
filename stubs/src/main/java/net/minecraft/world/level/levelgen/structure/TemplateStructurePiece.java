// Stand-in for Minecraft's TemplateStructurePiece: a piece placed from a structure template.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String f_163658_;
    protected StructureTemplate f_73656_;
    protected StructurePlaceSettings f_73657_;
    protected BlockPos f_73658_;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager templates, ResourceLocation id, String name, StructurePlaceSettings settings, BlockPos pos) {
        super(type, genDepth, templates.m_230359_(id).m_74633_(settings, pos));
        this.f_163658_ = name; this.f_73658_ = pos; this.f_73657_ = settings; this.f_73656_ = templates.m_230359_(id);
    }
    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager templates, Function<ResourceLocation, StructurePlaceSettings> settings) {
        super(type, tag);
        this.f_163658_ = tag.m_128461_("Template");
        this.f_73658_ = new BlockPos(tag.m_128451_("TX"), tag.m_128451_("TY"), tag.m_128451_("TZ"));
        ResourceLocation id = new ResourceLocation(f_163658_);
        this.f_73657_ = settings.apply(id);
        this.f_73656_ = templates.m_230359_(id);
        this.f_73383_ = f_73656_.m_74633_(f_73657_, f_73658_);
    }

    @Override protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("TX", f_73658_.m_123341_()); tag.m_128405_("TY", f_73658_.m_123342_()); tag.m_128405_("TZ", f_73658_.m_123343_());
        tag.m_128359_("Template", f_163658_);
    }
    /** Places the template's blocks that fall in the chunk's box, then hands each data marker there (a structure block in DATA mode) to the piece. */
    @Override public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
        // Unlike the game, the piece's box is not recomputed from the template after the settings
        // change.
        f_73657_.m_74381_(chunkBox);
        if (!f_73656_.m_230328_(level, f_73658_, pivot, f_73657_, random, 2)) return;
        // The game then also turns each jigsaw block the template placed into its final state;
        // this stub has no such step.
        for (StructureTemplate.StructureBlockInfo marker : f_73656_.m_74603_(f_73658_, f_73657_, Blocks.f_50677_))
            if (marker.f_74677_() != null && "DATA".equals(marker.f_74677_().m_128461_("mode")) && chunkBox.m_71051_(marker.f_74675_()))
                m_213704_(marker.f_74677_().m_128461_("metadata"), marker.f_74675_(), level, random, chunkBox);
    }
    /** handleDataMarker: the piece's own work at a data marker of its template. */
    protected abstract void m_213704_(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);
}
