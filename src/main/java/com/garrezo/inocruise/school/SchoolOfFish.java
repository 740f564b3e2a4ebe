/*
 * Holds the rules and saved state of one fish school. pool picks the fishing entries a school may
 * carry, and write stores the chosen entry, its fish item, its kind and a fish count in a tag. The
 * readers recover these values later from a WorldEvent's data. in tests whether a hook lies inside
 * the school, bite decides whether a cast takes a school fish, and take counts landed fish down
 * and flags the school fished out at zero. All state lives in that tag; the class keeps none of
 * its own.
 */
package com.garrezo.inocruise.school;

import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;

public final class SchoolOfFish {
	/**
	 * Horizontal radius in blocks. in compares squared distances, so a hook counts when dx² + dz²
	 * is at most 100.
	 */
	public static final int RADIUS = 10;
	/**
	 * Chance that bite hands back the school's entry, so roughly nine of ten qualifying bites take
	 * a school fish.
	 */
	public static final float SHARE = 0.9F;
	public static final float SIZE_BONUS = 0.35F;
	/**
	 * Factor sooner applies to the wait; a wait of 100 becomes 50.
	 */
	public static final float BITE = 0.5F;

	private static final String ENTRY = "Entry";
	private static final String FISH = "Fish";
	private static final String KIND = "Kind";
	private static final String LEFT = "Left";
	private static final String FISHED_OUT = "FishedOut";

	public enum Kind {
		COAST, SEA;

		public String key() {
			return this.name().toLowerCase(Locale.ROOT);
		}

		public static Kind of(String key) {
			// Any key other than the COAST key, including an empty or missing one, reads back as
			// SEA.
			return COAST.key().equals(key) ? COAST : SEA;
		}
	}

	private SchoolOfFish() {}

	public static List<FishingEntry> pool(Holder<Biome> water, int depth, int seaLevel, int fisherLevel,
										  Collection<Item> not) {
		// Levels below 1 count as 1, so an unlevelled fisher still passes entries whose minimum
		// level is 1.
		int level = Math.max(1, fisherLevel);
		List<FishingEntry> entries = new ArrayList<>(FishingTable.INSTANCE.getEntries());
		// Sorting by id makes the pool order independent of table order, so the same random index
		// always lands on the same entry.
		entries.sort(Comparator.comparing(candidate -> candidate.id().toString()));

		List<FishingEntry> pool = new ArrayList<>();
		for (FishingEntry entry : entries) {
			// Drops entries that summon something, items that are not FishItem, entries without a
			// size range, entries above the fisher's level, excluded items and entries that don't
			// match the water. seaLevel - 1 is the surface water layer.
			if (entry.summons() != null) continue;
			if (!(entry.item() instanceof FishItem)) continue;
			if (entry.maxSize() <= entry.minSize()) continue;
			if (entry.minLevel() > level) continue;
			if (not.contains(entry.item())) continue;
			if (!entry.matches(water, depth, seaLevel - 1)) continue;
			// Only the first entry for each item is kept, so the id sort decides which duplicate
			// survives.
			if (pool.stream().anyMatch(known -> known.item() == entry.item())) continue;
			pool.add(entry);
		}
		return pool;
	}

	public static CompoundTag write(CompoundTag data, FishingEntry entry, Kind kind, int fish) {
		data.m_128359_(ENTRY, entry.id().toString());
		data.m_128359_(FISH, BuiltInRegistries.f_257033_.m_7981_(entry.item()).toString());
		data.m_128359_(KIND, kind.key());
		// The count is stored as at least 1, so isOne holds right after write.
		data.m_128405_(LEFT, Math.max(1, fish));
		return data;
	}

	public static boolean isOne(CompoundTag data) {
		return data.m_128441_(ENTRY) && data.m_128451_(LEFT) > 0;
	}

	public static Item fish(WorldEvent event) {
		return fish(event.data());
	}

	public static Item fish(CompoundTag data) {
		ResourceLocation id = ResourceLocation.m_135820_(data.m_128461_(FISH));
		// An id that can't be parsed yields the empty item instead of a registry lookup.
		return id == null ? Items.f_41852_ : BuiltInRegistries.f_257033_.m_7745_(id);
	}

	@Nullable
	public static FishingEntry entry(WorldEvent event) {
		String id = event.data().m_128461_(ENTRY);
		// Matches the stored entry id first; if no entry has that id, it falls back to a lookup by
		// the stored fish item, and an empty item gives null.
		for (FishingEntry entry : FishingTable.INSTANCE.getEntries())
			if (entry.id().toString().equals(id)) return entry;
		Item fish = fish(event);
		return fish == Items.f_41852_ ? null : FishingTable.INSTANCE.find(fish);
	}

	public static Kind kind(WorldEvent event) {
		return kind(event.data());
	}

	public static Kind kind(CompoundTag data) {
		return Kind.of(data.m_128461_(KIND));
	}

	public static boolean in(BlockPos middle, BlockPos hook) {
		int dx = hook.m_123341_() - middle.m_123341_();
		int dz = hook.m_123343_() - middle.m_123343_();
		// A flat circle plus a vertical band: a hook 6 and 8 blocks off gives 36 + 64 = 100 and
		// counts, and a hook 3 blocks up counts but one 4 up doesn't.
		return dx * dx + dz * dz <= RADIUS * RADIUS
				&& Math.abs(hook.m_123342_() - middle.m_123342_()) <= 3;
	}

	@Nullable
	public static FishingEntry bite(WorldEvent event, RandomSource random, int fisherLevel) {
		// An emptied school never resolves its entry, and a fisher below the entry's minimum level
		// gets null.
		FishingEntry entry = left(event) > 0 ? entry(event) : null;
		if (entry == null || entry.minLevel() > Math.max(1, fisherLevel)) return null;
		return random.m_188501_() < SHARE ? entry : null;
	}

	public static int sooner(int wait, int least, int most) {
		// The 20/40 window passes through unchanged; any other wait is halved and rounded with a
		// floor of 1, so 3 becomes 2 and 1 stays 1.
		return least == 20 && most == 40 ? wait : Math.max(1, Math.round(wait * BITE));
	}

	public static int left(WorldEvent event) {
		return event.data().m_128451_(LEFT);
	}

	public static boolean take(WorldEvent event, int landed) {
		// A negative landed count counts as zero and the count never drops below zero: 2 left with
		// 5 landed stores 0 and sets the fished-out flag.
		int left = Math.max(0, left(event) - Math.max(0, landed));
		event.data().m_128405_(LEFT, left);
		if (left == 0) event.data().m_128379_(FISHED_OUT, true);
		return left == 0;
	}

	public static boolean fishedOut(WorldEvent event) {
		return event.data().m_128471_(FISHED_OUT);
	}
}
