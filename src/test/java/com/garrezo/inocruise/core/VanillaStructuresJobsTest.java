// The game's own structures in the host's world, as the Sea Chart, the log book, the villages and the tournament clock read them; a port village near spawn.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.navigation.LogBook;
import com.garrezo.inocruise.navigation.StructureGroup;
import com.garrezo.inocruise.tournament.TournamentEvent;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageSearch;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/**
 * Works on the shared level's real generated structures; startAt confirms a target against the
 * level's own structure starts.
 */
class VanillaStructuresJobsTest {
    @org.junit.jupiter.api.BeforeAll
    static void started() { assertNotNull(GAME); }

    /** The start of a structure of the kind whose chunk is the target's, or null. */
    private static ResourceLocation startAt(BlockPos target, StructureGroup kind) {
        // The structure registry is needed to turn a start's structure into its holder and key.
        var registry = LEVEL.m_9598_().m_175515_(Registries.f_256944_);
        // >> 4 turns block coordinates into chunk coordinates and floors negatives: x 37 gives
        // chunk 2, x -1 gives chunk -1.
        LEVEL.m_6325_(target.m_123341_() >> 4, target.m_123343_() >> 4);
        for (var start : LEVEL.m_215010_().m_220477_(new ChunkPos(target), java.util.Objects::nonNull)) // no lambda over a Structure: its method would load the class before the mixins
            if (start.m_163625_().equals(new ChunkPos(target)) && registry.m_246971_(registry.m_7854_(start.m_226861_()).orElseThrow()).m_203656_(kind.tag())) return registry.m_7981_(start.m_226861_());
        return null;
    }

