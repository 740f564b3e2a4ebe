// Stand-in for Minecraft's Camera: only the members this mod calls; the camera is never in a fluid here.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;

public class Camera {
    public FogType m_167685_() {
        return FogType.NONE;
    }
}
