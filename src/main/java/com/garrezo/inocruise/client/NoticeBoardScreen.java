package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.NoticeBoardPackets;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The notice board's sheet: its orders on one tab, the gazette on the other.
 *
 * <p>A row per order: the thing wanted, what it pays, the count in hand (green once it is enough),
 * and a Deliver button.
 */
public class NoticeBoardScreen extends NoteScreen {

    /**
     * The width of the sheet. The tabs, the Deliver buttons and the bonus item are all placed from
     * its right edge, 13 in.
     */
    public static final int WIDTH = 286;
    /** Where the order rows start. */
    public static final int ROW_Y = 26;
    /** The height of one order. */
    public static final int PITCH = 24;
    /** The width of the Deliver buttons. */
    public static final int DELIVER_WIDTH = 56;

    /**
     * The side of a trade mark. The pay line is cut short by this plus a 2 gap, so the mark still
     * fits after it in the 154-wide text column.
     */
    private static final int MARK = 10;
    /** The trades, by index; each names its mark texture and its translation key. */
    private static final String[] TRADES = {"fisher", "hunter", "miner", "farmer", "cook"};

    /** The gap between the two tab labels — a click between them turns no page. */
    private static final int TAB_GAP = 8;
    /** One line of the gazette. */
    private static final int NEWS_LINE = 10;
    /** The blank between stories. */
    private static final int NEWS_GAP = 7;
    /**
     * The block this sheet belongs to. An update for any other board never refreshes it, and every
     * delivery is sent for it.
     */
    private final BlockPos pos;

    private List<NoticeBoardPackets.Row> rows;
    private List<NoticeBoardPackets.News> news;

    /** Which side of the sheet is read: the orders, or the gazette. */
    private boolean reading;
    /** The first story shown on the gazette. */
    private int first;

    /** The Deliver buttons, open while the sheet shows the orders. */
    private final List<PlankButton> deliver = new ArrayList<>();

    /**
     * Set out on each layout: the sheet's left and top corner, and its height, which depends on
     * the side being read.
     */
    private int left;
    private int top;
    private int height0;

    public NoticeBoardScreen(BlockPos pos, List<NoticeBoardPackets.Row> rows,
                             List<NoticeBoardPackets.News> news) {
        super(Component.m_237115_("block.inocruise.notice_board"));
        this.pos = pos;
        this.rows = rows;
        this.news = news;
    }

    /**
     * Refreshes the board if it is already open on this block; otherwise opens it, unless the
     * update only brings an open board up to date.
     */
    public static void show(BlockPos pos, List<NoticeBoardPackets.Row> rows,
                            List<NoticeBoardPackets.News> news, boolean upToDate) {
        Minecraft minecraft = Minecraft.m_91087_();

        // Only a board already open on this very block takes the new lists. The side read and the
        // first story are kept, and the widgets are rebuilt so the buttons match the new rows.
        if (minecraft.f_91080_ instanceof NoticeBoardScreen open && open.pos.equals(pos)) {
            open.rows = rows;
            open.news = news;
            open.m_232761_();
        } else if (!upToDate) {
            minecraft.m_91152_(new NoticeBoardScreen(pos, rows, news));
        }
    }

    public List<NoticeBoardPackets.Row> rows() {
        return this.rows;
    }

    public List<NoticeBoardPackets.News> news() {
        return this.news;
    }

    /** Whether the sheet is open on the gazette. */
    public boolean readingNews() {
        return this.reading;
    }

    /** The centre of a side's label, if the test wants to click it. */
    public int[] tab(boolean ofNews) {
        // The label's middle across, and 4 below the label's top, which sits 11 under the sheet's
        // top.
        return new int[]{this.tabX(ofNews) + this.f_96547_.m_92852_(this.tabLabel(ofNews)) / 2,
                this.top + 11 + 4};
    }

    /** How many stories fit the sheet from here — the same count the paging moves by. */
    public int newsShown() {
        int shown = 0;
        int y = ROW_Y;

        for (int i = this.first; i < this.news.size(); i++) {
            int tall = this.newsHeight(this.news.get(i));

            // The first story always shows, however tall, so a page never comes up empty. The
            // others stop where they would run into the 22 kept for the footer.
            if (shown > 0 && y + tall > this.maxHeight() - 22) {
                break;
            }

            y += tall + NEWS_GAP;
            shown++;
        }

        return shown;
    }

    private Component tabLabel(boolean ofNews) {
        return ofNews
                ? Component.m_237110_("inocruise.board.tab.news", this.news.size())
                : Component.m_237115_("inocruise.board.tab.orders");
    }

