// Jobs of the Farmer's crops and fruit: reaping a ripe crop or picking a ripe fruit pays the Farmer the plant's practice at his level's share; unripe ones pay nothing.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class FarmingJobsTest {
    /** Bitter grass of the age given on farmland in front of the player, broken by him; returns the Farmer XP it paid. */
    private static long reap(BlockPos at, int age) {
        CruiseCropBlock crop = CruiseBlocks.BITTER_GRASS.crop().get();
        BlockPos pos = at.m_7918_(0, 0, 2);
        // Farmland goes under the crop before the crop is set on it. Every call rewrites both
        // blocks, so repeated reaps at the same spot start fresh.
        LEVEL.m_46597_(pos.m_7495_(), Blocks.f_50093_.m_49966_());
        LEVEL.m_46597_(pos, crop.m_52289_(age));
        long before = Creatures.xp(CruiseProfessions.FARMER.get());
        // The player breaks the block, so the Farmer's pay goes through the same path as a real
        // harvest.
        assertTrue(PLAYER.f_8941_.m_9280_(pos), "the crop could not be broken");
        return Creatures.xp(CruiseProfessions.FARMER.get()) - before;
    }

    @Test
    void aFarmerReapingARipeCropIsPaidHisShareAndAnUnripeOneNothing() {
        BlockPos at = Creatures.stand(160);
        Creatures.level(CruiseProfessions.FARMER.get(), 25);
        // Bitter grass is grown at level 1 for 6 practice; at 25 the Farmer keeps 30 % of it.
        assertEquals(Harvest.paid(6, 1, 25), reap(at, 7), "a ripe bitter grass did not pay the level-25 Farmer his share");
        // At level 11 the player is ten levels past the plant's level 1, which is still inside the
        // full share, so level 25 has to pay less.
        assertTrue(Harvest.paid(6, 1, 25) < Harvest.paid(6, 1, 11), "the share does not fall past the free levels");
        // Age 3 is below the ripe age 7 used above, so breaking it must pay nothing.
        assertEquals(0, reap(at, 3), "an unripe bitter grass paid the Farmer");
    }

    @Test
    void theLevelShareIsFullForTenLevelsThenFallsToItsFloor() {
        // Ten levels above the plant still pays the whole practice, so an exact comparison with
        // 1.0 is used.
        assertEquals(1.0, Harvest.share(10, 20));
        // At twenty levels above, the share has fallen to half; a tolerance is used because the
        // share is a computed double.
        assertEquals(0.5, Harvest.share(10, 30), 1e-9);
        // Forty-nine levels above the plant, the share has reached its floor.
        assertEquals(Harvest.FLOOR, Harvest.share(1, 50));
    }

    @Test
    void aFarmerPicksARipeRedFruitForHisShareAndItStartsAgain() {
        BlockPos at = Creatures.stand(170);
        Creatures.level(CruiseProfessions.FARMER.get(), 5);
        // The fruit hangs two blocks ahead and two up, under a leaves block of its own tree.
        BlockPos fruit = at.m_7918_(0, 2, 2);
        LEVEL.m_46597_(fruit.m_7494_(), CruiseBlocks.RED_FRUIT_TREE.leaves().get().m_49966_());
        LEVEL.m_46597_(fruit, CruiseBlocks.RED_FRUIT_TREE.fruit().get().m_49966_().m_61124_(HangingFruitBlock.AGE, 2));
        // Xp is read before the unripe attempt, so any pay from that attempt would also break the
        // sum checked at the end.
        long before = Creatures.xp(CruiseProfessions.FARMER.get());
        assertEquals(InteractionResult.PASS, use(fruit), "an unripe fruit was picked");

        // Age 3 is set as the ripe age that can be picked.
        LEVEL.m_46597_(fruit, CruiseBlocks.RED_FRUIT_TREE.fruit().get().m_49966_().m_61124_(HangingFruitBlock.AGE, 3));
        use(fruit);
        // A pick sets the fruit's age back to 0, so it ripens again on the same block.
        assertEquals(0, LEVEL.m_8055_(fruit).m_61143_(HangingFruitBlock.AGE), "the picked fruit did not start again");
        assertTrue(Creatures.loose(fruit, 2).stream().anyMatch(e -> e.m_32055_().m_150930_(CruiseItems.RED_FRUIT.get())), "no red fruit dropped");
        assertEquals(Harvest.paid(FruitTree.xpPerFruit(1), 1, 5), Creatures.xp(CruiseProfessions.FARMER.get()) - before,
                "a red fruit did not pay the Farmer its practice at his share");
    }

    private static InteractionResult use(BlockPos pos) {
        // The main hand is emptied so the fruit is picked bare-handed and no held item takes the
        // click.
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
    }
}
