// Stand-in for Minecraft's ContainerEntity: only the members this mod calls or overrides; the hold works through the entity's own list.
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface ContainerEntity extends Container, MenuProvider {
    Vec3 m_20182_();
    Level m_9236_();
    boolean m_213877_();
    @Nullable ResourceLocation m_214142_();
    void m_214199_(@Nullable ResourceLocation table);
    long m_213803_();
    void m_214065_(long seed);
    NonNullList<ItemStack> m_213659_();
    void m_213775_();

    @Override default boolean m_7983_() { for (ItemStack s : m_213659_()) if (!s.m_41619_()) return false; return true; }
    /** opens the hold */
    default net.minecraft.world.InteractionResult m_268996_(Player player) {
        // This stub only opens the menu; on the server, Minecraft also sends a container-open game
        // event and angers nearby piglins.
        player.m_5893_(this);
        return player.m_9236_().m_5776_() ? net.minecraft.world.InteractionResult.SUCCESS : net.minecraft.world.InteractionResult.CONSUME;
    }

    default void m_219943_(CompoundTag tag) {
        if (m_214142_() != null) {
            tag.m_128359_("LootTable", m_214142_().toString());
            if (m_213803_() != 0L) tag.m_128356_("LootTableSeed", m_213803_());
        } else ContainerHelper.m_18973_(tag, m_213659_());
    }
    default void m_219934_(CompoundTag tag) {
        m_213775_();
        if (tag.m_128425_("LootTable", 8)) {
            m_214199_(new ResourceLocation(tag.m_128461_("LootTable")));
            m_214065_(tag.m_128454_("LootTableSeed"));
        } else ContainerHelper.m_18980_(tag, m_213659_());
    }
    /** rolls a pending loot table into the hold (in order, not scattered) */
    default void m_219949_(@Nullable Player player) {
        ResourceLocation table = m_214142_();
        if (table == null || !(m_9236_() instanceof ServerLevel level)) return;
        m_214199_(null);
        // The player argument is ignored here; Minecraft adds the player's luck and entity to the
        // loot parameters and fires the loot-generation trigger for a server player.
        LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, m_20182_()).m_287235_(LootContextParamSets.f_81411_);
        NonNullList<ItemStack> hold = m_213659_();
        int i = 0;
        for (ItemStack s : level.m_7654_().m_278653_().m_278676_(table).m_287214_(params, m_213803_())) {
            while (i < hold.size() && !hold.get(i).m_41619_()) i++;
            if (i >= hold.size()) break;
            hold.set(i++, s);
        }
    }
    default void m_219953_() { m_219949_(null); m_213659_().clear(); }
    default boolean m_219954_(Player player) { return !m_213877_() && m_20182_().m_82557_(player.m_20182_()) <= 64.0; }
    default ItemStack m_219947_(int slot) { m_219949_(null); return m_213659_().get(slot); }
    default ItemStack m_219936_(int slot, int count) {
        m_219949_(null);
        ItemStack s = m_213659_().get(slot);
        return !s.m_41619_() && count > 0 ? s.m_41620_(count) : ItemStack.f_41583_;
    }
    default ItemStack m_219945_(int slot) {
        m_219949_(null);
        ItemStack s = m_213659_().get(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        m_213659_().set(slot, ItemStack.f_41583_);
        return s;
    }
    default void m_219940_(int slot, ItemStack stack) {
        m_219949_(null);
        m_213659_().set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
    }
    default SlotAccess m_219951_(int slot) {
        // A slot out of range gives null here; Minecraft returns SlotAccess.NULL.
        return slot >= 0 && slot < m_6643_() ? new SlotAccess() {
            @Override public ItemStack m_142196_() { return m_219947_(slot); }
            @Override public boolean m_142104_(ItemStack stack) { m_219940_(slot, stack); return true; }
        } : null;
    }
}
