// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container block entity whose items are kept in a list (loot tables are plain).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceLocation f_59605_;
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract NonNullList<ItemStack> m_7086_();
    protected abstract void m_6520_(NonNullList<ItemStack> items);
    public abstract int m_6643_();

    public void m_59626_(ResourceLocation table, long seed) { f_59605_ = table; f_59606_ = seed; }
    /** Reads the loot table reference, if any; true when one was there. */
    protected boolean m_59631_(CompoundTag tag) {
        if (!tag.m_128425_("LootTable", 8)) return false;
        f_59605_ = new ResourceLocation(tag.m_128461_("LootTable"));
        f_59606_ = tag.m_128454_("LootTableSeed");
        return true;
    }
    protected boolean m_59634_(CompoundTag tag) {
        if (f_59605_ == null) return false;
        tag.m_128359_("LootTable", f_59605_.toString());
        if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        return true;
    }
    /** unpackLootTable: rolls the loot table once into random empty slots, then forgets it. */
    public void m_59640_(Player player) {
        if (f_59605_ == null || !(f_58857_ instanceof net.minecraft.server.level.ServerLevel server) || server.m_7654_() == null) return;
        net.minecraft.world.level.storage.loot.LootTable table = server.m_7654_().m_278653_().m_278676_(f_59605_);
        f_59605_ = null;
        net.minecraft.world.level.storage.loot.LootParams.Builder params = new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, net.minecraft.world.phys.Vec3.m_82512_(f_58858_));
        // Only the player is passed; Minecraft also adds the player's luck and fires the
        // generate-loot advancement trigger for server players.
        if (player != null) params.m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_, player);
        java.util.List<ItemStack> rolled = table.m_287214_(params.m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81411_), f_59606_);
        java.util.List<Integer> empty = new java.util.ArrayList<>();
        for (int i = 0; i < m_6643_(); i++) if (m_7086_().get(i).m_41619_()) empty.add(i);
        java.util.Collections.shuffle(empty, new java.util.Random(f_59606_));
        // Each rolled stack fills one slot whole and rolls beyond the empty slots are discarded;
        // Minecraft's fill splits stacks over extra empty slots.
        for (ItemStack stack : rolled) { if (empty.isEmpty()) break; m_7086_().set(empty.remove(empty.size() - 1), stack); }
        m_6596_();
    }
    public boolean m_7983_() { m_59640_(null); for (ItemStack s : m_7086_()) if (!s.m_41619_()) return false; return true; }
    public ItemStack m_8020_(int slot) { m_59640_(null); return m_7086_().get(slot); }
    public ItemStack m_7407_(int slot, int count) {
        m_59640_(null);
        ItemStack out = slot >= 0 && slot < m_7086_().size() && count > 0 && !m_7086_().get(slot).m_41619_() ? m_7086_().get(slot).m_41620_(count) : ItemStack.f_41583_;
        if (!out.m_41619_()) m_6596_();
        return out;
    }
    public ItemStack m_8016_(int slot) { m_59640_(null); ItemStack s = m_7086_().get(slot); m_7086_().set(slot, ItemStack.f_41583_); return s; }
    public void m_6836_(int slot, ItemStack stack) {
        m_59640_(null);
        m_7086_().set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    public int m_6893_() { return 64; }
    public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }
    public void m_6211_() { m_7086_().clear(); }
    public void m_5856_(Player player) {}
    public void m_5785_(Player player) {}
}
