// Stand-in for Minecraft's FishingRodHookedTrigger: no advancement criteria listen here, so triggering does nothing.
package net.minecraft.advancements.critereon;

import java.util.Collection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

public class FishingRodHookedTrigger {
    public void m_40416_(ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> caught) {}
}
