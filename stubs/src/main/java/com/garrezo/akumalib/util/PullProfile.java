// Replacement for akumalib's PullProfile, written from this mod's calls.
package com.garrezo.akumalib.util;

/** Pull speed by distance: base + perBlock * distance, at most max, with some lift; nothing closer than minDistance. */
public record PullProfile(double base, double perBlock, double max, double lift, double minDistance) {
    public static Builder builder() { return new Builder(); }

    public double speedAt(double distance) { return distance < minDistance ? 0 : Math.min(max, base + perBlock * distance); }

    public static class Builder {
        private double base, perBlock, max = 1.0, lift, minDistance;
        public Builder base(double v) { base = v; return this; }
        public Builder perBlock(double v) { perBlock = v; return this; }
        public Builder max(double v) { max = v; return this; }
        public Builder lift(double v) { lift = v; return this; }
        public Builder minDistance(double v) { minDistance = v; return this; }
        public PullProfile build() { return new PullProfile(base, perBlock, max, lift, minDistance); }
    }
}
