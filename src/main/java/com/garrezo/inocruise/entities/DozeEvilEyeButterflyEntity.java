package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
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
 * A catchable butterfly that, the first time it takes off, sheds a drowsy dust cloud that applies
 * effects to nearby players within 4 blocks. The dust is released only once.
 */
public class DozeEvilEyeButterflyEntity extends CatchableFlyingCreature implements CaughtAsItem {

	/** Dust radius, in blocks, around the butterfly. */
	private static final double SCALE_REACH = 4.0D;

	/** Duration, in ticks, of the first drowsy effect applied to players in the dust cloud. */
	private static final int DROWSY_TICKS = 120;

	/** Whether the dust cloud has already been released. */
	private boolean dusted;

	public DozeEvilEyeButterflyEntity(EntityType<? extends DozeEvilEyeButterflyEntity> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return CatchableFlyingCreature.createCatchableFlyingAttributes();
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

		// The flag is set before any player is touched, so the cloud fires once even when nobody
		// is in range. It is not written to save data, so a reloaded butterfly can dust again.
		if (!this.m_9236_().m_5776_() && this.isTakingOff() && !this.dusted) {
			this.dusted = true;
			for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(SCALE_REACH))) {
				if (player.m_7500_() || player.m_5833_()) {
					continue; // creative/spectator players are immune
				}
				// Amplifier 1 is the second level, lasting 120 ticks (6 s). The next effect uses
				// the base level for 60 ticks (3 s).
				player.m_147207_(new MobEffectInstance(MobEffects.f_19597_, DROWSY_TICKS, 1), this);
				player.m_147207_(new MobEffectInstance(MobEffects.f_19604_, 60), this);
			}
			// Particles go out only through a ServerLevel. On any other level the effects still
			// apply, but no dust is shown.
			if (this.m_9236_() instanceof ServerLevel level) {
				// 24 particles with offsets 0.8, 0.4 and 0.8; the moth's cloud uses 30 and wider
				// offsets.
				level.m_8767_(ParticleTypes.f_123790_, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 24, 0.8D, 0.4D, 0.8D, 0.02D);
			}
		}
	}

	@Override
	public ItemStack asItem() {
		return new ItemStack(CruiseItems.DOZE_EVIL_EYE_BUTTERFLY.get());
	}

}
