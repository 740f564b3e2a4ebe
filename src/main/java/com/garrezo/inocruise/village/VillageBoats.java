package com.garrezo.inocruise.village;

import com.garrezo.inocruise.entities.HullBoatEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Boats moored at villages: players boarding one are warned, and rowing one away from its mooring
 * or hitting it counts as theft.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageBoats {

private VillageBoats() {}

/** Distance from its mooring beyond which a boat counts as taken. */
public static final double MOORED = 12.0D;

/** Persistent-data key holding a boat's mooring position. */
public static final String MOORING = "inocruise_village_mooring";

/** Game time at which each player was last warned about boarding a moored boat. */
private static final Map<UUID, Long> TOLD = new ConcurrentHashMap<>();
/** Ticks before the same player is warned again. */
public static final long TELL_AGAIN = 1_200L;

/** Whether the port gets the dinghy rather than the fishing boat, decided by a hash of its position. */
public static boolean second(BlockPos port) {
	// Only x and z are hashed, so stacked markers get the same boat; the low bit picks it.
	return (Mth.m_14183_(port.m_123341_() * 31 + port.m_123343_()) & 1) == 0;
}

/**
 * Creates a reinforced boat centred on the marker, sitting slightly low in the water, turned to the
 * given yaw and tagged with its mooring.
 *
 * @param yaw the direction the boat faces
 */
public static HullBoatEntity moor(ServerLevel level, BlockPos marker, boolean second, float yaw) {
	HullBoatEntity boat = new HullBoatEntity(
			level, marker.m_123341_() + 0.5D, marker.m_123342_() - 0.4D, marker.m_123343_() + 0.5D,
			HullBoatEntity.Hull.REINFORCED, second ? HullBoatEntity.Pattern.DINGHY : HullBoatEntity.Pattern.FISHING);
	boat.m_146922_(yaw);
	// The position is stored packed in a long; mooring() unpacks it.
	boat.getPersistentData().m_128356_(MOORING, marker.m_121878_());
	return boat;
}

/** Where the boat is moored, or {@code null} for a boat that isn't a village boat. */
@Nullable
public static BlockPos mooring(Entity boat) {
	// Theft removes this key, so a stolen boat is no longer treated as a village boat.
	return boat.getPersistentData().m_128441_(MOORING)
			? BlockPos.m_122022_(boat.getPersistentData().m_128454_(MOORING))
			: null;
}

/** Whether the position is farther than {@link #MOORED} from the centre of the mooring. */
public static boolean taken(BlockPos mooring, double x, double z) {
	double dx = x - (mooring.m_123341_() + 0.5D);
	double dz = z - (mooring.m_123343_() + 0.5D);
	// Horizontal squared distance, with no square root: dx 9, dz 9 gives 162 > 144, so the boat is
	// taken.
	return dx * dx + dz * dz > MOORED * MOORED;
}

/** Warns a non-creative player boarding a moored boat, at most once every {@link #TELL_AGAIN} ticks. */
@SubscribeEvent
public static void boarded(EntityMountEvent event) {
	if (!event.isMounting() || !(event.getEntityMounting() instanceof ServerPlayer player)
			|| player.m_7500_() || mooring(event.getEntityBeingMounted()) == null) {
		return;
	}

	long now = player.m_9236_().m_46467_();
	// A repeat boarding within TELL_AGAIN puts back the older time. The wait is then measured from
	// the last warning, not the last boarding.
	Long told = TOLD.put(player.m_20148_(), now);
	if (told == null || now - told >= TELL_AGAIN) {
		player.m_213846_(
				Component.m_237115_("inocruise.village.boat.warning").m_130940_(ChatFormatting.YELLOW));
	} else {
		TOLD.put(player.m_20148_(), told);
	}
}

/** Every ten ticks, checks whether the player has rowed a moored boat away from its mooring. */
@SubscribeEvent
public static void rowed(TickEvent.PlayerTickEvent event) {
	// Checks every 10 ticks, so a theft is noticed up to 10 ticks late.
	if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 10 != 0) {
		return;
	}
	// Only the vehicle the player rides directly is checked.
	Entity boat = player.m_20202_();

	BlockPos mooring = boat == null ? null : mooring(boat);
	if (mooring != null && taken(mooring, boat.m_20185_(), boat.m_20189_())) {
		theft(player, boat, mooring);
	}
}

/** Hitting a moored boat counts as stealing it. */
@SubscribeEvent
public static void struck(AttackEntityEvent event) {
	// Creative and spectator players are filtered out in theft.
	if (!(event.getEntity() instanceof ServerPlayer player)) {
		return;
	}
	BlockPos mooring = mooring(event.getTarget());
	if (mooring != null) {
		theft(player, event.getTarget(), mooring);
	}
}

/**
 * Unties the boat from its mooring, tells the player and reports the theft to the village.
 *
 * @return {@code false} for creative and spectator players, who are left alone
 */
public static boolean theft(ServerPlayer player, Entity boat, BlockPos mooring) {
	// Their boat stays moored and keeps being checked.
	if (player.m_7500_() || player.m_5833_()) {
		return false;
	}
	// Untied first, so later ticks and hits don't report the same boat again.
	boat.getPersistentData().m_128473_(MOORING);
	player.m_213846_(
			Component.m_237115_("inocruise.village.boat.stolen").m_130940_(ChatFormatting.RED));

	com.garrezo.inocruise.village.VillageCrimes.stole(
			player,
			boat,
			com.garrezo.inocruise.village.VillageCrimes.village(player.m_284548_(), mooring));
	return true;
}

}
