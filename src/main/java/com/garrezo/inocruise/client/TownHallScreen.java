/*
 * Shows one village's town hall as a two-column note page built from a TownHallPackets.Show
 * snapshot: section names on the left, wrapped paragraphs of the selected section on the right.
 * The layout pass works out which actions and plot purchases apply, grows the sheet to fit the
 * tallest section, and creates buttons that each send an Act packet carrying the mayor and an
 * action number to the server. refresh() then shows or hides those buttons for the section being
 * read, and clicking a section row switches it. show() either updates an already open page for the
 * same mayor in place or opens a new one.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.TownHallPackets;
import com.garrezo.inocruise.village.HiredGuards;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillageSieges;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The town hall page: a list of sections on the left, the section being read on the right,
 * and the village's actions under the flag and plots sections.
 */
public class TownHallScreen extends NoteScreen {
    /**
     * Page width, and the smallest page height; the real height is worked out in the layout pass
     * and kept in tall.
     */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 120;

    /**
     * Width of the section column; FIRST_Y is the offset of both the first section row and the
     * first text line, PITCH the spacing between section rows.
     */
    private static final int LIST = 76;
    private static final int FIRST_Y = 28;
    private static final int PITCH = 14;
    private static final String KEY = "inocruise.town_hall.";

    /**
     * Positions here are section indices; plots sits last so that count() can hide it simply by
     * dropping the final entry.
     */
    private static final String[] SECTIONS = {"village", "presence", "flag", "you", "plots"};
    /**
     * The index into this array is the action number sent to the server; numbers from 12 up are
     * plot purchases, which lie beyond this array and get their own label.
     */
    private static final String[] ACTIONS = {
            "by_trust", "by_fear", "give_back", "collect", "threaten",
            "earn_trust", "assault", "siege", "call_off", "where",
            "hire", "send_away"
    };
    /**
     * FLAG and PLOTS must match the positions of "flag" and "plots" in SECTIONS.
     */
    public static final int FLAG = 2;
    public static final int PLOTS = 4;

    /** Wrapped-line pitch and the gap after each paragraph. */
    private static final int LINE = 10;
    private static final int GAP = 5;
    /**
     * Button height; button rows are laid out 22 apart, which leaves 2 between rows.
     */
    private static final int BUTTON = 20;

    /**
     * Replaced by show() when a fresh snapshot for the same mayor arrives.
     */
    private TownHallPackets.Show village;
    /**
     * Index of the selected section; it survives a rebuild and is only reset when it falls outside
     * count().
     */
    private int reading;
    private int left;
    private int top;
    private int tall = HEIGHT;
    /**
     * Parallel to actions: button i stands for actions.get(i).
     */
    private final List<PlankButton> buttons = new ArrayList<>();
    /** Which ACTIONS entry each button stands for. */
    private List<Integer> actions = List.of();
    /**
     * Parallel to plotActions, in the same way.
     */
    private final List<PlankButton> plotButtons = new ArrayList<>();
    private List<Integer> plotActions = List.of();

    /**
     * Villages that aren't towns lose the last section, so they show 4 sections instead of 5.
     */
    private int count() { return village.town() ? SECTIONS.length : SECTIONS.length - 1; }

    /** Buy-plot for each free plot (action 12 + plot index), offered only while the player holds none. */
    public List<Integer> plotActions() {
        // Plot state 0 is free, 1 is the viewer's and any other value is taken. For example,
        // states [0, 2, 0] with none at 1 give [12, 14]; if any plot has state 1, the list stays
        // empty.
        List<Integer> out = new ArrayList<>();
        List<TownHallPackets.PlotRow> plots = village.plots();
        if (plots.stream().noneMatch(plot -> plot.state() == 1)) {
            for (int i = 0; i < plots.size(); i++) {
                if (plots.get(i).state() == 0) {
                    out.add(12 + i);
                }
            }
        }
        return out;
    }

    public TownHallScreen(TownHallPackets.Show village) {
        // The title is translated with the village name and its hall look as arguments.
        super(Component.m_237110_(KEY + "title", new Object[]{village.name(), village.look().hall()}));
        this.village = village;
    }

