/*
 * Draws a stall's container panel on parchment and lets the player pay the rent or collect the
 * takings through two buttons. Everything shown is read from StallMenu. m_7856_ builds the
 * buttons, and m_181908_ refreshes their labels and active states through upToDate each time it
 * runs. The drawing methods query days left, rate, price, stock and takings again on every frame.
 * A button press only forwards StallMenu.PAY or StallMenu.COLLECT through click, and its outcome
 * comes back only through the menu's values. Hover notes explain the pace line and the stock
 * count, and say why paying is blocked.
 */
package com.garrezo.inocruise.client;

import com.garrezo.akumalib.client.ParchmentNote;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.HallStalls;
import com.garrezo.inocruise.village.StallMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import xyz.pixelatedw.mineminenomi.ui.widget.PlankButton;

/**
 * The till at a stall: its inventory, the clerk standing behind it, paying the rent and collecting the takings.
 */
public class StallScreen extends AbstractContainerScreen<StallMenu> {
    /**
     * Opaque ARGB text colours: INK for normal lines, FADED_INK for an unlet stall and for the
     * stock count, and REWARD_INK for the lease while it runs.
     */
    private static final int INK = 0xFF4A2E16;
    private static final int FADED_INK = 0xFF6E5032;
    private static final int REWARD_INK = 0xFF2F6E1F;
    /**
     * The button widths are reused by the hover checks in m_280072_, so each note's area matches
     * its button.
     */
    private static final int PAY_WIDTH = 84;
    private static final int COLLECT_WIDTH = 108;

    private PlankButton pay;
    private PlankButton collect;

    public StallScreen(StallMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel size comes from StallMenu, so the slot and text offsets defined there line up
        // with what is drawn here.
        this.f_97726_ = StallMenu.WIDTH;
        this.f_97727_ = StallMenu.HEIGHT;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The pay button sits at the left margin. The collect button is pushed against the right
        // margin by subtracting its width. Both share StallMenu.BUTTON_Y and are 20 high.
        this.pay = this.m_142416_(new PlankButton(this.f_97735_ + StallMenu.MARGIN, this.f_97736_ + StallMenu.BUTTON_Y, PAY_WIDTH, 20,
                this.payLabel(), button -> this.click(StallMenu.PAY)));
        this.collect = this.m_142416_(new PlankButton(
                this.f_97735_ + this.f_97726_ - StallMenu.MARGIN - COLLECT_WIDTH, this.f_97736_ + StallMenu.BUTTON_Y, COLLECT_WIDTH, 20,
                this.collectLabel(), button -> this.click(StallMenu.COLLECT)));

        // Sets the labels and active states right away, so the buttons are correct without waiting
        // for m_181908_.
        this.upToDate();
    }

    /**
     * Does nothing when f_96541_ or its f_91072_ is null. Otherwise it hands the menu's f_38840_
     * and the button id to m_105208_, and the screen learns the result only through the menu's
     * synced values.
     */
    private void click(int id) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    private Component payLabel() {
        // "Renew" is shown only while days are left.
        return Component.m_237110_(this.f_97732_.getDaysLeft() > 0 ? "inocruise.stall.renew" : "inocruise.stall.rent",
                AkumaAmounts.grouped(HallStalls.RENT));
    }

    private Component collectLabel() {
        return Component.m_237110_("inocruise.stall.collect", AkumaAmounts.grouped(this.f_97732_.getTakings()));
    }

    private void upToDate() {
        this.pay.m_93666_(this.payLabel());
        // mayPay alone decides whether the pay button is active; the reason for a refusal is given
        // as a hover note instead.
        this.pay.f_93623_ = this.f_97732_.mayPay();

        this.collect.m_93666_(this.collectLabel());
        // Collecting needs positive takings, so a zero balance disables the button.
        this.collect.f_93623_ = this.f_97732_.getTakings() > 0;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Keep the labels and button states in step with the menu's synced data.
        this.upToDate();
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;

        ParchmentNote.sheet(graphics, left, top, this.f_97726_, this.f_97727_);

        // Each column draws its stall rows, the three inventory rows and one hotbar slot, all at
        // that column's x. Rows are spaced StallMenu.SLOT apart from their own starting y.
        for (int column = 0; column < StallMenu.COLUMNS; column++) {
            int sx = left + StallMenu.MARGIN + column * StallMenu.SLOT;

            for (int row = 0; row < StallMenu.ROWS; row++) {
                ParchmentNote.slot(graphics, sx, top + StallMenu.STALL_Y + row * StallMenu.SLOT);
            }
            for (int row = 0; row < 3; row++) {
                ParchmentNote.slot(graphics, sx, top + StallMenu.PLAYER_Y + row * StallMenu.SLOT);
            }

            ParchmentNote.slot(graphics, sx, top + StallMenu.HOTBAR_Y);
        }

        CivilianEntity clerk = this.f_97732_.getClerk();
        // The clerk is drawn 40 to the left of the panel, outside it, so it is skipped when the
        // panel's left edge is 70 or less. The look offsets are measured from a point 80 above top
        // + 150.
        if (clerk != null && left > 70) {
            InventoryScreen.m_274545_(graphics, left - 40, top + 150, 50, left - 40 - mouseX,
                    top + 150 - 80 - mouseY, clerk);
        }
    }

    /** How long is left on the lease. */
    private Component lease() {
        int days = this.f_97732_.getDaysLeft();
        // Zero or negative days both read as unlet. Exactly one day takes the singular key, and 2
        // or more pass the count to the plural key.
        if (days <= 0) {
            return Component.m_237115_("inocruise.stall.unlet");
        }

        return days == 1 ? Component.m_237115_("inocruise.stall.day")
                : Component.m_237110_("inocruise.stall.days", days);
    }

