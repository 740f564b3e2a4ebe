/*
 * Shows the log book: a tab per section, a progress bar with tier ticks, and a spread-by-spread
 * list of that section's entries, with names hidden until seen. Opening the screen clears the
 * static view and asks the server for it, and receive stores the reply. Until the reply arrives,
 * pages reports one page and the body shows a loading line. Left clicks go first to tabs, then to
 * the page arrows; changing tab returns to the first spread. The village entry gains a count and a
 * hover list, and that tooltip is drawn after everything else.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.BookScreen;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.navigation.LogBook;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.LogBookPackets;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The log book: a tab for each section, with the progress towards its tiers and the entries found so
 * far.
 */
public class LogBookScreen extends BookScreen {

    /**
     * Height in pixels of each entry row.
     */
    private static final int LINE = 9;
    /**
     * Entry rows on the left page, below the progress bar.
     */
    private static final int LEFT_LINES = 12;

    /** Entries that fit on the right page. */
    private static final int RIGHT_LINES = 15;

    /**
     * Static, so every log book screen shares the last reply. It stays null between init and the
     * server's answer.
     */
    @Nullable
    private static LogBook.View view;
    /**
     * The open tab, which starts on LANDS each time a screen is built.
     */
    private LogBook.Section section = LogBook.Section.LANDS;
    /**
     * The most village names the hover list shows before the rest are summed into one line.
     */
    private static final int MOST_NAMES = 14;

    public LogBookScreen(Screen parent) {
        super(Component.m_237115_("inocruise.log_book.title"), parent);
    }

    /** Called when the server answers. */
    public static void receive(LogBook.View received) {
        view = received;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Cleared first, so an earlier reply is not shown while the new one is on its way.
        view = null;
        CruiseNetwork.CHANNEL.sendToServer(new LogBookPackets.Ask());
    }

    /** Entries shown per spread, over both pages. */
    private int perPage() {
        return LEFT_LINES + RIGHT_LINES;
    }

    @Override
    protected int pages() {
        if (view == null) {
            return 1;
        }
        // Ceiling division by 27 entries per spread: 27 entries make 1 spread, 28 make 2, and an
        // empty section still shows 1.
        return Math.max(1, (view.page(this.section).entries().size() + this.perPage() - 1) / this.perPage());
    }

    /** Where each tab's label starts; the tabs are right-aligned to the left page's text edge. */
    private int tabX(LogBook.Section tab) {
        // The left page's text column spans 112 px from left + 22, so end is its right edge.
        int end = this.left() + 22 + 112;
        // Labels are drawn at 0.75 scale, so widths are measured at full size and scaled down.
        // PLACES ends at the column edge, and every other tab sits 8 px left of it, sized by the
        // LANDS label.
        int places = (int) (this.f_96547_.m_92852_(tabLabel(LogBook.Section.PLACES)) * 0.75F);
        return tab == LogBook.Section.PLACES
            ? end - places
            : end - places - 8 - (int) (this.f_96547_.m_92852_(tabLabel(LogBook.Section.LANDS)) * 0.75F);
    }

    /** The width of a tab's label at the small scale. */
    private int tabWidth(LogBook.Section tab) {
        return (int) (this.f_96547_.m_92852_(tabLabel(tab)) * 0.75F);
    }

    private static Component tabLabel(LogBook.Section tab) {
        return Component.m_237115_("inocruise.log_book." + tab.key());
    }

