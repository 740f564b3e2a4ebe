/*
 * Backs a market stall screen for one player in one town. On the server the menu works directly on
 * that player's stall container from HallStalls and watches it for changes. tell() settles the
 * books and then writes the lease, price, takings, stock worth, sales and flags into nine synced
 * data slots; the client reads them back through the getters. Button ids PAY and COLLECT go to
 * HallStalls, and each click ends with an immediate broadcast. Closing removes the stock listener
 * and tidies the stall.
 */
package com.garrezo.inocruise.village;

import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.init.CruiseMenus;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerListener;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A tenant's market stall: 27 stock slots above the player's own inventory,
 * with the lease figures synced from {@link HallStalls} on the server.
 */
public class StallMenu extends AbstractContainerMenu {

    /**
     * Button ids accepted by the button-click override; any other id returns false.
     */
    public static final int PAY = 0;
    public static final int COLLECT = 1;

    /* Layout of the stall screen. */
    public static final int SLOT       = 22;
    /**
     * Slot x for column c is MARGIN + INSET + c * SLOT, so column 8 sits at 13 + 3 + 176 = 192,
     * and rows step down by SLOT.
     */
    public static final int MARGIN     = 13;
    public static final int INSET      = 3;
    public static final int COLUMNS    = 9;
    public static final int ROWS       = 3;
    public static final int WIDTH      = 224;
    public static final int TITLE_Y    = 9;
    public static final int STALL_Y    = 20;
    public static final int LINE_Y     = 90;
    public static final int BUTTON_Y   = 101;
    public static final int PLAYER_Y   = 126;
    public static final int HOTBAR_Y   = 196;
    public static final int HEIGHT     = 228;

    /**
     * Indices into the nine data slots. Takings and stock each use a LO/HI pair, because one slot
     * carries only a short value.
     */
    private static final int DAYS = 0;
    private static final int RATE = 1;
    private static final int PRICE = 2;
    private static final int TAKINGS_LO = 3;
    private static final int TAKINGS_HI = 4;
    private static final int STOCK_LO = 5;
    private static final int STOCK_HI = 6;
    private static final int SOLD = 7;
    private static final int FLAGS = 8;

    /**
     * Bits in the FLAGS slot. MAY_PAY is set only together with MERCHANT.
     */
    private static final int MERCHANT = 1;
    private static final int MAY_PAY = 2;
    /**
     * Mask for one 15-bit half. It also caps SOLD at 32767, so the count survives the short sync.
     */
    private static final int HALF = 0x7fff;

    private final Player player;
    @Nullable
    private final CivilianEntity clerk;
    /**
     * Key passed to HallStalls and VillageCrimes. The client constructor passes 0, and the
     * server-only paths are the only ones that read it.
     */
    private final long town;
    @Nullable
    private HallStalls.Stall stall;
    private final Container goods;
    private final ContainerData numbers = new SimpleContainerData(9);
    /**
     * Any change reported by the stall's container marks the stock worth for a recount. The
     * listener is added in the constructor and removed on close.
     */
    private final ContainerListener restocked = changed -> stale = true;

    /** The stock is summed against the catalogue only when something moved in it. */
    private boolean stale = true;

    /** The worth of the stock as last counted. */
    private long stockWorth;

