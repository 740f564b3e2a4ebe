/*
 * Lists a keeper's bulk orders as rows, each with a Deliver button that sends a packet naming the
 * keeper, the row's index and its item. show() either refreshes an open screen for the same keeper
 * in place or opens a new one. m_7856_ rebuilds the layout and buttons from the current rows, and
 * refresh() sets the button flags. The render method draws each row's goods, wanted count, pay,
 * trade mark and carried counter, then passes the hovered item or note to renderOver.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.WarehousePackets;
import com.garrezo.inocruise.village.WarehouseOrders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

public class WarehouseScreen extends NoteScreen {
    public static final int WIDTH = 286;
    public static final int ROW_Y = 26;
    public static final int PITCH = 24;
    public static final int DELIVER_WIDTH = 56;
    /**
     * Side length of the trade mark icon. TRADES is indexed by the order's trade ordinal, and an
     * ordinal past its end draws no mark.
     */
    private static final int MARK = 10;
    private static final String[] TRADES = {"fisher", "hunter", "miner", "farmer", "cook"};

    private final int keeper;
    private List<WarehousePackets.Row> rows;
    private final List<PlankButton> deliver = new ArrayList<>();

    private int left;
    private int top;
    private int height0;

    public WarehouseScreen(int keeper, List<WarehousePackets.Row> rows) {
        super(Component.m_237115_("inocruise.warehouse.title"));
        this.keeper = keeper;
        this.rows = rows;
    }

    public static void show(int keeper, List<WarehousePackets.Row> rows, boolean upToDate) {
        Minecraft mc = Minecraft.m_91087_();
        // An open screen for the same keeper swaps its rows and calls m_232761_ without reopening.
        // Otherwise a screen opens only when upToDate is false, so an up-to-date update with no
        // matching screen showing is dropped.
        if (mc.f_91080_ instanceof WarehouseScreen open && open.keeper == keeper) {
            open.rows = rows;
            open.m_232761_();
        } else if (!upToDate) {
            mc.m_91152_(new WarehouseScreen(keeper, rows));
        }
    }

    public List<WarehousePackets.Row> rows() {
        return rows;
    }

    public PlankButton deliverButton(int row) {
        // Indices match rows, because m_7856_ clears this list and adds one button per row in
        // order.
        return deliver.get(row);
    }

    @Override
    protected void m_7856_() {
        left = (f_96543_ - WIDTH) / 2;
        deliver.clear();
        // At least one row's height is reserved so the foot line still fits. With 0 rows this
        // gives 26 + 24 + 22 = 72, and with 3 rows 26 + 72 + 22 = 120.
        height0 = ROW_Y + Math.max(1, rows.size()) * PITCH + 22;
        top = (f_96544_ - height0) / 2;
        for (int r = 0; r < rows.size(); r++) {
            // Index and item are captured when the button is built, and each click sends those
            // values.
            int index = rows.get(r).index();
            Item goods = rows.get(r).order().item();
            PlankButton button = m_142416_(new PlankButton(
                    left + WIDTH - 13 - DELIVER_WIDTH,
                    top + ROW_Y + r * PITCH + 1,
                    DELIVER_WIDTH,
                    20,
                    Component.m_237115_("inocruise.contract.deliver"),
                    p -> CruiseNetwork.CHANNEL.sendToServer(
                            new WarehousePackets.Deliver(keeper, index, goods))));
            deliver.add(button);
        }
        refresh();
    }

    protected void refresh() {
        for (int r = 0; r < rows.size(); r++) {
            WarehouseOrders.Bulk order = rows.get(r).order();
            PlankButton button = deliver.get(r);
            // f_93624_ is false once the order is done, and f_93623_ is true only while the row's
            // carried count is positive.
            button.f_93624_ = !order.done();
            button.f_93623_ = rows.get(r).carried() > 0;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        sheet(g, left, top, WIDTH, height0);
        title(g, left, top);
        // Text starts right of the 22-pixel slot: left + 13 + 22 + 4 = left + 39.
        int textX = left + 13 + 22 + 4;
        int textWidth = 174;
        ItemStack hovered = ItemStack.f_41583_;
        Component hoveredNote = null;
        for (int r = 0; r < rows.size(); r++) {
            WarehousePackets.Row row = rows.get(r);
            WarehouseOrders.Bulk order = row.order();
            int rowY = top + ROW_Y + r * PITCH;
            int ink = order.done() ? -9547726 : -11915754;
            slot(g, left + 13, rowY);
            ItemStack goods = new ItemStack(order.item());
            g.m_280480_(goods, left + 13 + 3, rowY + 3);
            Component wanted = Component.m_237110_("inocruise.contract.wanted",
                    order.done() ? order.count() : order.left(), order.item().m_41466_());
            g.m_280056_(f_96547_, fit(wanted.getString(), textWidth), textX, rowY + 2, ink, false);
            // Only a partly delivered order (left below count) gets the progress note. It shows
            // the total and the delivered amount, which is count minus left floored at zero.
            if (order.left() < order.count()
                    && mouseX >= textX && mouseX < textX + textWidth
                    && mouseY >= rowY && mouseY < rowY + 11) {
                hoveredNote = Component.m_237110_("inocruise.warehouse.so_far",
                        order.count(), order.count() - Math.max(0, order.left()));
            }
            // Pay is quoted for what the player can hand in now, capped at what is still needed.
            // With count 64, left 40 and carried 10, this gives 10 pieces under pay.yours. Carried
            // 0 gives the 40 left under pay.rest, or pay.all if nothing was delivered yet.
            int has = Math.min(row.carried(), order.left());
            if (order.done()) {
                g.m_280056_(f_96547_, fit(Component.m_237115_("inocruise.warehouse.next").getString(), textWidth),
                        textX, rowY + 12, -9547726, false);
                Component banked = Component.m_237115_("inocruise.contract.taken_label");
                g.m_280614_(f_96547_, banked, left + WIDTH - 13 - DELIVER_WIDTH / 2 - f_96547_.m_92852_(banked) / 2,
                        rowY + 7, -9547726, false);
            } else {
                int pieces = has > 0 ? has : order.left();
                String pay = Component.m_237110_("inocruise"
                        + (has > 0 ? ".warehouse.pay.yours"
                            : order.left() < order.count() ? ".warehouse.pay.rest" : ".warehouse.pay.all"),
                        AkumaAmounts.grouped(row.payFor(pieces)), order.xpFor(pieces)).getString();
                int trade = order.trade().ordinal();
                // The text is trimmed by MARK + 2 so the mark, placed after its measured width,
                // stays inside the column.
                pay = fit(pay, textWidth - MARK - 2);
                g.m_280056_(f_96547_, pay, textX, rowY + 12, -13668833, false);
                int markX = textX + f_96547_.m_92895_(pay) + 2;
                if (trade < TRADES.length) {
                    g.m_280411_(new ResourceLocation("inocruise",
                            "textures/gui/profession/" + TRADES[trade] + ".png"),
                            markX, rowY + 11, MARK, MARK, 0.0F, 0.0F, 64, 64, 64, 64);
                    if (mouseX >= markX && mouseX < markX + MARK
                            && mouseY >= rowY + 11 && mouseY < rowY + 11 + MARK) {
                        hoveredNote = Component.m_237110_("inocruise.board.xp_in",
                                Component.m_237115_("profession.inocruise." + TRADES[trade]));
                    }
                }
                String carried = row.carried() + "/" + order.left();
                // The z shift of 200 sits between m_85836_ and m_85849_, so it affects only the
                // right-aligned shadowed counter, which draws over the item icon. The counter
                // changes colour once carried covers what is left.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
                g.m_280056_(f_96547_, carried,
                        left + 13 + 22 - 1 - f_96547_.m_92895_(carried),
                        rowY + 22 - 9,
                        row.carried() >= order.left() ? -8586150 : 0xFFFFFFFF, true);
                g.m_280168_().m_85849_();
            }
            if (mouseX >= left + 13 && mouseX < left + 13 + 22
                    && mouseY >= rowY && mouseY < rowY + 22) {
                hovered = goods;
            }
        }
        // Drawn 5 pixels below the last row; with no rows the board.none text shows instead.
        int foot = top + ROW_Y + rows.size() * PITCH + 5;
        g.m_280614_(f_96547_, Component.m_237115_(
                "inocruise" + (rows.isEmpty() ? ".board.none" : ".warehouse.foot")),
                left + 13, foot, -9547726, false);
        renderOver(g, mouseX, mouseY, partial, hovered, hoveredNote);
    }
}
