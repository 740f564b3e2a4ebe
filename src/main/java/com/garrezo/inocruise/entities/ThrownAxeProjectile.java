/*
 * A short-lived projectile that shows, through ItemSupplier, the axe stack it was thrown with. The
 * stack is kept in synced entity data so both sides read the same value; the full constructor
 * stores a one-item copy of the thrower's stack, or a default item when that stack is empty, and
 * sets damage, lifetime and a light gravity.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;

/** A thrown axe, shown as the item stack it was thrown with. */
public class ThrownAxeProjectile extends NuProjectileEntity implements ItemSupplier {

    /**
     * Synced stack read by m_7846_ for display; registered with a default item in m_8097_.
     */
    private static final EntityDataAccessor<ItemStack> AXE = SynchedEntityData
            .m_135353_(ThrownAxeProjectile.class, EntityDataSerializers.f_135033_);
    /**
     * Lifetime given to setMaxLife; the flask uses 14.
     */
    private static final int MAX_LIFE = 10;

    public ThrownAxeProjectile(EntityType<? extends ThrownAxeProjectile> type, Level level) {
        super(type, level);
    }

    public ThrownAxeProjectile(Level level, LivingEntity thrower, IAbility ability, float damage, ItemStack axe) {
        super(CruiseEntities.THROWN_AXE.get(), level, thrower, ability);
        // A non-empty stack is stored through m_255036_(1), so a stack of 3 axes shows a single
        // axe; an empty one is replaced by a new default stack.
        this.f_19804_.m_135381_(AXE, axe.m_41619_() ? new ItemStack(Items.f_42386_) : axe.m_255036_(1));
        this.setDamage(damage);
        this.setMaxLife(MAX_LIFE);
        this.setGravity(0.01f);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // This default stays in place for an axe made with the type-and-level constructor, which
        // never sets AXE.
        this.f_19804_.m_135372_(AXE, new ItemStack(Items.f_42386_));
    }

    public ItemStack m_7846_() {
        // Reads the synced value on each call, so it reflects the latest value set.
        return this.f_19804_.m_135370_(AXE);
    }
}
