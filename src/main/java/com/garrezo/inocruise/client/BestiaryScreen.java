/*
 * Shows one trade's bestiary as a book, fetching its data from the server each time the screen
 * initialises. Initialising clears the static view and sends an ask packet, and receive stores the
 * server's answer; until it arrives the left page shows a loading line. The left page has the kind
 * tabs, a progress bar with tier marks and a 6 by 6 grid of species. The right page shows the
 * species at the selected index. tabX and cellAt are used both for drawing and for mouse hits, so
 * clicks and tooltips line up with what is painted. Switching tabs replaces the kind and resets
 * the page and the selection.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.BookScreen;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.bestiary.BestiaryView;
import com.garrezo.inocruise.network.BestiaryPackets;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * The bestiary book: one tab per kind, a grid of species on the left page and the selected
 * species' details on the right.
 */
public class BestiaryScreen extends BookScreen {

    /**
     * Size in pixels of one grid cell; a 16 px item icon is drawn one pixel inside it.
     */
    private static final int CELL = 18;
    private static final int COLUMNS = 6;
    private static final int ROWS = 6;
    /**
     * 36 species per page.
     */
    private static final int PER_PAGE = COLUMNS * ROWS;

    /** Grid offset below the page header. */
    private static final int GRID_Y = 32;
    /** Progress bar ({@code bestiary.progress}). */
    private static final int BAR_Y = 23;
    private static final int BAR_H = 5;
    private static final int TAB_GAP = 7;

    /** The view arrives late: it is asked for when opening. */
    @Nullable
    private static BestiaryView view;

    /**
     * Changed by tab clicks; selected is an index into the whole species list of this kind, not
     * into the current page.
     */
    private Bestiary.Kind kind;
    private int selected;

    public BestiaryScreen(Bestiary.Kind kind, Screen parent) {
        super(Component.m_237115_("inocruise.bestiary.title"), parent);
        this.kind = kind;
    }

    /** Stores the view sent by the server. */
    public static void receive(BestiaryView received) {
        view = received;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Drop the old view and ask the server for a fresh one.
        view = null;
        CruiseNetwork.CHANNEL.sendToServer(new BestiaryPackets.Ask());
    }

    private List<BestiaryView.Page> species() {
        // An empty list while the view is missing, so pages() gives 1 and cellAt finds no cell.
        return view == null ? List.of() : view.section(kind).pages();
    }

