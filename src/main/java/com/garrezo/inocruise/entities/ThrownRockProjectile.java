/*
 * A zero-damage projectile that passes its impact point once to the parent BlastRockAbility's
 * burst, whether it strikes an entity or a block. Entity hits pass the m_82399_ point of the
 * struck entity's box, and block hits pass the ray's m_82450_ location. Both go through the
 * private burst, which acts only when the m_5776_ flag is false, no burst has happened, an owner
 * exists and the parent is a BlastRockAbility.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.mining.abilities.BlastRockAbility;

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
 * The thrown body of the Blast Rock ability. On the first entity or block it hits it
 * bursts through {@link BlastRockAbility#burst}.
 */
public class ThrownRockProjectile extends NuProjectileEntity implements ItemSupplier {
    /**
     * Fourteen ticks of life with gravity 0.03 gives a longer, more dropping arc than the ten-tick
     * nail and net throws.
     */
    private static final int MAX_LIFE = 14;

    /** Guards against bursting more than once. */
    private boolean burst;

    public ThrownRockProjectile(EntityType<? extends ThrownRockProjectile> type, Level level) {
        super(type, level);
    }

    public ThrownRockProjectile(Level level, LivingEntity thrower, IAbility parent) {
        super(CruiseEntities.THROWN_ROCK.get(), level, thrower, parent);
        this.setDamage(0.0F); // no impact damage
        this.setMaxLife(MAX_LIFE);
        this.setGravity(0.03F);
    }

    @Override
    public void triggerEntityHitEvents(EntityHitResult ray) {
        super.triggerEntityHitEvents(ray);
        // Base events run before the burst, so the one-shot guard never suppresses superclass hit
        // handling.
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
        // A missing parent or one of another ability type leaves the latch unset, so a later hit
        // is checked again.
        if (!(this.getParent().orElse(null) instanceof BlastRockAbility ability)) {
            return;
        }
        // Latch is set before the ability call, so a hit raised during the burst returns early
        // instead of bursting twice.
        this.burst = true;
        ability.burst(owner, point);
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(CruiseBlocks.EXPLOSIVE_ROCK.get());
    }
}