    public static void show(TownHallPackets.Show village) {
        Minecraft minecraft = Minecraft.m_91087_();
        // When a page for the same mayor is open, the snapshot is swapped and the widgets are
        // rebuilt, so actions, plot buttons and height follow the new data while the selected
        // section is kept.
        if (minecraft.f_91080_ instanceof TownHallScreen open && open.village.mayor() == village.mayor()) {
            /* Refresh the open page in place. */
            open.village = village;
            open.m_232761_();
        } else if (!village.upToDate()) {
            minecraft.m_91152_(new TownHallScreen(village));
        }
    }

    /**
     * Width of the text column, used both for wrapping and for sizing buttons.
     */
    private int textWidth() { return 190; }

    /** Which ACTIONS buttons apply to this village right now. */
    public List<Integer> actions() {
        TownHallPackets.Show v = village;
        List<Integer> out = new ArrayList<>();
        if (!v.held()) {
            if (v.byTrust() == VillageHolds.Refusal.NONE || v.byTrust() == VillageHolds.Refusal.UNTRUSTED) {
                out.add(0);
            }
            if (v.byFear() == VillageHolds.Refusal.NONE || v.byFear() == VillageHolds.Refusal.UNFEARED) {
                out.add(1);
            }
            if (v.byForce() == VillageAssaults.Refusal.NONE || v.byForce() == VillageAssaults.Refusal.GARRISON
                    || v.byForce() == VillageAssaults.Refusal.TOO_SOON) {
                out.add(6);
            }
            if (v.presence().occupied()) {
                out.add(9);
            }
        } else if (v.mine() == 2) {
            if (v.coffer() > 0) out.add(3);
            if (v.again()) out.add(4);
            if (v.earn()) out.add(5);
            if (!v.town() && v.guards() < HiredGuards.MOST) out.add(10);
            if (v.guards() > 0) out.add(11);
            out.add(2);
        }
        /* A village held by others can be besieged, or a running siege called off. */
        if (v.held() && v.mine() == 0) {
            VillageSieges.Refusal why = v.bySiege();
            if (v.callOff()) {
                out.add(8);
            } else if (v.siege() < 0 && (why == VillageSieges.Refusal.NONE
                    || why == VillageSieges.Refusal.SPARED
                    || why == VillageSieges.Refusal.TOO_SOON
                    || why == VillageSieges.Refusal.ELSEWHERE
                    || why == VillageSieges.Refusal.RAIDED)) {
                out.add(7);
            }
        }
        return out;
    }

    /** Whether a listed action's button can be pressed. */
    private boolean open(int action) {
        return action == 0 ? village.byTrust() == VillageHolds.Refusal.NONE
                : action == 6 ? village.byForce() == VillageAssaults.Refusal.NONE
                : action == 7 ? village.bySiege() == VillageSieges.Refusal.NONE
                : action == 3 || action == 2 ? village.siege() < 0
                : action != 1 || village.byFear() == VillageHolds.Refusal.NONE;
    }

