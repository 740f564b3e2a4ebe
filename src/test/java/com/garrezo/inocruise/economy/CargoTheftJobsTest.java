// Job of the ship's watch over its cargo: a player who opens a cargo chest aboard a merchant ship by a click and takes from it is marked a thief.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.economy.ship.Berth;
import com.garrezo.inocruise.economy.ship.MerchantShipEvent;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.junit.jupiter.api.Test;

/**
 * The ship's watch is checked at two steps. Opening the cargo chest by a click must not mark the
 * player, and taking from it afterwards must.
 */
class CargoTheftJobsTest {
    @Test
    void takingFromACargoChestOpenedByAClickMarksAThief() {
        // The cargo chest goes two blocks ahead of the stand spot and gets five fish in slot 0.
        BlockPos chest = Trading.stand(1460, 0L, 1).m_7918_(0, 0, 2);
        LEVEL.m_46597_(chest, Blocks.f_50087_.m_49966_());
        ((ChestBlockEntity) LEVEL.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42526_, 5));
        // the ship's hull is a scene not written here: an empty one stands in, and the berth is the chest alone
        LEVEL.m_215082_().m_230359_(ShipHouse.CRIMSON.structure());
        // The merchant ship event starts at the chest, with a SEA spot and the CRIMSON house
        // written into its data. orElseThrow fails the test if the event does not start.
        WorldEvent ship = AkumaWorldEvents.startAt(LEVEL, MerchantShipEvent.INSTANCE, chest,
                MerchantShipEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SEA, chest, Rotation.NONE), ShipHouse.CRIMSON)).orElseThrow();
        try {
            // The berth box and the Placed flag are written into the event data by hand, before
            // the click, so the chest counts as the ship's cargo when it is opened.
            Berth.keep(ship.data(), new BoundingBox(chest));
            ship.data().m_128379_("Placed", true);
            Trading.use(chest);
            assertTrue(PLAYER.f_36096_ instanceof ChestMenu, "a click opened no chest menu");
            // The player is ticked after the open and again after the take, so the thief check
            // reads the state after each step.
            PLAYER.m_8119_();
            assertFalse(MerchantShipEvent.isThief(LEVEL.m_7654_(), ship.id(), PLAYER.m_20148_()), "opening the cargo made a thief");
            // A QUICK_MOVE on menu slot 0 shifts the five fish into the player's inventory. The
            // next line checks that the first filled inventory slot now holds fish.
            PLAYER.f_36096_.m_150399_(0, 0, ClickType.QUICK_MOVE, PLAYER);
            PLAYER.m_8119_();
            assertSame(Items.f_42526_, PLAYER.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).findFirst().orElseThrow().m_41720_());
            assertTrue(MerchantShipEvent.isThief(LEVEL.m_7654_(), ship.id(), PLAYER.m_20148_()), "taking the cargo made no thief");
        } finally {
            PLAYER.m_6915_();
            // The ship event is stopped even on failure, so it does not outlast the test.
            AkumaWorldEvents.stop(LEVEL.m_7654_(), ship.id());
        }
    }
}
