package com.garrezo.inocruise.network;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.util.AkumaAmounts;
import com.garrezo.inocruise.client.DistressScreen;
import com.garrezo.inocruise.distress.DistressEvent;
import com.garrezo.inocruise.distress.ShipCaptainEntity;
import com.garrezo.inocruise.distress.ShipRepair;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** The distress-signal dialogue wiring: the readout to the screen, what gets checked
 *  server-side when the deliver button comes back. */
public final class DistressPackets {

    private DistressPackets() {}

    /** What the ship's captain wants handed over, and what has turned up so far. */
    public record Show(int captain, int event, int[] delivered, long paid,
                       boolean repaired, boolean upToDate) {

        /**
         * The upToDate flag goes first on the wire. Decode must read the same fields in the same
         * order, so a change here means a change there.
         */
        public static void encode(Show msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.upToDate);
            buf.m_130130_(msg.captain);
            buf.m_130130_(msg.event);
            buf.m_130089_(msg.delivered);
            buf.m_130103_(msg.paid);
            buf.writeBoolean(msg.repaired);
        }

        public static Show decode(FriendlyByteBuf buf) {
            // Read into a local first because Java evaluates constructor arguments left to right,
            // and upToDate is the last parameter but the first field on the wire.
            boolean upToDate = buf.readBoolean();
            return new Show(buf.m_130242_(), buf.m_130242_(),
                    buf.m_130116_(ShipRepair.Need.values().length), buf.m_130258_(),
                    buf.readBoolean(), upToDate);
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The work is queued onto the main thread. DistExecutor keeps the client-only screen
            // class from being touched on a dedicated server.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> DistressScreen.show(msg)));
            ctx.setPacketHandled(true);
        }

        /** Units of one stuff laid on so far; 0 for anything the array doesn't cover. */
        public int delivered(ShipRepair.Need need) {
            // An ordinal past the end of the array reads as 0 instead of throwing.
            return need.ordinal() < delivered.length ? delivered[need.ordinal()] : 0;
        }

        /** What is still missing of the given stuff (zero once met). */
        public int lacking(ShipRepair.Need need) { return Math.max(0, need.wanted() - delivered(need)); }
    }

    /** "Deliver" on the readout: move everything the player carries that the ship is
     *  still missing. */
    public record Deliver(int captain) {

        public static void encode(Deliver msg, FriendlyByteBuf buf) { buf.m_130130_(msg.captain); }
        public static Deliver decode(FriendlyByteBuf buf) { return new Deliver(buf.m_130242_()); }

        public static void handle(Deliver msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer player = ctx.getSender();
            // getSender is null for a packet that did not come from a player, and then nothing is
            // queued.
            if (player != null) ctx.enqueueWork(() -> deliver(player, msg.captain));
            ctx.setPacketHandled(true);
        }
    }

    /** Hands the player's materials over to the captain's ship; null when the captain
     *  or the ship is gone, or the player is out of reach. */
    public static ShipRepair.Delivery deliver(ServerPlayer player, int captainId) {
        ServerLevel level = player.m_284548_();
        // The id comes from the client, so type, liveness and reach are checked again here.
        // REACH_SQR is 36, which is six blocks.
        if (!(level.m_6815_(captainId) instanceof ShipCaptainEntity captain) ||
                !captain.m_6084_() || player.m_20280_(captain) > REACH_SQR) {
            player.m_5661_(Component.m_237115_("inocruise.distress.failed.gone"), true);
            return null;
        }
        Optional<WorldEvent> ship = ship(captain);
        // A captain without a live event gives the same "gone" message as a missing captain, and
        // nothing is handed over.
        if (ship.isEmpty()) {
            player.m_5661_(Component.m_237115_("inocruise.distress.failed.gone"), true);
            return null;
        }
        ShipRepair.Delivery delivery = DistressEvent.deliver(level, ship.get(), player);

        if (delivery.isEmpty()) {
            // With an empty delivery, the message tells a ship that is already repaired apart from
            // a player carrying nothing it still needs.
            player.m_5661_(Component.m_237115_("inocruise" + (DistressEvent.isRepaired(ship.get())
                    ? ".distress.failed.repaired" : ".distress.failed.nothing")), true);
        } else {
            // The argument order planks, wool, iron, pay must match the placeholders of the
            // translation key.
            player.m_5661_(Component.m_237110_("inocruise.distress.delivered",
                    delivery.units()[ShipRepair.Need.PLANKS.ordinal()],
                    delivery.units()[ShipRepair.Need.WOOL.ordinal()],
                    delivery.units()[ShipRepair.Need.IRON.ordinal()],
                    AkumaAmounts.grouped(delivery.pay())).m_130940_(ChatFormatting.GREEN), false);
        }
        // Checked again because the delivery ran in between. A captain no longer alive gets no
        // readout.
        if (captain.m_6084_()) {
            //  Refresh the submitter's readout, and the other readers' too when
            //  something was handed over.
            show(player, captain);
            if (!delivery.isEmpty()) {
                for (ServerPlayer reader : Readers.others(player, Readers.CAPTAIN, captainId,
                        captain.m_20182_())) {
                    // Other readers get upToDate set, so they see no chat message and are not
                    // noted again.
                    show(reader, captain, true);
                }
            }
        }
        return delivery;
    }

    /** Blocks squared: the deliver button has to be pressed at the captain's side. */
    public static final double REACH_SQR = 6 * 6;

    private static Optional<WorldEvent> ship(ShipCaptainEntity captain) {
        // An event id of 0 is treated as no event at all.
        if (captain.eventId() == 0 || captain.m_20194_() == null) return Optional.empty();
        return AkumaWorldEvents.get(captain.m_20194_(), captain.eventId());
    }

    //  ---- from the server ----

    public static void show(ServerPlayer player, ShipCaptainEntity captain) {
        show(player, captain, false);
    }

    /** @see Readers#note */
    private static void show(ServerPlayer player, ShipCaptainEntity captain,
                             boolean upToDate) {
        Optional<WorldEvent> ship = ship(captain);
        int needs = ShipRepair.Need.values().length;
        if (ship.isEmpty()) {
            if (!upToDate) {
                player.m_5661_(Component.m_237115_("inocruise.distress.no_ship"), true);
            }
            //  An empty readout so an open screen clears.
            CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Show(captain.m_19879_(), 0, new int[needs], 0, false, upToDate));
            return;
        }
        if (!upToDate) {
            // Only a freshly opened readout registers the player as a reader; refreshes do not.
            Readers.note(player, Readers.CAPTAIN, captain.m_19879_());
        }
        WorldEvent event = ship.get();
        int[] delivered = new int[needs];
        for (ShipRepair.Need need : ShipRepair.Need.values()) {
            delivered[need.ordinal()] = ShipRepair.delivered(event, need);
        }
        // paid is asked of ShipRepair for the receiving player, so each reader gets their own
        // figure.
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Show(captain.m_19879_(), event.id(), delivered,
                        ShipRepair.delivered(event, player.m_20148_()),
                        DistressEvent.isRepaired(event), upToDate));
    }
}
