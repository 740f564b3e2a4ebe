package com.garrezo.inocruise.restaurant;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.ship.Berth;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.MerchantShipEvent;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.music.GrandPianoBlock;
import com.garrezo.inocruise.seaevents.WreckEvent;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageNames;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A floating restaurant ship.
 *
 * <p>
 * It finds its berth through {@link SeaSpots#find}, and the record keeps the
 * {@linkplain Berth#write chosen spot} because {@link #tryToPlace} may run on a
 * later tick, once the chunks are loaded.
 *
 * <p>
 * The dish served at the bar is drawn by {@link CookingContest}.
 */
public final class RestaurantEvent extends WorldEventType {
	public static final ResourceLocation ID = new ResourceLocation("inocruise", "floating_restaurant");
	public static final RestaurantEvent INSTANCE = new RestaurantEvent();

	/**
	 * Distance that has to be kept from other running ship, wreck and restaurant
	 * events.
	 */
	public static final int CLEAR_OF_SHIPS = 96;

	private static final String KIND = "Kind";
	private static final String PORT = "Port";
	private static final String PLACED = "Placed";
	private static final String STEWARD = "Steward";
	private static final String CHEF = "Chef";
	private static final String HOUSE_PIANO = "HousePiano";

	private RestaurantEvent() {
		super(ID);
	}

	public boolean isEnabled() {
		return CruiseConfig.RESTAURANT.get();
	}

	public long nextStartDelay(RandomSource random) {
		return EventClock.days(random, CruiseConfig.RESTAURANT_LEAST_DAYS.get(),
			CruiseConfig.RESTAURANT_MOST_DAYS.get());
	}

	@Override
	public long retryDelay() {
		return SeaSpots.retryDelay("floating_restaurant", super.retryDelay());
	}

	public long duration(RandomSource random) {
		return EventClock.hours(CruiseConfig.RESTAURANT_STAY_HOURS.get());
	}

	public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer near, RandomSource random, CompoundTag data) {
		Optional<StructureTemplate> template = RestaurantShip.template(level);
		if (template.isEmpty()) return Optional.empty();

		Vec3i size = MerchantShip.size(template.get(), Rotation.NONE);
		List<KnownVillages.Village> ports = KnownVillages.of(level).ports(near.m_20183_(), 628);

		Optional<SeaSpots.Spot> spot = SeaSpots.readAhead("floating_restaurant", level, near, random,
			(center, rng, ahead) -> SeaSpots.find(level, center, rng, size, RestaurantShip.WATERLINE, ports, ahead));
		if (spot.isEmpty()) return Optional.empty();

		// The ship's centre becomes the event position, so the spacing check and the messages all
		// use this same point.
		BlockPos middle = MerchantShip.box(template.get(), spot.get().rotation(), spot.get().corner()).m_162394_();
		// Checked only after a spot is found, because the spacing is measured from that spot's
		// centre.
		if (shipNear(level, middle)) return Optional.empty();

		// The berth has to be written here: start() returns false when no berth is in the data.
		write(data, spot.get());
		if (spot.get().village() != null) {
			data.m_128359_(PORT, Component.Serializer.m_130703_(VillageNames.name(level, spot.get().village())));
		}

		CookingContest.drawBar(level, random, data);

		return Optional.of(middle);
	}

	/**
	 * Whether another restaurant, a {@link MerchantShipEvent merchant ship} or a
	 * {@link WreckEvent wreck} is running within {@link #CLEAR_OF_SHIPS} of
	 * {@code middle}.
	 */
	public static boolean shipNear(ServerLevel level, BlockPos middle) {
		// INSTANCE is included, so two restaurants also keep CLEAR_OF_SHIPS apart.
		for (WorldEventType type : new WorldEventType[] { MerchantShipEvent.INSTANCE, WreckEvent.INSTANCE, INSTANCE }) {
			for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), type)) {
				if (event.pos().m_123314_(middle, CLEAR_OF_SHIPS)) return true;
			}
		}
		return false;
	}

	/** Keeps the chosen {@code spot} in the event's own data to be {@linkplain #box read back}. */
	public static CompoundTag write(CompoundTag data, SeaSpots.Spot spot) {
		data.m_128359_(KIND, spot.kind().key());
		Berth.write(data, spot.corner(), spot.rotation());
		return data;
	}

	public boolean start(ServerLevel level, WorldEvent event) {
		CompoundTag data = event.data();

		Optional<StructureTemplate> template = RestaurantShip.template(level);
		if (template.isEmpty() || !Berth.isWritten(data)) return false;

		BoundingBox box = MerchantShip.box(template.get(), Berth.rotation(data), Berth.corner(data));
		// Stores the box so that box(event) can read it back in tryToPlace and end; without it,
		// tryToPlace would return at its first check.
		Berth.keep(data, box);

		tryToPlace(level, event); // Right away if the chunks are already loaded.
		return true;
	}

	public void tick(ServerLevel level, WorldEvent event) {
		// Retried every tick until the hull is placed. After that, tryToPlace is never called
		// again, so the hull and crew are not placed twice.
		if (!isPlaced(event)) tryToPlace(level, event);
	}

	/** Whether the hull has actually been {@linkplain #tryToPlace placed}, not only planned. */
	public static boolean isPlaced(WorldEvent event) {
		return event.data().m_128471_(PLACED);
	}

	/**
	 * The hull's box, as kept in the event's data.
	 *
	 * @return The box, or {@code null} if no berth has been written.
	 */
	@Nullable
	public static BoundingBox box(WorldEvent event) {
		return Berth.box(event.data());
	}

	/**
	 * Places the hull once its chunks are loaded and no player is in the way,
	 * then spawns the crew and records the house piano.
	 */
	private static void tryToPlace(ServerLevel level, WorldEvent event) {
		CompoundTag data = event.data();
		BoundingBox box = box(event);
		Optional<StructureTemplate> template = RestaurantShip.template(level);
		if (box == null || template.isEmpty()) return;

		// The whole box needs its chunks loaded.
		if (!level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_())) return;
		// Wait until no player is in the way.
		if (!SeaSpots.clearOfPlayers(level, box)) return;

		// Checked only once the chunks are loaded and the box is clear of players, because it
		// reads the blocks under the berth.
		if (!SeaSpots.seaUnder(level, new BlockPos(box.m_162395_(), box.m_162396_(), box.m_162398_()), box.m_71056_(),
			box.m_71058_())) {
			// No sea under the berth: the event is given up.
			AkumaWorldEvents.stop(level.m_7654_(), event.id());
			return;
		}

		Rotation rotation = Berth.rotation(data);
		BlockPos corner = Berth.corner(data);
		// If placement fails, nothing is recorded and the next tick tries again.
		if (!MerchantShip.place(level, template.get(), rotation, corner)) return;
		// Set right after the hull goes down and before the crew spawns. This stops a later tick
		// from placing a second hull.
		data.m_128379_(PLACED, true);

		// The crew is tagged with the event's id and remembered by UUID.
		RestaurantStewardEntity steward = RestaurantShip.spawnSteward(level,
			MerchantShip.at(template.get(), rotation, corner, RestaurantShip.STEWARD_SPOT),
			RestaurantShip.facing(rotation), event.id());
		// A steward that failed to spawn leaves no UUID, and end() skips keys that are missing.
		if (steward != null) data.m_128362_(STEWARD, steward.m_20148_());

		HeadChefEntity chef = RestaurantShip.spawnChef(level,
			MerchantShip.at(template.get(), rotation, corner, RestaurantShip.CHEF_SPOT),
			RestaurantShip.facing(rotation), event.id());
		if (chef != null) data.m_128362_(CHEF, chef.m_20148_());

		RestaurantShip.populate(level, template.get(), rotation, corner, event.id(),
			CookingContest.barDish(event));

		// Remember where the house piano stands.
		BlockPos piano = MerchantShip.at(template.get(), rotation, corner, RestaurantShip.PIANO);
		// The template's piano spot is stored. isTheHouses compares it with the origin of
		// whichever piano block is hit.
		data.m_128365_(HOUSE_PIANO, NbtUtils.m_129224_(piano));
	}

	/**
	 * The running restaurant whose {@linkplain #isPlaced placed} hull holds
	 * {@code pos}, if any. Overworld only.
	 */
	@Nullable
	public static WorldEvent at(ServerLevel level, BlockPos pos) {
		// Restaurants are looked up only in the overworld, so the piano is protected nowhere else.
		if (level.m_46472_() != Level.f_46428_) return null;

		for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE)) {
			BoundingBox box = box(event);
			// An unplaced event's box holds no hull yet, so it is skipped.
			if (box != null && isPlaced(event) && box.m_71051_(pos)) return event;
		}
		return null;
	}

	/**
	 * Keeps the restaurant's own grand piano from being blown up or broken.
	 */
	@Mod.EventBusSubscriber(modid = "inocruise")
	public static final class HousePiano {
		private HousePiano() {}

		/** Whether {@code state} at {@code pos} is the house's piano, on a {@link #isPlaced placed} restaurant. */
		public static boolean isTheHouses(ServerLevel level, BlockPos pos, BlockState state) {
			if (!(state.m_60734_() instanceof GrandPianoBlock)) return false;

			WorldEvent event = at(level, pos);
			if (event == null) return false;

			// The piano's origin is what is stored, so every block of it counts;
			// without a stored position any grand piano aboard counts.
			return !event.data().m_128441_(HOUSE_PIANO)
				|| NbtUtils.m_129239_(event.data().m_128469_(HOUSE_PIANO))
				.equals(GrandPianoBlock.originOf(pos, state));
		}

		/** Explosions leave the house piano standing. */
		@SubscribeEvent
		public static void onHousePianoBlown(ExplosionEvent.Detonate event) {
			if (!(event.getLevel() instanceof ServerLevel level)) return;

			// Dropping the piano's blocks from the list lets the rest of the explosion go ahead.
			event.getAffectedBlocks().removeIf(pos -> isTheHouses(level, pos, level.m_8055_(pos)));
		}

		/** Players cannot break the house piano. */
		@SubscribeEvent
		public static void onHousePianoBroken(BlockEvent.BreakEvent event) {
			if (!(event.getLevel() instanceof ServerLevel level)) return;

			if (isTheHouses(level, event.getPos(), event.getState())) {
				// Cancelling keeps the block. The red line goes to the player's action bar.
				event.setCanceled(true);
				event.getPlayer().m_5661_(Component.m_237115_("inocruise.restaurant.piano.house")
					.m_130940_(ChatFormatting.RED), true);
			}
		}
	}

	public void end(ServerLevel level, WorldEvent event) {
		CompoundTag data = event.data();

		// Remove the steward and the chef.
		for (String who : new String[] { STEWARD, CHEF }) {
			// Either UUID is missing when that crew member never spawned.
			if (!data.m_128403_(who)) continue;
			// Found by UUID, so this works even before the hull is placed.
			Entity aboard = level.m_8791_(data.m_128342_(who));
			if (aboard != null) aboard.m_146870_();
		}

		BoundingBox box = box(event);
		// Without a placed hull, there are no other crew and no blocks to remove.
		if (box == null || !isPlaced(event)) return;

		// Remove everyone else of this event around the hull, then the hull.
		level.m_6443_(RestaurantPersonEntity.class, AABB.m_82321_(box).m_82400_(8),
				who -> who.eventId() == event.id())
			.forEach(Entity::m_146870_);

		// The hull goes last, after everyone aboard has been removed.
		MerchantShip.remove(level, box);
	}

	// ===== Words to the player ==================================================

	/**
	 * The name of the port this restaurant is moored at.
	 *
	 * @return The port name, or {@code null} if none is stored or it cannot be read.
	 */
	@Nullable
	public static Component port(CompoundTag data) {
		// Empty when no port was stored.
		String name = data.m_128461_(PORT);
		if (name.isEmpty()) return null;

		try {
			return Component.Serializer.m_130701_(name);
		} catch (RuntimeException exception) {
			return null;
		}
	}

	/**
	 * The arrival message: the position, the port if one is stored or else the
	 * kind of spot, and the bar dish drawn by {@link CookingContest}.
	 */
	public static Component arrival(WorldEvent event) {
		CompoundTag data = event.data();
		BlockPos pos = event.pos();
		Component dish = CookingContest.barDish(event).m_41466_();

		Component port = port(data);
		if (port != null) {
			return Component.m_237110_("inocruise.restaurant.arrived.port", pos.m_123341_(), pos.m_123343_(), port, dish);
		}

		String kind = data.m_128461_(KIND);
		// Old data with no kind reads as open sea. A PORT spot whose name is missing or unreadable
		// uses the village message, since the port message needs a name.
		if (kind.isEmpty()) kind = SeaSpots.Kind.SEA.key();
		else if (SeaSpots.Kind.PORT.key().equals(kind)) kind = SeaSpots.Kind.VILLAGE.key();

		return Component.m_237110_("inocruise.restaurant.arrived." + kind, pos.m_123341_(), pos.m_123343_(), dish);
	}

	@Nullable
	public Component startMessage(WorldEvent event) {
		return arrival(event);
	}

	@Nullable
	public Component warningMessage(WorldEvent event) {
		return Component.m_237110_("inocruise.restaurant.leaving", event.pos().m_123341_(), event.pos().m_123343_());
	}

	@Nullable
	public Component endMessage(WorldEvent event) {
		return Component.m_237110_("inocruise.restaurant.left", event.pos().m_123341_(), event.pos().m_123343_());
	}

	@Nullable
	public Component rumour(WorldEvent event) {
		// The variant follows only from the id, so one event always gets the same rumour.
		int variant = 1 + event.id() % 2;
		return Component.m_237110_("inocruise.restaurant.rumour." + variant, event.pos().m_123341_(),
			event.pos().m_123343_(), CookingContest.barDish(event).m_41466_());
	}
}
