// Stand-in for mineminenomi's CBuyFromTraderPacket: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.packets.client.trade;

import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.network.NetworkEvent;
import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncEntityStatsPacket;

/** The client buys count of the asked stack from the trader with that entity id. */
public class CBuyFromTraderPacket {
    private int traderId;
    private ItemStack stack;
    private int count;

    public CBuyFromTraderPacket(int traderId, ItemStack stack, int count) {
        this.traderId = traderId;
        this.stack = stack;
        this.count = count;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.traderId);
        buf.m_130055_(this.stack);
        buf.writeInt(this.count);
    }

    public static CBuyFromTraderPacket decode(FriendlyByteBuf buf) {
        return new CBuyFromTraderPacket(buf.readInt(), buf.m_130267_(), buf.readInt());
    }

    /** The purchase runs in the first lambda (lambda$handle$1); the lot is matched in the one inside it (lambda$handle$0). */
    public static void handle(CBuyFromTraderPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            Entity found = player.m_9236_().m_6815_(message.traderId);
            if (!(found instanceof TraderEntity trader)) return;
            if (!trader.canTrade(player)) {
                player.m_5661_(trader.getTradeFailMessage(), false);
                return;
            }
            ItemStack asked = message.stack;
            TradeEntry entry = trader.getTradingItems().stream().filter(lot -> ItemStack.m_150942_(lot.getItemStack(), asked)).findFirst().orElse(null);
            if (entry == null) return;
            int count = Math.max(1, message.count);
            if (!entry.hasInfiniteStock()) count = Math.min(count, entry.getCount());
            if (count <= 0) return;
            long price = (long) entry.getPrice() * count;
            IEntityStats stats = EntityStatsCapability.get(player).orElse(null);
            if (stats == null || stats.getBelly() < price) {
                player.m_5661_(Component.m_237115_("trader.mineminenomi.not_enough_belly"), false);
                return;
            }
            if (price > 0 && !stats.alterBelly(-price, StatChangeSource.NATURAL)) return;
            ItemStack bought = new ItemStack((ItemLike) entry.getItemStack().m_41720_());
            bought.m_41764_(count);
            if (!player.m_150109_().m_36054_(bought)) player.m_36176_(bought, false);
            if (!entry.hasInfiniteStock()) {
                entry.setCount(entry.getCount() - count);
                if (entry.getCount() <= 0) trader.getTradingItems().remove(entry);
            }
            ModNetwork.sendTo(new SSyncEntityStatsPacket(player), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
