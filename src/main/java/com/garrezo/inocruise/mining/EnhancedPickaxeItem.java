package com.garrezo.inocruise.mining;

import com.garrezo.inocruise.init.CruiseItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeTier;

/**
 * The <b>enhanced pickaxe</b>: a diamond-level pick, repaired with diamond fragments, that
 * raises the chance of mining finds. The bonus is applied in {@link MiningEvents}, keyed off
 * the tool in hand.
 */
public class EnhancedPickaxeItem extends PickaxeItem {
    
    /** Multiplier on find chances while this pickaxe is used. */
    public static final float FIND_BONUS = 1.25f;

    /**
     * The repair ingredient sits behind a supplier, so the fragment item is looked up when the
     * ingredient is first needed, not when this class loads.
     */
    public static final ForgeTier TIER = new ForgeTier(
            3, // Diamond level
            1800, // Durability
            8.0f, // Speed
            3.0f, // AD
            12, // Enchantment value
            BlockTags.f_144284_,
            () -> Ingredient.m_43929_(new ItemLike[]{CruiseItems.DIAMOND_FRAGMENT.get()}));

    public EnhancedPickaxeItem(Properties properties) {
        // Same attack damage and attack speed modifiers as a diamond pickaxe.
        super(TIER, 1, -2.8f, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {

        // Shows the bonus as a percentage rather than a multiplier: FIND_BONUS 1.25 becomes 25.
        int find = Math.round((FIND_BONUS - 1f) * 100f);
        tooltip.add(Component.m_237110_("item.inocruise.enhanced_pickaxe.finds", find)
                .m_130940_(ChatFormatting.GREEN));
    }
}
