package com.garrezo.inocruise.cooking;

import com.garrezo.akumalib.util.AkumaStats;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Drinkable (quaff animation). {@link #m_5922_} pours the soda reserve onto a
 * {@link ServerPlayer} via {@code AkumaStats.addCola}.
 */
public class DrinkItem extends Item {

    /** The Pirate Soda: a flat burst of cola. */
    public static final int PIRATE_SODA_COLA = 75;

    /**
     * Cola poured when the drink is finished. At 0 the item drinks like plain food and adds no
     * soda.
     */
    private final int cola;

    public DrinkItem(Properties properties) {
        this(0, properties);
    }

    public DrinkItem(int cola, Properties properties) {
        super(properties);
        this.cola = cola;
    }

    /** Cola this drink pours on the drinker's soda reserve. */
    public int getCola() {
        return cola;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Cola is added only for a server player. This keeps it to one addition per drink, and
        // client calls and non-player drinkers are skipped.
        if (cola > 0 && entity instanceof ServerPlayer player) {
            AkumaStats.addCola(player, cola);
        }
        // The parent still applies the food and effects and consumes the stack, so the cola step
        // must not return early.
        return super.m_5922_(stack, level, entity);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public SoundEvent m_6023_() {
        // Drinking and eating return the same sound, so the drink never sounds like eating.
        return SoundEvents.f_11911_;
    }

    @Override
    public SoundEvent m_6061_() {
        return SoundEvents.f_11911_;
    }
}