    @Override
    protected int pages() {
        // Rounds up, with at least one page: 37 species give (37 + 35) / 36 = 2 pages, and 0
        // species give 1.
        return Math.max(1, (species().size() + PER_PAGE - 1) / PER_PAGE);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The page arrows are checked before the tabs and the grid.
            if (clickArrows(mouseX, mouseY)) {
                return true;
            }
            // Switching tabs resets the page and the selection.
            for (Bestiary.Kind tab : Bestiary.Kind.values()) {
                if (overTab(mouseX, mouseY, tab)) {
                    // Clicking the tab already shown still consumes the click but keeps the page
                    // and the selection.
                    if (tab != kind) {
                        kind = tab;
                        page = 0;
                        selected = 0;
                    }
                    return true;
                }
            }
            int cell = cellAt(mouseX, mouseY);
            if (cell >= 0) {
                selected = cell;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** The cell of the current page under the mouse, or {@code -1}. */
    private int cellAt(double mouseX, double mouseY) {
        // Same origin as the grid in renderLeftPage (x + 22, y + 14, then GRID_Y down).
        int x = left() + 22;
        int y = top() + 14 + GRID_Y;
        if (mouseX < x || mouseY < y) {
            return -1;
        }
        // Truncation picks the cell: 40 px right of the grid origin gives column 40 / 18 = 2.
        int column = (int) ((mouseX - x) / CELL);
        int row = (int) ((mouseY - y) / CELL);
        if (column >= COLUMNS || row >= ROWS) {
            return -1;
        }
        // Turns the cell into a list index: page 1, row 2, column 3 gives 36 + 12 + 3 = 51, which
        // counts only if that many species exist.
        int index = page * PER_PAGE + row * COLUMNS + column;
        return index < species().size() ? index : -1;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int x = left();
        int y = top();
        drawBook(graphics);

        if (view == null) {
            graphics.m_280614_(f_96547_, Component.m_237115_("inocruise.bestiary.loading"),
                    x + 22, y + 14, 0xFF8A7560, false);
        } else {
            renderLeftPage(graphics, x + 22, y + 14, mouseX, mouseY);
            renderRightPage(graphics, x + 156, y + 14);
        }

        drawBackArrow(graphics, mouseX, mouseY);
        drawPageArrows(graphics, mouseX, mouseY);

        // Widgets are drawn after the pages, and tooltips after the widgets, so each lies on top
        // of the last.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (view != null) {
            renderTooltips(graphics, mouseX, mouseY);
        }
    }

    /**
     * The tabs of the kinds, the progress bar with its tier marks, and then the grid of species.
     */
    private void renderLeftPage(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        for (Bestiary.Kind tab : Bestiary.Kind.values()) {
            graphics.m_280614_(f_96547_, tabLabel(tab), tabX(tab), y,
                    tab == kind ? 0xFF3E2714 : 0xFF8A7560, false);
            if (tab == kind) {
                graphics.m_280509_(tabX(tab), y + 9, tabX(tab) + f_96547_.m_92852_(tabLabel(tab)), y + 10, 0xFF3E2714);
            }
        }

        // Only called when the view is present.
        BestiaryView.Section section = view.section(kind);
        // Big game is counted as hunted rather than caught.
        small(graphics, Component.m_237110_(kind == Bestiary.Kind.BIG_GAME ? "inocruise.bestiary.progress.hunted" : "inocruise.bestiary.progress", section.known(), section.pages().size()),
                x, y + 15, 0xFF8A7560);

        // The progress bar, with a mark at each tier threshold but the last; paid tiers are lit.
        int total = Math.max(1, section.pages().size());
        // The bar is 112 px with a 110 px inner fill: 9 of 30 known fills 110 * 9 / 30 = 33 px.
        // Multiplying before dividing keeps the integer result from dropping to zero.
        graphics.m_280509_(x, y + BAR_Y, x + 112, y + BAR_Y + BAR_H, 0xFF3C2814);
        graphics.m_280509_(x + 1, y + BAR_Y + 1, x + 1 + 110 * section.known() / total, y + BAR_Y + BAR_H - 1, 0xFF6DBA4A);
        // Marks use the same scale as the fill; the last tier has no mark.
        for (int tier = 0; tier < Bestiary.TIER_PERCENT.length - 1; tier++) {
            int tx = x + 1 + 110 * Bestiary.needed(total, tier) / total;
            graphics.m_280509_(tx, y + BAR_Y - 1, tx + 1, y + BAR_Y + BAR_H + 1, tier < section.tiersPaid() ? 0xFFE0B040 : 0xFF8A7560);
        }

        List<BestiaryView.Page> pages = section.pages();
        int first = page * PER_PAGE;
        for (int i = first; i < Math.min(pages.size(), first + PER_PAGE); i++) {
            BestiaryView.Page one = pages.get(i);
            // Position within the page: the tenth entry of a page (i - first = 9) is at column 3,
            // row 1.
            int cx = x + ((i - first) % COLUMNS) * CELL;
            int cy = y + GRID_Y + ((i - first) / COLUMNS) * CELL;
            if (i == selected) {
                graphics.m_280509_(cx, cy, cx + CELL, cy + CELL, 0x40704A20);
            }
            // Unknown species are drawn as dark silhouettes.
            if (!one.known()) {
                // Tints the icon black at 55% alpha; the colour is reset after each icon so later
                // drawing is not darkened.
                RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 0.55F);
            }
            graphics.m_280480_(new ItemStack(one.item()), cx + 1, cy + 1);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** The selected species: icon, name, level, count, record and where to find it. */
    private void renderRightPage(GuiGraphics graphics, int x, int y) {
        List<BestiaryView.Page> pages = species();
        if (pages.isEmpty()) {
            return;
        }
        // Clamped so an index past the end of a smaller list still shows the last species.
        BestiaryView.Page one = pages.get(Math.min(selected, pages.size() - 1));

        // Pushes, moves to the corner and doubles the scale, so the 16 px icon fills 32 px; the
        // pop restores the matrix.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        if (!one.known()) {
            RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 0.55F);
        }
        graphics.m_280480_(new ItemStack(one.item()), 0, 0);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.m_280168_().m_85849_();

        Component name = one.known() ? Bestiary.pageName(kind, one.item()) : Component.m_237115_("inocruise.bestiary.unknown");
        // The name is wrapped at 74 px and at most two lines are shown.
        List<FormattedCharSequence> nameLines = f_96547_.m_92923_(name, 74);
        int line = y + 2;
        for (FormattedCharSequence part : nameLines.subList(0, Math.min(2, nameLines.size()))) {
            graphics.m_280649_(f_96547_, part, x + 38, line, 0xFF3E2714, false);
            line += 10;
        }
        // The level goes below the name.
        small(graphics, Component.m_237110_("inocruise.bestiary.level", kind.trade().getDisplayName(), one.level()), x + 38, Math.max(line + 1, y + 22), 0xFF8A7560);
        // Below the enlarged icon.
        line = y + 38;

        // Big game is counted as hunted rather than caught.
        String hunted = kind == Bestiary.Kind.BIG_GAME ? ".hunted" : "";
        // Unknown species show "not caught"; known ones show their count, or the count_old line
        // when the count is zero. The ".hunted" key suffix is added for big game, except on
        // count_old.
        Component caught = !one.known()
                ? Component.m_237115_("inocruise.bestiary.not_caught" + hunted)
                : one.count() > 0
                ? Component.m_237110_("inocruise.bestiary.count" + hunted, one.count())
                : Component.m_237115_("inocruise.bestiary.count_old");
        small(graphics, caught, x, line, one.known() ? 0xFF2E7D32 : 0xFF8A7560);
        line += 9;
        // A record is shown only when above zero, with one decimal and Locale.ROOT so the
        // separator is always a point: 12.345 shows as 12.3.
        if (one.best() > 0.0F) {
            small(graphics, Component.m_237110_("inocruise.bestiary.record", String.format(Locale.ROOT, "%.1f", one.best())), x, line, 0xFF3E2714);
            line += 9;
        }
        // Without places to list, the "where" heading is left out too.
        if (one.where().isEmpty()) {
            return;
        }
        line += 4;
        graphics.m_280614_(f_96547_, Component.m_237115_("inocruise.bestiary.where"), x, line, 0xFF3E2714, false);
        line += 11;
        for (Component where : one.where()) {
            // Continuation lines keep the entry's leading indent; the text is drawn at
            // three-quarter scale.
            String text = where.getString();
            // The indent is the pixel width of the entry's leading whitespace; the first wrapped
            // line already carries it in its own text.
            int indent = f_96547_.m_92895_(text.substring(0, text.length() - text.stripLeading().length()));
            // The wrap width leaves room for that indent.
            List<FormattedCharSequence> parts = f_96547_.m_92923_(where, 149 - indent);
            for (int i = 0; i < parts.size(); i++) {
                // Drawing stops for all remaining entries once a line would come within 30 px of
                // the book's bottom edge (182 px tall).
                if (line > top() + 182 - 30) {
                    return;
                }
                FormattedCharSequence part = parts.get(i);
                graphics.m_280168_().m_85836_();
                // Continuation lines are shifted by the indent times 0.75, matching the scaled
                // text.
                graphics.m_280168_().m_252880_(x + (i > 0 ? indent * 0.75F : 0.0F), line, 0.0F);
                graphics.m_280168_().m_85841_(0.75F, 0.75F, 1.0F);
                graphics.m_280649_(f_96547_, part, 0, 0, 0xFF8A7560, false);
                graphics.m_280168_().m_85849_();
                line += 7;
            }
        }
    }

