/*
 * Runs a fish school as a timed world event. findPlace picks an open-ocean spot 150 to 450 blocks
 * from a player and draws a fish for it through SchoolOfFish.pool. start checks the stored state
 * and spreads rumours and chat notices, tick keeps seagulls over the spot, and a server tick
 * handler sends surface swirls to players nearby. caught counts catches down and stops the event
 * once the school is empty, and end releases the gulls and tells nearby players. Per-school state
 * lives in the WorldEvent data written through SchoolOfFish, and other code finds running schools
 * through at and passing.
 */
package com.garrezo.inocruise.school;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.Whereabouts;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.worldgen.SteadyBiomes;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.entities.SeagullEntity;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.tournament.TournamentEvent;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageRumours;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

public final class SchoolOfFishEvent extends WorldEventType {
	public static final ResourceLocation ID = new ResourceLocation("inocruise", "school_of_fish");
	public static final SchoolOfFishEvent INSTANCE = new SchoolOfFishEvent();

	public static final int NEAREST = 150;
	public static final int FARTHEST = 450;
	/**
	 * Minimum horizontal gap between a new school and any player; it is also the horizontal
	 * half-width of the box gulls searches.
	 */
	public static final int CLEAR_OF_PLAYERS = 48;
	public static final int CLEAR_OF_VILLAGES = 160;
	/**
	 * Radius of the ring isCoast samples around a candidate point.
	 */
	public static final int COAST = 16;
	public static final int SHALLOWEST = 2;
	/**
	 * Distance within which players get chat notices when a school starts and ends.
	 */
	public static final int TOLD = 1000;
	public static final int GULLS = 7;

	private static final int SWIRLS_SEEN = 96;
	/**
	 * Up to 64 random points are tried. Only 4 that pass the ocean, clearance and kind filters get
	 * their depth measured, which bounds the heightmap work.
	 */
	private static final int ATTEMPTS = 64;
	private static final int HEIGHTS = 4;

	/**
	 * pos sits at sea level - 1, the surface water layer, and depth is the water depth measured
	 * there.
	 */
	public record Spot(BlockPos pos, SchoolOfFish.Kind kind, int depth) {}

	private SchoolOfFishEvent() {
		super(ID);
	}

	@Override
	public boolean isEnabled() {
		return CruiseConfig.SCHOOL.get();
	}

	@Override
	public long nextStartDelay(RandomSource random) {
		return EventClock.days(random, CruiseConfig.SCHOOL_LEAST_DAYS.get(), CruiseConfig.SCHOOL_MOST_DAYS.get());
	}

	@Override
	public long duration(RandomSource random) {
		return EventClock.hours(CruiseConfig.SCHOOL_STAY_HOURS.get());
	}

