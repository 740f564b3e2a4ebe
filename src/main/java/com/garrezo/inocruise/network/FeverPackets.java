/*
 * Carries a village doctor's fever prescription to the client and the hand-in of single lines back
 * to the server. show only builds a Show while the doctor's fever event is placed and not cured,
 * and a freshly opened readout registers the player as a reader. A returning Deliver is queued
 * onto the server thread and handled by deliver, which re-checks the doctor and hands in one line
 * through FeverEvent.deliver. It then refreshes the submitter, and after a DONE delivery it also
 * refreshes the other readers with upToDate set. Once the fever is cured, empty Shows go out in
 * place of the prescription.
 */
package com.garrezo.inocruise.network;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.client.DoctorScreen;
import com.garrezo.inocruise.village.FeverEvent;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageDoctorEntity;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** The doctor's fever dialogue: the prescription sent to the screen, and the
 *  hand-in of its lines. */
public final class FeverPackets {

    /**
     * Holds only static members and nested records, so it is never instantiated.
     */
    private FeverPackets() {}

    /** One line of the prescription: what the doctor wants, how much has come in,
     *  and what it pays. */
    public record Row(Item item, int count, int got, long pay, long xp) {
        /**
         * Clamped at zero, so an over-filled line shows nothing left; for example, count 5 with
         * got 7 gives 0 rather than -2.
         */
        public int left() { return Math.max(0, count - got); }
    }

    /** The prescription and how many are sick. */
    public record Show(int doctor, List<Row> rows, int sick, boolean upToDate) {

        /**
         * The wire order is upToDate, doctor, sick, the row count, then five fields for each row;
         * decode depends on this order.
         */
        public static void encode(Show msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.upToDate);
            buf.m_130130_(msg.doctor);
            buf.m_130130_(msg.sick);
            buf.m_130130_(msg.rows.size());
            for (Row row : msg.rows) {
                // Each row's item is written through the registry BuiltInRegistries.f_257033_, and
                // decode reads it back through the same registry.
                buf.m_236818_(BuiltInRegistries.f_257033_, row.item());
                buf.m_130130_(row.count());
                buf.m_130130_(row.got());
                buf.m_130103_(row.pay());
                buf.m_130103_(row.xp());
            }
        }

