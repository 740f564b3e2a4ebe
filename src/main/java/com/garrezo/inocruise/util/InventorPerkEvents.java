package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What an inventor's allocated talents do when they finish a craft at an Inventor workstation (see
 * {@link InventorTalents}):
 * <ul>
 *   <li>Sturdy / Fine Work and Quick Tools → the damageable output comes out <b>enchanted</b></li>
 *   <li>Batch / Second Batch → chance a stackable output comes out <b>doubled</b></li>
 *   <li>Spare Parts / Thrift / Spare → chance an ingredient is <b>returned</b></li>
 *   <li>Inventor's Notes / Inventor XP → more inventor <b>xp</b></li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InventorPerkEvents {

    private InventorPerkEvents() {
    }

    /** Applies the craft perks to a finished Inventor recipe: enchanted output, doubled batch and a saved ingredient. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void ingredientSaved(ProfessionCraftEvent event) {
        Player player = event.getEntity();
        // Only crafts at Inventor workstations.
        if (event.getWorkstation().getProfession() != CruiseProfessions.INVENTOR.get()) return;

        // The output is replaced rather than edited. enchanted() returns a new stack, and the
        // event changes only through setOutput.
        ItemStack output = event.getOutput();
        // Sturdy / Fine Work enchant the crafted piece.
        output = enchanted(output, Enchantments.f_44986_, InventorTalents.sturdy(player));
        // Quick Tools adds a second enchantment.
        output = enchanted(output, Enchantments.f_44984_, InventorTalents.quick(player));

        // Batch / Second Batch: chance a stackable output comes out twice the count.
        if (output.m_41741_() > 1 && player.m_217043_().m_188501_() < InventorTalents.batch(player)) output = output.m_255036_(Math.min(output.m_41741_(), output.m_41613_() * 2));
        // This is a reference comparison, true only when an enchant or the doubling made a new
        // stack. Doubling is capped at the max stack size: 40 of a 64-stack becomes 64, not 80.
        if (output != event.getOutput()) event.setOutput(output);

        // The ingredient roll is separate from the batch roll, so both can fire on one craft.
        if (player.m_217043_().m_188501_() >= InventorTalents.spare(player)) return;

        // A random non-damageable ingredient is given back.
        List<ItemStack> spare = event.getIngredients().stream().filter(s -> !s.m_41763_()).toList();
        // A craft with only damageable ingredients gives nothing back.
        if (spare.isEmpty()) return;
        // One ingredient is picked uniformly among the non-damageable ones.
        ItemStack saved = spare.get(player.m_217043_().m_188503_(spare.size())).m_41777_();
        player.m_5661_(Component.m_237110_("inocruise.perk.inventor.saved", saved.m_41786_()), true);
        player.m_150109_().m_150079_(saved);
    }

    private static ItemStack enchanted(ItemStack stack, Enchantment enchantment, int level) {
        // Zero or negative levels and non-damageable stacks pass through as the same object.
        if (level <= 0 || !stack.m_41763_()) return stack;
        // An enchantment already present is neither raised nor stacked, and one the item cannot
        // take is skipped.
        if (stack.getEnchantmentLevel(enchantment) > 0 || !enchantment.m_6081_(stack)) return stack;
        ItemStack better = stack.m_41777_();
        better.m_41663_(enchantment, level);
        return better;
    }

    /** Scales inventor xp by the xp talents. */
    @SubscribeEvent
    public static void inventorPaid(ProfessionXpEvent event) {
        if (event.getProfession() == CruiseProfessions.INVENTOR.get()) {
            // The result is rounded: 10 xp with talent totals of 0.25 gives 12.5, paid as 13.
            event.setAmount(Math.round(event.getAmount() * InventorTalents.xp(event.getEntity())));
        }
    }
}
