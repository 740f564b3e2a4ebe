package com.garrezo.inocruise.items;

import com.garrezo.inocruise.hunting.HuntingGear;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item carrying a piece of {@link HuntingGear}; its tooltip lists what the
 * gear fits and its net and trap effects, keyed by the gear's id.
 */
public class HuntingGearItem extends Item {
    private final HuntingGear gear;

    public HuntingGearItem(Properties properties, HuntingGear gear) {
        super(properties);
        this.gear = gear;
    }

    public HuntingGear getGear() {
        return gear;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Every gear id gets all three lines (fits, net and trap), so each id needs all three
        // translation entries, or the raw keys show. Gear without a net or trap effect still shows
        // those lines.
        tooltip.add(Component.m_237115_("inocruise.hunting_gear." + gear.getId() + ".fits").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("inocruise.hunting_gear." + gear.getId() + ".net").m_130940_(ChatFormatting.GREEN));
        tooltip.add(Component.m_237115_("inocruise.hunting_gear." + gear.getId() + ".trap").m_130940_(ChatFormatting.GREEN));
    }
}
