/*
 * A RedEyedSpottedFrogEntity variant with its own m_7515_ sound and caught item. Its m_8100_
 * interval drops from 240 to 80 when the level's m_46758_ check at its block position is true.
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
public class TreeFrogEntity extends RedEyedSpottedFrogEntity {
    public TreeFrogEntity(EntityType<? extends TreeFrogEntity> type, Level level) {
        super(type, level);
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_215690_;
    }

    @Override
    public int m_8100_() {
        // 80 against 240 makes the interval a third as long while the check holds.
        return this.m_9236_().m_46758_(this.m_20183_()) ? 80 : 240;
    }

    @Override
    public ItemStack asItem() {
        // Stack returned when this frog is caught.
        return new ItemStack(CruiseItems.TREE_FROG.get());
    }
}
