// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final List<Class<?>> ignored;
    private Class<?>[] alertOthers;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignore) { super(mob, true); this.ignored = List.of(ignore); }

    /**
     * No nearby mob is alerted here, whereas the game's goal alerts nearby mobs when it starts.
     */
    public HurtByTargetGoal m_26044_(Class<?>... others) { alertOthers = others; return this; }

    @Override public boolean m_8036_() {
        LivingEntity by = f_26135_.m_21188_();
        if (by == null || !f_26135_.m_6779_(by)) return false;
        for (Class<?> c : ignored) if (c.isInstance(by)) return false;
        return true;
    }
    @Override public void m_8056_() {
        f_26137_ = f_26135_.m_21188_();
        f_26135_.m_6710_(f_26137_);
    }
}