    @Test
    void aSeaChartOfAVanillaKindDrawsWhereSuchAStructureStarts() {
        // Each kind gets a fresh stand and two charts, so a chart used for one kind does not
        // affect the next.
        for (StructureGroup kind : List.of(StructureGroup.SHIPWRECK, StructureGroup.RUINED_PORTAL, StructureGroup.STRONGHOLD)) {
            stand(2200, 0F, new ItemStack(CruiseItems.SEA_CHART.get(), 2));
            // Level 100 is set so the navigator may chart every kind tried.
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.NAVIGATOR.get(), 100);
            // The kind to draw is written into the chart's CruiseSeaChart tag before it is used.
            PLAYER.m_21205_().m_41698_("CruiseSeaChart").m_128359_("Kind", kind.key());
            PLAYER.m_20260_(true);
            try {
                use();
            } finally {
                PLAYER.m_20260_(false);
            }
            // Exactly one message, the drawn key, is expected; the kind is the failure message.
            assertEquals(List.of("inocruise.sea_chart.drawn"), told(), kind.key());
            ItemStack map = PLAYER.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42573_)).findFirst().orElseThrow();
            // 10 is the NBT type id of a compound, so the first decoration compound, the chart's
            // mark, is read.
            CompoundTag mark = map.m_41783_().m_128437_("Decorations", 10).m_128728_(0);
            // Only x and z matter, since startAt works by chunk; y is set to 0.
            BlockPos target = new BlockPos((int) mark.m_128459_("x"), 0, (int) mark.m_128459_("z"));
            assertNotNull(startAt(target, kind), "no " + kind.key() + " starts at the chart's target " + target);
        }
    }

    @Test
    void theLogBookPaysPlaceTiersAsPlacesAreSeenNotAllAtOnce() {
        // Both places keys are removed so seen places and paid tiers start from none.
        CompoundTag book = PLAYER.getPersistentData().m_128469_("PlayerPersisted").m_128469_("inocruise");
        book.m_128473_("log_book_places");
        book.m_128473_("log_book_places_tiers");
        int places = LogBook.places(GAME.server).size();
        // More than 10 places are needed for the tier check below to mean anything.
        assertTrue(places > 10, "the world has " + places + " places");
        // The nearest ruined portal within 100 of that point is found, and the player is put above
        // it at y 70.
        BlockPos portal = LEVEL.m_215011_(StructureGroup.RUINED_PORTAL.tag(), new BlockPos(2300, 64, -600), 100, false);
        stand(2300, 0F, ItemStack.f_41583_);
        PLAYER.m_6021_(portal.m_123341_() + 0.5, 70, portal.m_123343_() + 0.5);
        // 41 ticks are run before the seen places are read.
        for (int i = 0; i < 41; i++) GAME.tick();
        assertEquals(1, LogBook.seen(PLAYER, LogBook.Section.PLACES).size(), "the places seen: " + LogBook.seen(PLAYER, LogBook.Section.PLACES));
        // With more than 10 places, any tier paid makes the product at least 11, so this holds
        // only when no tier is paid for one place.
        assertTrue(LogBook.tiersPaid(PLAYER, LogBook.Section.PLACES) * places <= 10, LogBook.tiersPaid(PLAYER, LogBook.Section.PLACES) + " tiers paid for one of " + places + " places");
    }

    @Test
    void aVanillaSurfaceStructureGivesWayToAVillage() {
        // The id of the nearest village within 10000 blocks is taken; new ChunkPos(village) below
        // reads it as a packed chunk position.
        long village = VillageSearch.nearest(LEVEL, new BlockPos(2300, 64, -600), 10000, id -> false).join().orElseThrow().id();
        var portal = LEVEL.m_9598_().m_175515_(Registries.f_256944_).m_7745_(new ResourceLocation("minecraft", "ruined_portal"));
        var generator = LEVEL.m_7726_().m_8481_();
        // Each chunk is tried with a ruined portal start, with a predicate that accepts anything.
        for (ChunkPos chunk : List.of(new ChunkPos(village), new ChunkPos(0, -10))) { // the village's chunk, and the sea at spawn
            boolean started = portal.m_226596_(LEVEL.m_9598_(), generator, generator.m_62218_(), LEVEL.m_7726_().m_214994_(), LEVEL.m_215082_(), LEVEL.m_7328_(), chunk, 0, LEVEL, b -> true).m_73603_();
            // A portal must start exactly when the chunk's packed key is not the village's, that
            // is only away from the village.
            assertEquals(chunk.m_45588_() != village, started, started ? "a ruined portal started on a village's ground" : "a ruined portal far from any village did not start");
        }
    }

    @Test
    void aPortVillageNearSpawnLetsTheClockStartATournament() {
        BlockPos square = null;
        // Each candidate chunk within 1000 of the origin that has a village start is loaded, and
        // the square of the first building with a pier is kept; later ones are skipped.
        for (ChunkPos chunk : VillageSearch.candidates(LEVEL, BlockPos.f_121853_, 1000)) {
            var at = VillageSearch.startsAt(LEVEL, chunk);
            if (at.isEmpty()) continue;
            LEVEL.m_6325_(chunk.f_45578_, chunk.f_45579_);
            for (var piece : KnownVillages.buildingsAt(LEVEL, at.get())) if (piece.places().pier() != null && square == null) square = piece.places().square();
        }
        assertNotNull(square, "no village within 1000 blocks of spawn has a port");
        stand(2390, 0F, ItemStack.f_41583_);
        // The player is put one block above the square, then 41 ticks run so the village can be
        // seen.
        PLAYER.m_6021_(square.m_123341_() + 0.5, square.m_123342_() + 1, square.m_123343_() + 0.5);
        for (int i = 0; i < 41; i++) GAME.tick();
        // A port must now be known within the tournament's REACH of the player.
        assertFalse(KnownVillages.of(LEVEL).ports(PLAYER.m_20183_(), TournamentEvent.REACH).isEmpty(), "walking into the port village noted no port");
        CompoundTag data = new CompoundTag();
        // A fixed seed of 7 keeps the place found the same on every run.
        BlockPos pier = TournamentEvent.INSTANCE.findPlace(LEVEL, PLAYER, net.minecraft.util.RandomSource.m_216335_(7L), data).orElseThrow(() -> new AssertionError("the clock found no port"));
        var event = AkumaWorldEvents.startAt(LEVEL, TournamentEvent.INSTANCE, pier, data).orElseThrow(() -> new AssertionError("no tournament started at " + pier));
        // The event is stopped so it does not run on into later tests.
        AkumaWorldEvents.stop(GAME.server, event.id());
    }
}
