/*
 * Backs a locker container whose slot grid takes its size from the LockerBlock of its state,
 * falling back to 9 by 3. Player opening and closing goes through a ContainerOpenersCounter that
 * plays sounds and raises a block event carrying the opener count. That event drives a
 * ChestLidController, which lidTick advances and m_6683_ reads for the lid angle. Items live in a
 * NonNullList of columns times rows stacks and are loaded and saved with ContainerHelper unless
 * the inherited m_59631_ or m_59634_ check on the tag returns true.
 */
package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.init.CruiseBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestLidController;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LockerEntity extends RandomizableContainerBlockEntity implements LidBlockEntity {

    /**
     * Fixed at construction; the slot count, the item list and the menu all derive from these two
     * values.
     */
    private final int columns;
    private final int rows;
    private NonNullList<ItemStack> items;

    private final ChestLidController lidController = new ChestLidController();

    /**
     * Its count-change callback forwards the current opener count as the parameter of block event
     * 1, which m_7531_ handles as LID_EVENT.
     */
    private final ContainerOpenersCounter openers = new ContainerOpenersCounter() {
        @Override
        protected void m_142292_(Level level, BlockPos pos, BlockState state) {
            LockerEntity.this.playSound(level, pos, SoundEvents.f_11749_);
        }

        @Override
        protected void m_142289_(Level level, BlockPos pos, BlockState state) {
            LockerEntity.this.playSound(level, pos, SoundEvents.f_11747_);
        }

        @Override
        protected void m_142148_(Level level, BlockPos pos, BlockState state, int previous, int current) {
            // The event id 1 here must equal LID_EVENT; if the two diverge the lid never animates.
            level.m_7696_(pos, state.m_60734_(), 1, current);
        }

        @Override
        protected boolean m_142718_(Player player) {
            // A player counts as an opener only while their open menu is a LockerMenu whose
            // container is this very entity, compared by identity in holds.
            return player.f_36096_ instanceof LockerMenu menu && menu.holds(LockerEntity.this);
        }
    };

    public static final int LID_EVENT = 1;

    public LockerEntity(BlockPos pos, BlockState state) {
        super(CruiseBlockEntities.LOCKER.get(), pos, state);
        // A state whose block is not a LockerBlock gets the default 9 by 3, so 27 slots.
        LockerBlock locker = state.m_60734_() instanceof LockerBlock block ? block : null;
        this.columns = locker != null ? locker.getColumns() : 9;
        this.rows = locker != null ? locker.getRows() : 3;
        this.items = NonNullList.m_122780_(columns * rows, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return columns * rows;
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    @Override
    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component m_6820_() {
        return m_58900_().m_60734_().m_49954_();
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        return new LockerMenu(id, inventory, columns, rows, this);
    }

    @Override
    public void m_5856_(Player player) {
        // Spectators, a removed entity or a missing level are skipped, so none of them change the
        // opener count or trigger sounds.
        if (!f_58859_ && !player.m_5833_() && f_58857_ != null) {
            openers.m_155452_(player, f_58857_, f_58858_, m_58900_());
        }
    }

    @Override
    public void m_5785_(Player player) {
        if (!f_58859_ && !player.m_5833_() && f_58857_ != null) {
            openers.m_155468_(player, f_58857_, f_58858_, m_58900_());
        }
    }

    @Override
    public float m_6683_(float partialTick) {
        return lidController.m_155375_(partialTick);
    }

    @Override
    public boolean m_7531_(int id, int count) {
        if (id == LID_EVENT) {
            // A count above zero opens the lid and zero closes it; returning true marks the event
            // as handled.
            lidController.m_155377_(count > 0);
            return true;
        }
        return super.m_7531_(id, count);
    }

    public static void lidTick(Level level, BlockPos pos, BlockState state, LockerEntity locker) {
        locker.lidController.m_155374_();
    }

    public void recheckOpen() {
        // Asks the counter to re-evaluate its openers, which applies the menu check above; skipped
        // when removed or without a level.
        if (!f_58859_ && f_58857_ != null) {
            openers.m_155476_(f_58857_, f_58858_, m_58900_());
        }
    }

    public int openers() {
        return openers.m_155450_();
    }

    private void playSound(Level level, BlockPos pos, SoundEvent sound) {
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, 0.5F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Recreated at the current size before loading, so slots absent from the tag end up empty
        // instead of keeping earlier contents.
        items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (!m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, items);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Items are written only when m_59634_ returns false, mirroring the condition used when
        // loading.
        if (!m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, items);
        }
    }
}
