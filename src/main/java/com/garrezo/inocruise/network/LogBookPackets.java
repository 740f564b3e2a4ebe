/*
 * A request and reply pair for the log book, built like the bestiary's. An empty Ask from the
 * client makes the server send LogBook.view of the sender back as a Show to that player only. On
 * the client, Show hands the view to the log book screen. Show's wire format is whatever
 * LogBook.View writes and reads.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.client.LogBookScreen;
import com.garrezo.inocruise.navigation.LogBook;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The log book. The open screen asks, and the server answers with the player's entries.
 */
public final class LogBookPackets {

    /**
     * Only a holder for the two message types, so it cannot be instantiated.
     */
    private LogBookPackets() {
    }

    /** Client → server: send me my log book. */
    public record Ask() {

        public static void encode(Ask msg, FriendlyByteBuf buf) {
            // nothing to send
        }

        /**
         * Nothing is on the wire for Ask, so a new one is made without reading.
         */
        public static Ask decode(FriendlyByteBuf buf) {
            return new Ask();
        }

        public static void handle(Ask msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // Null when the message did not arrive from a player on the server, in which case no
            // reply is sent.
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // LogBook.view runs inside the queued work, on the server thread, and the reply
                // goes to the asking player alone.
                ctx.enqueueWork(() -> CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new Show(LogBook.view(player))));
            }
            // Marked handled whether or not a sender was found.
            ctx.setPacketHandled(true);
        }
    }

    /** Server → client: the log book as the player has kept it. */
    public record Show(LogBook.View view) {

        public static void encode(Show msg, FriendlyByteBuf buf) {
            msg.view.write(buf);
        }

        public static Show decode(FriendlyByteBuf buf) {
            // Must read fields in the order LogBook.View.write wrote them.
            return new Show(LogBook.View.read(buf));
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // Queued for the main thread; DistExecutor keeps LogBookScreen from being loaded on a
            // dedicated server.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LogBookScreen.receive(msg.view)));
            ctx.setPacketHandled(true);
        }
    }
}
