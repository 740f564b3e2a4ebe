// Stand-in for mineminenomi's CanvasSize: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.api.enums;

import net.minecraft.util.StringRepresentable;

/** A flag's canvas, in blocks wide and high. */
public enum CanvasSize implements StringRepresentable {
    MEDIUM(3, 2), HUGE(9, 6);

    private final int width;
    private final int height;

    CanvasSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    @Override
    public String m_7912_() {
        return this.name().toLowerCase(java.util.Locale.ROOT);
    }
}
