package com.garrezo.inocruise.util;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionUnlocks;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.hunting.BigGame;
import com.garrezo.inocruise.hunting.BigGameTable;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningTable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Inocruise's profession perks: each {@code has(...)} checks whether the player's level in a
 * profession has reached the perk threshold. The catalog of level unlocks is registered in
 * {@link #registerUnlocks}.
 */
public final class CruisePerks {

    private CruisePerks() {
    }

    /** The player's level in the profession, or 0 if they can't practice it. */
    public static int level(Player player, Supplier<? extends Profession> profession) {
        // A player who cannot practice the profession reads as level 0, so any positive threshold
        // fails for them without the library's level being read.
        return AkumaProfessions.canPractice(player, profession.get()) ? AkumaProfessions.getLevel(player, profession.get()) : 0;
    }

    public static boolean has(Player player, Supplier<? extends Profession> profession, int perkLevel) {
        // A perkLevel of 0 or less passes for every player, including those who cannot practice
        // the profession.
        return level(player, profession) >= perkLevel;
    }

    // Profession levels at which the perks below unlock.
    public static final int FARMER_RARE = 10;
    /**
     * Thresholds need not be unique or in order: RARER and SUPERB share 40, and FINE at 30 sits
     * between RARE and RARER.
     */
    public static final int FARMER_RARER = 40;
    public static final int FARMER_FINE = 30;
    public static final int FARMER_SUPERB = 40;

    /** Chance an experiment comes out doubled. */
    public static final float EXPERIMENT_DOUBLE_CHANCE = 0.15f;
    public static final int LUMBERJACK_ADAM = 50;

    /** Registers the fisher, hunter and miner unlocks, each listed by the level that grants it. */
    public static void registerUnlocks() {
        // The tables are read each time this callback runs, not when registerUnlocks is called.
        ProfessionUnlocks.register((server, out) -> {
            // Fisher: every fish in the catch table, by the level that first nets it.
            ResourceLocation fisher = CruiseProfessions.FISHER.getId();
            Map<Item, Integer> listed = new LinkedHashMap<>();
            for (FishingEntry fish : FishingTable.INSTANCE.getEntries()) {
                // The lowest level across entries sets the listed level, in first-seen order.
                listed.merge(fish.item(), fish.minLevel(), Math::min); // a fish can appear in several entries — list it once
            }
            listed.forEach((item, minLevel) -> out.accept(new ProfessionUnlocks.Unlock(fisher, new ItemStack(item), item.m_41466_(), "inocruise.unlock.fish", minLevel)));

            // Hunter: every capturable creature (table) and big game (page), by level.
            ResourceLocation hunter = CruiseProfessions.HUNTER.getId();
            HuntingTable.INSTANCE.entries().forEach((entity, entry) -> {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entity);
                // Entities not found in the entity registry are skipped.
                if (type != null) out.accept(new ProfessionUnlocks.Unlock(hunter, new ItemStack(creatureIcon(entity)), type.m_20676_(), "inocruise.unlock.catch", entry.minLevel()));
            });
            BigGameTable.INSTANCE.entries().forEach((entity, entry) -> {
                // Unregistered ids give no type, and the page is looked up only for registered
                // ones. Big game without a page item is skipped.
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(entity) ? ForgeRegistries.ENTITY_TYPES.getValue(entity) : null;
                Item page = type == null ? null : BigGame.page(entity);
                if (page != null) out.accept(new ProfessionUnlocks.Unlock(hunter, new ItemStack(page), type.m_20676_(), "inocruise.unlock.hunt", entry.minLevel()));
            });

            // Miner: every distinct find in the mining table, by the earliest level that turns one up.
            Map<Item, Integer> finds = new LinkedHashMap<>();
            // Math::min keeps the lowest level across entries, and the LinkedHashMap keeps
            // first-seen order. A find at 20 in one entry and 5 in another is listed once, at 5.
            for (MiningEntry entry : MiningTable.INSTANCE.getEntries()) for (MiningEntry.Find find : entry.finds()) finds.merge(find.item(), find.minLevel(), Math::min);
            ResourceLocation miner = CruiseProfessions.MINER.getId();
            finds.forEach((item, minLevel) -> out.accept(new ProfessionUnlocks.Unlock(miner, new ItemStack(item), item.m_41466_(), "inocruise.unlock.find", minLevel)));
        });
    }

    /** The icon for a creature: its item if it has one, else its spawn egg, else a fallback item. */
    public static Item creatureIcon(ResourceLocation entity) {
        Item item = ForgeRegistries.ITEMS.getValue(entity);
        if (item != null && item != Items.f_41852_) return item;
        // The egg id keeps the entity's namespace: "minecraft:cod" gives
        // "minecraft:cod_spawn_egg". A lookup returning Items.f_41852_ counts as missing.
        Item egg = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entity.m_135827_(), entity.m_135815_() + "_spawn_egg"));
        return egg != null && egg != Items.f_41852_ ? egg : Items.f_42656_;
    }
}
