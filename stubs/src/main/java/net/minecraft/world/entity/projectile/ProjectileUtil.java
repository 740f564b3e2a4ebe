// Stand-in for Minecraft's ProjectileUtil: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** the nearest entity in the box whose grown box the segment from..to crosses */
    @Nullable public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(shooter, box, filter)) {
            AABB b = e.m_20191_().m_82400_(0.3);
            Vec3 hit = clip(b, from, to);
            if (hit == null) continue;
            double d = from.m_82557_(hit);
            if (d < best) { best = d; found = e; at = hit; }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    /** where a segment first enters a box (slab method), or null */
    @Nullable private static Vec3 clip(AABB b, Vec3 from, Vec3 to) {
        // t0 starts at 0, so a segment that starts inside the grown box hits at from itself;
        // Minecraft's AABB.clip finds no entry face then and gives no hit.
        double t0 = 0, t1 = 1;
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) { if (o[i] < lo[i] || o[i] > hi[i]) return null; continue; }
            double a = (lo[i] - o[i]) / d[i], c = (hi[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(a, c)); t1 = Math.min(t1, Math.max(a, c));
            if (t0 > t1) return null;
        }
        return from.m_165921_(to, t0);
    }
}
