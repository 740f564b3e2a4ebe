// Stand-in for mineminenomi's ImprovedMeleeAttackGoal: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.ai.goals;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Goes for the mob's target and strikes it when in reach, once a second. */
public class ImprovedMeleeAttackGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private final boolean followUnseen;
    private int cooldown;

    public ImprovedMeleeAttackGoal(PathfinderMob mob, double speed, boolean followUnseen) {
        this.mob = mob;
        this.speed = speed;
        this.followUnseen = followUnseen;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null) return;
        this.mob.m_21573_().m_5624_(target, this.speed);
        if (this.cooldown > 0) this.cooldown--;
        double reach = this.mob.m_20205_() * 2.0D + target.m_20205_();
        if (this.cooldown == 0 && this.mob.m_20280_(target) <= reach * reach) {
            this.cooldown = 20;
            target.m_6469_(this.mob.m_269291_().m_269333_(this.mob), (float) this.mob.m_21133_(Attributes.f_22281_));
        }
    }
}
