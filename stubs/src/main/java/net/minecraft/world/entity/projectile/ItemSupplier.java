// Stand-in for Minecraft's ItemSupplier: only the members this mod calls or overrides.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack m_7846_();
}
