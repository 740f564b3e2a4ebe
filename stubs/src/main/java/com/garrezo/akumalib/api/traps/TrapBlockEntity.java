// Replacement for akumalib's TrapBlockEntity, written from this mod's calls.
package com.garrezo.akumalib.api.traps;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** A set trap's state: its gear (the trap item it was set from), the time left and what it caught ("Caught", an entity id). */
public class TrapBlockEntity extends BlockEntity {
    /** Registered by the library on the first mod's block entity register. */
    public static RegistryObject<BlockEntityType<TrapBlockEntity>> TYPE;

    private ItemStack gear = ItemStack.f_41583_;
    @Nullable private ResourceLocation caught;
    private int delay = -1;

    public TrapBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE.get(), pos, state);
    }

    public static BlockEntityType<TrapBlockEntity> createType() {
        return BlockEntityType.Builder.m_155273_(TrapBlockEntity::new, TrapBlock.ALL.toArray(new Block[0])).m_58966_(null);
    }

    public ItemStack getGear() {
        if (gear.m_41619_()) return new ItemStack(this.m_58900_().m_60734_());
        return gear.m_41777_();
    }

    public void setGear(ItemStack stack) {
        gear = stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
        if (!gear.m_41619_()) gear.m_41764_(1);
        this.m_6596_();
    }

    public boolean hasCatch() { return caught != null; }
    @Nullable public ResourceLocation getCaught() { return caught; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TrapBlockEntity trap) {
        if (trap.caught != null || !(level instanceof ServerLevel server) || !(state.m_60734_() instanceof TrapBlock block)) return;
        if (trap.delay < 0) { trap.delay = block.delayFor(trap.getGear(), level.f_46441_); trap.m_6596_(); return; }
        if (--trap.delay > 0) return;
        TrapCatches.Entry entry = TrapCatches.pick(server, pos, block, level.f_46441_);
        if (entry != null) trap.caught = EntityType.m_20613_(entry.entity());
        trap.delay = -1;
        trap.m_6596_();
    }

    /** Gives the caught creature (rolled as its capture) to the player; the trap is spent or set again. */
    public boolean collect(ServerPlayer player, ItemStack trapStack) {
        if (caught == null || !(this.f_58857_ instanceof ServerLevel level)) return false;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(caught);
        Entity entity = type == null ? null : type.m_20615_(level);
        if (!(entity instanceof CatchableCreature creature)) { caught = null; this.m_6596_(); return false; }
        creature.m_6034_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_(), this.f_58858_.m_123343_() + 0.5);
        if (!creature.capture(player, trapStack)) return false;
        caught = null;
        delay = -1;
        this.m_6596_();
        if (this.m_58900_().m_60734_() instanceof TrapBlock block && block.spends(player, trapStack)) level.m_7471_(this.f_58858_, false);
        return true;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        gear = tag.m_128441_("Gear") ? ItemStack.m_41712_(tag.m_128469_("Gear")) : ItemStack.f_41583_;
        caught = tag.m_128441_("Caught") ? ResourceLocation.m_135820_(tag.m_128461_("Caught")) : null;
        delay = tag.m_128441_("Delay") ? tag.m_128451_("Delay") : -1;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!gear.m_41619_()) tag.m_128365_("Gear", gear.m_41739_(new CompoundTag()));
        if (caught != null) tag.m_128359_("Caught", caught.toString());
        tag.m_128405_("Delay", delay);
    }
}
