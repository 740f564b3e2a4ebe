package com.garrezo.inocruise.storm;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.Whereabouts;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.entities.HullBoatEntity;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageRumours;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * A sea storm over the open ocean.
 *
 * <p>The storm brews for a warning period, then breaks. While raging it sends per-player
 * rain and thunder levels, flashes lightning over the water, batters boats with players
 * aboard and strikes exposed players inside it.
 */
public final class StormEvent extends WorldEventType {

	public static final ResourceLocation ID =
			new ResourceLocation("inocruise", "sea_storm");

	public static final StormEvent INSTANCE = new StormEvent();

	/** Nearest and farthest placement from the player, in blocks. */
	public static final int NEAREST = 150;
	public static final int FARTHEST = 450;

	/**
	 * Blocks within which players are told the storm has broken or is over.
	 */
	public static final int TOLD = 1000;

	/** Tries to find open, settlement-free water before giving up. */
	private static final int ATTEMPTS = 48;

	/** Of eight compass samples out at half radius, how many must be open. */
	private static final int SEA_ABOUT = 6;

	/** Game time at which the storm breaks. */
	private static final String BREAKS = "Breaks";

	/** Whether the storm has broken. A flag, so the announcement goes out once. */
	private static final String BROKEN = "Broken";

	/** How many blows a vanilla boat has taken in the storm. */
	private static final String BLOWS = "CruiseStormBlows";

	/** Per player, the storm strength last sent to them. */
	private static final Map<UUID, Float> IN_IT = new HashMap<>();

	private StormEvent() { super(ID); }

	@Override
	public boolean isEnabled() {
		return CruiseConfig.STORM.get();
	}

	@Override
	public long nextStartDelay(RandomSource random) {
		return EventClock.days(random,
				CruiseConfig.STORM_LEAST_DAYS.get(), CruiseConfig.STORM_MOST_DAYS.get());
	}

	/** The warning part of {@link #duration} — the brewing before anything breaks. */
	public static long brewing() {
		return EventClock.hours(CruiseConfig.STORM_WARNING_HOURS.get());
	}

	/** How long the storm lasts, warning included: brewing, then breaking. */
	@Override
	public long duration(RandomSource random) {
		// The total includes the brewing, so the raging part is only the random span added after
		// it.
		return brewing() + EventClock.between(random,
				CruiseConfig.STORM_LEAST_HOURS.get(), CruiseConfig.STORM_MOST_HOURS.get(), TOLD);
	}

