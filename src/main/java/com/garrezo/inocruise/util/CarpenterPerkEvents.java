/*
 * Forge-bus listeners for Carpenter workstation work: one may, by chance, hand the player a copy
 * of one randomly picked non-damageable ingredient stack with a status message, and the other
 * scales Carpenter profession XP by the multiplier from CarpenterTalents. Both return at once for
 * any other profession.
 */
package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CarpenterPerkEvents {

    private CarpenterPerkEvents() {}

    /**
     * Thrift: on a Carpenter craft, by chance one non-damageable ingredient
     * stack is given back to the player.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void ingredientSaved(ProfessionCraftEvent event) {
        Player player = event.getEntity();
        if (event.getWorkstation().getProfession() != CruiseProfessions.CARPENTER.get()) return;
        // Thrift is a chance compared against a random float in [0, 1), so a total of 0 never
        // saves anything and 0.25 saves on about one craft in four.
        if (player.m_217043_().m_188501_() >= CarpenterTalents.thrift(player)) return;

        List<ItemStack> spent = event.getIngredients().stream()
                .filter(stack -> !stack.m_41763_())
                .toList();
        // Damageable stacks such as tools are left out; when only those were spent, nothing is
        // given back.
        if (spent.isEmpty()) return;

        ItemStack saved = spent.get(player.m_217043_().m_188503_(spent.size())).m_41777_();
        player.m_5661_(Component.m_237110_(
                "inocruise.perk.inventor.saved", saved.m_41786_()), true);
        player.m_150109_().m_150079_(saved);
    }

    /** Scales Carpenter XP by the talent multiplier. */
    @SubscribeEvent
    public static void carpenterPaid(ProfessionXpEvent event) {
        if (event.getProfession() != CruiseProfessions.CARPENTER.get()) return;
        // For example, 10 XP with a multiplier of 1.25 gives 12.5, which rounds to 13.
        event.setAmount(Math.round(
                event.getAmount() * CarpenterTalents.xp(event.getEntity())));
    }
}
