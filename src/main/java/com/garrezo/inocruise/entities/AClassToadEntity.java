package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A larger relative of the {@link RedEyedSpottedFrogEntity}: its behaviour is inherited, and this
 * class only changes the ambient sound, how often it plays, and the capture item.
 */
public class AClassToadEntity extends RedEyedSpottedFrogEntity {

	/**
	 * Only the ambient sound, its interval and the capture item are overridden here; all other
	 * behaviour comes from RedEyedSpottedFrogEntity.
	 */
	public AClassToadEntity(EntityType<? extends AClassToadEntity> entity, Level level) {
		super(entity, level);
	}

	@Nullable
	@Override
	protected SoundEvent m_7515_() {
		return SoundEvents.f_215695_;
	}

	/**
	 * Returns a fixed 300 ticks, which is 15 seconds at 20 ticks per second.
	 */
	@Override
	public int m_8100_() {
		// Ambient sound interval, in ticks.
		return 300;
	}

	/**
	 * A new one-item stack is built on every call, so each capture gets its own stack.
	 */
	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.A_CLASS_TOAD.get());
	}

}
