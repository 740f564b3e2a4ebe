/*
 * A catchable ground creature that flees when threatened and, once caught, turns into the red-eyed
 * spotted frog item. Its attributes are the shared catchable defaults with nothing added.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RedEyedSpottedFrogEntity extends CatchableCreature implements CaughtAsItem {

    public RedEyedSpottedFrogEntity(EntityType<? extends RedEyedSpottedFrogEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableAttributes();
    }

    /**
     * Returns FLEE for every instance, with no dependence on the creature's state.
     */
    public CreatureReaction getReaction() {
        return CreatureReaction.FLEE;
    }

    @Override
    public ItemStack asItem() {
        // A new one-item stack is built on each call, so callers get their own object each time.
        return new ItemStack(CruiseItems.RED_EYED_SPOTTED_FROG.get());
    }

}
