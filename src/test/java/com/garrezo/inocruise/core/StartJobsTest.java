// Jobs the mod sets up at its start: the base-recipe condition recipes are read with, the shared clock whose day never goes back, every item's creative tab, every creature's attributes; and the enemy check its mixin changes.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.LEVEL;
import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruiseRegistry;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;

/**
 * Each test works on the one game, level and player that Core shares, so every setting a test
 * changes is put back in a finally block before the next test reads it.
 */
class StartJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    /**
     * Wraps the item in a conditions array holding one inocruise:base_recipe condition and asks
     * the crafting helper, with an empty context, whether that array passes; true means a recipe
     * carrying it would be read.
     */
    private static boolean loads(String item) {
        return CraftingHelper.processConditions(JsonParser.parseString("{\"conditions\": [{\"type\": \"inocruise:base_recipe\", \"item\": \""
                + item + "\"}]}").getAsJsonObject(), "conditions", ICondition.IContext.EMPTY);
    }

    @Test
    void aBaseRecipeLoadsUnlessTakenOverAndNotKept() {
        // Both settings are read first so the finally block can restore them even if an assertion
        // in between fails.
        boolean takeover = CruiseConfig.TAKE_OVER_BASE_RECIPES.get();
        List<? extends String> kept = CruiseConfig.KEEP_BASE_RECIPES.get();
        try {
            CruiseConfig.TAKE_OVER_BASE_RECIPES.set(false);
            assertTrue(loads("minecraft:bread"), "with takeover off a base recipe was dropped");
            CruiseConfig.TAKE_OVER_BASE_RECIPES.set(true);
            // Only bread is on the keep list, so with takeover on bread must still load while
            // cake, which is not listed, must be dropped.
            CruiseConfig.KEEP_BASE_RECIPES.set(List.of("minecraft:bread"));
            assertTrue(loads("minecraft:bread"), "a kept base recipe was dropped");
            assertFalse(loads("minecraft:cake"), "a base recipe taken over still loads");
        } finally {
            CruiseConfig.TAKE_OVER_BASE_RECIPES.set(takeover);
            CruiseConfig.KEEP_BASE_RECIPES.set(kept);
        }
    }

    @Test
    void theCruiseDayHoldsWhenTheTimeIsSetBackAndItsTimeOfDayFollows() {
        // The raw level time and the cruise day are taken before the time is moved, so both later
        // checks compare against them.
        long raw = LEVEL.m_46468_();
        long day = CruiseClock.day(LEVEL);
        // The tick lets the clock see the change; moving exactly one DAY forward must raise the
        // cruise day by one.
        LEVEL.m_8615_(raw + CruiseClock.DAY);
        Core.GAME.tick();
        assertEquals(day + 1, CruiseClock.day(LEVEL), "the clock did not follow the time forward");
        // Putting the time back to where it started must leave the day at day + 1, not return it
        // to day.
        LEVEL.m_8615_(raw);
        Core.GAME.tick();
        assertEquals(day + 1, CruiseClock.day(LEVEL), "setting the time back took the cruise day back");
        // floorMod keeps both sides in 0 to DAY - 1 even when a value is negative, so only the
        // time of day is compared.
        assertEquals(Math.floorMod(LEVEL.m_46468_(), CruiseClock.DAY), Math.floorMod(CruiseClock.time(LEVEL), CruiseClock.DAY),
                "the time of day does not follow the level's");

        // In 24 000-tick days: -1 + 24 000 = 23 999 is still in day 0; 50 000 is in day 2 and 10
        // 000 + 48 000 = 58 000 is also in day 2, so going back adds whole days until the day does
        // not fall; moving on from 100 to 200 keeps the offset at 5.
        assertEquals(24_000L, CruiseClock.offsetAfter(0, 0, -1), "a time set back before 0 left day 0");
        assertEquals(48_000L, CruiseClock.offsetAfter(0, 50_000, 10_000));
        assertEquals(5L, CruiseClock.offsetAfter(5, 100, 200), "a clock moving on changed its offset");
    }

    @Test
    void everyItemOfTheModIsOnACreativeTab() {
        // Keeps the name of every registered item for which Category.of returns null, meaning no
        // tab takes it.
        List<String> none = CruiseRegistry.ITEMS.getEntries().stream()
                .map(RegistryObject::get).filter(item -> CruiseCreativeTabs.Category.of((Item) item) == null).map(Object::toString).toList();
        // The message supplier runs only on failure, so the list is printed only when it is not
        // empty.
        assertTrue(none.isEmpty(), () -> "items on no tab: " + none);
    }

    @Test
    void everyLivingEntityTypeOfTheModIsGivenItsAttributes() {
        // The value m_20615_ gives for the level is checked per type; only types that yield a
        // LivingEntity must have an entry in the Forge default attribute map.
        List<String> bare = CruiseRegistry.ENTITY_TYPES.getEntries().stream().map(RegistryObject::get)
                .filter(type -> ((EntityType<?>) type).m_20615_(LEVEL) instanceof LivingEntity)
                .filter(type -> !DefaultAttributes.FORGE.containsKey(type)).map(Object::toString).toList();
        assertTrue(bare.isEmpty(), () -> "living types with no attributes: " + bare);
        LivingEntity king = CruiseEntities.SEA_KING.get().m_20615_(LEVEL);
        // More than 20 is required, so a Sea King left with a zombie's attributes fails here.
        assertTrue(king.m_21233_() > 20, "the Sea King has a zombie's health");
    }

    @Test
    void merchantsAndCiviliansAreNoMonstersEnemyButStillAPlayersAndOthersKeepTheirFeuds() {
        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        Zombie other = EntityType.f_20501_.m_20615_(LEVEL);
        LivingEntity merchant = CruiseEntities.FISHMONGER.get().m_20615_(LEVEL);
        LivingEntity civilian = CruiseEntities.CIVILIAN.get().m_20615_(LEVEL);
        // Each m_6703_ call records who struck the zombie, as the messages read it; merchant and
        // civilian must still not count as an enemy faction.
        zombie.m_6703_(merchant);
        assertFalse(FactionHelper.isEnemyFactions(zombie, merchant), "a zombie the merchant struck took him for an enemy");
        zombie.m_6703_(civilian);
        assertFalse(FactionHelper.isEnemyFactions(zombie, civilian), "a zombie the civilian struck took him for an enemy");
        // Another zombie striking must still count as an enemy, so the change spares only
        // merchants and civilians.
        zombie.m_6703_(other);
        assertTrue(FactionHelper.isEnemyFactions(zombie, other), "a zombie forgot the zombie that struck it");
        // A player struck by a civilian must keep him as an enemy.
        PLAYER.m_6703_(civilian);
        try {
            assertTrue(FactionHelper.isEnemyFactions(PLAYER, civilian), "a player forgot the civilian that struck him");
        } finally {
            // Cleared in finally because PLAYER is shared and would otherwise carry this civilian
            // into later tests.
            PLAYER.m_6703_(null);
        }
    }
}
