/*
 * Wraps a single rod upgrade fixed at construction, hands it out through its getter, and builds
 * two tooltip lines from that upgrade's id.
 */
package com.garrezo.inocruise.items;

import com.garrezo.inocruise.fishing.RodUpgrade;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item carrying one {@link RodUpgrade}. The tooltip says which rod it fits and what it does.
 */
public class RodUpgradeItem extends Item {
    private final RodUpgrade upgrade;

    public RodUpgradeItem(Properties properties, RodUpgrade upgrade) {
        super(properties);
        this.upgrade = upgrade;
    }

    public RodUpgrade getUpgrade() {
        return upgrade;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Both lang keys are built from the upgrade's id, so each upgrade needs its own ".fits"
        // and ".effect" entries; the fits line is gray and the effect line blue.
        tooltip.add(Component.m_237115_("inocruise.rod_upgrade." + upgrade.getId() + ".fits").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("inocruise.rod_upgrade." + upgrade.getId() + ".effect").m_130940_(ChatFormatting.BLUE));
    }
}