    /** Where a tab's label starts; the news tab sits at the right, the orders tab left of it. */
    private int tabX(boolean ofNews) {
        // Measured from the right edge, so a longer story count pushes both labels left and never
        // past the right margin.
        int newsX = this.left + WIDTH - 13 - this.f_96547_.m_92852_(this.tabLabel(true));

        return ofNews ? newsX : newsX - TAB_GAP - this.f_96547_.m_92852_(this.tabLabel(false));
    }

    /** Whether the mouse is over a tab's label. */
    private boolean overTab(double mouseX, double mouseY, boolean ofNews) {
        int x = this.tabX(ofNews);
        int y = this.top + 11;

        // The hit box pads the label by 2 on each side and above, and reaches 11 below its top,
        // taking in the underline.
        return mouseX >= x - 2 && mouseX < x + this.f_96547_.m_92852_(this.tabLabel(ofNews)) + 2
                && mouseY >= y - 2 && mouseY < y + 11;
    }

    /** The tallest the sheet may stand — a small window must still show its buttons. */
    private int maxHeight() {
        // Never under 72. In a window 200 tall the sheet may stand 184.
        return Math.max(72, this.f_96544_ - 16);
    }

    /** The height of one story — a line for each line it wraps to, and one for how long it lasts. */
    private int newsHeight(NoticeBoardPackets.News one) {
        // The text wraps to the sheet's width less 13 on each side, and the extra line is the one
        // saying how long the story lasts. A story wrapping to three lines stands 40 tall.
        return (this.f_96547_.m_92923_(one.text(), WIDTH - 26).size() + 1) * NEWS_LINE;
    }

    /** How long a story stays up: a day or more, under an hour, or the hours left rounded up. */
    private static Component lasts(long left) {
        // Times are in ticks: a day is 24000 and an hour 1000. With 2500 left it reads three
        // hours.
        if (left >= CruiseClock.DAY) {
            return Component.m_237115_("inocruise.board.news.left.day");
        }
        if (left < 1000L) {
            return Component.m_237115_("inocruise.board.news.left.hour");
        }

        return Component.m_237110_("inocruise.board.news.left.hours", (left + 999L) / 1000L);
    }