	@Override
	public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
		int fisher = CruisePerks.level(player, CruiseProfessions.FISHER);
		// The preferred kind is a coin flip. A spot of the other kind is used only as a fallback.
		SchoolOfFish.Kind wanted = random.m_188499_() ? SchoolOfFish.Kind.COAST : SchoolOfFish.Kind.SEA;
		Spot other = null;
		int heights = HEIGHTS;
		for (int attempt = 0; attempt < ATTEMPTS && heights > 0; attempt++) {
			double angle = random.m_188500_() * Math.PI * 2D;
			double far = NEAREST + random.m_188500_() * (FARTHEST - NEAREST);
			int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * far);
			int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * far);
			if (!SeaSpots.openOcean(level, x, z) || !clear(level, x, z)) continue;
			SchoolOfFish.Kind kind = isCoast(level, x, z) ? SchoolOfFish.Kind.COAST : SchoolOfFish.Kind.SEA;
			// Once a fallback is held, further off-kind points are skipped without using up a
			// depth check.
			if (kind != wanted && other != null) continue;
			heights--;
			int depth = depth(level, x, z);
			// Water shallower than 2 blocks, or covered water, still uses up a depth check.
			if (depth < SHALLOWEST || !openWater(level, x, z)) continue;
			Spot spot = new Spot(new BlockPos(x, level.m_5736_() - 1, z), kind, depth);
			// A preferred spot returns at once if its pool is non-empty; an empty pool moves on to
			// the next point.
			if (kind == wanted) {
				if (draw(level, spot, fisher, random, data)) return Optional.of(spot.pos());
				continue;
			}
			// Reached only while no fallback is held, so the first usable off-kind spot becomes
			// the fallback.
			other = spot;
		}
		if (other != null && draw(level, other, fisher, random, data)) return Optional.of(other.pos());
		return Optional.empty();
	}

	public static boolean isCoast(ServerLevel level, int x, int z) {
		int y = level.m_5736_() - 1;
		// Eight points 45° apart at radius 16. For i = 1 the offset is (11, 11) because 16·cos 45°
		// ≈ 11.3. Any point outside the tested biome tag marks the spot as coast.
		for (int i = 0; i < 8; i++) {
			double angle = i * Math.PI / 4;
			BlockPos ring = new BlockPos(x + (int) Math.round(Math.cos(angle) * COAST),
					y,
					z + (int) Math.round(Math.sin(angle) * COAST));
			if (!SteadyBiomes.at(level, ring).m_203656_(BiomeTags.f_207603_)) return true;
		}
		return false;
	}

	public static boolean clear(ServerLevel level, int x, int z) {
		BlockPos pos = new BlockPos(x, level.m_5736_() - 1, z);
		// Points outside the world border are rejected.
		if (!level.m_6857_().m_61937_(pos)) return false;
		for (ServerPlayer player : level.m_6907_()) {
			double dx = player.m_20185_() - x;
			double dz = player.m_20189_() - z;
			if (dx * dx + dz * dz < CLEAR_OF_PLAYERS * CLEAR_OF_PLAYERS) return false;
		}
		if (!KnownVillages.of(level).near(pos, CLEAR_OF_VILLAGES).isEmpty()) return false;
		return !ProtectedAreasData.get(level).isInsideRestrictedArea(x, pos.m_123342_(), z);
	}

	public static int depth(ServerLevel level, int x, int z) {
		// A present chunk uses its live heightmap. Otherwise the chunk generator estimates the
		// ocean floor, so the point can be measured without loading it.
		int floor = level.m_7232_(x >> 4, z >> 4)
				? level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z)
				: level.m_7726_().m_8481_()
						.m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, level.m_7726_().m_214994_());
		// Depth is sea level minus floor; with sea level 63 and floor 50 it is 13.
		return level.m_5736_() - floor;
	}

	private static boolean openWater(ServerLevel level, int x, int z) {
		// Unloaded chunks can't be inspected and pass. Loaded ones fail if a motion-blocking block
		// rises above sea level or the surface block isn't the expected one.
		if (!level.m_7232_(x >> 4, z >> 4)) return true;
		if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) > level.m_5736_()) return false;
		return level.m_8055_(new BlockPos(x, level.m_5736_() - 1, z)).m_60713_(Blocks.f_49990_);
	}

	private static boolean draw(ServerLevel level, Spot spot, int fisher, RandomSource random, CompoundTag data) {
		// Fish currently named by running tournaments are excluded from the pool.
		List<FishingEntry> pool = SchoolOfFish.pool(SteadyBiomes.at(level, spot.pos()), spot.depth(),
				level.m_5736_(), fisher, tournamentCatches(level.m_7654_()));
		if (pool.isEmpty()) return false;
		// A uniform pick from the sorted pool; the fish count comes from config.
		SchoolOfFish.write(data, pool.get(random.m_188503_(pool.size())), spot.kind(), CruiseConfig.SCHOOL_FISH.get());
		return true;
	}

	private static List<Item> tournamentCatches(MinecraftServer server) {
		List<Item> catches = new ArrayList<>();
		for (WorldEvent tournament : AkumaWorldEvents.running(server, TournamentEvent.INSTANCE))
			catches.add(FishingTournament.catchOf(tournament));
		return catches;
	}

	@Nullable
	public static WorldEvent at(ServerLevel level, BlockPos hook) {
		// Only one dimension holds schools, and hooks anywhere else never match.
		if (level.m_46472_() != Level.f_46428_) return null;
		for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE))
			if (SchoolOfFish.left(event) > 0 && SchoolOfFish.in(event.pos(), hook)) return event;
		return null;
	}

	public static List<Item> passing(MinecraftServer server) {
		List<Item> fish = new ArrayList<>();
		for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE))
			fish.add(SchoolOfFish.fish(event));
		return fish;
	}

	public static void caught(ServerLevel level, WorldEvent event, ServerPlayer player, int landed) {
		// The last catch stops the event, and end then reads the fished-out flag take just set.
		// Other catches show the remaining count with the overlay flag set.
		boolean last = SchoolOfFish.take(event, landed);
		if (last)
			AkumaWorldEvents.stop(level.m_7654_(), event.id());
		else
			player.m_5661_(Component.m_237110_("inocruise.school.left", fishName(event), SchoolOfFish.left(event))
					.m_130940_(ChatFormatting.AQUA), true);
	}

	@Override
	public boolean start(ServerLevel level, WorldEvent event) {
		// Refuses to start when the tag lacks an entry or fish count, or when its entry no longer
		// resolves.
		if (!SchoolOfFish.isOne(event.data()) || SchoolOfFish.entry(event) == null) return false;
		VillageRumours.from(level, event, rumourRange());
		for (ServerPlayer player : level.m_6907_())
			if (Whereabouts.within(player, event.pos(), TOLD))
				player.m_5661_(told(player.m_20185_(), player.m_20189_(), event)
						.m_130940_(ChatFormatting.AQUA), false);
		return true;
	}

	public static MutableComponent told(double x, double z, WorldEvent event) {
		// The +0.5 aims at the block centre, and the direction and distance words come from
		// Whereabouts.
		double dx = event.pos().m_123341_() + 0.5 - x;
		double dz = event.pos().m_123343_() + 0.5 - z;
		return Component.m_237110_("inocruise.school.passing." + SchoolOfFish.kind(event).key(),
				fishName(event),
				Whereabouts.wind(Whereabouts.way(dx, dz)),
				Whereabouts.about(Math.sqrt(dx * dx + dz * dz)));
	}

	private static Component fishName(WorldEvent event) {
		return SchoolOfFish.fish(event).m_41466_();
	}

	@Override
	public void tick(ServerLevel level, WorldEvent event) {
		BlockPos pos = event.pos();
		// Gulls are managed only while the spot is both loaded and ticking.
		if (!level.m_46749_(pos) || !level.m_143340_(pos)) return;
		// Tops the flock back up to GULLS each tick by spawning only the missing ones.
		int missing = GULLS - gulls(level, event).size();
		for (int i = 0; i < missing; i++)
			gull(level, event);
	}

	public static List<SeagullEntity> gulls(ServerLevel level, WorldEvent event) {
		// The box reaches 48 blocks sideways and 32 vertically, and only gulls bound to this
		// event's id count.
		return level.m_6443_(SeagullEntity.class,
				new AABB(event.pos()).m_82377_(CLEAR_OF_PLAYERS, 32, CLEAR_OF_PLAYERS),
				gull -> gull.feedsOver(event.id()));
	}

	private static void gull(ServerLevel level, WorldEvent event) {
		SeagullEntity gull = CruiseEntities.SEAGULL.get().m_20615_(level);
		if (gull == null) return;
		BlockPos pos = event.pos();
		double angle = level.f_46441_.m_188500_() * Math.PI * 2D;
		// Spawns 2 to 7 blocks out from the centre and 4 to 8 blocks above it, facing a random
		// way.
		double far = 2D + level.f_46441_.m_188500_() * 5D;
		gull.m_7678_(pos.m_123341_() + 0.5D + Math.cos(angle) * far,
				pos.m_123342_() + 4D + level.f_46441_.m_188500_() * 4D,
				pos.m_123343_() + 0.5D + Math.sin(angle) * far,
				level.f_46441_.m_188501_() * 360F, 0F);
		gull.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
		// Binding the gull to the event id lets gulls find it again and lets end release it.
		gull.feedOver(event.id(), pos.m_7494_());
		level.m_7967_(gull);
	}

	@Mod.EventBusSubscriber(modid = "inocruise")
	public static final class Swirls {
		public static final int EVERY = 4;

		private Swirls() {}

		@SubscribeEvent
		public static void stirTheSchools(TickEvent.ServerTickEvent tick) {
			MinecraftServer server = tick.getServer();
			// Runs at the end phase of every fourth server tick and stirs only the schools in one
			// server level whose spot is loaded.
			if (tick.phase != TickEvent.Phase.END || server.m_129921_() % EVERY != 0) return;
			ServerLevel level = server.m_129783_();
			for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE))
				if (SchoolOfFish.left(event) > 0 && level.m_46749_(event.pos()))
					SchoolOfFishEvent.swirls(level, event.pos());
		}
	}

	private static void swirls(ServerLevel level, BlockPos pos) {
		var random = level.f_46441_;
		double y = pos.m_123342_() + 1D;
		// Only players within 96 blocks get particles, and with none nearby nothing is sent.
		List<ServerPlayer> near = level.m_6907_().stream()
				.filter(player -> player.m_20183_().m_123314_(pos, SWIRLS_SEEN))
				.toList();
		if (near.isEmpty()) return;
		for (int i = 0; i < 2; i++) {
			double angle = random.m_188500_() * Math.PI * 2D;
			// The square root spreads points evenly over a disk of radius 9 instead of bunching
			// them at the centre.
			double far = Math.sqrt(random.m_188500_()) * 9D;
			double x = pos.m_123341_() + 0.5D + Math.cos(angle) * far;
			double z = pos.m_123343_() + 0.5D + Math.sin(angle) * far;
			for (ServerPlayer player : near) {
				// Particles are sent per player with the force flag set, so the whole nearby list
				// sees them.
				level.m_8624_(player, ParticleTypes.f_123796_, true, x, y + 0.05D, z, 3, 0.35D, 0D, 0.35D, 0.005D);
				level.m_8624_(player, ParticleTypes.f_123769_, true, x, y, z, 8, 0.45D, 0.05D, 0.45D, 0D);
				level.m_8624_(player, ParticleTypes.f_123816_, true, x, y, z, 3, 0.5D, 0D, 0.5D, 0.02D);
			}
			// A sound plays only on the first swirl and with a 1-in-8 chance, at a pitch between
			// 0.8 and 1.2.
			if (i == 0 && random.m_188503_(8) == 0)
				level.m_6263_(null, x, y, z, SoundEvents.f_11938_, SoundSource.AMBIENT, 1.4F,
						0.8F + random.m_188501_() * 0.4F);
		}
	}

	@Override
	public void end(ServerLevel level, WorldEvent event) {
		// Gulls are released before the notice so none keep circling an ended school.
		gulls(level, event).forEach(SeagullEntity::stopFeeding);
		// The fished-out flag set by take chooses the fished-out message over the plain departure
		// message.
		Component gone = Component.m_237110_("inocruise" + (SchoolOfFish.fishedOut(event)
						? ".school.fished_out"
						: ".school.gone"), fishName(event))
				.m_130940_(ChatFormatting.AQUA);
		for (ServerPlayer player : level.m_6907_())
			if (Whereabouts.within(player, event.pos(), TOLD))
				player.m_5661_(gone, false);
	}

	@Nullable
	@Override
	public Component startMessage(WorldEvent event) {
		// Start, warning and end return no broadcast message; start and end send their own notices
		// to players within TOLD.
		return null;
	}

	@Nullable
	@Override
	public Component warningMessage(WorldEvent event) {
		return null;
	}

	@Nullable
	@Override
	public Component endMessage(WorldEvent event) {
		return null;
	}

	@Nullable
	@Override
	public Component rumour(WorldEvent event) {
		// When Whereabouts gives no place for the event, the rumour falls back to the wild form,
		// which names only the fish.
		Whereabouts.From from = Whereabouts.rumourOf(event);
		return from != null
				? Component.m_237110_("inocruise.school.rumour", fishName(event),
				from.far(), from.wind(), from.place())
				: Component.m_237110_("inocruise.school.rumour.wild", fishName(event));
	}
}
