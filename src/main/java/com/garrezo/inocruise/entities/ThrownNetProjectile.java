/*
 * A projectile that, on its first qualifying entity hit, blocks a living target's movement and
 * gives MobEffects.f_19597_ to other allowed entities near it. Base hit handling runs first; then
 * the m_5776_ flag, the landed latch, the owner, the AbilityCore and AkumaAim.mayFight gate the
 * effects. HunterAbilities.hold turns a 60-tick base into the shared duration, and AkumaAim.within
 * chooses which nearby entities the owner may affect.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.util.AkumaAim;
import com.garrezo.inocruise.hunting.abilities.HunterAbilities;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;
import xyz.pixelatedw.mineminenomi.init.ModEffects;

/**
 * A thrown net that pins the first living target it hits and slows those around it.
 */
public class ThrownNetProjectile extends NuProjectileEntity implements ItemSupplier {
    private static final int MAX_LIFE = 10;

    /**
     * One-shot latch; after the first pinned target, later hits do nothing beyond the superclass
     * handling.
     */
    private boolean landed;

    public ThrownNetProjectile(EntityType<? extends ThrownNetProjectile> type, Level level) {
        super(type, level);
    }

    public ThrownNetProjectile(Level level, LivingEntity thrower, IAbility parent, float damage) {
        super(CruiseEntities.THROWN_NET.get(), level, thrower, parent);
        this.setDamage(damage);
        this.setMaxLife(MAX_LIFE);
        this.setGravity(0.01F);
    }

    @Override
    public void m_5790_(EntityHitResult ray) {
        super.m_5790_(ray);
        LivingEntity owner = this.getOwner();
        AbilityCore<?> core = this.getParent().map(IAbility::getCore).orElse(null);
        if (this.m_9236_().m_5776_() || this.landed) {
            return;
        }
        if (ray.m_82443_() instanceof LivingEntity living && living.m_6084_() && owner != null && core != null
                && AkumaAim.mayFight(owner, living, core)) {
            this.landed = true;
            // Hold the target in place and slow anyone else caught within two blocks of it.
            int held = HunterAbilities.hold(owner, living, 60);
            // Amplifier 0, with ambient false, visible false and showIcon true, so the pin shows
            // an icon but no effect particles.
            living.m_147207_(new MobEffectInstance(ModEffects.MOVEMENT_BLOCKED.get(), held, 0, false, false, true), owner);

            // Search box is the target's m_20191_ box passed through m_82400_ with 2.0;
            // AkumaAim.within then filters it against the owner and core.
            AABB around = living.m_20191_().m_82400_(2.0);
            for (LivingEntity near : AkumaAim.within(owner, around, core)) {
                // Skips the pinned target so it gets only the movement block, not the slow as
                // well.
                if (near != living) {
                    near.m_147207_(new MobEffectInstance(MobEffects.f_19597_, held, 1), owner);
                }
            }
        }
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
    }
}
