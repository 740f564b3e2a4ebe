// Stand-in for mineminenomi's DashAbilityWrapperGoal: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;

public class DashAbilityWrapperGoal extends AbilityWrapperGoal {
    public DashAbilityWrapperGoal(OPEntity mob, AbilityCore<?> core) {
        super(mob, core);
    }
}
