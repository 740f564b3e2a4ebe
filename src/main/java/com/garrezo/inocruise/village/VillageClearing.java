package com.garrezo.inocruise.village;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Clears trees and leaves from the ground around village buildings, walls and lanes during world
 * generation.
 */
public final class VillageClearing {

private VillageClearing() {}

/** How far around each piece the ground is cleared. */
public static final int MARGIN = 2;

/**
 * With MARGIN at 2, this is 8.
 */
public static final int NO_TREE = MARGIN + 6;

/** How far outside a piece a position still counts as near it. */
public static final int REACH = 6;

/** Most blocks cleared above a column's lowest level. */
private static final int SPAN = 64;
/** How far below a building's or lane's floor its columns are cleared. */
private static final int BELOW = 8;

/**
 * Whether (x, z) lies within {@code reach} of any village building, wall or lane cell among the
 * pieces.
 */
public static boolean near(Iterable<StructurePiece> pieces, int x, int z, int reach) {
	for (StructurePiece piece : pieces) {
		boolean lane = piece instanceof VillageLanePiece;
		if (!lane && !(piece instanceof VillageBuildingPiece) && !(piece instanceof VillageWallPiece))
			continue;

		BoundingBox box = piece.m_73547_();
		// Cheap rejection by the box widened by reach on each side.
		if (x < box.m_162395_() - reach || x > box.m_162399_() + reach
				|| z < box.m_162398_() - reach || z > box.m_162401_() + reach) {
			continue;
		}
		if (!lane) {
			return true;
		}

		// Lane boxes are loose; check the individual road cells.
		int[] cells = ((VillageLanePiece) piece).roadCells();
		// roadCells holds x, z, height triples; a trailing incomplete triple is ignored. Distance
		// is per axis, so the reach is a square.
		for (int i = 0; i + 2 < cells.length; i += 3) {
			if (Math.abs(cells[i] - x) <= reach && Math.abs(cells[i + 1] - z) <= reach) {
				return true;
			}
		}
	}
	return false;
}

/**
 * Whether the position is within {@code reach} of a piece of a village whose start is found in the
 * loaded chunks around it. Always {@code false} outside world generation.
 */
public static boolean keepsOff(WorldGenLevel level, BlockPos pos, int reach) {
	// Only a world-generation region is searched.
	if (!(level instanceof WorldGenRegion region)) {
		return false;
	}

	Structure village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(KnownVillages.STRUCTURE);
	if (village == null)
		return false;

	// Several chunks can reference the same start; each is tested once.
	List<StructureStart> asked = new ArrayList<>(2);
	// The shift by 4 floors negative coordinates too: x -3 with reach 6 spans chunks -1 to 0.
	for (int cx = (pos.m_123341_() - reach) >> 4; cx <= ((pos.m_123341_() + reach) >> 4); cx++) {
		for (int cz = (pos.m_123343_() - reach) >> 4; cz <= ((pos.m_123343_() + reach) >> 4); cz++) {
			if (!region.m_7232_(cx, cz))
				continue;

			LongIterator touching = region.m_46819_(cx, cz, ChunkStatus.f_62316_)
					.m_213649_(village).iterator();
			while (touching.hasNext()) {
				long at = touching.next();
				// Chunks outside the region are skipped rather than read.
				if (!region.m_7232_(ChunkPos.m_45592_(at), ChunkPos.m_45602_(at)))
					continue;

				StructureStart start = region.m_46819_(
						ChunkPos.m_45592_(at), ChunkPos.m_45602_(at), ChunkStatus.f_62315_)
						.m_213652_(village);

				if (start != null && start.m_73603_() && !asked.contains(start)) {
					asked.add(start);
					if (near(start.m_73602_(), pos.m_123341_(), pos.m_123343_(), reach)) {
						return true;
					}
				}
			}
		}
	}
	return false;
}

/** Whether the block counts as growth to clear: leaves that aren't persistent, logs, or Blocks.f_50717_. */
public static boolean grown(BlockState state) {
	if (state.m_204336_(BlockTags.f_13035_)) {
		// Leaves without the persistent property count as growth.
		return !state.m_61138_(BlockStateProperties.f_61447_) || !state.m_61143_(BlockStateProperties.f_61447_);
	}
	return state.m_204336_(BlockTags.f_13106_) || state.m_60713_(Blocks.f_50717_);
}

/**
 * Removes the growth from the columns around the village pieces within the area.
 *
 * @return how many blocks were removed
 */
public static int clear(WorldGenLevel level, Iterable<StructurePiece> pieces, BoundingBox area) {
	return look(level, pieces, area, true);
}

/**
 * Counts the growth that {@link #clear} would remove, without changing anything.
 *
 * @return how many blocks would be removed
 */
public static int standing(WorldGenLevel level, Iterable<StructurePiece> pieces, BoundingBox area) {
	return look(level, pieces, area, false);
}

private static int look(WorldGenLevel level, Iterable<StructurePiece> pieces, BoundingBox area, boolean take) {
	// Highest wood the pieces placed themselves, per column; logs up to there are kept.
	Long2IntOpenHashMap own = new Long2IntOpenHashMap();
	// With no wood of their own, every log in the column is cleared.
	own.defaultReturnValue(Integer.MIN_VALUE);

	// Lowest level to clear down to, per column.
	Long2IntOpenHashMap columns = new Long2IntOpenHashMap();
	// Any real level is lower, so overlapping pieces keep the lowest.
	columns.defaultReturnValue(Integer.MAX_VALUE);

	for (StructurePiece piece : pieces) {
		if (piece instanceof VillageBuildingPiece building) {
			BoundingBox box = building.m_73547_();
			// Skips pieces whose margin-widened box misses the area.
			if (box.m_162399_() + MARGIN < area.m_162395_() || box.m_162395_() - MARGIN > area.m_162399_()
					|| box.m_162401_() + MARGIN < area.m_162398_() || box.m_162398_() - MARGIN > area.m_162401_()) {
				continue;
			}
			building.ownWood(own);

			// Buildings are cleared down to BELOW under their bottom.
			int low = box.m_162396_() - BELOW;
			for (int x = Math.max(box.m_162395_() - MARGIN, area.m_162395_()); x <= Math.min(box.m_162399_() + MARGIN, area.m_162399_()); x++) {
				for (int z = Math.max(box.m_162398_() - MARGIN, area.m_162398_()); z <= Math.min(box.m_162401_() + MARGIN, area.m_162401_()); z++) {
					// ChunkPos packing is used only to pair block x and z; both come back out
					// below.
					long key = ChunkPos.m_45589_(x, z);
					if (low < columns.get(key)) {
						columns.put(key, low);
					}
				}
			}
		} else if (piece instanceof VillageWallPiece wall) {
			BoundingBox box = wall.m_73547_();
			if (box.m_162399_() + MARGIN < area.m_162395_() || box.m_162395_() - MARGIN > area.m_162399_()
					|| box.m_162401_() + MARGIN < area.m_162398_() || box.m_162398_() - MARGIN > area.m_162401_()) {
				continue;
			}
			wall.ownWood(own);

			// Walls are cleared only down to their own bottom, and one block less to each side
			// than buildings.
			int low = box.m_162396_();
			for (int x = Math.max(box.m_162395_() - MARGIN + 1, area.m_162395_()); x <= Math.min(box.m_162399_() + MARGIN - 1, area.m_162399_()); x++) {
				for (int z = Math.max(box.m_162398_() - MARGIN + 1, area.m_162398_()); z <= Math.min(box.m_162401_() + MARGIN - 1, area.m_162401_()); z++) {
					long key = ChunkPos.m_45589_(x, z);
					if (low < columns.get(key)) {
						columns.put(key, low);
					}
				}
			}
		} else if (piece instanceof VillageLanePiece lane) {
			int[] cells = lane.roadCells();
			for (int i = 0; i + 2 < cells.length; i += 3) {
				int cx = cells[i];
				int cz = cells[i + 1];
				if (cx + MARGIN < area.m_162395_() || cx - MARGIN > area.m_162399_()
						|| cz + MARGIN < area.m_162398_() || cz - MARGIN > area.m_162401_()) {
					continue;
				}

				// A cell without a stored height uses the generated surface.
				int surface = cells[i + 2] == Integer.MIN_VALUE
						? level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, cx, cz) - 1
						: cells[i + 2];

				int low = surface - BELOW;
				for (int x = Math.max(cx - MARGIN, area.m_162395_()); x <= Math.min(cx + MARGIN, area.m_162399_()); x++) {
					for (int z = Math.max(cz - MARGIN, area.m_162398_()); z <= Math.min(cz + MARGIN, area.m_162401_()); z++) {
						long key = ChunkPos.m_45589_(x, z);
						if (low < columns.get(key)) {
							columns.put(key, low);
						}
					}
				}
			}
		}
	}

