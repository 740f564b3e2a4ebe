/*
 * Asks the server to open a merchant's sale screen. The merchant travels as its entity id, and the
 * server looks it up in the sender's level on the main thread.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.economy.CruiseMerchantEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: the player wants to sell to a merchant, which opens its sale
 * screen if it will buy from them.
 */
public class OpenSellPacket {

    private final int merchant;

    public OpenSellPacket(int merchant) {
        this.merchant = merchant;
    }

    public static void encode(OpenSellPacket msg, FriendlyByteBuf buf) {
        // Written as a fixed four-byte int, so decode must use readInt to match.
        buf.writeInt(msg.merchant);
    }

    public static OpenSellPacket decode(FriendlyByteBuf buf) {
        return new OpenSellPacket(buf.readInt());
    }

    public static void handle(OpenSellPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> {
                // An id for a missing entity or for another kind of entity fails the instanceof
                // test, and a merchant that refuses the player opens nothing; no reply is sent
                // either way.
                Entity entity = player.m_9236_().m_6815_(msg.merchant);
                if (entity instanceof CruiseMerchantEntity merchant && merchant.canSellTo(player)) {
                    merchant.openSale(player);
                }
            });
        }
        ctx.setPacketHandled(true);
    }
}
