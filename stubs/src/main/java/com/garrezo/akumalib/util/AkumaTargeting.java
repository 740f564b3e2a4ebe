// Replacement for akumalib's AkumaTargeting, written from this mod's calls.
package com.garrezo.akumalib.util;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class AkumaTargeting {
    private AkumaTargeting() {}

    /** The nearest living entity whose box (widened a little) the user's look enters within reach, that passes the filter. */
    @Nullable
    public static LivingEntity firstInSight(LivingEntity user, float reach, Predicate<LivingEntity> filter) {
        Vec3 eye = user.m_146892_();
        Vec3 look = user.m_20154_().m_82541_();
        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;
        for (LivingEntity e : user.m_9236_().m_6443_(LivingEntity.class, user.m_20191_().m_82400_(reach), e -> e != user)) {
            double along = entry(e.m_20191_().m_82400_(0.3), eye, look); // where the look enters its box
            if (along < 0 || along > reach) continue;
            if (along < bestAlong && filter.test(e)) { best = e; bestAlong = along; }
        }
        return best;
    }

    /** How far along the ray (unit direction) it enters the box, 0 if it starts inside, -1 if it misses. */
    private static double entry(net.minecraft.world.phys.AABB box, Vec3 from, Vec3 dir) {
        double near = 0, far = Double.MAX_VALUE;
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {dir.f_82479_, dir.f_82480_, dir.f_82481_};
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) { if (o[i] < lo[i] || o[i] > hi[i]) return -1; continue; }
            double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(a, b));
            far = Math.min(far, Math.max(a, b));
        }
        return near <= far ? near : -1;
    }
}
