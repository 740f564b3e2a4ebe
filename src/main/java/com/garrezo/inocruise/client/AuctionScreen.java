/*
 * Client auction panel that sends each user action to the server as a packet and draws whatever
 * AuctionView comes back. Tab switches, category picks, changes of the sell goods and button
 * presses all go through ask, which also sends the current category. Answers arrive through the
 * static receive method and replace the view. A view is used only while its tab matches the
 * screen's tab, so a late answer for another tab shows no rows. Rows are handled in three places
 * that share one origin, row height and scroll: the background pass shades them, the label pass
 * draws their contents, and rowAt maps the pointer back to a row.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.ParchmentNote;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.economy.auction.AuctionActions;
import com.garrezo.inocruise.economy.auction.AuctionCategory;
import com.garrezo.inocruise.economy.auction.AuctionHouse;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.economy.auction.AuctionView;
import com.garrezo.inocruise.network.AuctionActionPacket;
import com.garrezo.inocruise.network.CruiseNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.ui.widget.FactionButton;
import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The auction screen, drawn on parchment, with three tabs.
 *
 * Buy lists the offers as rows, with a category strip and a search field that filters the
 * received rows. Sell shows the slot grid with the goods slot, lot sizes and a price field.
 * Your list shows what is waiting to be collected over the offers you can still take down.
 */
public class AuctionScreen extends AbstractContainerScreen<AuctionMenu> {

    /**
     * INK and FADED_INK colour the text; PICKED and HOVERED shade a row behind its text.
     */
    private static final int INK = 0xFF4A2E16;
    private static final int FADED_INK = 0xFF6E5032;
    private static final int PICKED = 0x40A07030;
    private static final int HOVERED = 0x20A07030;

    /**
     * Offsets from the panel corner. BUY_ROWS is one less than ROWS because Buy starts its rows at
     * ROWS_Y, one ROW_H below SEARCH_Y where Your list starts them, so both end at the same place:
     * 68 + 6 * 18 = 50 + 7 * 18 = 176.
     */
    private static final int TAB_Y = 6;
    private static final int TAB_W = 58;
    private static final int CATEGORY_Y = 26;
    private static final int SEARCH_Y = 50;
    private static final int ROWS_Y = 68;
    private static final int ROW_H = 18;
    private static final int ROWS = 7;
    private static final int BUY_ROWS = 6;
    private static final int BAR_Y = 196;
    private static final int LOT_X = 44;
    private static final int PRICE_Y = 56;

    /** The screen currently open, so answers from the server can reach it. */
    @Nullable
    private static AuctionScreen open;

    /**
     * Null until the first answer arrives; its own tab() tells which tab it was built for.
     */
    @Nullable
    private AuctionView view;

    private AuctionView.Tab tab = AuctionView.Tab.BUY;
    private AuctionCategory category = AuctionCategory.ALL;
    /**
     * Index of the first shown row that is drawn; kept in range by clampScroll.
     */
    private int scroll;
    /**
     * Id of the chosen row, -1 for none. pickedRow looks the id up again each time, so a pick that
     * is filtered out or gone after a refresh counts as none.
     */
    private long picked = -1;
    /**
     * Index into both AuctionHouse.LOTS and lots.
     */
    private int lotIndex;
    /** The goods last asked about, so sell info is asked again only when they change. */
    private String lastGoods = "";

    /**
     * Per-tab widgets whose f_93624_ flag the tick method sets from the tab. The tab buttons are
     * kept out so they stay on every tab, and the two fields get their flag set on their own.
     */
    private final List<AbstractButton> buyWidgets = new ArrayList<>();
    private final List<AbstractButton> sellWidgets = new ArrayList<>();
    private final List<AbstractButton> mineWidgets = new ArrayList<>();

    private EditBox search;
    private EditBox price;
    private PlankButton buy;
    private PlankButton list;
    private PlankButton takeDown;
    private FactionButton collect;
    /**
     * One button per AuctionHouse.LOTS entry, at the same index.
     */
    private final LotButton[] lots = new LotButton[AuctionHouse.LOTS.length];

