package com.garrezo.inocruise.fishing;

import com.garrezo.inocruise.tournament.FishingTournament;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A fish as an item.
 *
 * <p>Fish may carry a size in {@link #SIZE_TAG}; see also {@link #isFish()}.
 */
public class FishItem extends Item {

    /**
     * The tag key under which setSize writes a fish's size and getSize reads it back.
     */
    public static final String SIZE_TAG = "Size";

    private final boolean fish;

    public FishItem(Properties properties) {
        // Without the flag, an item counts as a fish.
        this(properties, true);
    }

    public FishItem(Properties properties, boolean fish) {
        super(properties);
        this.fish = fish;
    }

    /** Whether this item counts as a fish. */
    public boolean isFish() {
        return fish;
    }

    /** The fish's rolled size, or 0 if it has none recorded. */
    public static float getSize(ItemStack stack) {
        return stack.m_41783_() == null ? 0f : stack.m_41783_().m_128457_(SIZE_TAG);
    }

    public static void setSize(ItemStack stack, float size) {
        // Sizes are kept to one decimal, e.g. 42.37 becomes 423.7, rounds to 424, and is stored as
        // 42.4.
        stack.m_41784_().m_128350_(SIZE_TAG, Math.round(size * 10f) / 10f);
    }

    @Override
    public void m_7373_(
            ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        float size = getSize(stack);
        // A size of 0 means none was rolled, so no size line is shown.
        if (size > 0f) {
            tooltip.add(Component
                    .m_237110_("item.inocruise.fish.size", String.format(Locale.ROOT, "%.1f", size))
                    .m_130940_(ChatFormatting.GRAY));
        }
        // A trophy fish shows its extra value as a percentage.
        if (FisherTalents.trophyFactor(stack) > 1f) {
            // The extra value shows as a whole percent, e.g. a factor of 1.25 shows as 25.
            tooltip.add(Component
                    .m_237110_("item.inocruise.fish.trophy",
                            Math.round((FisherTalents.trophyFactor(stack) - 1f) * 100f))
                    .m_130940_(ChatFormatting.GREEN));
        }
        // Fish marked for the cruise tournament.
        if (stack.m_41783_() != null && stack.m_41783_().m_128441_(FishingTournament.MARK)) {
            // Only the presence of the key matters; its value is never read.
            tooltip.add(Component.m_237115_("item.inocruise.fish.tournament")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }
}
