/*
 * A swamp-perching moth that, on its first take-off, blinds nearby players and puffs a particle
 * cloud. The flying base drives perching and the take-off reaction; the per-tick update here
 * watches isTakingOff and uses the dusted flag so the dust fires once per moth, not on every tick
 * the take-off lasts.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.entities.creatures.CreaturePerch;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Giant Devil-Hand Moth: rests on swamp perches and, the first time it takes off, sheds a dust
 * cloud that applies Blindness to nearby players within 4 blocks.
 */
public class GiantDevilHandMothEntity extends CatchableFlyingCreature implements CaughtAsItem {

	/** Dust radius, in blocks, around the moth. */
	private static final double SCALE_REACH = 4.0D;

	/** Blindness duration, in ticks (~3s). */
	private static final int BLIND_TICKS = 60;

	/**
	 * Starts false for each new moth and is set true before any effect is applied, and nothing
	 * here resets it, so one moth dusts at most once.
	 */
	private boolean dusted;

	public GiantDevilHandMothEntity(EntityType<? extends GiantDevilHandMothEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return CatchableFlyingCreature.createCatchableFlyingAttributes();
	}

	@Override
	public CreaturePerch getPerch() {
		return SwampPerches.PERCH;
	}

	@Override
	public CreatureReaction getReaction() {
		return CreatureReaction.TAKE_OFF;
	}

	@Override
	protected boolean canLand() {
		return true;
	}

	@Override
	public void m_8107_() {
		super.m_8107_();

		// Runs only on the server side, where effects and particle broadcasts take hold; a
		// client-side copy never sets the flag.
		if (!this.m_9236_().m_5776_() && this.isTakingOff() && !this.dusted) {
			this.dusted = true;
			// The search box is the moth's own bounding box grown by SCALE_REACH on each side, so
			// the 4 blocks are measured from its edges, not its centre.
			for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(SCALE_REACH))) {
				if (player.m_7500_() || player.m_5833_()) {
					continue;
				}
				player.m_147207_(new MobEffectInstance(MobEffects.f_19610_, BLIND_TICKS), this);
			}
			if (this.m_9236_() instanceof ServerLevel level) {
				// 30 particles spread 1.0 horizontally and 0.5 vertically around a point 0.2 above
				// the moth's position.
				level.m_8767_(ParticleTypes.f_123790_, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 30, 1.0D, 0.5D, 1.0D, 0.02D);
			}
		}
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.GIANT_DEVIL_HAND_MOTH.get());
	}

}
