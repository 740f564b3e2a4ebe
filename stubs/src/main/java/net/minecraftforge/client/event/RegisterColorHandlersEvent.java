// Stand-in for Forge's RegisterColorHandlersEvent: mods give blocks and items their tint functions (mod bus).
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Fills plain maps; unlike Forge's events, it has no getBlockColors or getItemColors to read them
 * back.
 */
public class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** The maps are filled in place; the host keeps them. */
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors;

        public Block(Map<net.minecraft.world.level.block.Block, BlockColor> colors) { this.colors = colors; }

        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) { for (var b : blocks) colors.put(b, blockColor); }
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors;

        public Item(Map<net.minecraft.world.item.Item, ItemColor> colors) { this.colors = colors; }

        public void register(ItemColor itemColor, ItemLike... items) { for (ItemLike i : items) colors.put(i.m_5456_(), itemColor); }
    }
}
