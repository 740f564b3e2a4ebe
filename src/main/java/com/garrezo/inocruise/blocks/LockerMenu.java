/*
 * Lays out a columns by rows grid of container slots above the 27 main inventory slots and the 9
 * hotbar slots, centring the player rows under the grid. The server passes the LockerEntity as
 * container; the client constructor reads the size from the buffer and uses a SimpleContainer of
 * the same size. Opening and closing are forwarded to the container, which lets a LockerEntity
 * count its openers.
 */
package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.init.CruiseMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class LockerMenu extends AbstractContainerMenu {

    public static final int SLOT = 18;
    public static final int MARGIN = 7;
    public static final int TOP = 17;
    public static final int BOTTOM = 97;

    private final Container container;
    private final int columns;
    private final int rows;

    public LockerMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // Columns are read before rows, one byte each, so the sender must write them in that
        // order; zero or negative bytes become 1 through the clamp below.
        this(id, inventory, buffer.readByte(), buffer.readByte(), null);
    }

    public LockerMenu(int id, Inventory inventory, int columns, int rows, Container container) {
        super(CruiseMenus.LOCKER.get(), id);
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        this.container = container != null ? container : new SimpleContainer(this.columns * this.rows);
        this.container.m_5856_(inventory.f_35978_);

        // Example: 9 columns give 2 * 7 + 9 * 18 = 176, the same value getPanelWidth returns.
        int width = 2 * MARGIN + this.columns * SLOT;

        int left = MARGIN + 1;
        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < this.columns; column++) {
                m_38897_(new Slot(this.container, column + row * this.columns,
                        left + column * SLOT, TOP + 1 + row * SLOT));
            }
        }

        // With 176 the player rows start at (176 - 162) / 2 + 1 = 8, matching left; 12 columns
        // give width 230 and start at 35.
        int playerLeft = (width - 9 * SLOT) / 2 + 1;
        int playerTop = TOP + this.rows * SLOT + 14;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35; the hotbar, indices 0 to 8, sits 4 pixels below
                // it.
                m_38897_(new Slot(inventory, column + row * 9 + 9,
                        playerLeft + column * SLOT, playerTop + row * SLOT));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, playerLeft + column * SLOT, playerTop + 3 * SLOT + 4));
        }
    }

    public boolean holds(Container container) {
        return this.container == container;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getPanelWidth() {
        return 2 * MARGIN + columns * SLOT;
    }

    public int getPanelHeight() {
        return TOP + rows * SLOT + BOTTOM;
    }

    /**
     * Container slots were added first, so indices below columns times rows are the locker. Those
     * move into the player range filled from the end, player stacks move into the locker from the
     * start. Returns empty when nothing moved, otherwise a copy of the stack as it was before
     * moving.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        int size = columns * rows;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack moved = stack.m_41777_();
        if (index < size) {
            if (!m_38903_(stack, size, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, size, false)) {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is set to the empty stack; otherwise the slot is marked changed
        // so the partial move is synced.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return moved;
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Forwards the close to the container, which for a LockerEntity releases this player as an
        // opener.
        container.m_5785_(player);
    }
}
