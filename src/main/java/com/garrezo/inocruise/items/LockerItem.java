package com.garrezo.inocruise.items;

import com.garrezo.inocruise.blocks.LockerBlock;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The locker's item form. Its tooltip shows the slot layout, whether the locker keeps its contents when broken,
 * and, when contents are stored on the stack, the first few of them.
 */
public class LockerItem extends BlockItem {
    /** How many of the kept stacks to list by name before falling back on a count. */
    private static final int SHOWN = 5;

    public LockerItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only a locker block has a slot layout to show. For any other block the tooltip is left
        // untouched.
        if (!(m_40614_() instanceof LockerBlock locker)) {
            return;
        }
        tooltip.add(Component.m_237110_("inocruise.locker.slots", locker.getSlots(), locker.getColumns(), locker.getRows()).m_130940_(ChatFormatting.GRAY));

        // Contents are listed only for lockers that keep them when broken. Otherwise the layout
        // line is the whole tooltip.
        if (!locker.keepsContents()) {
            return;
        }
        tooltip.add(Component.m_237115_("inocruise.locker.keeps").m_130940_(ChatFormatting.GREEN));

        CompoundTag tag = BlockItem.m_186336_(stack);
        // A stack with no block-entity tag, or with no "Items" list, stops after the "keeps" line.
        if (tag == null || !tag.m_128441_("Items")) {
            return;
        }
        // Sized to the locker's slot count and pre-filled with empty stacks, so empty slots are
        // skipped below.
        NonNullList<ItemStack> kept = NonNullList.m_122780_(locker.getSlots(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, kept);

        int shown = 0;
        int more = 0;
        for (ItemStack held : kept) {
            if (held.m_41619_()) {
                continue;
            }
            // The counter counts every non-empty stack. The first SHOWN stacks get a line each and
            // the rest only raise more. For example, eight stacks give five lines and then "3
            // more".
            if (shown++ < SHOWN) {
                tooltip.add(Component.m_237110_("inocruise.locker.entry", held.m_41786_(), held.m_41613_()).m_130940_(ChatFormatting.DARK_GRAY));
            } else {
                more++;
            }
        }
        if (more > 0) {
            tooltip.add(Component.m_237110_("inocruise.locker.more", more).m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }
}
