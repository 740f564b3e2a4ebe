/*
 * Shows one Judge's fishing tournament from a Show packet and lets the player send the catch in
 * hand to be measured. show() closes, refreshes or opens the note; a refresh swaps the packet and
 * calls m_232761_, which rebuilds the widgets through m_7856_, so the measure button is re-added
 * only while no entry is measured and is re-enabled through refresh(). held() and ofTheDay()
 * together decide both the button's state and the medal preview drawn for the fish in hand.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.TournamentPackets;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.tournament.TournamentEvent;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The tournament note: the catch of the day, the size each medal takes, the rules, the leader,
 * and your own entry or the catch in hand.
 * <p>
 * The button on it sends the held catch to the Judge to be measured.
 */
public class TournamentScreen extends NoteScreen {
    /**
     * Signed ARGB colours; LACKING_INK also marks a missing medal and a fish that is not of the
     * day.
     */
    private static final int GOLD_INK = -7710208;
    private static final int SILVER_INK = -10591120;
    private static final int BRONZE_INK = -7714270;
    private static final int LACKING_INK = -5952994;

    public static final int WIDTH = 344;
    /** The catch of the day, the tiers and rules, then yours. */
    public static final int HEIGHT = 173;

    /**
     * Offsets from y0: the tier block ends at TIERS_Y + 5 * LINE + 4 = 113, which stays above
     * YOURS_Y at 125.
     */
    public static final int CATCH_Y = 26;
    public static final int TIERS_Y = 54;
    public static final int LINE = 11;
    public static final int YOURS_Y = 125;
    public static final int BUTTON_WIDTH = 60;

    /**
     * Kept apart from the packet and fixed at construction, so show() still matches the same Judge
     * after the packet is replaced.
     */
    private final int judge;
    private TournamentPackets.Show tournament;

    @Nullable
    private PlankButton measure;
    private int x0;
    private int y0;

    public TournamentScreen(TournamentPackets.Show tournament) {
        super(Component.m_237115_("inocruise.tournament.title"));
        this.judge = tournament.judge();
        this.tournament = tournament;
    }

