// Stand-in for Minecraft's Blender: only the members this mod calls (no blending with old terrain here).
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();
    public static Blender m_190153_() { return EMPTY; }
}
