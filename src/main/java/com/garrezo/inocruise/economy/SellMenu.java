/*
 * Lets a player sell goods to a cruise merchant through nine goods slots, with the player's 27
 * inventory slots and 9 hotbar slots below them. On each broadcast the server prices the goods
 * slots with Market.deal against the merchant's purse and the player's room for belly. It packs
 * the offer, the purse and the contract done-mask into five synced integers, which the client
 * reads back through getOffer, getPurse and isDone. Button SELL pays out and shrinks the stacks,
 * and buttons from DELIVER onward fulfil one contract each. Closing the menu on the server hands
 * leftover goods back to the player.
 */
package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseMenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The menu a player sells goods to a cruise merchant through.
 * <p>
 * Nine slots take what the merchant buys, with the player's inventory
 * below them. The current offer, the merchant's purse and which of his
 * contracts are done are synced to the client as data slots.
 */
public class SellMenu extends AbstractContainerMenu {
    /**
     * The goods slots are added first, so they are menu slots 0 to 8; quick-moving and the deal's
     * sold array both rely on that.
     */
    public static final int SLOTS = 9;

    /**
     * Button ids: 0 sells, and contract i is delivered with id DELIVER + i, e.g. contract 2 is
     * button 3.
     */
    public static final int SELL = 0;
    public static final int DELIVER = 1;

    public static final int SLOT = 22;
    public static final int MARGIN = 13;
    /**
     * 13 + 9 * 22 + 13 = 224 pixels.
     */
    public static final int WIDTH = MARGIN + SLOTS * SLOT + MARGIN;
    public static final int HEIGHT = 222;

    public static final int TITLE_Y = 11;
    /** The row of slots the goods are put into. */
    public static final int FISH_Y = 27;

    /** Where the offer and the merchant's purse are shown. */
    public static final int OFFER_Y = 55;
    public static final int PURSE_Y = 79;
    public static final int BUTTON_Y = 92;

    /** One line per contract. */
    public static final int CONTRACT_Y = 25;
    public static final int CONTRACT_PITCH = 22;

    public static final int PLAYER_Y = 120;
    public static final int HOTBAR_Y = 190;

    /**
     * Each slot sits INSET pixels inside its 22-pixel cell, so the first goods slot is at x 16, y
     * 30.
     */
    public static final int INSET = 3;

    /**
     * Indices into the five synced data slots.
     */
    private static final int OFFER_LO = 0, OFFER_HI = 1, PURSE_LO = 2, PURSE_HI = 3, DONE = 4;
    /**
     * A 15-bit mask, so two data slots carry values up to 2^30 - 1 = 1,073,741,823.
     */
    private static final int HALF = 0x7FFF;

    private final Player player;
    @Nullable
    private final CruiseMerchantEntity merchant;
    /**
     * Written only on the server; the client sees the synced copies.
     */
    private final ContainerData numbers = new SimpleContainerData(5);
    private final List<Contract.Shown> contracts;
    private final int hiddenContracts;
    private boolean showContracts;