    /** Opens, or refreshes in place the open note of the same Judge; an update marked up to date opens nothing. */
    public static void show(TournamentPackets.Show tournament) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A note open for another Judge does not count as open, so it is replaced by a new screen
        // rather than refreshed.
        var open = minecraft.f_91080_ instanceof TournamentScreen up && up.judge == tournament.judge();
        // Event 0 stands for no tournament to show: an open note closes, and otherwise nothing
        // opens.
        if (tournament.event() == 0) {
            if (open)
                minecraft.m_91152_(null);
        } else if (open) {
            var up = (TournamentScreen) minecraft.f_91080_;
            up.tournament = tournament;
            // The packet is swapped before the rebuild so m_7856_ sees the new measured value and
            // can drop the button.
            up.m_232761_();
        } else if (!tournament.upToDate())
            minecraft.m_91152_(new TournamentScreen(tournament));
    }

    public TournamentPackets.Show tournament() {
        return tournament;
    }

    @Nullable
    public PlankButton measureButton() {
        return measure;
    }

    /** Whether you have already had a catch measured. */
    private boolean entered() {
        // A measured size of zero or less counts as no entry yet.
        return tournament.measured() > 0;
    }

    /** The main-hand stack when it is the tournament's kind of fish, else empty. */
    @SuppressWarnings("null")
    private ItemStack held() {
        // With no client player the stack is empty, which leaves the measure button disabled.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null)
            return ItemStack.f_41583_;
        var hand = this.f_96541_.f_91074_.m_21205_();
        // The air check matters because an empty hand holds air and would otherwise match a
        // tournament that has no kind of fish.
        return tournament.of() != Items.f_41852_ && hand.m_41720_() == tournament.of() ? hand : ItemStack.f_41583_;
    }

    /** Whether the stack is marked for this event and this player. */
    @SuppressWarnings("null")
    private boolean ofTheDay(ItemStack stack) {
        return this.f_96541_ != null && this.f_96541_.f_91074_ != null
                && FishingTournament.marked(stack, tournament.event(), this.f_96541_.f_91074_.m_20148_());
    }

    @Override
    @SuppressWarnings("null")
    protected void m_7856_() {
        // Centres the fixed-size note; the integer division rounds an odd margin down.
        x0 = (this.f_96543_ - WIDTH) / 2;
        y0 = (this.f_96544_ - HEIGHT) / 2;
        // Cleared first so that, once entered, measureButton() returns null instead of a button
        // from an earlier build.
        measure = null;
        // Only the Judge's id is sent; nothing about the held fish travels with the request.
        if (!entered())
            measure = m_142416_(new PlankButton(x0 + WIDTH - 13 - BUTTON_WIDTH, y0 + YOURS_Y + 1, BUTTON_WIDTH, 20,
                    Component.m_237115_("inocruise.tournament.measure"), pressed -> CruiseNetwork.CHANNEL.sendToServer(new TournamentPackets.Enter(judge))));
        // Must come after the button is added, or its enabled state would never be set.
        refresh();
    }

    /** The measure button is active only with a marked catch of the day in hand. */
    protected void refresh() {
        if (measure != null) {
            ItemStack held = held();
            // The empty check comes first, so the mark is only read for a real stack.
            measure.f_93623_ = !held.m_41619_() && ofTheDay(held);
        }
    }

    /** A medal's ink; no medal draws in the lacking ink. */
    private static int ink(FishingTournament.Tier tier) {
        // Covers all four tiers, so the switch needs no default.
        return switch (tier) {
            case GOLD -> GOLD_INK;
            case SILVER -> SILVER_INK;
            case BRONZE -> BRONZE_INK;
            case NONE -> LACKING_INK;
        };
    }

    private static Component medal(FishingTournament.Tier tier) {
        // For example a tier whose key is gold reads inocruise.contest.medal.gold.
        return Component.m_237115_("inocruise.contest.medal." + tier.key());
    }

    @SuppressWarnings("null")
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        sheet(graphics, x0, y0, WIDTH, HEIGHT);
        title(graphics, x0, y0);

        // Text starts past the 22-pixel slot plus a 4-pixel gap, at x0 + 39.
        int left = x0 + 13;
        int textX = left + 22 + 4;
        ItemStack hovered = ItemStack.f_41583_;
        Component kind = tournament.of().m_41466_();

        // The catch of the day.
        int y = y0 + CATCH_Y;
        ItemStack of = new ItemStack(tournament.of());
        slot(graphics, left, y);
        graphics.m_280480_(of, left + 3, y + 3);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.catch", kind), textX, y + 3, -11915754, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise.tournament.of_the_day"), textX, y + 13, -9547726, false);
        // The hover box is the 22 by 22 slot; the stack is handed to renderOver for its tooltip.
        if (mouseX >= left && mouseX < left + 22 && mouseY >= y && mouseY < y + 22)
            hovered = of;

        // The size each medal takes.
        y = y0 + TIERS_Y;
        // Each medal line shows that tier's size threshold from the packet, converted by
        // TournamentEvent.cm, one LINE apart.
        graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.tier.gold", TournamentEvent.cm(tournament.gold())), left, y, GOLD_INK, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.tier.silver", TournamentEvent.cm(tournament.silver())), left, y + LINE, SILVER_INK, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.tier.bronze", TournamentEvent.cm(tournament.bronze())), left, y + 2 * LINE, BRONZE_INK, false);

        // The rules.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise.tournament.rule"), left, y + 3 * LINE + 2, -9547726, false);
        // The rules sit 2 pixels lower than the plain line spacing to part them from the tiers.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise.tournament.trophy_rule"), left, y + 4 * LINE + 2, -9547726, false);

        // The current leader, if any.
        graphics.m_280614_(this.f_96547_, tournament.leader().isEmpty()
                ? Component.m_237115_("inocruise.tournament.leader.none")
                : Component.m_237110_("inocruise.tournament.leader", TournamentEvent.cm(tournament.leaderSize()), tournament.leader()), left, y + 5 * LINE + 4, -11915754, false);

        // You: your entry once measured, otherwise the catch in hand or a line asking for one.
        y = y0 + YOURS_Y;
        slot(graphics, left, y);
        if (entered()) {
            // The medal comes from the tier the packet reports, not from recomputing the measured
            // size.
            FishingTournament.Tier tier = FishingTournament.Tier.of(tournament.tier());
            // Draws the day's kind of fish, not the stack that was measured.
            graphics.m_280480_(of, left + 3, y + 3);
            graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.entered", TournamentEvent.cm(tournament.measured())), textX, y + 3,
                    -11915754, false);
            graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.judged", medal(tier)), textX, y + 13, ink(tier), false);
        } else {
            ItemStack fish = held();
            if (fish.m_41619_())
                graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.hold", kind), textX, y + 7, -9547726, false);
            else {
                // The size is shown for any fish of the right kind, marked or not.
                float size = FishItem.getSize(fish);
                graphics.m_280480_(fish, left + 3, y + 3);
                graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.yours", TournamentEvent.cm(size)), textX, y + 3, -11915754, false);
                if (ofTheDay(fish)) {
                    // A marked catch gets a preview: tierOf turns its size into the medal it would
                    // earn.
                    FishingTournament.Tier tier = tournament.tierOf(size);
                    graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.tournament.would", medal(tier)), textX, y + 13, ink(tier), false);
                } else
                    graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise.tournament.not_of_the_day"), textX, y + 13, LACKING_INK, false);
                if (mouseX >= left && mouseX < left + 22 && mouseY >= y && mouseY < y + 22)
                    hovered = fish;
            }
        }

        // Placed 28 pixels under YOURS_Y, just below the 22-pixel slot.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise.tournament.footer"), left, y0 + YOURS_Y + 28, -9547726, false);

        // No note is passed, so only item tooltips appear on this screen.
        renderOver(graphics, mouseX, mouseY, partialTick, hovered, null);
    }
}