    /** The price, kept in hundredths, shown with two decimals. */
    private String price() {
        // Locale.ROOT keeps the decimal point fixed whatever the player's locale; for example,
        // 1250 becomes 12.50.
        return String.format(Locale.ROOT, "%.2f", this.f_97732_.getPrice() / 100.0);
    }

    /** The rate and price while the stall is let; otherwise the rent offer, or that only merchants may rent. */
    private Component pace() {
        if (this.f_97732_.getDaysLeft() > 0) {
            return Component.m_237110_("inocruise.stall.pace", this.f_97732_.getRate(), this.price());
        }

        return this.f_97732_.isMerchant()
                ? Component.m_237110_("inocruise.stall.offer", AkumaAmounts.grouped(HallStalls.RENT))
                : Component.m_237115_("inocruise.stall.merchants_only");
    }

    /** The stock is shown only while the stall is let and holds any. */
    private boolean showsStock() {
        // An unlet stall shows no count whatever it holds, and neither does a let stall with zero
        // stock.
        return this.f_97732_.getDaysLeft() > 0 && this.f_97732_.getStock() > 0;
    }

    private String stock() {
        return Component.m_237110_("inocruise.stall.stock", AkumaAmounts.grouped(this.f_97732_.getStock())).getString();
    }

    private int inner() {
        // The text width available inside the panel is 26 less than the full width; a width of 176
        // would leave 150.
        return this.f_97726_ - 26;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The lease and stock sit against the right edge; the text to their left is trimmed to leave room.
        String lease = this.lease().getString();
        int leaseWidth = this.f_96547_.m_92895_(lease);
        // Positions here are relative to the panel. With an inner width of 150 and a lease 40
        // wide, the title is fitted into 104, which keeps a 6-pixel gap before the lease.
        graphics.m_280056_(this.f_96547_, ParchmentNote.fit(this.f_96547_, this.f_96539_.getString(), this.inner() - leaseWidth - 6),
                StallMenu.MARGIN, StallMenu.TITLE_Y, INK, false);
        graphics.m_280056_(this.f_96547_, lease, this.f_97726_ - StallMenu.MARGIN - leaseWidth, StallMenu.TITLE_Y,
                this.f_97732_.getDaysLeft() > 0 ? REWARD_INK : FADED_INK, false);

        String stock = this.showsStock() ? this.stock() : "";
        int stockWidth = this.f_96547_.m_92895_(stock);
        // The 6-pixel gap is kept only when a stock count is present; otherwise the pace line may
        // use the whole inner width.
        graphics.m_280056_(this.f_96547_, ParchmentNote.fit(this.f_96547_, this.pace().getString(), this.inner() - stockWidth - (stock.isEmpty() ? 0 : 6)),
                StallMenu.MARGIN, StallMenu.LINE_Y, this.f_97732_.getDaysLeft() > 0 ? INK : FADED_INK, false);
        // An empty stock string has zero width, so nothing is drawn here when no stock is shown.
        graphics.m_280056_(this.f_96547_, stock, this.f_97726_ - StallMenu.MARGIN - stockWidth, StallMenu.LINE_Y, FADED_INK, false);
    }

    /**
     * Takes x and y relative to the panel and tests half-open ranges, so a point exactly at x +
     * width is outside.
     */
    private boolean over(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= this.f_97735_ + x && mouseX < this.f_97735_ + x + width
                && mouseY >= this.f_97736_ + y && mouseY < this.f_97736_ + y + height;
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280072_(graphics, mouseX, mouseY);

        // Only show notes when nothing is held on the cursor.
        if (!this.f_97732_.m_142621_().m_41619_()) {
            return;
        }

        Component note = null;
        // This is the same width as the drawn stock text, so the hover areas below split the row
        // where the text does.
        int stockWidth = this.showsStock() ? this.f_96547_.m_92895_(this.stock()) : 0;

        // The stock sits at the right end of the pace line's row, so it is checked first.
        if (stockWidth > 0 && this.over(mouseX, mouseY, this.f_97726_ - StallMenu.MARGIN - stockWidth, 89, stockWidth, 10)) {
            note = Component.m_237115_("inocruise.stall.stock.note");
        } else if (this.over(mouseX, mouseY, StallMenu.MARGIN, 89, this.inner() - stockWidth, 10)) {
            note = this.f_97732_.getDaysLeft() > 0
                    ? Component.m_237110_("inocruise.stall.pace.note", this.f_97732_.getRate(), this.price())
                    : Component.m_237115_("inocruise.stall.offer.note");
        } else if (this.over(mouseX, mouseY, StallMenu.MARGIN, StallMenu.BUTTON_Y, PAY_WIDTH, 20) && !this.f_97732_.mayPay()) {
            // Say why the pay button is blocked.
            note = Component.m_237115_(this.f_97732_.isMerchant() ? "inocruise.stall.failed.early"
                    : "inocruise.stall.failed.not_merchant");
        } else if (this.over(mouseX, mouseY, this.f_97726_ - StallMenu.MARGIN - COLLECT_WIDTH, StallMenu.BUTTON_Y, COLLECT_WIDTH, 20)) {
            // Hovering the collect button gives a note only after at least one sale; with nothing
            // sold it shows nothing.
            if (this.f_97732_.getSold() > 0) {
                note = Component.m_237110_("inocruise.stall.sold", this.f_97732_.getSold());
            }
        }

        if (note != null) {
            // The note is wrapped into lines at most 200 wide and drawn at the cursor.
            graphics.m_280245_(this.f_96547_, this.f_96547_.m_92923_(note, 200), mouseX, mouseY);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ is called first and m_280072_ last, so whatever m_280072_ draws is painted
        // over the rest.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
