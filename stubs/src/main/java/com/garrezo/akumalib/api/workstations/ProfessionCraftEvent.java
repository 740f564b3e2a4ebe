// Replacement for akumalib's ProfessionCraftEvent, written from this mod's calls.
package com.garrezo.akumalib.api.workstations;

import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Posted on the Forge bus when a workstation craft completes; the library hands over the final output. */
public class ProfessionCraftEvent extends PlayerEvent {
    private final ProfessionRecipe recipe;
    private final WorkstationBlock workstation;
    private final List<ItemStack> ingredients;
    private ItemStack output;

    public ProfessionCraftEvent(Player player, ProfessionRecipe recipe, WorkstationBlock workstation, List<ItemStack> ingredients, ItemStack output) {
        super(player);
        this.recipe = recipe;
        this.workstation = workstation;
        this.ingredients = ingredients;
        this.output = output;
    }

    public ProfessionRecipe getRecipe() { return recipe; }
    public WorkstationBlock getWorkstation() { return workstation; }
    public List<ItemStack> getIngredients() { return ingredients; }
    public ItemStack getOutput() { return output; }
    public void setOutput(ItemStack output) { this.output = output; }
}
