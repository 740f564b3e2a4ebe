/*
 * A sub-hitbox of a sea king whose size is set per part and can be changed at runtime, and which
 * registers, saves and loads no data of its own. Damage it receives is passed to the parent's hurt
 * method together with the part itself, and the part counts as the same entity as its parent.
 */
package com.garrezo.inocruise.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.entity.PartEntity;

/** Hitbox segment of a sea king: damage taken here is forwarded to the parent. */
public class SeaKingPart extends PartEntity<SeaKingEntity> {

    public final String name;
    /**
     * Kept per part and exposed through the getter and setter; the part's own damage handling does
     * not read it.
     */
    private float damageMultiplier;
    private EntityDimensions size;

    public SeaKingPart(SeaKingEntity parent, String name, float width, float height, float damageMultiplier) {
        super(parent);
        this.name = name;
        this.damageMultiplier = damageMultiplier;
        // m_6972_ returns this field, and m_6210_ is called after every assignment of size, here
        // and in setSize, keeping the two in step.
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    public void setSize(float width, float height) {
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public void setDamageMultiplier(float damageMultiplier) {
        this.damageMultiplier = damageMultiplier;
    }

    /**
     * Empty, like the two tag methods below: the part has no synced data and writes or reads
     * nothing to its tag.
     */
    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public boolean m_6087_() {
        return true;
    }

    public boolean m_5829_() {
        // Follows whatever the parent's isRidable answers at call time.
        return getParent().isRidable();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // A source the part is invulnerable to stops here; any other reaches the parent's hurt
        // together with this part, so the parent can tell which segment was hit.
        return !this.m_6673_(source) && getParent().hurt(this, source, amount);
    }

    public boolean m_7306_(Entity entity) {
        // True for the part itself and for its parent, so the parent and each of its segments are
        // treated as one entity.
        return this == entity || getParent() == entity;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        // A part builds no packet of its own; any call fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public EntityDimensions m_6972_(Pose pose) {
        return this.size;
    }

    public boolean m_142391_() {
        return false;
    }

}
