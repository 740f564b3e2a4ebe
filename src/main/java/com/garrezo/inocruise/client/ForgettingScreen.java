/*
 * Lists every registered profession sorted by display name, previews the selected one with its
 * icon, perks and a warning, and sends a choose packet to the server only on a second press of the
 * button. Screen init rebuilds the list and the button, and `refreshButton` keeps the button's
 * label and active state in step with `selected` and `confirming`. Clicking a row changes
 * `selected` and drops any pending confirmation. The wheel moves `scroll`, which is shared by
 * drawing and hit-testing so the rows clicked are the rows shown.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.client.BookScreen;
import com.garrezo.akumalib.client.ProfessionIcons;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.ForgettingPackets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The Forgetting page.
 *
 * <p>A list of every profession on the left, each with its icon, a preview of the selected one on the
 * right, and a button that switches to it after a confirming second press.</p>
 */
public class ForgettingScreen extends BookScreen {

    /**
     * Height in pixels of one list row; both drawing and `rowAt` step by it.
     */
    private static final int ROW = 11;
    /**
     * Gap from the list title down to the first row.
     */
    private static final int LIST_Y = 13;
    /**
     * How many rows fit on the page at once; `scroll` is clamped so the last page still fills it.
     */
    private static final int ROWS = 11;
    private static final int BUTTON_H = 18;
    // The perks list ends well above the button so the whole of it stays readable.
    private static final int PERKS_BOTTOM = 112;

    /**
     * `selected` indexes this sorted list, with -1 meaning none; `current` is the player's chosen
     * profession, or null when there is none or no player.
     */
    private final List<Profession> professions = new ArrayList<>();
    @Nullable
    private Profession current;
    private int selected = -1;
    private int scroll;
    /**
     * Set by the first press and cleared whenever a row is picked, so the packet goes out only
     * after two presses on the same selection.
     */
    private boolean confirming;
    private PlankButton forget;

    public ForgettingScreen() {
        super(Component.m_237115_("inocruise.forgetting.title"), null);
    }

    /** Whether the local player's professions are in crew mode. */
    public static boolean crewMode() {
        // False when there is no local player, as on the title screen.
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null && AkumaProfessions.getMode(minecraft.f_91074_) == ProfessionMode.CREW;
    }

