// Job of the mining table: a Miner breaking a block the table lists is paid its xp at the Miner's pace; a creative break pays nothing.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class MiningJobsTest {
    /** The player breaks an iron ore in front of him with an iron pickaxe; returns the Miner XP it paid. */
    private static long mine(BlockPos at) {
        BlockPos ore = at.m_7918_(0, 0, 2);
        LEVEL.m_46597_(ore, Blocks.f_49996_.m_49966_());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        long before = Creatures.xp(CruiseProfessions.MINER.get());
        PLAYER.f_8941_.m_9280_(ore);
        assertEquals(Blocks.f_50016_, LEVEL.m_8055_(ore).m_60734_(), "the ore was not broken");
        return Creatures.xp(CruiseProfessions.MINER.get()) - before;
    }

    @Test
    void aMinerBreakingAnIronOreIsPaidTheTablesXpAtHisPace() {
        BlockPos at = Creatures.stand(180);
        Creatures.level(CruiseProfessions.MINER.get(), 5);
        assertEquals(14, mine(at), "an iron ore (4 xp at the Miner's pace of 3.5) did not pay 14");
        PLAYER.m_143403_(GameType.CREATIVE);
        assertEquals(0, mine(at), "an ore broken in creative paid the Miner");
    }
}
