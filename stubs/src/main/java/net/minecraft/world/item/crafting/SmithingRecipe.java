// Stand-in for Minecraft's SmithingRecipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface SmithingRecipe extends Recipe<Container> {
    boolean m_266343_(ItemStack stack);

    @Override default RecipeType<?> m_6671_() { return RecipeType.f_44113_; }
}
