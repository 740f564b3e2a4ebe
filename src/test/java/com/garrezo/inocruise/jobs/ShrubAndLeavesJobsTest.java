// Jobs of ShrubStemBlock and FruitLeavesBlock: the Rubber Fruit shrub grows on its own stem, and fruit leaves decay only away from wood.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.farming.FruitLeavesBlock;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.ShrubFeature;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseWorldFeatures;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import org.junit.jupiter.api.Test;

class ShrubAndLeavesJobsTest {
    private static final BlockPos AT = Jobs.spot(500);

    /**
     * The box reaches three blocks each way on x and z and eight up on y, from the root's height;
     * every part of the shrub must fall inside it to be counted.
     */
    private static long count(BlockPos root, net.minecraft.world.level.block.Block block) {
        return BlockPos.m_121990_(root.m_7918_(-3, 0, -3), root.m_7918_(3, 8, 3)).filter(p -> LEVEL.m_8055_(p).m_60713_(block)).count();
    }

    /**
     * Builds a shrub config from the rubber tree's stem, leaves and fruit with the numbers 2 and
     * 4, then runs the SHRUB feature at the root. A fixed seed makes the same shrub grow on every
     * run; the place result is returned.
     */
    private static boolean grows(BlockPos root, long seed) {
        FruitTree rubber = CruiseBlocks.RUBBER_FRUIT_TREE;
        ShrubFeature.Config config = new ShrubFeature.Config(CruiseBlocks.RUBBER_STEM.get().m_49966_(),
                rubber.leaves().get().m_49966_(), rubber.fruit().get().m_49966_(), 2, 4);
        return CruiseWorldFeatures.SHRUB.get().m_142674_(new FeaturePlaceContext<>(Optional.empty(), LEVEL,
                LEVEL.m_7726_().m_8481_(), RandomSource.m_216335_(seed), root, config));
    }

    @Test
    void theRubberFruitShrubStandsOnItsStemAndKeepsItsLeaves() {
        Jobs.clear(AT, 8);
        // Dirt is set right under the root, so the first grow has ground to stand on.
        LEVEL.m_46597_(AT.m_7495_(), Blocks.f_50493_.m_49966_());
        assertTrue(grows(AT, 7L), "the shrub did not grow on dirt");
        assertTrue(LEVEL.m_8055_(AT).m_60713_(CruiseBlocks.RUBBER_STEM.get()), "the shrub does not stand on its stem");
        FruitLeavesBlock leaves = CruiseBlocks.RUBBER_FRUIT_TREE.leaves().get();
        // With seed 7 the shrub must have exactly two leaves and one fruit inside the counting
        // box.
        assertEquals(2, count(AT, leaves), "the shrub has not two leaves");
        assertEquals(1, count(AT, CruiseBlocks.RUBBER_FRUIT_TREE.fruit().get()), "the shrub has not one fruit");
        // Counting from AT raised by 5 covers heights 5 to 13, so zero stems and leaves there
        // means nothing of the shrub reaches five blocks up.
        assertEquals(0, count(AT.m_6630_(5), CruiseBlocks.RUBBER_STEM.get()) + count(AT.m_6630_(5), leaves), "the shrub grew into a tree");
        // its leaves are within reach of the stem: a random tick leaves them be
        BlockPos.m_121990_(AT.m_7918_(-3, 0, -3), AT.m_7918_(3, 8, 3)).filter(p -> LEVEL.m_8055_(p).m_60713_(leaves)).map(BlockPos::m_7949_)
                .toList().forEach(p -> LEVEL.m_8055_(p).m_222972_(LEVEL, p, LEVEL.f_46441_));
        // One random tick on each leaf's position must leave both leaves in place.
        assertEquals(2, count(AT, leaves), "the shrub's leaves decayed beside their stem");

        // The second grow uses the same seed 7 as the first, so only the missing ground differs
        // between the two runs.
        Jobs.clear(AT, 8);
        assertFalse(grows(AT, 7L), "a shrub grew over thin air");
        // No stem anywhere in the box: a failed placement leaves no part of the shrub behind.
        assertEquals(0, count(AT, CruiseBlocks.RUBBER_STEM.get()));
    }

    @Test
    void fruitLeavesDecayOnlyOutOfReachOfWoodAndUnplaced() {
        BlockPos pos = AT.m_7918_(20, 0, 0);
        // Each tree but PALM is tried in the same spot, and each state overwrites the one before.
        for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
            if (tree == CruiseBlocks.PALM) continue; // palm leaves hang on their own rule
            BlockState leaf = tree.leaves().get().m_49966_();
            String name = tree.leaves().getId().toString();
            // The two states are the ones the assertion message calls near wood and placed by
            // hand; after one random tick each must still be this tree's leaves.
            for (BlockState state : new BlockState[] { leaf.m_61124_(LeavesBlock.f_54418_, 1), leaf.m_61124_(LeavesBlock.f_54418_, 7).m_61124_(LeavesBlock.f_54419_, true) }) {
                LEVEL.m_46597_(pos, state);
                LEVEL.m_8055_(pos).m_222972_(LEVEL, pos, LEVEL.f_46441_);
                assertTrue(LEVEL.m_8055_(pos).m_60713_(tree.leaves().get()), name + " near wood or placed by hand decayed");
            }
            // This state keeps the distance of 7 but sets the second property to false; it is the
            // only state in the loop that must decay.
            LEVEL.m_46597_(pos, leaf.m_61124_(LeavesBlock.f_54418_, 7).m_61124_(LeavesBlock.f_54419_, false));
            LEVEL.m_8055_(pos).m_222972_(LEVEL, pos, LEVEL.f_46441_);
            // Decay is checked after a single tick on the level's own random, so these leaves must
            // decay on any tick, not just by chance.
            assertTrue(LEVEL.m_8055_(pos).m_60795_(), name + " out of reach of any wood did not decay");
        }
    }
}
