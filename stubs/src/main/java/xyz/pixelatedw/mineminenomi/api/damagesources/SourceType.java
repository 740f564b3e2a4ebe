// Stand-in for mineminenomi's SourceType: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.damagesources;

/** What kind of hit an ability deals (tags on its core). */
public enum SourceType {
    INDIRECT, FRIENDLY, BLUNT, PROJECTILE, TECHNOLOGY, SLASH
}
