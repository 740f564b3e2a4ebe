// Stand-in for mineminenomi's AbilityComponent: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** A part of an ability, ticked with it. */
public abstract class AbilityComponent {
    protected final IAbility owner;

    protected AbilityComponent(IAbility owner) {
        this.owner = owner;
    }

    public IAbility getOwner() {
        return this.owner;
    }

    /** Called once per tick of the owning ability. */
    public void tick(LivingEntity user) {
    }
}
