/*
 * A ground catchable creature that keeps every default of its base, reaction to disturbance
 * included, and only supplies its attributes and its capture item.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Clawed Scorpion — a ground-based catchable creature with the default reaction, caught as
 * {@link CruiseItems#CLAWED_SCORPION}.
 */
public class ClawedScorpionEntity extends CatchableCreature implements CaughtAsItem {

	public ClawedScorpionEntity(EntityType<? extends ClawedScorpionEntity> entity, Level level) {
		super(entity, level);
	}

	/**
	 * Returns the base catchable attribute set unchanged; static so it can be used before any
	 * scorpion exists.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return CatchableCreature.createCatchableAttributes();
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.CLAWED_SCORPION.get());
	}

}
