// Stand-in for mineminenomi's CloseMeleeAbilityWrapperGoal: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;

public class CloseMeleeAbilityWrapperGoal extends AbilityWrapperGoal {
    public CloseMeleeAbilityWrapperGoal(OPEntity mob, AbilityCore<?> core) {
        super(mob, core);
    }
}
