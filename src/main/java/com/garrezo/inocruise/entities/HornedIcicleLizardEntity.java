package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Horned Icicle Lizard — a rock lizard variant that perches on top of the blocks in the
 * icicle_lizard_perches tag and is caught as its own item.
 */
public class HornedIcicleLizardEntity extends RockLizardEntity {

    /**
     * Block tag naming the blocks this lizard perches on top of; its contents come from the data
     * pack, not from code.
     */
    public static final TagKey<Block> ICE_PERCHES = TagKey.m_203882_(
            Registries.f_256747_, new ResourceLocation("inocruise", "icicle_lizard_perches"));
    /**
     * One shared perch for every Horned Icicle Lizard; getPerch returns this instead of building a
     * new one.
     */
    public static final CreaturePerch ICE_PERCH = CreaturePerch.onTop(ICE_PERCHES, 1.0F);

    public HornedIcicleLizardEntity(EntityType<? extends HornedIcicleLizardEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public CreaturePerch getPerch() {
        return ICE_PERCH;
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.HORNED_ICICLE_LIZARD.get());
    }
}
