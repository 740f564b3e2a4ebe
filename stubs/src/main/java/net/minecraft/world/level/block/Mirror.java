// Stand-in for Minecraft's Mirror: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;
    /** The rotation that mirroring a facing amounts to. */
    public Rotation m_54846_(Direction facing) {
        boolean flips = this == LEFT_RIGHT && facing.m_122434_() == Direction.Axis.Z || this == FRONT_BACK && facing.m_122434_() == Direction.Axis.X;
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