    public AuctionScreen(AuctionMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel size comes from the menu's constants, so the drawn sheet matches the menu's
        // slot positions.
        this.f_97726_ = AuctionMenu.WIDTH;
        this.f_97727_ = AuctionMenu.HEIGHT;
    }

    /** Hands a server answer to the open screen, if there is one. */
    public static void receive(AuctionView view) {
        if (open != null) {
            open.view = view;
            // Scroll is clamped only against an answer for the current tab; for any other tab
            // shownRows is empty and clamping would reset scroll to 0.
            if (view.tab() == open.tab) {
                open.clampScroll();
            }
        }
    }

    private void ask(AuctionActions.Action action, long id, long price, int lot) {
        // Every request carries the current category, even when the action doesn't use it.
        CruiseNetwork.CHANNEL.sendToServer(new AuctionActionPacket(action, this.category, id, price, lot));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Registers this screen so receive can reach it.
        open = this;
        // Emptied first so that running this build again doesn't keep widgets from an earlier run
        // in the tab lists.
        this.buyWidgets.clear();
        this.sellWidgets.clear();
        this.mineWidgets.clear();
        int left = this.f_97735_;
        int top = this.f_97736_;

        // -- The tab buttons, always shown ---------------------------------------------------------
        AuctionView.Tab[] tabs = AuctionView.Tab.values();
        for (int i = 0; i < tabs.length; i++) {
            AuctionView.Tab target = tabs[i];
            // Tabs sit TAB_W + 2 apart, so with 58-wide buttons they start at left + 13, 73 and
            // 133.
            m_142416_(new FactionButton(left + 13 + i * (TAB_W + 2), top + TAB_Y, TAB_W, 16,
                    Component.m_237115_("inocruise.auction.tab." + target.name().toLowerCase(Locale.ROOT)),
                    btn -> switchTo(target)));
        }

        // -- Buy ------------------------------------------------------------------------------
        AuctionCategory[] categories = AuctionCategory.values();
        for (int i = 0; i < categories.length; i++) {
            AuctionCategory target = categories[i];
            // Boxes are 22 wide at a 25 step, leaving a 3-pixel gap.
            this.buyWidgets.add(m_142416_(new CategoryButton(left + 13 + i * 25, top + CATEGORY_Y, target)));
        }
        this.search = new EditBox(this.f_96547_, left + 13 + 2, top + SEARCH_Y, 194, 12,
                Component.m_237115_("inocruise.auction.search"));
        this.search.m_257771_(Component.m_237115_("inocruise.auction.search"));
        // Any change to the search text sends the list back to its first row, so a shorter
        // filtered list isn't left scrolled past its end.
        this.search.m_94151_(text -> this.scroll = 0);
        m_142416_(this.search);
        this.buy = m_142416_(new PlankButton(left + 224 - 13 - 56, top + BAR_Y - 3, 56, 20,
                Component.m_237115_("inocruise.auction.buy"), btn -> buyPicked()));
        this.buyWidgets.add(this.buy);

        // -- Sell -----------------------------------------------------------------------------
        for (int i = 0; i < AuctionHouse.LOTS.length; i++) {
            int index = i;
            // The index is copied because the loop counter can't be captured; a press only changes
            // which lot is picked, and nothing is sent.
            this.lots[i] = new LotButton(left + LOT_X + i * 30, top + 30 + 2, index, btn -> {
                this.lotIndex = index;
            });
            this.sellWidgets.add(m_142416_(this.lots[i]));
        }
        this.price = new EditBox(this.f_96547_, left + LOT_X + 2, top + PRICE_Y, 86, 12,
                Component.m_237115_("inocruise.auction.price"));
        // Accepts only up to 12 digits, so typed prices fit in a long; empty text is allowed and
        // reads as price 0.
        this.price.m_94153_(text -> text.matches("\\d{0,12}"));
        this.price.m_257771_(Component.m_237115_("inocruise.auction.price"));
        m_142416_(this.price);
        this.list = m_142416_(new PlankButton(left + 224 - 13 - 64, top + 94,
                64, 22, Component.m_237115_("inocruise.auction.list"), btn -> listGoods()));
        this.sellWidgets.add(this.list);

        // -- Your list --------------------------------------------------------------------------
        this.collect = m_142416_(new FactionButton(left + 13, top + BAR_Y - 1, 60, 16,
                Component.m_237115_("inocruise.auction.collect"),
                btn -> ask(AuctionActions.Action.CLAIM, 0, 0, 0)));
        this.mineWidgets.add(this.collect);
        this.takeDown = m_142416_(new PlankButton(left + 224 - 13 - 70, top + BAR_Y - 3, 70, 20,
                Component.m_237115_("inocruise.auction.take_down"), btn -> {
                    // Sends CANCEL only when a row is picked, then drops the pick because that
                    // offer is about to go.
                    if (this.picked >= 0) {
                        ask(AuctionActions.Action.CANCEL, this.picked, 0, 0);
                        this.picked = -1;
                    }
                }));
        this.mineWidgets.add(this.takeDown);

        // Must run after every widget exists; it also sends the first request for the current tab.
        switchTo(this.tab);
    }

