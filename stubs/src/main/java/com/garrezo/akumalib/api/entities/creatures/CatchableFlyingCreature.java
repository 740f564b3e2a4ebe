// Replacement for akumalib's CatchableFlyingCreature, written from this mod's calls.
package com.garrezo.akumalib.api.entities.creatures;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A catchable flier: it comes down to a perch only if it can land, and takes to the air when it leaves. */
public class CatchableFlyingCreature extends CatchableCreature {
    public CatchableFlyingCreature(EntityType<? extends CatchableFlyingCreature> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createCatchableFlyingAttributes() {
        return createCatchableAttributes().m_22268_(Attributes.f_22280_, 0.6D);
    }

    /** Whether this flier comes down to its perch. */
    protected boolean canLand() { return true; }

    @Override
    protected boolean seeksPerch() { return canLand(); }

    /** Aloft it no longer falls. */
    @Override
    public void takeOff() {
        super.takeOff();
        this.m_20242_(true);
    }

    /** Landing on a perch, it falls again. */
    @Override
    public boolean seekPerch() {
        if (!super.seekPerch()) return false;
        this.m_20242_(false);
        return true;
    }
}
