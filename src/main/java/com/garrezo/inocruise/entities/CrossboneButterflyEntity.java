/*
 * An ambient flier that rests on the shared swamp perches, lifts off when disturbed and turns into
 * its own item when caught; movement and perching themselves come from the flying base.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An ambient catchable flier on the {@link CatchableFlyingCreature} base: lands on swamp perches
 * and takes off when disturbed.
 */
public class CrossboneButterflyEntity extends CatchableFlyingCreature implements CaughtAsItem {

	public CrossboneButterflyEntity(EntityType<? extends CrossboneButterflyEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return CatchableFlyingCreature.createCatchableFlyingAttributes();
	}

	@Override
	public CreaturePerch getPerch() {
		// The same SwampPerches.PERCH object the devil-hand moth returns, so both rest on the same
		// blocks.
		return SwampPerches.PERCH;
	}

	@Override
	public CreatureReaction getReaction() {
		return CreatureReaction.TAKE_OFF;
	}

	@Override
	protected boolean canLand() {
		// Landing is enabled, as in the moth and the doze butterfly.
		return true;
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.CROSSBONE_BUTTERFLY.get());
	}

}
