/*
 * Sends a storekeeper's warehouse orders to a player and handles a player's request to hand goods
 * in against one of them. A client's Deliver packet is queued onto the server thread and runs
 * deliver. That method checks the keeper entity, its distance and its village, asks
 * WarehouseOrders to take the goods, and reports the receipt in chat. Afterwards it resends the
 * board to the deliverer unless the order closed, and, when goods were taken, to the other readers
 * of that store. Show carries the rows to the client, whose handler opens WarehouseScreen. Show's
 * encode and decode must write and read the fields in the same order.
 */
package com.garrezo.inocruise.network;

import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.client.WarehouseScreen;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageOrders;
import com.garrezo.inocruise.village.WarehouseOrders;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Warehouse deliveries: showing a storekeeper's orders, and handing one in. */
public final class WarehousePackets {

    /** How close to the storekeeper a delivery can be handed in. */
    public static final double REACH = 8;

    private WarehousePackets() {}

    /**
     * Uses the keeper's home position if it has one, otherwise its current block position, to
     * decide which village the keeper serves.
     */
    private static BlockPos home(CivilianEntity keeper) {
        return keeper.home() != null ? keeper.home() : keeper.m_20183_();
    }

    /**
     * Shows a storekeeper's warehouse orders to a player.
     */
    public static void show(ServerPlayer player, CivilianEntity keeper) {
        show(player, keeper, false);
    }

