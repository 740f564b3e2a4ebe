// The host's world as the mod's searches, charts, logs and events read it: sea at spawn, land in regions beyond, chunks generated with their structures.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.migration.MigrationEvent;
import com.garrezo.inocruise.navigation.BiomeGroup;
import com.garrezo.inocruise.navigation.LogBook;
import com.garrezo.inocruise.navigation.LogPoseItem;
import com.garrezo.inocruise.star.FallingStarEvent;
import com.garrezo.inocruise.village.VillageSearch;
import com.garrezo.inocruise.village.VillageSize;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Searches that run on worker threads are awaited through await; the other tests read the shared
 * level directly.
 */
class WorldJobsTest {
    @org.junit.jupiter.api.BeforeAll
    static void started() { assertNotNull(GAME); } // before any of the mod's items is asked for
    /** Runs the server's tasks while the searches' worker threads run, until the player is told the key; what he was told with it. */
    private static Component await(String key) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds, before giving up.
        for (int i = 0; i < 400; i++) {
            // A copy is read so the list can be cleared on a match; all messages, not only the one
            // matched, are cleared.
            for (Component c : new ArrayList<>(PLAYER.messages())) if (key.equals(key(c))) { PLAYER.messages().clear(); return c; }
            // Runs the tasks queued on the server, so a search's result can reach the player.
            GAME.server.runTasks();
            Thread.sleep(25);
        }
        // fail throws, so the return only gives the method its value type.
        return fail("never told " + key + ": " + told());
    }

    @Test
    void locateReportsATownWhoseLanesAndWallsArePlacedWhenItsChunksLoad() throws Exception {
        BlockPos from = stand(0, 0F, ItemStack.f_41583_);
        locate("/cruise locate town");
        // The arguments of the found message are read, so its distance can be checked.
        Object[] said = ((TranslatableContents) await("commands.inocruise.locate.village.found").m_214077_()).m_237523_();
        // The same search with a filter for TOWN size is run again and joined, so its position is
        // known here.
        VillageSearch.Found town = VillageSearch.nearest(LEVEL, from, 10000, id -> false, f -> f.size() == VillageSize.TOWN).join().orElseThrow();
        // Horizontal distance, cut to an int: a town 300 east and 400 south gives 500.
        int distance = (int) Math.sqrt(Math.pow(town.pos().m_123341_() - from.m_123341_(), 2) + Math.pow(town.pos().m_123343_() - from.m_123343_(), 2));
        // Argument 3 is the one expected to hold the distance.
        assertTrue(String.valueOf(said[3]).contains(String.valueOf(distance)), "the town is not told " + distance + " blocks away: " + said[3]);
        int lanes = 0, walls = 0;
        // A square 193 blocks wide around the town, one below its y, is scanned; lanes are blocks
        // of one kind there, walls anything two higher that m_60795_ rejects.
        for (int dx = -96; dx <= 96; dx++) for (int dz = -96; dz <= 96; dz++) {
            BlockPos at = town.pos().m_7918_(dx, -1, dz);
            if (LEVEL.m_8055_(at).m_60713_(Blocks.f_152481_)) lanes++;
            if (!LEVEL.m_8055_(at.m_6630_(2)).m_60795_()) walls++;
        }
        // Both counts must pass 100, so a town whose buildings were not placed fails.
        assertTrue(lanes > 100 && walls > 100, lanes + " lane and " + walls + " wall blocks around the town");
    }

    @Test
    void aSeaChartDrawsTheNearestVillage() throws Exception {
        stand(40, 0F, new ItemStack(CruiseItems.SEA_CHART.get(), 2));
        // Level 30 is set for the village chart; the search answers on a worker thread, so await
        // waits for the drawn key.
        AkumaProfessions.setLevel(PLAYER, CruiseProfessions.NAVIGATOR.get(), 30);
        PLAYER.m_21205_().m_41698_("CruiseSeaChart").m_128359_("Kind", "village");
        PLAYER.m_20260_(true);
        try {
            use();
            await("inocruise.sea_chart.drawn");
        } finally {
            PLAYER.m_20260_(false);
        }
        boolean drawn = false;
        // Any slot holding a map counts as drawn.
        for (int slot = 0; slot < PLAYER.m_150109_().m_6643_(); slot++) drawn |= PLAYER.m_150109_().m_8020_(slot).m_150930_(net.minecraft.world.item.Items.f_42573_);
        assertTrue(drawn, "no map was drawn");
    }

    @Test
    void theLogPoseFindsAForest() {
        stand(80, 0F, new ItemStack(CruiseItems.LOG_POSE.get()));
        PLAYER.m_36335_().m_41524_(CruiseItems.LOG_POSE.get(), 0); // the pose's cooldown an earlier search left ends now
        AkumaProfessions.setLevel(PLAYER, CruiseProfessions.NAVIGATOR.get(), 1);
        use();
        // Exactly the set key is expected; the group must be FOREST and the target's biome tagged
        // is_forest.
        assertEquals(List.of("inocruise.log_pose.set"), told());
        assertSame(BiomeGroup.FOREST, LogPoseItem.group(PLAYER.m_21205_()));
        BlockPos target = LogPoseItem.target(PLAYER.m_21205_()).m_122646_();
        assertTrue(LEVEL.m_204166_(target).m_203656_(TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256952_,
                new net.minecraft.resources.ResourceLocation("minecraft", "is_forest"))), "the pose points at no forest");
    }

    @Test
    void theLogBookPaysItsTiersAsLandsAreSeen() {
        CompoundTag book = PLAYER.getPersistentData().m_128469_("PlayerPersisted").m_128469_("inocruise");
        book.m_128473_("log_book"); // a log book the player saved in target/run in another world (fewer lands, tiers paid) is not this one's
        book.m_128473_("log_book_tiers");
        // More than 30 lands are required, so the tier check below allows no tier until several
        // lands are seen.
        int lands = LogBook.biomes(GAME.server).size();
        assertTrue(lands > 30, "the world has " + lands + " lands");
        // Four points along z 1000, 700 blocks apart, each put the player on a land and tick 41
        // times.
        for (int x : new int[] {0, 700, 1400, -1400}) {
            stand(x, 0F, ItemStack.f_41583_);
            PLAYER.m_6021_(x + 0.5, 70, 1000.5);
            for (int i = 0; i < 41; i++) GAME.tick();
            // The biome under the player must be in the seen list after the ticks.
            assertTrue(LogBook.seen(PLAYER).contains(LEVEL.m_204166_(PLAYER.m_20183_()).m_203543_().orElseThrow().m_135782_().toString()));
            // Tiers stay at most seen * 10 / lands: with 50 lands and 4 seen, 40 < 50 allows none
            // yet, and 5 seen allows one.
            assertTrue(LogBook.tiersPaid(PLAYER) * lands <= LogBook.seen(PLAYER).size() * 10, LogBook.tiersPaid(PLAYER) + " tiers paid for "
                    + LogBook.seen(PLAYER).size() + " of " + lands + " lands");
        }
    }

    /** What the world-event clock does when the event is due: find a place around the player, then start there. */
    private static void startsOnLandAndStays(WorldEventType type, long dayTime) {
        // The level time is saved and put back in finally, since the event is placed at a set time
        // of day.
        long was = LEVEL.m_46468_();
        stand(120, 0F, ItemStack.f_41583_);
        LEVEL.m_8615_(dayTime);
        try {
            CompoundTag data = new CompoundTag();
            // A fixed seed of 7 keeps the place found repeatable.
            BlockPos at = type.findPlace(LEVEL, PLAYER, net.minecraft.util.RandomSource.m_216335_(7L), data).orElseThrow(() -> new AssertionError("no place for " + type.getId()));
            // The biome at the place must not carry the tag that the failure message calls sea.
            assertFalse(LEVEL.m_204166_(at).m_203656_(BiomeTags.f_207603_), "placed at sea");
            var event = AkumaWorldEvents.startAt(LEVEL, type, at, data).orElseThrow();
            // One tick runs so an event that ends as soon as it starts is caught.
            GAME.tick();
            assertTrue(AkumaWorldEvents.get(GAME.server, event.id()).isPresent(), type.getId() + " ended as it started");
            // Stopped so the event does not run into later tests.
            AkumaWorldEvents.stop(GAME.server, event.id());
        } finally {
            LEVEL.m_8615_(was);
        }
    }

    @Test
    void aStarFallsOnLandAtNight() {
        // 18 000 is the time of day given for night.
        startsOnLandAndStays(FallingStarEvent.INSTANCE, 18_000L);
    }

    @Test
    void aMigrationSettlesOnLand() {
        // 6 000 is the time of day given for the migration.
        startsOnLandAndStays(MigrationEvent.INSTANCE, 6_000L);
    }

    @Test
    void anotherSurfaceStructureGivesWayToAVillage() {
        long village = VillageSearch.nearest(LEVEL, BlockPos.f_121853_, 10000, id -> false).join().orElseThrow().id();
        // An array holds the flag so the anonymous structure can set it, since a captured local
        // must not be reassigned.
        boolean[] planned = {false};
        // A stand-alone structure with no biomes, the surface step and no terrain adjustment; its
        // planning method only notes that it was asked and plans nothing.
        var other = new net.minecraft.world.level.levelgen.structure.Structure(new net.minecraft.world.level.levelgen.structure.Structure.StructureSettings(
                net.minecraft.core.HolderSet.m_205809_(), net.minecraft.world.level.levelgen.GenerationStep.Decoration.SURFACE_STRUCTURES,
                net.minecraft.world.level.levelgen.structure.TerrainAdjustment.NONE)) {
            @Override public net.minecraft.world.level.levelgen.structure.StructureType<?> m_213658_() { return null; }
            @Override protected java.util.Optional<GenerationStub> m_214086_(GenerationContext context) { planned[0] = true; return java.util.Optional.empty(); }
        };
        var generator = LEVEL.m_7726_().m_8481_();
        // The village's chunk, and the chunk 200 further along x on row 0.
        for (var chunk : List.of(new net.minecraft.world.level.ChunkPos(village), new net.minecraft.world.level.ChunkPos(new net.minecraft.world.level.ChunkPos(village).f_45578_ + 200, 0))) {
            // The flag is cleared before each chunk so each result is read alone.
            planned[0] = false;
            other.m_226596_(LEVEL.m_9598_(), generator, generator.m_62218_(), LEVEL.m_7726_().m_214994_(), LEVEL.m_215082_(), LEVEL.m_7328_(), chunk, 0, LEVEL, b -> true);
            // Planning must be asked for exactly when the chunk is not the village's.
            assertEquals(chunk.m_45588_() != village, planned[0], planned[0] ? "a structure was planned on a village's ground" : "a structure far from any village was not planned");
        }
    }
}
