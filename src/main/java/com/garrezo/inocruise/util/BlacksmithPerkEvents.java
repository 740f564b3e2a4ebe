package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlacksmithPerkEvents {

    private BlacksmithPerkEvents() {}

    /**
     * Applies the Blacksmith perks to every output of a Blacksmith workstation.
     * Runs at {@code LOWEST} priority, after the other listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void forged(ProfessionCraftEvent event) {
        Player player = event.getEntity();
        // Crafts at any other profession's workstation are left untouched.
        if (event.getWorkstation().getProfession() != CruiseProfessions.BLACKSMITH.get()) return;

        ItemStack output = event.getOutput();
        // forged starts as the event's own stack. enchanted hands back a new stack only when it
        // changes something, so forged != output later tells whether a replacement must be set.
        ItemStack forged = output;

        // Unbreaking, then Protection on armour or Sharpness otherwise, then Fire Aspect
        ItemStack tempered = enchanted(forged, Enchantments.f_44986_,
                BlacksmithTalents.temper(player));
        // The choice is made on the tempered stack, which holds the same item as the output.
        Enchantment edge = tempered.m_41720_() instanceof ArmorItem
                ? Enchantments.f_44965_
                : Enchantments.f_44977_;
        forged = enchanted(tempered, edge, BlacksmithTalents.edge(player));
        forged = enchanted(forged, Enchantments.f_44981_, BlacksmithTalents.fire(player));

        // Mould: doubled output, only where the stack can hold more than one
        if (forged.m_41741_() > 1
                && player.m_217043_().m_188501_() < BlacksmithTalents.mould(player)) {
            // The count is capped at the stack limit: 40 with a limit of 64 becomes 64, not 80.
            forged = forged.m_255036_(
                    Math.min(forged.m_41741_(), forged.m_41613_() * 2));
        }

        // Unstackable pieces carry the smith's mark, on a copy of the output
        if (forged.m_41741_() == 1) {
            // Copy first so the event's original stack is never marked in place. A stack already
            // replaced by enchanting or moulding is marked directly.
            if (forged == output) forged = output.m_41777_();
            Forged.mark(forged, player.m_36316_().getName());
        }

        // The output is set only when something changed, and is otherwise left as earlier
        // listeners left it.
        if (forged != output) {
            event.setOutput(forged);
        }

        // Scrap: one non-damageable ingredient stack is given back
        if (player.m_217043_().m_188501_() >= BlacksmithTalents.scrap(player)) return;

        // Damageable ingredients are never given back. The copy keeps the full count of the chosen
        // stack.
        List<ItemStack> spent = event.getIngredients().stream()
                .filter(stack -> !stack.m_41763_())
                .toList();
        // Nothing is returned when every ingredient was damageable.
        if (spent.isEmpty()) return;

        ItemStack saved = spent.get(player.m_217043_().m_188503_(spent.size())).m_41777_();
        player.m_5661_(Component.m_237110_(
                "inocruise.perk.blacksmith.saved", saved.m_41786_()), true);
        player.m_150109_().m_150079_(saved);
    }

    /**
     * Returns an enchanted copy when the level is positive, the stack is
     * damageable, does not already carry the enchantment and can take it;
     * otherwise the stack itself.
     */
    private static ItemStack enchanted(ItemStack stack, Enchantment enchantment, int level) {
        // Returning the same instance when nothing applies lets the caller detect a change by
        // identity.
        if (level <= 0
                || !stack.m_41763_()
                || stack.getEnchantmentLevel(enchantment) > 0
                || !enchantment.m_6081_(stack)) return stack;

        ItemStack forged = stack.m_41777_();
        forged.m_41663_(enchantment, level);
        return forged;
    }

    /** Scales Blacksmith XP by the talent multiplier. */
    @SubscribeEvent
    public static void smithPaid(ProfessionXpEvent event) {
        if (event.getProfession() != CruiseProfessions.BLACKSMITH.get()) return;
        // Rounded to the nearest whole amount: 10 XP with a multiplier of 1.25 gives 13, because
        // 12.5 rounds up.
        event.setAmount(Math.round(
                event.getAmount() * BlacksmithTalents.xp(event.getEntity())));
    }
}
