// Stand-in for Minecraft's BiomeColors: only the members this mod calls; the foliage colour of the biome at a place.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.LevelReader;

public class BiomeColors {
    public static int m_108804_(BlockGetter level, BlockPos pos) {
        return level instanceof LevelReader reader ? reader.m_204166_(pos).m_203334_().foliageColor() : FoliageColor.m_46113_();
    }
}
