package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.ProfessionDrops;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.navigation.SoundingLeadItem;
import com.garrezo.inocruise.util.CruiseDrops;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The fish of the cloud sea.
 *
 * <p>Three fish live there: the Lovely Angel, the Sky Fish and the Giant Sky
 * Fish. Their entries answer to Sky Island; without it they live nowhere.
 * Where Sky Island is present they are caught in the cloud sea of Skypiea at
 * their declared chances, by Fisher level and hook depth, and the sounding
 * lead measures the cloud as it measures water.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class SkypieaFishingGameTests {

    private static final String FLOOR = "empty";
    private static final String SKY_ISLAND = "inosky";
    /**
     * Built from names alone, so these keys exist whether Sky Island is loaded or not.
     */
    private static final TagKey<Biome> CLOUD_SEA = TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation(SKY_ISLAND, "is_cloud_sea"));
    private static final ResourceKey<Level> SKYPIEA =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(SKY_ISLAND, "skypiea"));

    private SkypieaFishingGameTests() {}

    /**
     * Selected by tag, not by item, so the altitude entries of the same fish stay out.
     */
    private static java.util.List<FishingEntry> cloudEntries() {
        return FishingTable.INSTANCE.getEntries().stream()
                .filter(entry -> entry.biomeTags().contains(CLOUD_SEA))
                .toList();
    }

    /**
     * The cloud sea has exactly three entries, each tied to the cloud sea tag
     * alone, at the declared chance, depth and Fisher level, and each matches
     * the altitude entry of the same fish except for a higher chance.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theCloudSeaHasTheGamesThreeFish(GameTestHelper helper) {
        java.util.List<FishingEntry> cloud = cloudEntries();

        // Tied to the cloud sea alone: no biome ids, a single tag, not lava, and nothing summoned.
        helper.m_246336_(
                cloud.size() == 3
                        && cloud.stream().allMatch(entry -> entry.biomeIds().isEmpty()
                                && entry.biomeTags().size() == 1
                                && !entry.lava()
                                && entry.summons() == null),
                "the cloud sea's entries: " + cloud.stream().map(FishingEntry::id).toList());

        // Each triple is {chance, min depth, min Fisher level}; depth and level are cast back to
        // int. Chances compare exactly because both sides come from the same float literals.
        Map<Item, float[]> expected = Map.of(
                CruiseItems.LOVELY_ANGEL.get(), new float[] {0.15f, 1, 26},
                CruiseItems.SKY_FISH.get(), new float[] {0.12f, 3, 38},
                CruiseItems.GIANT_SKY_FISH.get(), new float[] {0.05f, 5, 44});
        for (FishingEntry entry : cloud) {
            float[] want = expected.get(entry.item());
            helper.m_246336_(
                    want != null
                            && entry.chance() == want[0]
                            && entry.minDepth() == (int) want[1]
                            && entry.minLevel() == (int) want[2],
                    entry.id() + ": " + entry.chance() + " from " + entry.minDepth() + " deep at Fisher "
                            + entry.minLevel());

            // the same fish's entry at altitude 150 shares its stats
            FishingEntry aloft = FishingTable.INSTANCE.getEntries().stream()
                    .filter(other -> other.item() == entry.item() && other.minY() == 150)
                    .findFirst().orElseThrow();
            helper.m_246336_(
                    aloft.xp() == entry.xp()
                            && aloft.firstCatchXp() == entry.firstCatchXp()
                            && aloft.minLevel() == entry.minLevel()
                            && aloft.minSize() == entry.minSize()
                            && aloft.maxSize() == entry.maxSize()
                            && aloft.chance() < entry.chance(),
                    entry.id() + " is not the fish of " + aloft.id());
        }
        helper.m_177412_();
    }

    /**
     * Without Sky Island the cloud sea's entries live nowhere: the three fish
     * are listed only where they still live, no biome at any altitude bites
     * on a cloud sea entry, and the Sky Fish of the altitude stays.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void withoutSkyIslandTheCloudSeaSleeps(GameTestHelper helper) {
        MinecraftServer server = helper.m_177100_().m_7654_();
        boolean skyIsland = ModList.get().isLoaded(SKY_ISLAND);
        java.util.List<FishingEntry> cloud = cloudEntries();
        // Counted over the whole table; without Sky Island it must be the table size less the
        // three cloud entries.
        long living = FishingTable.INSTANCE.getEntries().stream()
                .filter(entry -> entry.livesSomewhere(server))
                .count();

        // each fish is listed among the fishing drops once per place it lives
        for (Item fish : java.util.List.<FishItem>of(
                CruiseItems.LOVELY_ANGEL.get(), CruiseItems.SKY_FISH.get(), CruiseItems.GIANT_SKY_FISH.get())) {
            long listed = ProfessionDrops.build(server).stream()
                    .filter(drop -> drop.category().equals(CruiseDrops.FISHING)
                            && drop.outputs().stream().anyMatch(out -> out.stack().m_150930_(fish)))
                    .count();
            long places = FishingTable.INSTANCE.getEntries().stream()
                    .filter(entry -> entry.item() == fish && entry.livesSomewhere(server))
                    .count();
            helper.m_246336_(
                    listed == places && places == (fish == CruiseItems.LOVELY_ANGEL.get() ? 2 : 1) + (skyIsland ? 1 : 0),
                    fish + " is listed " + listed + " times and lives in " + places + " places");
        }

        // With Sky Island the test ends here; the biome sweep below runs only without it.
        if (skyIsland) {
            helper.m_246336_(
                    cloud.stream().allMatch(entry -> entry.livesSomewhere(server)),
                    "with Sky Island, the cloud sea's fish sleep");
            LogUtils.getLogger().info("[skypiea] Sky Island is loaded: the cloud sea's entries are awake");
            helper.m_177412_();
            return;
        }

        helper.m_246336_(
                cloud.stream().noneMatch(entry -> entry.livesSomewhere(server))
                        && living == FishingTable.INSTANCE.getEntries().size() - 3,
                "without Sky Island, a fish of the cloud sea lives somewhere");

        // no biome, low or high, bites on a cloud sea entry
        for (Holder.Reference<Biome> biome : server.m_206579_().m_175515_(Registries.f_256952_)
                .m_203611_().toList()) {
            for (FishingEntry entry : cloud) {
                helper.m_246336_(
                        !entry.matches(biome, 30, 67) && !entry.matches(biome, 30, 200),
                        entry.id() + " bites in " + biome.m_205785_().m_135782_());
            }
        }

        // the Sky Fish of the altitude does not depend on Sky Island
        helper.m_246336_(
                FishingTable.INSTANCE.getEntries().stream()
                        .anyMatch(entry -> entry.item() == CruiseItems.SKY_FISH.get() && entry.minY() == 150
                                && entry.livesSomewhere(server)),
                "the Sky Fish of the altitude is gone");
        LogUtils.getLogger().info("[skypiea] Sky Island is not loaded: the cloud sea's entries sleep");
        helper.m_177412_();
    }

    /**
     * Fishing a deep column of Skypiea's cloud sea: 6000 seeded casts land
     * the three fish at their declared shares, a Fisher of 25 lands nothing,
     * only the Lovely Angel bites at level 37 or one block deep, and the
     * sounding lead measures the cloud as it measures water.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 1200)
    public static void theCloudSeaIsFished(GameTestHelper helper) {
        // Ends as a pass, so runs without Sky Island do not fail here.
        if (!ModList.get().isLoaded(SKY_ISLAND)) {
            // without Sky Island Skypiea is no dimension of this world;
            // withoutSkyIslandTheCloudSeaSleeps covers that case
            helper.m_177412_();
            return;
        }

        MinecraftServer server = helper.m_177100_().m_7654_();
        ServerLevel skypiea = server.m_129880_(SKYPIEA);
        helper.m_246336_(skypiea != null, "Sky Island is loaded and Skypiea is no dimension of this world");

        // search rings around the origin, four points a ring, for a column
        // whose biome is cloud sea at its centre and at two corners 48 blocks
        // away, then walk down to its top fluid block and keep it if at
        // least 6 deep
        BlockPos surface = null;
        search:
        for (int ring = 0; ring < 40; ring++) {
            for (int side = 0; side < 4; side++) {
                int x = ((side == 0) ? 1 : side == 1 ? -1 : 0) * ring * 96;
                int z = ((side == 2) ? 1 : side == 3 ? -1 : 0) * ring * 96;
                // The centre and two diagonal corners 48 blocks off must all be cloud sea, so the
                // column is not at an edge.
                if (!(skypiea.m_204166_(new BlockPos(x, 67, z)).m_203656_(CLOUD_SEA)
                        && skypiea.m_204166_(new BlockPos(x + 48, 67, z + 48)).m_203656_(CLOUD_SEA)
                        && skypiea.m_204166_(new BlockPos(x - 48, 67, z - 48)).m_203656_(CLOUD_SEA))) {
                    continue;
                }
                // The chunk is loaded before its fluid is read. x >> 4 gives the chunk coordinate,
                // e.g. -96 >> 4 = -6.
                skypiea.m_6325_(x >> 4, z >> 4);
                // Scanned from the top down. The loop stops at the first fluid block, deep enough
                // or not, so only the topmost fluid is ever kept.
                for (int y = skypiea.m_151558_() - 1; y > skypiea.m_141937_(); y--) {
                    FluidState fluid = skypiea.m_6425_(new BlockPos(x, y, z));
                    if (fluid.m_76178_()) {
                        continue;
                    }
                    if (FishingTable.hookDepth(skypiea, new BlockPos(x, y, z)) >= 6) {
                        surface = new BlockPos(x, y, z);
                    }
                    break;
                }
                if (surface != null) {
                    break search;
                }
            }
        }
        helper.m_246336_(surface != null, "no deep column of the cloud sea was found in Skypiea");

        FluidState sea = skypiea.m_6425_(surface);
        int depth = FishingTable.hookDepth(skypiea, surface);
        // The cloud is neither water nor lava and has no water depth. Its hook depth of at least 6
        // still counts.
        helper.m_246336_(
                !sea.m_205070_(FluidTags.f_13131_) && !sea.m_205070_(FluidTags.f_13132_)
                        && FishingTable.waterDepth(skypiea, surface) == 0
                        && depth >= 6,
                "the cloud sea at " + surface + ": water " + sea.m_205070_(FluidTags.f_13131_)
                        + ", " + depth + " deep");

        // 6000 seeded casts at level 50: each of the three fish at its share,
        // and no other fish
        RandomSource random = RandomSource.m_216335_(446);
        Map<ResourceLocation, Integer> landed = new HashMap<>();
        int casts = 6000;
        for (int i = 0; i < casts; i++) {
            // Level 50 clears every minimum level (26, 38, 44), so the share depends on chance
            // alone.
            FishingEntry bit = FishingTable.INSTANCE.pick(skypiea, surface, random, 1.0f, 50);
            if (bit != null) {
                landed.merge(bit.id(), 1, Integer::sum);
            }
        }
        java.util.List<FishingEntry> cloud = cloudEntries();
        helper.m_246336_(
                landed.size() == 3 && cloud.stream().allMatch(entry -> landed.containsKey(entry.id())),
                "a Fisher of 50 lands in the cloud sea: " + landed);
        for (FishingEntry entry : cloud) {
            double share = landed.get(entry.id()) / (double) casts;
            helper.m_246336_(Math.abs(share - entry.chance()) < 0.02,
                    entry.id() + " bit " + share + " of the time, not " + entry.chance());
        }

        // under level 26 nothing in the cloud sea bites
        helper.m_246336_(
                FishingTable.INSTANCE.pick(skypiea, surface, RandomSource.m_216335_(1), 100.0f, 25) == null,
                "a Fisher of 25 lands a fish of the cloud sea");

        // at level 37 only the Lovely Angel is open
        for (int i = 0; i < 200; i++) {
            // 37 meets the Lovely Angel's 26 but not 38 or 44. Every one of the 200 casts must
            // land it, none may come back empty.
            FishingEntry bit = FishingTable.INSTANCE.pick(skypiea, surface, random, 100.0f, 37);
            helper.m_246336_(
                    bit != null && bit.item() == CruiseItems.LOVELY_ANGEL.get(),
                    "a Fisher of 37 lands " + (bit == null ? "nothing" : bit.id()));
        }

        // one block of cloud under the hook: only the Lovely Angel is deep enough
        BlockPos shallow = surface.m_6625_(depth - 1);
        helper.m_246336_(FishingTable.hookDepth(skypiea, shallow) == 1,
                "the last block of cloud is " + FishingTable.hookDepth(skypiea, shallow) + " deep");
        for (int i = 0; i < 200; i++) {
            FishingEntry bit = FishingTable.INSTANCE.pick(skypiea, shallow, random, 100.0f, 50);
            helper.m_246336_(
                    bit != null && bit.item() == CruiseItems.LOVELY_ANGEL.get(),
                    "one block deep, a Fisher of 50 lands " + (bit == null ? "nothing" : bit.id()));
        }

        // the sounding lead finds the same surface from above and below and
        // measures the same depth
        helper.m_246336_(
                SoundingLeadItem.depth(skypiea, surface) == depth
                        && surface.equals(SoundingLeadItem.waterUnder(skypiea, surface.m_6630_(2)))
                        && surface.equals(SoundingLeadItem.waterUnder(skypiea, surface.m_6625_(2))),
                "the lead in the cloud sea: " + SoundingLeadItem.waterUnder(skypiea, surface.m_6630_(2))
                        + ", " + SoundingLeadItem.depth(skypiea, surface) + " deep");

        LogUtils.getLogger().info(
                "[skypiea] the cloud sea at {} is {} deep; 6000 casts landed {}", surface, depth, landed);
        helper.m_177412_();
    }
}
