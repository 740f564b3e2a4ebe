package com.garrezo.inocruise.economy;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.inocruise.economy.ship.MerchantShipEvent;
import com.garrezo.inocruise.music.LostTunes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;

/**
 * A merchant aboard a merchant ship event, trading the best of every
 * stall and refusing those who robbed his ship.
 */
public class ShipMerchantEntity extends CruiseMerchantEntity {

    // -- ship event --

    public static final long SHIP_SMALLEST_PURSE = 50_000;
    /**
     * A ship merchant's purse lies between 50,000 and 300,000.
     */
    public static final long SHIP_BIGGEST_PURSE = 300_000;

    /** The chance for each treasure map offered as an extra. */
    public static final float[] SHIP_MAP_CHANCES = {0.8F, 0.40F, 0.12F};

    /** The chance a lost tune is offered as an extra. */
    public static final float SHIP_TUNE_CHANCE = 0.35F;

    /** The least price curve share an item needs to be drawn from its stall. */
    public static final double BEST_FROM_SHARE = 0.35;

    /** The chance each item that qualifies is stocked. */
    public static final float BEST_CHANCE = 0.30F;

    /** The most of one item in a single stock. */
    public static final int BEST_MOST = 3;

    /** The most stocks offered at once. */
    public static final int STALL_SIZE = 24;

    /** How far the merchant may stray from his anchor. */
    public static final int TETHER = 2;

    /**
     * 0 means not bound to any ship. Such a merchant has no thieves and may despawn by distance
     * like the base merchant.
     */
    private int eventId;
    @Nullable
    private BlockPos anchor;

    public ShipMerchantEntity(EntityType<? extends ShipMerchantEntity> type, Level level) {
        super(type, level);
    }

    /** Binds this merchant to a ship event and tethers him to a place. */
    public void boardShip(int eventId, BlockPos shop) {
        this.eventId = eventId;
        this.anchor = shop.m_7949_();
        // Keeps him within TETHER blocks of the shop position.
        this.m_21446_(this.anchor, TETHER);
    }

    public int eventId() {
        return this.eventId;
    }

    public boolean isThief(Player player) {
        // Needs a server; with no server, or on the client, nobody counts as a thief.
        return this.eventId != 0 && this.m_20194_() != null
                && MerchantShipEvent.isThief(this.m_20194_(), this.eventId, player.m_20148_());
    }

    // Thieves of this ship may neither buy nor sell.
    @Override
    public boolean canTrade(Player player) {
        return !this.isThief(player) && super.canTrade(player);
    }

    @Override
    public boolean canSellTo(Player player) {
        return !this.isThief(player) && super.canSellTo(player);
    }

    @Override
    public Component getTradeFailMessage() {
        return Component.m_237115_("inocruise.ship_merchant.thief");
    }

    @Override
    public boolean m_6785_(double distanceSquared) {
        // A merchant bound to a ship never despawns by distance; he is removed when the event
        // ends.
        if (this.eventId != 0)
            return false;
        return super.m_6785_(distanceSquared);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (AkumaWorldEvents.hasEnded(this, this.eventId)) {
            this.m_146870_();
        }
    }

    // -- Behavior --

    @Override
    protected String merchantName() {
        return "ship_merchant";
    }

    /** Buys what any of the other merchants buys. */
    @Override
    public Wares wares() {
        return Wares.any(Wares.FISHMONGER, Wares.HUNTING, Wares.MINERALS, Wares.MATERIALS, Wares.DISHES);
    }

    @Override
    public long smallestPurse() {
        return SHIP_SMALLEST_PURSE;
    }

    @Override
    public long biggestPurse() {
        return SHIP_BIGGEST_PURSE;
    }

    @Override
    protected ItemStack heldItem() {
        return new ItemStack(Items.f_151059_);
    }

    /** The stalls his stock is drawn from, with only the cook's basic dishes. */
    public static List<Contract.Catalogue> stalls(Level level) {
        // Differs from trades only in the cook's entry: the basic dishes here, all dishes there.
        return List.of(
                FishmongerEntity.goods(),
                HuntingMerchantEntity.goods(),
                ProspectorEntity.goods(level),
                MaterialsTraderEntity.goods(level),
                TravellingCookEntity.basicGoods(level));
    }

    /** The stalls his contracts are posted for, with all of the cook's dishes. */
    public static List<Contract.Catalogue> trades(Level level) {
        return List.of(
                FishmongerEntity.goods(),
                HuntingMerchantEntity.goods(),
                ProspectorEntity.goods(level),
                MaterialsTraderEntity.goods(level),
                TravellingCookEntity.goods(level));
    }

    /**
     * Draws the best of every stall, then, if there are more than
     * {@link #STALL_SIZE} stocks, keeps a random {@link #STALL_SIZE} of them.
     */
    public static List<TradeEntry> bestOfEveryStall(RandomSource random, Level level) {
        List<ItemStack> stall = new ArrayList<>();
        for (Contract.Catalogue catalogue : stalls(level)) {
            stall.addAll(Stall.drawBest(random, catalogue, BEST_FROM_SHARE, BEST_CHANCE, BEST_MOST));
        }

        if (stall.size() > STALL_SIZE) {
            // The java Random is seeded from the given source, so the cut still depends only on
            // that source. The sublist is copied so it no longer views the shuffled list.
            Collections.shuffle(stall, new Random(random.m_188505_()));
            stall = new ArrayList<>(stall.subList(0, STALL_SIZE));
        }

        // Sorted cheapest first.
        return Stall.entries(stall);
    }

    @Override
    protected List<TradeEntry> stall(RandomSource random) {
        return bestOfEveryStall(random, this.m_9236_());
    }

    @Override
    protected List<TradeEntry> extras(RandomSource random) {
        List<TradeEntry> extras = new ArrayList<>(treasureMaps(random, SHIP_MAP_CHANCES));
        extras.addAll(LostTunes.stall(random, SHIP_TUNE_CHANCE));
        return extras;
    }

    @Override
    public Contract.Catalogue catalogue() {
        // Note this returns the fishmonger's list even though his contracts are drawn from every
        // stall.
        return FishmongerEntity.goods();
    }

    @Override
    protected List<Contract> postContracts(RandomSource random) {
        return Contract.postLarge(random, trades(this.m_9236_()));
    }

    // -- NBT --

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_("ShipEvent", this.eventId);
        // The anchor is written only once boardShip has set it.
        if (this.anchor != null)
            compound.m_128365_("Anchor", NbtUtils.m_129224_(this.anchor));
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.eventId = compound.m_128451_("ShipEvent");
        if (compound.m_128441_("Anchor")) {
            this.anchor = NbtUtils.m_129239_(compound.m_128469_("Anchor"));
            // The tether is applied again on load from the saved anchor.
            this.m_21446_(this.anchor, TETHER);
        }
    }
}
