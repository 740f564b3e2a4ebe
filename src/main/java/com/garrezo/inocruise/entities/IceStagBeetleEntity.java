/*
 * A Hercules beetle variant that reports a rare variant chance of zero and is caught as the ice
 * stag beetle item, taking everything else from HerculesBeetleEntity.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ice Stag Beetle — a Hercules beetle variant without the rare variant roll.
 */
public class IceStagBeetleEntity extends HerculesBeetleEntity {

    public IceStagBeetleEntity(EntityType<? extends IceStagBeetleEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected float getRareVariantChance() {
        return 0.0F;
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.ICE_STAG_BEETLE.get());
    }
}
