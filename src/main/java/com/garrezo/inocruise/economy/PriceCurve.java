package com.garrezo.inocruise.economy;

/**
 * A price curve from XP to a price between {@code floor} and {@code ceiling}: geometric in price,
 * shaped by {@code bend}, over the XP range {@code floorXp} to {@code ceilingXp}.
 */
public record PriceCurve(long floor, long floorXp, long ceiling, long ceilingXp, double bend) {

    /**
     * Where {@code xp} falls between {@code floorXp} and {@code ceilingXp}, clamped to 0 to 1.
     */
    public double share(long xp)
    {
        // With 2 to 25, XP 14 gives 12/23, about 0.52.
        return Math.max(0, Math.min(1, (xp - floorXp) / (double) (ceilingXp - floorXp)));
    }

    /**
     * The inverse of {@link #base}: the XP the curve prices at {@code price}, clamped to the XP range.
     */
    public long xpFor(long price)
    {
        // Prices at or below the floor map to floorXp; 116 on the mineral curve maps back to 14.
        double ratio = Math.log(Math.max(1, price / (double) floor)) / Math.log(ceiling / (double) floor);
        double share = Math.pow(Math.max(0, Math.min(1, ratio)), 1 / bend);
        return Math.round(floorXp + share * (ceilingXp - floorXp));
    }

    /** The price for {@code xp}, at least 1. */
    public long base(long xp)
    {
        // Never below 1, even when the curve rounds to less.
        return Math.max(1, Math.round(floor * Math.pow(ceiling / (double) floor, Math.pow(share(xp), bend))));
    }
}
