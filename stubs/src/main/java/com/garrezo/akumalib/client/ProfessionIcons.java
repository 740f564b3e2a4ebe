// Replacement for akumalib's ProfessionIcons, written from this mod's calls.
package com.garrezo.akumalib.client;

import com.garrezo.akumalib.api.professions.Profession;
import net.minecraft.client.gui.GuiGraphics;

/** Draws a trade's icon (the texture set by withIconTexture), 16 x 16. */
public class ProfessionIcons {
    private ProfessionIcons() {}

    public static void render(GuiGraphics g, Profession profession, int x, int y) {
        if (profession == null || profession.getIconTexture() == null) return;
        g.m_280411_(profession.getIconTexture(), x, y, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
    }
}