        public static Show decode(FriendlyByteBuf buf) {
            // The fields are read into locals because upToDate comes first on the wire but last in
            // the record.
            boolean upToDate = buf.readBoolean();
            int doctor = buf.m_130242_();
            int sick = buf.m_130242_();
            // The row count written by encode sets how many rows are read; a count of 0 gives an
            // empty list.
            int size = buf.m_130242_();
            List<Row> rows = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                rows.add(new Row(buf.m_236816_(BuiltInRegistries.f_257033_),
                        buf.m_130242_(), buf.m_130242_(), buf.m_130258_(), buf.m_130258_()));
            }
            return new Show(doctor, rows, sick, upToDate);
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The screen update runs on the main thread and only on a client dist, and it gets the
            // doctor, the rows, the sick count and the upToDate flag.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> DoctorScreen.show(msg.doctor, msg.rows, msg.sick, msg.upToDate)));
            ctx.setPacketHandled(true);
        }
    }

    /** "Hand over this line", from the prescription. */
    public record Deliver(int doctor, int index) {

        public static void encode(Deliver msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.doctor);
            buf.m_130130_(msg.index);
        }

        public static Deliver decode(FriendlyByteBuf buf) {
            return new Deliver(buf.m_130242_(), buf.m_130242_());
        }

        public static void handle(Deliver msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ServerPlayer player = ctx.getSender();
            // Only a packet with a sending player is acted on, and the hand-in runs as queued work
            // on the server thread.
            if (player != null) ctx.enqueueWork(() -> deliver(player, msg.doctor, msg.index));
            ctx.setPacketHandled(true);
        }
    }

    /** Blocks squared: how close the player has to stand to the doctor. */
    private static final double REACH_SQR = 8 * 8;

    /** The doctor's fever event, while it is placed and not yet cured. */
    private static Optional<WorldEvent> fever(VillageDoctorEntity doctor) {
        // An eventId of 0 or a missing server returns empty without any lookup.
        if (doctor.eventId() == 0 || doctor.m_20194_() == null) return Optional.empty();
        // Cured or unplaced events are filtered out, so every caller sees them as no fever at all.
        return AkumaWorldEvents.get(doctor.m_20194_(), doctor.eventId())
                .filter(event -> FeverEvent.isPlaced(event) && !FeverEvent.isCured(event));
    }

    /** Opens the prescription readout for the player. */
    public static void show(ServerPlayer player, VillageDoctorEntity doctor) {
        // upToDate false marks this as a fresh open, so messages are shown and the player is noted
        // as a reader.
        show(player, doctor, false);
    }

    /** @see Readers#note */
    private static void show(ServerPlayer player, VillageDoctorEntity doctor,
                             boolean upToDate) {
        ServerLevel level = player.m_284548_();
        Optional<WorldEvent> fever = fever(doctor);

        // With no active fever, no Show is sent; the no_fever message appears only on a fresh
        // open.
        if (fever.isEmpty()) {
            if (!upToDate) {
                player.m_5661_(Component.m_237115_("inocruise.doctor.no_fever"), true);
            }
            return;
        }
        // A doctor that VillageCrimes refuses sends no prescription, and the closed message again
        // appears only on a fresh open.
        if (VillageCrimes.refuses(level, doctor.m_20183_(), player)) {
            if (!upToDate) {
                player.m_5661_(Component.m_237115_("inocruise.doctor.closed"), false);
            }
            return;
        }
        //  Only a freshly opened readout registers the player as a reader.
        if (!upToDate) {
            // Refreshes pass upToDate true and skip this step, so only a fresh open registers the
            // player as a reader.
            Readers.note(player, Readers.DOCTOR, doctor.m_19879_());
        }
        List<Row> rows = new ArrayList<>();
        for (FeverEvent.Line line : FeverEvent.lines(fever.get())) {
            rows.add(new Row(line.item(), line.count(), line.got(), line.pay(), line.xp()));
        }
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Show(doctor.m_19879_(), rows, FeverEvent.sick(fever.get()), upToDate));
    }

    //  ---- server side ----

    /** Hands the player's items in for one line of the prescription. */
    public static FeverEvent.Delivery deliver(ServerPlayer player, int doctorId, int index) {
        // The doctor id and the index arrive in the packet. An entity that fails the type check,
        // the m_6084_ check or the reach check gives TAKEN with no message.
        if (!(player.m_284548_().m_6815_(doctorId) instanceof VillageDoctorEntity doctor) ||
                !doctor.m_6084_() || player.m_20280_(doctor) > REACH_SQR) {
            return FeverEvent.Delivery.TAKEN;
        }
        Optional<WorldEvent> fever = fever(doctor);
        if (fever.isEmpty()) return FeverEvent.Delivery.TAKEN;

        FeverEvent.Delivery result = FeverEvent.deliver(player, fever.get(), index);
        // CLOSED gets the doctor's own line. Any other result except DONE maps to a key built from
        // its lowercased name, so TAKEN becomes "inocruise.contract.failed.taken"; Locale.ROOT
        // keeps that lowercasing the same in every locale.
        if (result == FeverEvent.Delivery.CLOSED) {
            player.m_5661_(Component.m_237115_("inocruise.doctor.closed"), false);
        } else if (result != FeverEvent.Delivery.DONE) {
            player.m_5661_(Component.m_237115_("inocruise.contract.failed." +
                    result.name().toLowerCase(Locale.ROOT)), true);
        }

        //  This delivery may have cured the fever, which closes the readout.
        boolean cured = fever(doctor).isEmpty();
        // The cure is detected by calling fever() again after the delivery. show would send
        // nothing for a cured fever, so the submitter gets an explicit empty Show instead.
        if (!cured) {
            show(player, doctor);
        } else {
            CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Show(doctorId, List.of(), 0, false));
        }
        //  Other readers get the update too: an empty readout once cured.
        if (result == FeverEvent.Delivery.DONE) {
            for (ServerPlayer reader : Readers.others(player, Readers.DOCTOR, doctorId,
                    doctor.m_20182_())) {
                if (cured) {
                    // A cured fever sends other readers an empty Show with upToDate true instead
                    // of the prescription.
                    CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> reader),
                            new Show(doctorId, List.of(), 0, true));
                } else {
                    // With upToDate true, this readout shows no messages and does not note the
                    // reader again.
                    show(reader, doctor, true);
                }
            }
        }
        return result;
    }
}
