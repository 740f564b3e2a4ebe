// Replacement for akumalib's AkumaMotion, written from this mod's calls.
package com.garrezo.akumalib.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Pushes and pulls that the client is told about. */
public class AkumaMotion {
    private AkumaMotion() {}

    public static void shoveAlong(LivingEntity entity, Vec3 direction, double push, double lift) {
        Vec3 d = direction.m_82541_().m_82490_(push);
        entity.m_20256_(entity.m_20184_().m_82520_(d.f_82479_, lift, d.f_82481_));
        entity.f_19864_ = true;
    }

    public static void pullToward(LivingEntity entity, Vec3 target, PullProfile profile) {
        Vec3 d = target.m_82546_(entity.m_20182_());
        double distance = d.m_82553_();
        double speed = profile.speedAt(distance);
        if (speed <= 0) return;
        Vec3 v = d.m_82541_().m_82490_(speed);
        entity.m_20256_(new Vec3(v.f_82479_, v.f_82480_ + profile.lift(), v.f_82481_));
        entity.f_19864_ = true;
    }
}
