// Stand-in for Forge's Tags: the common "forge:" tags this mod reads (their contents come from data/forge/tags).
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Only four of Forge's common tags are defined here; the real class holds many more.
 */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
    }

    public static class Items {
        public static final TagKey<Item> INGOTS_IRON = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "ingots/iron"));
    }

    public static class Biomes {
        public static final TagKey<Biome> IS_SWAMP = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("forge", "is_swamp"));
        public static final TagKey<Biome> IS_DESERT = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("forge", "is_desert"));
    }
}
