/*
 * A RedEyedSpottedFrogEntity variant with its own m_7515_ sound and caught item. Its m_8100_
 * interval drops from 240 to 120 when the level's m_46758_ check at its block position is true.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A frog variant that calls more often while it is raining on it.
 */
public class UmbrellaFrogEntity extends RedEyedSpottedFrogEntity {
    public UmbrellaFrogEntity(EntityType<? extends UmbrellaFrogEntity> type, Level level) {
        super(type, level);
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_215690_;
    }

    @Override
    public int m_8100_() {
        // 120 against 240 halves the interval while the check holds, a smaller cut than the tree
        // frog's drop to 80.
        return this.m_9236_().m_46758_(this.m_20183_()) ? 120 : 240;
    }

    @Override
    public ItemStack asItem() {
        // Stack returned when this frog is caught.
        return new ItemStack(CruiseItems.UMBRELLA_FROG.get());
    }
}
