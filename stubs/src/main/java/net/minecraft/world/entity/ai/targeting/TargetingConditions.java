// Stand-in for Minecraft's TargetingConditions: only the members this mod calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable private Predicate<LivingEntity> selector;

    public static TargetingConditions m_148352_() { return new TargetingConditions(); }

    public TargetingConditions m_26883_(double r) { range = r; return this; }
    public TargetingConditions m_148355_() { checkLineOfSight = false; return this; }
    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> s) { selector = s; return this; }

    public boolean m_26885_(@Nullable LivingEntity by, LivingEntity target) {
        if (by == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (by != null) {
            if (!by.m_6779_(target) || by.m_7307_(target)) return false;
            // The range is not scaled by the target's visibility and has no 2-block floor, unlike
            // the game.
            if (range > 0 && by.m_20280_(target) > range * range) return false;
            if (checkLineOfSight && by instanceof Mob mob && !mob.m_21574_().m_148306_(target)) return false;
        }
        return true;
    }
}
