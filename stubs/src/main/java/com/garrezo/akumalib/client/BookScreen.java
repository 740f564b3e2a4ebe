// Replacement for akumalib's BookScreen, written from this mod's calls.
package com.garrezo.akumalib.client;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** A two-page book of 290 x 182 with page arrows and a back arrow to its parent screen. */
public class BookScreen extends Screen {
    public static final int WIDTH = 290, HEIGHT = 182;
    public static final ResourceLocation BOOK = new ResourceLocation("akumalib", "textures/gui/book.png");
    @Nullable protected final Screen parent;
    protected int page;

    public BookScreen(Component title, @Nullable Screen parent) {
        super(title);
        this.parent = parent;
    }

    protected int pages() { return 1; }

    public int left() { return (this.f_96543_ - WIDTH) / 2; }
    public int top() { return (this.f_96544_ - HEIGHT) / 2; }

    public void drawBook(GuiGraphics g) { g.m_280218_(BOOK, left(), top(), 0, 0, WIDTH, HEIGHT); }

    /** Text at three quarters size. */
    public void small(GuiGraphics g, Component text, int x, int y, int colour) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(0.75F, 0.75F, 1);
        g.m_280614_(this.f_96547_, text, (int) (x / 0.75F), (int) (y / 0.75F), colour, false);
        g.m_280168_().m_85849_();
    }

    public void small(GuiGraphics g, FormattedCharSequence text, int x, int y, int colour) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(0.75F, 0.75F, 1);
        g.m_280649_(this.f_96547_, text, (int) (x / 0.75F), (int) (y / 0.75F), colour, false);
        g.m_280168_().m_85849_();
    }

    public int arrowY() { return top() + HEIGHT - 20; }
    public int backArrowX() { return left() + 10; }
    public int prevArrowX() { return left() + 22; }
    public int nextArrowX() { return left() + WIDTH - 42; }

    public boolean overArrow(double mouseX, double mouseY, int x, int y) { return mouseX >= x && mouseX < x + 20 && mouseY >= y && mouseY < y + 13; }

    /** Turns the page or goes back when an arrow is clicked. */
    public boolean clickArrows(double mouseX, double mouseY) {
        if (parent != null && overArrow(mouseX, mouseY, backArrowX(), arrowY())) { this.f_96541_.m_91152_(parent); return true; }
        if (page > 0 && overArrow(mouseX, mouseY, prevArrowX(), arrowY())) { page--; return true; }
        if (page < pages() - 1 && overArrow(mouseX, mouseY, nextArrowX(), arrowY())) { page++; return true; }
        return false;
    }

    public void drawBackArrow(GuiGraphics g, int mouseX, int mouseY) {
        if (parent != null) MmnmGui.arrow(g, false, backArrowX(), arrowY(), 20, 13, overArrow(mouseX, mouseY, backArrowX(), arrowY()));
    }

    public void drawPageArrows(GuiGraphics g, int mouseX, int mouseY) {
        if (page > 0) MmnmGui.arrow(g, false, prevArrowX(), arrowY(), 20, 13, overArrow(mouseX, mouseY, prevArrowX(), arrowY()));
        if (page < pages() - 1) MmnmGui.arrow(g, true, nextArrowX(), arrowY(), 20, 13, overArrow(mouseX, mouseY, nextArrowX(), arrowY()));
    }

    @Override
    protected void m_7856_() { super.m_7856_(); page = Math.max(0, Math.min(page, pages() - 1)); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return clickArrows(mouseX, mouseY) || super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
