package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.NoteScreen;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.SwordsmithPackets;
import com.garrezo.inocruise.util.Forged;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The Swordsmith's note: the blade on order, if any, with the time left on it, and the blades he
 * can forge, each with the forged base blade, the materials and the price it takes.
 * <p>
 * Orders are the buttons, one per blade; the note is rebuilt in place whenever an update arrives.
 */
public class SwordsmithScreen extends NoteScreen {
    private static final int GOOD_INK = -13668833;
    private static final int LACKING_INK = -5952994;
    private static final int GREAT_INK = -7710208;

    public static final int WIDTH = 300;
    public static final int ROW_Y = 26;
    public static final int PITCH = 26;
    public static final int BUTTON_WIDTH = 56;

    private final int smith;
    private List<SwordsmithPackets.Row> rows;
    /**
     * Items.f_41852_ here means nothing is on order, as hasPending checks.
     */
    private Item pending;
    /**
     * Time left on the order, in ticks; at zero or below the blade is ready to collect.
     */
    private long left;

    /** One order button per blade, by row. */
    private final List<PlankButton> order = new ArrayList<>();

    @Nullable
    private PlankButton collect;
    private int x0;
    private int y0;
    private int height0;

    /**
     * The smith's id ties this note to one smith; show refreshes only a note with the same id.
     */
    public SwordsmithScreen(int smith, List<SwordsmithPackets.Row> rows, Item pending, long left) {
        super(Component.m_237115_("inocruise.swordsmith.title"));
        this.smith = smith;
        this.rows = rows;
        this.pending = pending;
        this.left = left;
    }

