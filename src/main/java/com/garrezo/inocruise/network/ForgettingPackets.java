/*
 * Carries the two-step exchange for forgetting a profession. The server sends an empty Open so the
 * client shows its picker. The client answers with a Choose naming one profession id, which the
 * server passes to ForgettingPotionItem.forget. Both handlers defer their work to the main thread
 * with enqueueWork and mark the packet handled straight away.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.chemistry.ForgettingPotionItem;
import com.garrezo.inocruise.client.ForgettingScreen;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Forgetting a profession. The server opens the picker on the client, and forgets
 * the chosen path when it hears back.
 */
public final class ForgettingPackets {

    /**
     * Holder for the nested packet records only; it is never instantiated.
     */
    private ForgettingPackets() {
    }

    /** Server → client: open the picker. */
    public record Open() {

        public static void encode(Open msg, FriendlyByteBuf buf) {
            // nothing to send
        }

        public static Open decode(FriendlyByteBuf buf) {
            return new Open();
        }

        public static void handle(Open msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The nested supplier keeps ForgettingScreen from being touched unless the code is
            // running on the client.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ForgettingScreen::open));
            ctx.setPacketHandled(true);
        }
    }

    /** Client → server: forget this path. */
    public record Choose(ResourceLocation profession) {

        public static void encode(Choose msg, FriendlyByteBuf buf) {
            // The profession id is the only payload, and decode must read it back the same way.
            buf.m_130085_(msg.profession);
        }

        public static Choose decode(FriendlyByteBuf buf) {
            return new Choose(buf.m_130281_());
        }

        public static void handle(Choose msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // The sender is null when the packet did not come from a player; then nothing is
            // forgotten, though the packet is still marked handled.
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                ctx.enqueueWork(() -> {
                    ForgettingPotionItem.Result result = ForgettingPotionItem.forget(player, msg.profession);
                    if (result != ForgettingPotionItem.Result.DONE) {
                        // Any result but DONE becomes a red message whose translation key ends in
                        // the result's name, lowercased with Locale.ROOT so the key does not
                        // depend on the server's default locale.
                        player.m_5661_(Component
                                .m_237115_("inocruise.forgetting.failed." + result.name().toLowerCase(Locale.ROOT))
                                .m_130940_(ChatFormatting.RED), true);
                    }
                });
            }
            ctx.setPacketHandled(true);
        }
    }
}
