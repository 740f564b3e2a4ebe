// Replacement for akumalib's SatietyEvents, written from this mod's calls.
package com.garrezo.akumalib.events;

import com.garrezo.akumalib.api.effects.SatietyEffect;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

/** Applies satiety effects to the food exhaustion gathered since the last settle (run every server tick for each player). */
public class SatietyEvents {
    private static final Map<Player, Float> LAST = new WeakHashMap<>();

    private SatietyEvents() {}

    public static synchronized void settle(Player player) {
        FoodData food = player.m_36324_();
        float now = food.m_150380_();
        Float last = LAST.get(player);
        float gained = last == null || now < last ? 0 : now - last;
        double reduction = 0;
        for (MobEffectInstance effect : player.m_21220_())
            if (effect.m_19544_() instanceof SatietyEffect s) reduction = Math.max(reduction, s.getReduction(effect.m_19564_()));
        if (gained > 0 && reduction > 0) {
            now = (float) (now - gained * reduction);
            food.m_150378_(now);
        }
        LAST.put(player, now);
    }
}
