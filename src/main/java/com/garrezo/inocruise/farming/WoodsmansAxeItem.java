package com.garrezo.inocruise.farming;

import com.garrezo.inocruise.init.CruiseItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeTier;

/**
 * An axe on its own tier, repaired with diamond fragments, whose tooltip shows its wood yield bonus.
 */
public class WoodsmansAxeItem extends AxeItem {

    /** Wood yield multiplier; the tooltip shows it as a percentage bonus. */
    public static final float YIELD_BONUS = 1.25F;

    /**
     * Level 3, 1800 uses, speed 8.0, damage bonus 3.0, enchantability 12. The repair ingredient is
     * read only when the supplier is called.
     */
    public static final ForgeTier TIER = new ForgeTier(
            3, 1800, 8.0F, 3.0F, 12, BlockTags.f_144284_,
            () -> Ingredient.m_43929_(CruiseItems.DIAMOND_FRAGMENT.get())
    );

    public WoodsmansAxeItem(final Item.Properties properties) {
        // 3.0 plus the tier's 3.0 gives a 6.0 damage modifier. -3.1 from the base 4.0 leaves 0.9
        // attack speed.
        super(TIER, 3.0F, -3.1F, properties);
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tooltip,
                        final TooltipFlag flag) {
        // (1.25 - 1) * 100 = 25, rounded to an int for the translation argument.
        tooltip.add(Component.m_237110_("item.inocruise.woodsmans_axe.yield",
                        Math.round((YIELD_BONUS - 1.0F) * 100.0F))
                .m_130940_(ChatFormatting.GREEN));
    }
}
