/*
 * A projectile that, on its first qualifying entity hit, gives a living target a timed
 * MobEffects.f_19597_ effect at amplifier 1, credited to the owner. The ability constructor sets
 * damage, a ten-tick life and light gravity. On a hit, the base hit events run first. Then the
 * level's m_5776_ flag, the landed latch, the owner, the parent's AbilityCore and
 * AkumaAim.mayFight must all pass before any effect is applied.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.akumalib.util.StrongBodies;
import com.garrezo.inocruise.init.CruiseEntities;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;

/**
 * A thrown handful of nails that slows the first living target it hits.
 */
public class ThrownNailsProjectile extends NuProjectileEntity implements ItemSupplier {
    private static final int MAX_LIFE = 10;

    /**
     * Latch set on the first effect application, so later entity hits during the projectile's life
     * only get the base hit events.
     */
    private boolean landed;

    public ThrownNailsProjectile(EntityType<? extends ThrownNailsProjectile> type, Level level) {
        super(type, level);
    }

    public ThrownNailsProjectile(Level level, LivingEntity thrower, IAbility parent, float damage) {
        super(CruiseEntities.THROWN_NAILS.get(), level, thrower, parent);
        this.setDamage(damage);
        this.setMaxLife(MAX_LIFE);
        this.setGravity(0.01F);
    }

    @Override
    public void triggerEntityHitEvents(EntityHitResult ray) {
        super.triggerEntityHitEvents(ray);
        LivingEntity owner = this.getOwner();
        // Resolved before the early return; an absent parent gives a null core, which fails the
        // condition below, so no effect is applied.
        AbilityCore<?> core = this.getParent().map(IAbility::getCore).orElse(null);
        if (this.m_9236_().m_5776_() || this.landed) {
            return;
        }
        if (ray.m_82443_() instanceof LivingEntity living && living.m_6084_() && owner != null && core != null
                && AkumaAim.mayFight(owner, living, core)) {
            this.landed = true;
            // Slows the target; a strong body shakes it off in half the time.
            int held = StrongBodies.is(living) ? 30 : 60;
            // Duration is 30 ticks for StrongBodies targets and 60 otherwise; at twenty ticks per
            // second that is 1.5 or 3 seconds.
            living.m_147207_(new MobEffectInstance(MobEffects.f_19597_, held, 1), owner);
        }
    }

    @Override
    public ItemStack m_7846_() {
        // Item stack returned through ItemSupplier for this projectile.
        return new ItemStack(Items.f_42749_);
    }
}
