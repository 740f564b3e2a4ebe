// Job of the Star's Core: a Miner of 50 mines it with a diamond pickaxe and is paid; an iron pickaxe makes no progress.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class StarCoreJobsTest {
    @Test
    void aMinerOfFiftyMinesTheCoreWithADiamondPickaxeAndIsPaid() {
        BlockPos core = Creatures.stand(-1480).m_7918_(0, 0, 2);
        LEVEL.m_46597_(core, CruiseBlocks.STAR_CORE.get().m_49966_());
        // The Miner level is saved and set back at the end, so later tests do not run at level 50.
        int was = AkumaProfessions.getLevel(PLAYER, CruiseProfessions.MINER.get());
        // Creatures.level returns the XP baseline used at the end.
        long before = Creatures.level(CruiseProfessions.MINER.get(), 50);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        // The iron pickaxe must make exactly 0 progress on the core, not just a little.
        assertEquals(0F, LEVEL.m_8055_(core).m_60625_(PLAYER, LEVEL, core), "an iron pickaxe makes progress on the core");
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42390_));
        // With the diamond pickaxe any progress above 0 passes before the block is broken.
        assertTrue(LEVEL.m_8055_(core).m_60625_(PLAYER, LEVEL, core) > 0F, "a diamond pickaxe makes no progress on the core");
        PLAYER.f_8941_.m_9280_(core);
        assertEquals(Blocks.f_50016_, LEVEL.m_8055_(core).m_60734_(), "the core was not broken");
        // Only a gain is required, not a set amount.
        assertTrue(Creatures.xp(CruiseProfessions.MINER.get()) > before, "breaking the core paid the Miner nothing");
        Creatures.level(CruiseProfessions.MINER.get(), was);
        // The inventory is cleared along with the level restore, so what this test left there does
        // not reach later tests.
        PLAYER.m_150109_().m_6211_();
    }
}