    /** Opens, or refreshes in place the open note of the same smith; closes it when there is nothing left to show. */
    public static void show(int smith, List<SwordsmithPackets.Row> rows, Item pending, long left) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only a note of this same smith counts as open; an update from another smith opens a new
        // note over whatever is showing.
        var open = minecraft.f_91080_ instanceof SwordsmithScreen up && up.smith == smith;
        // Nothing to list: close this smith's note if it is open, and never open an empty one.
        if (rows.isEmpty() && pending == Items.f_41852_) {
            if (open)
                minecraft.m_91152_(null);
        } else if (open) {
            var up = (SwordsmithScreen) minecraft.f_91080_;
            up.rows = rows;
            up.pending = pending;
            up.left = left;
            // Rebuilds the buttons from the new rows, so their positions and order indices follow
            // the update.
            up.m_232761_();
        } else
            minecraft.m_91152_(new SwordsmithScreen(smith, rows, pending, left));
    }

    public List<SwordsmithPackets.Row> rows() {
        return rows;
    }

    public Item pending() {
        return pending;
    }

    public long left() {
        return left;
    }

    /** The order button of one blade, by row. */
    public PlankButton orderButton(int row) {
        return order.get(row);
    }

    @Nullable
    public PlankButton collectButton() {
        return collect;
    }

    private boolean hasPending() {
        return pending != Items.f_41852_;
    }

    /** The lines below the title: the blade on order, when there is one, then the offers. */
    private int lines() {
        return rows.size() + (hasPending() ? 1 : 0);
    }

    @Override
    @SuppressWarnings("null")
    protected void m_7856_() {
        // At least one line high even with nothing to list; with two offers and a blade on order
        // it is 26 + 3 * 26 + 22 = 126.
        height0 = ROW_Y + Math.max(1, lines()) * PITCH + 22;
        x0 = (this.f_96543_ - WIDTH) / 2;
        y0 = (this.f_96544_ - height0) / 2;
        // The buttons are rebuilt on every init, so the list is cleared first to keep button index
        // equal to row index.
        order.clear();
        collect = null;

        int line = 0;
        if (hasPending()) {
            // Row -1 asks the smith to hand over the blade on order rather than to order one.
            collect = m_142416_(new PlankButton(x0 + WIDTH - 13 - BUTTON_WIDTH, y0 + ROW_Y + 2, BUTTON_WIDTH, 20,
                    Component.m_237115_("inocruise.swordsmith.collect"), pressed -> CruiseNetwork.CHANNEL.sendToServer(new SwordsmithPackets.Ask(smith, -1))));
            // The blade on order takes the first line and pushes every offer down one.
            line++;
        }
        for (int row = 0; row < rows.size(); row++) {
            // The lambda captures the row index as it was at build time; an update with different
            // rows rebuilds the buttons.
            final var index = row;
            order.add(m_142416_(new PlankButton(x0 + WIDTH - 13 - BUTTON_WIDTH, y0 + ROW_Y + (line + row) * PITCH + 2, BUTTON_WIDTH, 20,
                    Component.m_237115_("inocruise.swordsmith.order"), pressed -> CruiseNetwork.CHANNEL.sendToServer(new SwordsmithPackets.Ask(smith, index)))));
        }
        // Enabled states can only be set once the buttons exist.
        refresh();
    }

    /** The inventory slot of a forged blade of the given kind, or {@code -1}. */
    @SuppressWarnings("null")
    private int forged(Item base) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null)
            return -1;
        var inventory = this.f_96541_.f_91074_.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++)
            if (inventory.m_8020_(slot).m_150930_(base) && Forged.isForged(inventory.m_8020_(slot)))
                return slot;
        return -1;
    }

    private int carried(Item item) {
        // Counts every stack of the item in the inventory; 0 without a player.
        return this.f_96541_ == null || this.f_96541_.f_91074_ == null ? 0 : this.f_96541_.f_91074_.m_150109_().m_18947_(item);
    }

    private long belly() {
        return this.f_96541_ == null || this.f_96541_.f_91074_ == null ? 0 : AkumaCurrency.get(this.f_96541_.f_91074_, Currency.BELLY);
    }

    /** An order is offered only where it can go through: nothing on order, the forged blade at hand, the coins and the materials in hand. */
    private boolean canOrder(SwordsmithPackets.Row row) {
        // One order at a time: any blade on order disables every offer.
        return !hasPending()
                && forged(row.base()) >= 0
                && belly() >= row.price()
                && row.materials().stream().allMatch(material -> carried(material.m_41720_()) >= material.m_41613_());
    }

    /** Enables collecting once the blade is ready, and each order the player can pay for. */
    protected void refresh() {
        if (collect != null)
            collect.f_93623_ = left <= 0;
        for (int row = 0; row < rows.size(); row++)
            order.get(row).f_93623_ = canOrder(rows.get(row));
    }

    /** Draws an item at half size. */
    private static void small(GuiGraphics graphics, ItemStack stack, int x, int y) {
        // Translate before scaling so x and y stay in screen pixels; the 16-pixel item then draws
        // as 8, which is why the hover boxes are 8 wide.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        graphics.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
        graphics.m_280480_(stack, 0, 0);
        graphics.m_280168_().m_85849_();
    }

    @SuppressWarnings("null")
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        sheet(graphics, x0, y0, WIDTH, height0);
        title(graphics, x0, y0);

        // 13 margin, then the 22-pixel slot, then a 4-pixel gap.
        int textX = x0 + 13 + 22 + 4;
        ItemStack hovered = ItemStack.f_41583_;
        Component hoveredNote = null;

        int line = 0;
        if (hasPending()) {
            // The blade on order and the time left on it.
            int rowY = y0 + ROW_Y;
            ItemStack blade = new ItemStack(pending);
            slot(graphics, x0 + 13, rowY);
            graphics.m_280480_(blade, x0 + 13 + 3, rowY + 3);
            graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.swordsmith.yours", pending.m_41466_()), textX, rowY + 3, -11915754, false);
            var when = left <= 0
                    ? Component.m_237115_("inocruise.swordsmith.ready")
                    : Component.m_237110_("inocruise.swordsmith.ready_in", time(left));
            graphics.m_280614_(this.f_96547_, when, textX, rowY + 13, left <= 0 ? GOOD_INK : -9547726, false);
            if (mouseX >= x0 + 13 && mouseX < x0 + 13 + 22 && mouseY >= rowY && mouseY < rowY + 22)
                hovered = blade;
            line++;
        }

        for (int row = 0; row < rows.size(); row++) {
            var offer = rows.get(row);
            // Offers start below the blade on order, if there is one.
            int rowY = y0 + ROW_Y + (line + row) * PITCH;

            // The blade on offer.
            ItemStack blade = new ItemStack(offer.blade());
            slot(graphics, x0 + 13, rowY);
            graphics.m_280480_(blade, x0 + 13 + 3, rowY + 3);
            graphics.m_280614_(this.f_96547_, offer.blade().m_41466_(), textX, rowY + 3, offer.great() ? GREAT_INK : -11915754, false);
            if (offer.great())
                graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise.swordsmith.great"),
                        textX + this.f_96547_.m_92852_(offer.blade().m_41466_()) + 5, rowY + 3, -9547726, false);
            if (mouseX >= x0 + 13 && mouseX < x0 + 13 + 22 && mouseY >= rowY && mouseY < rowY + 22)
                hovered = blade;

            // What the order takes: the forged base blade, the materials and the price.
            int x = textX;
            int y = rowY + 13;
            boolean hasBlade = forged(offer.base()) >= 0;
            small(graphics, new ItemStack(offer.base()), x, y);
            if (mouseX >= x && mouseX < x + 8 && mouseY >= y && mouseY < y + 8)
                hoveredNote = Component.m_237110_("inocruise.swordsmith.forged_blade", offer.base().m_41466_());
            // The forged base blade is always one piece.
            var one = "x1";
            graphics.m_280056_(this.f_96547_, one, x + 9, y, hasBlade ? GOOD_INK : LACKING_INK, false);
            // Move past the 8-pixel icon, a 1-pixel gap, the count text and 5 more pixels.
            x += 9 + this.f_96547_.m_92895_(one) + 5;
            for (ItemStack material : offer.materials()) {
                small(graphics, material, x, y);
                if (mouseX >= x && mouseX < x + 8 && mouseY >= y && mouseY < y + 8)
                    hovered = material;
                var count = "x" + material.m_41613_();
                graphics.m_280056_(this.f_96547_, count, x + 9, y, carried(material.m_41720_()) >= material.m_41613_() ? GOOD_INK : LACKING_INK, false);
                x += 9 + this.f_96547_.m_92895_(count) + 5;
            }
            graphics.m_280614_(this.f_96547_, Component.m_237110_("inocruise.swordsmith.price", AkumaAmounts.grouped(offer.price())), x, y,
                    belly() >= offer.price() ? GOOD_INK : LACKING_INK, false);
        }

        // Just below the last listed line.
        int footer = y0 + ROW_Y + lines() * PITCH + 5;
        // The none text is keyed on offers only, so it also shows while a blade is on order.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("inocruise" + (rows.isEmpty()
                ? ".swordsmith.footer.none"
                : ".swordsmith.footer")), x0 + 13, footer, -9547726, false);
        renderOver(graphics, mouseX, mouseY, partialTick, hovered, hoveredNote);
    }

    /** In-game time left, 1000 ticks to the hour, at least one minute. */
    private static String time(long ticks) {
        // Ticks to minutes at 1000 ticks an hour, rounded, never below one: 2500 ticks give "2 h
        // 30", 5 ticks round to 0 and show as "1 min".
        long minutes = Math.max(1L, Math.round(ticks * 60.0 / 1000.0));
        return minutes >= 60L
                ? String.format(Locale.ROOT, "%d h %02d", minutes / 60L, minutes % 60L)
                : minutes + " min";
    }
}
