// Stand-in for Minecraft's DefaultRandomPos: a random spot near the mob (plain: no path checks).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /** a spot away from a point */
    @Nullable public static Vec3 m_148407_(PathfinderMob mob, int range, int vertical, Vec3 from) {
        Vec3 away = mob.m_20182_().m_82546_(from);
        return toward(mob, range, vertical, away.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : away, Math.PI / 2);
    }
    /** a spot toward a point, within an angle of its direction */
    @Nullable public static Vec3 m_148412_(PathfinderMob mob, int range, int vertical, Vec3 to, double maxAngle) {
        return toward(mob, range, vertical, to.m_82546_(mob.m_20182_()), maxAngle);
    }
    static Vec3 toward(PathfinderMob mob, int range, int vertical, Vec3 way, double maxAngle) {
        var r = mob.m_217043_();
        double angle = Math.atan2(way.f_82481_, way.f_82479_) + (r.m_188500_() * 2 - 1) * maxAngle;
        double dist = r.m_188500_() * range;
        return mob.m_20182_().m_82520_(Math.cos(angle) * dist, r.m_188503_(2 * vertical + 1) - vertical, Math.sin(angle) * dist);
    }
}
