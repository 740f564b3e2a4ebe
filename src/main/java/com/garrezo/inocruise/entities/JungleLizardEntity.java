/*
 * A rock lizard variant that perches on top of blocks in the inocruise:jungle_lizard_perches block
 * tag and is caught as the jungle lizard item. All jungle lizards share the same static perch.
 */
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
 * Jungle Lizard — a rock lizard variant that perches on top of the blocks in the
 * jungle_lizard_perches tag.
 */
public class JungleLizardEntity extends RockLizardEntity {

    /**
     * The tag is known here only by its id. Which blocks belong to it comes from tag data, not
     * from this code.
     */
    public static final TagKey<Block> JUNGLE_PERCHES = TagKey.m_203882_(
            Registries.f_256747_, new ResourceLocation("inocruise", "jungle_lizard_perches"));
    public static final CreaturePerch JUNGLE_PERCH = CreaturePerch.onTop(JUNGLE_PERCHES, 1.0F);

    public JungleLizardEntity(EntityType<? extends JungleLizardEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Returns the shared static instance, so no perch is built per entity.
     */
    @Override
    public CreaturePerch getPerch() {
        return JUNGLE_PERCH;
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.JUNGLE_LIZARD.get());
    }
}
