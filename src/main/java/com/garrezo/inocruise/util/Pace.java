package com.garrezo.inocruise.util;

/**
 * Per-profession experience pacing: scales the xp <em>paid out</em> for each profession
 * by a fixed factor.
 *
 * <p>A nonzero raw award is never paid below 1.</p>
 */
public enum Pace {
    FISHER(0.6),
    HUNTER(0.8),
    MINER(3.5),
    FARMER(0.5);

    private final double factor;

    Pace(double factor) {
        this.factor = factor;
    }

    public double factor() {
        return factor;
    }

    /** The paid amount for a raw award. Zero or negative raw awards pay nothing. */
    public long paid(long xp) {
        // The value is rounded, then floored at 1. MINER pays 3 raw as 11 (10.5 rounded), FISHER
        // pays 3 as 2, and FARMER pays 1 as 1.
        return xp <= 0 ? 0 : Math.max(1, Math.round(xp * factor));
    }
}
