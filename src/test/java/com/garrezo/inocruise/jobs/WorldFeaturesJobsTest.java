// Jobs of the mod's world features as data names them: saplings grow into the trees their growers name, the placed features reach the biomes by Forge's biome modifiers, and the boulder and the Adam tree place their blocks.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.GiantTreeFeature;
import com.garrezo.inocruise.init.CruiseBlocks;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import org.junit.jupiter.api.Test;

class WorldFeaturesJobsTest {
    /**
     * Each test works at its own offset from this spot (tree roots along x, the boulder 20 and the
     * Adam tree 60 along z), so no test's blocks reach another's.
     */
    private static final BlockPos AT = Jobs.spot(-1500);

    /**
     * The same key serves to look up a placed feature in the registry and to match it among a
     * biome's feature holders.
     */
    private static ResourceKey<PlacedFeature> placed(String name) {
        return ResourceKey.m_135785_(Registries.f_256988_, new ResourceLocation("inocruise", name));
    }

    private static long count(BlockPos from, BlockPos to, Block block) {
        return BlockPos.m_121990_(from, to).filter(p -> LEVEL.m_8055_(p).m_60713_(block)).count();
    }

    /**
     * Every position in the box gets the same block state, which is the block the hollow check
     * below expects inside the Adam trunk.
     */
    private static void empty(BlockPos from, BlockPos to) {
        BlockPos.m_121990_(from, to).forEach(p -> LEVEL.m_46597_(p, Blocks.f_50016_.m_49966_()));
    }

    @Test
    void saplingsGrowOnRandomTicksIntoTheTreesTheirGrowersName() {
        // Roots sit at x offsets 0, 16 and 32, while each cleared box reaches 7 blocks each way,
        // so neighbouring boxes (-7 to 7, then 9 to 23) never overlap.
        List<FruitTree> trees = List.of(CruiseBlocks.RED_FRUIT_TREE, CruiseBlocks.RUBBER_FRUIT_TREE, CruiseBlocks.PALM);
        for (int i = 0; i < trees.size(); i++) {
            FruitTree tree = trees.get(i);
            BlockPos root = AT.m_7918_(i * 16, 0, 0);
            empty(root.m_7918_(-7, 0, -7), root.m_7918_(7, 15, 7));
            // The palm gets a different ground block from the other two trees.
            LEVEL.m_46597_(root.m_7495_(), (tree == CruiseBlocks.PALM ? Blocks.f_49992_ : Blocks.f_50440_).m_49966_());
            LEVEL.m_46597_(root, tree.sapling().get().m_49966_());
            // A new random with seed 5 for each tree makes every sapling's run repeat exactly.
            RandomSource random = RandomSource.m_216335_(5L);
            // Ticks stop as soon as the root is no longer the sapling, and after 400 at most.
            for (int tick = 0; tick < 400 && LEVEL.m_8055_(root).m_60713_(tree.sapling().get()); tick++)
                LEVEL.m_8055_(root).m_222972_(LEVEL, root, random);
            // The root passes if it is neither air nor still the sapling, so any other block there
            // counts as grown.
            assertFalse(LEVEL.m_8055_(root).m_60795_() || LEVEL.m_8055_(root).m_60713_(tree.sapling().get()),
                    tree.sapling().getId() + " did not grow: " + LEVEL.m_8055_(root));
            // Leaves are counted from one block above the root up to 15 blocks high.
            assertTrue(count(root.m_7918_(-7, 1, -7), root.m_7918_(7, 15, 7), tree.leaves().get()) > 0,
                    tree.sapling().getId() + " grew no leaves of its own");
            // Clearing starts one block lower than before, so the ground block goes too.
            empty(root.m_7918_(-7, -1, -7), root.m_7918_(7, 15, 7));
        }
    }

