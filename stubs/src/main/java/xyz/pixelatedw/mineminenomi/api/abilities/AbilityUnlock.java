// Stand-in for mineminenomi's AbilityUnlock: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities;

/** How an ability came to be unlocked. */
public enum AbilityUnlock {
    PROGRESSION, COMMAND
}
