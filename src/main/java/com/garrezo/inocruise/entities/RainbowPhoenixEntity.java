/*
 * A catchable flier that perches on top of blocks in the inocruise:rainbow_phoenix_perches tag,
 * takes off when disturbed, reports a flee distance of 12 and returns true for landing. It is
 * caught as the rainbow phoenix item, and its attributes come unchanged from the catchable flying
 * base.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The Rainbow Phoenix — a catchable flier that perches on top of the blocks in the
 * rainbow_phoenix_perches tag and takes off when disturbed.
 */
public class RainbowPhoenixEntity extends CatchableFlyingCreature implements CaughtAsItem {

    public static final TagKey<Block> PERCHES = TagKey.m_203882_(
            Registries.f_256747_, new ResourceLocation("inocruise", "rainbow_phoenix_perches"));
    /**
     * The value 0.5 is passed to CreaturePerch.onTop, where the jungle and horned icicle lizards
     * pass 1.0.
     */
    public static final CreaturePerch PERCH = CreaturePerch.onTop(PERCHES, 0.5F);

    public RainbowPhoenixEntity(EntityType<? extends RainbowPhoenixEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableFlyingAttributes();
    }

    public CreaturePerch getPerch() {
        return PERCH;
    }

    public CreatureReaction getReaction() {
        return CreatureReaction.TAKE_OFF;
    }

    /**
     * The same fixed 12.0 for every phoenix.
     */
    public float getFleeDistance() {
        return 12.0F;
    }

    protected boolean canLand() {
        return true;
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.RAINBOW_PHOENIX.get());
    }
}
