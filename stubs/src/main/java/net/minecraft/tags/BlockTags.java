// Stand-in for Minecraft's BlockTags: only the tags this mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}
    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)); }

    public static TagKey<Block> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256747_, name); }

    public static final TagKey<Block> f_13028_ = tag("banners");
    public static final TagKey<Block> f_13029_ = tag("sand");
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_13038_ = tag("beds");
    public static final TagKey<Block> f_13069_ = tag("wither_immune");
    public static final TagKey<Block> f_13070_ = tag("dragon_immune");
    public static final TagKey<Block> f_13078_ = tag("flowers");
    public static final TagKey<Block> f_13089_ = tag("wool");
    public static final TagKey<Block> f_13090_ = tag("planks");
    public static final TagKey<Block> f_13095_ = tag("wooden_doors");
    public static final TagKey<Block> f_13098_ = tag("wooden_fences");
    public static final TagKey<Block> f_13104_ = tag("saplings");
    public static final TagKey<Block> f_13105_ = tag("logs_that_burn");
    public static final TagKey<Block> f_13106_ = tag("logs");
    public static final TagKey<Block> f_144274_ = tag("dirt");
    public static final TagKey<Block> f_144282_ = tag("mineable/pickaxe");
    public static final TagKey<Block> f_144284_ = tag("needs_diamond_tool");
    public static final TagKey<Block> f_144285_ = tag("needs_iron_tool");
}
