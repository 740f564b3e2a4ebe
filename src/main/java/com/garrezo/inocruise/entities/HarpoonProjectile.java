package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.entities.NuProjectileEntity;

/**
 * A harpoon projectile that deals half again its damage to targets in water. Otherwise a plain
 * {@link NuProjectileEntity}.
 */
public class HarpoonProjectile extends NuProjectileEntity {

	/** Harpoon flight life. */
	private static final int MAX_LIFE = 12;

	/**
	 * Base damage kept apart from the live damage value, which the hit handler overwrites.
	 */
	private float dry;

	/**
	 * This constructor leaves dry at 0, so the water bonus is skipped and the damage stays as set
	 * elsewhere.
	 */
	public HarpoonProjectile(EntityType<? extends HarpoonProjectile> type, Level level) {
		super(type, level);
	}

	public HarpoonProjectile(Level level, LivingEntity thrower, IAbility ability, float damage) {
		super(CruiseEntities.HARPOON.get(), level, thrower, ability);

		this.dry = damage;
		this.setDamage(damage);
		this.setMaxLife(MAX_LIFE);
		this.setGravity(0.005F); // a slight arc
	}

	@Override
	public void m_5790_(EntityHitResult result) {
		// Damage is recomputed from the base on every hit, so the bonus never compounds. A base of
		// 8 gives 12 in water and 8 on land.
		if (!this.m_9236_().m_5776_() && this.dry > 0.0F) {
			// wet targets (standing in water) eat half again; land targets take the base
			this.setDamage(result.m_82443_().m_20069_() ? this.dry * 1.5F : this.dry);
		}

		super.m_5790_(result);
	}

}
