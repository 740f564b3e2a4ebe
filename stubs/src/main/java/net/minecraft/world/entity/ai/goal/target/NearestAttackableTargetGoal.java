// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest entity of a kind that the conditions allow.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    @Nullable protected LivingEntity f_26050_;
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> kind, boolean mustSee) { this(mob, kind, 10, mustSee, false, null); }
    /**
     * mustReach is ignored; with it set, the game's goal also needs a path to the target.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> kind, int interval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.f_26048_ = kind; this.f_26049_ = interval;
        this.f_26051_ = TargetingConditions.m_148352_().m_26883_(m_7623_()).m_26888_(selector);
    }

    protected AABB m_7255_(double d) { return f_26135_.m_20191_().m_82377_(d, 4.0, d); }

    @Override public boolean m_8036_() {
        // The game halves this interval, but here it is used as given.
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        f_26050_ = f_26135_.m_9236_().m_45976_(f_26048_, m_7255_(m_7623_())).stream()
                .filter(e -> f_26051_.m_26885_(f_26135_, e))
                .min((a, b) -> Double.compare(f_26135_.m_20280_(a), f_26135_.m_20280_(b))).orElse(null);
        return f_26050_ != null;
    }
    @Override public void m_8056_() { f_26135_.m_6710_(f_26050_); f_26137_ = f_26050_; }
}
