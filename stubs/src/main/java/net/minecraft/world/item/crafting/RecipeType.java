// Stand-in for Minecraft's RecipeType: only the members this mod calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    RecipeType<SmithingRecipe> f_44113_ = m_44119_("smithing");

    /** a vanilla type, known by name */
    private static <T extends Recipe<?>> RecipeType<T> m_44119_(String name) {
        return new RecipeType<>() { @Override public String toString() { return name; } };
    }
}
