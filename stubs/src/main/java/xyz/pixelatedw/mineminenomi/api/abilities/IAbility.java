// Stand-in for mineminenomi's IAbility: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.util.Result;

/** An ability instance held by an entity. */
public interface IAbility {
    AbilityCore<?> getCore();

    /** Runs every can-use check; the first failure wins. */
    Result canUse(LivingEntity user);

    /** Checks, then runs the use events (the path the ability bar takes). */
    Result use(LivingEntity user);

    /** Advances the components by one tick. */
    void tick(LivingEntity user);
}