	@Override
	public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer anchor,
			RandomSource random, CompoundTag data) {
		for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
			double angle = random.m_188500_() * Math.PI * 2;
			// Distance is uniform between 150 and 450 blocks, so placements cluster nearer the
			// inner edge by area.
			double far = NEAREST + random.m_188500_() * (FARTHEST - NEAREST);
			int x = anchor.m_146903_() + (int) Math.round(Math.cos(angle) * far);
			int z = anchor.m_146907_() + (int) Math.round(Math.sin(angle) * far);
			if (overTheSea(level, x, z))
				return Optional.of(new BlockPos(x, level.m_5736_(), z));
		}
		// After 48 failed tries, no place is offered.
		return Optional.empty();
	}

	/** Whether a storm centred here would sit on open water inside the world border,
	 *  with no known village within {@link SeaStorm#RADIUS}. */
	public static boolean overTheSea(ServerLevel level, int x, int z) {
		BlockPos top = new BlockPos(x, level.m_5736_(), z);
		// The centre itself must be open ocean inside the world border before the ring is sampled.
		if (!SeaSpots.openOcean(level, x, z) || !level.m_6857_().m_61937_(top))
			return false;
		int sea = 0;
		// Eight samples 45 degrees apart, 50 blocks out; the diagonal ones land about 35 blocks
		// along each axis. Six of the eight must be open ocean, so a little land near the edge is
		// tolerated.
		for (int i = 0; i < 8; i++) {
			double angle = i * Math.PI / 4;
			if (SeaSpots.openOcean(level,
					x + (int) Math.round(Math.cos(angle) * SeaStorm.RADIUS / 2),
					z + (int) Math.round(Math.sin(angle) * SeaStorm.RADIUS / 2)))
				sea++;
		}
		return sea >= SEA_ABOUT
				&& KnownVillages.of(level).near(top, SeaStorm.RADIUS).isEmpty();
	}

	/**
	 * The break time is stored as start time plus warning hours; tick compares game time against
	 * it.
	 */
	@Override
	public boolean start(ServerLevel level, WorldEvent event) {
		// The storm breaks once the warning hours have passed.
		event.data().m_128356_(BREAKS, event.startTime() + brewing());
		VillageRumours.from(level, event, INSTANCE.rumourRange());
		return true;
	}

	/** The game time at which this storm breaks. */
	public static long breaksAt(WorldEvent event) {
		return event.data().m_128454_(BREAKS);
	}

	/** Whether the storm has broken. */
	public static boolean isRaging(WorldEvent event) {
		return event.data().m_128471_(BROKEN);
	}

	@Override
	public void tick(ServerLevel level, WorldEvent event) {
		// While brewing, the tick returns here: no weather, flashes, blows or strikes before the
		// break time.
		if (!isRaging(event)) {
			if (level.m_46467_() < breaksAt(event))
				return;
			// The flag is set before the announcement, so later ticks skip this branch and the
			// message goes out only once.
			event.data().m_128379_(BROKEN, true);

			// Announce once, on the tick the storm breaks.
			for (ServerPlayer player : level.m_6907_()) {
				if (Whereabouts.within(player, event.pos(), TOLD)) {
					player.m_5661_(
							told(player.m_20185_(), player.m_20189_(), event)
									.m_130940_(ChatFormatting.DARK_AQUA), false);
				}
			}
		}

		weather(level, event);

		RandomSource random = level.f_46441_;

		// Lightning flashes somewhere over the storm, whether or not anyone is near.
		if (random.m_188501_() < SeaStorm.FLASH_CHANCE) {
			double angle = random.m_188500_() * Math.PI * 2;
			// The square root spreads flashes evenly over the area of the 76-block full-strength
			// disc. Without it they would bunch at the centre.
			double far = Math.sqrt(random.m_188500_()) * (SeaStorm.RADIUS - SeaStorm.RIM);
			flash(level, new BlockPos(
					event.pos().m_123341_() + (int) Math.round(Math.cos(angle) * far),
					level.m_5736_(),
					event.pos().m_123343_() + (int) Math.round(Math.sin(angle) * far)));
		}

		// Batter boats with a player aboard that are inside the storm.
		for (Boat boat : boats(level, event)) {
			// Hulls are told their state before the passenger filter, so hulls with nobody aboard
			// are kept up to date too.
			boolean inIt = SeaStorm.strength(event.pos(), boat.m_20185_(), boat.m_20189_()) >= SeaStorm.IN_IT;
			// Let hulls know whether they are in the storm.
			if (boat instanceof HullBoatEntity hull)
				hull.setInStorm(inIt);
			// Only boats at strength 0.5 or more, with a player aboard and not exempt, can take a
			// blow.
			if (!inIt || !boat.m_146862_(p -> p instanceof Player) || !SeaStorm.batters(boat))
				continue;
			// That is 0.10 / 3 per tick, about one blow every 30 ticks for each qualifying boat.
			if (random.m_188501_() < SeaStorm.BLOW_CHANCE)
				blow(level, boat);
		}

		// Strike exposed players inside the storm.
		for (ServerPlayer player : level.m_6907_()) {
			// Cheapest test first: strength, then exposure, then the 2.5% roll.
			if (SeaStorm.strength(event.pos(), player.m_20185_(), player.m_20189_()) >= SeaStorm.IN_IT
					&& SeaStorm.exposed(player) && random.m_188501_() < SeaStorm.STRIKE_CHANCE) {
				strike(level, player);
			}
		}
	}

	/** Boats in the box around the storm's centre. */
	private static List<Boat> boats(ServerLevel level, WorldEvent event) {
		// The box reaches 132 blocks out horizontally and 48 up and down, wider than the 100-block
		// radius. Strength still decides which boats are in the storm.
		return level.m_45976_(Boat.class,
				new AABB(event.pos()).m_82377_(132.0, 48.0, 132.0));
	}

	/** Sends each player in the storm rain and thunder at least as strong as the storm
	 *  where they stand, and restores the level's own weather once they leave it, unless another
	 *  raging storm covers them. */
	private static void weather(ServerLevel level, WorldEvent event) {
		for (ServerPlayer player : level.m_6907_()) {
			float strength = SeaStorm.strength(event.pos(), player.m_20185_(), player.m_20189_());
			if (strength > 0) {
				// Taking the maximum means the storm never lightens rain or thunder the level
				// already has.
				send(player, Math.max(level.m_46722_(1.0f), strength),
						Math.max(level.m_46661_(1.0f), strength));
				// This map is shared by every storm. It records who was sent storm weather so that
				// it can be undone later.
				IN_IT.put(player.m_20148_(), strength);
			} else if (at(level, player.m_20183_()) == null && IN_IT.remove(player.m_20148_()) != null) {
				send(player, level.m_46722_(1.0f), level.m_46661_(1.0f));
			}
		}
	}

	/** Sends rain and thunder levels to one player only. */
	private static void send(ServerPlayer player, float rain, float thunder) {
		// These packets reach this player alone; the level's real weather is left unchanged.
		player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132160_, rain));
		player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.f_132161_, thunder));
	}

	/** The storm strength last sent to a player, from 0 (none) to 1. */
	public static float sentTo(Player player) {
		return IN_IT.getOrDefault(player.m_20148_(), 0.0f);
	}

	/**
	 * Cracks a visual-only bolt at the sea surface above this spot, if it is loaded open
	 * water; returns whether a bolt was spawned.
	 */
	public static boolean flash(ServerLevel level, BlockPos spot) {
		// The spot's own height is ignored. The block one below the level's sea level is tested,
		// and the bolt appears on top of it.
		BlockPos surface = new BlockPos(spot.m_123341_(), level.m_5736_() - 1, spot.m_123343_());
		if (level.m_46749_(surface) && level.m_8055_(surface).m_60713_(Blocks.f_49990_)
				&& level.m_8055_(surface.m_7494_()).m_60795_())
			return bolt(level, surface.m_123341_() + 0.5, surface.m_123342_() + 1.0, surface.m_123343_() + 0.5);
		return false;
	}

	private static boolean bolt(ServerLevel level, double x, double y, double z) {
		LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
		// Creation can yield null; then nothing is spawned and false is returned.
		if (bolt == null)
			return false;
		bolt.m_6027_(x, y, z);
		bolt.m_20874_(true); // damage is dealt separately
		return level.m_7967_(bolt);
	}

	/** Deals a storm blow to a boat. Hulls take a light hit; vanilla boats count their
	 *  blows, tell their passengers how many are left, and take heavy damage on the last. */
	public static void blow(ServerLevel level, Boat boat) {
		if (boat instanceof HullBoatEntity) {
			// Hulls ignore the blow counter and always take 1 damage.
			boat.m_6469_(level.m_269111_().m_269264_(), 1.0f);
			return;
		}
		// The count is kept in the boat's persistent data, so it carries over from one blow to the
		// next.
		int blows = boat.getPersistentData().m_128451_(BLOWS) + 1;
		boat.getPersistentData().m_128405_(BLOWS, blows);

		for (Entity passenger : boat.m_20197_()) {
			if (passenger instanceof Player player) {
				// Worked through: blow 1 shows 2 of 3 left in green, blow 2 shows 1 left in red,
				// and blow 3 and later show 0. The heavy 5 damage lands from blow 3 onward,
				// instead of 1.
				MutableComponent left = blows >= SeaStorm.VANILLA_BLOWS
						? Component.m_237110_("inocruise.hull.left", 0, SeaStorm.VANILLA_BLOWS)
						: Component.m_237110_("inocruise.hull.left",
								Math.max(0, SeaStorm.VANILLA_BLOWS - blows), SeaStorm.VANILLA_BLOWS);
				player.m_5661_(
						left.m_130940_(blows + 1 >= SeaStorm.VANILLA_BLOWS
								? ChatFormatting.RED : ChatFormatting.GREEN), true);
			}
		}

		// The final blow deals heavy damage; earlier ones only a little.
		boat.m_6469_(level.m_269111_().m_269264_(), blows >= SeaStorm.VANILLA_BLOWS ? 5.0f : 1.0f);
	}

	/** Strikes a player with a visual bolt and deals the lightning damage. */
	public static void strike(ServerLevel level, ServerPlayer player) {
		// The bolt is only visual, and the damage below is dealt even if the bolt could not be
		// spawned.
		bolt(level, player.m_20185_(), player.m_20186_(), player.m_20189_());
		player.m_6469_(level.m_269111_().m_269548_(), SeaStorm.STRIKE_DAMAGE);
	}

	/** Restores players' weather, tells nearby players the storm is over and releases hulls. */
	@Override
	public void end(ServerLevel level, WorldEvent event) {
		// A storm that never broke sent no weather and no announcement, so there is nothing to
		// undo.
		if (!isRaging(event)) // never broke
			return;
		for (ServerPlayer player : level.m_6907_()) {
			if (IN_IT.remove(player.m_20148_()) != null)
				send(player, level.m_46722_(1.0f), level.m_46661_(1.0f));
			if (Whereabouts.within(player, event.pos(), TOLD)) {
				player.m_5661_(Component.m_237115_("inocruise.storm.over")
						.m_130940_(ChatFormatting.DARK_AQUA), false);
			}
		}

		// Hulls still inside the box are released from storm state.
		for (Boat boat : boats(level, event)) {
			if (boat instanceof HullBoatEntity hull)
				hull.setInStorm(false);
		}
	}

	@Nullable
	@Override
	public Component startMessage(WorldEvent event) {
		return null; // announced when the storm breaks
	}

	@Nullable
	@Override
	public Component warningMessage(WorldEvent event) {
		return null; // the brewing is the whole warning
	}

	@Nullable
	@Override
	public Component endMessage(WorldEvent event) {
		return null; // told in end()
	}

	/**
	 * The raging storm covering this point in the overworld, if any.
	 */
	@Nullable
	public static WorldEvent at(ServerLevel level, BlockPos pos) {
		// Storms are looked up only in the overworld; other dimensions always get null.
		if (level.m_46472_() != Level.f_46428_)
			return null;
		for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE)) {
			// Returns the first raging storm whose disc covers the point, i.e. whose centre is
			// under 100 blocks away. Brewing storms do not count.
			if (isRaging(event) && SeaStorm.strength(event.pos(), pos.m_123341_() + 0.5, pos.m_123343_() + 0.5) > 0)
				return event;
		}
		return null;
	}

	/**
	 * The Barometer's reading of the storm nearest the player, within 1000 blocks, in the
	 * overworld.
	 */
	@Nullable
	public static Component forecast(ServerLevel level, Player player) {
		if (level.m_46472_() != Level.f_46428_)
			return null;
		WorldEvent nearest = null;
		// 1.0E6 is 1000 squared, so only storms within 1000 blocks are read, brewing ones
		// included. Because of <=, a tie goes to the storm found later.
		double least = 1.0E6;
		for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE)) {
			double dx = event.pos().m_123341_() + 0.5 - player.m_20185_();
			double dz = event.pos().m_123343_() + 0.5 - player.m_20189_();
			if (dx * dx + dz * dz <= least) {
				least = dx * dx + dz * dz;
				nearest = event;
			}
		}
		return nearest == null ? null : forecast(nearest, player.m_20185_(), player.m_20189_(),
				level.m_46467_());
	}

	/**
	 * The Barometer's reading of this storm from a point: brewing, raging elsewhere, or
	 * raging right here.
	 */
	public static Component forecast(WorldEvent event, double fromX, double fromZ, long now) {
		double dx = event.pos().m_123341_() + 0.5 - fromX;
		double dz = event.pos().m_123343_() + 0.5 - fromZ;
		Component way = Whereabouts.wind(Whereabouts.way(dx, dz));
		int far = Whereabouts.about(Math.sqrt(dx * dx + dz * dz));

		// A brewing storm reports minutes until it breaks; a raging one reports minutes until it
		// ends.
		if (!isRaging(event)) {
			return Component.m_237110_("inocruise.barometer.sea_storm.brewing",
					way, far, minutes(breaksAt(event) - now))
					.m_130940_(ChatFormatting.GOLD);
		}
		if (SeaStorm.strength(event.pos(), fromX, fromZ) > 0) {
			return Component.m_237110_("inocruise.barometer.sea_storm.in_it",
					minutes(event.endTime() - now))
					.m_130940_(ChatFormatting.RED);
		}
		return Component.m_237110_("inocruise.barometer.sea_storm.raging",
				way, far, minutes(event.endTime() - now))
				.m_130940_(ChatFormatting.GOLD);
	}

	private static int minutes(long ticks) {
		// Ticks become minutes at 1200 ticks each, rounded up and never below 1. So 1201 ticks
		// reads as 2, and 0 or a time already past reads as 1.
		return (int) Math.max(1, (ticks + 20 * 60 - 1) / (20 * 60));
	}

	/**
	 * What a player is told when the storm breaks: its bearing and rough distance.
	 */
	public static MutableComponent told(double fromX, double fromZ, WorldEvent event) {
		double dx = event.pos().m_123341_() + 0.5 - fromX;
		double dz = event.pos().m_123343_() + 0.5 - fromZ;
		return Component.m_237110_("inocruise.storm.broken",
				Whereabouts.wind(Whereabouts.way(dx, dz)),
				Whereabouts.about(Math.sqrt(dx * dx + dz * dz)));
	}

	@Nullable
	@Override
	public Component rumour(WorldEvent event) {
		String key = "inocruise.storm.rumour." + (isRaging(event) ? "raging" : "brewing");
		Whereabouts.From from = Whereabouts.rumourOf(event);
		if (from != null)
			return Component.m_237110_(key, from.far(), from.wind(), from.place());
		// Without a known origin, the ".wild" variant is used, with no arguments.
		return Component.m_237115_(key + ".wild");
	}
}
