package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rings the market-square bell of every overworld village that has a player in it, three strokes
 * at dawn and three at dusk.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageBell {

private VillageBell() {}

/** Day times at which the bell rings. */
public static final long DAWN = 0L;
public static final long DUSK = 12_500L;

/** Strokes rung each time. */
public static final int STROKES = 3;
/** Ticks between two strokes. */
public static final int BETWEEN = 25;
/** Volume of each stroke. */
public static final float LOUD = 5F;

/** Whether it is night in the given level. */
public static boolean night(Level level) {
	return night(level.m_46468_());
}

/** Night lasts from the evening bell to the morning bell. */
public static boolean night(long dayTime) {
	// floorMod keeps the day phase in 0..23999 even for negative times; for example, 36500 gives
	// 12500, which is night, and -100 gives 23900, also night.
	return Math.floorMod(dayTime - DAWN, CruiseClock.DAY) >= (DUSK - DAWN);
}

/**
 * Whether the day time passed the given hour between {@code last} and {@code now}, so that an
 * hour is noticed even when no tick falls exactly on it.
 */
public static boolean came(long last, long now, long hour) {
	// Counts the 24000-tick days since the hour at each end; the hour was passed when that count
	// grows. For example, with the hour at 12500, last 12490 and now 12510 give -1 and 0. A tick
	// landing exactly on the hour counts once, as "now".
	return now > last && Math.floorDiv(now - hour, CruiseClock.DAY) > Math.floorDiv(last - hour, CruiseClock.DAY);
}

/**
 * The bell of the village at the given position: the fixed spot inside its market square.
 *
 * @return the bell's block, or {@code null} when the position is in no village or the village has
 *         no market square
 */
@Nullable
public static BlockPos bellAt(ServerLevel level, BlockPos sleeper) {
	// The village structure may be absent from this world's registry.
	Structure village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(VILLAGE);
	if (village == null) {
		return null;
	}

	StructureStart start = level.m_215010_().m_220494_(sleeper, village);
	if (!start.m_73603_())
		return null;

	for (StructurePiece piece : start.m_73602_()) {
		// Only the first market square found is used; IN_FILE is in the template's own
		// coordinates.
		if (piece instanceof VillageBuildingPiece building && VillagePiece.of(building.templateId()) == VillagePiece.MARKET_SQUARE) {
			return building.at(IN_FILE[0], IN_FILE[1], IN_FILE[2]);
		}
	}
	return null;
}

/** Position of the bell inside the market square template. */
static final int[] IN_FILE = { 9, 3, 16 };

private static final ResourceKey<Structure> VILLAGE = ResourceKey.m_135785_(Registries.f_256944_,
		new ResourceLocation("inocruise", "village"));

/** The day time last seen, per dimension. */
private static final Map<ResourceKey<Level>, Long> LAST = new HashMap<>();
/** Strokes still to be rung, each at its own game time. */
private static final List<Stroke> PENDING = new ArrayList<>();

/**
 * Each stroke carries its dimension so unloading can drop it.
 */
private record Stroke(ResourceKey<Level> level, BlockPos pos, long at) {
}

@SubscribeEvent
public static void tick(TickEvent.LevelTickEvent event) {
	// Only the server-side overworld rings, at the end of its tick.
	if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_)
		return;

	long now = level.m_46468_();
	// The first tick after loading has no earlier time, so it never rings.
	Long last = LAST.put(level.m_46472_(), now);
	if (last != null && (came(last, now, DAWN) || came(last, now, DUSK))) {
		// Each village with a player in it rings once, however many players are there.
		Set<BlockPos> rung = new HashSet<>();
		for (ServerPlayer listener : level.m_6907_()) {
			BlockPos bell = bellAt(level, listener.m_20183_());
			if (bell != null) {
				rung.add(bell);
			}
		}
		for (BlockPos bell : rung) {
			for (int stroke = 0; stroke < STROKES; stroke++) {
				// Strokes run on game time; with STROKES 3 and BETWEEN 25 they fall at t, t+25 and
				// t+50, and the first is rung below in this same tick.
				PENDING.add(new Stroke(level.m_46472_(), bell, level.m_46467_() + (long) stroke * BETWEEN));
			}
		}
	}

	// Ring every stroke in this dimension whose time has come.
	Iterator<Stroke> beats = PENDING.iterator();
	while (beats.hasNext()) {
		Stroke beat = beats.next();
		if (beat.level() == level.m_46472_() && beat.at() <= level.m_46467_()) {
			beats.remove();
			ring(level, beat.pos());
		}
	}
}

@SubscribeEvent
public static void closed(LevelEvent.Unload event) {
	if (event.getLevel() instanceof ServerLevel level) {
		LAST.remove(level.m_46472_());
		// A reloaded level then starts fresh instead of comparing against a stale time.
		PENDING.removeIf(beat -> beat.level() == level.m_46472_());
	}
}

/** Ring the bell at the position: swing it toward its facing and play the bell sound.
 * @return {@code false} when the chunk isn't loaded or there's no bell there */
public static boolean ring(ServerLevel level, BlockPos pos) {
	// Checked before reading the block.
	if (!level.m_46749_(pos))
		return false;

	BlockState state = level.m_8055_(pos);
	if (!(state.m_60734_() instanceof BellBlock) || !(level.m_7702_(pos) instanceof BellBlockEntity bell)) {
		return false;
	}

	bell.m_58834_(state.m_61143_(BellBlock.f_49679_));
	// A volume above 1 makes the sound carry farther.
	level.m_5594_(null, pos, SoundEvents.f_11699_, SoundSource.BLOCKS, LOUD, 1F);
	level.m_142346_(null, GameEvent.f_157792_, pos);
	return true;
}

}
