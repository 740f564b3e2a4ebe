/*
 * A catchable ground creature with no behaviour of its own beyond the CatchableCreature base. It
 * takes that base's attributes and is caught as the mole item.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Mole — a catchable ground creature (see {@link CatchableCreature}).
 */
public class MoleEntity extends CatchableCreature implements CaughtAsItem {

    public MoleEntity(EntityType<? extends MoleEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Returns the base catchable attribute builder unchanged.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableAttributes();
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.MOLE.get());
    }
}
