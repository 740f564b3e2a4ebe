/*
 * Checks village protection through Forge's events. It breaks village blocks with the player's
 * game mode under the FORBID and MEND damage rules and in creative, waits for a generated
 * village's broken path block to be mended, and posts spawn placement checks for monsters and
 * raiders. Cases that change a config value set it back in a finally block: VILLAGE_DAMAGE to MEND
 * and MONSTERS_IN_VILLAGES to false, the values the cases without a finally block run under. A
 * case builds its wall with walled before calling village(), so the blocks exist before the
 * village is noted over them.
 */
package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.Test;

/** Village blocks broken by hand under each damage rule, and monsters kept out, through the events Forge posts. */
class VillageDamageTest {

    /** Builds a wall of stone beside the next village's square, then notes the village over it. */
    private static BlockPos[] walled(int n) {
        BlockPos at = nextSquare().m_7918_(3, 0, 3);
        BlockPos[] wall = new BlockPos[n];
        // The stones run east from three blocks east and three south of the square. For n = 3,
        // they sit at x offsets 3, 4 and 5.
        for (int i = 0; i < n; i++) level().m_46597_(wall[i] = at.m_7918_(i, 0, 0), Blocks.f_50069_.m_49966_());
        return wall;
    }

    @Test
    void underForbidAVillageBlockStaysAndThePlayerIsTold() {
        var game = game();
        BlockPos[] wall = walled(1);
        village(VillageSize.VILLAGE, 6);
        said();
        CruiseConfig.VILLAGE_DAMAGE.set(VillageMending.Rule.FORBID);
        try {
            // Under FORBID, breaking the block must fail, and the stone must stay in place.
            assertFalse(game.player.f_8941_.m_9280_(wall[0]));
            assertSame(Blocks.f_50069_, game.level.m_8055_(wall[0]).m_60734_());
            assertTrue(said().contains("inocruise.village.damage.forbidden"));
        } finally {
            CruiseConfig.VILLAGE_DAMAGE.set(VillageMending.Rule.MEND);
        }
    }

    @Test
    void underMendTwoBreaksADayWarnAndTheThirdIsACrime() {
        var game = game();
        BlockPos[] wall = walled(3);
        long village = village(VillageSize.VILLAGE, 6);
        said();
        // Under MEND, the first two breaks succeed and each one only warns.
        assertTrue(game.player.f_8941_.m_9280_(wall[0]));
        assertTrue(game.player.f_8941_.m_9280_(wall[1]));
        // The two warnings must be the only keys said, in order, and must bring no refusal.
        assertEquals(java.util.List.of("inocruise.village.damage.warning", "inocruise.village.damage.warning"), said());
        assertFalse(VillageCrimes.of(game.level).refuses(village, game.player.m_20148_(), CruiseClock.time(game.level)));
        // The third break in the same day closes the village to the player, and all three
        // positions are kept as wounds.
        assertTrue(game.player.f_8941_.m_9280_(wall[2]));
        assertTrue(said().contains("inocruise.village.closed"));
        assertTrue(VillageCrimes.of(game.level).refuses(village, game.player.m_20148_(), CruiseClock.time(game.level)));
        assertEquals(3, VillageDamage.of(game.level).wounds(village).size(), "the broken blocks are not kept to be mended");
    }

    @Test
    void aCreativeBreakIsNeitherWarnedNorKeptToMend() {
        var game = game();
        BlockPos[] wall = walled(1);
        long village = village(VillageSize.VILLAGE, 6);
        said();
        game.player.m_143403_(GameType.CREATIVE);
        try {
            assertTrue(game.player.f_8941_.m_9280_(wall[0]));
            assertTrue(said().isEmpty());
            // A creative break must count nothing toward brokenToday.
            assertEquals(0, VillageMending.brokenToday(game.player, village));
            var wounds = VillageDamage.of(game.level).wounds(village);
            // Wounds may be null for a village that was never damaged, so both null and empty are
            // accepted.
            assertTrue(wounds == null || wounds.isEmpty(), "a creative break is kept to be mended");
        } finally {
            game.player.m_143403_(GameType.SURVIVAL);
        }
    }

