// Job of the specimen case: a caught creature goes from the hand into the case, an empty hand takes it back, breaking the case drops it; other items and a full case leave it as it is.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.hunting.SpecimenCaseEntity;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SpecimenCaseJobsTest {
    /** The player right-clicks the top of the block at pos holding the stack, as the game's use packet does. */
    private static InteractionResult use(BlockPos pos, ItemStack held) {
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, held);
        return PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    @Test
    void aCaughtMoleIsShownInTheCaseTakenBackAndDroppedWhenTheCaseBreaks() {
        BlockPos at = Creatures.stand(60).m_7918_(0, -1, 2);
        use(at, new ItemStack(CruiseBlocks.SPECIMEN_CASE.get()));
        BlockPos kase = at.m_7494_();
        assertTrue(LEVEL.m_7702_(kase) instanceof SpecimenCaseEntity, "the specimen case was not placed");
        SpecimenCaseEntity entity = (SpecimenCaseEntity) LEVEL.m_7702_(kase);

        ItemStack moles = new ItemStack(CruiseItems.MOLE.get(), 2);
        assertEquals(InteractionResult.CONSUME, use(kase, moles));
        assertEquals(1, moles.m_41613_(), "the case did not take one mole from the hand");
        assertTrue(entity.getSpecimen().m_150930_(CruiseItems.MOLE.get()), "the case does not hold the mole");
        use(kase, new ItemStack(CruiseItems.SEAGULL.get()));
        assertTrue(entity.getSpecimen().m_150930_(CruiseItems.MOLE.get()), "a full case swapped its mole for a gull");

        assertEquals(InteractionResult.CONSUME, use(kase, ItemStack.f_41583_));
        assertTrue(entity.getSpecimen().m_41619_() && PLAYER.m_150109_().m_18947_(CruiseItems.MOLE.get()) == 1,
                "an empty hand did not take the mole back");

        assertEquals(InteractionResult.PASS, use(kase, new ItemStack(Items.f_42386_)), "an item that is no creature went in");
        assertTrue(entity.getSpecimen().m_41619_());

        use(kase, moles);
        LEVEL.m_46961_(kase, false);
        assertTrue(Creatures.loose(kase, 2).stream().anyMatch(e -> e.m_32055_().m_150930_(CruiseItems.MOLE.get())),
                "breaking the case did not drop its mole");
    }
}
