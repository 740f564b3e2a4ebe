// Replacement for akumalib's AkumaTargeting, written from this mod's calls.
package com.garrezo.akumalib.util;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class AkumaTargeting {
    private AkumaTargeting() {}

    /** The nearest living entity along the user's look within reach (its box widened a little) that passes the filter. */
    @Nullable
    public static LivingEntity firstInSight(LivingEntity user, float reach, Predicate<LivingEntity> filter) {
        Vec3 eye = user.m_146892_();
        Vec3 look = user.m_20154_().m_82541_();
        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;
        for (LivingEntity e : user.m_9236_().m_6443_(LivingEntity.class, user.m_20191_().m_82400_(reach), e -> e != user)) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() / 2.0, 0).m_82546_(eye);
            double along = to.m_82526_(look);
            if (along < 0 || along > reach) continue;
            double off = to.m_82546_(look.m_82490_(along)).m_82553_();
            if (off > e.m_20205_() / 2.0 + e.m_20206_() / 2.0 + 0.3) continue;
            if (along < bestAlong && filter.test(e)) { best = e; bestAlong = along; }
        }
        return best;
    }
}
