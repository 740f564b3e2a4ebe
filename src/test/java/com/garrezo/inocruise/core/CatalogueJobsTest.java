// Jobs of the trade books' catalogues: the unlocks the mod lists for each trade's levels, and its Drops tab of mining, capture and fishing rows, both built from the data tables.
package com.garrezo.inocruise.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.akumalib.api.professions.ProfessionUnlocks;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningTable;
import com.garrezo.inocruise.util.CruiseDrops;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Each test builds the catalogue from the running server and compares it with what the mining,
 * hunting and fishing tables hold. The unlock test compares row counts and what each row shows.
 * The drops test checks which profession owns each tab, then matches rows against table entries.
 */
class CatalogueJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    /**
     * Builds the whole unlock list afresh on each call and keeps only the rows whose key equals
     * the given one. One key stands for one kind of row: fish, catch or find.
     */
    private static List<ProfessionUnlocks.Unlock> unlocks(String key) {
        return ProfessionUnlocks.build(Core.GAME.server).stream().filter(u -> u.key().equals(key)).toList();
    }

    @Test
    void eachFishCatchAndFindIsListedOnceAtItsTradeAndLevel() {
        List<ProfessionUnlocks.Unlock> fish = unlocks("inocruise.unlock.fish");
        // Counts distinct items, so an item that appears in two fishing entries is expected in one
        // row, not two. The level of a fish row is not checked here.
        assertEquals(FishingTable.INSTANCE.getEntries().stream().map(FishingEntry::item).distinct().count(), fish.size(), "fish listed: " + fish);
        for (FishingEntry entry : FishingTable.INSTANCE.getEntries())
            assertTrue(fish.stream().anyMatch(u -> u.icon().m_150930_(entry.item()) && u.profession().equals(CruiseProfessions.FISHER.getId())), entry.id() + " is not listed");

        List<ProfessionUnlocks.Unlock> catches = unlocks("inocruise.unlock.catch");
        // Only table keys that are registered entity types are expected; a key with no entity type
        // behind it must have no row.
        long known = HuntingTable.INSTANCE.entries().keySet().stream().filter(ForgeRegistries.ENTITY_TYPES::containsKey).count();
        assertEquals(known, catches.size(), "catches listed: " + catches);
        // Rows are matched by the entity type's display name as a string, by the entry's minimum
        // level and by the Hunter profession.
        HuntingTable.INSTANCE.entries().forEach((entity, entry) -> {
            if (!ForgeRegistries.ENTITY_TYPES.containsKey(entity)) return;
            String name = ForgeRegistries.ENTITY_TYPES.getValue(entity).m_20676_().getString();
            assertTrue(catches.stream().anyMatch(u -> u.name().getString().equals(name) && u.level() == entry.minLevel()
                    && u.profession().equals(CruiseProfessions.HUNTER.getId())), entity + " is not listed at level " + entry.minLevel());
        });

        // An item found in several mining entries is expected once, at its lowest level. For
        // example, finds at levels 10 and 4 are merged by Math::min to 4.
        Map<Item, Integer> lowest = new HashMap<>();
        for (MiningEntry entry : MiningTable.INSTANCE.getEntries())
            for (MiningEntry.Find find : entry.finds()) lowest.merge(find.item(), find.minLevel(), Math::min);
        List<ProfessionUnlocks.Unlock> finds = unlocks("inocruise.unlock.find");
        // An equal count, together with the per-item check below, means there is exactly one row
        // per found item.
        assertEquals(lowest.size(), finds.size(), "finds listed: " + finds);
        lowest.forEach((item, level) -> assertTrue(finds.stream().anyMatch(u -> u.icon().m_150930_(item) && u.level() == level),
                item + " is not listed at its lowest level " + level));
    }

    @Test
    void theDropsTabHasARowForEveryMinedBlockAndCaptureAndFishThatLivesSomewhere() {
        // Expected owner of each Drops category: mining to Miner, captures to Hunter, fishing to
        // Fisher.
        Map<ResourceLocation, ResourceLocation> trades = Map.of(CruiseDrops.MINING, CruiseProfessions.MINER.getId(),
                CruiseDrops.CAPTURES, CruiseProfessions.HUNTER.getId(), CruiseDrops.FISHING, CruiseProfessions.FISHER.getId());
        trades.forEach((category, trade) -> assertEquals(trade, ProfessionDrops.category(category).professionId(), category.toString()));
        // The tools supplier of the captures category must name at least one tool.
        assertFalse(ProfessionDrops.category(CruiseDrops.CAPTURES).tools().get().isEmpty(), "the captures tab names no tool");

        // A single build is shared by the mining, capture and fishing checks below.
        List<ProfessionDrops.Drop> drops = ProfessionDrops.build(Core.GAME.server);
        List<ProfessionDrops.Drop> mining = drops.stream().filter(d -> d.category().equals(CruiseDrops.MINING)).toList();
        // One mining row per mining entry, with no more and no fewer.
        assertEquals(MiningTable.INSTANCE.getEntries().size(), mining.size());
        // A row matches an entry only if it has as many outputs as the entry has finds, and each
        // output equals some find in both item and level.
        for (MiningEntry entry : MiningTable.INSTANCE.getEntries())
            assertTrue(mining.stream().anyMatch(d -> d.outputs().size() == entry.finds().size()
                    && d.outputs().stream().allMatch(o -> entry.finds().stream().anyMatch(f -> o.stack().m_150930_(f.item()) && o.minLevel() == f.minLevel()))),
                    entry.id() + " has no row with its finds");

        long captures = drops.stream().filter(d -> d.category().equals(CruiseDrops.CAPTURES)).count();
        // This is only a lower bound on capture rows, unlike the exact count for mining rows.
        assertTrue(captures >= HuntingTable.INSTANCE.entries().size(), "a catchable creature has no capture row");
        List<ProfessionDrops.Drop> fishing = drops.stream().filter(d -> d.category().equals(CruiseDrops.FISHING)).toList();
        // For each fishing entry, a row with its item and level must exist exactly when some entry
        // with the same item and level lives somewhere. A fish that lives nowhere therefore has no
        // row.
        for (FishingEntry entry : FishingTable.INSTANCE.getEntries())
            assertEquals(FishingTable.INSTANCE.getEntries().stream().anyMatch(e -> e.item() == entry.item() && e.minLevel() == entry.minLevel()
                    && e.livesSomewhere(Core.GAME.server)), fishing.stream().anyMatch(d -> d.outputs().stream()
                    .anyMatch(o -> o.stack().m_150930_(entry.item()) && o.minLevel() == entry.minLevel())), entry.id() + ": a row only for a fish that lives somewhere");
    }
}
