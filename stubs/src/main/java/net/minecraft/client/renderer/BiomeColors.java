// Stand-in for Minecraft's BiomeColors: only the members this mod calls; no biome colour maps here, so the default foliage colour.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.FoliageColor;

public class BiomeColors {
    public static int m_108804_(BlockGetter level, BlockPos pos) {
        return FoliageColor.m_46113_();
    }
}
