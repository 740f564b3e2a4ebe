// Stand-in for the part mineminenomi's ability goals share: an NPC uses its ability while it fights.
package xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;

/** Lets an NPC use the given ability while it fights: used once per fight, ticked while it lasts. */
public abstract class AbilityWrapperGoal extends Goal {
    private final OPEntity mob;
    private final IAbility ability;

    protected AbilityWrapperGoal(OPEntity mob, AbilityCore<?> core) {
        this.mob = mob;
        this.ability = core.createAbility();
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_() && this.ability.canUse(this.mob).isSuccess();
    }

    @Override
    public void m_8056_() {
        this.ability.use(this.mob);
    }

    @Override
    public void m_8037_() {
        this.ability.tick(this.mob);
    }
}
