package com.garrezo.inocruise.village;

import static com.garrezo.inocruise.village.VillageGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;

/** What happens as a player walks into a village, takes its boats, and kills its people. */
class VillageLifeTest {

    @Test
    void aMooredBoatWarnsItsRiderAndStrikingItIsTheft() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 6);
        BlockPos marker = square(village).m_7918_(6, 0, 6);
        var boat = VillageBoats.moor(game.level, marker, false, 0.0F);
        game.level.m_7967_(boat);
        said();
        assertTrue(game.player.m_20329_(boat));
        assertTrue(said().contains("inocruise.village.boat.warning"));
        game.player.m_8127_();
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(game.player, boat));
        var told = said();
        assertTrue(told.contains("inocruise.village.boat.stolen"), told.toString());
        assertTrue(told.contains("inocruise.village.closed"), told.toString());
        assertNull(VillageBoats.mooring(boat), "a stolen boat stays moored");
    }

    @Test
    void aCreativeRiderMayTakeAMooredBoat() {
        var game = game();
        BlockPos marker = square(village(VillageSize.VILLAGE, 6)).m_7918_(6, 0, 6);
        var boat = VillageBoats.moor(game.level, marker, false, 0.0F);
        game.player.m_143403_(GameType.CREATIVE);
        try {
            assertFalse(VillageBoats.theft(game.player, boat, marker));
            assertEquals(marker, VillageBoats.mooring(boat));
            assertTrue(VillageBoats.taken(marker, marker.m_123341_() + 9.5, marker.m_123343_() + 9.5));
            assertFalse(VillageBoats.taken(marker, marker.m_123341_() + 8.5, marker.m_123343_() + 8.5));
        } finally {
            game.player.m_143403_(GameType.SURVIVAL);
        }
    }

    @Test
    void killingAllButOneWipesTheVillageOutAndChargesTheKiller() {
        var game = game();
        long village = generated(VillageSize.VILLAGE, 2);
        var farmer = civilian(village, CivilianEntity.Look.FARMER);
        said();
        farmer.m_6469_(game.level.m_269111_().m_269075_(game.player), 1000.0F);
        assertFalse(farmer.m_6084_());
        assertTrue(KnownVillages.of(game.level).isDead(village), "the village lives on with one left");
        var told = said();
        assertTrue(told.contains("inocruise.village.wiped"), told.toString());
        assertTrue(told.stream().anyMatch(k -> k.equals("inocruise.village.wiped.bounty") || k.equals("inocruise.village.wiped.loyalty")), told.toString());
        assertTrue(VillageNewcomers.of(game.level).goneFrom(village).isEmpty(), "a dead village still waits for newcomers");
    }

    @Test
    void aHomelessVillagerLeavesNoVacancy() {
        var game = game();
        long village = village(VillageSize.VILLAGE, 8);
        var settled = civilian(village, CivilianEntity.Look.FARMER);
        var homeless = com.garrezo.inocruise.init.CruiseEntities.CIVILIAN.get().m_20615_(game.level);
        assertNull(VillageNewcomers.left(homeless, 0L));
        var vacancy = VillageNewcomers.left(settled, 0L);
        assertNotNull(vacancy);
        assertEquals(settled.home(), vacancy.home());
        assertEquals(VillageNewcomers.dueAfter(0L), vacancy.due());
    }

    @Test
    void aRuinsBountyIsSharedByKills() {
        assertTrue(VillageRuin.dead(5, 4));
        assertFalse(VillageRuin.dead(5, 3));
        assertFalse(VillageRuin.dead(0, 0));
        assertFalse(VillageRuin.dead(3, 0));
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        Map<UUID, Integer> kills = new LinkedHashMap<>();
        kills.put(a, 1);
        kills.put(b, 2);
        kills.put(c, 0);
        assertEquals(Map.of(a, 33_333L, b, 66_667L), VillageRuin.shares(100_000L, kills));
        assertTrue(VillageRuin.shares(0L, kills).isEmpty());
        assertEquals(48_000L, VillageRuin.leavesAt(24_000L));
    }
}
