/*
 * A thrown flask that deals no direct damage and hands its impact point to the AcidFlaskAbility
 * that launched it. Entity and block hits both lead to burst, which acts at most once, only when
 * m_5776_ is false, and only with an owner and an AcidFlaskAbility parent; the ability then does
 * the actual burst.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.chemistry.abilities.AcidFlaskAbility;
import com.garrezo.inocruise.init.CruiseEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;

/** A thrown acid flask that bursts on its first hit. */
public class ThrownFlaskProjectile extends NuProjectileEntity implements ItemSupplier {

    /**
     * Lifetime given to setMaxLife in the full constructor.
     */
    private static final int MAX_LIFE = 14;

    /** Set once the flask has burst, so it bursts only once. */
    private boolean burst;

    public ThrownFlaskProjectile(EntityType<? extends ThrownFlaskProjectile> type, Level level) {
        super(type, level);
    }

    public ThrownFlaskProjectile(Level level, LivingEntity thrower, IAbility ability) {
        super(CruiseEntities.THROWN_FLASK.get(), level, thrower, ability);
        // Zero direct damage; any harm comes from the ability's burst.
        this.setDamage(0.0f);
        this.setMaxLife(MAX_LIFE);
        this.setGravity(0.03f);
    }

    @Override
    public void triggerEntityHitEvents(EntityHitResult hit) {
        super.triggerEntityHitEvents(hit);

        // An entity hit bursts at the centre of the hit entity's box rather than at the contact
        // point.
        this.burst(hit.m_82443_().m_20191_().m_82399_());
    }

    @Override
    public void triggerBlockHitEvents(BlockHitResult hit) {
        super.triggerBlockHitEvents(hit);

        // A block hit bursts at the hit location.
        this.burst(hit.m_82450_());
    }

    private void burst(Vec3 at) {
        LivingEntity owner = this.getOwner();

        // The flag is set before the ability call, so a later hit in the same flight does not
        // burst again; with the owner or the parent missing nothing happens and the flag stays
        // clear.
        if (!this.m_9236_().m_5776_() && !this.burst && owner != null
                && this.getParent().orElse(null) instanceof AcidFlaskAbility ability) {
            this.burst = true;
            ability.burst(owner, at);
        }
    }

    public ItemStack m_7846_() {
        // Shows the same item every time, built anew on each call.
        return new ItemStack(Items.f_42612_);
    }
}
