package com.garrezo.inocruise.hunting;

import com.garrezo.akumalib.api.entities.creatures.CatchableCreature;
import com.garrezo.akumalib.api.entities.creatures.CreatureCaptureEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.entities.CaughtAsItem;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.items.CreatureItem;
import com.garrezo.inocruise.util.CatchLog;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.util.Pace;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the hunting table to catches, through akuma-lib's capture event:
 * gates the catch on tool and level, books xp, and can double the loot the
 * pools rolled.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HuntingEvents {

    private HuntingEvents() {}

    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(HuntingTable.INSTANCE);
    }

    @SubscribeEvent
    public static void creatureCaptured(CreatureCaptureEvent event) {
        // Captures by anything other than a server player keep their loot and pay no xp.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CatchableCreature creature = event.getCreature();

        // A released creature pays nothing: its loot is dropped, save the
        // creature itself where it can be carried as an item.
        if (creature.isReleased()) {
            // Cleared first so that, for a CaughtAsItem creature, the creature's own item is the
            // only loot left.
            event.getLoot().clear();
            if (creature instanceof CaughtAsItem grown) {
                event.getLoot().add(grown.asItem());
            }
            return;
        }

        ResourceLocation type = EntityType.m_20613_(creature.m_6095_());

        HuntingTable.Entry entry = HuntingTable.INSTANCE.get(type);
        if (entry == null) {
            // Not a hunting catch: the loot stands, no xp.
            return;
        }
        if (entry.tool() != null && !event.getTool().m_150930_(entry.tool())) {
            // A catch authored for a purpose-built tool fails with any other.
            event.setCanceled(true);
            player.m_5661_(Component.m_237110_(
                    "inocruise.hunting.tool_required", entry.tool().m_41466_()), true);
            return;
        }
        // A grip lowers the gate by 5: min_level 8 asks for level 3, and min_level 4 drops to 1,
        // which means no gate.
        int required = Math.max(1, entry.minLevel() - HuntingGear.levelAllowance(event.getTool()));
        // A requirement of 1 never gates, so the level is looked up only above it.
        if (required > 1
                && CruisePerks.level(player, CruiseProfessions.HUNTER) < required) {
            // Too low a level for this catch, after the grip's allowance.
            event.setCanceled(true);
            player.m_5661_(Component.m_237110_(
                    "inocruise.hunting.level_required",
                    CruiseProfessions.HUNTER.get().getDisplayName(),
                    required), true);
            return;
        }

        // The bestiary records the catch even for players who cannot practise hunting.
        Item logged = Bestiary.creatureItem(creature.m_6095_(), creature.getVariant());
        if (logged != null) {
            Bestiary.record(player, new ItemStack(logged));
        }

        if (!AkumaProfessions.canPractice(player, CruiseProfessions.HUNTER.get())) {
            return;
        }

        long xp = entry.xp();
        // Variant 0 is the plain creature. With xp 10 and a multiplier of 3.0, a variant pays 30.
        if (creature.getVariant() > 0) {
            xp = Math.round(xp * HunterTalents.rareXp(player, entry.rareVariantMultiplier()));
        }
        // The pace pays out the xp, then the catch_xp talent multiplies it.
        xp = Math.round(Pace.HUNTER.paid(xp)
                * HunterTalents.catchXp(player));
        // The first-capture bonus is added after catch_xp and the pace, so only first_catch_xp
        // scales it.
        if (CatchLog.record(player, type)) {
            xp += Math.round(entry.firstCaptureXp() * HunterTalents.firstCatchXp(player));
        }
        AkumaProfessions.addXp(player, CruiseProfessions.HUNTER.get(), xp);

        // double_drops: the chance, not certainty, a catch ships with a copy.
        boolean luckyHand = player.m_217043_().m_188501_() < HunterTalents.doubleDrops(player);
        // The catch bag doubles by the gear's own odds, apart from the hand.
        boolean satchel = player.m_217043_().m_188501_()
                < HuntingGear.extraLootChance(event.getTool());
        if (luckyHand || satchel) {
            // Creature items are never copied.
            List<ItemStack> copies = event.getLoot().stream()
                    .filter(stack -> !(stack.m_41720_() instanceof CreatureItem))
                    .map(ItemStack::m_41777_)
                    .toList();
            event.getLoot().addAll(copies);
        }
    }
}
