// Job of a distress repair paid in oak logs: the captain takes a player's oak logs, the block's own item, at four planks each; two modules kept for an absent helper are both kept.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.distress.DistressEvent;
import com.garrezo.inocruise.distress.RepairDues;
import com.garrezo.inocruise.distress.ShipCaptainEntity;
import com.garrezo.inocruise.distress.ShipRepair;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.DistressPackets;
import com.garrezo.inocruise.seaevents.WreckEvent;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import org.junit.jupiter.api.Test;

class DistressTimberJobsTest {
    @Test
    void theCaptainTakesOakLogsAtFourPlanksEach() {
        BlockPos at = Trading.stand(1480, 0L, 1).m_7918_(0, 0, 3);
        // the wreck is a scene not written here: an empty one stands in; the player at hand keeps it from coming down, so it is marked down by hand
        LEVEL.m_215082_().m_230359_(WreckEvent.structure(ShipHouse.LAGOON));
        WorldEvent ship = AkumaWorldEvents.startAt(LEVEL, DistressEvent.INSTANCE, at,
                DistressEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SEA, at, Rotation.NONE), ShipHouse.LAGOON)).orElseThrow();
        ShipCaptainEntity captain = CruiseEntities.SHIP_CAPTAIN.get().m_20615_(LEVEL);
        try {
            ship.data().m_128379_("Placed", true);
            captain.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0F, 0F);
            captain.command(ship.id(), at, ShipHouse.LAGOON);
            LEVEL.m_7967_(captain);
            PLAYER.m_150109_().m_36054_(new ItemStack(Blocks.f_49999_, 3));
            CruiseNetwork.CHANNEL.sendToServer(new DistressPackets.Deliver(captain.m_19879_()));
            assertEquals(12, ShipRepair.delivered(ship, ShipRepair.Need.PLANKS), "three oak logs were not taken for twelve planks");
            assertEquals(0, PLAYER.m_150109_().m_18947_(Blocks.f_49999_.m_5456_()), "the oak logs were kept");
        } finally {
            captain.m_146870_();
            AkumaWorldEvents.stop(LEVEL.m_7654_(), ship.id());
        }
    }

    @Test
    void twoModulesKeptForAnAbsentHelperAreBothKept() {
        UUID away = UUID.randomUUID();
        ItemStack ram = new ItemStack(CruiseItems.module(HullModule.RAM));
        RepairDues.award(LEVEL.m_7654_(), away, new RepairDues.Due(0, ram));
        RepairDues.award(LEVEL.m_7654_(), away, new RepairDues.Due(0, ram));
        RepairDues.Due due = RepairDues.of(LEVEL.m_7654_()).waiting(away);
        assertEquals(1, due.loot().stream().filter(s -> s.m_150930_(ram.m_41720_())).count(), "the older module was lost");
    }
}
