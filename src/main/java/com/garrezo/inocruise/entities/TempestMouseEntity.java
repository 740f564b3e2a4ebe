/*
 * A catchable ground creature with a fixed flee distance of 8 and one attribute set above the
 * catchable defaults; once caught it turns into the tempest mouse item.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TempestMouseEntity extends CatchableCreature implements CaughtAsItem {

    public TempestMouseEntity(EntityType<? extends TempestMouseEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Sets f_22279_ to 0.32 on top of the defaults; SeagullEntity sets the same attribute to
        // 0.3.
        return createCatchableAttributes().m_22268_(Attributes.f_22279_, 0.32d);
    }

    public float getFleeDistance() {
        return 8.0f;
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.TEMPEST_MOUSE.get());
    }

}
