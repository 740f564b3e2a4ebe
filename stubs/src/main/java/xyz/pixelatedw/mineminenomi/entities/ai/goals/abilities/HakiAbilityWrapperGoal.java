// Stand-in for mineminenomi's HakiAbilityWrapperGoal: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;

public class HakiAbilityWrapperGoal extends AbilityWrapperGoal {
    public HakiAbilityWrapperGoal(OPEntity mob, AbilityCore<?> core) {
        super(mob, core);
    }
}
