package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Atlas Beetle — a Hercules-family beetle that never rolls the golden variant.
 */
public class AtlasBeetleEntity extends HerculesBeetleEntity {

	public AtlasBeetleEntity(EntityType<? extends AtlasBeetleEntity> entity, Level level) {
		super(entity, level);
	}

	/**
	 * Zero turns the golden variant off entirely, and it also skips the parent's hunter lookup,
	 * since that method is fully replaced.
	 */
	@Override
	protected float getRareVariantChance() {
		return 0.0F;
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.ATLAS_BEETLE.get());
	}

}
