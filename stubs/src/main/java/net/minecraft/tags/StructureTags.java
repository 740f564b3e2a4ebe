// Stand-in for Minecraft's StructureTags: only the tags this mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private StructureTags() {}
    private static TagKey<Structure> tag(String name) { return TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", name)); }

    public static final TagKey<Structure> f_215889_ = tag("village");
}
