package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Oil-Stain Frog — same behavior as {@link RedEyedSpottedFrogEntity}, caught as its own item.
 */
public class OilStainFrogEntity extends RedEyedSpottedFrogEntity {

    public OilStainFrogEntity(EntityType<? extends OilStainFrogEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public ItemStack asItem() {
        // The only difference from the red-eyed spotted frog is this catch item.
        return new ItemStack(CruiseItems.OIL_STAIN_FROG.get());
    }
}