    @Override
    protected void m_7856_() {
        // Centres the page horizontally; the vertical position waits until the height is known.
        left = (f_96543_ - WIDTH) / 2;

        actions = actions();
        // Two buttons per row, rounded up: 5 actions give 3 rows.
        int rows = (actions.size() + 1) / 2;
        int most = 0;
        plotActions = plotActions();
        for (int i = 0; i < count(); i++) {
            // The flag section reserves 22 per button row plus 5, and plots reserves 27 for its
            // single row of buy buttons. Each paragraph then costs its wrapped lines times LINE
            // plus GAP, matching how render() advances.
            int lines = i == FLAG ? rows * 22 + 5
                    : i == PLOTS && !plotActions.isEmpty() ? 27
                    : 0;
            for (Component paragraph : paragraphs(i)) {
                lines += f_96547_.m_92923_(paragraph, textWidth()).size() * LINE + GAP;
            }
            most = Math.max(most, lines);
        }
        // Adds 13 of bottom margin under the tallest section. For example, a tallest section of
        // 100 gives max(120, 28 + 100 + 13) = 141.
        tall = Math.max(HEIGHT, FIRST_Y + most + 13);
        top = (f_96544_ - tall) / 2;

        buttons.clear();
        // Start of the text column: margin 13, section list 76, then 8 past the dividing rule
        // drawn in render().
        int x = left + 13 + LIST + 8;
        // Two columns 6 apart: (190 - 6) / 2 = 92 wide each.
        int wide = (textWidth() - 6) / 2;
        for (int i = 0; i < actions.size(); i++) {
            int action = actions.get(i);
            // Rows stack up from the bottom. For row r, y = bottom - 13 - (rows - r) * 22 + 2, so
            // the last row starts at bottom - 33 and its 20-high button ends exactly 13 above the
            // page bottom.
            int y = top + tall - 13 - (rows - i / 2) * 22 + 2;
            // The press handler reads village.mayor() when pressed, so it uses the current
            // snapshot.
            buttons.add(m_142416_(new PlankButton(x + (i % 2) * (wide + 6), y, wide, BUTTON,
                    Component.m_237115_(KEY + "action." + ACTIONS[action]),
                    button -> CruiseNetwork.CHANNEL.sendToServer(
                            new TownHallPackets.Act(village.mayor(), action)))));
        }
        plotButtons.clear();
        for (int i = 0; i < plotActions.size(); i++) {
            int action = plotActions.get(i);
            TownHallPackets.PlotRow plot = village.plots().get(action - 12);
            // Three buttons across: (190 - 8) / 3 = 60 wide, 4 apart.
            int each = (textWidth() - 8) / 3;
            // Plot buttons sit directly below the plots text, whose height is summed the same way
            // as in the sizing loop.
            int y = top + FIRST_Y;
            for (Component paragraph : paragraphs(PLOTS)) {
                y += f_96547_.m_92923_(paragraph, textWidth()).size() * LINE + GAP;
            }
            plotButtons.add(m_142416_(new PlankButton(x + i * (each + 4), y, each, BUTTON,
                    Component.m_237110_(KEY + "action.buy_plot",
                            new Object[]{action - 12 + 1, plot.x(), plot.z()}),
                    button -> CruiseNetwork.CHANNEL.sendToServer(
                            new TownHallPackets.Act(village.mayor(), action)))));
        }
        // A section can disappear when a village stops being a town, so an out-of-range selection
        // falls back to the first section.
        if (reading >= count()) reading = 0;
        refresh();
    }

