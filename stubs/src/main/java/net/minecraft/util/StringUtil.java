// Stand-in for Minecraft's StringUtil: only the members this mod calls.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {}
    // Ticks as m:ss, or h:mm:ss past an hour.
    public static String m_14404_(int ticks) {
        int s = ticks / 20, h = s / 3600, m = s / 60 % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s % 60) : String.format("%d:%02d", s / 60, s % 60);
    }
}