    private void switchTo(AuctionView.Tab target) {
        this.tab = target;
        this.picked = -1;
        this.scroll = 0;
        // The menu's slots are shown only on Sell, where the background pass draws them.
        this.f_97732_.showSlots(target == AuctionView.Tab.SELL);
        // Cleared so the tick after a switch to Sell compares the goods afresh; with an empty slot
        // the new key also reads "", which matches, so only the SELL_INFO sent below goes out.
        this.lastGoods = "";
        switch (target) {
            case BUY -> ask(AuctionActions.Action.OFFERS, 0, 0, 0);
            case SELL -> ask(AuctionActions.Action.SELL_INFO, 0, 0, 0);
            case MINE -> ask(AuctionActions.Action.MINE, 0, 0, 0);
        }
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Cleared only if it still points here, so a newer screen's registration survives.
        if (open == this) {
            open = null;
        }
    }

    // -- Actions -------------------------------------------------------------------------------

    private void buyPicked() {
        AuctionView.Row row = pickedRow();
        if (row != null) {
            // Sends the row's id, price and stack count as they were shown, then clears the pick.
            ask(AuctionActions.Action.BUY, row.id(), row.price(), row.stack().m_41613_());
            this.picked = -1;
        }
    }

    private void listGoods() {
        long asked = askedPrice();
        // Nothing is sent for price 0, which covers an empty field.
        if (asked > 0) {
            ask(AuctionActions.Action.LIST, 0, asked, AuctionHouse.LOTS[this.lotIndex]);
        }
    }

    private long askedPrice() {
        try {
            // The catch returns 0 on a parse failure, which the callers treat as no price.
            return this.price.m_94155_().isEmpty() ? 0 : Long.parseLong(this.price.m_94155_());
        } catch (NumberFormatException tooLong) {
            return 0;
        }
    }

    @Nullable
    private AuctionView.Row pickedRow() {
        // Searches only the shown rows, so a pick hidden by the search text is not bought or taken
        // down.
        for (AuctionView.Row row : shownRows()) {
            if (row.id() == this.picked) {
                return row;
            }
        }
        return null;
    }

    // -- The rows ------------------------------------------------------------------------------

