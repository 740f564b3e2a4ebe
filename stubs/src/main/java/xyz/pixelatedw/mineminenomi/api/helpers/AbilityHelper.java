// Stand-in for mineminenomi's AbilityHelper: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.helpers;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.apache.commons.lang3.tuple.Pair;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/** Ability odds and ends. */
public final class AbilityHelper {
    private AbilityHelper() {
    }

    /** The description lines of an ability, one component per line given (the left of each pair). */
    @SafeVarargs
    public static Component[] registerDescriptionText(String modId, ResourceLocation abilityId, Pair<String, String>... lines) {
        Component[] out = new Component[lines.length];
        for (int i = 0; i < lines.length; i++) out[i] = Component.m_237113_(lines[i].getLeft());
        return out;
    }

    public static void setDeltaMovement(Entity entity, double x, double y, double z) {
        entity.m_20334_(x, y, z);
    }

    /** Unlocks the ability when its unlock check passes; true only when it was newly unlocked. */
    public static boolean checkAndUnlockAbility(Player player, AbilityCore<?> core) {
        IAbilityData data = AbilityCapability.get(player).orElse(null);
        if (data == null || core == null || data.hasUnlockedAbility(core) || !core.canUnlock(player)) return false;
        data.addUnlockedAbility(core, AbilityUnlock.PROGRESSION);
        return true;
    }
}
