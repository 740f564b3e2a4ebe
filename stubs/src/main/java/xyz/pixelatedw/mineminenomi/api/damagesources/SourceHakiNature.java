// Stand-in for mineminenomi's SourceHakiNature: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.damagesources;

/** How haki bears on an ability's hit. */
public enum SourceHakiNature {
    SPECIAL, IMBUING
}
