package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.bestiary.Bestiary;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.entities.HullModule;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseCreativeTabs;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.navigation.BarometerItem;
import com.garrezo.inocruise.navigation.BiomeGroup;
import com.garrezo.inocruise.navigation.EternalPoseItem;
import com.garrezo.inocruise.navigation.LogBook;
import com.garrezo.inocruise.navigation.LogPoseItem;
import com.garrezo.inocruise.navigation.Navigation;
import com.garrezo.inocruise.navigation.SeaChartItem;
import com.garrezo.inocruise.navigation.StructureGroup;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.Tags;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    @GameTest(m_177046_ = "empty", m_177042_ = 20 * 20)
    public static void theNavigatorFindsTheWay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        RegistryAccess access = level.m_9598_();

        // The Chart Table and the Log Pose belong to the Navigator.
        helper.m_246336_(CruiseBlocks.CHART_TABLE.get().getProfession() == CruiseProfessions.NAVIGATOR.get()
						&& CruiseBlocks.CHART_TABLE.get().getRecipeType() == CruiseRecipes.CHARTING.get()
						&& CruiseCreativeTabs.Category.of(CruiseBlocks.CHART_TABLE.get().m_5456_()) == CruiseCreativeTabs.Category.NAVIGATION
						&& CruiseCreativeTabs.Category.of(CruiseItems.LOG_POSE.get()) == CruiseCreativeTabs.Category.NAVIGATION,
                "the Chart Table or the instruments are not the Navigator's");
        helper.m_246336_(CruiseGameTests.class.getResource("/assets/inocruise/textures/gui/profession/navigator.png") != null,
                "the Navigator has no icon");

        // The Log Pose and the Barometer are charted at levels 1 and 20.
        Map<Item, Integer> charted = new HashMap<>();
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            if (recipe.m_6671_() != CruiseRecipes.CHARTING.get()) {
                continue;
            }
            // Every CHARTING recipe is cast to ProfessionRecipe, so any other class under that
            // type throws here. A second recipe for the same item overwrites the first level.
            charted.put(recipe.m_8043_(access).m_41720_(), ((ProfessionRecipe) recipe).getLevel());
        }
        helper.m_246336_(Integer.valueOf(1).equals(charted.get(CruiseItems.LOG_POSE.get()))
						&& Integer.valueOf(20).equals(charted.get(CruiseItems.BAROMETER.get())),
                "the Log Pose and the Barometer are not made at 1 and 20: " + charted);

        // The helmsman's hand climbs the ladder, and the ceiling stays above it.
        IntFunction<ServerPlayer> navigator = lvl -> {
            ServerPlayer player = player(helper);
            if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
                AkumaProfessions.choose(player, CruiseProfessions.NAVIGATOR.get());
            }
            AkumaProfessions.setLevel(player, CruiseProfessions.NAVIGATOR.get(), lvl);
            AkumaTalents.settle(player);
            return player;
        };
        // These are exact float comparisons, so helmFactor has to produce the very float the
        // literals 1.01F and 1.02F stand for.
        helper.m_246336_(Navigation.helmFactor(navigator.apply(1)) == 1.0F
                        && Navigation.helmFactor(navigator.apply(10)) == 1.01F
                        && Navigation.helmFactor(navigator.apply(40)) == 1.02F,
                "the helmsman's hand is not his perks'");
        float fastest = HullBoatEntity.Hull.KUUIGOSU.speed() * HullModule.MASTER_SAIL.sailSpeed();
        // 1.075 must sit at or above the fastest hull and sail product but within 0.01 of it.
        // Faster boats, or a lower ceiling, fail this check.
        helper.m_246336_(1.075F >= fastest && 1.075F <= fastest + 0.01F,
                "the ceiling 1.075 is not just above the fastest boat's " + fastest);

        // The rare lands open last: a level 1 Navigator cycles through three kinds only.
        BiomeGroup first = BiomeGroup.next(null, 1);
        int opened = 0;
        BiomeGroup group = first;
        do {
            opened++;
            helper.m_246336_(group.level() <= 1, group + " opened to a level 1 Navigator");
            group = BiomeGroup.next(group, 1);
        } while (group != first);
        // The loop ends only when the cycle returns to the first kind, so next must come back to
        // it for level 1 and never return null, or the loop never stops or fails on group.level().
        helper.m_246336_(opened == 3 && BiomeGroup.next(BiomeGroup.MUSHROOM_FIELDS, 100) == BiomeGroup.ICE_SPIKES,
                "a level 1 Navigator can set " + opened + " kinds, or the rare ones are out of order");

        // The Log Pose settles on the first of these lands found within 2400 blocks and points at it.
        ItemStack pose = new ItemStack(CruiseItems.LOG_POSE.get());
        BlockPos found = null;
        // The lands are tried in this order and the first one found wins. found stays null only if
        // none lies within 2400 blocks.
        for (BiomeGroup group1 : List.of(BiomeGroup.PLAINS, BiomeGroup.FOREST, BiomeGroup.BEACH)) {
            found = LogPoseItem.set(level, pose, group1, helper.m_177449_(BlockPos.f_121853_), 2400);
            if (found != null) {
                helper.m_246336_(LogPoseItem.group(pose) == group1 && LogPoseItem.target(pose) != null
								&& LogPoseItem.target(pose).m_122646_().equals(found),
                        "the Log Pose found a " + group1 + " and does not point at it");
                break;
            }
        }
        helper.m_246336_(found != null, "no plains, forest or beach within 2 400 blocks of the test");

        // The barometer names the weather under its own translation keys.
        Component forecast = BarometerItem.forecast(level);
        // Only the key's prefix is checked, so any weather the barometer reports passes.
        helper.m_246336_(forecast.m_214077_() instanceof TranslatableContents words
                        && words.m_237508_().startsWith("inocruise.barometer."),
                "the Barometer said " + forecast.getString());

        // A new land pays its XP once, and a tenth of the world's lands pays the first tier.
        ServerPlayer explorer = navigator.apply(5);
        long xp = AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get());
        List<ResourceLocation> lands = LogBook.biomes(level.m_7654_());
        // The discover loop below indexes lands by position, so the list must be long enough for
        // it.
        helper.m_246336_(lands.size() > 20, "the world has only " + lands.size() + " lands for the log book");
        helper.m_246336_(LogBook.discover(explorer, lands.get(0)) && !LogBook.discover(explorer, lands.get(0))
						&& AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get()) - xp == 25L,
                "a new land did not pay its XP once");
        long belly = AkumaCurrency.get(explorer, Currency.BELLY);
        // Starting at 1 because lands.get(0) was discovered above, so exactly
        // Bestiary.needed(lands.size(), 0) lands are discovered in total.
        for (int i = 1; i < Bestiary.needed(lands.size(), 0); i++) {
            LogBook.discover(explorer, lands.get(i));
        }
        helper.m_246336_(LogBook.tiersPaid(explorer) == 1
                        && AkumaCurrency.get(explorer, Currency.BELLY) - belly == Bestiary.TIER_BELLY[0],
                "a tenth of the world's lands did not pay the first tier");

        // A chunk pays once per world; its neighbour and the same spot in the next region
        // count as new chunks.
        long before = AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get());
        ResourceKey<Level> overworld = Level.f_46428_;
        ResourceKey<Level> nether = Level.f_46429_;
        ChunkPos here = new ChunkPos(-100001, 70031);
        ChunkPos neighbour = new ChunkPos(-100000, 70031);
        // This is 32 chunks east of here, so it has the same x modulo 32 but lies in the next
        // 32-chunk block. It must still count as a new chunk.
        ChunkPos sameBitNextRegion = new ChunkPos(-99969, 70031);
        // Order matters: here is charted once in the overworld before its repeat, and the nether
        // entry uses the same ChunkPos to show the dimension is part of the key.
        helper.m_246336_(Navigation.explored(explorer, overworld, here)
						&& !Navigation.explored(explorer, overworld, here)
						&& Navigation.explored(explorer, overworld, neighbour)
						&& Navigation.explored(explorer, overworld, sameBitNextRegion)
						&& Navigation.explored(explorer, nether, here)
						&& !Navigation.explored(explorer, nether, here),
                "a chunk was not charted once, or a neighbour, the next region or another world was taken for it");
        // Four explored calls returned true above (here, neighbour, next region, and here in the
        // nether), so each new chunk pays 2 XP: 4 × 2 = 8.
        helper.m_246336_(AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get()) - before == 8L,
                "four new chunks did not pay 8 XP");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20 * 20)
    public static void theNavigatorChartsTheSeas(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        RegistryAccess access = level.m_9598_();
        IntFunction<ServerPlayer> navigator = lvl -> {
            ServerPlayer player = player(helper);
            if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO) {
                AkumaProfessions.choose(player, CruiseProfessions.NAVIGATOR.get());
            }
            AkumaProfessions.setLevel(player, CruiseProfessions.NAVIGATOR.get(), lvl);
            return player;
        };

        Map<Item, Integer> charted = new HashMap<>();
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            if (recipe.m_6671_() != CruiseRecipes.CHARTING.get()) {
                continue;
            }
            charted.put(recipe.m_8043_(access).m_41720_(), ((ProfessionRecipe) recipe).getLevel());
        }
        helper.m_246336_(Integer.valueOf(30).equals(charted.get(CruiseItems.SEA_CHART.get()))
						&& Integer.valueOf(50).equals(charted.get(CruiseItems.ETERNAL_POSE.get()))
						&& CruiseCreativeTabs.Category.of(CruiseItems.SEA_CHART.get()) == CruiseCreativeTabs.Category.NAVIGATION
						&& CruiseCreativeTabs.Category.of(CruiseItems.ETERNAL_POSE.get()) == CruiseCreativeTabs.Category.NAVIGATION,
                "the Sea Chart and the Eternal Pose are not the Navigator's, at 30 and 50: " + charted);

        // Every kind of the Sea Chart holds at least one structure.
        Registry<Structure> structures = access.m_175515_(Registries.f_256944_);
        for (StructureGroup group : StructureGroup.values()) {
            // A missing tag counts as 0 structures, so it fails the check instead of throwing.
            int held = structures.m_203431_(group.tag()).map(HolderSet.ListBacked::m_203632_).orElse(0);
            helper.m_246336_(held > 0, "the Sea Chart's kind " + group.key() + " holds no structure");
        }
        int opened = 0;
        // Here the loop ends on VILLAGE rather than on the first kind, so next(null, 30) has to
        // start the cycle there for the count of 5 to hold.
        StructureGroup group = StructureGroup.next(null, 30);
        do {
            opened++;
            helper.m_246336_(group.level() <= 30, group + " opened to a level 30 Navigator");
            group = StructureGroup.next(group, 30);
        } while (group != StructureGroup.VILLAGE);
        // next(null, 29) being null means no structure kind opens below level 30, matching the Sea
        // Chart's recipe level.
        helper.m_246336_(opened == 5 && StructureGroup.next(null, 29) == null
						&& StructureGroup.next(StructureGroup.ANCIENT_CITY, 100) == StructureGroup.STRONGHOLD,
                "a level 30 Navigator can chart " + opened + " kinds, or the rarest are out of order");

        // Using a blank chart turns it to the next kind; a drawn chart is a filled map marked
        // at the place.
        ServerPlayer mapper = navigator.apply(30);
        // A stack of 4 checks that turning a blank chart changes its kind without using any up.
        mapper.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SEA_CHART.get(), 4));
        CruiseItems.SEA_CHART.get().m_7203_(level, mapper, InteractionHand.MAIN_HAND);
        StructureGroup first = SeaChartItem.group(mapper.m_21205_());
        CruiseItems.SEA_CHART.get().m_7203_(level, mapper, InteractionHand.MAIN_HAND);
        helper.m_246336_(first == StructureGroup.VILLAGE
						&& SeaChartItem.group(mapper.m_21205_()) == StructureGroup.SHIPWRECK
						&& mapper.m_21205_().m_41613_() == 4,
                "a blank chart did not turn from villages to shipwrecks");
        BlockPos place = helper.m_177449_(new BlockPos(900, 0, -700));
        ItemStack map = SeaChartItem.draw(level, StructureGroup.MARINE_FORTRESS, place);
        // 10 is the compound tag type
        ListTag marks = map.m_41783_() == null ? new ListTag() : map.m_41783_().m_128437_("Decorations", 10);
        helper.m_246336_(map.m_150930_(Items.f_42573_) && marks.size() == 1
						&& (int) marks.m_128728_(0).m_128459_("x") == place.m_123341_()
						&& (int) marks.m_128728_(0).m_128459_("z") == place.m_123343_()
						&& MapItem.m_42853_(map, level) != null,
                "a drawn chart is not a map marked at the place: " + marks);

        // Calibrating takes one Eternal Pose off the stack and binds it to where the player
        // stands, in his world, for 40 XP.
        ServerPlayer calibrator = navigator.apply(50);
        calibrator.m_150109_().m_6211_();
        calibrator.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.ETERNAL_POSE.get(), 3));
        long xp = AkumaProfessions.getXp(calibrator, CruiseProfessions.NAVIGATOR.get());
        CruiseItems.ETERNAL_POSE.get().m_7203_(level, calibrator, InteractionHand.MAIN_HAND);
        ItemStack calibrated = ItemStack.f_41583_;
        // This keeps the last stack with a target. The main-hand stack must stay unbound at 2, so
        // the bound pose has to land elsewhere in the inventory.
        for (ItemStack stack : calibrator.m_150109_().f_35974_) {
            if (EternalPoseItem.target(stack) != null) {
                calibrated = stack;
            }
        }
        helper.m_246336_(calibrator.m_21205_().m_41613_() == 2
						&& EternalPoseItem.target(calibrator.m_21205_()) == null
						&& !calibrated.m_41619_() && calibrated.m_41613_() == 1
						&& EternalPoseItem.target(calibrated).m_122646_().equals(calibrator.m_20183_())
						&& EternalPoseItem.target(calibrated).m_122640_() == level.m_46472_()
						&& AkumaProfessions.getXp(calibrator, CruiseProfessions.NAVIGATOR.get()) - xp == 40L,
                "an Eternal Pose was not calibrated one off the stack, where he stood, for its XP");

        // A calibrated pose keeps its place when used again elsewhere, and its place has a name.
        BlockPos kept = EternalPoseItem.target(calibrated).m_122646_();
        // Moving 40 blocks along x before using it again shows a calibrated pose keeps its first
        // target.
        calibrator.m_6021_(calibrator.m_20185_() + 40.0, calibrator.m_20186_(), calibrator.m_20189_());
        calibrator.m_21008_(InteractionHand.MAIN_HAND, calibrated);
        CruiseItems.ETERNAL_POSE.get().m_7203_(level, calibrator, InteractionHand.MAIN_HAND);
        // The name is expected to be a translatable key other than the "somewhere" fallback.
        helper.m_246336_(EternalPoseItem.target(calibrator.m_21205_()).m_122646_().equals(kept)
						&& EternalPoseItem.placeName(calibrated).m_214077_() instanceof TranslatableContents named
						&& !named.m_237508_().equals("inocruise.eternal_pose.somewhere"),
                "a calibrated Eternal Pose was set again, or has no name");

        // The log book's places hold chosen structures, not every variant of them.
        List<ResourceLocation> places = LogBook.places(level.m_7654_());
        // Chosen entries are present, while villages by variant and some vanilla structures are
        // expected to be left out.
        helper.m_246336_(places.contains(new ResourceLocation("mineminenomi", "marine/large_base"))
						&& places.contains(new ResourceLocation("minecraft", "pillager_outpost"))
						&& places.contains(new ResourceLocation("inocruise", "village"))
						&& !places.contains(new ResourceLocation("minecraft", "village_plains"))
						&& !places.contains(new ResourceLocation("minecraft", "buried_treasure"))
						&& !places.contains(new ResourceLocation("minecraft", "fortress")),
                "the log book's places are wrong: " + places);
        // A structure of another namespace gets its readable text from the last path segment:
        // ruins/big_old_tower becomes "Big Old Tower", split on underscores, each word
        // capitalised.
        helper.m_246336_(LogBook.placeName(new ResourceLocation("othermod", "ruins/big_old_tower")).m_214077_()
						instanceof TranslatableContents other && "Big Old Tower".equals(other.m_264577_()),
                "another mod's structure is not given a readable name");

        // A new place pays 50 XP once, and the places pay their own tiers, apart from the lands.
        ServerPlayer explorer = navigator.apply(40);
        long before = AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get());
        LogBook.Section PLACES = LogBook.Section.PLACES;
        helper.m_246336_(LogBook.discover(explorer, PLACES, places.get(0))
						&& !LogBook.discover(explorer, PLACES, places.get(0))
						&& AkumaProfessions.getXp(explorer, CruiseProfessions.NAVIGATOR.get()) - before == 50L,
                "a new place did not pay its XP once");
        long belly = AkumaCurrency.get(explorer, Currency.BELLY);
        // Together with places.get(0) above, this discovers exactly Bestiary.needed(places.size(),
        // 0) places.
        for (int i = 1; i < Bestiary.needed(places.size(), 0); i++) {
            LogBook.discover(explorer, PLACES, places.get(i));
        }
        // The places tier is counted apart from the lands: the lands tier stays 0, and
        // seen(explorer) stays empty.
        helper.m_246336_(LogBook.tiersPaid(explorer, PLACES) == 1 && LogBook.tiersPaid(explorer, LogBook.Section.LANDS) == 0
						&& AkumaCurrency.get(explorer, Currency.BELLY) - belly == Bestiary.TIER_BELLY[0]
						&& LogBook.seen(explorer).isEmpty(),
                "a tenth of the places did not pay their own first tier, or wrote in the lands");

        // Every biome tagged as a swamp or a desert is one the Log Pose can find.
        Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
        // Every biome in the swamp and desert tags has to be accepted by the group's matcher, or
        // that biome cannot be found.
        for (Holder<Biome> tagged : biomes.m_206058_(Tags.Biomes.IS_SWAMP)) {
            helper.m_246336_(BiomeGroup.SWAMP.matcher().test(tagged), tagged + " is a swamp the Log Pose cannot find");
        }
        for (Holder<Biome> tagged : biomes.m_206058_(Tags.Biomes.IS_DESERT)) {
            helper.m_246336_(BiomeGroup.DESERT.matcher().test(tagged), tagged + " is a desert the Log Pose cannot find");
        }

        helper.m_177412_();
    }
}
