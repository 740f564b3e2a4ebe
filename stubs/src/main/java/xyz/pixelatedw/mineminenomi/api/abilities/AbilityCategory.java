// Stand-in for mineminenomi's AbilityCategory: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.abilities;

/** The ability tabs; PROFESSION is the one the add-on's library contributes (a Java enum cannot be extended at run time here). */
public enum AbilityCategory {
    HAKI, STYLE, PROFESSION
}
