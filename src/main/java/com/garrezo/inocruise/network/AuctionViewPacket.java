/*
 * A network message that carries one AuctionView from the server to the client. encode and decode
 * delegate to the view's own write and read, so those two must keep the same order. handle queues
 * the hand-off to the auction screen.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.client.AuctionScreen;
import com.garrezo.inocruise.economy.auction.AuctionView;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the auction house as the player sees it, for the open auction screen. */
public record AuctionViewPacket(AuctionView view) {

    public static void encode(AuctionViewPacket msg, FriendlyByteBuf buf) {
        msg.view.write(buf);
    }

    public static AuctionViewPacket decode(FriendlyByteBuf buf) {
        return new AuctionViewPacket(AuctionView.read(buf));
    }

    public static void handle(AuctionViewPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the hand-off onto the main thread, and DistExecutor keeps
        // AuctionScreen from being loaded on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AuctionScreen.receive(msg.view)));
        // Marked handled at once; the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