    /**
     * upToDate is false for a fresh opening and true for a refresh after a delivery. Only a fresh
     * opening registers the player as a reader of this store, and the flag is passed on to the
     * client screen. Nothing is sent when the keeper's home lies in no village, that village is
     * dead, or it refuses the player at the current cruise time.
     */
    private static void show(ServerPlayer player, CivilianEntity keeper, boolean upToDate) {
        ServerLevel level = player.m_284548_();
        Long town = VillageCrimes.village(level, home(keeper));
        if (town == null || KnownVillages.deadAt(level, home(keeper))
                || VillageCrimes.of(level).refuses(town, player.m_20148_(), CruiseClock.time(level))) return;
        if (!upToDate) Readers.note(player, Readers.STORE, keeper.m_19879_());
        WarehouseOrders.Bulk[] orders = WarehouseOrders.of(level).orders(level, town);
        double factor = Market.priceFactor(player);
        List<Row> rows = new ArrayList<>();
        // Each row keeps its slot index, so null slots are skipped without shifting the indexes a
        // later Deliver sends back; orders [A, null, B] give rows with indexes 0 and 2.
        for (int i = 0; i < orders.length; i++)
            if (orders[i] != null)
                rows.add(new Row(i, orders[i], factor, WarehouseOrders.carried(player, orders[i])));
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Show(keeper.m_19879_(), rows, upToDate));
    }

    /** Delivers against a warehouse order, whatever item it asks for. */
    public static WarehouseOrders.Receipt deliver(ServerPlayer player, int keeper, int index) {
        return deliver(player, keeper, index, null);
    }

    /**
     * goods is the item the client expected the order to want; null skips that comparison. The
     * early refusals below return a receipt with result TAKEN and zero amounts.
     */
    public static WarehouseOrders.Receipt deliver(ServerPlayer player, int keeper, int index,
                                                  @Nullable Item goods) {
        ServerLevel level = player.m_284548_();
        // The keeper id comes from the client, so the entity must still exist, be a living
        // storekeeper and be within REACH. The check compares squared distance, so a reach of 8
        // allows up to 64.
        if (!(level.m_6815_(keeper) instanceof CivilianEntity civilian) || !civilian.isStorekeeper()
                || !civilian.m_6084_() || civilian.m_20280_(player) > REACH * REACH) {
            player.m_5661_(
                    Component.m_237115_("inocruise.keeper.away"), true);
            return new WarehouseOrders.Receipt(WarehouseOrders.Delivery.TAKEN, 0, 0, 0);
        }
        Long town = VillageCrimes.village(level, home(civilian));
        if (town == null || KnownVillages.deadAt(level, home(civilian)))
            return new WarehouseOrders.Receipt(WarehouseOrders.Delivery.TAKEN, 0, 0, 0);
        WarehouseOrders orders = WarehouseOrders.of(level);
        WarehouseOrders.Bulk[] before = orders.orders(level, town);
        // The item is read from the board as it stood before delivering, and is used both for the
        // goods check and for the chat message. An index outside the array, or one on an empty
        // slot, gives null.
        Item item = index >= 0 && index < before.length && before[index] != null
                ? before[index].item() : null;
        // Goods that no longer match the order are refused without touching it.
        WarehouseOrders.Receipt receipt = goods != null && goods != item
                ? new WarehouseOrders.Receipt(WarehouseOrders.Delivery.TAKEN, 0, 0, 0)
                : orders.deliver(player, town, index);
        // The success message key ends in "filled" for a FILLED result and "part" otherwise. Any
        // other outcome uses the result's lower-cased name as the key suffix and shows it on the
        // action bar.
        if (receipt.taken() && item != null)
            player.m_5661_(Component.m_237110_("inocruise.warehouse."
                    + (receipt.result() == WarehouseOrders.Delivery.FILLED ? "filled" : "part"),
                    receipt.pieces(), item.m_41466_(),
                    AkumaAmounts.grouped(receipt.paid())), false);
        else
            player.m_5661_(Component.m_237115_("inocruise.contract.failed."
                    + receipt.result().name().toLowerCase(Locale.ROOT)), true);
        // The deliverer's board is resent for every result except CLOSED.
        if (receipt.result() != WarehouseOrders.Delivery.CLOSED) show(player, civilian, true);
        // Other readers of this store are refreshed only when goods were taken; Readers.others is
        // given the keeper id and the keeper's position.
        if (receipt.taken()) {
            for (ServerPlayer reader : Readers.others(player, Readers.STORE, keeper,
                    civilian.m_20182_())) {
                show(reader, civilian, true);
            }
        }
        return receipt;
    }

    /** One order, and what the island pays for it right now. */
    public record Row(int index, WarehouseOrders.Bulk order, double factor, int carried) {
        /** A row with nothing of the order's item carried. */
        public Row(int index, WarehouseOrders.Bulk order, double factor) {
            this(index, order, factor, 0);
        }

        /** What the given pieces pay at this row's price factor. */
        public long payFor(int pieces) { return order.payFor(pieces, factor); }
    }

    /** The storekeeper's board: every order, and what each is worth here. */
    public record Show(int keeper, java.util.List<Row> rows, boolean upToDate) {
        /**
         * Writes the upToDate flag, keeper id and row count, then for each row its index, item,
         * count, left, worth, premium, xp, trade ordinal, factor and carried. decode reads them
         * back in exactly this order.
         */
        public static void encode(Show msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.upToDate);
            buf.m_130130_(msg.keeper);
            buf.m_130130_(msg.rows.size());
            for (Row row : msg.rows) {
                WarehouseOrders.Bulk order = row.order();
                buf.m_130130_(row.index());
                buf.m_236818_(BuiltInRegistries.f_257033_, order.item());
                buf.m_130130_(order.count());
                buf.m_130130_(order.left());
                buf.m_130103_(order.worth());
                buf.writeDouble(order.premium());
                buf.m_130103_(order.xp());
                buf.m_130130_(order.trade().ordinal());
                buf.writeDouble(row.factor());
                buf.m_130130_(row.carried());
            }
        }

        /**
         * Bulk is rebuilt with two values the wire does not carry: 0, then 0 when nothing is left
         * or -1 otherwise. The factor and carried reads sit inside the constructor call, and Java
         * evaluates arguments left to right, so they still come after the trade ordinal as
         * written.
         */
        public static Show decode(FriendlyByteBuf buf) {
            boolean upToDate = buf.readBoolean();
            int keeper = buf.m_130242_();
            int n = buf.m_130242_();
            java.util.List<Row> rows = new ArrayList<>();
            VillageOrders.Trade[] trades = VillageOrders.Trade.values();
            for (int i = 0; i < n; i++) {
                int index = buf.m_130242_();
                Item item = buf.m_236816_(BuiltInRegistries.f_257033_);
                int count = buf.m_130242_();
                int left = buf.m_130242_();
                long worth = buf.m_130258_();
                double premium = buf.readDouble();
                long xp = buf.m_130258_();
                // Floored into range so an unknown trade ordinal cannot index out of bounds.
                int trade = Math.floorMod(buf.m_130242_(), trades.length);
                rows.add(new Row(index, new WarehouseOrders.Bulk(item, count, left, worth,
                        premium, xp, trades[trade], 0, left <= 0 ? 0 : -1), buf.readDouble(),
                        buf.m_130242_()));
            }
            return new Show(keeper, rows, upToDate);
        }

        /**
         * The screen opens on the client's main thread. DistExecutor keeps WarehouseScreen from
         * being loaded on a dedicated server.
         */
        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> WarehouseScreen.show(msg.keeper, msg.rows, msg.upToDate)));
            ctx.setPacketHandled(true);
        }
    }

    /** Asks to hand in goods against the warehouse order at the given index. */
    public record Deliver(int keeper, int index, Item goods) {
        public static void encode(Deliver msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.keeper);
            buf.m_130130_(msg.index);
            buf.m_236818_(BuiltInRegistries.f_257033_, msg.goods);
        }

        public static Deliver decode(FriendlyByteBuf buf) {
            return new Deliver(buf.m_130242_(), buf.m_130242_(),
                    buf.m_236816_(BuiltInRegistries.f_257033_));
        }

        /**
         * The packet is marked handled even when there is no sender and nothing is queued. The
         * receipt deliver returns is dropped here.
         */
        public static void handle(Deliver msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer player = ctx.getSender();
            if (player != null) ctx.enqueueWork(
                    () -> deliver(player, msg.keeper, msg.index, msg.goods));
            ctx.setPacketHandled(true);
        }
    }
}