    /** Catalogue rows kept by the search; mine is never filtered. */
    private List<AuctionView.Row> shownRows() {
        // No view, or one for another tab, gives an empty list.
        if (this.view == null || this.view.tab() != this.tab) {
            return List.of();
        }
        if (this.tab != AuctionView.Tab.BUY || this.search.m_94155_().isBlank()) {
            return this.view.rows();
        }
        String wanted = this.search.m_94155_().toLowerCase(Locale.ROOT);
        List<AuctionView.Row> found = new ArrayList<>();
        for (AuctionView.Row row : this.view.rows()) {
            // Matching is a case-insensitive substring test on the item's display name; search
            // text "rope" keeps a row named "Thick Rope".
            if (row.stack().m_41786_().getString().toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(row);
            }
        }
        return found;
    }

    private int rowsShown() {
        return this.tab == AuctionView.Tab.BUY ? BUY_ROWS : ROWS;
    }

    private void clampScroll() {
        // With 10 rows and 6 shown the largest scroll is 4; with 3 rows, min gives -3 and max
        // raises it to 0.
        this.scroll = Math.max(0, Math.min(this.scroll, shownRows().size() - rowsShown()));
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Runs each tick: it sets the widget flags from the tab and state, and asks for new sell
        // info when the goods change.
        boolean buying = this.tab == AuctionView.Tab.BUY;
        boolean selling = this.tab == AuctionView.Tab.SELL;
        boolean mine = this.tab == AuctionView.Tab.MINE;
        this.buyWidgets.forEach(widget -> widget.f_93624_ = buying);
        this.sellWidgets.forEach(widget -> widget.f_93624_ = selling);
        this.mineWidgets.forEach(widget -> widget.f_93624_ = mine);
        this.search.f_93624_ = buying;
        this.price.f_93624_ = selling;

        // The Buy button works only while the pick is still among the shown rows.
        this.buy.f_93623_ = pickedRow() != null;
        this.takeDown.f_93623_ = mine && pickedRow() != null;
        // Collect opens only when there is money or lots waiting.
        this.collect.f_93623_ = this.view != null && (this.view.claimBelly() > 0 || this.view.claimLots() > 0);

        // Lot buttons open only for lot sizes the goods can fill.
        ItemStack goods = this.f_97732_.goods();
        for (int i = 0; i < this.lots.length; i++) {
            // A lot opens only if lotFits passes and the stack holds at least that many, e.g. a
            // stack of 12 can't fill a lot of 16.
            this.lots[i].f_93623_ = AuctionHouse.lotFits(goods, AuctionHouse.LOTS[i])
                    && goods.m_41613_() >= AuctionHouse.LOTS[i];
        }
        if (!this.lots[this.lotIndex].f_93623_) {
            // Falls back to the first lot when the picked one closes; if that is closed as well,
            // the List condition below stays false.
            this.lotIndex = 0;
        }
        this.list.f_93623_ = selling && !goods.m_41619_() && this.lots[this.lotIndex].f_93623_
                && askedPrice() > 0;

        // Ask for sell info again once the goods change.
        String kind = goods.m_41619_() ? "" : AuctionHouse.kind(goods) + "x" + goods.m_41613_();
        if (selling && !kind.equals(this.lastGoods)) {
            this.lastGoods = kind;
            ask(AuctionActions.Action.SELL_INFO, 0, 0, 0);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;
        // Background coordinates are absolute, so each one adds left and top.
        ParchmentNote.sheet(graphics, left, top, this.f_97726_, this.f_97727_);

        if (this.tab == AuctionView.Tab.SELL) {
            // The goods slot, then the inventory and hotbar slots.
            ParchmentNote.slot(graphics, left + AuctionMenu.INPUT_X, top + AuctionMenu.INPUT_Y);
            for (int column = 0; column < 9; column++) {
                for (int row = 0; row < 3; row++) {
                    // Three inventory rows per column, then the hotbar slot of that column.
                    ParchmentNote.slot(graphics, left + AuctionMenu.MARGIN + column * AuctionMenu.SLOT, top + AuctionMenu.PLAYER_Y + row * AuctionMenu.SLOT);
                }
                ParchmentNote.slot(graphics, left + AuctionMenu.MARGIN + column * AuctionMenu.SLOT, top + AuctionMenu.HOTBAR_Y);
            }
            // Sell has no rows, so row shading stops here.
            return;
        }

        // The rows: the picked one shaded, the one under the pointer lighter, each underlined by a rule.
        List<AuctionView.Row> rows = shownRows();
        // Must use the same origin as drawRows and rowAt, or shading, text and clicks would fall
        // on different rows.
        int rowsY = top + (this.tab == AuctionView.Tab.BUY ? ROWS_Y : SEARCH_Y);
        // Stops at the row count for the tab or at the end of the list, whichever comes first.
        for (int row = 0; row < rowsShown() && row + this.scroll < rows.size(); row++) {
            AuctionView.Row shown = rows.get(row + this.scroll);
            int y = rowsY + row * ROW_H;
            int right = left + this.f_97726_ - 13;
            if (shown.id() == this.picked) {
                graphics.m_280509_(left + 13, y, right, y + ROW_H - 1, PICKED);
            } else if (mouseX >= left + 13 && mouseX < right && mouseY >= y && mouseY < y + ROW_H - 1) {
                graphics.m_280509_(left + 13, y, right, y + ROW_H - 1, HOVERED);
            }
            // A one-pixel rule on each row's last line.
            graphics.m_280509_(left + 13, y + ROW_H - 1, right, y + ROW_H, 0x30704020);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates here have no left or top added, unlike the background pass.
        int m = AuctionMenu.MARGIN;
        int right = this.f_97726_ - m;
        switch (this.tab) {
            case BUY -> {
                drawRows(graphics, ROWS_Y, true);
                AuctionView.Row row = pickedRow();
                if (row != null) {
                    graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.auction.buy_for",
                            row.stack().m_41613_(), clip(row.stack().m_41786_().getString(), 70),
                            AkumaAmounts.grouped(row.price())), m, 198, INK, false);
                    // A negative average means none; otherwise the per-item average is scaled by
                    // the stack count and rounded.
                    if (row.average() >= 0) {
                        graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.auction.average",
                                AkumaAmounts.grouped(Math.round(row.average() * row.stack().m_41613_()))),
                                m, 184, FADED_INK, false);
                    }
                }
            }
            case SELL -> {
                ItemStack goods = this.f_97732_.goods();
                if (goods.m_41619_()) {
                    graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise.auction.put_goods"),
                            LOT_X, PRICE_Y - 20, FADED_INK, false);
                } else {
                    // -1 stands for no offer, both when the view isn't for Sell and when the
                    // server sends it.
                    long cheapest = this.view != null && this.view.tab() == AuctionView.Tab.SELL
                            ? this.view.cheapest()[this.lotIndex] : -1;
                    graphics.m_280614_(this.f_96547_, cheapest < 0
                                    ? Component.m_237115_("inocruise.auction.none_up")
                                    : Component.m_237110_("inocruise.auction.cheapest_up", AkumaAmounts.grouped(cheapest)),
                            LOT_X, PRICE_Y + 16, FADED_INK, false);
                    if (this.view != null && this.view.tab() == AuctionView.Tab.SELL && this.view.average() >= 0) {
                        graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.auction.average",
                                AkumaAmounts.grouped(Math.round(this.view.average() * AuctionHouse.LOTS[this.lotIndex]))),
                                LOT_X, PRICE_Y + 40, FADED_INK, false);
                    }
                    // The fee shows as soon as there is a price.
                    long asked = askedPrice();
                    if (asked > 0 && this.view != null) {
                        // The tax is shown as a percentage with one decimal: 0.055 gives
                        // round(55.0) / 10.0 = 5.5.
                        graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.auction.fee",
                                AkumaAmounts.grouped(AuctionHouse.fee(asked, this.view.tax())),
                                Math.round(this.view.tax() * 1000) / 10.0),
                                LOT_X, PRICE_Y + 28, FADED_INK, false);
                    }
                }
                if (this.view != null) {
                    graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.auction.lots_up",
                            this.view.myLots(), this.view.maxLots()), m, 108, FADED_INK, false);
                }
            }
            case MINE -> {
                if (this.view != null) {
                    graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.auction.waiting",
                            AkumaAmounts.grouped(this.view.claimBelly()), this.view.claimLots()), m, 30, INK, false);
                    graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.auction.lots_up",
                            this.view.myLots(), this.view.maxLots()), m, 42, FADED_INK, false);
                }
                // Own offers start at SEARCH_Y because this tab has no search field.
                drawRows(graphics, SEARCH_Y, false);
            }
        }
    }

    private void drawRows(GuiGraphics graphics, int relativeY, boolean buying) {
        List<AuctionView.Row> rows = shownRows();
        int m = AuctionMenu.MARGIN;
        int right = this.f_97726_ - m;
        // An empty list shows a single line of text in place of the rows.
        if (rows.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_(buying
                            ? "inocruise.auction.empty" : "inocruise.auction.no_lots"),
                    m + 4, relativeY + 5, FADED_INK, false);
            return;
        }
        for (int row = 0; row < rowsShown() && row + this.scroll < rows.size(); row++) {
            AuctionView.Row shown = rows.get(row + this.scroll);
            int y = relativeY + row * ROW_H;
            graphics.m_280480_(shown.stack(), m + 1, y + 1);
            graphics.m_280370_(this.f_96547_, shown.stack(), m + 1, y + 1);
            graphics.m_280056_(this.f_96547_, clip(shown.stack().m_41786_().getString(), 88),
                    m + ROW_H + 3, y + 5, INK, false);
            // Buying shows how many are available; own lots show the time left.
            String detail = buying ? (shown.available() > 1 ? "(" + shown.available() + ")" : "")
                    : timeLeft(shown.millisLeft());
            graphics.m_280056_(this.f_96547_, detail, m + 113, y + 5, FADED_INK, false);
            String cost = AkumaAmounts.grouped(shown.price()) + " ฿";
            // The price is right-aligned by subtracting its width from the right edge.
            graphics.m_280056_(this.f_96547_, cost, right - 2 - this.f_96547_.m_92895_(cost), y + 5, INK, false);
        }
        // The range label shows only when the list is longer than the rows shown and nothing is
        // picked; scroll 2 of 10 rows with 6 shown reads "3-8 / 10".
        if (rows.size() > rowsShown() && pickedRow() == null) {
            String more = (this.scroll + 1) + "-" + Math.min(rows.size(), this.scroll + rowsShown()) + " / " + rows.size();
            graphics.m_280056_(this.f_96547_, more, m, 184, FADED_INK, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop goes first, then the parent draw, then the tooltip on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // A row under the pointer shows its own item's tooltip; anywhere else the slots do.
        if (this.tab != AuctionView.Tab.SELL) {
            // A row tooltip replaces the slot tooltip on Buy and Your list.
            AuctionView.Row row = rowAt(mouseX, mouseY);
            if (row != null) {
                graphics.m_280153_(this.f_96547_, row.stack(), mouseX, mouseY);
                return;
            }
        }
        m_280072_(graphics, mouseX, mouseY);
    }

    @Nullable
    private AuctionView.Row rowAt(double mouseX, double mouseY) {
        int rowsY = this.f_97736_ + (this.tab == AuctionView.Tab.BUY ? ROWS_Y : SEARCH_Y);
        int left = this.f_97735_ + 13;
        int right = this.f_97735_ + this.f_97726_ - 13;
        // Only points inside the horizontal margin and the drawn rows count.
        if (mouseX < left || mouseX >= right || mouseY < rowsY || mouseY >= rowsY + rowsShown() * ROW_H) {
            return null;
        }
        // The pixel offset is divided by the row height, then scroll is added: 40 pixels down
        // gives row 2, or 5 when scrolled by 3.
        int row = (int) ((mouseY - rowsY) / ROW_H) + this.scroll;
        List<AuctionView.Row> rows = shownRows();
        // A pointer below the last row of a short list gets null.
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click on a row picks it and is consumed; other clicks go to the parent handler.
        if (this.tab != AuctionView.Tab.SELL && button == 0) {
            AuctionView.Row row = rowAt(mouseX, mouseY);
            if (row != null) {
                this.picked = row.id();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.tab != AuctionView.Tab.SELL) {
            // One row per wheel step, in the opposite direction to delta, then clamped.
            this.scroll -= (int) Math.signum(delta);
            clampScroll();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // A focused, visible field keeps its keys; Escape still closes the screen.
        EditBox typing = this.search.m_93696_() ? this.search : (this.price.m_93696_() ? this.price : null);
        // While a field is focused and its f_93624_ flag is set, the field takes the keys and the
        // parent handler is skipped.
        if (typing != null && typing.f_93624_ && key != 256) {
            return typing.m_7933_(key, scanCode, modifiers) || typing.m_94204_();
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    private String clip(String text, int width) {
        // Text wider than the limit is cut to six pixels less and ends in "..", so the result
        // stays within the limit.
        return this.f_96547_.m_92895_(text) <= width ? text : this.f_96547_.m_92834_(text, width - 6) + "..";
    }

    private static String timeLeft(long millis) {
        // Rounds down to whole hours and treats negative time as zero: 90,000,000 ms is 25 hours,
        // shown as "1d 1h".
        long hours = Math.max(0, millis) / 3_600_000L;
        return hours >= 24 ? hours / 24 + "d " + hours % 24 + "h" : hours + "h";
    }

    // -- Widgets -------------------------------------------------------------------------------

    /** A category box, with its name as tooltip. */
    private final class CategoryButton extends AbstractButton {
        private final AuctionCategory target;

        CategoryButton(int x, int y, AuctionCategory target) {
            super(x, y, 22, 22, Component.m_237115_(target.translationKey()));
            this.target = target;
            m_257544_(Tooltip.m_257550_(Component.m_237115_(target.translationKey())));
        }

        @Override
        public void m_5691_() {
            AuctionScreen.this.category = this.target;
            AuctionScreen.this.picked = -1;
            AuctionScreen.this.scroll = 0;
            ask(AuctionActions.Action.OFFERS, 0, 0, 0);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The slot frame is drawn first, then a strong tint for the current category or a
            // light one on hover, then the icon.
            ParchmentNote.slot(graphics, m_252754_(), m_252907_());
            if (AuctionScreen.this.category == this.target) {
                graphics.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + 21, m_252907_() + 21, 0x60F0C040);
            } else if (m_274382_()) {
                graphics.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + 21, m_252907_() + 21, 0x30FFFFFF);
            }
            graphics.m_280480_(this.target.icon(), m_252754_() + 3, m_252907_() + 3);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            m_168802_(output);
        }
    }

    /** A lot size button; the picked one is highlighted. */
    private final class LotButton extends Button {
        private final int index;

        LotButton(int x, int y, int index, OnPress press) {
            // The label is "x" followed by the lot size from AuctionHouse.LOTS.
            super(x, y, 28, 16, Component.m_237113_("x" + AuctionHouse.LOTS[index]), press, f_252438_);
            this.index = index;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // A closed button gets the muted fill whatever else holds; otherwise the picked lot
            // wins over hover.
            int fill = !this.f_93623_ ? 0x40704020
                    : (AuctionScreen.this.lotIndex == this.index ? 0xA0C08030
                    : (m_274382_() ? 0x60A07030 : 0x40A07030));
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + this.f_93618_, m_252907_() + this.f_93619_, fill);
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                    m_252754_() + this.f_93618_ / 2, m_252907_() + 4, this.f_93623_ ? 0xFFFFFFFF : 0xFFA09080);
        }
    }
}