    private void renderTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // A grid hover takes priority; returning keeps the bar tooltip from also showing.
        int cell = cellAt(mouseX, mouseY);
        if (cell >= 0) {
            BestiaryView.Page one = species().get(cell);
            graphics.m_280557_(f_96547_, one.known() ? Bestiary.pageName(kind, one.item()) : Component.m_237115_("inocruise.bestiary.unknown"), mouseX, mouseY);
            return;
        }
        // Same bar rectangle as renderLeftPage, with the hover area widened by 2 px above and
        // below.
        int barX = left() + 22;
        int barY = top() + 14 + BAR_Y;
        if (mouseX >= barX && mouseX < barX + 112 && mouseY >= barY - 2 && mouseY < barY + BAR_H + 2) {
            int paid = view.section(kind).tiersPaid();
            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237115_("inocruise.bestiary.tiers"));
            // Paid tiers are green, the next tier to pay is white, and later tiers are grey.
            for (int tier = 0; tier < Bestiary.TIER_PERCENT.length; tier++) {
                lines.add(Component.m_237110_("inocruise.bestiary.tier_hint", Bestiary.TIER_PERCENT[tier], AkumaAmounts.grouped(Bestiary.TIER_BELLY[tier]), AkumaAmounts.grouped(Bestiary.TIER_XP[tier]), kind.trade().getDisplayName())
                        .m_130940_(tier < paid ? ChatFormatting.GREEN : tier == paid ? ChatFormatting.WHITE : ChatFormatting.GRAY));
            }
            graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
        }
    }

    private static Component tabLabel(Bestiary.Kind tab) {
        return Component.m_237115_("inocruise.bestiary." + tab.key());
    }

    /** x of a tab, shared by drawing and clicking. */
    private int tabX(Bestiary.Kind tab) {
        // Adds the label width plus TAB_GAP for each kind before this one, in enum order.
        int x = left() + 22;
        for (Bestiary.Kind before : Bestiary.Kind.values()) {
            if (before == tab) {
                return x;
            }
            x += f_96547_.m_92852_(tabLabel(before)) + TAB_GAP;
        }
        return x;
    }

    private boolean overTab(double mouseX, double mouseY, Bestiary.Kind tab) {
        // The hit box starts one pixel above the label and is 11 px tall, covering the underline.
        int y = top() + 14;
        return mouseX >= tabX(tab) && mouseX < tabX(tab) + f_96547_.m_92852_(tabLabel(tab))
                && mouseY >= y - 1 && mouseY < y + 10;
    }
}