    @Test
    void theBiomeModifiersPutThePlacedFeaturesInTheirBiomesSteps() {
        PlacedFeature boulder = LEVEL.m_9598_().m_175515_(Registries.f_256988_).m_6246_(placed("boulder"));
        PlacedFeature adam = LEVEL.m_9598_().m_175515_(Registries.f_256988_).m_6246_(placed("adam_tree"));
        // A null check comes first, so a missing registry entry fails with this message.
        assertTrue(adam != null && adam.f_191775_().m_203334_().f_65378_() instanceof GiantTreeFeature.Config,
                "the Adam tree's placed feature is not the giant tree");
        var biomes = LEVEL.m_9598_().m_175515_(Registries.f_256952_);
        Biome beach = biomes.m_6246_(Biomes.f_48217_);
        assertTrue(beach.m_47536_().m_186658_(boulder), "the beach has no boulders");
        // A biome's feature list holds one holder set per generation step, in the order of the
        // step's ordinal, so this checks that the boulder is registered in that one step and not
        // merely somewhere in the biome.
        assertTrue(beach.m_47536_().m_47818_().get(GenerationStep.Decoration.LOCAL_MODIFICATIONS.ordinal()).m_203614_()
                .anyMatch(h -> h.m_203565_(placed("boulder"))), "the boulder is not in its step");
        // Village road clearing may sit in any step of the plains.
        assertTrue(biomes.m_6246_(Biomes.f_48202_).m_47536_().m_47818_().stream().flatMap(step -> step.m_203614_())
                .anyMatch(h -> h.m_203565_(placed("village_road_clearing"))), "the plains do not clear village roads");
        assertFalse(biomes.m_6246_(Biomes.f_48174_).m_47536_().m_186658_(boulder), "boulders in the ocean");
    }

    @Test
    void theBoulderAndTheAdamTreePlaceTheirBlocks() {
        BlockPos rock = AT.m_7918_(0, 0, 20);
        Jobs.clear(rock, 3);
        LEVEL.m_46597_(rock.m_7495_(), Blocks.f_49992_.m_49966_());
        Holder<ConfiguredFeature<?, ?>> boulder = LEVEL.m_9598_().m_175515_(Registries.f_256988_).m_6246_(placed("boulder")).f_191775_();
        // The boulder's configured feature is placed straight at the rock position with seed 3,
        // skipping the placement rules, and must report success.
        assertTrue(boulder.m_203334_().m_224953_(LEVEL, LEVEL.m_7726_().m_8481_(), RandomSource.m_216335_(3L), rock));
        assertTrue(LEVEL.m_8055_(rock).m_60713_(CruiseBlocks.EXPLOSIVE_ROCK.get()), "no explosive rock at the boulder");
        Jobs.clear(rock, 3);

        // The tree's foot is 30 blocks above AT and 60 along z, away from the boulder's spot.
        BlockPos foot = AT.m_7918_(0, 30, 60);
        empty(foot.m_7918_(-16, 0, -16), foot.m_7918_(16, 80, 16));
        // An 11 by 11 grass floor lies one block under the foot, inside the 33 by 81 by 33 box
        // emptied just above.
        BlockPos.m_121990_(foot.m_7918_(-5, -1, -5), foot.m_7918_(5, -1, 5)).forEach(p -> LEVEL.m_46597_(p, Blocks.f_50440_.m_49966_()));
        ConfiguredFeature<?, ?> adam = LEVEL.m_9598_().m_175515_(Registries.f_256988_).m_6246_(placed("adam_tree")).f_191775_().m_203334_();
        assertTrue(adam.m_224953_(LEVEL, LEVEL.m_7726_().m_8481_(), RandomSource.m_216335_(9L), foot), "the Adam tree did not grow");
        // Logs are counted within 9 blocks of the foot and up to 60 high; leaves use the whole
        // emptied box, 16 each way and 80 high.
        long logs = count(foot.m_7918_(-9, 0, -9), foot.m_7918_(9, 60, 9), CruiseBlocks.ADAM_WOOD.log().get());
        long leaves = count(foot.m_7918_(-16, 0, -16), foot.m_7918_(16, 80, 16), CruiseBlocks.ADAM_TREE.leaves().get());
        // The giant tree must have more than 1000 logs and between 2000 and 6000 leaves.
        assertTrue(logs > 1000 && leaves >= 2000 && leaves <= 6000, logs + " Adam logs and " + leaves + " leaves");
        // The block 12 above the foot must be the block that empty fills with, so the trunk has a
        // hollow inside.
        assertEquals(Blocks.f_50016_, LEVEL.m_8055_(foot.m_6630_(12)).m_60734_(), "the Adam is not hollow");
        // Clearing starts one block below the foot, so the grass floor is removed too.
        empty(foot.m_7918_(-16, -1, -16), foot.m_7918_(16, 80, 16));
    }
}
