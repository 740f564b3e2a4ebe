// Stand-in for Minecraft's FoliageColor: only the members this mod calls.
package net.minecraft.world.level;

public class FoliageColor {
    /** The default foliage tint. */
    public static int m_46113_() { return 0x48B518; }
}
