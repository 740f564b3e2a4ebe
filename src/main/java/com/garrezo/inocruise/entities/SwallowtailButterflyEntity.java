/*
 * A catchable flying butterfly that can land and has a rare variant, INVISIBLE, with its own
 * capture loot table and caught item. The rare-variant chance is 5 percent scaled by the nearest
 * player's hunting talent; any other variant uses the inherited loot table and the plain
 * swallowtail item.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.inocruise.hunting.HunterTalents;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SwallowtailButterflyEntity extends CatchableFlyingCreature implements CaughtAsItem {

    public static final int INVISIBLE = 1;

    public SwallowtailButterflyEntity(EntityType<? extends SwallowtailButterflyEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableFlyingAttributes();
    }

    protected boolean canLand() {
        return true;
    }

    protected float getRareVariantChance() {
        // Scaled by the hunting talent of the nearest player.
        Player hunter = this.m_9236_().m_45930_(this, 64.0d);
        return 0.05f * (hunter == null ? 1.0f : HunterTalents.rare(hunter));
    }

    @Override
    public ResourceLocation getCaptureLootTable() {
        // Variant 1 gets its own table in the inocruise namespace; any other falls back to the
        // inherited one.
        return this.getVariant() == INVISIBLE ? new ResourceLocation("inocruise", "capture/invisible_swallowtail")
                : super.getCaptureLootTable();
    }

    @Override
    public ItemStack asItem() {
        // Same variant test as the loot table, so the item always matches the variant that was
        // caught.
        return new ItemStack(this.getVariant() == INVISIBLE ? CruiseItems.INVISIBLE_SWALLOWTAIL.get() : CruiseItems.SWALLOWTAIL_BUTTERFLY.get());
    }

}