    /** Client side: the clerk is looked up by the entity id sent from the server. */
    public StallMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // If the id read from the buffer does not resolve to a CivilianEntity, clerk is null, so
        // the validity check fails and buttons do nothing.
        this(id, inventory, inventory.f_35978_.m_9236_().m_6815_(buffer.readInt()) instanceof CivilianEntity clerk ? clerk : null, 0);
    }

    public StallMenu(int id, Inventory inventory, @Nullable CivilianEntity clerk, long town) {
        super(CruiseMenus.STALL.get(), id);
        this.player = inventory.f_35978_;
        this.clerk = clerk;
        this.town = town;
        // The server slots edit the stall's own container, so moves change the real stock and fire
        // the listener.
        if (player instanceof ServerPlayer owner) {
            HallStalls stalls = HallStalls.of(owner.m_284548_());
            this.stall = stalls.stall(town, owner.m_20148_());
            this.goods = stall.goods();
            stall.goods().m_19164_(restocked);
        } else {
            // The client's stock is an empty grid that the menu sync fills.
            this.goods = new SimpleContainer(HallStalls.SLOTS);
        }

        /* The stock: a 3×9 grid above the player's inventory. */
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                // Stock slots send placement checks to takes, so direct clicks and shift-clicks
                // follow one rule.
                m_38897_(new Slot(goods, x + y * COLUMNS, MARGIN + INSET + x * SLOT, STALL_Y + INSET + y * SLOT) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return takes(stack);
                    }
                });
            }
        }
        /* The player's own grid. */
        int bag = PLAYER_Y + INSET;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                // Inventory indices 9 to 35 are the main grid, and the hotbar (0 to 8) is added
                // after it. Menu order is therefore stock, main grid, hotbar.
                m_38897_(new Slot(inventory, x + y * COLUMNS + 9, MARGIN + INSET + x * SLOT, bag + y * SLOT));
            }
        }

        for (int x = 0; x < COLUMNS; x++) {
            m_38897_(new Slot(inventory, x, MARGIN + INSET + x * SLOT, HOTBAR_Y + INSET));
        }
        // Registers the data slots for syncing; tell() fills them on the server straight after.
        m_38884_(numbers);
        tell();
    }

    @Override
    public void m_38946_() {
        // Refreshes the figures before the superclass sends changes, so each sync carries current
        // values.
        tell();
        super.m_38946_();
    }

    private void tell() {
        // Without a server player and a stall there is nothing to count; the client keeps whatever
        // values were synced.
        if (!(player instanceof ServerPlayer owner) || stall == null) return;
        ServerLevel level = owner.m_284548_();
        long day = VillageOrders.today(level);
        boolean merchant = HallStalls.merchant(owner);

        /* The books are balanced before anyone reads them. */
        HallStalls.of(level).settle(level, town, owner.m_20148_());
        // The stall is marked as seen only after settling, using the tenant's current merchant
        // status.
        stall.seen(AuctionRules.merchant(owner));

        numbers.m_8050_(DAYS, stall.daysLeft(day));
        numbers.m_8050_(RATE, HallStalls.rate(stall.level()));
        // The price factor is sent as a whole percent, e.g. 1.25 becomes 125.
        numbers.m_8050_(PRICE, (int) Math.round(HallStalls.priceFactor(stall.level()) * 100.0));

        put(TAKINGS_LO, TAKINGS_HI, stall.takings());

        /* The stock figure is counted again only when something moved in it. */
        if (stale) {
            stockWorth = stock(level);
            stale = false;
        }
        // Only the raw stock worth is cached. fetch is applied on every refresh, so a change in
        // the stall level still shows.
        put(STOCK_LO, STOCK_HI, HallStalls.fetch(stockWorth, stall.level()));
        numbers.m_8050_(SOLD, Math.min(stall.sold(), HALF));
        // A merchant who may pay gets 3, a merchant who may not gets 1, and anyone else gets 0.
        numbers.m_8050_(FLAGS, (merchant ? MERCHANT : 0) | (merchant && HallStalls.mayPay(stall.paidUntil(), day) ? MAY_PAY : 0));
    }

    /** Sums the catalogue worth of every stack in the stock. */
    private long stock(net.minecraft.world.level.Level level) {
        long worth = 0;
        for (int s = 0; s < goods.m_6643_(); s++) {
            ItemStack held = goods.m_8020_(s);
            if (held.m_41619_()) continue;
            // Each stack adds its per-item worth times its count, e.g. worth 4 × 16 items = 64.
            worth += HallStalls.GOODS.worth(level, held) * held.m_41613_();
        }
        return worth;
    }

    /** The data slots sync short values, so the two big figures are split into 15-bit halves. */
    private void put(int lo, int hi, long value) {
        // Clamps to 0 to 1,073,741,823 (30 bits) so the value fits two halves; negatives become 0.
        long clamped = Math.max(0, Math.min(value, 0x3fff_ffffL));
        numbers.m_8050_(lo, (int) (clamped & HALF));
        // For example, 100000 splits into lo = 100000 & 32767 = 1696 and hi = 100000 >> 15 = 3.
        numbers.m_8050_(hi, (int) ((clamped >> 15) & HALF));
    }

    private long get(int lo, int hi) {
        // Rebuilds the value from the two halves, e.g. (3 << 15) | 1696 = 100000.
        return ((long) (numbers.m_6413_(hi) & HALF) << 15) | (numbers.m_6413_(lo) & HALF);
    }

    /** @return days left on the stall's lease. */
    public int getDaysLeft() { return numbers.m_6413_(DAYS); }
    public int getRate() { return numbers.m_6413_(RATE); }
    public int getPrice() { return numbers.m_6413_(PRICE); }
    public long getTakings() { return get(TAKINGS_LO, TAKINGS_HI); }
    public int getSold() { return numbers.m_6413_(SOLD); }
    public long getStock() { return get(STOCK_LO, STOCK_HI); }

    public boolean isMerchant() { return (numbers.m_6413_(FLAGS) & MERCHANT) != 0; }

    /** Whether the tenant is a merchant and may pay the rent now. */
    public boolean mayPay() { return (numbers.m_6413_(FLAGS) & MAY_PAY) != 0; }

    @Override
    public boolean m_6366_(Player clicker, int id) {
        // Buttons act only on the server, with a resolved clerk, while the menu is still valid.
        if (!(clicker instanceof ServerPlayer owner) || clerk == null || !m_6875_(clicker)) {
            return false;
        }
        HallStalls stalls = HallStalls.of(owner.m_284548_());
        if (id == PAY) {
            // LET means the rent went through. Any other outcome's lowercased name picks the
            // failure message.
            HallStalls.Lease lease = stalls.pay(owner, town);
            if (lease == HallStalls.Lease.LET) {
                owner.m_9236_().m_5594_(null, clerk.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 1f, 1f);
                owner.m_5661_(Component.m_237110_(
                        "inocruise.stall.let", AkumaAmounts.grouped(HallStalls.RENT),
                        stall == null ? HallStalls.WEEK : stall.daysLeft(VillageOrders.today(owner.m_9236_())))
                        .m_130940_(ChatFormatting.GREEN), true);
            } else {
                owner.m_5661_(Component.m_237110_("inocruise.stall.failed." + lease.name().toLowerCase(Locale.ROOT), AkumaAmounts.grouped(HallStalls.RENT))
                        .m_130940_(ChatFormatting.RED), true);
            }
            // Pushes the new figures at once, without waiting for the next tick's broadcast.
            m_38946_();
            return true;
        }
        if (id == COLLECT) {
            /* A refusal tells a full purse apart from nothing to collect. */
            long waiting = stall == null ? 0 : stall.takings();
            long taken = stalls.collect(owner, town);
            if (taken > 0) {
                owner.m_9236_().m_5594_(null, clerk.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 1f, 1f);
                owner.m_5661_(Component.m_237110_("inocruise.stall.collected", AkumaAmounts.grouped(taken))
                        .m_130940_(ChatFormatting.GREEN), true);
            } else {
                owner.m_5661_(Component.m_237115_(
                        "inocruise.stall.failed." + (waiting > 0 ? "full" : "nothing"))
                        .m_130940_(ChatFormatting.RED), true);
            }
            m_38946_();
            return true;
        }
        return false;
    }

    /** The shelves take what the townsfolk buy, and no other thing. */
    public boolean takes(ItemStack stack) {
        Level level = player.m_9236_();
        // The client has no stall, so it checks the synced days and the looksLike test; the server
        // checks the lease and buys.
        if (level.m_5776_()) return getDaysLeft() > 0 && HallStalls.GOODS.looksLike(level, stack);
        return stall != null && stall.daysLeft(VillageOrders.today(level)) > 0 && HallStalls.GOODS.buys(level, stack);
    }

    /** Shift-click moves between the stock and the player's inventory. */
    @Override
    public ItemStack m_7648_(Player clicker, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack held = slot.m_7993_();
        ItemStack copy = held.m_41777_();
        // Stock moves to the player slots, filled from the end. Player items go to the stock only
        // if takes allows them.
        if (index < HallStalls.SLOTS) {
            if (!m_38903_(held, HallStalls.SLOTS, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (takes(held)) {
            if (!m_38903_(held, 0, HallStalls.SLOTS, false)) return ItemStack.f_41583_;
        } else {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is cleared; otherwise it is marked changed.
        if (held.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Returns a copy of the stack as it was before the move.
        return copy;
    }

    /** Open only near a living clerk in the same level. */
    @Override
    public boolean m_6875_(Player clicker) {
        // Compares the squared distance with REACH squared, which avoids a square root.
        if (clerk == null || !clerk.m_6084_() || !clerk.isClerk() || clicker.m_9236_() != clerk.m_9236_() || clicker.m_20280_(clerk) > HallStalls.REACH * HallStalls.REACH) {
            return false;
        }
        /* A town that refuses the player closes the menu. */
        return !(clicker.m_9236_() instanceof ServerLevel level)
                || !VillageCrimes.of(level).refuses(town, clicker.m_20148_(), CruiseClock.time(level));
    }

    /** Closing drops the stock listener and tidies the stall. */
    @Override
    public void m_6877_(Player clicker) {
        super.m_6877_(clicker);
        if (clicker instanceof ServerPlayer owner) {
            // Removing the listener stops a closed menu from still being marked stale by the
            // stall's container.
            if (stall != null) stall.goods().m_19181_(restocked);
            // Tidying runs on every server close, even when the menu had no stall.
            HallStalls.of(owner.m_284548_()).tidy(town, owner.m_20148_(), VillageOrders.today(owner.m_9236_()));
        }
    }

    @Nullable
    public CivilianEntity getClerk() { return clerk; }

    /** The stall's stock. */
    public Container getGoods() { return goods; }
}
