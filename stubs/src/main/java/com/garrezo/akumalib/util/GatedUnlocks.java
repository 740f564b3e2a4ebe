// Replacement for akumalib's GatedUnlocks, written from this mod's calls.
package com.garrezo.akumalib.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.world.entity.player.Player;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/** Abilities whose unlock the library re-checks (at login, level and talent changes): gate and the core's own check. */
public class GatedUnlocks {
    private record Gate(Predicate<Player> gate, Supplier<? extends AbilityCore<?>> core) {}
    private static final List<Gate> GATES = new CopyOnWriteArrayList<>();

    private GatedUnlocks() {}

    @SafeVarargs
    public static void recheck(Predicate<Player> gate, Supplier<? extends AbilityCore<?>>... cores) {
        for (Supplier<? extends AbilityCore<?>> core : cores) GATES.add(new Gate(gate, core));
    }

    /** Unlocks what the player now qualifies for, and takes back what he no longer does (only what progression gave). */
    public static void recheckAll(Player player) {
        IAbilityData data = AbilityCapability.get(player).orElse(null);
        if (data == null) return;
        for (Gate g : GATES) {
            AbilityCore<?> core;
            try { core = g.core().get(); } catch (RuntimeException notYet) { continue; }
            if (core == null) continue;
            boolean may = g.gate().test(player) && core.canUnlock(player);
            boolean has = data.hasUnlockedAbility(core);
            if (may && !has) data.addUnlockedAbility(core, AbilityUnlock.PROGRESSION);
            else if (!may && has && data.getUnlockTypeForAbility(core) == AbilityUnlock.PROGRESSION) {
                data.removeEquippedAbility(core);
                data.removeUnlockedAbility(core);
            }
        }
    }
}
