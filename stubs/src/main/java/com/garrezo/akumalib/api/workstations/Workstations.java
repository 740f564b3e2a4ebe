// Replacement for akumalib's Workstations, written from this mod's calls.
package com.garrezo.akumalib.api.workstations;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.MinecraftForge;

/** Who may craft what at a workstation, and the craft itself. */
public class Workstations {
    private Workstations() {}

    public enum CraftCheck { OK, WRONG_STATION, CANNOT_PRACTICE, LEVEL_TOO_LOW, NOT_LEARNED, MISSING_INGREDIENTS }

    public static CraftCheck check(Player player, WorkstationBlock station, ProfessionRecipe recipe) {
        if (recipe.m_6671_() != station.getRecipeType()) return CraftCheck.WRONG_STATION;
        Profession trade = station.getProfession();
        if (trade != null) {
            if (!AkumaProfessions.canPractice(player, trade)) return CraftCheck.CANNOT_PRACTICE;
            if (AkumaProfessions.getLevel(player, trade) < recipe.getLevel()) return CraftCheck.LEVEL_TOO_LOW;
        }
        if (recipe.mustBeLearned() && !AkumaProfessions.data(player).hasLearned(recipe.m_6423_())) return CraftCheck.NOT_LEARNED;
        return CraftCheck.OK;
    }

    public static Collection<ProfessionRecipe> getRecipes(Player player, WorkstationBlock station) {
        List<ProfessionRecipe> out = new ArrayList<>();
        for (ProfessionRecipe r : player.m_9236_().m_7465_().m_44013_(station.getRecipeType()))
            if (check(player, station, r) == CraftCheck.OK) out.add(r);
        return out;
    }

    /** Takes the ingredients, posts ProfessionCraftEvent, gives its final output and pays the XP. */
    public static CraftCheck craft(ServerPlayer player, WorkstationBlock station, ProfessionRecipe recipe) {
        CraftCheck check = check(player, station, recipe);
        if (check != CraftCheck.OK) return check;
        Inventory inv = player.m_150109_();
        List<Ingredient> needed = recipe.m_7527_();
        int[] counts = new int[inv.m_6643_()];
        int[] picked = new int[needed.size()];
        for (int n = 0; n < needed.size(); n++) {
            int found = -1;
            for (int slot = 0; slot < counts.length && found < 0; slot++) {
                ItemStack s = inv.m_8020_(slot);
                if (!s.m_41619_() && s.m_41613_() > counts[slot] && needed.get(n).test(s)) found = slot;
            }
            if (found < 0) return CraftCheck.MISSING_INGREDIENTS;
            counts[found]++;
            picked[n] = found;
        }
        List<ItemStack> taken = new ArrayList<>();
        for (int slot : picked) {
            ItemStack one = inv.m_8020_(slot).m_41777_();
            one.m_41764_(1);
            taken.add(one);
        }
        for (int slot = 0; slot < counts.length; slot++) if (counts[slot] > 0) inv.m_8020_(slot).m_41774_(counts[slot]);
        ProfessionCraftEvent event = new ProfessionCraftEvent(player, recipe, station, taken, recipe.getResult());
        MinecraftForge.EVENT_BUS.post(event);
        ItemStack output = event.getOutput();
        if (output != null && !output.m_41619_() && !inv.m_36054_(output)) player.m_36176_(output, false);
        Profession trade = station.getProfession();
        if (trade != null) AkumaProfessions.addXp(player, trade, recipe.getXpFor(AkumaProfessions.getLevel(player, trade)));
        return CraftCheck.OK;
    }
}
