/*
 * Game tests for where the Golden Fruit tree's three placed features generate, checked against
 * whether the Sky Island mod (namespace inosky) is loaded. The first test reads each placement's
 * modifier list from the placed-feature registry. It then uses grownIn to find which biomes list
 * each feature, and checks those biomes against biome tags and the Upper Yard heights biome. The
 * second test runs only with Sky Island loaded. It locates the heights biome in the Skypiea
 * dimension, scans the surrounding chunks block by block for tree feet and fruit, and checks where
 * each tree stands. The two tests share only the constant keys and the mod id.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.farming.MinHeightFilter;
import com.garrezo.inocruise.farming.ModAbsentFilter;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The Golden Fruit tree takes the Upper Yard when there is an Upper Yard.
 *
 * <p>The Overworld placements give way to Sky Island when that mod is loaded and keep their
 * height; the Upper Yard's placement asks for neither.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SkypieaGoldenFruitGameTests {

    private static final String FLOOR = "empty";
    private static final String SKY_ISLAND = "inosky";

    /**
     * Both keys are in the inosky namespace; HEIGHTS serves as a search target and also as the one
     * biome the Upper Yard placement is allowed to reach.
     */
    private static final ResourceKey<Biome> HEIGHTS = ResourceKey.m_135785_(Registries.f_256952_,
        new ResourceLocation(SKY_ISLAND, "upper_yard_heights"));
    private static final ResourceKey<Level> SKYPIEA = ResourceKey.m_135785_(Registries.f_256858_,
        new ResourceLocation(SKY_ISLAND, "skypiea"));

    private SkypieaGoldenFruitGameTests() {}

    /**
     * Every placement checked here is in the inocruise namespace, so only the path differs between
     * calls.
     */
    private static ResourceKey<PlacedFeature> placed(String path) {
        return ResourceKey.m_135785_(Registries.f_256988_,
            new ResourceLocation("inocruise", path));
    }

    /** The biomes whose placement list the feature appears in, whatever step holds it. */
    private static List<ResourceLocation> grownIn(MinecraftServer server, ResourceKey<PlacedFeature> feature) {
        // Walks every biome in the server's biome registry, and for each one every generation step
        // of its feature list. A biome is added once if any step holds the feature, so the result
        // has no duplicates and follows registry order. An empty list means no biome generates the
        // feature.
        List<ResourceLocation> biomes = new ArrayList<>();
        server.m_206579_().m_175515_(Registries.f_256952_).m_203611_().forEach(holder -> {
            if (holder.m_203334_().m_47536_().m_47818_().stream()
                    .anyMatch(step -> step.m_203614_().anyMatch(held -> held.m_203565_(feature)))) {
                biomes.add(holder.m_205785_().m_135782_());
            }
        });
        return biomes;
    }

    /**
     * Checks how the tree is placed with whatever mods are loaded, and in which biomes each
     * placement ends up.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theGoldenFruitGrowsOnTheSkyIslandWhenThereIsOne(GameTestHelper helper) {
        MinecraftServer server = helper.m_177100_().m_7654_();
        // Decides which of the two endings below runs: without Sky Island the Upper Yard placement
        // must reach no biome, and with it exactly one.
        boolean skyIsland = ModList.get().isLoaded(SKY_ISLAND);

        // The filters themselves, cheaply: "minecraft" is always there and a made-up id never is.
        helper.m_246336_(
            new ModAbsentFilter(SKY_ISLAND).isAbsent() == !skyIsland
                && !new ModAbsentFilter("minecraft").isAbsent()
                && new ModAbsentFilter("no_such_mod_at_all").isAbsent(),
            "the filter does not tell a mod that is there from one that is not");

        Registry<PlacedFeature> features = server.m_206579_().m_175515_(Registries.f_256988_);
        for (String name : List.of("golden_fruit_tree_hills", "golden_fruit_tree_mountains")) {
            PlacedFeature overworld = features.m_123013_(placed(name));
            var modifiers = overworld.f_191776_();
            // The mod-absence filter must sit at index 0, ahead of every other modifier, and must
            // name Sky Island; the height filter may be anywhere in the list.
            helper.m_246336_(modifiers.get(0) instanceof ModAbsentFilter first
                    && first.mod().equals(SKY_ISLAND)
                    && modifiers.stream().anyMatch(modifier -> modifier instanceof MinHeightFilter),
                name + " does not give way to Sky Island first, or lost its height");
        }

        // The Upper Yard's placement is unconditional: its biome alone decides where it grows.
        PlacedFeature upperYard = features
            .m_123013_(placed("golden_fruit_tree_upper_yard"));
        helper.m_246336_(upperYard.f_191776_().stream().noneMatch(modifier -> modifier
                instanceof ModAbsentFilter || modifier instanceof MinHeightFilter),
            "the Upper Yard's placement asks for a height or for a mod's absence");

        // The Overworld placements grow only in hill and mountain biomes.
        List<ResourceLocation> hills = grownIn(server, placed("golden_fruit_tree_hills"));
        List<ResourceLocation> mountains = grownIn(server, placed("golden_fruit_tree_mountains"));
        Registry<Biome> biomes = server.m_206579_().m_175515_(Registries.f_256952_);
        // Both lists must be non-empty, so a placement that reaches no biome fails here instead of
        // passing the allMatch checks with nothing to test. Each hill biome must carry the first
        // tag and each mountain biome the second.
        helper.m_246336_(!hills.isEmpty() && !mountains.isEmpty()
                && hills.stream().allMatch(id -> biomes
                    .m_246971_(ResourceKey.m_135785_(Registries.f_256952_, id)).m_203656_(BiomeTags.f_207608_))
                && mountains.stream().allMatch(id -> biomes
                    .m_246971_(ResourceKey.m_135785_(Registries.f_256952_, id)).m_203656_(BiomeTags.f_207606_)),
            "the Overworld's placements are in " + hills + " and " + mountains);

        // Collected before the branch because both endings check it. The later comparison with a
        // one-element List.of fails if a second biome also holds this placement, as well as when
        // the heights biome is absent.
        List<ResourceLocation> yards = grownIn(server, placed("golden_fruit_tree_upper_yard"));
        // A failed check ends the test, so reaching the log line means the placement reached no
        // biome. Returning here skips the Sky Island check, which would fail on this empty list.
        if (!skyIsland) {
            helper.m_246336_(yards.isEmpty(),
                "without Sky Island the Upper Yard's trees grow in " + yards);
            LogUtils.getLogger().info("[golden] Sky Island is not loaded: the tree grows on the "
                    + "Overworld's {} hill and {} mountain biomes", hills.size(), mountains.size());
            helper.m_177412_();
            return;
        }

        // With Sky Island the Upper Yard's placement grows in the heights and nowhere else.
        helper.m_246336_(yards.equals(List.of(HEIGHTS.m_135782_())),
            "with Sky Island the Upper Yard's trees grow in " + yards);
        LogUtils.getLogger().info("[golden] Sky Island is loaded: the tree grows in {} and the "
                + "Overworld's placements give way", yards);
        helper.m_177412_();
    }

    /**
     * The heights have trees, and the trees have fruit.
     *
     * <p>Passes without looking when Sky Island is not loaded.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 2400)
    public static void goldenFruitTreesStandOnTheUpperYardsHeights(GameTestHelper helper) {
        // Without Sky Island neither the Skypiea dimension nor the heights biome exists to look
        // at, so the test passes at once.
        if (!ModList.get().isLoaded(SKY_ISLAND)) {
            helper.m_177412_();
            return;
        }

        MinecraftServer server = helper.m_177100_().m_7654_();
        ServerLevel skypiea = server.m_129880_(SKYPIEA);
        // A failed check ends the test, so the biome search below never runs on a missing level.
        helper.m_246336_(skypiea != null,
            "Sky Island is loaded and Skypiea is no dimension of this world");

        // Search up to 24 000 blocks from Skypiea's origin for the heights.
        Pair<BlockPos, Holder<Biome>> found = skypiea.m_215069_(
            biome -> biome.m_203565_(HEIGHTS), new BlockPos(0, 100, 0), 24000, 64, 32);
        helper.m_246336_(found != null,
            "no heights of the Upper Yard within 24 000 blocks of Skypiea's origin");

        // Reached only when the search found a point. The scan below reaches three chunks out from
        // it and judges each tree by its own biome, not by this point's.
        BlockPos centre = found.getFirst();

        // Scan every chunk within three chunks of the point the biome was found at.
        int reach = 3;
        Block log = CruiseBlocks.GOLDEN_FRUIT_WOOD.log().get();
        Block fruit = CruiseBlocks.GOLDEN_FRUIT_TREE.fruit().get();
        List<BlockPos> trees = new ArrayList<>();
        int fruits = 0;
        int chunks = 0;
        int high = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The shift by 4 floors to the chunk coordinate even for negatives. For example, a centre
        // at x = -37 gives chunk -3, so cx runs from -6 to 0, seven chunks; with z the same, the
        // scan covers 7 × 7 = 49 chunks.
        for (int cx = (centre.m_123341_() >> 4) - reach; cx <= (centre.m_123341_() >> 4) + reach; cx++) {
            for (int cz = (centre.m_123343_() >> 4) - reach; cz <= (centre.m_123343_() >> 4) + reach; cz++) {
                LevelChunk chunk = skypiea.m_6325_(cx, cz);
                chunks++;
                // Samples the chunk's middle column (local 8, 8) at the topmost block, skipping
                // leaves so a canopy does not lift the sample. The biome there decides whether the
                // chunk counts in high, which is only reported and never required.
                int top = chunk.m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 8, 8);
                if (skypiea.m_204166_(new BlockPos((cx << 4) + 8, top, (cz << 4) + 8)).m_203565_(HEIGHTS)) high++;
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = skypiea.m_141937_() + 1; y < skypiea.m_151558_(); y++) {
                            BlockState state = chunk.m_8055_(at.m_122178_((cx << 4) + x, y, (cz << 4) + z));
                            // Fruit is counted wherever it is found. A log counts as a tree only
                            // when the block under it is not the same log, so each trunk adds one
                            // foot position instead of one per log.
                            if (state.m_60713_(fruit)) {
                                fruits++;
                            } else if (state.m_60713_(log) && !chunk.m_8055_(at.m_7495_()).m_60713_(log)) {
                                // One tree, once: from its foot.
                                trees.add(at.m_7949_());
                            }
                        }
                    }
                }
            }
        }

        LogUtils.getLogger().info(
            "[golden] the heights around {}: {} Golden Fruit trees and {} fruit in {} chunks, {} of them on the heights",
            centre, trees.size(), fruits, chunks, high);

        // The number of sampled chunks on the heights goes into the message. It shows whether the
        // search landed at the biome's edge or whether trees simply failed to grow.
        helper.m_246336_(!trees.isEmpty(), "no Golden Fruit tree in " + chunks
            + " chunks around the heights at " + centre + " (" + high + " of them on the heights)");

        // Every tree stands on dirt, inside the heights.
        for (BlockPos foot : trees) {
            // Checks each foot through the level rather than the chunk. The block under the foot
            // must carry the block tag, and the foot's own biome must be the heights. The message
            // names the block and biome actually found, with ? when the biome has no key.
            helper.m_246336_(skypiea.m_8055_(foot.m_7495_()).m_204336_(BlockTags.f_144274_)
                    && skypiea.m_204166_(foot).m_203565_(HEIGHTS),
                "a Golden Fruit tree at " + foot + " stands on " + skypiea.m_8055_(foot.m_7495_()).m_60734_()
                    + " in " + skypiea.m_204166_(foot).m_203543_().map(key -> key.m_135782_().toString()).orElse("?"));
        }

        // At least one fruit grew somewhere in the scanned chunks.
        helper.m_246336_(fruits > 0,
            trees.size() + " Golden Fruit trees on the heights, and no fruit on them");

        helper.m_177412_();
    }
}
