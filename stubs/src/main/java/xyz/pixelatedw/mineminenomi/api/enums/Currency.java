// Stand-in for mineminenomi's Currency: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.enums;

/** The money kinds an entity holds, each with the most one may hold. */
public enum Currency {
    BELLY(999_999_999L);

    private final long max;

    Currency(long max) {
        this.max = max;
    }

    public long getMax() {
        return this.max;
    }
}