	int gone = 0;
	BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
	for (Long2IntMap.Entry column : columns.long2IntEntrySet()) {
		int x = ChunkPos.m_45592_(column.getLongKey());
		int z = ChunkPos.m_45602_(column.getLongKey());
		int low = column.getIntValue();
		int ownTop = own.get(column.getLongKey());
		// Never look more than SPAN blocks above the column's lowest level.
		int top = Math.min(level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1, low + SPAN);

		// Scanning runs top-down and never below the level's minimum y.
		for (int y = top; y >= Math.max(low, level.m_141937_()); y--) {
			BlockState state = level.m_8055_(pos.m_122178_(x, y, z));
			if (state.m_60795_() || !grown(state)) {
				continue;
			}

			// Logs up to the pieces' own wood belong to the buildings.
			if (state.m_204336_(BlockTags.f_13106_) && y <= ownTop) {
				continue;
			}

			gone++;
			// Counting mode stops here, so standing and clear agree on the count.
			if (!take) {
				continue;
			}

			// Flag 2 sets the block without neighbour updates.
			level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);

			// Also clear the block resting on top when it is Blocks.f_50125_.
			if (level.m_8055_(pos.m_122178_(x, y + 1, z)).m_60713_(Blocks.f_50125_)) {
				level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
			}
		}
	}

	return gone;
}

}
