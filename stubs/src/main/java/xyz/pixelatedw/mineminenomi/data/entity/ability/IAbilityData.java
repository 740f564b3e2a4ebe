// Stand-in for mineminenomi's IAbilityData: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/** The abilities an entity has unlocked (with how) and those on its bar. */
public interface IAbilityData {
    boolean hasUnlockedAbility(AbilityCore<?> core);

    AbilityUnlock getUnlockTypeForAbility(AbilityCore<?> core);

    void addUnlockedAbility(AbilityCore<?> core, AbilityUnlock unlock);

    void removeUnlockedAbility(AbilityCore<?> core);

    void setEquippedAbility(int slot, IAbility ability);

    IAbility getEquippedAbility(int slot);

    boolean hasEquippedAbility(AbilityCore<?> core);

    void removeEquippedAbility(AbilityCore<?> core);
}
