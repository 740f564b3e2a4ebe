// Stand-in for Minecraft's SinglePoolElement: a pool element made of one template (by id, or held in memory).
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class SinglePoolElement extends StructurePoolElement {
    protected final Either<ResourceLocation, StructureTemplate> template;

    protected SinglePoolElement(Either<ResourceLocation, StructureTemplate> template, StructureTemplatePool.Projection projection) { super(projection); this.template = template; }

    /** Loads through the manager when the source is an id; a template held in memory comes back as is. */
    private StructureTemplate getTemplate(StructureTemplateManager manager) { return template.left().map(manager::m_230359_).orElseGet(() -> template.right().get()); }

    @Override public Vec3i size(StructureTemplateManager templates, Rotation rotation) { return getTemplate(templates).m_163808_(rotation); }
    @Override public BoundingBox boundingBox(StructureTemplateManager templates, BlockPos pos, Rotation rotation) {
        return getTemplate(templates).m_74633_(new StructurePlaceSettings().m_74379_(rotation), pos);
    }
    @Override public boolean place(StructureTemplateManager templates, WorldGenLevel level, BlockPos pos, Rotation rotation, BoundingBox box, RandomSource random) {
        // Minecraft adds the structure-block ignore and the element's processor list to these
        // settings, but this stub adds no processor.
        return getTemplate(templates).m_230328_(level, pos, pos, new StructurePlaceSettings().m_74379_(rotation).m_74381_(box), random, 18);
    }
    @Override public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("element_type", "minecraft:single_pool_element");
        // An element that holds its template in memory is saved here with no location, whereas
        // Minecraft's codec refuses to encode such an element.
        template.left().ifPresent(id -> tag.m_128359_("location", id.toString()));
        tag.m_128359_("projection", projection().m_7912_());
        return tag;
    }
    @Override public String toString() { return "Single[" + template + "]"; }
}