    /**
     * Marking the goods changed calls the menu's slotsChanged, so the menu reacts whenever the
     * slots' contents change.
     */
    private final Container fish = new SimpleContainer(SLOTS) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            SellMenu.this.m_6199_(this);
        }
    };

    /**
     * Client side: the buffer must hold the merchant's entity id, then the shown contracts, then a
     * varint of hidden contracts, in that order. The merchant is null when the id does not resolve
     * to a cruise merchant in the client level.
     */
    public SellMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, inventory.f_35978_.m_9236_().m_6815_(buffer.readInt()) instanceof CruiseMerchantEntity found ? found : null,
                Contract.readShown(buffer), buffer.m_130242_());
    }

    /**
     * Server side: the merchant decides which contracts this player sees; without a merchant, none
     * are shown and none are counted as hidden.
     */
    public SellMenu(int id, Inventory inventory, @Nullable CruiseMerchantEntity merchant) {
        this(id, inventory, merchant,
                merchant == null ? List.<Contract.Shown>of() : merchant.shownTo(inventory.f_35978_),
                merchant == null ? 0 : merchant.hiddenFrom(inventory.f_35978_));
    }

    private SellMenu(int id, Inventory inventory, @Nullable CruiseMerchantEntity merchant,
                     List<Contract.Shown> contracts, int hiddenContracts) {
        super(CruiseMenus.SELL.get(), id);
        this.player = inventory.f_35978_;
        this.merchant = merchant;
        this.contracts = contracts;
        this.hiddenContracts = hiddenContracts;

        for (int column = 0; column < SLOTS; column++) {
            this.m_38897_(new Slot(this.fish, column, MARGIN + INSET + column * SLOT, FISH_Y + INSET) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return SellMenu.this.takes(stack);
                }

                @Override
                public boolean m_6659_() {
                    // The contract lines are drawn where these slots stand,
                    // so the client hides the slots while they are shown.
                    return !SellMenu.this.player.m_9236_().m_5776_() || !SellMenu.this.showContracts;
                }
            });
        }

        // Inventory slots 9 to 35 become menu slots 9 to 35, and the hotbar, inventory 0 to 8,
        // becomes menu slots 36 to 44.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; ++column) {
                this.m_38897_(new Slot(inventory, column + row * 9 + 9, MARGIN + INSET + column * SLOT, PLAYER_Y + INSET + row * SLOT));
            }
        }
        for (int column = 0; column < 9; ++column) {
            this.m_38897_(new Slot(inventory, column, MARGIN + INSET + column * SLOT, HOTBAR_Y + INSET));
        }

        // Registers the five numbers so their changes are sent to the client.
        this.m_38884_(this.numbers);
    }

    private List<ItemStack> goods() {
        List<ItemStack> goods = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            goods.add(this.fish.m_8020_(i));
        }
        return goods;
    }

    /**
     * Without a merchant, the deal has a zero total and sells zero from each of the nine slots.
     */
    private Market.Deal currentDeal() {
        if (this.merchant == null) {
            return new Market.Deal(0, new int[SLOTS]);
        }
        long purse = this.merchant.getPurse();
        return Market.deal(this.player, this.merchant.wares(), this.goods(), purse,
                AkumaCurrency.getRoom(this.player, Currency.BELLY));
    }

    @Override
    public void m_38946_() {
        // Only the server recomputes. Pricing on every broadcast keeps the offer in step with slot
        // changes and with the purse, before super sends the values.
        if (!this.player.m_9236_().m_5776_() && this.merchant != null) {
            put(OFFER_LO, OFFER_HI, this.currentDeal().total());
            put(PURSE_LO, PURSE_HI, this.merchant.getPurse());
            this.numbers.m_8050_(DONE, this.merchant.doneMask());
        }
        super.m_38946_();
    }

    /** Splits a value into two 15-bit halves, so it fits in data slots. */
    private void put(int lo, int hi, long value) {
        // Clamps to 0 through 2^30 - 1. For example, 100,000 gives lo = 100000 & 32767 = 1696 and
        // hi = 100000 >> 15 = 3.
        long clamped = Math.max(0, Math.min(value, (long) HALF << 15 | HALF));
        this.numbers.m_8050_(lo, (int) (clamped & HALF));
        this.numbers.m_8050_(hi, (int) ((clamped >> 15) & HALF));
    }

    private long get(int lo, int hi) {
        // Reverses put: hi 3 and lo 1696 give 3 * 32768 + 1696 = 100,000.
        return ((long) (this.numbers.m_6413_(hi) & HALF) << 15) | (this.numbers.m_6413_(lo) & HALF);
    }

    public long getOffer() {
        return this.get(OFFER_LO, OFFER_HI);
    }

    public long getPurse() {
        return this.get(PURSE_LO, PURSE_HI);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only a server player may act, and only with a merchant, so sell and deliver can assume
        // the merchant is non-null. Other ids return false.
        if (!(player instanceof ServerPlayer seller) || this.merchant == null) {
            return false;
        }
        if (id == SELL) {
            this.sell(seller);
            return true;
        }
        if (id >= DELIVER && id < DELIVER + Contract.HALL_POSTED) {
            this.deliver(seller, id - DELIVER);
            return true;
        }
        return false;
    }

    /** Delivers goods towards a contract, and reports what happened. */
    public void deliver(ServerPlayer seller, int index) {
        // The caller must ensure the merchant is non-null. A failed delivery's message key ends in
        // its lower-cased outcome name.
        CruiseMerchantEntity.Delivery delivery = this.merchant.deliver(seller, index);
        if (delivery == CruiseMerchantEntity.Delivery.DONE) {
            Contract contract = this.merchant.contracts().get(index);
            seller.m_9236_().m_5594_(null, this.merchant.m_20183_(),
                    SoundEvents.f_12509_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            seller.m_5661_(Component.m_237110_("inocruise.contract.done",
                    contract.count(), contract.item().m_41466_(), contract.rewardFor(seller))
                    .m_130940_(ChatFormatting.GREEN), true);
        } else {
            seller.m_5661_(Component.m_237115_("inocruise.contract.failed." + delivery.name().toLowerCase(Locale.ROOT))
                    .m_130940_(ChatFormatting.RED), true);
        }
        // Resyncs the done-mask and purse after the merchant's state changed.
        this.m_38946_();
    }

    public List<Contract.Shown> getContracts() {
        return this.contracts;
    }

    public int getHiddenContracts() {
        return this.hiddenContracts;
    }

    /** Whether this contract has been fulfilled. */
    public boolean isDone(int index) {
        // Bit index of the synced mask, e.g. contract 2 is done when bit 4 is set.
        return (this.numbers.m_6413_(DONE) & (1 << index)) != 0;
    }

    /** Show the contract lines where the goods slots would be. */
    public void showContracts(boolean shown) {
        // Kept on the client only and never synced; the goods slots' isActive reads it there.
        this.showContracts = shown;
    }

    public boolean showsContracts() {
        return this.showContracts;
    }

    public void sell(ServerPlayer seller) {
        Market.Deal deal = this.currentDeal();
        // An empty deal reports "broke" when the purse is at or below zero and "nothing"
        // otherwise, and takes no goods.
        if (deal.isEmpty()) {
            seller.m_5661_(Component.m_237115_(this.merchant.getPurse() <= 0
                    ? "inocruise.fishmonger.broke" : "inocruise.fishmonger.nothing")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Money is given first; if it is refused, the method returns before any stack is touched.
        if (!AkumaCurrency.give(seller, Currency.BELLY, deal.total())) {
            seller.m_5661_(Component.m_237115_("inocruise.fishmonger.refused")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Every item in this sale is recorded with the same game time.
        long now = seller.m_9236_().m_46467_();
        int count = 0;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = this.fish.m_8020_(i);
            // Market.sold runs once per item sold, before the shrink, while the stack still holds
            // that item. For example, 3 sold from a slot means three calls, then a shrink by 3.
            for (int n = 0; n < deal.sold()[i]; n++) {
                Market.sold(seller, stack, now);
            }
            count += deal.sold()[i];
            stack.m_41774_(deal.sold()[i]);
        }
        this.merchant.spend(deal.total());
        Market.earnXp(seller, deal.total());
        // Fires slotsChanged through the container override.
        this.fish.m_6596_();

        seller.m_9236_().m_5594_(null, this.merchant.m_20183_(),
                SoundEvents.f_12509_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        seller.m_5661_(Component.m_237110_("inocruise.fishmonger.sold", count, deal.total())
                .m_130940_(ChatFormatting.GREEN), true);
        this.m_38946_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returning an empty stack tells the caller to stop repeating the move.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        ItemStack moved = stack.m_41777_();
        if (index < SLOTS) {
            // Goods go back to menu slots 9 to 44, filled from the end, so the hotbar first.
            if (!this.m_38903_(stack, SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.takes(stack) || !this.m_38903_(stack, 0, SLOTS, false)) {
            return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return moved;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu closes when there is no merchant or the merchant refuses this player, as a ship
        // merchant does for a thief of his ship.
        return this.merchant != null && this.merchant.canSellTo(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (!player.m_9236_().m_5776_()) {
            // Only the server returns leftover goods, so the client does not move them too.
            this.m_150411_(player, this.fish);
        }
    }

    public boolean takes(ItemStack stack) {
        if (this.merchant == null) {
            return false;
        }
        Level level = this.player.m_9236_();
        // The client uses looksLike to decide what may be placed, while the server applies buys.
        // Without a merchant, nothing is accepted.
        return level.m_5776_() ? this.merchant.wares().looksLike(level, stack) : this.merchant.wares().buys(level, stack);
    }

    @Nullable
    public CruiseMerchantEntity getMerchant() {
        return this.merchant;
    }

    public Container getFish() {
        return this.fish;
    }
}
