// Jobs of LockerBlock: storing items in a locker through its menu, the lid, the opener recount, what a broken locker leaves.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static com.garrezo.inocruise.jobs.Jobs.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.blocks.LockerBlock;
import com.garrezo.inocruise.blocks.LockerEntity;
import com.garrezo.inocruise.blocks.LockerMenu;
import com.garrezo.inocruise.client.LockerScreen;
import com.garrezo.inocruise.init.CruiseBlockEntities;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * Uses spot 300; each test places a fresh locker two blocks west of it.
 */
class LockerJobsTest {
    private static final BlockPos AT = Jobs.spot(300);

    /** The player, facing west, sets the locker down in front of him; it stands at AT + (-2, 0, 0). */
    private static LockerEntity placed(Block locker) {
        // Clearing first removes any locker and loose items an earlier test left there.
        Jobs.clear(AT, 3);
        Jobs.stand(AT, 90F);
        // Placing on the block at (-2, -1, 0) puts the locker at AT + (-2, 0, 0); the block entity
        // found there is cast to LockerEntity.
        BlockPos pos = Jobs.placeOn(AT.m_7918_(-2, -1, 0), new ItemStack(locker));
        return (LockerEntity) LEVEL.m_7702_(pos);
    }

    private static List<ItemEntity> loose(BlockPos pos) {
        // Every item entity within 3 blocks of pos, which holds whatever a broken locker dropped.
        return LEVEL.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3));
    }

    @Test
    void usingALockerOpensItsGridColumnsThenRowsAndStoresWhatIsMovedIn() {
        LockerEntity locker = placed(CruiseBlocks.KUUIGOSU_LOCKER.get());
        assertNotNull(locker, "placing a Kuuigosu Locker left no locker there");
        // The player faces west at yaw 90, so a locker turned toward him faces east.
        assertEquals(Direction.EAST, locker.m_58900_().m_61143_(LockerBlock.FACING), "the locker does not face its placer");

        // The use must return CONSUME, as it did for the auction house.
        assertEquals(InteractionResult.CONSUME, Jobs.use(locker.m_58899_()));
        LockerMenu server = assertInstanceOf(LockerMenu.class, PLAYER.f_36096_, "using the locker opened no locker menu");
        assertTrue(server.holds(locker), "the menu opened is not this locker's");
        LockerMenu client = assertInstanceOf(LockerMenu.class, Minecraft.m_91087_().f_91074_.f_36096_, "the client built no locker menu");
        // Columns and rows are compared together, so a failure shows both numbers: 13 by 6 are
        // expected.
        assertEquals(List.of(13, 6), List.of(client.getColumns(), client.getRows()), "the client's grid is not 13 columns by 6 rows");
        // Equal slot counts keep slot indices the same on both sides.
        assertEquals(server.f_38839_.size(), client.f_38839_.size(), "the client's menu has other slots than the server's");
        assertInstanceOf(LockerScreen.class, Minecraft.m_91087_().f_91080_, "no locker screen is shown");
        // Opening through use must count the player as the locker's single opener.
        assertEquals(1, locker.openers(), "the player who opened it is not counted");

        // shift-click seven marble from the first inventory row into the locker
        PLAYER.m_150109_().m_6836_(9, new ItemStack(CruiseItems.MARBLE.get(), 7));
        // The index equal to the locker's size is the first menu slot after the locker's own,
        // which the test expects to hold inventory slot 9, where the marble was put.
        server.m_7648_(PLAYER, locker.m_6643_());
        // A shift-click must move all 7 marble into locker slot 0, and the check below requires
        // inventory slot 9 to be empty afterwards.
        assertTrue(locker.m_8020_(0).m_150930_(CruiseItems.MARBLE.get()) && locker.m_8020_(0).m_41613_() == 7,
                "the marble moved in is not in the locker: " + locker.m_8020_(0));
        assertTrue(PLAYER.m_150109_().m_8020_(9).m_41619_(), "the marble stayed in the pocket too");

        PLAYER.m_6915_();
        // Closing must bring the opener count back to 0.
        assertEquals(0, locker.openers(), "closing the locker left its opener counted");
    }

    @Test
    void theLidSwingsOpenAndShutOnTheClientOnly() {
        LockerEntity locker = placed(CruiseBlocks.SHIPS_LOCKER.get());
        BlockState state = locker.m_58900_();
        LockerBlock block = (LockerBlock) state.m_60734_();
        // On the server level the block hands out no ticker for a locker.
        assertNull(block.m_142354_(LEVEL, state, CruiseBlockEntities.LOCKER.get()), "the server ticks a locker");
        // The ticker returned is typed for block entities in general, so it is cast through Object
        // to the locker's type.
        @SuppressWarnings("unchecked")
        BlockEntityTicker<LockerEntity> client = (BlockEntityTicker<LockerEntity>) (Object) block.m_142354_(
                Minecraft.m_91087_().f_91073_, state, CruiseBlockEntities.LOCKER.get());
        assertNotNull(client, "the client does not tick a locker's lid");

        Jobs.use(locker.m_58899_());
        // Twelve client ticks with the locker open must be enough for the openness read at partial
        // tick 1.0 to reach 1.0.
        for (int i = 0; i < 12; i++) client.m_155252_(Minecraft.m_91087_().f_91073_, locker.m_58899_(), state, locker);
        assertEquals(1.0F, locker.m_6683_(1.0F), "the lid did not stand open while the locker is open");
        PLAYER.m_6915_();
        // Another twelve ticks after closing must bring the openness back to 0.0.
        for (int i = 0; i < 12; i++) client.m_155252_(Minecraft.m_91087_().f_91073_, locker.m_58899_(), state, locker);
        assertEquals(0.0F, locker.m_6683_(1.0F), "the lid did not shut after the locker was closed");
    }

    @Test
    void oneWhoLeftWithoutClosingIsNoLongerCountedAfterTheRecount() {
        LockerEntity locker = placed(CruiseBlocks.REINFORCED_LOCKER.get());
        Jobs.use(locker.m_58899_());
        assertEquals(1, locker.openers());
        // The inventory menu is set straight into the open menu field, so no close reaches the
        // locker and only the periodic recount can drop him.
        PLAYER.f_36096_ = PLAYER.f_36095_; // his menu changed under him, with no close
        // The recount is expected to run within six server ticks.
        for (int i = 0; i < 6; i++) Jobs.GAME.tick();
        assertEquals(0, locker.openers(), "the recount still counts one whose menu is no longer this locker");
    }

    @Test
    void theAdamStrongboxKeepsItsContentsInItsItemAndPlainLockersSpillThem() {
        LockerEntity box = placed(CruiseBlocks.ADAM_STRONGBOX.get());
        BlockPos pos = box.m_58899_();
        // Seven marble go into slot 3, and the same slot is read again after the box is set down.
        box.m_6836_(3, new ItemStack(CruiseItems.MARBLE.get(), 7));
        assertTrue(Jobs.breakBlock(pos), "the strongbox could not be broken");
        List<ItemEntity> dropped = loose(pos);
        // Exactly one drop is allowed: the box itself, with the marble carried inside and none
        // spilled.
        assertEquals(1, dropped.size(), "the strongbox left " + dropped.stream().map(e -> e.m_32055_().toString()).toList() + ", not just itself");
        ItemStack kept = dropped.get(0).m_32055_();
        // The data read from the dropped item must hold an Items entry.
        CompoundTag tag = BlockItem.m_186336_(kept);
        assertTrue(kept.m_150930_(CruiseBlocks.ADAM_STRONGBOX.get().m_5456_()) && tag != null && tag.m_128441_("Items"),
                "the strongbox's item does not carry its contents: " + kept);
        // The drops are removed so the loose() count for the plain locker below does not include
        // them.
        dropped.forEach(e -> e.m_146870_());

        // set down again, it holds what it held
        Jobs.stand(AT, 90F);
        // The dropped item itself is placed, so its data is what fills the new box.
        LockerEntity again = (LockerEntity) LEVEL.m_7702_(Jobs.placeOn(AT.m_7918_(-2, -1, 0), kept));
        assertTrue(again.m_8020_(3).m_150930_(CruiseItems.MARBLE.get()) && again.m_8020_(3).m_41613_() == 7,
                "the strongbox set down again lost its marble: " + again.m_8020_(3));

        // placed() clears the area first, which removes the strongbox just set down.
        LockerEntity plain = placed(CruiseBlocks.SHIPS_LOCKER.get());
        plain.m_6836_(0, new ItemStack(CruiseItems.MARBLE.get(), 5));
        Jobs.breakBlock(plain.m_58899_());
        List<ItemEntity> spilled = loose(plain.m_58899_());
        // Five marble must lie loose after the plain locker breaks.
        assertTrue(spilled.stream().anyMatch(e -> e.m_32055_().m_150930_(CruiseItems.MARBLE.get()) && e.m_32055_().m_41613_() == 5),
                "the Ship's Locker swallowed what was in it");
        // No drop may carry data from the plain locker.
        assertTrue(spilled.stream().noneMatch(e -> BlockItem.m_186336_(e.m_32055_()) != null), "a plain locker kept its contents in an item");
        // The spilled items are removed, leaving the spot empty for the next test.
        spilled.forEach(e -> e.m_146870_());
    }
}
