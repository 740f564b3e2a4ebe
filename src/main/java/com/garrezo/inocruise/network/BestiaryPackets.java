/*
 * A request and reply pair for the bestiary. The client sends an empty Ask. The server builds the
 * sender's view and sends it back as a Show addressed to that player alone. The client's Show
 * handler passes the view to the bestiary screen. Show's encode and decode rely on BestiaryView's
 * write and read mirroring each other.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.bestiary.BestiaryView;
import com.garrezo.inocruise.client.BestiaryScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The bestiary. The open screen asks, and the server answers with the player's view of it.
 */
public final class BestiaryPackets {

    /**
     * Only a holder for the two message types, so it cannot be instantiated.
     */
    private BestiaryPackets() {
    }

    /** Client → server: send me my bestiary. */
    public record Ask() {

        public static void encode(Ask msg, FriendlyByteBuf buf) {
            // nothing to send
        }

        /**
         * Ask carries no data, so decoding reads nothing and makes a fresh Ask.
         */
        public static Ask decode(FriendlyByteBuf buf) {
            return new Ask();
        }

        public static void handle(Ask msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // getSender is null when the message was not received from a player's connection on
            // the server; then nothing is sent back.
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // The view is built inside the queued work, on the server thread rather than the
                // network thread.
                ctx.enqueueWork(() -> CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new Show(Bestiary.view(player))));
            }
            // Set in both branches, whether or not a reply was queued.
            ctx.setPacketHandled(true);
        }
    }

    /** Server → client: the bestiary as the player knows it. */
    public record Show(BestiaryView view) {

        public static void encode(Show msg, FriendlyByteBuf buf) {
            msg.view.write(buf);
        }

        public static Show decode(FriendlyByteBuf buf) {
            // Reads exactly what BestiaryView.write wrote on the server.
            return new Show(BestiaryView.read(buf));
        }

        public static void handle(Show msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // Runs on the main thread, and DistExecutor keeps BestiaryScreen from loading outside
            // the client.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BestiaryScreen.receive(msg.view)));
            ctx.setPacketHandled(true);
        }
    }
}
