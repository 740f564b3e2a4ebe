package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lightbulb Firefly — same behavior as the lantern firefly, caught as its own item.
 */
public class LightbulbFireflyEntity extends LanternFireflyEntity {

    /**
     * Inherits the take-off reaction and the particles; only the catch item differs.
     */
    public LightbulbFireflyEntity(EntityType<? extends LightbulbFireflyEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.LIGHTBULB_FIREFLY.get());
    }
}
