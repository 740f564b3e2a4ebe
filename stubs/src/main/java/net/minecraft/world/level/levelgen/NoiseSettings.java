// Stand-in for Minecraft's NoiseSettings: the noise volume's bounds and cell size.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;

public record NoiseSettings(int f_158688_, int f_64508_, int noiseSizeHorizontal, int noiseSizeVertical) {
    public static final NoiseSettings OVERWORLD = new NoiseSettings(-64, 384, 1, 2);
    public int m_189212_() { return noiseSizeVertical * 4; }
    public int m_189213_() { return noiseSizeHorizontal * 4; }
    /** clampToHeightAccessor */
    public NoiseSettings m_224530_(LevelHeightAccessor heights) {
        int min = Math.max(f_158688_, heights.m_141937_());
        int max = Math.min(f_158688_ + f_64508_, heights.m_151558_()) - min;
        return new NoiseSettings(min, Math.max(0, max), noiseSizeHorizontal, noiseSizeVertical);
    }
}
