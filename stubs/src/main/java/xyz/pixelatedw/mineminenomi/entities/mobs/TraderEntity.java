// Stand-in for mineminenomi's TraderEntity: only the members this mod calls.
package xyz.pixelatedw.mineminenomi.entities.mobs;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen;

/** A stall keeper: lots rolled from its trade table at spawn, kept and saved in order; bought from through CBuyFromTraderPacket. */
public class TraderEntity extends OPEntity {
    private List<TradeEntry> tradingItems = new ArrayList<>();
    private boolean canBuyFromPlayers;
    private boolean spawnedViaSpawner;

    protected TraderEntity(EntityType<? extends TraderEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return OPEntity.createAttributes().m_22268_(Attributes.f_22276_, 20.0D);
    }

    public void setCanBuyFromPlayers() {
        this.canBuyFromPlayers = true;
    }

    public boolean canBuyFromPlayers() {
        return this.canBuyFromPlayers;
    }

    public List<TradeEntry> getTradingItems() {
        return this.tradingItems;
    }

    public void setTradingItems(List<TradeEntry> items) {
        this.tradingItems = new ArrayList<>(items);
    }

    public boolean isSpawnedViaSpawner() {
        return this.spawnedViaSpawner;
    }

    public boolean canTrade(Player player) {
        return true;
    }

    public Component getTradeFailMessage() {
        return Component.m_237115_("trader.mineminenomi.cannot_trade");
    }

    /** The loot table its lots are rolled from; none here. */
    public ResourceLocation getTradeTable() {
        return null;
    }

    public Currency getCurrency() {
        return Currency.BELLY;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        if (tag != null && tag.m_128471_("isSpawned")) this.spawnedViaSpawner = true;
        ResourceLocation table = this.getTradeTable();
        if (table != null && this.m_9236_() instanceof ServerLevel server) {
            List<TradeEntry> lots = new ArrayList<>(this.tradingItems);
            server.m_7654_().m_278653_().m_278676_(table)
                    .m_287195_(new LootParams.Builder(server).m_287235_(LootContextParamSets.f_81410_))
                    .forEach(stack -> lots.add(new TradeEntry(stack)));
            this.tradingItems = lots;
        }
        return result;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return super.m_6071_(player, hand);
        if (!this.canTrade(player)) {
            if (!this.m_9236_().m_5776_()) player.m_5661_(this.getTradeFailMessage(), false);
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        if (this.m_9236_().m_5776_() && Minecraft.m_91087_() != null) Minecraft.m_91087_().m_91152_(new TraderScreen(this));
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag lots = new ListTag();
        for (TradeEntry entry : this.tradingItems) lots.add(entry.write());
        tag.m_128365_("Trades", lots);
        tag.m_128379_("SpawnedViaSpawner", this.spawnedViaSpawner);
        tag.m_128379_("CanBuyFromPlayers", this.canBuyFromPlayers);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        List<TradeEntry> lots = new ArrayList<>();
        ListTag list = tag.m_128437_("Trades", 10);
        for (int i = 0; i < list.size(); i++) lots.add(TradeEntry.read(list.m_128728_(i)));
        this.tradingItems = lots;
        this.spawnedViaSpawner = tag.m_128471_("SpawnedViaSpawner");
        if (tag.m_128471_("CanBuyFromPlayers")) this.canBuyFromPlayers = true;
    }
}
