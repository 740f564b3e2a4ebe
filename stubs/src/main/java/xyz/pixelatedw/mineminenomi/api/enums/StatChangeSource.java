// Stand-in for mineminenomi's StatChangeSource: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.enums;

/** Why a stat changed. */
public enum StatChangeSource {
    NATURAL, KILL_NPC
}
