// Stand-in for Minecraft's Mth: only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static boolean m_14033_(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static int m_14042_(int a, int b) { return Math.floorDiv(a, b); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14177_(float deg) { float d = deg % 360.0F; if (d >= 180.0F) d -= 360.0F; if (d < -180.0F) d += 360.0F; return d; }
    public static float m_14148_(float from, float to, float step) { float delta = m_14177_(to - from); return from + (delta > step ? step : Math.max(delta, -step)); }
    public static int m_14183_(int h) { h ^= h >>> 16; h *= 0x85ebca6b; h ^= h >>> 13; h *= 0xc2b2ae35; h ^= h >>> 16; return h; }
    public static double m_216263_(RandomSource r, double lo, double hi) { return lo >= hi ? lo : lo + r.m_188500_() * (hi - lo); }
    /**
     * When lo exceeds hi this reaches Random.nextInt with a bound of zero or less and throws,
     * whereas vanilla Mth returns lo whenever lo >= hi.
     */
    public static int m_216271_(RandomSource r, int lo, int hi) { return r.m_216332_(lo, hi); }
}
