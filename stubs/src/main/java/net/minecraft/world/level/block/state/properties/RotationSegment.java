// Stand-in for Minecraft's RotationSegment: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class RotationSegment {
    /** The 16-step rotation (0 = south) that faces the given horizontal direction. */
    public static int m_245225_(Direction facing) {
        return !facing.m_122434_().m_122479_() ? 0 : Math.round(facing.m_122435_() / 22.5F) & 15;
    }
}
