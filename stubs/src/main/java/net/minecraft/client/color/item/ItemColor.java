// Stand-in for Minecraft's ItemColor: the tint function Forge's RegisterColorHandlersEvent.Item takes.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int m_92671_(ItemStack stack, int tintIndex);
}
