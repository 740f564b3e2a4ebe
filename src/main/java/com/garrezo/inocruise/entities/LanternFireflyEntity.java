/*
 * A catchable flier that takes off when disturbed and, on the client only, now and then adds a
 * particle just above itself. It is caught as the lantern firefly item. LightbulbFireflyEntity
 * extends this class and changes only the item it is caught as.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lantern Firefly — a catchable flier that takes off when disturbed and gives off the odd
 * particle on the client.
 */
public class LanternFireflyEntity extends CatchableFlyingCreature implements CaughtAsItem {

    public LanternFireflyEntity(EntityType<? extends LanternFireflyEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableFlyingAttributes();
    }

    public CreatureReaction getReaction() {
        return CreatureReaction.TAKE_OFF;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // On about one client tick in eight, when nextInt(8) returns 0, a particle appears 0.1
        // above the feet and drifts down at 0.005 per tick; the server never adds it.
        if (this.m_9236_().m_5776_() && this.f_19796_.m_188503_(8) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                    this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 0.0, -0.005, 0.0);
        }
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.LANTERN_FIREFLY.get());
    }
}
