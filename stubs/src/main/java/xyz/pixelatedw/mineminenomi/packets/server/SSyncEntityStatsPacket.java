// Stand-in for mineminenomi's SSyncEntityStatsPacket: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.packets.server;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/** Sends an entity's stats to the client's copy of it. */
public class SSyncEntityStatsPacket {
    private final int entityId;
    private final ResourceLocation faction;
    private final double doriki;
    private final long bounty;
    private final double loyalty;
    private final long belly;
    private final boolean swordsman;

    public SSyncEntityStatsPacket(LivingEntity entity) {
        IEntityStats stats = EntityStatsCapability.get(entity).orElseThrow();
        this.entityId = entity.m_19879_();
        this.faction = stats.getFaction().map(f -> f.getId()).orElse(null);
        this.doriki = stats.getDoriki();
        this.bounty = stats.getBounty();
        this.loyalty = stats.getLoyalty();
        this.belly = stats.getBelly();
        this.swordsman = stats.isSwordsman();
    }

    private SSyncEntityStatsPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.faction = buf.readBoolean() ? buf.m_130281_() : null;
        this.doriki = buf.readDouble();
        this.bounty = buf.readLong();
        this.loyalty = buf.readDouble();
        this.belly = buf.readLong();
        this.swordsman = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeBoolean(this.faction != null);
        if (this.faction != null) buf.m_130085_(this.faction);
        buf.writeDouble(this.doriki);
        buf.writeLong(this.bounty);
        buf.writeDouble(this.loyalty);
        buf.writeLong(this.belly);
        buf.writeBoolean(this.swordsman);
    }

    public static SSyncEntityStatsPacket decode(FriendlyByteBuf buf) {
        return new SSyncEntityStatsPacket(buf);
    }

    public static void handle(SSyncEntityStatsPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Entity entity = mc == null || mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(message.entityId);
            if (!(entity instanceof LivingEntity living)) return;
            IEntityStats stats = EntityStatsCapability.get(living).orElseThrow();
            stats.setFaction(message.faction == null ? null : ModFactions.byId(message.faction));
            stats.setDoriki(message.doriki);
            stats.setBounty(message.bounty);
            stats.alterLoyalty(message.loyalty - stats.getLoyalty(), StatChangeSource.NATURAL);
            stats.setBelly(message.belly);
            stats.setSwordsman(message.swordsman);
        });
        ctx.get().setPacketHandled(true);
    }
}
