package com.garrezo.inocruise.network;

import com.garrezo.inocruise.client.CivilianDialogueScreen;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * What a civilian says to the player, sent to the client to open the dialogue screen.
 */
public final class CivilianPackets {

    private CivilianPackets() {
    }

    /**
     * A line from a civilian. {@code named} carries components the dialogue screen
     * is given alongside the line.
     */
    public record Talk(int civilian, String line, List<Component> named) {
        /**
         * Sends an empty list of named components.
         */
        public Talk(int civilian, String line) {
            this(civilian, line, List.of());
        }

        public static void encode(Talk msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.civilian);
            // The 128-character cap here and in decode must stay equal, or lines near the limit
            // are lost.
            buf.m_130072_(msg.line, 128);
            buf.m_236828_(msg.named, FriendlyByteBuf::m_130083_);
        }

        public static Talk decode(FriendlyByteBuf buf) {
            return new Talk(buf.m_130242_(), buf.m_130136_(128), buf.m_236845_(FriendlyByteBuf::m_130238_));
        }

        public static void handle(Talk msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The screen opens only on the client dist. On a server dist the queued work does
            // nothing.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> CivilianDialogueScreen.open(msg.civilian, msg.line, msg.named)));
            ctx.setPacketHandled(true);
        }
    }
}
