// Job of the spawn placements the mod registers: the tempest mouse, swallowtail and antlion lacewing spawn on ground, never in mid-air.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import org.junit.jupiter.api.Test;

class SpawnPlacementJobsTest {
    @Test
    void theMouseTheSwallowtailAndTheLacewingSpawnOnTheGroundAlone() {
        // The ground comes from stand(-1460), a spot the assertion message takes for stone. Each
        // of the three types must be allowed there with NATURAL spawning.
        BlockPos ground = Creatures.stand(-1460);
        for (EntityType<?> type : List.of(CruiseEntities.TEMPEST_MOUSE.get(), CruiseEntities.SWALLOWTAIL_BUTTERFLY.get(), CruiseEntities.ANTLION_LACEWING.get())) {
            assertTrue(SpawnPlacements.m_217074_(type, LEVEL, MobSpawnType.NATURAL, ground, LEVEL.f_46441_), type + " may not spawn on stone");
            // The second check, at ground.m_6630_(3), must be refused for each type.
            assertFalse(SpawnPlacements.m_217074_(type, LEVEL, MobSpawnType.NATURAL, ground.m_6630_(3), LEVEL.f_46441_), type + " spawns in mid-air");
        }
    }
}
