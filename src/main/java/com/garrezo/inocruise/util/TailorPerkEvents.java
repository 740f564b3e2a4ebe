package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.ProfessionXpEvent;
import com.garrezo.akumalib.api.workstations.ProfessionCraftEvent;
import com.garrezo.inocruise.init.CruiseProfessions;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Tailor's perks, applied to every craft at a Tailor workstation: sturdy seams, the Master's
 * Cut ({@link Masterwork}), doubled stacks, a second piece and a spared ingredient, plus the
 * Tailor's XP multiplier.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TailorPerkEvents {

    private TailorPerkEvents() {
    }

    /**
     * LOWEST priority lets this run after every other listener on the craft event. Each perk reads
     * the current output, so Unbreaking and the Master's Cut are already on the stack when it is
     * doubled or given again as a second piece.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sewn(ProfessionCraftEvent event) {
        Player player = event.getEntity();
        // Crafts at any other profession's workstation pass through untouched.
        if (event.getWorkstation().getProfession() != CruiseProfessions.TAILOR.get()) {
            return;
        }

        ItemStack out = event.getOutput();
        // Sturdy seams: free Unbreaking on a damageable piece that has none yet
        int sturdy = TailorTalents.sturdy(player);
        if (sturdy > 0 && out.m_41763_() && out.getEnchantmentLevel(Enchantments.f_44986_) == 0) {
            ItemStack seamed = out.m_41777_();
            seamed.m_41663_(Enchantments.f_44986_, sturdy);
            event.setOutput(seamed);
            // out must point at the new stack so the later perks build on the enchanted piece
            // rather than the original output.
            out = seamed;
        }

        // The Master's Cut
        int master = TailorTalents.master(player);
        // A piece that already carries a Masterwork mark is never marked again.
        if (master > 0 && out.m_41720_() instanceof ArmorItem && !Masterwork.isMaster(out)) {
            ItemStack signed = out.m_41777_();
            Masterwork.mark(signed, player.m_36316_().getName(), master);
            event.setOutput(signed);
            out = signed;
        }

        // Bolt of cloth: a stackable output comes out doubled, up to its max stack size
        if (out.m_41741_() > 1 && player.m_217043_().m_188501_() < TailorTalents.bolt(player)) {
            // With a max stack of 16, a count of 5 becomes 10 and 12 becomes 16, not 24. A full
            // stack stays as it is.
            out = out.m_255036_(Math.min(out.m_41741_(), out.m_41613_() * 2));
            event.setOutput(out);
        }

        // The second piece
        if (player.m_217043_().m_188501_() < TailorTalents.second(player)) {
            // The second piece goes straight to the inventory, not into the event output.
            player.m_150109_().m_150079_(out.m_41777_());
            player.m_5661_(Component.m_237110_("inocruise.perk.tailor.doubled", out.m_41786_()), true);
        }

        // Offcuts: one non-damageable ingredient is given back
        if (player.m_217043_().m_188501_() >= TailorTalents.offcuts(player)) {
            return;
        }
        // Damageable ingredients are never given back. If every ingredient is damageable, nothing
        // is saved.
        List<ItemStack> spare = event.getIngredients().stream().filter(s -> !s.m_41763_()).toList();
        if (spare.isEmpty()) {
            return;
        }
        // One stack is picked uniformly, and exactly one item of it is returned, whatever that
        // stack's count.
        ItemStack saved = spare.get(player.m_217043_().m_188503_(spare.size())).m_41777_();
        saved.m_41764_(1);
        player.m_5661_(Component.m_237110_("inocruise.perk.tailor.saved", saved.m_41786_()), true);
        player.m_150109_().m_150079_(saved);
    }

    @SubscribeEvent
    public static void tailorPaid(ProfessionXpEvent event) {
        if (event.getProfession() == CruiseProfessions.TAILOR.get()) {
            // With 10 XP and a multiplier of 1.25, round(12.5) pays 13.
            event.setAmount(Math.round(event.getAmount() * TailorTalents.xp(event.getEntity())));
        }
    }
}