    /**
     * Must run after the selection changes or the buttons are rebuilt. Action buttons show only on
     * the flag section and are pressable only where open() allows; plot buttons show and are
     * pressable only on the plots section.
     */
    protected void refresh() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).f_93624_ = reading == FLAG;
            buttons.get(i).f_93623_ = reading == FLAG && open(actions.get(i));
        }
        for (PlankButton button : plotButtons) {
            button.f_93624_ = reading == PLOTS;
            button.f_93623_ = reading == PLOTS;
        }
    }

    /** Center of an action's button, or null if the action isn't listed. */
    public int[] button(int action) {
        // Action numbers 0 to 11 and plot numbers from 12 never overlap, so at most one lookup
        // succeeds.
        int index = actions.indexOf(action);
        int plot = plotActions.indexOf(action);
        if (index < 0 && plot < 0) return null;
        PlankButton target = index >= 0 ? buttons.get(index) : plotButtons.get(plot);
        return new int[] {
                target.m_252754_() + target.m_5711_() / 2,
                target.m_252907_() + target.m_93694_() / 2
        };
    }
    /**
     * True only when the action's button is both shown and pressable, so it also depends on which
     * section is being read.
     */
    public boolean canAsk(int action) {
        int index = actions.indexOf(action);
        int plot = plotActions.indexOf(action);
        if (plot >= 0) return plotButtons.get(plot).f_93624_ && plotButtons.get(plot).f_93623_;
        return index >= 0 && buttons.get(index).f_93624_ && buttons.get(index).f_93623_;
    }
    public TownHallPackets.Show village() { return village; }
    public int sections() { return count(); }
    public int reading() { return reading; }
    public int tall() { return tall; }
    /**
     * A point inside a section row: 12 right of and 4 below the row's label origin.
     */
    public int[] section(int index) {
        return new int[] { left + 13 + 12, top + FIRST_Y + index * PITCH + 4 };
    }

    public Component sectionName(int index) {
        return Component.m_237115_(KEY + "section." + SECTIONS[index]);
    }

    /** The lines of one reading section, given what the village holds. */
    public List<Component> paragraphs(int index) {
        List<Component> out = new ArrayList<>();
        TownHallPackets.Show v = village;
        Component name = v.name();

        if (index == PLOTS) {
            if (v.plots().isEmpty()) {
                out.add(Component.m_237110_(KEY + "plots.none", new Object[]{name}));
            } else {
                out.add(Component.m_237110_(KEY + "plots.intro",
                        new Object[]{name, belly(50000L)}));
                for (int i = 0; i < v.plots().size(); i++) {
                    TownHallPackets.PlotRow plot = v.plots().get(i);
                    String state = plot.state() == 0 ? "free"
                            : plot.state() == 1 ? "mine" : "taken";
                    out.add(Component.m_237110_(KEY + "plots." + state,
                            new Object[]{i + 1, plot.x(), plot.z(), plot.owner()}));
                }
            }
        } else if (index == 0) {
            out.add(Component.m_237110_(KEY + (v.port() ? "village.coast" : "village.inland"), new Object[]{name}));
            if (v.town()) {
                // Each piece in TOWNS_OWN is passed through the village look's own() to become a
                // translation argument.
                out.add(Component.m_237110_(KEY + "village.town",
                        VillagePiece.TOWNS_OWN.stream().map(v.look()::own).toArray()));
            }
            if (v.has(VillagePiece.MANOR)) {
                out.add(Component.m_237110_(KEY + "village.noble",
                        new Object[]{v.look().own(VillagePiece.MANOR), v.look().own(VillagePiece.NOBLE_GARDEN)}));
            }
            if (v.people() > 0) out.add(Component.m_237110_(KEY + "village.people", new Object[]{v.people()}));
            // Head and keepers are left out when their text is empty.
            if (!v.head().getString().isEmpty()) {
                out.add(Component.m_237110_(KEY + "village.head", new Object[]{v.head(), v.look().headLower()}));
            }
            if (!v.keepers().getString().isEmpty()) out.add(v.keepers());

            MutableComponent trades = null;
            // Builds a comma-separated list of present trades; the key drops "village/" from the
            // template path, so a path village/x gives trade.x.
            for (VillagePiece trade : VillagePiece.TRADES) {
                if (v.has(trade)) {
                    Component one =
                            Component.m_237115_(KEY + "trade."
                                    + trade.template().m_135815_().replace("village/", ""));
                    trades = trades == null ? one.m_6881_() : trades.m_130946_(", ").m_7220_(one);
                }
            }
            out.add(trades == null
                    ? Component.m_237115_(KEY + "village.no_trades")
                    : Component.m_237110_(KEY + "village.trades", new Object[]{trades}));
            out.add(Component.m_237115_(KEY + "village.where"));

        } else if (index == 1) {
            VillageHalls.Presence presence = v.presence();
            out.add(Component.m_237110_(
                    KEY + "presence." + presence.name().toLowerCase(Locale.ROOT), new Object[]{name, v.occupant()}));
            out.add(Component.m_237110_(KEY + (v.held()
                    ? "presence.held" : presence.occupied() ? "presence.flag" : "presence.no_flag"),
                    new Object[]{v.holder(), v.look().hallLower()}));

        } else if (index == 3) {
            out.add(Component.m_237115_(KEY + "you.open"));
            // Below the trust threshold, the second argument is the number of turns still missing
            // (TRUST minus trust).
            out.add(v.trust() >= VillageHolds.TRUST ? Component.m_237110_(
                    KEY + "you.turns.enough", new Object[]{v.trust()})
                    : Component.m_237110_(KEY + "you.turns", new Object[]{v.trust(), VillageHolds.TRUST - v.trust()}));
            out.add(v.discount() <= 0 ? Component.m_237115_(KEY + "you.discount.0")
                    : Component.m_237110_(KEY + "you.discount." + v.why(),
                    new Object[]{v.discount()}));
            if (v.held() && v.mine() != 0) {
                out.add(Component.m_237110_(KEY + "you.loyalty",
                        new Object[]{v.loyalty(), VillageHolds.LOYAL}));
            }

        } else if (v.held()) {
            out.add(Component.m_237110_(KEY + (v.feared()
                    ? "flag.held.fear" : "flag.held.trust"), new Object[]{name, v.holder()}));
            if (v.mine() != 0) {
                out.add(v.feared()
                        ? Component.m_237115_(KEY + "flag.shunned")
                        : Component.m_237110_(KEY + "flag.friend", new Object[]{pct(VillageHolds.FRIEND)}));
            }
            // A negative raid() means no raid line is shown.
            if (v.mine() != 0 && v.raid() >= 0) {
                out.add(Component.m_237115_(KEY + "flag.raid." + v.raid()));
            }
            if (v.mine() == 2) {
                out.add(Component.m_237110_(KEY + "flag.loyalty",
                        new Object[]{v.loyalty(), VillageHolds.LOYAL}));
                out.add(Component.m_237110_(KEY + "flag.coffer",
                        new Object[]{belly(v.coffer()), belly(v.rent())}));
                if (!v.town()) {
                    out.add(Component.m_237110_(KEY + "flag.guards",
                            new Object[]{v.guards(), HiredGuards.MOST, belly(v.guardPay())}));
                }
                if (v.feared()) {
                    out.add(Component.m_237110_(KEY + "flag.wears",
                            new Object[]{10, Math.min(v.trust(), VillageHolds.TRUST),
                            VillageHolds.TRUST, v.look().headLower()}));
                }
            }
            // siege() of 0 means a siege is raging and a positive value means one is pending;
            // ".next" is used when that value is 1. For the holder, be_there shows 7 minus the
            // put-offs already used.
            boolean theirs = v.mine() != 0;
            if (v.siege() == 0) {
                out.add(Component.m_237110_(KEY + (theirs
                        ? "flag.siege.raging.ours" : "flag.siege.raging"), new Object[]{v.assailant()}));
            } else if (v.siege() > 0) {
                out.add(Component.m_237110_(
                        KEY + (theirs ? "flag.siege.threatened" : "flag.siege.pending")
                                + (v.siege() == 1 ? ".next" : ".later"), new Object[]{v.assailant(), v.siege()}));
                if (theirs) {
                    out.add(Component.m_237110_(
                            KEY + "flag.siege.be_there", new Object[]{7 - v.putOffs()}));
                }
            } else if (!theirs) {
                // Only others' villages with no siege get the reason a siege can or can't start.
                switch (v.bySiege()) {
                    case NONE -> {
                        out.add(Component.m_237115_(KEY + "flag.siege.ready"));
                        out.add(Component.m_237115_(KEY + "flag.siege.then"));
                    }
                    case NOT_CAPTAIN -> out.add(Component.m_237115_(KEY + "flag.siege.not_captain"));
                    case SPARED -> out.add(Component.m_237110_(
                            KEY + "flag.siege.spared", new Object[]{v.spared()}));
                    case TOO_SOON -> out.add(Component.m_237110_(
                            KEY + "flag.siege.too_soon", new Object[]{v.spared()}));
                    case ELSEWHERE -> out.add(Component.m_237115_(KEY + "flag.siege.elsewhere"));
                    case RAIDED -> out.add(Component.m_237115_(KEY + "flag.siege.raided"));
                    case NO_PVP -> out.add(Component.m_237115_(KEY + "flag.siege.no_pvp"));
                    default -> {
                    }
                }
            }
            // Tells the holder their village is sealed while a siege is pending or raging,
            // matching open() disabling collect and give back.
            if (v.siege() >= 0 && v.mine() == 2) {
                out.add(Component.m_237115_(KEY + "flag.siege.sealed"));
            }

        } else if (v.presence().occupied()) {
            out.add(v.presence().pirates()
                    ? Component.m_237110_(KEY + "flag.pirates", new Object[]{name, v.occupant()})
                    : Component.m_237110_(
                            KEY + (v.presence().revolutionaries() ? "flag.revolutionaries" : "flag.marines"),
                            new Object[]{name}));
            if (v.mine() == 1) {
                out.add(Component.m_237110_(KEY
                        + (v.presence().revolutionaries() ? "flag.revolutionary_friend" : "flag.marine_friend"),
                        new Object[]{pct(0.1)}));
            }
            // Chooses the key suffix: marine base gives base, pirate ship gives ship, other pirate
            // presences give den, revolutionaries give camp, and anything else gives post.
            String place = v.presence() == VillageHalls.Presence.MARINE_BASE ? "base"
                    : v.presence() == VillageHalls.Presence.PIRATE_SHIP ? "ship"
                    : v.presence().pirates() ? "den"
                    : v.presence().revolutionaries() ? "camp" : "post";
            switch (v.byForce()) {
                case RAGING -> out.add(Component.m_237115_(KEY + "flag.force.raging"));
                case GARRISON -> {
                    out.add(Component.m_237115_(KEY + "flag.force.garrison." + place));
                    out.add(Component.m_237115_(KEY + "flag.force.then." + place));
                }
                case NONE -> {
                    out.add(Component.m_237115_(KEY + "flag.force.ready." + place));
                    out.add(Component.m_237115_(KEY + "flag.force.then." + place));
                }
                case TOO_SOON -> out.add(Component.m_237110_(
                        KEY + "flag.force.too_soon", new Object[]{v.waits()}));
                case NOT_CAPTAIN -> out.add(Component.m_237115_(KEY + "flag.force.not_captain"));
                default -> {
                }
            }

        } else {
            out.add(Component.m_237110_(KEY + "flag.free", new Object[]{name}));
            VillageHolds.Refusal trust = v.byTrust();
            if (trust != VillageHolds.Refusal.NONE && trust != VillageHolds.Refusal.UNTRUSTED) {
                // Refusals other than NONE and UNTRUSTED use a shared key outside this page's
                // prefix.
                out.add(Component.m_237115_(
                        "inocruise.flag.refused." + trust.name().toLowerCase(Locale.ROOT)));
            } else {
                out.add(Component.m_237110_(KEY + "flag.by_trust",
                        new Object[]{Math.min(v.trust(), VillageHolds.TRUST), VillageHolds.TRUST}));
            }
            if (v.byFear() == VillageHolds.Refusal.NONE || v.byFear() == VillageHolds.Refusal.UNFEARED) {
                out.add(Component.m_237110_(KEY + "flag.by_fear",
                        new Object[]{belly(v.threat()), belly(v.bounty()), v.look().headLower()}));
            }
            // Rebuilds the action list only to test whether any action applies.
            if (!actions().isEmpty()) {
                out.add(Component.m_237110_(KEY + "flag.gives",
                        new Object[]{belly(40L), pct(0.1)}));
            }
        }
        return out;
    }

    private static String belly(long amount) {
        return AkumaAmounts.grouped(amount);
    }

    /**
     * Turns a share into a whole percentage, so 0.1 becomes 10.
     */
    private static int pct(double share) {
        return (int) Math.round(share * 100);
    }

    private boolean over(double mouseX, double mouseY, int index) {
        // The hit box runs from 2 above a row to 12 below it, so rows PITCH 14 apart touch without
        // overlapping. Horizontally it spans left + 11 to left + 83.
        int x = left + 13;
        int y = top + FIRST_Y + index * PITCH;
        return mouseX >= x - 2 && mouseX < x + LIST - 6 && mouseY >= y - 2 && mouseY < y + PITCH - 2;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (int i = 0; i < count(); i++) {
            if (button == 0 && over(mouseX, mouseY, i)) {
                if (reading != i) {
                    reading = i;
                    refresh();
                    Minecraft.m_91087_().m_91106_().m_120367_(
                            SimpleSoundInstance.m_119752_(
                                    SoundEvents.f_11713_, 1.0f));
                }
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        sheet(graphics, left, top, WIDTH, tall);
        title(graphics, left, top);

        for (int i = 0; i < count(); i++) {
            int y = top + FIRST_Y + i * PITCH;
            boolean read = i == reading;
            // The selected row gets a "> " prefix and no indent while the others are indented 6,
            // so the names line up. Selected or hovered rows use the darker colour.
            graphics.m_280614_(f_96547_,
                    read ? Component.m_237113_("> ").m_7220_(sectionName(i)) : sectionName(i),
                    left + 13 + (read ? 0 : 6), y,
                    read || over(mouseX, mouseY, i) ? 0xFF4A2E16 : 0xFF6E5032, false);
        }
        int rule = left + 13 + LIST;
        graphics.m_280509_(rule, top + FIRST_Y - 2, rule + 1, top + tall - 13, 0xFF6E5032);

        int x = rule + 8;
        int y = top + FIRST_Y;
        // Advances by LINE per wrapped line and GAP per paragraph, which must stay in step with
        // the height measured in the layout pass.
        for (Component paragraph : paragraphs(reading)) {
            for (FormattedCharSequence line : f_96547_.m_92923_(paragraph, textWidth())) {
                graphics.m_280649_(f_96547_, line, x, y, 0xFF4A2E16, false);
                y += LINE;
            }
            y += GAP;
        }
        renderOver(graphics, mouseX, mouseY, partialTick, ItemStack.f_41583_, null);
    }
}
