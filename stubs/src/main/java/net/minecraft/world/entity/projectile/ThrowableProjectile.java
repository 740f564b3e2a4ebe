// Stand-in for Minecraft's ThrowableProjectile: a projectile thrown from an entity's eyes.
package net.minecraft.world.entity.projectile;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) { this(type, level); m_6034_(x, y, z); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity thrower, Level level) {
        this(type, thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_(), level);
        m_5602_(thrower);
    }

    /** One tick of flight: what lies on the way to where the motion leads is hit (a block, or an entity before it), then it moves on, slowed by air or water and pulled down. */
    @Override public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        EntityHitResult struck = ProjectileUtil.m_37304_(m_9236_(), this, from, hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_(),
                m_20191_().m_82369_(motion).m_82400_(1.0), e -> !e.m_5833_() && e.m_6084_() && e.m_6087_() && e != m_19749_());
        if (struck != null) hit = struck;
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        double drag = m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_) ? 0.8 : 0.99;
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(motion.m_82490_(drag).m_82520_(0.0, m_20068_() ? 0.0 : -0.03, 0.0));
        if (m_20186_() < m_9236_().m_141937_() - 64) m_146870_();
    }
}
