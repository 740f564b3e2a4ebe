// Stand-in for mineminenomi's FactionHelper: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.helpers;

import net.minecraft.world.entity.LivingEntity;
import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** Who is whose enemy, by faction. */
public final class FactionHelper {
    private FactionHelper() {
    }

    /**
     * One fights whoever last hurt one. Otherwise: pirates fight everyone but their own crew; the law (Marines, World Government) and bounty hunters fight
     * pirates and revolutionaries; revolutionaries fight the law, bounty hunters and pirates. Others fight no one.
     */
    public static boolean isEnemyFactions(LivingEntity attacker, LivingEntity target) {
        if (attacker == null || target == null || attacker == target) return false;
        // Whoever last hurt an entity is its enemy, whatever their sides.
        if (attacker.m_21188_() == target && target.m_6084_()) return true;
        Faction mine = EntityStatsCapability.get(attacker).flatMap(IEntityStats::getFaction).orElse(null);
        Faction theirs = EntityStatsCapability.get(target).flatMap(IEntityStats::getFaction).orElse(null);
        if (mine == null) return false;
        if (mine == ModFactions.PIRATE.get()) {
            if (theirs != ModFactions.PIRATE.get()) return true;
            FactionsWorldData world = FactionsWorldData.get();
            Crew a = world == null ? null : world.getCrewWithMember(attacker.m_20148_());
            Crew b = world == null ? null : world.getCrewWithMember(target.m_20148_());
            return a == null || a != b;
        }
        if (theirs == null || mine == theirs) return false;
        boolean law = mine == ModFactions.MARINE.get() || mine == ModFactions.WORLD_GOVERNMENT.get();
        boolean outlaw = theirs == ModFactions.PIRATE.get() || theirs == ModFactions.REVOLUTIONARY_ARMY.get();
        if (law || mine == ModFactions.BOUNTY_HUNTER.get()) return outlaw;
        if (mine == ModFactions.REVOLUTIONARY_ARMY.get()) {
            return theirs == ModFactions.PIRATE.get() || theirs == ModFactions.MARINE.get()
                    || theirs == ModFactions.WORLD_GOVERNMENT.get() || theirs == ModFactions.BOUNTY_HUNTER.get();
        }
        return false;
    }
}
