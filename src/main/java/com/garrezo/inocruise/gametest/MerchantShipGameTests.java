/*
 * Game tests that put the merchant ship and its world event through their paces in a running
 * server level. One test sets every ship, wreck and the ghost ship into an emptied box and
 * compares the result block by block. Another finds open ocean, starts a merchant ship event
 * there, builds water and a floor under it, ticks it once, and then checks crew, cargo, theft,
 * rumours and clean removal. Seeded samplers check contracts, stalls, cargo and Devil Fruit box
 * rates, and a registered probe type checks the world event lifecycle. Running events and
 * registered types are server-wide state, so the ship test stops leftovers before and after, and
 * the probe is registered once and reused.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventRumours;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.FishmongerEntity;
import com.garrezo.inocruise.economy.ShipMerchantEntity;
import com.garrezo.inocruise.economy.TravellingCookEntity;
import com.garrezo.inocruise.economy.Wares;
import com.garrezo.inocruise.economy.ship.BoatswainEntity;
import com.garrezo.inocruise.economy.ship.DeckhandEntity;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.MerchantShipEvent;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.economy.ship.ShipTheft;
import com.garrezo.inocruise.fog.GhostShipEvent;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.entities.mobs.BarkeeperEntity;
import xyz.pixelatedw.mineminenomi.init.ModMobs;

/** Game tests of the merchant ship, its merchant, crew and cargo, and of the world events behind it. */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class MerchantShipGameTests
{
	/**
	 * Template every test is set on; each test builds or looks up what it needs itself, away from
	 * or on top of this floor.
	 */
	private static final String FLOOR = "empty";

	/**
	 * Only static tests and helpers live here, so no instance is ever made.
	 */
	private MerchantShipGameTests() {}

	/**
	 * Builds a player with a fresh random UUID on each call, standing at the test-local point 2.5,
	 * 1, 2.5, so two calls always give two distinct players, as the thief and honest checks need.
	 */
	static ServerPlayer player(GameTestHelper helper)
	{
		ServerLevel level = helper.m_177100_();
		ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "ship-test"));
		player.m_146884_(helper.m_177227_(new Vec3(2.5, 1, 2.5)));
		// gives the player a connection
		new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
		return player;
	}

	/** The first corner, at height {@code y}, whose 45 by 45 columns are all open ocean, or null if there is none. */
	@Nullable
	static BlockPos ocean(ServerLevel level, int y)
	{
		// Same scan, taking the first qualifying corner.
		return ocean(level, y, 0);
	}

	/**
	 * The corner of the spot found after skipping {@code skip} others, scanning from 4096 to 20000 on both
	 * axes in steps of 256, or null if there are not that many.
	 */
	static BlockPos ocean(ServerLevel level, int y, int skip)
	{
		// Counts qualifying corners seen so far; only corners whose whole square is ocean add to
		// it.
		int found = 0;

		// Corners run 4096, 4352, ... up to 19968 on each axis, 63 values each, so at most 3969
		// squares are tried.
		for (int x = 4096; x < 20000; x += 256)
		{
			for (int z = 4096; z < 20000; z += 256)
			{
				boolean all = true;

				// The all flag is in both loop conditions, so a square is abandoned at its first
				// column that is not open ocean.
				for (int dx = 0; dx <= 44 && all; dx++)
				{
					for (int dz = 0; dz <= 44 && all; dz++)
					{
						all = SeaSpots.openOcean(level, x + dx, z + dz);
					}
				}

				// Post-increment compares the old count before raising it: with skip 1 the first
				// square found sees 0 and moves on, and the second sees 1 and is returned.
				// Short-circuiting keeps failed squares from counting.
				if (all && found++ == skip) return new BlockPos(x, y, z);
			}
		}

		return null;
	}

	/** The first reason found why the merchant ship cannot come down in the box. */
	static String whyNoSea(ServerLevel level, BoundingBox box)
	{
		// The checks run in a fixed order, chunks loaded, players away, then each column, and the
		// first to fail is the reason returned.
		if (!level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_())) return "its chunks are not loaded";
		if (!SeaSpots.clearOfPlayers(level, box)) return "a player is within reach of it";

		// The sea level; the layer one below it is the surface water checked in each column.
		int sea = level.m_5736_();

		for (int x = box.m_162395_(); x <= box.m_162399_(); x++)
		{
			for (int z = box.m_162398_(); z <= box.m_162401_(); z++)
			{
				// The topmost water layer of this column.
				BlockPos at = new BlockPos(x, sea - 1, z);
				// Position as an offset from the box's low corner, plus the box size, so a failure
				// message points into the ship's footprint.
				String here = " at " + (x - box.m_162395_()) + ", " + (z - box.m_162398_()) + " of its " + box.m_71056_() + " by " + box.m_71058_();

				if (!SeaSpots.openOcean(level, x, z))
				{
					// Names the biome by its registry key, or "?" when it has none, and notes when
					// that biome counts as cold enough to snow at this spot.
					return "no open ocean" + here + ": " + level.m_204166_(at).m_203543_().map(key -> key.m_135782_().toString()).orElse("?")
							+ (level.m_204166_(at).m_203334_().m_198904_(at) ? ", cold enough to snow" : "");
				}

				// Anything blocking motion above sea level means land or a structure pokes
				// through.
				int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);

				// Reports the block just below the heightmap top, which is the highest blocking
				// block.
				if (top > sea) return level.m_8055_(new BlockPos(x, top - 1, z)).m_60734_() + " stands out of the water" + here + ", up to " + top;

				// Even with nothing above it, the surface layer itself must be water.
				if (!level.m_8055_(at).m_60713_(Blocks.f_49990_)) return "no water" + here + " but " + level.m_8055_(at).m_60734_();

				// The ocean floor must stay below the box's lowest layer, where the keel sits.
				int ground = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);

				// Example: a keel at 50 and a floor reaching 52 fails here with both heights in
				// the message.
				if (ground > box.m_162396_()) return "the ground" + here + " reaches " + ground + ", over the keel at " + box.m_162396_();
			}
		}

		// Reached only when every check passed, so the ship's refusal came from something these
		// checks do not cover.
		return "nothing against it was found";
	}

	/** Removes every item lying within eight blocks of the box. */
	static void sweep(ServerLevel level, BoundingBox box)
	{
		// Grows the box by eight blocks on each side and discards every item entity inside.
		level.m_45976_(ItemEntity.class, AABB.m_82321_(box).m_82400_(8.0)).forEach(Entity::m_146870_);
	}

	/** Every ship, wreck and the ghost ship, put down in two turns, checked block by block, and removed again. */
	@GameTest(m_177046_ = FLOOR, m_177043_ = "ships_whole", m_177042_ = 400)
	public static void everyShipComesWhole(GameTestHelper helper)
	{
		// Ships go down far from the test floor, in a spot that is emptied before each placement.
		ServerLevel level = helper.m_177100_();
		// 200 blocks above the test origin and 160 back on both horizontal axes.
		BlockPos corner = helper.m_177449_(new BlockPos(0, 200, 0)).m_7918_(-160, 0, -160);
		List<String> wrong = new ArrayList<>();
		int placed = 0;

		// One ship and one wreck per house, plus the ghost ship; each is set in two rotations.
		List<ResourceLocation> ids = new ArrayList<>();
		for (ShipHouse house : ShipHouse.values())
		{
			ids.add(house.structure());
			ids.add(new ResourceLocation("inocruise", "wreck_" + house.key()));
		}
		ids.add(GhostShipEvent.STRUCTURE);

		for (ResourceLocation id : ids)
		{
			StructureTemplate template = MerchantShip.template(level, id).orElse(null);
			// Stops the test for an id with no template before it reaches placement.
			helper.m_246336_(template != null, "no structure file " + id);

			for (Rotation rotation : new Rotation[] { Rotation.NONE, Rotation.CLOCKWISE_90 })
			{
				BoundingBox box = MerchantShip.box(template, rotation, corner);

				// clear the box and one block around it
				for (BlockPos p : BlockPos.m_121976_(box.m_162395_() - 1, box.m_162396_() - 1, box.m_162398_() - 1, box.m_162399_() + 1, box.m_162400_() + 1, box.m_162401_() + 1))
				{
					// Clears one block beyond the box on every side, so leftovers from the
					// previous turn cannot stand in for the ship's blocks.
					level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50);
				}

				// Items left from earlier turns are removed first, so anything found later was
				// spilt by this placement.
				sweep(level, box);

				helper.m_246336_(MerchantShip.place(level, template, rotation, corner), id + " could not be put down");
				placed++;

				// World position of the template's own origin under this rotation; expected block
				// positions are computed from it.
				BlockPos origin = MerchantShip.at(template, rotation, corner, BlockPos.f_121853_);
				Map<String, Integer> gone = new TreeMap<>();
				int blocks = 0;

				// Goes over every registered block except those whose default state is air, and
				// asks the template for that block's positions as placed.
				for (Block block : BuiltInRegistries.f_256975_)
				{
					if (block.m_49966_().m_60795_()) continue;

					for (StructureTemplate.StructureBlockInfo info : template.m_74603_(origin, MerchantShip.settings(rotation), block))
					{
						// Counts every expected non-air block; fewer than 1000 in total marks a
						// template too small to be a ship.
						blocks++;

						if (level.m_8055_(info.f_74675_()).m_60734_() != block)
						{
							// Keys are the block's path and its offset from the origin, counted in
							// a TreeMap so the report is sorted and repeated misses add up.
							gone.merge(BuiltInRegistries.f_256975_.m_7981_(block).m_135815_() + " at " + info.f_74675_().m_121996_(origin).m_123344_(), 1, Integer::sum);
						}
					}
				}

				// putting the ship down must spill no items
				List<ItemEntity> dropped = level.m_45976_(ItemEntity.class, AABB.m_82321_(box).m_82400_(3.0));
				// The text is built before the items are discarded, and the list stays usable for
				// the check below.
				String spilt = dropped.stream().map(item -> item.m_32055_().toString()).toList().toString();
				dropped.forEach(Entity::m_146870_);

				// Removal runs first, then the box is set to air, so whatever removal leaves
				// cannot disturb the next turn.
				MerchantShip.remove(level, box);

				for (BlockPos p : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()))
				{
					level.m_7731_(p, Blocks.f_50016_.m_49966_(), 50);
				}

				// Failures are collected rather than raised, so one run reports every bad ship and
				// rotation.
				if (blocks < 1000 || !gone.isEmpty() || !dropped.isEmpty()) wrong.add(id.m_135815_() + " turned " + rotation + ": " + blocks + " blocks, not there " + gone + ", dropped " + spilt);
			}
		}

		// Each id is placed in two rotations, so 22 placements means eleven ids: five houses with
		// ship and wreck, plus the ghost ship.
		helper.m_246336_(placed == 22, placed + " ships and wrecks put down, not twenty-two");
		helper.m_246336_(wrong.isEmpty(), wrong.toString());

		helper.m_177412_();
	}

	/**
	 * The merchant ship comes down at sea with its merchant, crew and cargo, knows its thieves, is told of
	 * by a barkeeper, and leaves nothing behind when it is stopped.
	 */
	@GameTest(m_177046_ = FLOOR, m_177042_ = 200)
	public static void theMerchantShipComesAndSailsAway(GameTestHelper helper)
	{
		ServerLevel level = helper.m_177100_();

		// stop any merchant ship still running from before this test
		AkumaWorldEvents.running(level.m_7654_(), MerchantShipEvent.INSTANCE).forEach(old -> AkumaWorldEvents.stop(level.m_7654_(), old.id()));

		try
		{
			shipComesAndSails(helper, level);
		}
		finally
		{
			// stop the ship even when the test fails
			AkumaWorldEvents.running(level.m_7654_(), MerchantShipEvent.INSTANCE).forEach(ours -> AkumaWorldEvents.stop(level.m_7654_(), ours.id()));
		}
	}

	/**
	 * Runs the whole voyage in order: find sea, start the event, shape the water, tick it down,
	 * inspect everyone aboard, simulate theft and a rumour, then stop it and inspect what is left.
	 */
	private static void shipComesAndSails(GameTestHelper helper, ServerLevel level)
	{
		// The house is drawn from the level's random source, so different runs cover different
		// houses.
		ShipHouse house = ShipHouse.values()[level.m_213780_().m_188503_(ShipHouse.values().length)];
		StructureTemplate template = MerchantShip.template(level, house).orElse(null);
		helper.m_246336_(template != null, "the merchant ship's structure is missing");
		// The event type must be registered under its id before it can be started.
		helper.m_246336_(AkumaWorldEvents.type(MerchantShipEvent.ID).isPresent(), "the merchant ship is no world event");

		// Finds the first fully open ocean square at the ship's base height; without one the test
		// cannot run.
		BlockPos corner = ocean(level, MerchantShip.baseY(level));
		helper.m_246336_(corner != null, "no ocean in the test world to put the merchant ship on");
		// A quarter turn is used so the box check below also tests that rotation keeps the box's
		// low corner on the given corner.
		Rotation rotation = Rotation.CLOCKWISE_90;

		BoundingBox box = MerchantShip.box(template, rotation, corner);
		helper.m_246336_(box.m_162395_() == corner.m_123341_() && box.m_162396_() == corner.m_123342_() && box.m_162398_() == corner.m_123343_(),
				"the ship's box starts at " + box + ", not at its corner " + corner);
		// Under this turn the footprint must be 13 by 43.
		helper.m_246336_(box.m_71056_() == 13 && box.m_71058_() == 43, "a quarter turn gave a box of " + box);

		// Marks the spot as a village one, which the arrival message key checked later must
		// reflect.
		CompoundTag data = MerchantShipEvent.write(new CompoundTag(), new SeaSpots.Spot(SeaSpots.Kind.VILLAGE, corner, rotation), house);

		// a ship may only come down at once where its chunks were already loaded
		boolean loadedBefore = level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_());

		// Starting records whether placement happened at once; the check below allows a delay only
		// when the chunks were not loaded beforehand.
		Optional<WorldEvent> started = AkumaWorldEvents.startAt(level, MerchantShipEvent.INSTANCE, box.m_162394_(), data);
		helper.m_246336_(started.isPresent(), "the merchant ship did not start");

		WorldEvent event = started.get();
		helper.m_246336_(loadedBefore || !MerchantShipEvent.isPlaced(event), "the merchant ship came down on chunks nobody had loaded");

		// a stone floor under the box, water up to the sea's surface and air above
		int surface = level.m_5736_() - 1;
		for (int x = box.m_162395_(); x <= box.m_162399_(); x++)
		{
			for (int z = box.m_162398_(); z <= box.m_162401_(); z++)
			{
				// A stone floor three below the keel gives the water something to rest on.
				level.m_7731_(new BlockPos(x, box.m_162396_() - 3, z), Blocks.f_50069_.m_49966_(), 2);

				// Clears up to whichever is higher, the box top or the terrain, so no land is left
				// standing above the ship's footprint.
				int top = Math.max(box.m_162400_(), level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z));

				for (int y = box.m_162396_() - 2; y <= top; y++)
				{
					// Water from two below the keel up to the surface, air above, which satisfies
					// every column check in whyNoSea.
					level.m_7731_(new BlockPos(x, y, z), y <= surface ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
				}
			}
		}

		sweep(level, box);

		// One tick is expected to place the ship now that the sea is ready; if it does not, the
		// failure message explains why.
		MerchantShipEvent.INSTANCE.tick(level, event);

		helper.m_246336_(MerchantShipEvent.isPlaced(event), "the merchant ship did not come down on its loaded chunks: " + whyNoSea(level, box));
		helper.m_246336_(AkumaWorldEvents.running(level.m_7654_()).contains(event), "the merchant ship is not running");
		// The stay is set in hours of 1000 ticks, so a configured stay of 3 hours must span 3000
		// ticks.
		helper.m_246336_(event.endTime() - event.startTime() == CruiseConfig.MERCHANT_SHIP_STAY_HOURS.get() * 1000L,
				"the merchant ship stays " + (event.endTime() - event.startTime()) + " ticks");
		helper.m_246336_(TestSupport.key(MerchantShipEvent.INSTANCE.startMessage(event)).equals("inocruise.merchant_ship.arrived.village"),
				"the merchant ship's arrival does not say it came off a village");
		helper.m_246336_(MerchantShipEvent.house(event) == house && MerchantShipEvent.INSTANCE.startMessage(event).getString().contains(house.displayName().getString()),
				"the merchant ship's arrival does not name its house, " + house);

		int ladders = 0;
		int chests = 0;

		for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()))
		{
			// Counts ladder and chest blocks within the box; a block is counted at most once.
			if (level.m_8055_(pos).m_60713_(Blocks.f_50155_)) ladders++;
			else if (level.m_8055_(pos).m_60713_(Blocks.f_50087_)) chests++;
		}

		helper.m_246336_(ladders >= 16, "the ship has " + ladders + " ladders: none down its sides?");
		helper.m_246336_(chests > 3, "the ship has " + chests + " chests");

		// Searches a box one block larger, so the merchant counts even when standing on the hull's
		// edge.
		List<ShipMerchantEntity> aboard = level.m_45976_(ShipMerchantEntity.class, AABB.m_82321_(box).m_82400_(1.0));
		helper.m_246336_(aboard.size() == 1, aboard.size() + " ship merchants aboard");

		// Safe to index only after the check above has confirmed exactly one merchant.
		ShipMerchantEntity merchant = aboard.get(0);
		helper.m_246336_(merchant.eventId() == event.id(), "the ship merchant belongs to event " + merchant.eventId());
		helper.m_246336_(merchant.m_20183_().equals(MerchantShip.merchantSpot(template, rotation, corner)), "the ship merchant stands at " + merchant.m_20183_() + ", not on his deck");
		// The block under his feet must pass the state check, so he is not floating over air or
		// water.
		helper.m_246336_(level.m_8055_(merchant.m_20183_().m_7495_()).m_280296_(), "the ship merchant stands on nothing");

		helper.m_246336_(!merchant.isSpawnedViaSpawner(), "the base mod would take the ship merchant away before his ship");
		helper.m_246336_(merchant.m_8077_() && merchant.m_20151_() && merchant.m_7770_().getString().contains(house.displayName().getString()), "the ship merchant does not bear his house's name");

		// Asked at a far distance, he must still refuse to despawn, or the ship would arrive empty
		// when players are away.
		helper.m_246336_(!merchant.m_6785_(250000.0), "the ship merchant despawns when nobody is near: the ship would come with nobody aboard");

		helper.m_246336_(merchant.getFullPurse() >= 50_000L, "the ship merchant's purse is thin");
		helper.m_246336_(merchant.getTradingItems().stream().anyMatch(entry -> entry.getItemStack().m_150930_(Items.f_42453_)), "the ship merchant sells no boat");

		List<Contract> contracts = merchant.contracts();
		// Three contracts, each carrying a bonus, since -1 marks a contract without one, and each
		// asking for at least three items.
		helper.m_246336_(contracts.size() == 3, "the ship merchant posted " + contracts.size() + " contracts");

		for (Contract contract : contracts)
		{
			helper.m_246336_(contract.bonus() != -1, "a ship's contract came without a bonus: " + contract);
			helper.m_246336_(contract.count() >= 3, "a ship's contract asks for only " + contract.count());
		}

		// the crew comes with the ship: one boatswain and three or four deckhands
		List<DeckhandEntity> crew = level.m_45976_(DeckhandEntity.class, AABB.m_82321_(box).m_82400_(1.0));

		// Boatswains come back from the deckhand query too, as they are deckhands; one boatswain
		// and a total of four or five means three or four plain deckhands.
		long boatswains = crew.stream().filter(c -> c instanceof BoatswainEntity).count();
		helper.m_246336_(boatswains == 1 && crew.size() >= 4 && crew.size() <= 5,
				"the ship's crew is " + crew.size() + " sailors, " + boatswains + " boatswains");

		for (DeckhandEntity sailor : crew)
		{
			helper.m_246336_(sailor.eventId() == event.id() && !sailor.m_6785_(250000.0), "a sailor is not tied to his ship, or despawns when nobody is near");
			// Each sailor must hold something in his main hand, the cutlass.
			helper.m_246336_(!sailor.m_21205_().m_41619_(), "a sailor carries no cutlass");
			helper.m_246336_(sailor.house() == house, "a sailor of the " + house + " wears the colours of the " + sailor.house());
		}

		// the chests and barrels aboard hold cargo
		int loaded = 0;
		for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()))
		{
			// Only cargo blocks with a non-empty container count; at least eight must hold
			// something.
			if (ShipCargo.isCargo(level.m_7702_(pos)) && !((Container) level.m_7702_(pos)).m_7983_()) loaded++;
		}

		helper.m_246336_(loaded >= 8, "only " + loaded + " of the ship's chests and barrels hold anything");

		// The hidden chest's template position, turned with the ship, gives its world position.
		BlockPos hidden = MerchantShip.at(template, rotation, corner, ShipCargo.HIDDEN_CHEST);
		helper.m_246336_(level.m_7702_(hidden) instanceof ChestBlockEntity chest && !chest.m_7983_(),
				"the hidden chest is not at " + hidden.m_123344_() + ", or holds nothing");

		ServerPlayer thief = player(helper);
		ServerPlayer honest = player(helper);

		// breaking the hidden chest makes a thief, known to the merchant and the whole crew
		ShipTheft.brokeBlock(new BlockEvent.BreakEvent(level, hidden, level.m_8055_(hidden), thief));

		helper.m_246336_(MerchantShipEvent.isThief(level.m_7654_(), event.id(), thief.m_20148_()), "breaking the hidden chest made no thief");
		helper.m_246336_(!merchant.canTrade(thief) && !merchant.canSellTo(thief), "the ship merchant still deals with a thief");
		helper.m_246336_(crew.stream().allMatch(sailor -> sailor.isThief(thief)), "a sailor does not know the thief");
		// The same merchant and a crew member must still treat a different player as honest.
		helper.m_246336_(merchant.canTrade(honest) && !crew.get(0).isThief(honest), "an honest player is taken for a thief");

		// breaking a chest ashore makes no thief of the ship
		BlockPos ashore = helper.m_177449_(new BlockPos(1, 2, 1));
		level.m_7731_(ashore, Blocks.f_50087_.m_49966_(), 3);
		ShipTheft.brokeBlock(new BlockEvent.BreakEvent(level, ashore, level.m_8055_(ashore), honest));
		helper.m_246336_(!MerchantShipEvent.isThief(level.m_7654_(), event.id(), honest.m_20148_()), "breaking a chest ashore made a thief of the ship");
		// The chest is removed again so it does not linger on the floor.
		level.m_7731_(ashore, Blocks.f_50016_.m_49966_(), 3);

		// a barkeeper beside the ship merchant tells of the ship for a fee
		BarkeeperEntity barkeeper = (BarkeeperEntity) ModMobs.BARKEEPER.get().m_20615_(level);
		helper.m_246336_(barkeeper != null, "no barkeeper");
		barkeeper.m_6027_(merchant.m_20185_(), merchant.m_20186_(), merchant.m_20189_());
		level.m_7967_(barkeeper);

		ServerPlayer player = player(helper);
		player.m_6034_(merchant.m_20185_(), merchant.m_20186_(), merchant.m_20189_());
		// 5000 Belly to start, so the fee can be read from what is left.
		AkumaCurrency.give(player, Currency.BELLY, 5000L);

		Optional<Component> rumour = AkumaWorldEvents.nearestRumour(level.m_7654_(), merchant.m_20182_());
		helper.m_246336_(rumour.isPresent() && TestSupport.key(rumour.get()).startsWith("inocruise.merchant_ship.rumour."), "no barkeeper rumour of the merchant ship");

		helper.m_246336_(WorldEventRumours.tell(player, barkeeper.m_19879_()), "the barkeeper did not tell of the merchant ship");
		// 5000 before and 4000 after means a rumour costs 1000 Belly.
		helper.m_246336_(AkumaCurrency.get(player, Currency.BELLY) == 4000L, "the rumour cost " + (5000L - AkumaCurrency.get(player, Currency.BELLY)) + " Belly");
		barkeeper.m_146870_();

		// nobody stays behind, and the water goes back over what was a ship.
		helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), event.id()), "the merchant ship could not be stopped");
		helper.m_246336_(AkumaWorldEvents.get(level.m_7654_(), event.id()).isEmpty(), "the merchant ship is still running");
		helper.m_246336_(merchant.m_213877_(), "the ship merchant stayed behind");
		helper.m_246336_(crew.stream().allMatch(Entity::m_213877_), "a sailor stayed behind");

		for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(), box.m_162400_(), box.m_162401_()))
		{
			// At or below the surface each block must be water and pass the fluid check; above it
			// each must be air. Each stray block fails the test with its state and position.
			if (!(pos.m_123342_() <= surface ? level.m_8055_(pos).m_60713_(Blocks.f_49990_) && level.m_6425_(pos).m_76170_() : level.m_8055_(pos).m_60795_()))
			{
				helper.m_177284_("the ship left " + level.m_8055_(pos) + " at " + pos.m_123344_());
			}
		}

		// nothing aboard may spill out when the ship leaves
		List<ItemEntity> spilled = level.m_45976_(ItemEntity.class, AABB.m_82321_(box).m_82400_(2.0));
		helper.m_246336_(spilled.isEmpty(), "what was aboard spilled out when the ship left: "
			+ spilled.stream().map(item -> item.m_32055_() + " aged " + item.m_32059_() + " at " + item.m_20183_().m_123344_()).toList());

		helper.m_177412_();
	}

	/** The ship's orders come from three trades, ask for more, and pay over twice what the shore's do. */
	@GameTest(m_177046_ = FLOOR)
	public static void theMerchantShipsOrdersAreBigAndBetterPaid(GameTestHelper helper)
	{
		ServerLevel level = helper.m_177100_();
		// A fixed seed keeps the 200 rounds the same from run to run.
		RandomSource random = RandomSource.m_216335_(474L);
		List<Contract.Catalogue> trades = ShipMerchantEntity.trades(level);

		// Running totals of rewards over all rounds, ship orders against shore orders.
		double ship = 0, shore = 0;
		int rounds = 200;

		for (int round = 0; round < rounds; round++)
		{
			List<Contract> large = Contract.postLarge(random, trades);
			helper.m_246336_(large.size() == 3, "the ship posted " + large.size() + " orders");

			Set<Contract.Catalogue> from = new HashSet<>();

			for (Contract contract : large)
			{
				helper.m_246336_(contract.bonus() != -1, "a ship's order without a bonus: " + contract);
				// reserved orders ask for at least five, the others for at least three
				helper.m_246336_(contract.count() >= (contract.reserved() ? 5 : 3), "a ship's order for only " + contract.count());

				// The first trade listing the item is treated as its source; its worth function
				// prices one item.
				Contract.Catalogue catalogue = trades.stream().filter(c -> c.goods().containsKey(contract.item())).findFirst().orElse(null);
				helper.m_246336_(catalogue != null, contract.item() + " is in no trade");
				from.add(catalogue);

				long each = catalogue.worth().applyAsLong(contract.item());

				// at most 1.8 times the goods' worth, give or take rounding
				helper.m_246336_(contract.reward() <= Math.round(contract.count() * each * 1.8) + 1, "a ship's order pays " + contract.reward() + " for " + contract.count() + " worth " + each);

				ship += contract.reward();
			}

			// Three orders from three different trades, as the set of sources must reach three.
			helper.m_246336_(from.size() == 3, "two of the ship's orders came from one trade");

			// Shore orders cycle through the trades by round number, so each trade is sampled
			// about equally.
			Contract.Catalogue one = trades.get(round % trades.size());
			for (Contract contract : Contract.post(random, one)) shore += contract.reward();
		}

		// Compares totals, not single rounds, so one cheap ship round cannot fail the test.
		helper.m_246336_(ship > 2 * shore, "the ship's orders pay " + Math.round(ship / rounds) + " a round, the shore's " + Math.round(shore / rounds) + ": not twice as much");

		helper.m_177412_();
	}

	/**
	 * The ship merchant's stall holds the less common goods of at least four trades, priced at about three
	 * times their worth, and he pays the Fishmonger's price for fish.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theShipMerchantsStallIsTheBestOfEveryStall(GameTestHelper helper)
	{
		ServerLevel level = helper.m_177100_();
		// Fixed seed, so the 50 stalls drawn are the same on every run.
		RandomSource random = RandomSource.m_216335_(4740L);
		List<Contract.Catalogue> stalls = ShipMerchantEntity.stalls(level);
		Set<Integer> tradesSeen = new HashSet<>();

		for (int round = 0; round < 50; round++)
		{
			List<TradeEntry> stall = ShipMerchantEntity.bestOfEveryStall(random, level);
			// At most 24 entries per stall.
			helper.m_246336_(stall.size() <= 24, "a ship's stall of " + stall.size());

			for (TradeEntry entry : stall)
			{
				ItemStack stock = entry.getItemStack();
				Item item = stock.m_41720_();

				boolean found = false;
				// Indexed loop so the stall's position can be recorded in tradesSeen.
				for (int i = 0; i < stalls.size(); i++)
				{
					Contract.Catalogue catalogue = stalls.get(i);
					// The goods map value is the experience figure placed on the stall's curve; a
					// missing value means this stall does not sell the item.
					Long xp = catalogue.goods().get(item);
					if (xp == null) continue;

					found = true;
					tradesSeen.add(i);

					// A share of 0.35 or more on the curve counts as less common; commoner goods
					// must not appear.
					helper.m_246336_(catalogue.curve().share(xp) >= 0.35, item + " is one of the commoner goods, on the ship's stall");

					// the price in the stock's tag is at least ninety percent of three times the worth
					long worth = catalogue.worth().applyAsLong(item);
					// Example: worth 100 needs a tagged price of at least round(270) - 1 = 269.
					helper.m_246336_(stock.m_41783_().m_128451_("price") >= Math.round(worth * 3f * 0.9f) - 1, item + " is sold for " + stock.m_41783_().m_128451_("price") + ", worth " + worth);
					// Only the first stall selling the item is checked.
					break;
				}

				helper.m_246336_(found, item + " on the ship's stall is in no trade");
			}
		}

		// Over all 50 rounds, goods from at least four different stalls must have appeared.
		helper.m_246336_(tradesSeen.size() >= 4, "the ship's stall only ever had goods of " + tradesSeen.size() + " trades");

		Map<Item, Long> fish = FishmongerEntity.goods().goods();
		// Takes whichever fish the map yields first; one fish suffices to compare prices.
		Item someFish = fish.keySet().iterator().next();
		// Built without adding it to the level, only to ask its wares for a price.
		ShipMerchantEntity merchant = new ShipMerchantEntity(CruiseEntities.SHIP_MERCHANT.get(), level);

		helper.m_246336_(merchant.wares().worth(level, new ItemStack(someFish)) == Wares.FISHMONGER.worth(level, new ItemStack(someFish)),
				"the ship merchant does not pay the Fishmonger's price for " + someFish);

		helper.m_177412_();
	}

	/** Every house's ship has the same size, its hidden chest in the same place, and a name in the lang file. */
	@GameTest(m_177046_ = FLOOR)
	public static void everyHouseHasItsShipOnOneHull(GameTestHelper helper)
	{
		ServerLevel level = helper.m_177100_();
		// Stays null until the first house, after which every house's size must match it.
		Vec3i size = null;

		for (ShipHouse house : ShipHouse.values())
		{
			StructureTemplate template = MerchantShip.template(level, house).orElse(null);

			helper.m_246336_(template != null && template.m_163801_().m_123341_() > 0, house + " has no ship");
			helper.m_246336_(size == null || size.equals(template.m_163801_()), house + "'s ship is " + template.m_163801_() + ", not " + size);
			size = template.m_163801_();

			// Placed with default settings at the zero origin, so positions are template-relative
			// and comparable with HIDDEN_CHEST, which the voyage test turns with the ship.
			boolean chest = template.m_74603_(BlockPos.f_121853_, new StructurePlaceSettings(), Blocks.f_50087_).stream()
					.anyMatch(info -> info.f_74675_().equals(ShipCargo.HIDDEN_CHEST));

			helper.m_246336_(chest, house + "'s hidden chest is not where the others' is");

			// An untranslated name reads as its own key, which starts with the mod's prefix.
			helper.m_246336_(!house.displayName().getString().startsWith("inocruise."), house + " has no name in the lang file");
		}

		helper.m_177412_();
	}

	/** Taking from the cargo is theft; putting something in is not. */
	@GameTest(m_177046_ = FLOOR)
	public static void takingFromTheShipsCargoIsTheft(GameTestHelper helper)
	{
		// Contents before: five cod and two bread.
		Map<Item, Integer> before = Map.of(
				Items.f_42526_, 5,
				Items.f_42406_, 2);

		// Identical contents must not count as theft.
		helper.m_246336_(!ShipTheft.took(before, Map.of(Items.f_42526_, 5, Items.f_42406_, 2)),
				"nothing taken, and a thief");

		// Only additions, nine sticks, must not count.
		helper.m_246336_(!ShipTheft.took(before, Map.of(Items.f_42526_, 5, Items.f_42406_, 2, Items.f_42398_, 9)),
				"putting something in made a thief");

		// Theft is judged item by item: cod falling from 5 to 4 counts even though nine sticks
		// were added.
		helper.m_246336_(ShipTheft.took(before, Map.of(Items.f_42526_, 4, Items.f_42406_, 2, Items.f_42398_, 9)),
				"one cod taken, hidden behind some sticks put in, and no thief");

		// An item missing entirely, the bread here, counts as taken.
		helper.m_246336_(ShipTheft.took(before, Map.of(Items.f_42526_, 5)), "all the bread taken, and no thief");

		helper.m_177412_();
	}

	/**
	 * The Devil Fruit boxes come at their set rates and only in the hidden chest; the cargo holds no cooked
	 * dishes and is mostly common goods.
	 */
	@GameTest(m_177046_ = FLOOR)
	public static void theHiddenChestHasARareDevilFruitBox(GameTestHelper helper)
	{
		RandomSource random = RandomSource.m_216335_(485L);
		Map<Item, Integer> boxes = new HashMap<>();
		// 400,000 draws make the rarest expected box, at 0.5 percent, about 2000 hits.
		int draws = 400_000;

		for (int i = 0; i < draws; i++)
		{
			// Most draws give no box; those that do are tallied by item.
			ShipCargo.devilFruitBox(random).ifPresent(fruitBox -> boxes.merge(fruitBox.m_41720_(), 1, Integer::sum));
		}

		// Each rate must hold within a tenth of itself: the wooden box's expected 16,000 hits must
		// fall strictly between 14,400 and 17,600.
		for (Map.Entry<ResourceLocation, Double> expected : List.of(
				Map.entry(ShipCargo.WOODEN_BOX, 0.04D),
				Map.entry(ShipCargo.IRON_BOX, 0.015D),
				Map.entry(ShipCargo.GOLDEN_BOX, 0.005D)))
		{
			Item box = ForgeRegistries.ITEMS.getValue(expected.getKey());
			helper.m_246336_(box != null && box != Items.f_41852_, expected.getKey() + " is no item");

			double share = boxes.getOrDefault(box, 0) / (double) draws;
			helper.m_246336_(Math.abs(share - expected.getValue()) < expected.getValue() * 0.1D,
					expected.getKey() + " came " + share + " of the time, not " + expected.getValue());
		}

		List<Contract.Catalogue> trades = ShipCargo.trades(helper.m_177100_());
		Set<Item> dishes = TravellingCookEntity.goods(helper.m_177100_()).goods().keySet();
		int goods = 0, rare = 0;

		// 2000 rounds, each filling one ordinary chest and one hidden chest from the same seeded
		// source.
		for (int i = 0; i < 2_000; i++)
		{
			for (boolean hiddenChest : new boolean[] { false, true })
			{
				for (ItemStack stack : ShipCargo.cargo(random, trades, hiddenChest))
				{
					// The tally keys are exactly the box items drawn above, so any of them outside
					// the hidden chest fails.
					helper.m_246336_(hiddenChest || !boxes.containsKey(stack.m_41720_()), "a box in a chest other than the hidden one");

					helper.m_246336_(!dishes.contains(stack.m_41720_()), stack.m_41720_() + ", a cooked dish, in the ship's cargo");

					// The first trade listing the item decides its rarity; items in no trade are
					// not counted at all.
					for (Contract.Catalogue trade : trades)
					{
						Long xp = trade.goods().get(stack.m_41720_());
						if (xp == null) continue;

						goods++;
						// A share of 0.5 or more on the curve counts as the rarer half.
						if (trade.curve().share(xp) >= 0.5) rare++;
						break;
					}
				}
			}
		}

		// Fewer than one in ten counted goods may come from the rarer half.
		helper.m_246336_(rare * 10 < goods, rare + " of " + goods + " goods in the cargo are of the rarer half: not mostly common");

		helper.m_177412_();
	}

	/** Deckhands and boatswains spawn with Doriki in their ranges, HP of their Doriki / 40, and a cutlass. */
	@GameTest(m_177046_ = FLOOR)
	public static void theShipsCrewIsOfABrutesAndACaptainsStrength(GameTestHelper helper)
	{
		ServerLevel level = helper.m_177100_();
		BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));

		// Six sailors alternating by parity: odd turns are boatswains, so three of each.
		for (int i = 0; i < 6; i++)
		{
			boolean boss = i % 2 == 1;

			DeckhandEntity sailor = boss ? CruiseEntities.BOATSWAIN.get().m_20615_(level) : CruiseEntities.DECKHAND.get().m_20615_(level);
			helper.m_246336_(sailor != null, "no sailor");
			sailor.m_6027_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
			// Runs spawn setup with the EVENT spawn type and no extra data, which is where Doriki,
			// health and weapon are set.
			sailor.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);

			double doriki = sailor.getEntityStats().getDoriki();
			// Boatswains are expected in 4300 to 5700 Doriki, deckhands in 3700 to 4900.
			int least = boss ? 4300 : 3700, most = boss ? 5700 : 4900;

			helper.m_246336_(doriki >= least && doriki <= most, (boss ? "a boatswain" : "a deckhand") + " of " + doriki + " Doriki");

			// Example: 4000 Doriki should give 100 maximum health, within one point.
			helper.m_246336_(Math.abs(sailor.m_21233_() - doriki / 40D) < 1D, "a sailor's HP is not his Doriki / 40");

			helper.m_246336_(sailor.m_21205_().m_150930_(ForgeRegistries.ITEMS.getValue(DeckhandEntity.CUTLASS)), "a sailor has no cutlass");

			// These sailors belong to no ship, so the check passes when despawning is refused or
			// when the event id is 0.
			helper.m_246336_(!sailor.m_6785_(1E06) || sailor.eventId() == 0, "a sailor of no ship behaves as the base mod's");
		}

		helper.m_177412_();
	}

	/** A world event type of the tests' own, never started by chance, that records what happens to its events. */
	private static final class Probe extends WorldEventType
	{
		/**
		 * Fixed id so probe() can find an instance registered by an earlier run.
		 */
		static final ResourceLocation ID = new ResourceLocation("inocruise", "test_probe");

		/**
		 * Event ids seen at each stage; the instance is shared between runs, so tests check for
		 * their own ids rather than for empty sets.
		 */
		final Set<Integer> started = new HashSet<>();
		final Set<Integer> ticked = new HashSet<>();
		final Set<Integer> ended = new HashSet<>();

		Probe()
		{
			super(ID);
		}

		@Override
		public boolean isEnabled()
		{
			return false;
		}

		@Override
		public long nextStartDelay(RandomSource random)
		{
			// A very long delay, to keep the probe from starting by schedule.
			return 1_000_000;
		}

		@Override
		public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data)
		{
			// Always places the event where the player stands.
			return Optional.of(player.m_20183_());
		}

		@Override
		public long duration(RandomSource random)
		{
			// Shorter than the 100-tick wait in the lifecycle test, so the event ends before that
			// check.
			return 60;
		}

		@Override
		public boolean start(ServerLevel level, WorldEvent event)
		{
			this.started.add(event.id());
			// Writes a note into the event's data, which the test reads back to prove the data is
			// kept.
			event.data().m_128359_("Note", "kept");
			return true;
		}

		@Override
		public void tick(ServerLevel level, WorldEvent event)
		{
			this.ticked.add(event.id());
		}

		@Override
		public void end(ServerLevel level, WorldEvent event)
		{
			this.ended.add(event.id());
		}

		@Nullable
		@Override
		public Component rumour(WorldEvent event)
		{
			// The probe has no rumour for barkeepers to tell.
			return null;
		}
	}

	/**
	 * Returns the registered probe if its id is known, else registers a new one, so the type is
	 * never registered twice; the cast relies on this method being the only one to register that
	 * id.
	 */
	private static Probe probe()
	{
		Optional<WorldEventType> known = AkumaWorldEvents.type(Probe.ID);
		if (known.isPresent()) return (Probe) known.get();

		Probe probe = new Probe();

		AkumaWorldEvents.register(probe);

		return probe;
	}

	/**
	 * A world event starts, keeps its data, is ticked and ends when its time is up; a second one of the
	 * same type can be stopped without ending the first.
	 */
	@GameTest(m_177046_ = FLOOR, m_177042_ = 200)
	public static void aWorldEventRunsItsTimeAndEnds(GameTestHelper helper)
	{
		ServerLevel level = helper.m_177100_();
		Probe probe = probe();

		// Starts directly at the test origin, bypassing findPlace and the schedule.
		WorldEvent event = AkumaWorldEvents
				.startAt(level, probe, helper.m_177449_(BlockPos.f_121853_), new CompoundTag()).orElse(null);

		helper.m_246336_(event != null && probe.started.contains(event.id()), "the world event did not start");
		helper.m_246336_(event.data().m_128461_("Note").equals("kept"), "the world event lost its data");

		// a second event of the same type at the same place
		WorldEvent other = AkumaWorldEvents
				.startAt(level, probe, helper.m_177449_(BlockPos.f_121853_), new CompoundTag()).orElse(null);

		// A second event of the same type must get its own id.
		helper.m_246336_(other != null && other.id() != event.id(), "two world events share a number");

		// Stopping must succeed and call end for that event alone.
		helper.m_246336_(AkumaWorldEvents.stop(level.m_7654_(), other.id()) && probe.ended.contains(other.id()),
				"the second world event could not be stopped");
		helper.m_246336_(!probe.ended.contains(event.id()), "stopping one world event ended the other");

		// After 100 ticks the first event must have been ticked, dropped from the running events
		// and ended.
		helper.m_177306_(100L, () ->
		{
			helper.m_246336_(probe.ticked.contains(event.id()), "the world event was never ticked");
			helper.m_246336_(AkumaWorldEvents.get(level.m_7654_(), event.id()).isEmpty(), "the world event outlived its time");
			helper.m_246336_(probe.ended.contains(event.id()), "the world event never ended");

			helper.m_177412_();
		});
	}
}
