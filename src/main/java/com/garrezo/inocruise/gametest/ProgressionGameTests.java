package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.gathering.ProfessionSeedsItem;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.ProfessionCurve;
import com.garrezo.akumalib.api.professions.ProfessionCurves;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.entities.MoleEntity;
import com.garrezo.inocruise.farming.Crop;
import com.garrezo.inocruise.farming.CruiseCropBlock;
import com.garrezo.inocruise.farming.FellingEvents;
import com.garrezo.inocruise.farming.FruitTree;
import com.garrezo.inocruise.farming.Harvest;
import com.garrezo.inocruise.farming.SownHarvest;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingEvents;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.hunting.BigGameTable;
import com.garrezo.inocruise.hunting.HuntingTable;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.mining.MiningEntry;
import com.garrezo.inocruise.mining.MiningEvents;
import com.garrezo.inocruise.mining.MiningTable;
import com.garrezo.inocruise.util.Pace;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.IntToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.RegistryObject;

/**
 * Game tests for the professions' progression: the pace each kind of work pays
 * at, that every trade reaches level 50 in 12 to 18 hours of work with no single
 * level taking more than an hour and a quarter, and that the Carpenter and the
 * Farmer get something new at least every five levels.
 * <p>
 * The numbers are read off the tables where they live, so a value changed in
 * data fails here, naming what broke.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class ProgressionGameTests {
	/**
	 * The structure every test here runs in; with template prefixes turned off, the name is used
	 * as it stands.
	 */
	private static final String FLOOR = "empty";

	/** The highest level the progression is checked up to. */
	private static final int BUILT_TO = 50;

	/** The fewest hours a trade may take from level 1 to 50. */
	private static final double LEAST_HOURS = 12.0;
	/** The most hours a trade may take from level 1 to 50. */
	private static final double MOST_HOURS = 18.0;
	/** The most hours any single level may take. */
	private static final double MOST_HOURS_A_LEVEL = 1.25;

	/** Bites in an hour of fishing. */
	private static final int BITES = 180;
	/** Captures in an hour of hunting with a net. */
	private static final int CAPTURES = 90;
	/** Big game kills in an hour. */
	private static final int KILLS = 30;
	/** Ores mined in an hour. */
	private static final int ORES = 300;
	/** Logs felled in an hour. */
	private static final int LOGS = 1030;
	private static final int CHUNKS = 1800;
	/** Ripe plants harvested in an hour. */
	private static final int PLANTS = 300;
	/** Items crafted in an hour. */
	private static final int CRAFTS = 60;

	/**
	 * The share of each ore among the ores mined in an hour, by its path in the
	 *   mod's namespace.
	 */
	private static final Map<String, Double> ORE_MIX = Map.of(
			"coal", 0.35, "copper", 0.20, "iron", 0.25, "redstone", 0.08,
			"gold", 0.05, "lapis", 0.03, "diamond", 0.04);

	/**
	 * One water to fish in. Its fields must match what FishingEntry.matches expects: the biome,
	 * the depth of the water and the height of the hook.
	 */
	private record Water(ResourceKey<Biome> biome, int depth, int y) {}

	/** The waters fished in: a biome, a depth of water and a height. */
	private static final List<Water> WATERS = List.of(
			new Water(Biomes.f_48208_, 2, 62),
			new Water(Biomes.f_48217_, 4, 62),
			new Water(Biomes.f_48166_, 8, 62),
			new Water(Biomes.f_48225_, 28, 62),
			new Water(Biomes.f_48172_, 28, 62),
			new Water(Biomes.f_48207_, 3, 62),
			new Water(Biomes.f_151785_, 2, 20));

	/** Creatures left out when counting the Hunter's captures. */
	private static final Set<String> SKY_CREATURES =
			Set.of("thunder_spider", "lightning_beetle", "rainbow_phoenix");

	/**
	 * Only static tests and helpers, so no instance is ever made.
	 */
	private ProgressionGameTests() {}

	/**
	 * The pace factors of the trades, and the share a crop pays as the Farmer
	 *   outgrows it.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void thePaceAndTheOldCrops(GameTestHelper helper) {
		// Each trade's pace scales the XP its work pays.
		helper.m_246336_(Pace.FISHER.paid(10) == 6 && Pace.HUNTER.paid(10) == 8
				&& Pace.MINER.paid(4) == 14 && Pace.FARMER.paid(10) == 5,
				"the factors: " + Pace.FISHER.paid(10) + ", " + Pace.HUNTER.paid(10)
						+ ", " + Pace.MINER.paid(4) + ", " + Pace.FARMER.paid(10));

		// Nothing pays nothing, and anything pays at least 1.
		helper.m_246336_(Pace.FISHER.paid(0) == 0 && Pace.FISHER.paid(1) == 1
				&& Pace.FARMER.paid(1) == 1, "nothing is paid for nothing, and 1 at the least for anything");

		// A crop pays in full up to ten levels above its own ...
		helper.m_246336_(Harvest.share(20, 20) == 1.0 && Harvest.share(20, 30) == 1.0,
				"a crop of his level does not pay in full");
		// ... then 5% less for every further level, down to a quarter ...
		helper.m_246336_(Math.abs(Harvest.share(20, 31) - 0.95) < 1e-9
				&& Math.abs(Harvest.share(20, 40) - 0.5) < 1e-9,
				"the falloff: " + Harvest.share(20, 31) + ", " + Harvest.share(20, 40));
		// 15 levels past the ten in full takes 75% off, so the share stops at 0.25. A crop 49
		// levels below gets the same quarter.
		helper.m_246336_(Harvest.share(20, 45) == 0.25 && Harvest.share(1, 50) == 0.25,
				"the floor");
		// ... so the Golden Fruit, of level 30, still pays half at 50.
		helper.m_246336_(Math.abs(Harvest.share(30, 50) - 0.5) < 1e-9,
				"the Golden Fruit at 50: " + Harvest.share(30, 50));

		// A harvest pays its XP at the Farmer's pace times that share, and at least 1.
		helper.m_246336_(Harvest.paid(25, 20, 30) == 13 && Harvest.paid(25, 20, 40) == 6
						&& Harvest.paid(25, 20, 50) == 3 && Harvest.paid(6, 1, 50) == 1,
				"a Wilted Carrot pays " + Harvest.paid(25, 20, 30) + ", "
						+ Harvest.paid(25, 20, 40) + ", " + Harvest.paid(25, 20, 50));

		// Reached only when every check above holds.
		helper.m_177412_();
	}

	/**
	 * What a Miner, a Hunter, a Fisher and a Farmer are paid for their work,
	 *   first finds included.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theWorkPaysAtItsPace(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		// The player and the ore below share the same relative spot, (2, 2, 2).
		ServerPlayer player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));

		// The test's player must be able to practise each of the four trades.
		for (RegistryObject<Profession> trade : List.of(
				CruiseProfessions.MINER, CruiseProfessions.HUNTER,
				CruiseProfessions.FISHER, CruiseProfessions.FARMER)) {
			// A player who cannot practise a trade would be paid nothing, and every sum below
			// would fail for that reason alone.
			helper.m_246336_(AkumaProfessions.canPractice(player, trade.get()),
					"the test's player cannot practise " + trade.getId());
		}

		// An iron ore pays a Miner 14.
		BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
		// Every payment is read as a difference in XP, so XP from the earlier steps does not
		// count.
		long before = AkumaProfessions.getXp(player, CruiseProfessions.MINER.get());
		MiningEvents.mined(level, at, Blocks.f_49996_.m_49966_(),
				player, new ItemStack(Items.f_42385_));
		long got = AkumaProfessions.getXp(player, CruiseProfessions.MINER.get()) - before;
		// 14 is the pace's answer on the ore's own XP, checked in full so the table and the factor
		// move together.
		helper.m_246336_(got == 14, "an iron ore paid a Miner " + got + ", not 14");

		// A mole pays 11 on every capture, and its first-capture bonus once.
		HuntingTable.Entry mole = HuntingTable.INSTANCE.get(CruiseEntities.MOLE.getId());
		// The entry's 14 is pinned here so that the 11 below is the Hunter's pace on it: 14 × 0.8
		// = 11.2, paid as 11.
		helper.m_246336_(mole != null && mole.xp() == 14 && mole.firstCaptureXp() > 0,
				"the mole's entry changed");
		before = AkumaProfessions.getXp(player, CruiseProfessions.HUNTER.get());
		// The first mole must be the player's first capture of one, or the bonus is not paid.
		MoleEntity first = helper.m_177168_(CruiseEntities.MOLE.get(), 2, 2, 2);
		helper.m_246336_(first.capture(player, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())),
				"the capture failed");
		got = AkumaProfessions.getXp(player, CruiseProfessions.HUNTER.get()) - before;
		helper.m_246336_(got == 11 + mole.firstCaptureXp(),
				"a first mole paid " + got + ", not 11 + " + mole.firstCaptureXp());
		before = AkumaProfessions.getXp(player, CruiseProfessions.HUNTER.get());
		// A fresh mole, so this capture is a second one and pays no bonus.
		MoleEntity second = helper.m_177168_(CruiseEntities.MOLE.get(), 2, 2, 2);
		helper.m_246336_(second.capture(player, new ItemStack(CruiseItems.BUG_CATCHER_NET.get())),
				"the second capture failed");
		got = AkumaProfessions.getXp(player, CruiseProfessions.HUNTER.get()) - before;
		helper.m_246336_(got == 11, "a second mole paid " + got + ", not 11");

		// The richest fish that summons nothing pays at the Fisher's pace, and its
		//   first-catch bonus once.
		FishingEntry fish = FishingTable.INSTANCE.getEntries().stream()
				.filter(entry -> entry.summons() == null)
				.max(Comparator.comparingLong(FishingEntry::xp)).orElseThrow();
		before = AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get());
		// The XP is passed in as the entry's own, so only the pace and the first-catch bonus come
		// between.
		FishingEvents.award(player, fish, fish.xp());
		got = AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get()) - before;
		// The second condition makes sure the Fisher's pace really cuts this fish's XP.
		helper.m_246336_(got == Pace.FISHER.paid(fish.xp()) + fish.firstCatchXp()
						&& Pace.FISHER.paid(fish.xp()) < fish.xp(),
				"a first " + fish.id() + " (" + fish.xp() + ") paid " + got);
		before = AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get());
		FishingEvents.award(player, fish, fish.xp());
		got = AkumaProfessions.getXp(player, CruiseProfessions.FISHER.get()) - before;
		helper.m_246336_(got == Pace.FISHER.paid(fish.xp()),
				"a second " + fish.id() + " paid " + got);

		// A new Farmer gets 3 for a Bitter Grass; at 40 the old crops pay less.
		helper.m_246336_(reap(helper, player, CruiseBlocks.BITTER_GRASS) == 3,
				"a Bitter Grass did not pay a new Farmer 3");
		// At 40, Bitter Grass (level 1) is at the quarter floor, 6 × 0.5 × 0.25 = 0.75, paid as 1.
		// The Wilted Carrot (level 20) pays half, 25 × 0.5 × 0.5 = 6.25, paid as 6 at the plainest
		// quality.
		AkumaProfessions.setLevel(player, CruiseProfessions.FARMER.get(), 40);
		long old = reap(helper, player, CruiseBlocks.BITTER_GRASS);
		long carrot = reap(helper, player, CruiseBlocks.WILTED_CARROT);
		// Judged against what any quality of the harvest may pay.
		helper.m_246336_(paysOneOf(old, 6, 1, 40) && paysOneOf(carrot, 25, 20, 40)
						&& old <= 2 && carrot >= 6 && carrot <= 9,
				"at 40 a Bitter Grass paid " + old + " and a Wilted Carrot " + carrot);

		// A ripe Golden Fruit picked by hand, hanging under persistent leaves.
		FruitTree tree = CruiseBlocks.GOLDEN_FRUIT_TREE;
		BlockPos fruitPos = new BlockPos(1, 3, 1);
		// Persistent leaves do not decay, so the fruit still hangs when it is picked.
		helper.m_177252_(fruitPos.m_7494_(), tree.leaves().get().m_49966_()
				.m_61124_(LeavesBlock.f_54419_, true));
		// Age 3 is the ripe stage this test picks at.
		helper.m_177252_(fruitPos, tree.fruit().get().m_49966_()
				.m_61124_(HangingFruitBlock.AGE, 3));
		BlockPos fruitAt = helper.m_177449_(fruitPos);
		before = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get());
		// Used from below, as a player reaching up to the fruit.
		level.m_8055_(fruitAt).m_60664_(level, player, InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.m_82512_(fruitAt), Direction.DOWN, fruitAt, false));
		got = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get()) - before;
		// One fruit or two, at any quality.
		helper.m_246336_(paysOneOf(got, 34, 30, 40) || paysOneOf(got, 68, 30, 40),
				"a Golden Fruit paid a Farmer of 40 " + got
						+ ", not 17 (34 for two) or what a Fine or a Superb one adds");

		// XP given outside a harvest is paid in full.
		before = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get());
		// Added straight to the trade, with no pace and no share, so it must arrive as 100.
		AkumaProfessions.addXp(player, CruiseProfessions.FARMER.get(), 100);
		got = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get()) - before;
		helper.m_246336_(got == 100, "100 Farmer XP given outside a harvest came to " + got);

		helper.m_177412_();
	}

	/** Whether this is what the harvest pays at any one of the qualities. */
	private static boolean paysOneOf(long paid, long xp, int plantLevel, int level) {
		// True if any quality's payment matches. The result cannot tell which quality was rolled.
		for (DishQuality quality : DishQuality.values()) {
			if (paid == Harvest.paid(xp, plantLevel, level, quality)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Breaks a ripe crop of this kind as the player and returns the Farmer XP it paid. Every call
	 * reaps at (3, 2, 3).
	 */
	private static long reap(GameTestHelper helper, ServerPlayer player, Crop crop) {
		ServerLevel level = helper.m_177100_();
		CruiseCropBlock block = crop.crop().get();
		BlockPos at = helper.m_177449_(new BlockPos(3, 2, 3));
		// The highest age, which is the ripe one.
		BlockState ripe = block.m_52289_(block.m_7419_());
		long before = AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get());
		block.m_6240_(level, player, at, ripe, null, ItemStack.f_41583_);
		return AkumaProfessions.getXp(player, CruiseProfessions.FARMER.get()) - before;
	}

	/**
	 * Every trade reaches level 50 within the allowed hours, and no level alone
	 *   takes too long.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void everyTradeReachesFiftyInAboutFifteenHours(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();

		// XP an hour on each trade's usual work, as a function of level.
		Map<String, IntToDoubleFunction> trades = new LinkedHashMap<>();
		// Each bench is measured by its own recipes, fetched once when the function is made.
		trades.put("Cook", crafting(level, CruiseRecipes.COOKING.get()));
		trades.put("Chemist", crafting(level, CruiseRecipes.CHEMISTRY.get()));
		trades.put("Blacksmith", crafting(level, CruiseRecipes.FORGING.get()));
		trades.put("Tailor", crafting(level, CruiseRecipes.TAILORING.get()));
		trades.put("Carpenter", crafting(level, CruiseRecipes.SHIPBUILDING.get()));
		trades.put("Inventor", crafting(level, CruiseRecipes.INVENTING.get()));
		trades.put("Fisher", fishing(level));
		trades.put("Hunter", ProgressionGameTests::hunting);
		trades.put("Miner", ProgressionGameTests::mining);
		// All trades are summed on the same curve below, so the Farmer is counted with the
		// orchards and without them.
		trades.put("Farmer", at -> farming(at, true));
		// The Farmer without the fruit trees.
		trades.put("Farmer (fields alone)", at -> farming(at, false));
		// The same for every level: 1030 burning wood logs an hour.
		trades.put("Lumberjack", at -> LOGS * FellingEvents.worth(
				CruiseBlocks.BURNING_WOOD.log().get().m_49966_()));
		// The Navigator is counted at a flat rate.
		trades.put("Navigator", at -> 3600.0);

		// Every trade is measured on the Cook's curve, so trades with other curves are judged as
		// if they shared it.
		ProfessionCurve curve = ProfessionCurves.get(CruiseProfessions.COOK.get());
		List<String> wrong = new ArrayList<>();
		StringBuilder table = new StringBuilder("hours of work from 1 to " + BUILT_TO + ":");

		for (Map.Entry<String, IntToDoubleFunction> trade : trades.entrySet()) {
			double hours = 0;
			double longest = 0;
			int slowest = 0;
			// Levels 1 to 49, so reaching level 50 takes 49 steps.
			for (int at = 1; at < BUILT_TO; at++) {
				double perHour = trade.getValue().applyAsDouble(at);
				if (perHour <= 0) {
					wrong.add(trade.getKey() + " has nothing to do at level " + at);
					// NaN fails every comparison, so the range checks below add nothing more. The
					// "nothing to do" line is that trade's only entry in the list.
					hours = Double.NaN;
					break;
				}
				// Hours for this level alone: the XP it needs over the XP an hour.
				double one = curve.xpForNextLevel(at) / perHour;
				hours += one;
				if (one > longest) {
					longest = one;
					slowest = at;
				}
			}
			// Locale.ROOT keeps the decimal point a dot in the log and in the failure message.
			table.append(String.format(Locale.ROOT, " %s %.1f (level %d: %.2f)",
					trade.getKey(), hours, slowest, longest));
			if (hours < LEAST_HOURS || hours > MOST_HOURS) {
				wrong.add(String.format(Locale.ROOT, "%s takes %.1f hours", trade.getKey(), hours));
			}
			// No single level may take longer than an hour and a quarter.
			if (longest > MOST_HOURS_A_LEVEL) {
				wrong.add(String.format(Locale.ROOT, "%s takes %.2f hours for level %d alone",
						trade.getKey(), longest, slowest));
			}
		}

		// Logged even when the test passes, so the hours can be read after each run.
		LogUtils.getLogger().info("[progression] {}", table);
		helper.m_246336_(wrong.isEmpty(), "out of the range of " + LEAST_HOURS + " to "
				+ MOST_HOURS + " hours: " + wrong + " - " + table);

		helper.m_177412_();
	}

	/**
	 * The Shipyard's recipes run from 1 to 50, with no gap of more than five levels.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theCarpenterNeverWaitsLong(GameTestHelper helper) {
		// Recipes above 50 are dropped and duplicate levels are merged, so the gaps are between
		// distinct levels up to 50.
		List<Integer> levels = helper.m_177100_().m_7465_()
				.m_44013_(CruiseRecipes.SHIPBUILDING.get()).stream()
				.map(ProfessionRecipe::getLevel).filter(level -> level <= BUILT_TO)
				.distinct().sorted().toList();

		// The empty check comes first, so get(0) is never called on an empty list.
		helper.m_246336_(!levels.isEmpty() && levels.get(0) == 1
						&& levels.get(levels.size() - 1) == BUILT_TO,
				"the Shipyard's recipes run from " + levels);
		// A gap of exactly five passes. From 1 to 6 is fine, from 1 to 7 is not.
		for (int i = 1; i < levels.size(); i++) {
			helper.m_246336_(levels.get(i) - levels.get(i - 1) <= 5,
					"nothing new at the Shipyard from " + levels.get(i - 1)
							+ " to " + levels.get(i) + ": " + levels);
		}
		// The first patterns come at 4, 7 and 13.
		helper.m_246336_(levels.contains(4) && levels.contains(7) && levels.contains(13),
				"the first patterns: " + levels);

		helper.m_177412_();
	}

	/** XP an hour at a bench: the best-paying recipe that needs no learning. */
	private static IntToDoubleFunction crafting(ServerLevel level, RecipeType<ProfessionRecipe> bench) {
		List<ProfessionRecipe> recipes =
				level.m_7465_().m_44013_(bench);
		// One craft a minute, at the best paying recipe open at this level. Recipes that must be
		// learned are left out. With none open the rate is 0, which the hours test reports.
		return at -> 60.0 * recipes.stream()
				.filter(recipe -> recipe.getLevel() <= at && !recipe.mustBeLearned())
				.mapToLong(recipe -> recipe.getXpFor(at)).max().orElse(0);
	}

	/** XP an hour of fishing in the best of the waters, each catch weighed by its chance. */
	private static IntToDoubleFunction fishing(ServerLevel level) {
		List<Holder<Biome>> biomes = new ArrayList<>();
		for (Water water : WATERS) {
			// The biomes are looked up once. The list keeps the order of WATERS, and the index
			// below depends on that.
			biomes.add(level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(water.biome()));
		}
		return at -> {
			double best = 0;
			for (int i = 0; i < WATERS.size(); i++) {
				Water water = WATERS.get(i);
				double chances = 0;
				double xp = 0;
				for (FishingEntry entry : FishingTable.INSTANCE.getEntries()) {
					if (entry.minLevel() <= at
							&& entry.matches(biomes.get(i), water.depth(), water.y())) {
						chances += entry.chance();
						xp += entry.chance() * Pace.FISHER.paid(entry.xp());
					}
				}
				// The catches are averaged by their chances. A total chance under 1 still divides
				// by 1, so the rest counts as bites that paid nothing. One catch at 0.5 paying 10
				// gives 5 a bite, not 10.
				best = Math.max(best, xp / Math.max(1.0, chances));
			}
			return BITES * best;
		};
	}

	/** XP an hour of hunting: the better of netting creatures or killing big game. */
	private static double hunting(int at) {
		// Captures: the average of the three best-paying creatures within reach.
		List<Long> paid = new ArrayList<>();
		for (Map.Entry<ResourceLocation, HuntingTable.Entry> entry
				: HuntingTable.INSTANCE.entries().entrySet()) {
			// Sky creatures are matched by path alone, in any namespace.
			if (entry.getValue().minLevel() <= at
					&& !SKY_CREATURES.contains(entry.getKey().m_135815_())) {
				paid.add(Pace.HUNTER.paid(entry.getValue().xp()));
			}
		}
		// Sorted from the best paying down, so the limit of 3 below keeps the three best.
		paid.sort(Comparator.<Long>reverseOrder());
		// With fewer than three in reach it averages those there are, and 0 with none.
		double captures = CAPTURES * paid.stream().limit(3).mapToLong(Long::longValue).average().orElse(0);

		// Kills: the average of the three best-paying big game within reach.
		List<Long> beasts = new ArrayList<>();
		for (BigGameTable.Entry beast : BigGameTable.INSTANCE.entries().values()) {
			if (beast.minLevel() <= at) {
				beasts.add(Pace.HUNTER.paid(beast.xp()));
			}
		}
		beasts.sort(Comparator.<Long>reverseOrder());
		double kills = KILLS * beasts.stream().limit(3).mapToLong(Long::longValue).average().orElse(0);

		// Only the better of the two kinds of hunting counts.
		return Math.max(captures, kills);
	}

	/** XP an hour of mining the ore mix, with the extra finds reached at this level. */
	private static double mining(int at) {
		double xp = 0;
		for (MiningEntry entry : MiningTable.INSTANCE.getEntries()) {
			// Only this mod's ores with a share in ORE_MIX count. The shares add up to 1.00, so xp
			// ends as the average worth of one ore.
			Double share = entry.id().m_135827_().equals("inocruise")
					? ORE_MIX.get(entry.id().m_135815_()) : null;
			if (share == null) {
				continue;
			}
			double ore = Pace.MINER.paid(entry.xp());
			for (MiningEntry.Find find : entry.finds()) {
				if (find.minLevel() <= at) {
					// Each find adds its XP at the Miner's pace, weighted by its chance, to every
					// ore of this kind.
					ore += find.chance() * Pace.MINER.paid(find.xp());
				}
			}
			xp += share * ore;
		}
		return ORES * xp;
	}

	/** XP an hour of farming at this level: the best crop, sown harvest or, with
	 *   orchards, fruit tree within reach. */
	private static double farming(int at, boolean orchards) {
		double best = 0;
		for (Crop crop : CruiseBlocks.CROPS) {
			if (crop.minLevel() <= at) {
				// Each crop pays at its own level's XP and at the share it keeps at this level, so
				// an old crop can lose to a newer one.
				best = Math.max(best, PLANTS * Harvest.paid(
						Crop.xpPerHarvest(crop.minLevel()), crop.minLevel(), at));
			}
		}
		for (SownHarvest sown : CruiseBlocks.SOWN_HARVESTS) {
			if (sown.minLevel() <= at) {
				// A sown harvest is reaped less often, by its slowness.
				best = Math.max(best, (double) PLANTS / sown.crop().get().getSlowness() * Harvest.paid(
						Crop.xpPerHarvest(sown.minLevel()), sown.minLevel(), at));
			}
		}
		// The trees are only weighed when orchards is true.
		for (FruitTree tree : CruiseBlocks.FRUIT_TREES) {
			if (orchards && tree.minLevel() <= at) {
				best = Math.max(best, PLANTS * Harvest.paid(
						FruitTree.xpPerFruit(tree.minLevel()), tree.minLevel(), at));
			}
		}
		// Scaled by the average XP factor of the harvest's qualities at this level.
		return best * Harvest.averageXpFactor(at);
	}

	/**
	 * A sown harvest grows about half as fast as a plain crop, as measured over
	 *   many random ticks.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void aSownHarvestGrowsHalfAsFast(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		// The same number of random ticks for both crops, so only their growth rates differ.
		int ticks = 20_000;

		int plain = grown(helper, new BlockPos(1, 2, 1),
				CruiseBlocks.CACTUS_PULP.crop().get(), ticks);
		int slow = grown(helper, new BlockPos(1, 2, 1),
				CruiseBlocks.CACTUS_FLOWER_CROP.crop().get(), ticks);

		// Math.max keeps a crop that never grew from dividing by zero.
		double ratio = (double) slow / Math.max(1, plain);
		// Over 400 plain growths, a 2% rate at the least, keeps chance from deciding the ratio.
		// The light level is printed because growth may depend on it.
		helper.m_246336_(plain > 400 && ratio > 0.40 && ratio < 0.60,
				"in " + ticks + " random ticks a Cactus Pulp grew " + plain
						+ " times and a Cactus Flower " + slow + " ("
						+ level.m_45524_(helper.m_177449_(new BlockPos(1, 2, 1)), 0) + " of light)");

		helper.m_177412_();
	}

	/**
	 * Counts how many of the given random ticks advanced a freshly planted crop.
	 */
	private static int grown(GameTestHelper helper, BlockPos at, CruiseCropBlock crop, int ticks) {
		ServerLevel level = helper.m_177100_();
		// Sets the block under the plot, then replants a young crop before every
		//   random tick and counts how often it grew.
		helper.m_177245_(at.m_7495_(), Blocks.f_49992_);
		BlockPos pos = helper.m_177449_(at);
		// Age 0: each tick starts from the same young state, so every count is one tick's chance
		// and growth never piles up.
		BlockState young = crop.m_52289_(0);
		int grown = 0;
		for (int i = 0; i < ticks; i++) {
			level.m_7731_(pos, young, 2);
			crop.m_213898_(young, level, pos, level.f_46441_);
			// The block is checked to still be this crop, so a crop that broke or changed is not
			// counted.
			if (level.m_8055_(pos).m_60713_(crop) && crop.m_52305_(level.m_8055_(pos)) > 0) {
				grown++;
			}
		}
		// Clears the plot, so the next call starts from an empty spot.
		level.m_7471_(pos, false);
		return grown;
	}

	/**
	 * The Farmer gets something new in every band of five levels, the sown harvests
	 *   sow their own crops and grow slower on the same soil, and no plant comes at a
	 *   higher level than the recipes that want it.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theFarmerAlwaysHasSomethingNew(GameTestHelper helper) {
		List<Integer> levels = new ArrayList<>();
		CruiseBlocks.CROPS.forEach(crop -> levels.add(crop.minLevel()));
		CruiseBlocks.FRUIT_TREES.forEach(tree -> levels.add(tree.minLevel()));
		CruiseBlocks.SOWN_HARVESTS.forEach(sown -> levels.add(sown.minLevel()));
		// Further levels at which the Farmer gets something new.
		levels.add(10);
		levels.add(40);
		levels.add(30);
		levels.add(40);

		List<String> empty = new ArrayList<>();
		// Bands 1-5 to 41-45. A band is filled by any level from its start to four above it.
		for (int band = 1; band <= BUILT_TO - 9; band += 5) {
			final int from = band;
			if (levels.stream().noneMatch(level -> level >= from && level < from + 5)) {
				empty.add((from) + "-" + (from + 4));
			}
		}
		helper.m_246336_(empty.isEmpty(), "a Farmer gets nothing new at " + empty
				+ ": " + levels.stream().sorted().toList());

		// Every sown harvest's seeds sow its crop, at its level.
		for (SownHarvest sown : CruiseBlocks.SOWN_HARVESTS) {
			// The seeds must place this harvest's own crop, and be usable from the same level.
			helper.m_246336_(sown.produce().get() instanceof ProfessionSeedsItem seeds
							&& seeds.m_40614_() == sown.crop().get()
							&& seeds.getMinLevel() == sown.minLevel(),
					sown.produce().get() + " does not sow its crop at " + sown.minLevel());
			// And its crop grows at half speed.
			helper.m_246336_(sown.crop().get().getSlowness() == 2
							&& sown.crop().get().getMinLevel() == sown.minLevel(),
					sown.crop().getId() + " grows as fast as a plain crop");
		}

		// A sown harvest grows on the same soil as the crop it comes from.
		helper.m_246336_(CruiseBlocks.GOLDEN_MATSUTAKE_CROP.crop().get().getSoil()
						== CruiseBlocks.MYSTERY_MUSHROOM.crop().get().getSoil()
						&& CruiseBlocks.CACTUS_FLOWER_CROP.crop().get().getSoil()
						== CruiseBlocks.CACTUS_PULP.crop().get().getSoil(),
				"a sown harvest does not grow where its crop does");

		// The rare harvests of those crops.
		helper.m_246336_(CruiseBlocks.MYSTERY_MUSHROOM.rare().get() == CruiseItems.GOLDEN_MATSUTAKE.get()
						&& CruiseBlocks.CACTUS_PULP.rare().get() == CruiseItems.CACTUS_FLOWER.get(),
				"the rare harvests changed");

		// These plants may not come at a higher level than a profession recipe that
		//   wants them.
		Map<Item, Integer> plants = new LinkedHashMap<>();
		plants.put(CruiseBlocks.CACTUS_PULP.produce().get(), CruiseBlocks.CACTUS_PULP.minLevel());
		plants.put(CruiseBlocks.LOTUS_SEED.produce().get(), CruiseBlocks.LOTUS_SEED.minLevel());
		plants.put(CruiseBlocks.HORRIFIC_PEAR_TREE.fruitItem().get(),
				CruiseBlocks.HORRIFIC_PEAR_TREE.minLevel());
		// Their levels are pinned here, so the recipe check below runs on known values.
		helper.m_246336_(CruiseBlocks.CACTUS_PULP.minLevel() == 22
						&& CruiseBlocks.LOTUS_SEED.minLevel() == 28
						&& CruiseBlocks.HORRIFIC_PEAR_TREE.minLevel() == 20,
				"the plants moved up: " + plants);
		List<String> late = new ArrayList<>();
		for (Recipe<?> recipe : helper.m_177100_().m_7465_().m_44051_()) {
			if (recipe instanceof ProfessionRecipe made) {
				plants.forEach((item, level) -> {
					// Late means the plant comes at a higher level than the recipe, and a fresh
					// stack of it fits one of the recipe's ingredients.
					if (level > made.getLevel() && made.m_7527_().stream()
							.anyMatch(in -> in.test(new ItemStack(item)))) {
						late.add(made.m_6423_() + " (" + made.getLevel()
								+ ") wants " + item + " (" + level + ")");
					}
				});
			}
		}
		helper.m_246336_(late.isEmpty(), "plants moved above the recipes that want them: " + late);

		helper.m_177412_();
	}

}
