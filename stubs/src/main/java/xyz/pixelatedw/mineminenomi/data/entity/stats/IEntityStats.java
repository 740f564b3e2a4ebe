// Stand-in for mineminenomi's IEntityStats: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.data.entity.stats;

import java.util.Optional;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;

/** An entity's faction, fighting style and numbers (doriki, bounty, loyalty, belly). */
public interface IEntityStats {
    void setFaction(Faction faction);

    Optional<Faction> getFaction();

    boolean isPirate();

    boolean isMarine();

    boolean isBountyHunter();

    boolean isRevolutionary();

    boolean isCivilian();

    boolean isSwordsman();

    void setSwordsman(boolean swordsman);

    double getDoriki();

    void setDoriki(double doriki);

    long getBounty();

    void setBounty(long bounty);

    /** Adds to the bounty; true when it changed. */
    boolean alterBounty(long amount, StatChangeSource source);

    double getLoyalty();

    /** Adds to the loyalty; true when it changed. */
    boolean alterLoyalty(double amount, StatChangeSource source);

    long getBelly();

    void setBelly(long belly);

    /** Adds to the belly after a cancelable CurrencyEvent.Pre; true when it changed. */
    boolean alterBelly(long amount, StatChangeSource source);
}