    @Override
    @SuppressWarnings("null")
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button turns pages. Clicking the tab already read changes nothing but
        // still takes the click.
        if (button == 0) {
            for (boolean ofNews : new boolean[]{false, true}) {
                if (this.overTab(mouseX, mouseY, ofNews)) {
                    if (this.reading != ofNews) {
                        this.reading = ofNews;
                        // Switching sides always starts the gazette again from its first story.
                        this.first = 0;

                        // The buttons are built for the page in hand.
                        this.m_232761_();
                    }

                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!this.reading) {
            return super.m_6050_(mouseX, mouseY, delta);
        }

        // Scrolling down moves on to later stories.
        int step = -(int) Math.signum(delta);
        // The scroll is reduced to its sign, so one notch moves one story whatever the wheel
        // reports. It moves on only while some story lies past the last one shown.
        boolean on = step > 0 && this.first + this.newsShown() < this.news.size();
        boolean back = step < 0 && this.first > 0;

        if (on || back) {
            this.first += step;
            this.m_232761_();
        }

        // The gazette takes the scroll even at either end, so it never reaches the screen behind.
        return true;
    }

    /** The Deliver button for one order — there for the tests to press. */
    public PlankButton deliverButton(int row) {
        // Indexed by row, and filled only while the orders are read; on the gazette the list is
        // empty.
        return this.deliver.get(row);
    }

    @Override
    protected void m_7856_() {
        this.left = (this.f_96543_ - WIDTH) / 2;

        // The buttons are built only for the page in hand — the gazette shows none.
        this.deliver.clear();

        if (this.reading) {
            // Keeps the first story in range when the news shrinks on a refresh. With no news at
            // all it is 0.
            this.first = Math.min(this.first, Math.max(0, this.news.size() - 1));

            int tall = ROW_Y;
            int shown = this.newsShown();

            for (int i = this.first; i < this.first + shown; i++) {
                tall += this.newsHeight(this.news.get(i)) + NEWS_GAP;
            }

            // The sheet stands at least 50 tall before its 22 of footer, so an empty gazette still
            // has room for its line.
            this.height0 = Math.max(50, tall) + 22;
            this.top = (this.f_96544_ - this.height0) / 2;

            return;
        }

        // One row's room is kept even with no orders, for the line saying there are none. Three
        // orders make 26 + 72 + 22 = 120.
        this.height0 = ROW_Y + Math.max(1, this.rows.size()) * PITCH + 22;
        this.top = (this.f_96544_ - this.height0) / 2;

        for (int row = 0; row < this.rows.size(); row++) {
            // The packet names the order by its own index, not by its row on the sheet.
            int index = this.rows.get(row).index();

            PlankButton button = this.m_142416_(new PlankButton(
                    this.left + WIDTH - 13 - DELIVER_WIDTH,
                    this.top + ROW_Y + row * PITCH + 1,
                    DELIVER_WIDTH, 20,
                    Component.m_237115_("inocruise.contract.deliver"),
                    pressed -> CruiseNetwork.CHANNEL.sendToServer(
                            new NoticeBoardPackets.Deliver(this.pos, index))));

            this.deliver.add(button);
        }

        // Must come after the buttons are made, since it reads them by row.
        this.refresh();
    }

    /** Hides the Deliver buttons of taken orders and enables those the player can fill. */
    protected void refresh() {
        // On the gazette there are no buttons to set.
        if (this.reading) {
            return;
        }

        for (int row = 0; row < this.rows.size(); row++) {
            NoticeBoardPackets.Row order = this.rows.get(row);
            PlankButton button = this.deliver.get(row);

            // A taken order hides its button. The others can be pressed only once the player
            // carries the full count.
            button.f_93624_ = !order.done();
            button.f_93623_ = this.carried(order) >= order.count();
        }
    }

    /** How much the player has of it, or none without a player. */
    private int carried(NoticeBoardPackets.Row order) {
        return this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? this.f_96541_.f_91074_.m_150109_().m_18947_(order.item())
                : 0;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        this.sheet(graphics, this.left, this.top, WIDTH, this.height0);
        this.title(graphics, this.left, this.top);

        // The two tabs; the one read is underlined.
        for (boolean ofNews : new boolean[]{false, true}) {
            int x = this.tabX(ofNews);
            boolean read = this.reading == ofNews;

            graphics.m_280614_(this.f_96547_, this.tabLabel(ofNews), x, this.top + 11,
                    read || this.overTab(mouseX, mouseY, ofNews)
                            ? -11915754
                            : -9547726, false);

            if (read) {
                graphics.m_280509_(x, this.top + 11 + 9,
                        x + this.f_96547_.m_92852_(this.tabLabel(ofNews)), this.top + 11 + 10, -11915754);
            }
        }

        // The gazette draws its stories and then the widgets, with no hover tooltips.
        if (this.reading) {
            this.renderNews(graphics);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // The text starts after the 22-wide slot and a 4 gap.
        int textX = this.left + 13 + 22 + 4;
        int textWidth = 154;
        ItemStack hovered = ItemStack.f_41583_;
        Component hoveredNote = null;

        for (int row = 0; row < this.rows.size(); row++) {
            NoticeBoardPackets.Row order = this.rows.get(row);
            int rowY = this.top + ROW_Y + row * PITCH;
            int ink = order.done() ? -9547726 : -11915754;

            this.slot(graphics, this.left + 13, rowY);

            ItemStack goods = new ItemStack(order.item());
            graphics.m_280480_(goods, this.left + 13 + 3, rowY + 3);

            Component wanted = Component.m_237110_("inocruise.contract.wanted",
                    order.count(), order.item().m_41466_());
            graphics.m_280056_(this.f_96547_, this.fit(wanted.getString(), textWidth), textX, rowY + 2, ink, false);

            // What it pays, then the mark of the trade it trains; hovering the mark names the trade.
            String pay = Component.m_237110_("inocruise.board.pay",
                    AkumaAmounts.grouped(order.reward()), order.xp()).getString();

            // Cut short to leave room for the mark and its 2 gap.
            pay = this.fit(pay, textWidth - MARK - 2);
            graphics.m_280056_(this.f_96547_, pay, textX, rowY + 12, order.done() ? -9547726 : -13668833, false);

            // Hovering the order's text names who posted it, unless no one is named. The mark is
            // checked after this, so its note wins where both apply.
            if (!order.from().getString().isEmpty()
                    && mouseX >= textX && mouseX < textX + textWidth
                    && mouseY >= rowY && mouseY < rowY + 21) {
                hoveredNote = Component.m_237110_("inocruise.board.from", order.from());
            }

            // The mark follows the pay text, however far that was cut.
            int markX = textX + this.f_96547_.m_92895_(pay) + 2;

            // A trade outside the table draws no mark and gives no note.
            if (order.trade() >= 0 && order.trade() < TRADES.length) {
                graphics.m_280411_(new ResourceLocation("inocruise",
                                "textures/gui/profession/" + TRADES[order.trade()] + ".png"),
                        markX, rowY + 11, MARK, MARK, 0.0F, 0.0F, 64, 64, 64, 64);

                if (mouseX >= markX && mouseX < markX + MARK
                        && mouseY >= rowY + 11 && mouseY < rowY + 11 + MARK) {
                    hoveredNote = Component.m_237110_("inocruise.board.xp_in",
                            Component.m_237115_("profession.inocruise." + TRADES[order.trade()]));
                }
            }

            // The bonus item, if any, just left of the Deliver button.
            int bonusX = this.left + WIDTH - 13 - DELIVER_WIDTH - 20;

            // The bonus sits 20 left of the Deliver button: a 16 item with 4 to spare. An empty
            // bonus draws nothing and gives no tooltip.
            if (!order.bonus().m_41619_()) {
                graphics.m_280480_(order.bonus(), bonusX, rowY + 3);
                graphics.m_280370_(this.f_96547_, order.bonus(), bonusX, rowY + 3);

                if (mouseX >= bonusX && mouseX < bonusX + 16 && mouseY >= rowY + 3 && mouseY < rowY + 3 + 16) {
                    hovered = order.bonus();
                }
            }

            if (order.done()) {
                Component taken = Component.m_237115_("inocruise.contract.taken_label");

                graphics.m_280614_(this.f_96547_, taken,
                        this.left + WIDTH - 13 - DELIVER_WIDTH / 2 - this.f_96547_.m_92852_(taken) / 2, rowY + 7,
                        -9547726, false);
            } else {
                // What the player carries of it, over the slot's corner — green once it is enough.
                String carried = this.carried(order) + "/" + order.count();

                // Pushed 200 forward so that the count draws over the item in the slot.
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
                // The count is right-aligned to the slot's inner corner, in white until the player
                // carries enough.
                graphics.m_280056_(this.f_96547_, carried,
                        this.left + 13 + 22 - 1 - this.f_96547_.m_92895_(carried), rowY + 22 - 9,
                        this.carried(order) >= order.count() ? -8586150 : 0xFFFFFFFF, true);
                graphics.m_280168_().m_85849_();
            }

            if (mouseX >= this.left + 13 && mouseX < this.left + 13 + 22
                    && mouseY >= rowY && mouseY < rowY + 22) {
                hovered = goods;
            }
        }

        // The line under the last row. With no orders it falls in the one row kept empty for it.
        int line = this.top + ROW_Y + this.rows.size() * PITCH + 5;

        graphics.m_280614_(this.f_96547_,
                Component.m_237115_("inocruise" + (this.rows.isEmpty() ? ".board.none" : ".board.daily")),
                this.left + 13, line, -9547726, false);

        this.renderOver(graphics, mouseX, mouseY, partialTick, hovered, hoveredNote);
    }

    /** The gazette: the stories that fit, each with how long it stays up, and a footer. */
    private void renderNews(GuiGraphics graphics) {
        int y = this.top + ROW_Y;
        int shown = this.newsShown();

        for (int i = this.first; i < this.first + shown; i++) {
            NoticeBoardPackets.News one = this.news.get(i);

            for (FormattedCharSequence line : this.f_96547_.m_92923_(one.text(), WIDTH - 26)) {
                graphics.m_280649_(this.f_96547_, line, this.left + 13, y, -11915754, false);
                y += NEWS_LINE;
            }

            // How long the story stays up.
            graphics.m_280614_(this.f_96547_, lasts(one.left()), this.left + 13, y, -13668833, false);

            y += NEWS_LINE + NEWS_GAP;
        }

        // The footer counts from one: showing two of 5 stories from the second reads 2 to 3 of 5.
        Component foot = this.news.isEmpty()
                ? Component.m_237115_("inocruise.board.news.none")
                : shown < this.news.size()
                        ? Component.m_237110_("inocruise.board.news.more",
                                this.first + 1, this.first + shown, this.news.size())
                        : Component.m_237115_("inocruise.board.news.foot");

        // Pinned 17 above the sheet's bottom edge, whatever the stories above it take.
        graphics.m_280614_(this.f_96547_, foot,
                this.left + 13, this.top + this.height0 - 17, -9547726, false);
    }
}
