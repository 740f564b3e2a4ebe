// Stand-in for Minecraft's LandRandomPos: a random spot near the mob (plain: no path checks).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    @Nullable public static Vec3 m_148488_(PathfinderMob mob, int range, int vertical) {
        return DefaultRandomPos.toward(mob, range, vertical, new Vec3(1, 0, 0), Math.PI);
    }
}
