// Stand-in for Minecraft's Stats: only the statistics this mod awards.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Stats {
    private Stats() {}
    public static final StatType<Item> f_12982_ = new StatType<>(new ResourceLocation("minecraft", "used"));
    public static final StatType<Block> f_12949_ = new StatType<>(new ResourceLocation("minecraft", "mined"));
    /**
     * Registered as no custom stat here, unlike in Minecraft.
     */
    public static final ResourceLocation f_12939_ = new ResourceLocation("minecraft", "fish_caught");
}
