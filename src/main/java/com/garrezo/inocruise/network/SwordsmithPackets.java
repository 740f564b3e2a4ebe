/*
 * Builds and carries the swordsmith shop between server and client. On the server, show gathers
 * the offers of the smith's placed event and the player's pending order into a Show message sent
 * to that player alone, and the client handler opens the shop screen from it. The client answers
 * with an Ask carrying an offer index or the collect sentinel. ask then looks the smith up again,
 * runs the order or collection, reports the result in chat and, unless the shop is closed, sends a
 * fresh Show.
 */
package com.garrezo.inocruise.network;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.client.SwordsmithScreen;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.SwordsmithEvent;
import com.garrezo.inocruise.village.SwordsmithOrders;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.WanoSwordsmithEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SwordsmithPackets {

    private SwordsmithPackets() {}

    /** One offer on the shop: the blade, its base item, the materials, the price and whether it is great. */
    public record Row(Item blade, Item base, List<ItemStack> materials, long price, boolean great) {}

    /** The smith's event if it is still placed; empty for a smith with no event or no server. */
    private static Optional<WorldEvent> visit(WanoSwordsmithEntity smith) {
        // An event id of 0 marks a smith with no event, and without a server there is no event
        // store to look the id up in.
        if (smith.eventId() == 0 || smith.m_20194_() == null) {
            return Optional.empty();
        }
        // An event that exists but is no longer placed is filtered out, so callers treat it the
        // same as having no event.
        return AkumaWorldEvents.get(smith.m_20194_(), smith.eventId())
                .filter(SwordsmithEvent::isPlaced);
    }

    /** Sends the shop screen: the offers of the smith's event and the player's pending order, if any.
     A town that refuses the player gets only the closed message. */
    public static void show(ServerPlayer player, WanoSwordsmithEntity smith) {
        ServerLevel level = player.m_284548_();
        // This check comes before anything is gathered, so a refused player never receives the
        // offers or the order.
        if (VillageCrimes.refuses(level, smith.m_20183_(), player)) {
            player.m_5661_(Component.m_237115_("inocruise.swordsmith.closed"), false);
            return;
        }
        List<Row> rows = new ArrayList<>();
        // Each offer of the event is copied into a Row; with no placed event the list stays empty.
        visit(smith).ifPresent(event -> SwordsmithEvent.offers(event).forEach(o -> rows.add(
                new Row(o.blade(), o.base(), o.materials(), o.price(), o.great()))));
        SwordsmithOrders.Order order = SwordsmithOrders.of(level).get(player.m_20148_());
        // The no_visit notice is only a hint: the screen is still sent below, so the player sees
        // an empty shop rather than nothing.
        if (rows.isEmpty() && order == null) {
            player.m_5661_(Component.m_237115_("inocruise.swordsmith.no_visit"), true);
        }
        // Without an order, the pending slot holds Items.f_41852_ and the time left is 0. With an
        // order, the remaining time is clamped at zero: readyAt 1200 at clock 1000 gives 200,
        // while readyAt 1000 at clock 1200 gives 0 rather than -200.
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Show(smith.m_19879_(), rows,
                        order == null ? Items.f_41852_ : order.blade(),
                        order == null ? 0L : Math.max(0L, order.readyAt() - CruiseClock.time(level))));
    }

    /** Carries the offers and the pending order with its remaining time to the shop screen. */
    public record Show(int smith, List<Row> rows, Item pending, long left) {

        /**
         * The wire layout is the smith entity id, pending item, remaining time and row count, then
         * for each row the blade, base, material count, each material stack, price and great flag.
         * decode must read in exactly this order.
         */
        public static void encode(Show msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.smith);
            buf.m_236818_(BuiltInRegistries.f_257033_, msg.pending);
            buf.m_130103_(msg.left);
            buf.m_130130_(msg.rows.size());
            for (Row r : msg.rows) {
                buf.m_236818_(BuiltInRegistries.f_257033_, r.blade());
                buf.m_236818_(BuiltInRegistries.f_257033_, r.base());
                buf.m_130130_(r.materials().size());
                r.materials().forEach(buf::m_130055_);
                buf.m_130103_(r.price());
                buf.writeBoolean(r.great());
            }
        }

        public static Show decode(FriendlyByteBuf buf) {
            int smith = buf.m_130242_();
            Item pending = buf.m_236816_(BuiltInRegistries.f_257033_);
            long left = buf.m_130258_();
            int count = buf.m_130242_();
            List<Row> rows = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Item blade = buf.m_236816_(BuiltInRegistries.f_257033_);
                Item base = buf.m_236816_(BuiltInRegistries.f_257033_);
                int mats = buf.m_130242_();
                List<ItemStack> materials = new ArrayList<>();
                for (int j = 0; j < mats; j++) {
                    materials.add(buf.m_130267_());
                }
                // Java evaluates constructor arguments left to right, so the price is read before
                // the great flag, matching the write order in encode.
                rows.add(new Row(blade, base, materials, buf.m_130258_(), buf.readBoolean()));
            }
            return new Show(smith, rows, pending, left);
        }

        /**
         * enqueueWork moves the screen update onto the main thread, and the DistExecutor guard
         * keeps the client-only screen class from being touched on a dedicated server.
         */
        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> SwordsmithScreen.show(msg.smith, msg.rows, msg.pending, msg.left)));
            context.setPacketHandled(true);
        }
    }

    /** Index of the offer to order, or the collect sentinel. */
    public record Ask(int smith, int index) {

        /**
         * Any other negative index is not a collect request; it goes down the order path and is
         * passed to the order call unchanged.
         */
        public static final int COLLECT = -1;

        public static void encode(Ask msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.smith);
            buf.m_130130_(msg.index);
        }

        public static Ask decode(FriendlyByteBuf buf) {
            return new Ask(buf.m_130242_(), buf.m_130242_());
        }

        public static void handle(Ask msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            ServerPlayer player = c.getSender();
            // Only packets with a sending player are acted on, and ask runs as queued work on the
            // server thread because it reads and changes level state.
            if (player != null) {
                c.enqueueWork(() -> ask(player, msg.smith, msg.index));
            }
            c.setPacketHandled(true);
        }
    }

    /** Orders an offer of the smith's event, or collects a finished commission ({@code -1}).
     Re-checks range and crime, reports the verdict in chat and, unless closed, resends the shop screen. */
    public static SwordsmithEvent.Result ask(ServerPlayer player, int smithId, int index) {
        ServerLevel level = player.m_284548_();
        // The id comes from the client, so the entity is resolved again and must be a living
        // swordsmith within reach. Otherwise GONE is returned with no chat message and no screen
        // resend.
        if (!(level.m_6815_(smithId) instanceof WanoSwordsmithEntity smith) || !smith.m_6084_()
                || player.m_20280_(smith) > SwordsmithEvent.REACH_SQR) {
            return SwordsmithEvent.Result.GONE;
        }
        SwordsmithEvent.Result result;
        // Crime is checked again at request time, because the state seen when the screen was shown
        // may no longer hold.
        if (VillageCrimes.refuses(level, smith.m_20183_(), player)) {
            result = SwordsmithEvent.Result.CLOSED;
        } else if (index == Ask.COLLECT) {
            // The order is read before collect runs, so the message names the blade of the order
            // that was pending when the request arrived. With no such order, nothing is announced
            // even on DONE.
            SwordsmithOrders.Order order = SwordsmithOrders.of(level).get(player.m_20148_());
            result = SwordsmithEvent.collect(player);
            if (result == SwordsmithEvent.Result.DONE && order != null) {
                player.m_5661_(Component.m_237110_("inocruise.swordsmith.collected",
                        order.blade().m_41466_()), false);
            }
        } else {
            Optional<WorldEvent> visit = visit(smith);
            // The offers come from the same event instance the order goes through, so the index in
            // the message points into the same list.
            List<SwordsmithEvent.Commission> offers =
                    visit.map(SwordsmithEvent::offers).orElse(List.of());
            result = visit.isEmpty() ? SwordsmithEvent.Result.GONE
                    : SwordsmithEvent.order(player, visit.get(), index);
            // The bounds check keeps offers.get from throwing when DONE comes back for an index
            // outside this list.
            if (result == SwordsmithEvent.Result.DONE && index >= 0 && index < offers.size()) {
                player.m_5661_(Component.m_237110_("inocruise.swordsmith.ordered",
                        offers.get(index).blade().m_41466_(),
                        6L), false);
            }
        }
        if (result == SwordsmithEvent.Result.CLOSED) {
            player.m_5661_(Component.m_237115_("inocruise.swordsmith.closed"), false);
        } else if (result != SwordsmithEvent.Result.DONE) {
            // Any result other than DONE and CLOSED picks its key from the enum name; for example,
            // GONE becomes inocruise.swordsmith.failed.gone.
            player.m_5661_(Component.m_237115_("inocruise.swordsmith.failed."
                    + result.name().toLowerCase(Locale.ROOT)), true);
        }
        // A closed shop gets no screen. Every other outcome, success or failure, resends show so
        // the client sees the current offers and order.
        if (result != SwordsmithEvent.Result.CLOSED) {
            show(player, smith);
        }
        return result;
    }
}
