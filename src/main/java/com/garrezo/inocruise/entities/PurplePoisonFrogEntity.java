/*
 * A red-eyed spotted frog variant that, on the server, poisons players whose box overlaps its
 * slightly grown box. It is caught as the purple poison frog item.
 */
package com.garrezo.inocruise.entities;

import com.garrezo.inocruise.init.CruiseItems;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Purple Poison Frog — a frog that poisons players touching it.
 */
public class PurplePoisonFrogEntity extends RedEyedSpottedFrogEntity {

    /**
     * 100 ticks, which is five seconds at 20 ticks per second.
     */
    private static final int POISON_TICKS = 100;

    public PurplePoisonFrogEntity(EntityType<? extends PurplePoisonFrogEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Server only. The test tickCount % 20 == 0 fires at ticks 0, 20, 40 and so on, so a
        // player who stays close has the 100-tick effect renewed long before it runs out.
        if (!this.m_9236_().m_5776_() && this.f_19797_ % 20 == 0) {
            // Once a second, poison non-creative, non-spectator players within touching distance.
            for (Player player : this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(0.3))) {
                if (!player.m_7500_() && !player.m_5833_()) {
                    player.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS), this);
                }
            }
        }
    }

    @Override
    public ItemStack asItem() {
        return new ItemStack(CruiseItems.PURPLE_POISON_FROG.get());
    }
}
