// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity that is a named container and opens a menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    private Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public Component m_7755_() { return name != null ? name : m_6820_(); }
    public Component m_5446_() { return m_7755_(); }
    public Component m_7770_() { return name; }
    protected abstract Component m_6820_();
    protected abstract AbstractContainerMenu m_6555_(int id, Inventory inventory);
    /**
     * Always builds the menu; Minecraft first checks the container's lock and returns null when
     * the player may not open it.
     */
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        if (this instanceof RandomizableContainerBlockEntity loot) loot.m_59640_(player);
        return m_6555_(id, inventory);
    }
}
