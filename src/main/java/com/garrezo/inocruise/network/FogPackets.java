/*
 * Relays a sea-fog strength from the server to the client: handle queues the value onto the main
 * thread and passes it to SeaFog.tell, which runs only on a client dist.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.client.SeaFog;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Tells the client how thick the sea fog is. */
public final class FogPackets {

    /**
     * Holds only the nested record, so it is never instantiated.
     */
    private FogPackets() {}

    public record Fog(float strength) {

        /**
         * The strength is written as a single float and read back as one.
         */
        public static void encode(Fog msg, FriendlyByteBuf buf) { buf.writeFloat(msg.strength); }
        public static Fog decode(FriendlyByteBuf buf) { return new Fog(buf.readFloat()); }

        public static void handle(Fog msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> SeaFog.tell(msg.strength)));
            // The packet is marked handled straight away; SeaFog.tell runs later, when the queued
            // work runs.
            ctx.setPacketHandled(true);
        }
    }
}
