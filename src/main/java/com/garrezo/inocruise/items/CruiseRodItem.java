/*
 * Extends the stock fishing rod with a size bonus and a lava flag, both fixed per item, and
 * reports the lava ability in the tooltip and through a static check on any stack.
 */
package com.garrezo.inocruise.items;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Vanilla's {@link FishingRodItem} with a per-tier size bonus; some rods can
 * also fish in lava.
 */
public class CruiseRodItem extends FishingRodItem {
    /**
     * Returned by getSizeBonus; this class does not apply it itself.
     */
    private final float sizeBonus;
    private final boolean lava;

    public CruiseRodItem(Properties properties, float sizeBonus) {
        this(properties, sizeBonus, false);
    }

    public CruiseRodItem(Properties properties, float sizeBonus, boolean lava) {
        super(properties);
        this.sizeBonus = sizeBonus;
        this.lava = lava;
    }

    public float getSizeBonus() {
        return sizeBonus;
    }

    public boolean fishesInLava() {
        return lava;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The lava line goes in before the lines added by the stock rod.
        if (lava) {
            tooltip.add(Component.m_237115_("inocruise.rod.fishes_in_lava").m_130940_(ChatFormatting.GREEN));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }

    /** Whether the stack holds a cruise rod that fishes in lava. */
    public static boolean fishesInLava(ItemStack stack) {
        // Any stack whose item is not a CruiseRodItem, including an empty one, gives false.
        return stack.m_41720_() instanceof CruiseRodItem rod && rod.fishesInLava();
    }
}
