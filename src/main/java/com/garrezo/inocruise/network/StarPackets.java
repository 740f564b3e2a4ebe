package com.garrezo.inocruise.network;

import com.garrezo.inocruise.client.StarStreak;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * A shooting star: the server tells clients where it fell, and the streak is only
 * drawn on the client.
 */
public final class StarPackets {

    private StarPackets() {
    }

    /** Server → client: a star has fallen at this position. */
    public record Fall(double x, double z) {

        public static void encode(Fall msg, FriendlyByteBuf buf) {
            // Only x and z are sent, as doubles. decode must read them in the same order.
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.z);
        }

        public static Fall decode(FriendlyByteBuf buf) {
            return new Fall(buf.readDouble(), buf.readDouble());
        }

        public static void handle(Fall msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // DistExecutor runs this only on the client, so StarStreak never loads on a dedicated
            // server.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> StarStreak.fall(msg.x, msg.z)));
            ctx.setPacketHandled(true);
        }
    }
}
