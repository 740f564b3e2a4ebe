/*
 * A catchable ground creature that rests on top of blocks in the rock_lizard_perches block tag
 * and, once caught, becomes the rock lizard item. The tag and the perch built from it are static,
 * so every lizard shares the one perch rule that getPerch hands out.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class RockLizardEntity extends CatchableCreature implements CaughtAsItem {

    /**
     * Block tag in the inocruise namespace; which blocks count as perches comes from the tag's
     * data, not from this code.
     */
    public static final TagKey<Block> PERCHES = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("inocruise", "rock_lizard_perches"));
    /**
     * Built with onTop and 1.0F; SwampPerches builds its perch with the same factory and 0.5f.
     */
    public static final CreaturePerch PERCH = CreaturePerch.onTop(PERCHES, 1.0F);

    public RockLizardEntity(EntityType<? extends RockLizardEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableAttributes();
    }

    public CreaturePerch getPerch() {
        return PERCH;
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.ROCK_LIZARD.get());
    }

}
