// Stand-in for Minecraft's Enchantment: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final Predicate<Item> category;

    protected Enchantment(Predicate<Item> category) { this.category = category; }

    public boolean m_6081_(ItemStack stack) { return category.test(stack.m_41720_()); }
}