    /** Shows the page in place of the current screen. */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new ForgettingScreen());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Rebuilt on every init; `selected` is kept as an index when already set, so it keeps its
        // position in the re-sorted list.
        professions.clear();
        professions.addAll(AkumaProfessionRegistry.all());
        professions.sort(Comparator.comparing(p -> p.getDisplayName().getString()));
        // Null if the client or its player is missing, which leaves every profession eligible.
        current = (f_96541_ != null && f_96541_.f_91074_ != null)
                ? AkumaProfessions.getChosen(f_96541_.f_91074_).orElse(null)
                : null;
        // Start on the first profession that isn't the current one.
        if (selected < 0) {
            // With [A, B, C] and current A this picks 1; if the only profession is the current
            // one, `selected` stays -1 and the button stays blank.
            for (int i = 0; i < professions.size(); i++) {
                if (professions.get(i) != current) {
                    selected = i;
                    break;
                }
            }
        }

        // The button's top is at top()+140 (182 minus 18 minus 24); the warning in `renderChoice`
        // is stacked to end 3 pixels above it.
        forget = m_142416_(new PlankButton(left() + 156, top() + 182 - BUTTON_H - 24, 112, BUTTON_H,
                Component.m_237119_(), button -> press()));
        // Has to run after `forget` is assigned, since it writes to the button.
        refreshButton();
    }

    @Nullable
    private Profession selected() {
        // Any out-of-range index, including -1, reads as no selection.
        return selected >= 0 && selected < professions.size() ? professions.get(selected) : null;
    }

    private void press() {
        Profession chosen = selected();
        // Guards the same cases that leave the button inactive.
        if (chosen == null || chosen == current) {
            return;
        }
        if (!confirming) {
            confirming = true;
            refreshButton();
            return;
        }
        // Sends only the profession id, then closes the page.
        CruiseNetwork.CHANNEL.sendToServer(new ForgettingPackets.Choose(chosen.getId()));
        m_7379_();
    }

    private void refreshButton() {
        Profession chosen = selected();
        // Inactive when nothing is selected or the selection is already the player's profession;
        // the label is empty only when nothing is selected.
        forget.f_93623_ = chosen != null && chosen != current;
        forget.m_93666_(chosen == null ? Component.m_237119_()
                : confirming ? Component.m_237115_("inocruise.forgetting.confirm")
                : Component.m_237110_("inocruise.forgetting.become", chosen.getDisplayName()));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The back arrow is tested before the rows; other buttons and clicks fall through to the
        // parent handler.
        if (button == 0) {
            if (overArrow(mouseX, mouseY, backArrowX(), arrowY())) {
                m_7379_();
                return true;
            }
            int row = rowAt(mouseX, mouseY);
            if (row >= 0) {
                selected = row;
                confirming = false; // A new selection needs its own confirmation.
                refreshButton();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Moves one row per wheel event whatever its size, up for positive delta; with 15
        // professions the offset runs from 0 to 4.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, Math.max(0, professions.size() - ROWS));
        return true;
    }

    /**
     * Hit area is 112 pixels wide from left()+22 and starts at the first row; with mouseY 25
     * pixels below it, row is 2 and the index is scroll+2.
     */
    private int rowAt(double mouseX, double mouseY) {
        int x = left() + 22;
        int y = top() + 14 + LIST_Y;
        if (mouseX < x || mouseX >= x + 112 || mouseY < y) {
            return -1;
        }
        int row = (int) ((mouseY - y) / ROW);
        int index = scroll + row;
        // Past the last visible row or past the end of the list gives -1.
        return row >= ROWS || index >= professions.size() ? -1 : index;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn in order background, book, list, preview, arrow, then the parent's widgets, so the
        // button sits on top.
        m_280273_(g);
        int x = left();
        int y = top();
        drawBook(g);

        renderList(g, x + 22, y + 14, mouseX, mouseY);
        renderChoice(g, x + 156, y + 14);
        drawBackArrow(g, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderList(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, x, y, 0xFF3E2714, false);
        int hovered = rowAt(mouseX, mouseY);
        for (int row = 0; row < ROWS && scroll + row < professions.size(); row++) {
            int index = scroll + row;
            Profession profession = professions.get(index);
            int rowY = y + LIST_Y + row * ROW;
            // The selected row takes precedence and gets the darker tint; the hovered one gets
            // half its alpha.
            if (index == selected) {
                g.m_280509_(x - 2, rowY - 1, x + 112, rowY + ROW - 1, 0x40704A20);
            } else if (index == hovered) {
                g.m_280509_(x - 2, rowY - 1, x + 112, rowY + ROW - 1, 0x20704A20);
            }

            // The profession's icon, scaled down to the row.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, rowY, 0);
            // Shrinks the icon to five-eighths; the name starts 13 pixels to the right.
            g.m_280168_().m_85841_(0.625f, 0.625f, 1f);
            ProfessionIcons.render(g, profession, 0, 0);
            g.m_280168_().m_85849_();

            boolean now = profession == current;
            Component name = now ? Component.m_237110_("inocruise.forgetting.current", profession.getDisplayName())
                    : profession.getDisplayName();
            // Names are trimmed to 90 pixels; the current profession is shown in the lighter
            // colour with its label.
            g.m_280056_(f_96547_, f_96547_.m_92834_(name.getString(), 90), x + 13, rowY + 1,
                    now ? 0xFF8A7560 : 0xFF3E2714, false);
        }
        // Arrows mark rows hidden above or below the visible eleven.
        if (scroll > 0) {
            g.m_280056_(f_96547_, "\u25b2", x + 112 - 7, y + LIST_Y, 0xFF8A7560, false);
        }
        if (scroll + ROWS < professions.size()) {
            g.m_280056_(f_96547_, "\u25bc", x + 112 - 7, y + LIST_Y + (ROWS - 1) * ROW, 0xFF8A7560, false);
        }
    }

    private void renderChoice(GuiGraphics g, int x, int y) {
        Profession chosen = selected();
        if (chosen == null) {
            return;
        }

        // The selected profession's icon, drawn large.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        // Drawn at one and a half times size; the name sits 28 pixels to the right, 8 down.
        g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        ProfessionIcons.render(g, chosen, 0, 0);
        g.m_280168_().m_85849_();

        g.m_280614_(f_96547_, chosen.getDisplayName(), x + 28, y + 8, 0xFF3E2714, false);

        int line = y + 30;
        g.m_280614_(f_96547_, Component.m_237115_("akumalib.page.perks"), x, line, 0xFF3E2714, false);
        line += ROW;
        // Each perk text is built from its level and wrapped to 149 pixels, 7 pixels per line,
        // with a 1-pixel gap after each perk.
        for (Profession.Perk perk : chosen.getPerks()) {
            Component text = Component.m_237110_("akumalib.page.perk", perk.level(),
                    perk.text().apply(perk.level()));
            for (FormattedCharSequence part : f_96547_.m_92923_(text, 149)) {
                // Stops only this perk's lines, so later perks skip their lines too once past the
                // limit.
                if (line > top() + PERKS_BOTTOM) {
                    break;
                }
                small(g, part, x, line, 0xFF8A7560);
                line += 7;
            }
            line += 1;
        }

        // The warning, laid out upward from just above the button.
        int warningY = top() + 182 - BUTTON_H - 24 - 3;
        List<FormattedCharSequence> warning = f_96547_.m_92923_(
                Component.m_237115_("inocruise.forgetting.warning"), 149);
        warningY -= warning.size() * 7;
        for (FormattedCharSequence part : warning) {
            small(g, part, x, warningY, 0xFFB02020);
            warningY += 7;
        }
    }
}
