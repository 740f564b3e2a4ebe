// Stand-in for mineminenomi's SSyncAbilityDataPacket: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.packets.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/** Sends an entity's unlocked abilities (and how each was unlocked) to the client's copy of it. */
public class SSyncAbilityDataPacket {
    private final int entityId;
    private final List<ResourceLocation> ids = new ArrayList<>();
    private final List<AbilityUnlock> unlocks = new ArrayList<>();

    public SSyncAbilityDataPacket(LivingEntity entity) {
        this.entityId = entity.m_19879_();
        IAbilityData data = AbilityCapability.get(entity).orElseThrow();
        for (AbilityCore<?> core : WyRegistry.ABILITIES_REGISTRY.get()) {
            if (data.hasUnlockedAbility(core)) {
                this.ids.add(core.getId());
                this.unlocks.add(data.getUnlockTypeForAbility(core));
            }
        }
    }

    private SSyncAbilityDataPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            this.ids.add(buf.m_130281_());
            this.unlocks.add(AbilityUnlock.values()[buf.readInt()]);
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeInt(this.ids.size());
        for (int i = 0; i < this.ids.size(); i++) {
            buf.m_130085_(this.ids.get(i));
            buf.writeInt(this.unlocks.get(i).ordinal());
        }
    }

    public static SSyncAbilityDataPacket decode(FriendlyByteBuf buf) {
        return new SSyncAbilityDataPacket(buf);
    }

    public static void handle(SSyncAbilityDataPacket message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Entity entity = mc == null || mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(message.entityId);
            if (!(entity instanceof LivingEntity living)) return;
            IAbilityData data = AbilityCapability.get(living).orElseThrow();
            for (AbilityCore<?> core : WyRegistry.ABILITIES_REGISTRY.get()) {
                int at = message.ids.indexOf(core.getId());
                if (at < 0) data.removeUnlockedAbility(core);
                else data.addUnlockedAbility(core, message.unlocks.get(at));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
