// Replacement for akumalib's AkumaStats, written from this mod's calls.
package com.garrezo.akumalib.util;

import com.garrezo.akumalib.api.effects.DorikiGainEffect;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;

/** Doriki and Cola over mineminenomi's entity stats. */
public class AkumaStats {
    /** Who runs on Cola keeps it under these keys of his persistent data. */
    public static final String COLA = "akumalib:cola", RUNS_ON_COLA = "akumalib:runs_on_cola";
    public static final int MAX_COLA = 1000;

    private AkumaStats() {}

    public static double getDoriki(Player player) {
        return EntityStatsCapability.get(player).map(IEntityStats::getDoriki).orElse(0.0);
    }

    /** Adds Doriki; the active Doriki gain effects raise a fight's, not a meal's (NATURAL). */
    public static void addDoriki(Player player, double amount, StatChangeSource source) {
        IEntityStats stats = EntityStatsCapability.get(player).orElse(null);
        if (stats == null || amount == 0) return;
        double bonus = 0;
        if (amount > 0 && source != StatChangeSource.NATURAL) for (MobEffectInstance e : player.m_21220_())
            if (e.m_19544_() instanceof DorikiGainEffect d) bonus += d.getBonus(e.m_19564_());
        stats.setDoriki(Math.max(0, stats.getDoriki() + amount * (1 + bonus)));
    }

    public static boolean runsOnCola(Player player) { return player.getPersistentData().m_128471_(RUNS_ON_COLA); }

    /** The Cola actually added (none for one who does not run on it, and never over the most). */
    public static int addCola(Player player, int amount) {
        if (!runsOnCola(player) || amount <= 0) return 0;
        CompoundTag data = player.getPersistentData();
        int now = data.m_128451_(COLA);
        int added = Math.min(amount, MAX_COLA - now);
        if (added <= 0) return 0;
        data.m_128405_(COLA, now + added);
        return added;
    }
}
