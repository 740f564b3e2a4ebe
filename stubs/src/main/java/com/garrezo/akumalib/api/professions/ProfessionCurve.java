// Replacement for akumalib's ProfessionCurve, written from this mod's calls.
package com.garrezo.akumalib.api.professions;

/** XP from level L to L+1 is baseXp * L^growth. */
public record ProfessionCurve(int baseXp, double growth) {

    public long xpForNextLevel(int level) {
        double v = baseXp * Math.pow(Math.max(1, level), growth);
        return v >= Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(1L, Math.round(v));
    }

    /** Total XP from level 1 to this level, saturating at Long.MAX_VALUE. */
    public long totalXpToReach(int level) {
        long total = 0;
        for (int l = 1; l < level; l++) {
            long step = xpForNextLevel(l);
            if (total > Long.MAX_VALUE - step) return Long.MAX_VALUE;
            total += step;
        }
        return total;
    }

    public int levelFor(long xp, int maxLevel) {
        int level = 1;
        long total = 0;
        while (level < maxLevel) {
            long step = xpForNextLevel(level);
            if (total > Long.MAX_VALUE - step || total + step > xp) break;
            total += step;
            level++;
        }
        return level;
    }

    public ProfessionProgress progressFor(long totalXp, int maxLevel) {
        totalXp = Math.max(0, totalXp);
        int level = levelFor(totalXp, maxLevel);
        long base = totalXpToReach(level);
        long into = Math.max(0, totalXp - base);
        long next = level >= maxLevel ? 0 : xpForNextLevel(level);
        return new ProfessionProgress(level, totalXp, into, next, maxLevel);
    }
}
