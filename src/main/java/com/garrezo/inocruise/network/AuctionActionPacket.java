/*
 * Carries one auction act from client to server and applies it on the server thread. encode and
 * decode move the record's five fields through the buffer in one fixed order. handle acts only
 * when the sender's menu is an AuctionMenu that passes m_6875_. It hands the act to
 * AuctionActions.run and sends the returned AuctionView back to that sender through
 * CruiseNetwork.CHANNEL. Acts that AuctionActions.changesTheMarket reports also refresh other
 * players' views through AuctionActions.again.
 */
package com.garrezo.inocruise.network;

import com.garrezo.inocruise.economy.auction.AuctionActions;
import com.garrezo.inocruise.economy.auction.AuctionCategory;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.economy.auction.AuctionView;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A player's act on their auction house, sent server-ward. The menu is re-checked
 * against the server copy, and an act that changes the market sends a fresh view
 * to every other player who has the auction house open.
 */
public record AuctionActionPacket(AuctionActions.Action action, AuctionCategory category,
                                  long id, long price, int lot) {

    /**
     * Field order here is the wire format: action, category, id, price, lot; decode must read them
     * back in exactly this order.
     */
    public static void encode(AuctionActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130068_(msg.category);
        buf.writeLong(msg.id);
        buf.writeLong(msg.price);
        buf.m_130130_(msg.lot);
    }

    public static AuctionActionPacket decode(FriendlyByteBuf buf) {
        return new AuctionActionPacket(buf.m_130066_(AuctionActions.Action.class),
                buf.m_130066_(AuctionCategory.class), buf.readLong(), buf.readLong(),
                buf.m_130242_());
    }

    /**
     * A null sender means no player sent this, so nothing is queued, yet the packet is still
     * marked handled at the end.
     */
    public static void handle(AuctionActionPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        if (player != null) {
            ctx.enqueueWork(() -> {
                AbstractContainerMenu open = player.f_36096_;
                // A packet that arrives after the menu was closed, or once it stops passing
                // m_6875_, is dropped with no reply.
                if (!(open instanceof AuctionMenu menu) || !menu.m_6875_(player)) return;
                AuctionView view = AuctionActions.run(player, menu, msg.action, msg.category, msg.id,
                        msg.price, msg.lot);
                CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new AuctionViewPacket(view));
                if (AuctionActions.changesTheMarket(msg.action) && player.m_20194_() != null) {
                    // Each other player is checked against their own menu, so only those holding
                    // an AuctionMenu that passes m_6875_ get a view built for them; the sender is
                    // skipped because it already has its reply.
                    for (ServerPlayer other : player.m_20194_().m_6846_().m_11314_()) {
                        if (other == player) continue;
                        AbstractContainerMenu theirsOpen = other.f_36096_;
                        if (!(theirsOpen instanceof AuctionMenu theirs) || !theirs.m_6875_(other)) continue;
                        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> other),
                                new AuctionViewPacket(AuctionActions.again(other, theirs)));
                    }
                }
            });
        }
        ctx.setPacketHandled(true);
    }
}
