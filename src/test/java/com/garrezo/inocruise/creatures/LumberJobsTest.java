// Job of the Lumberjack's felling: a grown log (leaves beside its trunk) pays its wood's grade, a log the player placed or a bare column pays nothing, an Adam log stays unbreakable below level 50, a felling saw takes the whole trunk of its own wood, and the game's oak log gives itself and the second-log talents' second log.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Every test reads Lumberjack XP as a difference, so earlier pay on the shared player does not
 * matter.
 */
class LumberJobsTest {
    /** The player breaks the block at pos; returns the Lumberjack XP it paid. */
    private static long fell(BlockPos pos) {
        long before = Creatures.xp(CruiseProfessions.LUMBERJACK.get());
        PLAYER.f_8941_.m_9280_(pos);
        return Creatures.xp(CruiseProfessions.LUMBERJACK.get()) - before;
    }

    /** A trunk of two logs of the block at pos, with leaves on top when leafy. */
    private static BlockPos trunk(BlockPos pos, Block log, boolean leafy) {
        // Two logs are always placed, and the leaves at two blocks up are always Kuuigosu leaves,
        // whichever wood the log is; the bottom position is returned.
        LEVEL.m_46597_(pos, log.m_49966_());
        LEVEL.m_46597_(pos.m_7494_(), log.m_49966_());
        if (leafy) LEVEL.m_46597_(pos.m_6630_(2), CruiseBlocks.KUUIGOSU_TREE.leaves().get().m_49966_());
        return pos;
    }

    @Test
    void aGrownKuuigosuLogPaysItsGradeAndPlacedOrBareOnesNothing() {
        BlockPos at = Creatures.stand(260);
        Creatures.level(CruiseProfessions.LUMBERJACK.get(), 10);
        Block kuuigosu = CruiseBlocks.KUUIGOSU_WOOD.log().get();
        assertEquals(3, fell(trunk(at.m_7918_(0, 0, 2), kuuigosu, true)), "a grown Kuuigosu log did not pay 3");
        // The same Kuuigosu wood with no leaves on top pays 0, so the leaves are what mark a log
        // as grown.
        assertEquals(0, fell(trunk(at.m_7918_(2, 0, 2), kuuigosu, false)), "a column of logs with no leaves paid");

        BlockPos placed = trunk(at.m_7918_(-2, 0, 2), kuuigosu, true);
        // The bottom log is replaced by f_50016_ and then the player puts a log back there from
        // the top face of the block below, so the trunk and leaves match the grown case and only
        // the placing differs.
        LEVEL.m_46597_(placed, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(kuuigosu));
        PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, PLAYER.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(placed.m_7495_()), Direction.UP, placed.m_7495_(), false));
        assertTrue(LEVEL.m_8055_(placed).m_60713_(kuuigosu), "the log was not placed");
        assertEquals(0, fell(placed), "a log the player placed paid as a grown one");
    }

    @Test
    void anAdamLogStaysBelowLumberjackFifty() {
        BlockPos at = Creatures.stand(280);
        Creatures.level(CruiseProfessions.LUMBERJACK.get(), 49);
        BlockPos log = trunk(at.m_7918_(0, 0, 2), CruiseBlocks.ADAM_WOOD.log().get(), true);
        // At level 49 the break pays 0 and the log must remain, checked on the next line.
        assertEquals(0, fell(log));
        assertTrue(LEVEL.m_8055_(log).m_60713_(CruiseBlocks.ADAM_WOOD.log().get()), "a level-49 Lumberjack broke an Adam log");
        assertTrue(Creatures.said().contains("inocruise.felling.adam"), "no word of the level an Adam log asks");
        Creatures.level(CruiseProfessions.LUMBERJACK.get(), 50);
        // The same log is broken again once the level is 50; a grown Adam log then pays 6.
        assertEquals(6, fell(log), "a grown Adam log did not pay a level-50 Lumberjack 6");
    }

    @Test
    void aFellingSawTakesTheWholeTrunkOfItsWoodAndPaysForEveryLog() {
        BlockPos at = Creatures.stand(290);
        Creatures.level(CruiseProfessions.LUMBERJACK.get(), 10);
        Block red = CruiseBlocks.RED_FRUIT_WOOD.log().get();
        // Two stacked trunks make 4 Red Fruit logs from base to base + 3, with the leaves of the
        // upper trunk at base + 4.
        BlockPos base = trunk(at.m_7918_(0, 0, 2), red, false);
        trunk(base.m_6630_(2), red, true);
        // A Kuuigosu log touching the trunk at height 1 shows the saw keeps to its own wood.
        LEVEL.m_46597_(base.m_7918_(1, 1, 0), CruiseBlocks.KUUIGOSU_WOOD.log().get().m_49966_());
        ItemStack saw = new ItemStack(CruiseItems.FELLING_SAW.get());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, saw);
        assertEquals(2 * 4, fell(base), "a sawn trunk of 4 Red Fruit logs did not pay 2 a log");
        for (int y = 0; y < 4; y++) assertTrue(LEVEL.m_8055_(base.m_6630_(y)).m_60795_(), "log " + y + " of the trunk still stands");
        assertTrue(LEVEL.m_8055_(base.m_7918_(1, 1, 0)).m_60713_(CruiseBlocks.KUUIGOSU_WOOD.log().get()), "the saw took another wood touching the trunk");
        // Wear of 3 for 4 logs gone: the test expects one wear for each of the 3 logs the saw took
        // beyond the one broken.
        assertEquals(3, saw.m_41773_(), "the saw was not worn once for each of the 3 logs it took");
    }

    @Test
    void aGameOakLogGivesItselfAndTheWoodsmansSecondLog() {
        BlockPos log = Creatures.stand(300).m_7918_(0, 0, 2);
        Profession lumberjack = CruiseProfessions.LUMBERJACK.get();
        Creatures.level(lumberjack, 25);
        try {
            // The talents are taken in this order and each must succeed.
            for (String node : List.of("swing_1", "strong_arm", "second_log_1", "more_logs", "second_log_2"))
                assertTrue(AkumaTalents.take(PLAYER, lumberjack, node), "the Lumberjack's talent " + node + " could not be taken");
            int logs = 0;
            // a second log falls at 0.14 x 1.25 a fell: 80 fells give one but once in millions
            for (int i = 0; i < 80; i++) {
                // A fresh axe is given every round, and the trunk is rebuilt at the same spot
                // before each fell.
                PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.WOODSMANS_AXE.get()));
                fell(trunk(log, Blocks.f_49999_, true));
                for (ItemEntity item : Creatures.loose(log, 2)) {
                    // Only oak log stacks are counted, and every drop near the log is handled
                    // before the next round.
                    if (item.m_32055_().m_150930_(Blocks.f_49999_.m_5456_())) logs += item.m_32055_().m_41613_();
                    item.m_146870_();
                }
                // logs > i after round i means each fell so far gave at least one log: after the
                // first round, i = 0, at least 1.
                assertTrue(logs > i, "a felled oak log of the game gave no log");
            }
            // 80 fells that each gave at least one log reach exactly 80, so more than 80 proves at
            // least one second log fell.
            assertTrue(logs > 80, "80 oak logs felled with the woodsman's talents gave no second log");
        } finally {
            // The talents are reset even on failure, so later tests on the shared player start
            // without them.
            AkumaTalents.reset(PLAYER, lumberjack);
        }
    }
}
