/*
 * A catchable flying creature that takes off when disturbed. On the client it emits a sinking
 * particle on some ticks, and on the server it gives an effect to players touching it; m_8107_
 * branches on m_5776_ and the first branch returns early, so the effect loop never runs on that
 * side.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.akumalib.api.entities.creatures.CatchableFlyingCreature;
import com.garrezo.akumalib.api.entities.creatures.CreatureReaction;
import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SpiritFireflyEntity extends CatchableFlyingCreature implements CaughtAsItem {

    /** Duration of the effect given to nearby players. */
    private static final int DRAIN_TICKS = 100;

    public SpiritFireflyEntity(EntityType<? extends SpiritFireflyEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCatchableFlyingAttributes();
    }

    public CreatureReaction getReaction() {
        return CreatureReaction.TAKE_OFF;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        if (this.m_9236_().m_5776_()) {
            // One call in four on average spawns a particle, up to 0.15 from the body horizontally
            // and 0.1 above its y.
            if (this.f_19796_.m_188503_(4) == 0) {
                // A flame particle sinking slowly.
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5d) * 0.3d, this.m_20186_() + 0.1d,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5d) * 0.3d, 0.0d, -0.01d, 0.0d);
            }
            return;
        }

        // Runs when f_19797_ is a multiple of 20; with DRAIN_TICKS at 100, each refresh comes long
        // before the effect would lapse for a player who stays close.
        if (this.f_19797_ % 20 == 0) {
            // Searches the creature's box grown by 0.4 on each side, so only players almost
            // touching it are affected.
            for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(0.4d))) {
                if (!player.m_7500_() && !player.m_5833_()) {
                    // Amplifier 1 for 100 ticks, with this creature passed as the source.
                    player.m_147207_(new MobEffectInstance(MobEffects.f_19612_, DRAIN_TICKS, 1), this);
                }
            }
        }
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.SPIRIT_FIREFLY.get());
    }

}