    /** A generated village walked into, as in play: the making of its chunks is no damage, so its broken path block comes back. */
    @Test
    void aBrokenVillageBlockIsPutBackOnceTheVillageIsCalmAndWatched() {
        var game = game();
        // The search starts from (-2400, 64, 2400) with a range of 10000, and the village it finds
        // gives the square and id used below.
        var found = VillageSearch.nearest(game.level, new BlockPos(-2400, 64, 2400), 10000, id -> false).join().orElseThrow();
        BlockPos square = found.pos();
        game.player.m_6021_(square.m_123341_() + 0.5, square.m_123342_() + 1, square.m_123343_() + 0.5);
        for (int i = 0; i < 41; i++) game.tick(); // the chunks around him are made, and the village he walked into noted
        // The first path block found in a box from 30 blocks before to 30 past the square, and
        // from 3 below to 1 above it, is the one broken.
        BlockPos path = BlockPos.m_121990_(square.m_7918_(-30, -3, -30), square.m_7918_(30, 1, 30))
                .filter(at -> game.level.m_8055_(at).m_60713_(Blocks.f_152481_)).findFirst().orElseThrow().m_7949_();
        assertTrue(game.player.f_8941_.m_9280_(path));
        // After CALM - 40 ticks from the break, the block must still be air.
        for (int i = 0; i < VillageDamage.CALM - 40; i++) game.tick();
        assertTrue(game.level.m_8055_(path).m_60795_(), "mended before the village is calm");
        // Eighty more ticks, to CALM + 40 after the break, must bring the path block back and
        // leave no wounds.
        for (int i = 0; i < 80; i++) game.tick();
        assertSame(Blocks.f_152481_, game.level.m_8055_(path).m_60734_());
        assertTrue(VillageDamage.of(game.level).wounds(found.id()).isEmpty());
    }

    @Test
    void naturalMonstersAreKeptOutOfLiveVillagesOnly() {
        var level = level();
        long village = village(VillageSize.VILLAGE, 6);
        BlockPos in = square(village);
        // Only NATURAL spawns inside a live village are denied. A SPAWNER spawn on the same
        // square, or a natural one 500 blocks east, gets DEFAULT.
        assertEquals(Event.Result.DENY, placement(EntityType.f_20501_, MobSpawnType.NATURAL, in));
        assertEquals(Event.Result.DEFAULT, placement(EntityType.f_20501_, MobSpawnType.SPAWNER, in));
        assertEquals(Event.Result.DEFAULT, placement(EntityType.f_20501_, MobSpawnType.NATURAL, in.m_7918_(500, 0, 0)));
        var pirate = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(
                new net.minecraft.resources.ResourceLocation("mineminenomi", "pirate_grunt"));
        // With MONSTERS_IN_VILLAGES on, natural monsters are allowed in, but a pirate_grunt event
        // spawn is still denied.
        CruiseConfig.MONSTERS_IN_VILLAGES.set(true);
        try {
            assertEquals(Event.Result.DEFAULT, placement(EntityType.f_20501_, MobSpawnType.NATURAL, in));
            assertEquals(Event.Result.DENY, placement(pirate, MobSpawnType.EVENT, in), "raiders spawn inside a village");
        } finally {
            CruiseConfig.MONSTERS_IN_VILLAGES.set(false);
        }
        // After the village is killed, the same natural spawn on its square is no longer denied.
        KnownVillages.of(level).kill(village, 0L);
        assertEquals(Event.Result.DEFAULT, placement(EntityType.f_20501_, MobSpawnType.NATURAL, in));
    }

    private static Event.Result placement(EntityType<?> type, MobSpawnType how, BlockPos at) {
        // The check is posted with true as its placement result. getResult() then gives DENY or
        // DEFAULT, depending on whether a handler ruled on it.
        var event = new MobSpawnEvent.SpawnPlacementCheck(type, level(), how, at, RandomSource.m_216327_(), true);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult();
    }
}
