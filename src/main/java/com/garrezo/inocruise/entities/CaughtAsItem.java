package com.garrezo.inocruise.entities;

import net.minecraft.world.item.ItemStack;

/**
 * Implemented by catchable creatures that turn into an item when caught, so the capture code
 * knows which item to hand over.
 */
public interface CaughtAsItem {

	/**
	 * The item this creature becomes when caught.
	 */
	ItemStack asItem();

}
