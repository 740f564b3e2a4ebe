// Jobs of tools and seeds in the player's hand: an axe used on a palm log strips it; seeds are sown on farmland, never on stone; an iron ore gives its find and Miner XP to a pickaxe but nothing to a stick; the Miner's speed talents quicken a pickaxe on stone.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import org.junit.jupiter.api.Test;

class ToolUseJobsTest {
    @Test
    void anAxeUsedOnAPalmLogStripsItAlongItsAxis() {
        BlockPos log = Creatures.stand(520).m_7918_(0, 0, 2);
        // The log is set on the X axis, so the check below shows the axis carried over to the
        // stripped log.
        LEVEL.m_46597_(log, CruiseBlocks.PALM_WOOD.log().get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
        ItemStack axe = new ItemStack(Items.f_42386_);
        Creatures.useOn(log, axe);
        assertEquals(CruiseBlocks.PALM_WOOD.strippedLog().get(), LEVEL.m_8055_(log).m_60734_(), "the axe did not strip the palm log");
        assertEquals(Direction.Axis.X, LEVEL.m_8055_(log).m_61143_(RotatedPillarBlock.f_55923_), "the stripped log lost its axis");
        // A damage of 1 shows that the axe wore once from a single strip.
        assertEquals(1, axe.m_41773_(), "the axe did not wear");
    }

    @Test
    void seedsAreSownOnFarmlandButNotOnStone() {
        BlockPos at = Creatures.stand(540);
        Item seeds = CruiseBlocks.BITTER_GRASS.produce().get();
        Creatures.level(CruiseProfessions.FARMER.get(), 5);
        BlockPos stone = at.m_7918_(0, -1, 2);
        // Four seeds are used on stone; the count must stay at 4 and nothing may appear above.
        Creatures.useOn(stone, new ItemStack(seeds, 4));
        assertTrue(LEVEL.m_8055_(stone.m_7494_()).m_60795_(), "seeds were sown on stone");
        assertEquals(4, PLAYER.m_21205_().m_41613_(), "seeds sown on stone were spent");
        // The stone is replaced with the block the test treats as farmland, and the same held
        // stack is used again.
        LEVEL.m_46597_(stone, Blocks.f_50093_.m_49966_());
        Creatures.useOn(stone, PLAYER.m_21205_());
        assertEquals(CruiseBlocks.BITTER_GRASS.crop().get(), LEVEL.m_8055_(stone.m_7494_()).m_60734_(), "seeds were not sown on farmland");
    }

    /** The player breaks an iron ore in front of him with the tool; returns the Miner XP it paid. */
    private static long mineIron(BlockPos at, Item tool) {
        BlockPos ore = at.m_7918_(0, 0, 2);
        LEVEL.m_46597_(ore, Blocks.f_49996_.m_49966_());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(tool));
        // The baseline is read right before the break, so the returned difference is this ore's
        // pay only.
        long before = Creatures.xp(CruiseProfessions.MINER.get());
        PLAYER.f_8941_.m_9280_(ore);
        return Creatures.xp(CruiseProfessions.MINER.get()) - before;
    }

    @Test
    void anIronOreGivesNothingToAStickAndItsFindToAPickaxe() {
        BlockPos at = Creatures.stand(560);
        Creatures.level(CruiseProfessions.MINER.get(), 5);
        // The stick goes first, so an empty loose(at, 5) shows that nothing dropped. mineIron sets
        // a fresh ore each time for the pickaxe run.
        assertEquals(0, mineIron(at, Items.f_42398_), "a stick earned Miner XP from an iron ore");
        assertTrue(Creatures.loose(at, 5).isEmpty(), "a stick harvested an iron ore");
        assertTrue(mineIron(at, Items.f_42385_) > 0, "a pickaxe earned no Miner XP from an iron ore");
        assertTrue(Creatures.loose(at, 5).stream().map(ItemEntity::m_32055_).anyMatch(s -> s.m_150930_(Items.f_151050_)), "a pickaxe found no raw iron");
    }

    @Test
    void theMinersSpeedTalentsQuickenAPickaxeOnStone() {
        Creatures.stand(580);
        Profession miner = CruiseProfessions.MINER.get();
        int level = AkumaProfessions.getLevel(PLAYER, miner);
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42385_));
        // The plain speed is read before the level and the talents change.
        float plain = PLAYER.getDigSpeed(Blocks.f_50069_.m_49966_(), null);
        Creatures.level(miner, 30);
        try {
            // The three talents are taken in this order, and && stops at the first one refused.
            assertTrue(AkumaTalents.take(PLAYER, miner, "finds_1") && AkumaTalents.take(PLAYER, miner, "keen_pick")
                    && AkumaTalents.take(PLAYER, miner, "speed_1"), "the Miner's speed talent could not be taken");
            // The speed talent must raise the dig speed by 5 %: a plain 6.0 would become 6.3.
            assertEquals(plain * 1.05F, PLAYER.getDigSpeed(Blocks.f_50069_.m_49966_(), null), 1.0E-4F, "the speed talent did not quicken the pickaxe on stone");
        } finally {
            // The finally block resets the talents and the saved level even when an assertion
            // fails.
            AkumaTalents.reset(PLAYER, miner);
            AkumaProfessions.setLevel(PLAYER, miner, level);
        }
    }
}
