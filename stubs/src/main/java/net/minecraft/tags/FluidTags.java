// Stand-in for Minecraft's FluidTags: only the tags this mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}
    private static TagKey<Fluid> tag(String name) { return TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("minecraft", name)); }

    public static final TagKey<Fluid> f_13131_ = tag("water");
    public static final TagKey<Fluid> f_13132_ = tag("lava");
}
