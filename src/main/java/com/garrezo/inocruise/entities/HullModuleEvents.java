package com.garrezo.inocruise.entities;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lets the driver of a hull boat with a burst dial use a cola item to trigger a burst. The cola
 * item is looked up by registry id, so nothing happens when it isn't registered.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullModuleEvents {

    /**
     * Looked up by id at use time, so this handler has no compile-time dependency on the item.
     */
    private static final ResourceLocation COLA = new ResourceLocation("mineminenomi", "cola");

    private HullModuleEvents() {
    }

    @SubscribeEvent
    public static void colaToTheDial(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // Only the rider controlling a HullBoatEntity fitted with a burst dial can trigger a
        // burst. Passengers and other boats are ignored.
        if (!(player.m_20202_() instanceof HullBoatEntity boat)
                || boat.m_6688_() != player || !boat.has(HullModule.BURST)) {
            return;
        }
        Item cola = ForgeRegistries.ITEMS.getValue(COLA);
        ItemStack held = event.getItemStack();
        // If the cola item isn't registered this returns early, so other items keep their normal
        // use.
        if (cola == null || !held.m_150930_(cola)) {
            return;
        }
        // Cancelled on both sides before the client returns, so the cola's own use runs on neither
        // side.
        event.setCanceled(true);
        if (event.getLevel().m_5776_()) {
            return;
        }
        // When the burst is refused, the cola is kept and the player gets a message.
        if (!boat.burst(player)) {
            player.m_5661_(Component.m_237115_("inocruise.hull_module.burst_spent")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Creative players keep their cola.
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
    }
}
