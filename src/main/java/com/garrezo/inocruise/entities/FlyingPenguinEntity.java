package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Flying Penguin — a {@link SeagullEntity} variant with its own ambient and hurt sounds and
 * its own capture item.
 */
public class FlyingPenguinEntity extends SeagullEntity {

	public FlyingPenguinEntity(EntityType<? extends FlyingPenguinEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * Only the sounds and the capture item differ. Everything else is inherited from
	 * SeagullEntity.
	 */
	@Override
	protected SoundEvent m_7515_() {
		return SoundEvents.f_12188_;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource damageSource) {
		return SoundEvents.f_12192_;
	}

	/**
	 * A new one-item stack on every call, independent of earlier captures.
	 */
	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.FLYING_PENGUIN.get());
	}

}
