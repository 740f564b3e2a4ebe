package com.garrezo.inocruise.mixins;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import xyz.pixelatedw.mineminenomi.packets.client.trade.CBuyFromTraderPacket;

/**
 * Reads out the packet that settles a sale - the trader it was made with and
 * the item that was traded for.
 */
@Mixin(value = CBuyFromTraderPacket.class, remap = false)
public interface BuyFromTraderAccessor {

    /**
     * Entity id of the trader the sale was made with; the buy handler looks it up in the buyer's
     * level.
     */
    @Accessor(value = "traderId", remap = false)
    int cruise$traderId();

    /**
     * The stack the client asked for. Its Recipe tag decides which recipe the bought item keeps.
     */
    @Accessor(value = "stack", remap = false)
    ItemStack cruise$stack();
}
