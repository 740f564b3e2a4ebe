/*
 * A ground-walking catchable insect: it takes the shared catchable attributes unchanged, flees
 * when disturbed, and yields its own item when caught.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A ground-based catchable insect that flees when disturbed, caught as
 * {@link CruiseItems#ANTLION_LACEWING}.
 */
public class AntlionLacewingEntity extends CatchableCreature implements CaughtAsItem {

	public AntlionLacewingEntity(EntityType<? extends AntlionLacewingEntity> entity, Level level) {
		super(entity, level);
	}

	/**
	 * Static so registration can fetch attributes before any lacewing exists; it adds nothing to
	 * the base set.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return CatchableCreature.createCatchableAttributes();
	}

	@Override
	public CreatureReaction getReaction() {
		// FLEE, where the beetles and fliers in this package answer a disturbance with TAKE_OFF or
		// ATTACK.
		return CreatureReaction.FLEE;
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.ANTLION_LACEWING.get());
	}

}
