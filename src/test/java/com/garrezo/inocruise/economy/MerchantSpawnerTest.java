// Job of the merchant spawner: a merchant comes to a player in the open wild, on the ground near him; one merchant keeps the others away, and none comes underground or where the rules keep him.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.economy.MerchantSpawner.Place;
import com.garrezo.inocruise.economy.MerchantSpawner.SpawnRules;
import com.garrezo.inocruise.init.CruiseEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;

class MerchantSpawnerTest {
    @Test
    void aMerchantComesToThePlayerInTheWildAndKeepsTheOthersAway() {
        // The spot lies far from the (x, 70, 600) spots that Trading.stand uses, so this test has
        // its own ground.
        BlockPos at = new BlockPos(-3000, 70, -3000);
        // Lays a 69 by 69 stone floor at y 69, from -34 to 34 on each axis. It covers the whole 16
        // to 32 block ring checked below, so a merchant anywhere in that ring stands on ground at
        // y 70.
        for (int dx = -34; dx <= 34; dx++) for (int dz = -34; dz <= 34; dz++) LEVEL.m_46597_(at.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
        // Puts the player's feet in the middle of the block at the spot, on top of the new floor.
        PLAYER.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        // A fixed seed of 7 makes the spawn spot the same on every run, so the distance check
        // below does not flicker.
        RandomSource random = RandomSource.m_216335_(7);
        // Both flags are true here. The next assertion shows that with the second flag false, a
        // merchant is refused in the wild.
        SpawnRules anywhere = SpawnRules.fixed(true, true);
        assertEquals(Place.WILD, MerchantSpawner.placeOf(LEVEL, PLAYER));
        // trySpawn answers null when it refuses; here that is because the rules keep this merchant
        // from the wild.
        assertNull(MerchantSpawner.trySpawn(LEVEL, MerchantSpawner.FISHMONGER, SpawnRules.fixed(true, false), PLAYER, random, true),
                "a merchant kept to villages came to the wild");

        TraderEntity fishmonger = MerchantSpawner.trySpawn(LEVEL, MerchantSpawner.FISHMONGER, anywhere, PLAYER, random, true);
        try {
            assertNotNull(fishmonger, "no fishmonger came to the open wild");
            // Checks three things: the entity has the fishmonger type, it carries the spawner
            // flag, and the level finds this very entity by its id.
            assertTrue(fishmonger.m_6095_() == CruiseEntities.FISHMONGER.get() && fishmonger.isSpawnedViaSpawner() && LEVEL.m_6815_(fishmonger.m_19879_()) == fishmonger);
            BlockPos stands = fishmonger.m_20183_();
            // Distance is measured per axis from the spot. For example, a merchant at x -3020
            // gives dx 20, which is inside the 16 to 32 ring.
            int dx = Math.abs(stands.m_123341_() - at.m_123341_()), dz = Math.abs(stands.m_123343_() - at.m_123343_());
            assertTrue(dx >= 16 && dx <= 32 && dz >= 16 && dz <= 32 && stands.m_123342_() == 70, "the fishmonger stands at " + stands);
            // The fishmonger is still in the level, so a prospector within 64 blocks of him is
            // refused.
            assertNull(MerchantSpawner.trySpawn(LEVEL, MerchantSpawner.PROSPECTOR, anywhere, PLAYER, random, true),
                    "a second merchant came within 64 blocks of the first in the wild");

            // Removes the fishmonger first, so the next refusal can only come from the roof and
            // not from his nearness.
            fishmonger.m_146870_();
            // One stone block five above the player's feet makes a roof. With it, placeOf no
            // longer answers WILD but null.
            LEVEL.m_46597_(at.m_6630_(5), Blocks.f_50069_.m_49966_());
            assertNull(MerchantSpawner.placeOf(LEVEL, PLAYER), "a player under a roof is in the wild");
            assertNull(MerchantSpawner.trySpawn(LEVEL, MerchantSpawner.PROSPECTOR, anywhere, PLAYER, random, true), "a merchant came underground");
        } finally {
            // The level is shared with the other tests, so the merchant and the roof block are
            // undone even when an assertion fails.
            if (fishmonger != null) fishmonger.m_146870_();
            LEVEL.m_46597_(at.m_6630_(5), Blocks.f_50016_.m_49966_());
        }
    }
}
