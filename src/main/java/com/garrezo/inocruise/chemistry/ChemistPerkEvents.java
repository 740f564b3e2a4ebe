package com.garrezo.inocruise.chemistry;

import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Chemist's crafting perks: stronger remedies, a chance at a doubled
 * brew, a chance to get an ingredient back, and the Chemist's XP bonus.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChemistPerkEvents
{
    private ChemistPerkEvents()
    {
    }

    /**
     * Lowest priority runs after the other listeners, so these perks work on the output they
     * leave.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void brewed(ProfessionCraftEvent event)
    {
        if (event.getWorkstation().getProfession() != CruiseProfessions.CHEMIST.get())
        {
            return;
        }
        Player player = event.getEntity();
        ItemStack output = event.getOutput().m_41777_();

        // Potency: a remedy records how strong the Chemist made it.
        if (ChemistTalents.potency(player) > 1.0F && output.m_41720_() instanceof RemedyItem)
        {
            output.m_41784_().m_128350_(RemedyItem.POTENCY_TAG, ChemistTalents.potency(player));
        }

        // Second brew: one extra item, up to the stack's maximum size; the
        // experiment equipment gives a fallback chance.
        boolean doubled = player.m_217043_().m_188501_() < ChemistTalents.secondBrew(player);
        // The equipment roll happens only when the talent roll failed; with a talent chance of 0.2
        // the two together give about 0.32.
        if (!doubled && player.m_150109_().m_36063_(new ItemStack(CruiseItems.EXPERIMENT_EQUIPMENT.get())))
        {
            doubled = player.m_217043_().m_188501_() < 0.15F;
        }
        // A stack already at its maximum gets no extra item and no message even when the roll
        // succeeded.
        if (doubled && output.m_41613_() < output.m_41741_())
        {
            output.m_41769_(1);
            player.m_5661_(Component.m_237110_("inocruise.perk.chemist.doubled", output.m_41786_()), true);
        }
        // The changed stack is handed back; the event keeps what is set here.
        event.setOutput(output);

        // Thrift: one random ingredient comes back.
        if (player.m_217043_().m_188501_() < ChemistTalents.thrift(player))
        {
            List<ItemStack> ingredients = event.getIngredients();
            if (!ingredients.isEmpty())
            {
                // Every ingredient is equally likely, and the copy is cut to one item whatever its
                // count.
                ItemStack saved = ingredients.get(player.m_217043_().m_188503_(ingredients.size())).m_41777_();
                saved.m_41764_(1);
                player.m_5661_(Component.m_237110_("inocruise.perk.inventor.saved", saved.m_41786_()), true);
                player.m_150109_().m_150079_(saved);
            }
        }
    }

    @SubscribeEvent
    public static void chemistPaid(ProfessionXpEvent event)
    {
        // Every Chemist XP gain is scaled by the XP talents.
        if (event.getProfession() == CruiseProfessions.CHEMIST.get())
        {
            // Rounded to the nearest whole point, e.g. 7 XP with a multiplier of 1.25 gives 9.
            event.setAmount(Math.round(event.getAmount() * ChemistTalents.xp(event.getEntity())));
        }
    }
}
