// Replacement for akumalib's NoteScreen, written from this mod's calls.
package com.garrezo.akumalib.client;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A parchment note screen: sheet, title, slots, and the hovered item's tooltip with a note. */
public class NoteScreen extends Screen {
    public static final int INK = 0xFF3E2714;

    protected NoteScreen(Component title) { super(title); }

    public void sheet(GuiGraphics g, int x, int y, int w, int h) { ParchmentNote.sheet(g, x, y, w, h); }

    public void title(GuiGraphics g, int x, int y) { g.m_280614_(this.f_96547_, this.m_96636_(), x + 8, y + 6, INK, false); }

    public void slot(GuiGraphics g, int x, int y) { ParchmentNote.slot(g, x, y); }

    public String fit(String text, int width) { return ParchmentNote.fit(this.f_96547_, text, width); }

    /** Draws what lies over the note: the hovered stack's name and an optional note under it. */
    public void renderOver(GuiGraphics g, int mouseX, int mouseY, float partial, ItemStack hovered, @Nullable Component note) {
        if (hovered == null || hovered.m_41619_()) return;
        g.m_280614_(this.f_96547_, hovered.m_41786_(), mouseX + 12, mouseY - 12, 0xFFFFFFFF, true);
        if (note != null) g.m_280614_(this.f_96547_, note, mouseX + 12, mouseY - 2, 0xFFAAAAAA, true);
    }

    /** Hook to bring the widgets up to date. */
    protected void refresh() {}
}
