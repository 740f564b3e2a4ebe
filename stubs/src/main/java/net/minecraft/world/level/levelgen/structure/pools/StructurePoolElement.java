// Stand-in for Minecraft's StructurePoolElement: one element of a template pool.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class StructurePoolElement {
    private StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) { this.projection = projection; }

    public StructureTemplatePool.Projection projection() { return projection; }
    public abstract Vec3i size(StructureTemplateManager templates, Rotation rotation);
    public abstract BoundingBox boundingBox(StructureTemplateManager templates, BlockPos pos, Rotation rotation);
    public abstract boolean place(StructureTemplateManager templates, WorldGenLevel level, BlockPos pos, Rotation rotation, BoundingBox box, RandomSource random);
    /** Written into the piece that holds the element. */
    public abstract CompoundTag save();

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> m_210526_(String id) {
        return projection -> new SinglePoolElement(Either.left(new ResourceLocation(id)), projection);
    }
    /** Reads back what save() wrote. */
    public static StructurePoolElement load(CompoundTag tag) {
        StructureTemplatePool.Projection projection = StructureTemplatePool.Projection.byName(tag.m_128461_("projection"));
        // Every tag becomes a single element here, whatever its element_type says, whereas
        // Minecraft decodes pool elements through a codec chosen by that type.
        return new SinglePoolElement(Either.left(new ResourceLocation(tag.m_128461_("location"))), projection);
    }
}
