// Stand-in for Minecraft's ItemTags: only the tags this mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}
    private static TagKey<Item> tag(String name) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name)); }

    public static TagKey<Item> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256913_, name); }

    public static final TagKey<Item> f_13156_ = tag("fishes");
    public static final TagKey<Item> f_13167_ = tag("wool");
    public static final TagKey<Item> f_13168_ = tag("planks");
    public static final TagKey<Item> f_13182_ = tag("logs");
}
