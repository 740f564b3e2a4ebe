/*
 * A zero-damage projectile that passes its impact point once to the parent SpiceCloudAbility's
 * burst, on an entity hit or a block hit. Both hit overrides run the superclass events, then call
 * the private burst with a point. The burst returns early when the m_5776_ flag is true, a burst
 * has already happened, the owner is null or the parent is not a SpiceCloudAbility.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.cooking.abilities.SpiceCloudAbility;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;

/**
 * The thrown body of the Spice Cloud ability. On the first entity or block it hits it
 * bursts through {@link SpiceCloudAbility#burst}.
 */
public class ThrownSpiceProjectile extends NuProjectileEntity implements ItemSupplier {
    private static final int MAX_LIFE = 14;
    /**
     * One-shot guard: stays false until an owner and a SpiceCloudAbility parent are both present,
     * then blocks any later burst.
     */
    private boolean burst;

    public ThrownSpiceProjectile(EntityType<? extends ThrownSpiceProjectile> type, Level level) {
        super(type, level);
    }

    public ThrownSpiceProjectile(Level level, LivingEntity thrower, IAbility parent) {
        super(CruiseEntities.THROWN_SPICE.get(), level, thrower, parent);
        this.setDamage(0.0F);
        this.setMaxLife(MAX_LIFE);
        this.setGravity(0.03F);
    }

    @Override
    public void triggerEntityHitEvents(EntityHitResult ray) {
        super.triggerEntityHitEvents(ray);
        // Entity hits burst at the m_82399_ point of the struck entity's box; block hits burst at
        // the ray's m_82450_ location.
        this.burst(ray.m_82443_().m_20191_().m_82399_());
    }

    @Override
    public void triggerBlockHitEvents(BlockHitResult ray) {
        super.triggerBlockHitEvents(ray);
        this.burst(ray.m_82450_());
    }

    private void burst(Vec3 point) {
        LivingEntity owner = this.getOwner();
        if (this.m_9236_().m_5776_() || this.burst || owner == null) {
            return;
        }
        // A missing or different parent returns before the latch is set, so the projectile can
        // still burst on a later hit.
        if (!(this.getParent().orElse(null) instanceof SpiceCloudAbility ability)) {
            return;
        }
        this.burst = true;
        ability.burst(owner, point);
    }

    @Override
    public ItemStack m_7846_() {
        // Item stack supplied through ItemSupplier for this projectile.
        return new ItemStack(CruiseItems.FLAME_POWDER.get());
    }
}
