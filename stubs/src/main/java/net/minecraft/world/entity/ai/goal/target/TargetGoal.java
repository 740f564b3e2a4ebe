// Stand-in for Minecraft's TargetGoal: a goal that picks the mob's target and keeps it while it may.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    @Nullable protected LivingEntity f_26137_;

    public TargetGoal(Mob mob, boolean mustSee) { this.f_26135_ = mob; this.f_26136_ = mustSee; m_7021_(EnumSet.of(Flag.TARGET)); }

    protected double m_7623_() { return f_26135_.m_21133_(Attributes.f_22277_); }

    /**
     * Line of sight and teams are not checked here; the game also drops a target that stays unseen
     * too long or is on the mob's team.
     */
    @Override public boolean m_8045_() {
        LivingEntity t = f_26135_.m_5448_();
        if (t == null) t = f_26137_;
        if (t == null || !f_26135_.m_6779_(t) || !t.m_6084_()) return false;
        double d = m_7623_();
        if (f_26135_.m_20280_(t) > d * d) return false;
        f_26135_.m_6710_(t);
        return true;
    }
    @Override public void m_8041_() { f_26135_.m_6710_(null); f_26137_ = null; }
}
