/*
 * Defines an item that wraps one HullModule and shows two tooltip lines: a gray fit line that is
 * the same for every module and a blue effect line whose key is built from the module's id.
 */
package com.garrezo.inocruise.items;

import com.garrezo.inocruise.entities.HullModule;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An item carrying a {@link HullModule}; its tooltip names where the module
 * fits and its effect, keyed by the module's id.
 */
public class HullModuleItem extends Item {
    private final HullModule module;

    public HullModuleItem(Properties properties, HullModule module) {
        super(properties);
        this.module = module;
    }

    public HullModule getModule() {
        return module;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("inocruise.hull_module.fits").m_130940_(ChatFormatting.GRAY));
        // A module with id x looks up inocruise.hull_module.x.effect, so every module id needs
        // that key in the language files.
        tooltip.add(Component.m_237115_("inocruise.hull_module." + module.getId() + ".effect").m_130940_(ChatFormatting.BLUE));
    }
}