    private boolean overTab(double mouseX, double mouseY, LogBook.Section tab) {
        // The hit box pads the scaled label by 1 px on each side and runs from 2 px above the
        // label's top to 8 px below it.
        int ty = this.top() + 16;
        return mouseX >= this.tabX(tab) - 1
            && mouseX < this.tabX(tab) + this.tabWidth(tab) + 1
            && mouseY >= ty - 2
            && mouseY < ty + 8;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (LogBook.Section tab : LogBook.Section.values()) {
                // The open tab is skipped, so a click on it falls through to the arrows and then
                // to super.
                if (tab != this.section && this.overTab(mouseX, mouseY, tab)) {
                    this.section = tab;
                    // The page resets because the new section may have fewer spreads.
                    this.page = 0;
                    return true;
                }
            }
            if (this.clickArrows(mouseX, mouseY)) {
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<Component> hovered = null;
        this.m_280273_(graphics);
        int x = this.left();
        int y = this.top();

        this.drawBook(graphics);

        graphics.m_280614_(this.f_96547_, this.f_96539_, x + 22, y + 14, 0xFF3E2714, false);

        for (LogBook.Section tab : LogBook.Section.values()) {
            boolean current = tab == this.section;
            int colour = current ? 0xFF3E2714 : this.overTab(mouseX, mouseY, tab) ? 0xFF2E7D32 : 0xFF8A7560;
            small(graphics, tabLabel(tab), this.tabX(tab), y + 16, colour);
            if (current) {
                graphics.m_280509_(this.tabX(tab), y + 23, this.tabX(tab) + this.tabWidth(tab), y + 24, 0xFF3E2714);
            }
        }

        if (view == null) {
            small(graphics, Component.m_237115_("inocruise.bestiary.loading"), x + 22, y + 28, 0xFF8A7560);
        } else {
            LogBook.Page book = view.page(this.section);
            // At least 1, so the bar and tick maths never divide by zero on an empty section.
            int total = Math.max(1, book.entries().size());
            small(graphics, Component.m_237110_(
                "inocruise.log_book.progress." + this.section.key(), book.known(), book.entries().size()), x + 22, y + 26, 0xFF8A7560);

            int barY = y + 34;
            graphics.m_280509_(x + 22, barY, x + 22 + 112, barY + 5, 0xFF3C2814);
            // The fill sits inside a 1 px border and is at most 110 px. For example, 5 of 20
            // entries known gives 110 × 5 / 20 = 27 px.
            graphics.m_280509_(x + 22 + 1, barY + 1, x + 22 + 1 + (112 - 2) * book.known() / total,
                barY + 4, 0xFF6DBA4A);
            // A tick at each tier's threshold, gold once that tier is paid.
            for (int tier = 0; tier < Bestiary.TIER_PERCENT.length - 1; ++tier) {
                // Uses the same scale as the fill. The loop stops one short of TIER_PERCENT's
                // length, so the last tier gets no tick.
                int tx = x + 22 + 1 + (112 - 2) * Bestiary.needed(total, tier) / total;
                graphics.m_280509_(tx, barY - 1, tx + 1, barY + 6, tier < book.tiersPaid() ? 0xFFE0B040 : 0xFF8A7560);
            }

            List<ResourceLocation> shown = new ArrayList<>(book.entries());
            int first = this.page * this.perPage();
            // Shows up to 27 entries from this spread's start, stopping early on a last, partly
            // filled spread.
            for (int i = 0; i < this.perPage() && first + i < shown.size(); ++i) {
                ResourceLocation id = shown.get(first + i);
                boolean seen = book.seen().contains(id.toString());
                Component name = seen ? this.section.name(id) : Component.m_237115_("inocruise.bestiary.unknown");
                // The first entries fill the left page below the bar; the rest go on the right page.
                int lx = i < LEFT_LINES ? x + 22 : x + 156;
                // Left rows start at y + 46, under the bar, and right rows start at y + 14. For
                // example, index 13 lands on the right page at y + 14 + 9 = y + 23.
                int ly = i < LEFT_LINES ? y + 46 + i * LINE : y + 14 + (i - LEFT_LINES) * LINE;
                // The village entry carries a count, and hovering it lists the villages found.
                boolean villages = seen && this.section == LogBook.Section.PLACES
                    && id.equals(LogBook.VILLAGE) && !view.villages().isEmpty();
                if (villages) {
                    name = Component.m_237110_("inocruise.log_book.villages.count", name, view.villages().size());
                    // The hover box is the column's 112 px width and one line tall, shifted up 1
                    // px.
                    if (mouseX >= lx && mouseX < lx + 112 && mouseY >= ly - 1 && mouseY < ly + LINE - 1) {
                        hovered = villageNames();
                    }
                }
                // Names too long for the column are cut short.
                String text = this.f_96547_.m_92834_(name.getString(), 149);
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(lx, ly, 0);
                graphics.m_280168_().m_85841_(0.75F, 0.75F, 1);
                graphics.m_280056_(this.f_96547_, text, 0, 0, seen ? 0xFF2E7D32 : 0xFF8A7560, false);
                graphics.m_280168_().m_85849_();
            }
        }

        this.drawBackArrow(graphics, mouseX, mouseY);
        this.drawPageArrows(graphics, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Drawn last so the tooltip sits over the page.
        if (hovered != null) {
            graphics.m_280666_(this.f_96547_, hovered, mouseX, mouseY);
        }
    }

    /** The villages found, newest first, with a line given over to how many more. */
    private static List<Component> villageNames() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("inocruise.log_book.villages").m_130940_(ChatFormatting.GOLD));
        // Only reached from the branch that has already checked view is set.
        List<Component> all = view.villages();
        // Walks from the list's end, so the last-added villages come first. It stops once the list
        // holds the title and 14 names.
        for (int i = all.size() - 1; i >= 0 && lines.size() <= MOST_NAMES; --i) {
            lines.add(all.get(i));
        }
        // For example, 20 villages give the title, the 14 newest names, then a line for 6 more.
        if (all.size() > MOST_NAMES) {
            lines.add(Component.m_237110_("inocruise.log_book.villages.more", all.size() - MOST_NAMES).m_130940_(ChatFormatting.GRAY));
        }
        return lines;
    }
}
