/*
 * Runs in-game tests of the floating restaurant world event: the contest's scoring and prizes, the
 * ship's structure at two turnings, a whole visit from arrival to departure, the people aboard, a
 * cook's entries, and the steward's prices. The helpers build what the tests need. cook makes a
 * player of a chosen cook level, recipeUpTo picks a dish by level, and visit starts a visit on
 * open ocean with a chosen bar. Tests that start visits call sailAll before they begin and again
 * in a finally block, so no visit outlives its test. The lifecycle test places a turned ship and
 * hands it to itsPeople. It then stops the visit and checks that every person itsPeople returned
 * is gone.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.titles.AkumaTitles;
import com.garrezo.akumalib.api.workstations.ProfessionRecipe;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.DishPrice;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.music.GrandPianoBlock;
import com.garrezo.inocruise.music.InstrumentItem;
import com.garrezo.inocruise.music.PianoSeat;
import com.garrezo.inocruise.network.ContestPackets;
import com.garrezo.inocruise.restaurant.ChairSeat;
import com.garrezo.inocruise.restaurant.CookingContest;
import com.garrezo.inocruise.restaurant.CookingContest.Result;
import com.garrezo.inocruise.restaurant.CookingContest.Tier;
import com.garrezo.inocruise.restaurant.HeadChefEntity;
import com.garrezo.inocruise.restaurant.RestaurantEvent;
import com.garrezo.inocruise.restaurant.RestaurantPersonEntity;
import com.garrezo.inocruise.restaurant.RestaurantShip;
import com.garrezo.inocruise.restaurant.RestaurantStewardEntity;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * Game tests of the floating restaurant: its contest, its ship, its people and its trade.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class RestaurantGameTests
{
	/**
	 * The template name given to every test in this class through its annotation.
	 */
	private static final String FLOOR = "empty";
	/**
	 * Used once, to log how many of the smokeable item ids the base mod registers.
	 */
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * No instance is made; every member of the class is static.
	 */
	private RestaurantGameTests()
	{
	}

	/** Stops every restaurant visit still running. */
	private static void sailAll(ServerLevel level)
	{
		// The running list is copied before any visit is stopped, so the walk does not go over a
		// list that stopping may change.
		List.copyOf(AkumaWorldEvents.running(level.m_7654_(), RestaurantEvent.INSTANCE))
				.forEach(old -> AkumaWorldEvents.stop(level.m_7654_(), old.id()));
	}

	/** A player who is a cook at the given level. */
	private static ServerPlayer cook(GameTestHelper helper, int cookLevel)
	{
		// The player is made at block (2, 2, 2) of the test through the concert tests' helper.
		var player = ConcertGameTests.player(helper, helper.m_177449_(new BlockPos(2, 2, 2)));

		// choose is skipped when the player's mode is SOLO, but setLevel below runs either way, so
		// the cook level always ends up at cookLevel.
		if (AkumaProfessions.getMode(player) != ProfessionMode.SOLO)
		{
			AkumaProfessions.choose(player, CruiseProfessions.COOK.get());
		}

		AkumaProfessions.setLevel(player, CruiseProfessions.COOK.get(), cookLevel);
		return player;
	}

	/** The most demanding dish a cook at that level may still enter. */
	private static ProfessionRecipe recipeUpTo(ServerLevel level, int maxLevel)
	{
		// Keeps the recipes at or under maxLevel, takes the highest level, and breaks ties by the
		// recipe id string, so the same recipe wins on every run. For example, with recipes at 28,
		// 30 and 30 and a maxLevel of 30, the level-30 recipe with the greater id wins.
		// orElseThrow fails the test when no recipe is at or under maxLevel.
		return DishPrice.recipes(level).stream()
				.filter(recipe -> recipe.getLevel() <= maxLevel)
				.max(Comparator.comparingInt(ProfessionRecipe::getLevel).thenComparing(recipe -> recipe.m_6423_().toString()))
				.orElseThrow();
	}

	/** Starts a visit on the ocean whose chef sets a dish of the given bar. */
	private static WorldEvent visit(GameTestHelper helper, ServerLevel level, int skip, int bar)
	{
		// orElseThrow ends the test at once when the restaurant structure cannot be loaded.
		var template = RestaurantShip.template(level).orElseThrow();
		// skip is passed straight on to the ocean search; the next check stops the test when no
		// ocean corner comes back.
		var corner = MerchantShipGameTests.ocean(level, MerchantShip.baseY(level), skip);
		helper.m_246336_(corner != null, "no ocean in the test world");

		// The spot is of kind SEA and unturned, matching the Rotation.NONE used for the start box
		// below.
		var data = RestaurantEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.SEA, corner, Rotation.NONE));
		// The dish is the hardest recipe at or under bar, but bar itself is stored unchanged. If
		// the hardest recipe under 50 is at 45, the visit holds a level-45 dish against a bar of
		// 50.
		CookingContest.setBar(data, recipeUpTo(level, bar).getResult().m_41720_(), bar);

		// An empty Optional means the event refused to start; the next check turns that into a
		// test failure.
		var started = AkumaWorldEvents.startAt(level, RestaurantEvent.INSTANCE,
				MerchantShip.box(template, Rotation.NONE, corner).m_162394_(), data);
		helper.m_246336_(started.isPresent(), "the floating restaurant did not start");

		// The check above stops the test when nothing started, so get() always has a visit here.
		return started.get();
	}

	@GameTest(m_177046_ = FLOOR)
	public static void theContestsRules(GameTestHelper helper)
	{
		var level = helper.m_177100_();

		// a registered world event, on config
		helper.m_246336_(AkumaWorldEvents.type(RestaurantEvent.ID).isPresent(),
				"the floating restaurant is no world event");
		// These exact defaults are required, because the tick bounds checked below are worked out
		// from 9 days, 13 days and a 24-hour stay.
		helper.m_246336_(CruiseConfig.RESTAURANT.get()
						&& CruiseConfig.RESTAURANT_LEAST_DAYS.get() == 9
						&& CruiseConfig.RESTAURANT_MOST_DAYS.get() == 13
						&& CruiseConfig.RESTAURANT_STAY_HOURS.get() == 24,
				"the floating restaurant does not come every 9 to 13 days for a day");

		// between nine and thirteen days
		for (int i = 0; i < 50; i++)
		{
			// Fifty draws from the level's random must each fall between 216000 and 312000 ticks,
			// which is 9 and 13 days of 24000 ticks. The stay below is 24 hours of 1000 ticks
			// each.
			long delay = RestaurantEvent.INSTANCE.nextStartDelay(level.f_46441_);
			helper.m_246336_(delay >= 9 * 24000 && delay <= 13 * 24000,
					"the next restaurant is in " + delay + " ticks");
		}

		// a day, and no longer
		helper.m_246336_(RestaurantEvent.INSTANCE.duration(level.f_46441_) == 24 * 1000,
				"it stays " + RestaurantEvent.INSTANCE.duration(level.f_46441_));

		// the level of the dish, more for its quality
		helper.m_246336_(CookingContest.score(30, DishQuality.NORMAL) == 30
						&& CookingContest.score(30, DishQuality.FINE) == 35
						&& CookingContest.score(30, DishQuality.SUPERB) == 40,
				"a level 30 dish scores "
						+ CookingContest.score(30, DishQuality.NORMAL) + " / "
						+ CookingContest.score(30, DishQuality.FINE) + " / "
						+ CookingContest.score(30, DishQuality.SUPERB));
		// By the scores checked just before, Fine adds 5 and Superb adds 10 to the dish level: 30,
		// 35 and 40. An item that is not a dish, such as stone, scores -1.
		helper.m_246336_(CookingContest.score(level, new ItemStack(net.minecraft.world.level.block.Blocks.f_50069_)) == -1,
				"a stone is a dish");

		// gold at the bar, silver ten under it, bronze twenty under it
		helper.m_246336_(CookingContest.tier(40, 40) == Tier.GOLD
						&& CookingContest.tier(39, 40) == Tier.SILVER
						&& CookingContest.tier(30, 40) == Tier.SILVER
						&& CookingContest.tier(29, 40) == Tier.BRONZE
						&& CookingContest.tier(20, 40) == Tier.BRONZE
						&& CookingContest.tier(19, 40) == Tier.NONE,
				"the tiers against a bar of 40 are not gold 40, silver 30, bronze 20");
		// With a bar of 40, the tier checks above place gold at 40, silver from 30 to 39, bronze
		// from 20 to 29 and no tier below 20. The belly factors rise by 0.5 per tier, from 1.0 up
		// to 2.5, and the ingredient counts go 0, 1, 2, 4. The entry test multiplies a dish's
		// worth by belly(), so a dish worth 100 pays 200 at silver.
		helper.m_246336_(Tier.NONE.belly() == 1.0 && Tier.BRONZE.belly() == 1.5
						&& Tier.SILVER.belly() == 2.0 && Tier.GOLD.belly() == 2.5
						&& Tier.GOLD.ingredients() == 4 && Tier.SILVER.ingredients() == 2
						&& Tier.BRONZE.ingredients() == 1 && Tier.NONE.ingredients() == 0,
				"the prizes moved");

		// every bar is a dish of the mod of that very level, from 20 to 50
		var drawn = new HashSet<Item>();
		// Each of the 80 draws writes a bar and a dish onto a fresh tag.
		for (int i = 0; i < 80; i++)
		{
			var data = new CompoundTag();
			CookingContest.drawBar(level, level.f_46441_, data);

			// Bar is read as an int tag and Dish as an item id string. Unlike visit, a drawn dish
			// must have a recipe level equal to its bar, and the bar must lie between 20 and 50.
			int bar = data.m_128451_("Bar");
			var dish = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(data.m_128461_("Dish")));
			var recipe = DishPrice.recipeOf(level, dish);
			helper.m_246336_(recipe != null && recipe.getLevel() == bar && bar >= 20 && bar <= 50,
					"the chef drew " + data);
			// The set keeps only distinct items, so the check below asks for at least eight
			// different dishes over the 80 draws.
			drawn.add(dish);
		}

		helper.m_246336_(drawn.size() >= 8,
				"over eighty visits the chef cooked only " + drawn.size() + " different dishes");

		// the rare ingredients, dearest first, each at its raw worth
		var rare = CookingContest.rareIngredients(level);
		// rareIngredients maps each item to a Belly worth; at least eight entries are required.
		helper.m_246336_(rare.size() >= 8, "only " + rare.size() + " rare ingredients");
		// last starts at the largest long so the first entry always passes. After that, each worth
		// must be no more than the one before it, which makes the order non-increasing; equal
		// worths are allowed.
		long last = Long.MAX_VALUE;
		for (var entry : rare.entrySet())
		{
			// Each listed worth must be positive and equal to DishPrice.raw for that item.
			helper.m_246336_(entry.getValue() > 0 && entry.getValue() <= last
							&& DishPrice.raw(level, entry.getKey()) == entry.getValue(),
					BuiltInRegistries.f_257033_.m_7981_(entry.getKey()) + " is listed at " + entry.getValue());
			last = entry.getValue();
		}

		// four drawn are four different ones
		var drawnIngredients = CookingContest.drawIngredients(level, level.f_46441_, 4);
		// The four drawn stacks are reduced to their items; four distinct items means no
		// ingredient was drawn twice.
		helper.m_246336_(drawnIngredients.stream().map(net.minecraft.world.item.ItemStack::m_41720_)
						.distinct().count() == 4,
				"four rare ingredients drawn are not four different ones");

		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR, m_177043_ = "restaurant_whole", m_177042_ = 400)
	public static void theRestaurantShipComesWhole(GameTestHelper helper)
	{
		var level = helper.m_177100_();
		// The corner lies 200 blocks above the test origin and is offset by -160 in x and +160 in
		// z. Both turnings are built and cleared there.
		var corner = helper.m_177449_(new BlockPos(0, 200, 0)).m_7918_(-160, 0, 160);

		// orElse(null) lets the next check report the missing file by name, instead of an
		// exception doing so.
		var template = RestaurantShip.template(level).orElse(null);
		helper.m_246336_(template != null, "no structure file " + RestaurantShip.FILE);

		// Problems from both turnings are gathered here and reported in a single check at the end,
		// so one run shows every fault.
		var wrong = new java.util.ArrayList<String>();
		// For each turning the code clears the area, places the ship, compares it block by block,
		// checks the standing spots and the drops, and then removes it again.
		for (var rotation : new Rotation[]{Rotation.NONE, Rotation.CLOCKWISE_90})
		{
			var box = MerchantShip.box(template, rotation, corner);

			// clear the box and one block around it
			for (var p : BlockPos.m_121976_(
					box.m_162395_() - 1, box.m_162396_() - 1, box.m_162398_() - 1,
					box.m_162399_() + 1, box.m_162400_() + 1, box.m_162401_() + 1))
			{
				// The area cleared is the box grown by one block on every side.
				level.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 50);
			}

			// place must report success; later block comparisons rely on it.
			helper.m_246336_(MerchantShip.place(level, template, rotation, corner),
					"the restaurant ship could not be put down");

			// every block of the file, at its turned place
			var origin = MerchantShip.at(template, rotation, corner, BlockPos.f_121853_);
			// Each missing block is counted under its name and its offset from origin. A TreeMap
			// keeps the report in sorted order.
			var gone = new TreeMap<String, Integer>();
			int blocks = 0;
			// Every registered block is walked, and the template is asked where that block
			// belongs. A block whose default state is empty is skipped, so only solid content is
			// compared.
			for (var block : BuiltInRegistries.f_256975_)
			{
				if (block.m_49966_().m_60795_())
				{
					continue;
				}
				// Each info is one turned position of this block in the placed ship; blocks counts
				// all of them across every block type.
				for (var info : template.m_74603_(origin, MerchantShip.settings(rotation), block))
				{
					blocks++;
					// Only the block itself is compared, not its full state, so a block still
					// passes when its properties differ.
					if (level.m_8055_(info.f_74675_()).m_60734_() != block)
					{
						// Repeats of the same name and offset add up through Integer::sum.
						gone.merge(BuiltInRegistries.f_256975_.m_7981_(block).m_135815_()
								+ " at " + info.f_74675_().m_121996_(origin).m_123344_(), 1, Integer::sum);
					}
				}
			}

			// the steward and the chef each have a floor and room to stand
			for (var spot : List.of(RestaurantShip.STEWARD_SPOT, RestaurantShip.CHEF_SPOT))
			{
				// Each spot is turned into the world. There must be a solid floor under it and two
				// empty blocks, at the spot and above, for a figure to stand in.
				var at = MerchantShip.at(template, rotation, corner, spot);
				if (!level.m_8055_(at.m_7495_()).m_280296_()
						|| !level.m_8055_(at).m_60795_()
						|| !level.m_8055_(at.m_7494_()).m_60795_())
				{
					// The fault is recorded, not failed on the spot, so the other turning is still
					// checked.
					wrong.add("turned " + rotation + ": nobody can stand at " + spot.m_123344_()
							+ " (" + level.m_8055_(at.m_7495_()).m_60734_()
							+ ", " + level.m_8055_(at).m_60734_()
							+ ", " + level.m_8055_(at.m_7494_()).m_60734_() + ")");
				}
			}

			// nothing drops when it is put down
			var dropped = level.m_45976_(ItemEntity.class, AABB.m_82321_(box).m_82400_(3));
			// The text is built before the items are removed, so the report still names them.
			var spilt = dropped.stream().map(item -> item.m_32055_().toString()).toList().toString();
			// Discarding them keeps them out of the next turning's count. The list still holds
			// them, so the check below still sees the drops.
			dropped.forEach(Entity::m_146870_);

			// After remove, the exact box is set block by block as well, so the next turning
			// starts from an empty area.
			MerchantShip.remove(level, box);
			for (var p : BlockPos.m_121976_(
					box.m_162395_(), box.m_162396_(), box.m_162398_(),
					box.m_162399_(), box.m_162400_(), box.m_162401_()))
			{
				level.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 50);
			}

			// A turning counts as wrong if fewer than 2000 blocks were checked, if any block was
			// missing, or if anything dropped.
			if (blocks < 2000 || !gone.isEmpty() || !dropped.isEmpty())
			{
				wrong.add("turned " + rotation + ": " + blocks + " blocks, not there " + gone
						+ ", dropped " + spilt);
			}
		}

		// One check covers both turnings and reports every gathered fault together.
		helper.m_246336_(wrong.isEmpty(), wrong.toString());
		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR, m_177042_ = 200)
	public static void theFloatingRestaurantComesAndSailsAway(GameTestHelper helper)
	{
		var level = helper.m_177100_();
		// Visits left over from other tests are stopped, so the staff and people counts below see
		// only this visit.
		sailAll(level);

		try
		{
			var template = RestaurantShip.template(level).orElse(null);
			helper.m_246336_(template != null, "the restaurant ship's structure is missing");

			// This test uses ocean search skip 9; the judging test uses 12 and up.
			var corner = MerchantShipGameTests.ocean(level, MerchantShip.baseY(level), 9);
			helper.m_246336_(corner != null, "no ocean in the test world to put the restaurant on");

			// The ship is turned by 90 degrees so that every spot, facing and table offset checked
			// below has to go through the rotation.
			var rotation = Rotation.CLOCKWISE_90;
			var box = MerchantShip.box(template, rotation, corner);

			// a visit at the shore, with a bar drawn
			var data = RestaurantEvent.write(new CompoundTag(),
					new SeaSpots.Spot(SeaSpots.Kind.SHORE, corner, rotation));
			// Unlike visit, this draws a random bar and dish, and the spot is of kind SHORE, which
			// the arrival key checked below names.
			CookingContest.drawBar(level, level.f_46441_, data);

			// The event starts at a point taken from the ship's box; an empty result fails the
			// next check.
			var started = AkumaWorldEvents.startAt(level, RestaurantEvent.INSTANCE, box.m_162394_(), data);
			helper.m_246336_(started.isPresent(), "the floating restaurant did not start");
			var event = started.get();

			// a ship at anchor keeps the next one from its place
			helper.m_246336_(RestaurantEvent.shipNear(level, box.m_162394_()),
					"a ship at anchor is not seen by the next one looking for a place");

			// the sea it comes down on, loaded to its keel
			int surface = level.m_5736_() - 1;
			// Every column of the ship's footprint is rebuilt, so the placement tick below finds
			// sea that is fully loaded and known.
			for (int x = box.m_162395_(); x <= box.m_162399_(); x++)
			{
				for (int z = box.m_162398_(); z <= box.m_162401_(); z++)
				{
					// A stone block three below the box's bottom gives each column a floor.
					level.m_7731_(new BlockPos(x, box.m_162396_() - 3, z),
							net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 2);
					// top is the higher of the box's top and the column's WORLD_SURFACE height, so
					// anything already standing over the footprint is cleared too.
					int top = Math.max(box.m_162400_(),
							level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z));
					// From two below the box's bottom up to top, each block at or under surface
					// becomes the block the final check treats as sea, and each block above
					// becomes empty.
					for (int y = box.m_162396_() - 2; y <= top; y++)
					{
						level.m_7731_(new BlockPos(x, y, z),
								y <= surface ? net.minecraft.world.level.block.Blocks.f_49990_.m_49966_()
										: net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 2);
					}
				}
			}

			// A single tick must place the ship on this sea. whyNoSea explains a failure.
			RestaurantEvent.INSTANCE.tick(level, event);
			helper.m_246336_(RestaurantEvent.isPlaced(event),
					"the restaurant did not come down on its loaded sea: " + MerchantShipGameTests.whyNoSea(level, box));

			// a day, and a dish of its bar
			helper.m_246336_(event.endTime() - event.startTime() == 24 * 1000,
					"it stays " + (event.endTime() - event.startTime()) + " ticks");
			// chefs is the bar dish's item, and its recipe level must equal the visit's bar.
			var chefs = CookingContest.barDish(event);
			var recipe = DishPrice.recipeOf(level, chefs);
			helper.m_246336_(recipe != null && recipe.getLevel() == CookingContest.bar(event),
					"the chef cooks " + chefs + " for a bar of " + CookingContest.bar(event));

			// the news of it is spoken, and names the dish
			var news = RestaurantEvent.INSTANCE.startMessage(event);
			// The arrival news must use the shore key and contain the dish's displayed name.
			helper.m_246336_(TestSupport.key(news).equals("inocruise.restaurant.arrived.shore")
							&& news.getString().contains(chefs.m_41466_().getString()),
					"the news of it: " + news.getString());
			// The rumour, warning and farewell are only required to exist; their text is not
			// checked.
			helper.m_246336_(RestaurantEvent.INSTANCE.rumour(event) != null
							&& RestaurantEvent.INSTANCE.warningMessage(event) != null
							&& RestaurantEvent.INSTANCE.endMessage(event) != null,
					"the restaurant has no rumour, warning or farewell");

			// its staff, one steward and one chef of this visit, at their spots
			var stewards = level.m_45976_(RestaurantStewardEntity.class, AABB.m_82321_(box).m_82400_(1));
			// Both staff searches use the box grown by one block.
			var chefsAboard = level.m_45976_(HeadChefEntity.class, AABB.m_82321_(box).m_82400_(1));
			helper.m_246336_(stewards.size() == 1 && chefsAboard.size() == 1,
					stewards.size() + " stewards and " + chefsAboard.size() + " chefs aboard");

			// get(0) is reached only after the check that there is exactly one of each.
			var steward = stewards.get(0);
			var chef = chefsAboard.get(0);
			// Both staff members must carry this visit's event id.
			helper.m_246336_(steward.eventId() == event.id() && chef.eventId() == event.id(),
					"they belong to events " + steward.eventId() + " and " + chef.eventId());
			// Each must stand exactly on its spot from the file, turned into the world.
			helper.m_246336_(steward.m_20183_().equals(MerchantShip.at(template, rotation, corner, RestaurantShip.STEWARD_SPOT))
							&& chef.m_20183_().equals(MerchantShip.at(template, rotation, corner, RestaurantShip.CHEF_SPOT)),
					"the steward stands at " + steward.m_20183_() + ", the chef at " + chef.m_20183_());
			helper.m_246336_(level.m_8055_(steward.m_20183_().m_7495_()).m_280296_()
							&& level.m_8055_(chef.m_20183_().m_7495_()).m_280296_(),
					"one of them stands on nothing");
			// The spawner and distance conditions match the failure text: neither may be taken
			// away before the ship sails.
			helper.m_246336_(!steward.isSpawnedViaSpawner() && !steward.m_6785_(400) && !chef.m_6785_(400),
					"one of them would be taken away before the ship sails");
			// Per the failure text, both must have a name and the chef must hold something.
			helper.m_246336_(steward.m_8077_() && chef.m_8077_() && !chef.m_21205_().m_41619_(),
					"they have no name, or the chef no dish in hand");

			// both face the same turned way, over the same kind of block
			var into = rotation.m_55954_(net.minecraft.core.Direction.SOUTH);
			// Each body yaw is turned into a direction that must equal into, and the block one
			// step that way from each must be the same expected block.
			helper.m_246336_(net.minecraft.core.Direction.m_122364_(steward.f_20883_) == into
							&& net.minecraft.core.Direction.m_122364_(chef.f_20883_) == into
							&& level.m_8055_(steward.m_20183_().m_121945_(into)).m_60713_(net.minecraft.world.level.block.Blocks.f_50399_)
							&& level.m_8055_(chef.m_20183_().m_121945_(into)).m_60713_(net.minecraft.world.level.block.Blocks.f_50399_),
					"the steward faces " + net.minecraft.core.Direction.m_122364_(steward.f_20883_)
							+ " over " + level.m_8055_(steward.m_20183_().m_121945_(into)).m_60734_()
							+ ", the chef " + net.minecraft.core.Direction.m_122364_(chef.f_20883_)
							+ " over " + level.m_8055_(chef.m_20183_().m_121945_(into)).m_60734_());

			// two Kitchens and eight ladder blocks aboard
			int kitchens = 0;
			// The else-if means each position adds to at most one of the two counts.
			int ladders = 0;
			for (var pos : BlockPos.m_121976_(
					box.m_162395_(), box.m_162396_(), box.m_162398_(),
					box.m_162399_(), box.m_162400_(), box.m_162401_()))
			{
				// The whole box is scanned, so the counts cover everything placed aboard, not only
				// the template's list.
				if (level.m_8055_(pos).m_60713_(com.garrezo.inocruise.init.CruiseBlocks.KITCHEN.get()))
				{
					kitchens++;
				}
				else if (level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_50155_))
				{
					ladders++;
				}
			}
			helper.m_246336_(kitchens == 2 && ladders == 8,
					kitchens + " Kitchens and " + ladders + " ladder blocks aboard");

			// its guests, at their tables, its pianist at his keys, its strollers at their posts
			var people = itsPeople(helper, level, event, template, rotation, corner, box, chefs);

			// when it is done, nothing of it is left: the ship, its guests, its staff
			AkumaWorldEvents.stop(level.m_7654_(), event.id());
			// After the stop, every person that itsPeople returned must be removed.
			helper.m_246336_(people.stream().allMatch(Entity::m_213877_), "its guests or its staff stayed behind");
			// Every position of the box is checked after the stop.
			for (var pos : BlockPos.m_121976_(
					box.m_162395_(), box.m_162396_(), box.m_162398_(),
					box.m_162399_(), box.m_162400_(), box.m_162401_()))
			{
				// the sea beneath the surface stays whole
				boolean sea = pos.m_123342_() <= surface;
				// Positions at or under surface must still hold the same sea block placed before
				// arrival; positions above must be empty.
				helper.m_246336_(sea ? level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_49990_)
						: level.m_8055_(pos).m_60795_(),
						"the restaurant left " + level.m_8055_(pos).m_60734_() + " at " + pos.m_123344_());
			}
			// The steward and the chef are checked apart from the people list, because itsPeople
			// returns only RestaurantPersonEntity.
			helper.m_246336_(!steward.m_6084_() && !chef.m_6084_(), "its people stayed behind");

			// and a ship that sailed keeps no next one away
			helper.m_246336_(!RestaurantEvent.shipNear(level, box.m_162394_()),
					"a ship that sailed still keeps the next one away");
		}
		finally
		{
			// This runs even when a check has failed, so no visit from this test stays running.
			sailAll(level);
		}

		// Reached only after every check has passed.
		helper.m_177412_();
	}

	/** Checks the seats, posts, piano and people of a placed restaurant, and returns its people. */
	private static List<RestaurantPersonEntity> itsPeople(GameTestHelper helper, ServerLevel level,
														  WorldEvent event, StructureTemplate template,
														  Rotation rotation, BlockPos corner, BoundingBox box,
														  Item dish)
	{
		// ---- its room: a chair and table of the file's, at every numbered seat, facing them
		for (var seat : RestaurantShip.SEATS)
		{
			// Each seat's position and view direction from the file are turned with the ship.
			var chair = MerchantShip.at(template, rotation, corner, seat.pos());
			var looks = rotation.m_55954_(seat.looks());

			// The chair's facing must be the opposite of the turned view, so its back points away
			// from the table.
			helper.m_246336_(level.m_8055_(chair).m_60713_(net.minecraft.world.level.block.Blocks.f_50269_)
							&& level.m_8055_(chair).m_61143_(net.minecraft.world.level.block.StairBlock.f_56841_) == looks.m_122424_(),
					"the seat at " + seat.pos().m_123344_() + " of the file is " + level.m_8055_(chair)
							+ ", not a chair whose back is away from " + looks);

			// Terrace tables stand two blocks ahead of the chair, and other tables one block
			// ahead. A terrace chair at (10, 64, 5) looking east faces a table at (12, 64, 5).
			var table = chair.m_5484_(looks, seat.room() == RestaurantShip.Room.TERRACE ? 2 : 1);
			// Terrace tables and indoor tables are different block kinds, each checked for its own
			// room.
			helper.m_246336_(seat.room() == RestaurantShip.Room.TERRACE
							? level.m_8055_(table).m_60713_(net.minecraft.world.level.block.Blocks.f_50618_)
							: level.m_8055_(table).m_60713_(net.minecraft.world.level.block.Blocks.f_50479_),
					"the seat at " + seat.pos().m_123344_() + " looks at " + level.m_8055_(table).m_60734_()
							+ ", not at its table");
		}

		// ---- its posts: room for both feet, and a floor under each
		var roundsOf = List.of(RestaurantShip.WAITERS_POSTS, RestaurantShip.KITCHEN_POSTS, RestaurantShip.TERRACE_POSTS);
		// Every post of the waiters, kitchen hands and terrace strollers is turned into the world.
		// Each needs two empty blocks and a floor whose top face is sturdy.
		for (var group : roundsOf)
		{
			for (var post : group)
			{
				var at = MerchantShip.at(template, rotation, corner, post.pos());
				helper.m_246336_(level.m_8055_(at).m_60795_() && level.m_8055_(at.m_7494_()).m_60795_()
								&& level.m_8055_(at.m_7495_()).m_60783_(level, at.m_7495_(), net.minecraft.core.Direction.UP),
						"the post at " + post.pos().m_123344_() + " of the file is no place to stand: "
								+ level.m_8055_(at).m_60734_() + " over " + level.m_8055_(at.m_7495_()).m_60734_());
			}
		}

		// ---- the grand piano: eight blocks, its left stool at its place, facing its turned way
		var piano = MerchantShip.at(template, rotation, corner, RestaurantShip.PIANO);
		// pianoFacing is the file's piano facing turned with the ship; the stool and the pianist's
		// seat are checked against it.
		var pianoFacing = rotation.m_55954_(RestaurantShip.PIANO_FACING);
		// The scan counts piano blocks over the whole box. Exactly eight means one whole piano and
		// no stray parts.
		int pianoBlocks = 0;
		for (var pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
				box.m_162399_(), box.m_162400_(), box.m_162401_()))
		{
			pianoBlocks += level.m_8055_(pos).m_60734_() instanceof GrandPianoBlock ? 1 : 0;
		}

		// At the file's piano spot there must be the left stool part, facing the turned way.
		helper.m_246336_(pianoBlocks == 8
						&& level.m_8055_(piano).m_60713_(com.garrezo.inocruise.init.CruiseBlocks.GRAND_PIANO.get())
						&& level.m_8055_(piano).m_61143_(GrandPianoBlock.PART) == GrandPianoBlock.Part.STOOL_LEFT
						&& level.m_8055_(piano).m_61143_(GrandPianoBlock.f_54117_) == pianoFacing,
				pianoBlocks + " piano blocks aboard, and at its place " + level.m_8055_(piano));

		// ---- the people aboard, and what each may be
		var people = level.m_45976_(RestaurantPersonEntity.class, AABB.m_82321_(box).m_82400_(1));
		// The counts are indexed by part ordinal, so the array always has one slot per part.
		var parts = new int[RestaurantPersonEntity.Part.values().length];
		int nobles = 0;
		for (var person : people)
		{
			parts[person.part().ordinal()]++;
			nobles += person.look().noble() ? 1 : 0;

			// Each person must belong to this visit and stand inside the box. The other two
			// conditions are those the failure text names, about being taken away.
			helper.m_246336_(person.eventId() == event.id()
							&& box.m_71051_(person.m_20183_())
							&& !person.m_6785_(400)
							&& person.m_21532_(),
					"a " + person.look().key() + " is not the ship's, or not aboard, or would be taken away"
							+ " before it sails");
			// Only SEATED and STANDING people are guests. A guest must wear a noble or civilian
			// look, and no one else may.
			boolean guest = person.part() == RestaurantPersonEntity.Part.SEATED
					|| person.part() == RestaurantPersonEntity.Part.STANDING;
			helper.m_246336_(guest == (RestaurantPersonEntity.Look.NOBLES.contains(person.look())
							|| RestaurantPersonEntity.Look.CIVILIANS.contains(person.look())),
					"a " + person.look().key() + " is aboard as " + person.part());
			// Only a look that may smoke is allowed to have anything in its head slot.
			helper.m_246336_(person.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD).m_41619_()
							|| person.look().maySmoke(),
					"a " + person.look().key() + " smokes");
		}

		// one pianist, two waiters, two kitchen hands, seven or eight seated and two or three standing
		int seated = parts[RestaurantPersonEntity.Part.SEATED.ordinal()];
		// The staff counts are fixed at one pianist, two waiters and two kitchen hands. Guests
		// vary from 7 to 8 seated and 2 to 3 standing, so there are 14 to 16 people in all.
		int standing = parts[RestaurantPersonEntity.Part.STANDING.ordinal()];
		helper.m_246336_(parts[RestaurantPersonEntity.Part.PIANIST.ordinal()] == 1
						&& parts[RestaurantPersonEntity.Part.WAITER.ordinal()] == 2
						&& parts[RestaurantPersonEntity.Part.KITCHEN_HAND.ordinal()] == 2
						&& seated >= 7 && seated <= 8
						&& standing >= 2 && standing <= 3,
				"aboard: " + java.util.Arrays.toString(parts) + " (seated, standing, waiters, kitchen hands, pianists)");
		// No two people may spawn on the same block position.
		helper.m_246336_(people.stream().map(Entity::m_20183_).distinct().count() == people.size(),
				"two of them came at one place");

		// ---- let everybody tick once, and ride once when riding
		people.forEach(person -> { person.f_19797_ += 1; person.m_8119_(); if (person.m_20159_()) { person.f_19797_ += 1; person.m_6083_(); } });

		// the guests take their own chairs and walk nowhere
		var chairs = new HashSet<BlockPos>();
		// chairs gathers the world positions of the seats that guests have taken.
		for (var person : people)
		{
			if (person.part() == RestaurantPersonEntity.Part.SEATED)
			{
				// The seat is found by turning each file seat into the world and matching it to
				// the guest's seat; null means the guest's seat is no seat of the file.
				var seat = RestaurantShip.SEATS.stream()
						.filter(candidate -> MerchantShip.at(template, rotation, corner, candidate.pos()).equals(person.seat()))
						.findFirst().orElse(null);
				// chairs.add runs only when a seat was found, and returns false for a second guest
				// on the same chair, which fails the check.
				helper.m_246336_(seat != null && chairs.add(person.seat()),
						"a guest sits at " + person.seat() + ", which is no chair of the file's, or is taken twice");
				// The guest must ride a ChairSeat facing the seat's turned view. Their y must be
				// within 0.01 of the seat block's y plus 0.15, so for a seat at y 64 that is
				// between 64.14 and 64.16. Their position must also round down to the seat block.
				helper.m_246336_(person.m_20202_() instanceof ChairSeat sat
								&& (net.minecraft.core.Direction.m_122364_(sat.m_146908_()) == rotation.m_55954_(seat.looks())
										&& Math.abs(person.m_20186_() - (person.seat().m_123342_() + 0.15)) < 0.01
										&& person.seat().equals(BlockPos.m_274446_(person.m_20182_()))),
						"a guest is not seated on his chair, looking at his table: on " + person.m_20202_()
								+ " at " + person.m_20182_());
			}
			else if (person.part() == RestaurantPersonEntity.Part.PIANIST)
			{
				// The stool must know this exact piano position and face pianoFacing. Its rider
				// must have the PIANIST look and play in the PIANO style.
				helper.m_246336_(person.m_20202_() instanceof PianoSeat stool
								&& (stool.piano().equals(piano)
										&& net.minecraft.core.Direction.m_122364_(stool.m_146908_()) == pianoFacing
										&& person.look() == RestaurantPersonEntity.Look.PIANIST
										&& person.playing() == InstrumentItem.Style.PIANO),
						"the pianist is not at the keys of his piano: on " + person.m_20202_()
								+ ", playing " + person.playing());

				// another ride tick keeps him on his stool
				person.f_19797_ += 1;
				// A second riding tick must leave him in place and still riding.
				person.m_6083_();
				helper.m_246336_(!person.m_213877_() && person.m_20202_() != null,
						"the pianist left his stool");
			}
			else
			{
				// Waiters, kitchen hands and strollers must be on foot, with a non-empty list of
				// stops and standing on one of them.
				helper.m_246336_(!person.m_20159_() && !person.stops().isEmpty()
								&& person.stops().stream().anyMatch(stop -> stop.pos().equals(person.m_20183_())),
						"a " + person.part() + " did not come at one of his posts");
				if (person.part() == RestaurantPersonEntity.Part.WAITER)
				{
					// A waiter's stops must number the same as the dining room's waiter posts, and
					// his hand must be empty.
					helper.m_246336_(person.stops().size() == RestaurantShip.WAITERS_POSTS.size()
									&& person.m_21205_().m_41619_(),
							"a waiter's rounds are not the dining room's");
				}
			}

			// none of them can be pushed or hurt
			helper.m_246336_(!person.m_6094_() && person.m_6673_(level.m_269111_().m_269264_()),
					"one of them can be pushed or hurt");
		}

		// a chair is somebody's, and only somebody's
		helper.m_246336_(chairs.size() == seated, chairs.size() + " chairs taken by " + seated + " seated guests");

		// ---- the house's piano is the house's alone
		var visitor = cook(helper, 10);
		// The counts checked earlier guarantee exactly one pianist, so orElseThrow always finds
		// him.
		var pianist = people.stream().filter(person -> person.part() == RestaurantPersonEntity.Part.PIANIST)
				.findFirst().orElseThrow();

		// The visitor stands one block beside the pianist, within reach of the stool.
		visitor.m_6034_(pianist.m_20185_() + 1, pianist.m_20186_(), pianist.m_20189_());
		// sit must refuse the visitor while the pianist holds the stool.
		helper.m_246336_(!GrandPianoBlock.sit(visitor, piano),
				"a player took the pianist's stool");

		// Forge's post returns true when a listener cancels the event. The break at the piano must
		// be cancelled, while the same block state 200 blocks higher must not be. So the
		// protection depends on the position inside the ship, not on the block itself.
		boolean kept = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, piano,
				level.m_8055_(piano), visitor));
		boolean elsewhere = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, piano.m_7918_(0, 200, 0),
				level.m_8055_(piano), visitor));
		helper.m_246336_(kept && !elsewhere,
				"the house's piano can be broken (" + !kept + "), or a piano that is nobody's cannot (" + elsewhere + ")");
		// at finds a visit by position: this visit at the piano, and none 200 blocks above it.
		helper.m_246336_(RestaurantEvent.at(level, piano) == event
						&& RestaurantEvent.at(level, piano.m_7918_(0, 200, 0)) == null,
				"the ship is not found by its box");

		// a blast spares the house's piano, but not the deck under it
		var blast = new net.minecraft.world.level.Explosion(level, null, piano.m_123341_() + 0.5,
				piano.m_123342_() + 1, piano.m_123343_() + 0.5, 4, false,
				net.minecraft.world.level.Explosion.BlockInteraction.DESTROY);
		// Both the piano and the block beneath it are put on the blast's list of affected blocks
		// before the event is posted.
		blast.m_46081_().add(piano);
		blast.m_46081_().add(piano.m_7495_());
		// The posted event carries an empty entity list, so only the block list is tested.
		MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, blast, new java.util.ArrayList<>()));

		// After the event, the piano must be gone from the list while the deck block under it
		// stays.
		helper.m_246336_(!blast.m_46081_().contains(piano) && blast.m_46081_().contains(piano.m_7495_()),
				"a blast takes the house's piano, or spares the deck under it");

		// ---- and one's own is one's own: put down aboard, it is not kept, and never the house's
		var grand = (GrandPianoBlock) level.m_8055_(piano).m_60734_();
		// own stays null until a free place for a second piano is found.
		BlockPos own = null;
		// The search runs from 9 to 27 blocks above the house piano, inside the box, where a piano
		// fits with pianoFacing, and stops at the first such place.
		for (int up = 9; up < 28 && own == null; up++)
		{
			if (box.m_71051_(piano.m_6630_(up)) && GrandPianoBlock.fits(level, piano.m_6630_(up), pianoFacing, null))
			{
				own = piano.m_6630_(up);
			}
		}
		// Because of &&, place runs only when a place was found; the new piano must lie within
		// this visit's box.
		helper.m_246336_(own != null && grand.place(level, own, pianoFacing)
						&& RestaurantEvent.at(level, own) == event,
				"no room aboard to put down a piano of one's own");

		// Breaking the player's own piano must not be cancelled. Only the original piano counts as
		// the house's, even though both stand in the same visit.
		boolean hisOwnKept = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, own,
				level.m_8055_(own), visitor));
		helper.m_246336_(!hisOwnKept
						&& !RestaurantEvent.HousePiano.isTheHouses(level, own, level.m_8055_(own))
						&& RestaurantEvent.HousePiano.isTheHouses(level, piano, level.m_8055_(piano)),
				"a player's own piano, put down aboard, is kept as the house's");
		// The player's piano is removed again before the rest of the checks.
		level.m_7471_(own, false);

		// ---- they belong to their ship: not on a lead, not through a portal
		helper.m_246336_(people.stream().noneMatch(person -> person.m_6573_(visitor) || person.m_6072_()),
				"one of them can be led away on a lead, or through a portal");

		// ---- what is written to disk of them is what comes back from it
		// a seat is written to disk with somebody on it, and not when empty
		var sitter = people.stream().filter(person -> person.m_20202_() instanceof ChairSeat).findFirst().orElseThrow();
		var withHim = new CompoundTag();
		// Both seats must report that they can be saved. The sitter's seat writes into withHim
		// with one passenger, in a list of compound tags (NBT type 10). A fresh, empty ChairSeat
		// must report that it cannot be saved.
		helper.m_246336_(sitter.m_20202_().m_142391_() && pianist.m_20202_().m_142391_()
						&& sitter.m_20202_().m_20223_(withHim)
						&& withHim.m_128437_("Passengers", 10).size() == 1
						&& !((ChairSeat) CruiseEntities.CHAIR_SEAT.get().m_20615_(level)).m_142391_(),
				"a seat somebody sits on is not written to disk with him, or an empty one is");

		// The entity and its passengers are read back from the tag; the identity function keeps
		// them as loaded.
		var back = EntityType.m_20645_(withHim, level, loaded -> loaded);
		// The read-back seat must carry exactly one RestaurantPersonEntity who is SEATED, with the
		// same seat and look as the original.
		helper.m_246336_(back instanceof ChairSeat
						&& back.m_20197_().size() == 1
						&& back.m_20197_().get(0) instanceof RestaurantPersonEntity returned
						&& (returned.part() == RestaurantPersonEntity.Part.SEATED
								&& returned.seat().equals(sitter.seat())
								&& returned.look() == sitter.look()),
				"a seated guest read back from disk is not on his seat: " + back);

		// the pianist and his stool, by the same road
		var atTheKeys = new CompoundTag();
		// The stool is written out with the pianist still on it.
		helper.m_246336_(pianist.m_20202_().m_20223_(atTheKeys),
				"the pianist's stool is not written to disk");

		// The read-back stool must still know the piano's position and carry one rider.
		helper.m_246336_(EntityType.m_20645_(atTheKeys, level, loaded -> loaded) instanceof PianoSeat stoolBack
						&& (stoolBack.piano().equals(piano)
								&& stoolBack.m_20197_().size() == 1),
				"the pianist's stool read back from disk does not know its piano, or he is not on it");

		// a stroller's posts and the post he is at are written to disk
		var walker = people.stream().filter(person -> person.part() == RestaurantPersonEntity.Part.STANDING)
				.findFirst().orElseThrow();
		// The stroller's full saved tag is the source for the new entity below.
		var saved = walker.m_20240_(new CompoundTag());
		// Stops is read as a list of compound tags, each of which holds a Pos.
		var posts = saved.m_128437_("Stops", 10);
		var one = new ListTag();
		// Only the stops whose Pos equals the stroller's current block are kept.
		for (int i = 0; i < posts.size(); i++)
		{
			if (net.minecraft.nbt.NbtUtils.m_129239_(posts.m_128728_(i).m_128469_("Pos")).equals(walker.m_20183_()))
			{
				one.add(posts.m_128728_(i));
			}
		}
		// Exactly one saved stop must be where he stands, and a Stop key must be written.
		helper.m_246336_(one.size() == 1 && saved.m_128441_("Stop"),
				"a stroller is not at one of his posts, or his post is not written to disk");
		// The saved stops are cut down to that one, and Stop is removed, so the new entity loads
		// with a single post and none taken.
		saved.m_128365_("Stops", one);
		saved.m_128473_("Stop");
		// The UUID is removed and a new one is set next, so the copy does not share an id with the
		// stroller still in the level.
		saved.m_128473_("UUID");

		// read back with only that post and none taken, three blocks up, he lives through his first goal ticks
		var twin = CruiseEntities.RESTAURANT_PERSON.get().m_20615_(level);
		twin.m_20258_(saved);
		twin.m_20084_(java.util.UUID.randomUUID());
		// The copy starts three blocks above the post, so it is not standing on it.
		twin.m_6034_(walker.m_20185_(), walker.m_20186_() + 3, walker.m_20189_());
		level.m_7967_(twin);

		// Three rounds of goal ticks, as the comment above says, which the copy must survive.
		for (int i = 0; i < 3; i++)
		{
			twin.f_21345_.m_25373_();
		}
		helper.m_246336_(twin.m_6084_(), "a stroller read back from disk with his post taken did not live through his first thoughts");
		// The copy is removed, so it is neither returned nor left in the level.
		twin.m_146870_();

		// The list still holds every person. The caller checks them all removed after stopping the
		// visit.
		return people;
	}

	@GameTest(m_177046_ = FLOOR)
	public static void theRestaurantsPeople(GameTestHelper helper)
	{
		var level = helper.m_177100_();
		// lang answers has and get for translation keys and feeds the name and line checks below.
		var lang = TestSupport.lang();

		// four nobles, six civilians and five of the staff
		helper.m_246336_(RestaurantPersonEntity.Look.NOBLES.size() == 4
						&& RestaurantPersonEntity.Look.CIVILIANS.size() == 6
						&& RestaurantPersonEntity.Look.values().length == 15,
				"not four nobles, six civilians and five of the staff");

		// Each of the 15 looks is checked for its skin, its name, its civilian stats and whether
		// it may smoke.
		for (var look : RestaurantPersonEntity.Look.values())
		{
			// a skin that is a square humanoid layout, every face of every part painted to the edge
			var path = "/assets/" + look.texture().m_135827_() + "/" + look.texture().m_135815_();
			// skin stays null when the resource is missing or unreadable, and the next check
			// reports the path.
			BufferedImage skin;
			try (var stream = RestaurantGameTests.class.getResourceAsStream(path))
			{
				skin = stream == null ? null : ImageIO.read(stream);
			}
			catch (java.io.IOException unreadable)
			{
				skin = null;
			}
			helper.m_246336_(skin != null, "the " + look.key() + " has no skin at " + path);
			// The skin must be square with a width that is a multiple of 64.
			helper.m_246336_(skin.getWidth() == skin.getHeight() && skin.getWidth() % 64 == 0,
					"the " + look.key() + "'s skin is not a square humanoid layout");

			// k scales the 64-pixel layout; a 128-pixel skin gives k = 2.
			int k = skin.getWidth() / 64;
			// head, body, right arm, right leg
			int[][] cubes = {{0, 0, 8, 8, 8}, {16, 16, 8, 12, 4}, {40, 16, 4, 12, 4}, {0, 16, 4, 12, 4}};
			// Each cube gives u and v, the top-left corner of its unfolded layout, then its width,
			// height and depth in 64-scale pixels.
			for (int[] cube : cubes)
			{
				int u = cube[0];
				int v = cube[1];
				int w = cube[2];
				int h = cube[3];
				int d = cube[4];
				// top, bottom, and the four sides
				int[][] faces = {{u + d, v, w, d}, {u + d + w, v, w, d},
						{u, v + d, d, h}, {u + d, v + d, w, h}, {u + d + w, v + d, d, h}, {u + d + w + d, v + d, w, h}};
				// Each face is an x, y, width and height. For the head (0, 0, 8, 8, 8), the top is
				// at (8, 0) and the bottom at (16, 0), both 8 by 8. The four sides are 8 by 8
				// along y = 8, at x = 0, 8, 16 and 24.
				for (int[] face : faces)
				{
					// The face bounds are multiplied by k. At k = 2 the head's front covers x 16
					// to 31 and y 16 to 31.
					for (int y = face[1] * k; y < (face[1] + face[3]) * k; y++)
					{
						for (int x = face[0] * k; x < (face[0] + face[2]) * k; x++)
						{
							// The top eight bits of getRGB are alpha, and 255 means fully opaque;
							// anything less counts as a hole.
							helper.m_246336_(skin.getRGB(x, y) >>> 24 == 255,
									"the " + look.key() + "'s skin has a hole at " + x + ", " + y);
						}
					}
				}
			}

			// a name in the language file
			helper.m_246336_(lang.has(look.nameKey()), "the " + look.key() + " has no name: " + look.nameKey());

			// The person spawns at block (1, 2, 1) of the test, and setLook then replaces its
			// look.
			var person = helper.m_177176_(CruiseEntities.RESTAURANT_PERSON.get(), new BlockPos(1, 2, 1));
			person.setLook(look);
			var name = person.m_7755_().getString();
			// The displayed name must be either the translated name or the bare key, and the look
			// must have stuck.
			helper.m_246336_(person.look() == look
							&& (name.equals(lang.get(look.nameKey()).getAsString()) || name.equals(look.nameKey())),
					"one made a " + look.key() + " is a " + person.look().key() + " called " + name);

			// every one of them a civilian, who may not be hurt or pushed
			helper.m_246336_(person.getEntityStats().isCivilian()
							&& person.m_6673_(level.m_269111_().m_269264_())
							&& !person.m_6094_(),
					"a " + look.key() + " is no civilian, or can be hurt or pushed");

			// only the gentleman and the old nobleman may smoke
			helper.m_246336_(look.maySmoke() == (look == RestaurantPersonEntity.Look.GENTLEMAN
							|| look == RestaurantPersonEntity.Look.OLD_NOBLEMAN),
					"a " + look.key() + " may smoke: " + look.maySmoke());
			// Each person is removed before the next look is checked.
			person.m_146870_();
		}

		// every thing one of them may be heard to say is a line of the mod
		for (var speech : RestaurantPersonEntity.Speech.values())
		{
			// said collects the distinct lines heard over the draws.
			var said = new java.util.HashSet<String>();
			// last holds the hash of the line before, and starts at zero.
			int last = 0;
			// Two hundred draws with a second argument stepping by 7: 0, 7, 14 and so on.
			for (int draw = 0; draw < 200; draw++)
			{
				// The hash of the line before is passed in, and the returned line must be a key
				// present in the language file.
				var line = RestaurantPersonEntity.lineFor(speech, draw * 7, last);
				helper.m_246336_(lang.has(line), "one who talks as " + speech + " says " + line + ", which is no line");
				helper.m_246336_(line.hashCode() != last, "one who talks as " + speech + " said " + line + " twice running");
				last = line.hashCode();
				said.add(line);
			}
			// Every counted line must be heard, and no key past the count may exist. With 5 lines,
			// a key ending in .6 fails the check.
			helper.m_246336_(said.size() == speech.lines()
							&& !lang.has("inocruise.restaurant.line." + speech.key() + "." + (speech.lines() + 1)),
					speech + " has " + said.size() + " lines said, " + speech.lines() + " counted");
		}

		// The seating draws, the guest draws and the smoke draw below all share this one random
		// source.
		var random = RandomSource.m_216335_(598);

		// the dining room: nine tables, sixteen seats, at most two to a table
		helper.m_246336_(RestaurantShip.SEATS.size() == 16
						&& RestaurantShip.SEATS.stream().mapToInt(RestaurantShip.Seat::table).max().orElse(-1) == 8,
				"the ship has " + RestaurantShip.SEATS.size() + " seats at 9 tables");

		// pairs counts tables that seat two guests, and tables counts all tables in use, summed
		// over the rounds.
		int pairs = 0;
		int tables = 0;
		// The 400 rounds alternate between 7 and 8 seated guests.
		for (int i = 0; i < 400; i++)
		{
			var wanted = 7 + (i % 2);
			var taken = RestaurantShip.seatsTaken(random, wanted);
			helper.m_246336_(taken.size() == wanted && taken.stream().distinct().count() == wanted,
					taken.size() + " seats taken for " + wanted + " guests");

			// by maps each table index to the number of its seats taken in this round.
			var by = new TreeMap<Integer, Integer>();
			taken.forEach(seat -> by.merge(seat.table(), 1, Integer::sum));
			helper.m_246336_(by.values().stream().allMatch(count -> count <= 2),
					"a table of two seats more than two: " + by);
			// A table counts toward pairs only when both of its seats are taken.
			pairs += (int) by.values().stream().filter(count -> count == 2).count();
			tables += by.size();
		}
		// Between 45% and 80% of the tables in use must hold two guests. About 2000 tables used
		// gives a pair count between 900 and 1600.
		helper.m_246336_(pairs > tables * 0.45 && pairs < tables * 0.8,
				pairs + " of " + tables + " tables taken are taken by two");

		// the seated guests and two or three standing on the terrace, about three in five of them nobles
		int nobles = 0;
		int guests = 0;
		// twins counts guests who share both room and look with an earlier guest of the same
		// round.
		int twins = 0;
		// Each round adds 2 or 3 standing terrace guests to the 7 or 8 seated, for 9 to 11 guests
		// in all.
		for (int i = 0; i < 400; i++)
		{
			var rooms = new java.util.ArrayList<>(RestaurantShip.seatsTaken(random, 7 + (i % 2)).stream()
					.map(RestaurantShip.Seat::room).toList());
			for (int standing = 0; standing < 2 + (i % 2); standing++)
			{
				rooms.add(RestaurantShip.Room.TERRACE);
			}

			// guests draws one look for each room entry, in the same order as rooms.
			var looks = RestaurantShip.guests(random, rooms);
			helper.m_246336_(looks.size() == rooms.size()
							&& looks.stream().allMatch(look -> RestaurantPersonEntity.Look.NOBLES.contains(look)
							|| RestaurantPersonEntity.Look.CIVILIANS.contains(look)),
					"the guests are " + looks);

			// every look of a kind comes before one of that kind repeats
			var firstNobles = looks.stream().filter(RestaurantPersonEntity.Look::noble).limit(4).toList();
			// Among the first six civilians, and the first four nobles above, no look may repeat
			// before every look of that kind has appeared.
			var firstCivilians = looks.stream().filter(look -> !look.noble()).limit(6).toList();
			helper.m_246336_(firstNobles.stream().distinct().count() == firstNobles.size()
							&& firstCivilians.stream().distinct().count() == firstCivilians.size(),
					"a look came twice before every one of its kind had: " + looks);

			// and two in the same room rarely look alike
			var seen = new java.util.HashSet<String>();
			// A room-and-look pair seen before in this round counts as one twin.
			for (int j = 0; j < looks.size(); j++)
			{
				twins += seen.add(rooms.get(j) + " " + looks.get(j)) ? 0 : 1;
			}

			int noblesHere = (int) looks.stream().filter(RestaurantPersonEntity.Look::noble).count();
			// most is the highest number of times any single look appears in this round; it may be
			// at most 2.
			int most = looks.stream().mapToInt(other -> java.util.Collections.frequency(looks, other))
					.max().orElse(0);
			// The number of nobles must be within one of 60% rounded. For 10 guests that is 6, so
			// 5 to 7 are allowed. For 11 it is round(6.6) = 7, so 6 to 8.
			helper.m_246336_(Math.abs(noblesHere - (int) Math.round(looks.size() * 0.60f)) <= 1 && most <= 2,
					noblesHere + " nobles among " + looks.size() + " guests, and one look "
							+ most + " times: " + looks);
			nobles += (int) looks.stream().filter(RestaurantPersonEntity.Look::noble).count();
			guests += looks.size();
		}
		// around sixty percent of all guests are nobles
		helper.m_246336_(nobles > guests * 0.55 && nobles < guests * 0.65,
				nobles + " nobles among " + guests + " guests");
		// The integer division allows fewer than guests / 50 twins, which for about 4000 guests is
		// under 80.
		helper.m_246336_(twins < guests / 50,
				twins + " guests among " + guests + " share their look with another of their room");

		// what is smoked is an item of the base mod worn on the head
		var smoked = RestaurantShip.smoke(random);
		// The smoke draw must be present, come from the mineminenomi namespace, and be able to go
		// in the head slot.
		helper.m_246336_(smoked.isPresent()
						&& BuiltInRegistries.f_257033_.m_7981_(smoked.get().m_41720_()).m_135827_().equals("mineminenomi")
						&& smoked.get().m_41720_().canEquip(smoked.get(), net.minecraft.world.entity.EquipmentSlot.HEAD, null),
				"what a nobleman smokes: " + smoked);
		// has counts the SMOKING ids that the item registry contains; this count is only logged.
		int has = 0;
		for (var id : RestaurantPersonEntity.SMOKING)
		{
			has += BuiltInRegistries.f_257033_.m_7804_(id) ? 1 : 0;
		}
		// only logged: not every one of them need be in the base mod
		LOGGER.info("[restaurant] of the {} things a nobleman may smoke, the base mod has {}",
				RestaurantPersonEntity.SMOKING.size(), has);

		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR, m_177042_ = 200)
	public static void aCooksDishIsJudgedAndPaid(GameTestHelper helper)
	{
		var level = helper.m_177100_();
		// Visits left from other tests are stopped so the entries below meet only the visits made
		// here.
		sailAll(level);

		try
		{
			// Three reference dishes: the hardest up to level 50, up to 30 and up to 12.
			var top = recipeUpTo(level, 50);
			var mid = recipeUpTo(level, 30);
			var low = recipeUpTo(level, 12);

			// ---- a master against a bar of 50
			var gold = visit(helper, level, 12, 50);

			// A level-50 cook can enter top, since its level is at most 50.
			var master = cook(helper, 50);
			// Two Superb dishes are given, so the check after entering can confirm that exactly
			// one is taken.
			var superb = new ItemStack(top.getResult().m_41720_(), 2);
			DishQuality.set(superb, DishQuality.SUPERB);
			// The stack goes where the later checks read the main hand.
			master.m_150109_().m_6836_(master.m_150109_().f_35977_, superb);

			// worth is taken before entering, because the gold prize must be worth × 2.5, rounded.
			// A worth of 37 gives 92.5, which rounds to 93.
			long worth = DishPrice.worth(level, superb);
			// The XP before entering is saved so the gain can be measured on its own.
			long xpBefore = AkumaProfessions.getXp(master, CruiseProfessions.COOK.get());

			helper.m_246336_(!AkumaTitles.held(master).contains(CookingContest.TITLE),
					"he holds the title before winning it");

			var won = CookingContest.enter(master, gold);
			// A Superb dish scores its level plus 10, by the score rules checked in the first
			// test.
			helper.m_246336_(won.result() == Result.DONE
							&& won.entry().tier() == Tier.GOLD
							&& won.entry().score() == top.getLevel() + 10,
					"a Superb " + top.m_6423_() + " against 50: " + won);

			// one dish of the two is taken
			helper.m_246336_(master.m_21205_().m_41613_() == 1, "the chef took " + (2 - master.m_21205_().m_41613_()) + " dishes");

			// 2.5 times its worth in Belly, three times its XP, four rare ingredients and the title
			helper.m_246336_(won.prize().belly() == Math.round(worth * 2.5)
							&& AkumaCurrency.get(master, Currency.BELLY) == won.prize().belly(),
					"the gold paid " + won.prize().belly() + " Belly for a dish worth " + worth);
			// The XP prize is the recipe's XP × 3.0 rounded, and the cook's XP must rise by
			// exactly that much.
			helper.m_246336_(won.prize().xp() == Math.round(top.getXp() * 3.0)
							&& AkumaProfessions.getXp(master, CruiseProfessions.COOK.get()) - xpBefore == won.prize().xp(),
					"the gold paid " + won.prize().xp() + " XP");
			// Each of the four ingredients must be found at least once in the cook's inventory.
			helper.m_246336_(won.prize().ingredients().size() == 4
							&& won.prize().ingredients().stream().allMatch(stack -> master.m_150109_().m_18947_(stack.m_41720_()) >= 1),
					"the gold gave " + won.prize().ingredients());
			// The first gold gives the title, and the cook must now hold it.
			helper.m_246336_(won.prize().title() && AkumaTitles.held(master).contains(CookingContest.TITLE),
					"the gold gave no title");

			// the visit remembers his one entry, and a second is refused
			var kept = CookingContest.entry(gold, master.m_20148_());
			// The visit records one entry for this player's id, with gold and the top dish.
			helper.m_246336_(kept != null && kept.tier() == Tier.GOLD
							&& kept.dish() == top.getResult().m_41720_()
							&& CookingContest.entries(gold) == 1,
					"the visit remembers " + kept);
			// A second entry returns ENTERED and takes no dish, leaving one in the hand.
			helper.m_246336_(CookingContest.enter(master, gold).result() == Result.ENTERED
							&& master.m_21205_().m_41613_() == 1,
					"he entered twice");

			// ---- a second gold does not hand out the title again
			var again = visit(helper, level, 15, 20);
			// A second gold, on another visit with a bar of 20, must not give the title again.
			var second = CookingContest.enter(master, again);
			helper.m_246336_(second.result() == Result.DONE
							&& second.entry().tier() == Tier.GOLD
							&& !second.prize().title(),
					"a second gold: " + second);

			// ---- the silver, the bronze, and no title for those
			int skip = 18;
			// Each row holds a bar and a tier index. Against a plain mid dish scoring its level,
			// bars 5, 15 and 25 above it give silver, bronze and no tier.
			for (var visitBar : new int[][]{{mid.getLevel() + 5, 2}, {mid.getLevel() + 15, 1}, {mid.getLevel() + 25, 0}})
			{
				// skip rises by 3 per visit: 18, 21, 24, and 27 for the novice's visit after the
				// loop.
				var visiting = visit(helper, level, skip, visitBar[0]);
				skip += 3;

				var entrant = cook(helper, 30);
				// A plain dish has no quality set, so it scores its recipe level exactly.
				var plain = new ItemStack(mid.getResult().m_41720_());
				entrant.m_150109_().m_6836_(entrant.m_150109_().f_35977_, plain);
				long plainWorth = DishPrice.worth(level, plain);

				var outcome = CookingContest.enter(entrant, visiting);
				// The tier index from the row is passed to Tier.of.
				var expected = Tier.of(visitBar[1] == 2 ? 2 : visitBar[1] == 1 ? 1 : 0);
				// Belly is worth × the tier's factor, and the ingredient count is the tier's. No
				// title is given. The entrant must have no mid dish left.
				helper.m_246336_(outcome.result() == Result.DONE
								&& outcome.entry().tier() == expected
								&& outcome.prize().belly() == Math.round(plainWorth * expected.belly())
								&& outcome.prize().ingredients().size() == expected.ingredients()
								&& !outcome.prize().title()
								&& entrant.m_150109_().m_18947_(mid.getResult().m_41720_()) == 0,
						"a level " + mid.getLevel() + " dish against " + visitBar[0] + ": " + outcome);
			}

			// ---- a novice against a bar of 40
			var visiting = visit(helper, level, skip, 40);
			// The novice's cook level equals low's level, which is at most 12.
			var novice = cook(helper, low.getLevel());

			// anything that is no dish is no dish
			novice.m_150109_().m_6836_(novice.m_150109_().f_35977_, new ItemStack(net.minecraft.world.level.block.Blocks.f_50069_));
			// Stone is refused as NOT_A_DISH before any other rule applies.
			helper.m_246336_(CookingContest.enter(novice, visiting).result() == Result.NOT_A_DISH,
					"a stone was judged");

			// a dish above his level is too hard for him, and is neither taken nor entered
			novice.m_150109_().m_6836_(novice.m_150109_().f_35977_, new ItemStack(top.getResult().m_41720_()));
			// The top dish is above the novice's level: he gets TOO_HARD, keeps the dish, and no
			// entry is recorded.
			helper.m_246336_(CookingContest.enter(novice, visiting).result() == Result.TOO_HARD
							&& novice.m_21205_().m_41613_() == 1
							&& CookingContest.entry(visiting, novice.m_20148_()) == null,
					"a novice entered a master's dish");

			// his own dish, with no tier, is still paid its worth
			novice.m_150109_().m_6836_(novice.m_150109_().f_35977_, new ItemStack(low.getResult().m_41720_()));
			// low scores at most 12, under the bronze floor of 20 for a bar of 40, so the entry
			// has no tier and pays worth × 1.0.
			var honest = CookingContest.enter(novice, visiting);
			helper.m_246336_(honest.result() == Result.DONE
							&& honest.entry().tier() == Tier.NONE
							&& honest.prize().belly() == DishPrice.worth(level, new ItemStack(low.getResult().m_41720_())),
					"his own dish: " + honest);

			// ---- a visit that is gone is no one's judge
			helper.m_246336_(ContestPackets.enter(novice, -1).result() == Result.GONE,
					"a dish presented to nobody was judged");
		}
		finally
		{
			// Runs even when a check fails, so none of the visits made here stays running.
			sailAll(level);
		}

		helper.m_177412_();
	}

	@GameTest(m_177046_ = FLOOR)
	public static void theRestaurantPaysWellAndSellsDear(GameTestHelper helper)
	{
		var level = helper.m_177100_();

		// selling to the restaurant pays less than buying from a stall costs
		double best = 1.2 * Market.merchantFactor(50);
		// cheapest works out to 2.7 × (1 − 0.2) = 2.16, so the check needs 1.2 ×
		// merchantFactor(50) to be under 2.16, that is a factor under 1.8.
		double cheapest = 2.7F * (1 - Math.max(0.15, 0.2));
		helper.m_246336_(best < cheapest,
				"sold to the restaurant at " + best + " of its worth, bought from a stall at " + cheapest);

		// every dish is bought here at 1.2 times the Travelling Cook's price
		for (var recipe : DishPrice.recipes(level))
		{
			var dish = recipe.getResult();
			long cook = DishPrice.worth(level, dish);
			// DISHES prices the same dish stack for the restaurant.
			long here = RestaurantStewardEntity.DISHES.worth(level, dish);

			// The restaurant price is the Travelling Cook's worth × 1.2, rounded, so a worth of 55
			// gives 66. The dish must also be recognised by DISHES.
			helper.m_246336_(cook > 0 && here == Math.round(cook * 1.2)
							&& RestaurantStewardEntity.DISHES.looksLike(level, dish),
					recipe.m_6423_() + ": " + here + " at the restaurant, " + cook + " at the Travelling Cook's");
		}
		// A non-dish such as stone is worth nothing to the restaurant.
		helper.m_246336_(RestaurantStewardEntity.DISHES.worth(level, new ItemStack(net.minecraft.world.level.block.Blocks.f_50069_)) == 0,
				"the restaurant buys stone");

		// the house dishes are of levels above 15, up to 40
		var house = RestaurantStewardEntity.houseDishes(level);
		helper.m_246336_(!house.isEmpty(), "the house serves nothing");
		for (var dish : house.keySet())
		{
			// Every house dish's recipe level must lie between 16 and 40.
			int lvl = DishPrice.recipeOf(level, dish).getLevel();
			helper.m_246336_(lvl > 15 && lvl <= 40,
					BuiltInRegistries.f_257033_.m_7981_(dish) + " of level " + lvl + " is on the house's list");
		}

		// his stall sells rare ingredients and house dishes at no less than 2.7 times their worth
		var rare = CookingContest.rareIngredients(level);
		// The two flags record whether any stall over the twelve stewards held a rare ingredient
		// or a house dish.
		boolean ingredient = false;
		boolean dishSold = false;
		// Twelve fresh stewards are made, since a single stall may not hold both kinds.
		for (int i = 0; i < 12; i++)
		{
			var steward = CruiseEntities.RESTAURANT_STEWARD.get().m_20615_(level);
			steward.m_20219_(helper.m_177227_(new net.minecraft.world.phys.Vec3(2.5, 2, 2.5)));
			// The steward is finalised as an EVENT spawn before his stall and orders are read.
			steward.m_6518_(level, level.m_6436_(steward.m_20183_()), MobSpawnType.EVENT, null, null);

			helper.m_246336_(steward.getTradingItems().size() <= 25, "his stall holds " + steward.getTradingItems().size());
			// Each steward must have posted exactly three orders.
			helper.m_246336_(steward.contracts().size() == 3, "he posted " + steward.contracts().size() + " orders");

			for (var entry : steward.getTradingItems())
			{
				var stock = entry.getItemStack();
				var item = stock.m_41720_();
				// A rare ingredient is valued at its listed worth and a house dish at
				// DishPrice.worth. Anything else gets -1 and is skipped.
				long worth = rare.containsKey(item) ? rare.get(item) : house.containsKey(item)
						? DishPrice.worth(level, new ItemStack(item)) : -1;
				if (worth < 0)
				{
					continue;
				}

				// The flags are set only for items that passed the skip above.
				ingredient |= rare.containsKey(item);
				dishSold |= house.containsKey(item);
				// The price must be at least the floor of worth × 3 × 0.9, so about 270 for a
				// worth of 100. Each stock may hold at most 8 items.
				helper.m_246336_(entry.getPrice() >= Math.floor(worth * 3F * (1 - 0.10f)) && stock.m_41613_() <= 8,
						stock + " at " + entry.getPrice() + " Belly, worth " + worth);
			}
			// Each steward is removed before the next is made.
			steward.m_146870_();
		}
		// Both kinds of stock must have shown up at least once across the twelve stalls.
		helper.m_246336_(ingredient && dishSold, "over twelve visits his stall had rare ingredients: "
				+ ingredient + ", house dishes: " + dishSold);

		helper.m_177412_();
	}
}
