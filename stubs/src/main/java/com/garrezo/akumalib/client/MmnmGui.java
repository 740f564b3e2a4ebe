// Replacement for akumalib's MmnmGui, written from this mod's calls.
package com.garrezo.akumalib.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Drawing bits in the base mod's look. */
public class MmnmGui {
    public static final ResourceLocation ARROWS = new ResourceLocation("akumalib", "textures/gui/arrows.png");

    private MmnmGui() {}

    /** A page arrow, pointing right or left, lit when hovered. */
    public static void arrow(GuiGraphics g, boolean right, int x, int y, int w, int h, boolean hovered) {
        g.m_280218_(ARROWS, x, y, right ? w : 0, hovered ? h : 0, w, h);
    }
}
