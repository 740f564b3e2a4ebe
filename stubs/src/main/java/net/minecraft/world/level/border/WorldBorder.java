// Stand-in for Minecraft's WorldBorder: a square border around the centre, kept for real.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Fixed here; the game's border can be recentred and resized.
     */
    private final double centerX = 0, centerZ = 0, size = 5.9999968E7;

    public double m_61955_() { return centerX - size / 2; }
    public double m_61956_() { return centerZ - size / 2; }
    public double m_61957_() { return centerX + size / 2; }
    public double m_61958_() { return centerZ + size / 2; }
    public boolean m_61937_(BlockPos pos) { return m_156093_(pos.m_123341_(), pos.m_123343_()); }
    public boolean m_156093_(double x, double z) { return x >= m_61955_() && x < m_61957_() && z >= m_61956_() && z < m_61958_(); }
}
