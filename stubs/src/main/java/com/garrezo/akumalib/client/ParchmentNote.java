// Replacement for akumalib's ParchmentNote, written from this mod's calls.
package com.garrezo.akumalib.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** A parchment sheet, its item slots and text fitted to a width. */
public class ParchmentNote {
    public static final int PAPER = 0xFFE8D9B0, EDGE = 0xFF8A6A3A, SLOT = 0xFFB89C6A;

    private ParchmentNote() {}

    public static void sheet(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, EDGE);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, PAPER);
    }

    public static void slot(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 18, y + 18, EDGE);
        g.m_280509_(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    /** The text cut to the width, ending in "..." when cut. */
    public static String fit(Font font, String text, int width) {
        if (font.m_92895_(text) <= width) return text;
        return font.m_92834_(text, Math.max(0, width - font.m_92895_("..."))) + "...";
    }
}
