package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.common.world.PieceBeardifierModifier;

/**
 * Lays a village's lanes: road cells at a fixed height, or path cells that follow the surface.
 */
public class VillageLanePiece extends StructurePiece implements PieceBeardifierModifier {

	/** Flat cell data: x, z, y triples for road cells, x, z pairs for path cells. */
	private final int[] cells;
	/** 3 for road cells, 2 for path cells. */
	private final int stride;
	/** Ground level the beardifier works to, or {@code Integer.MIN_VALUE} for none. */
	private final int level;
	/** Which look's blocks the lanes are laid in. */
	private final VillageLook look;

	/** How far down earth is filled under a road cell. */
	private static final int DEEPEST = 12;
	/** Blocks kept clear above a road cell. */
	private static final int HEADROOM = 3;
	/** The highest a road cell clears above itself. */
	private static final int HIGHEST_CUT = HEADROOM + 21;

	/** A lane in the plains look. */
	public VillageLanePiece(BoundingBox box, int[] cells, int level) {
		// Pieces built without a look are laid in plains blocks.
		this(box, cells, level, VillageLook.PLAINS);
	}

	public VillageLanePiece(BoundingBox box, int[] cells, int level, VillageLook look) {
		super(CruiseStructures.VILLAGE_LANE.get(), 0, box);
		this.cells = cells;
		// Built pieces always hold x, z, y triples; a cell whose y is Integer.MIN_VALUE is painted
		// as a path cell.
		this.stride = 3;
		this.level = level;
		this.look = look;
	}

	public VillageLook look() {
		return look;
	}

	/**
	 * Reads a saved piece: road cells are stored under "Road", path cells under "Cells".
	 */
	public VillageLanePiece(CompoundTag tag) {
		super(CruiseStructures.VILLAGE_LANE.get(), tag);
		// Whether "Road" is present decides the stride, so the saving method must write road cells
		// under "Road" and only there.
		this.stride = tag.m_128441_("Road") ? 3 : 2;
		this.cells = tag.m_128465_(stride == 3 ? "Road" : "Cells");
		// A missing "Level" means no ground level, matching the save, which leaves it out for
		// Integer.MIN_VALUE.
		this.level = tag.m_128441_("Level") ? tag.m_128451_("Level") : Integer.MIN_VALUE;
		//Saves without a look use plains.
		VillageLook kept = tag.m_128441_("Look")
				? VillageLook.byKey(tag.m_128461_("Look")) : null;
		// The save leaves plains out, so a missing or unknown key reads back as plains.
		this.look = kept == null ? VillageLook.PLAINS : kept;
	}

	/**
	 * Clears blocks standing over the road cells inside the given chunk box: motion-blocking ones in the
	 * two blocks above a cell, tagged ones in the third. Blocks with a block entity are left.
	 *
	 * @return whether anything was cleared
	 */
	public boolean clearOverhang(WorldGenLevel level, BoundingBox chunkBox) {
		if (stride != 3) return false;
		boolean cleared = false;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// A trailing group shorter than three is skipped.
		for (int i = 0; i + 2 < cells.length; i += 3) {
			int x = cells[i];
			int z = cells[i + 1];
			int y = cells[i + 2];
			if (y == Integer.MIN_VALUE || x < chunkBox.m_162395_() || x > chunkBox.m_162399_()
					|| z < chunkBox.m_162398_() || z > chunkBox.m_162401_())
				continue;
			for (int up = 1; up <= HEADROOM; up++) {
				BlockState there = level.m_8055_(pos.m_122178_(x, y + up, z));
				// The two blocks above a cell are cleared if they block motion; the third only if
				// it carries the tag.
				boolean bars = up <= 2 ? there.m_280555_() : there.m_204336_(BlockTags.f_13035_);
				if (bars && !there.m_155947_()) {
					// Flag 2 sends the change to clients without neighbour updates.
					level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
					cleared = true;
				}
			}
		}
		return cleared;
	}

	/** A copy of the road cells, or none for path cells. */
	public int[] roadCells() {
		// Callers get a copy, so they cannot change this piece's cells.
		return stride == 3 ? cells.clone() : new int[0];
	}

	@Override
	protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
		tag.m_128385_(stride == 3 ? "Road" : "Cells", cells);
		if (level != Integer.MIN_VALUE) tag.m_128405_("Level", level);
		if (look != VillageLook.PLAINS) tag.m_128359_("Look", look.key());
	}

	@Override
	public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
			RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// Each chunk's pass lays only the cells inside its own box, so a cell is written once even
		// when the piece spans chunks.
		for (int i = 0; i + stride - 1 < cells.length; i += stride) {
			int x = cells[i];
			int z = cells[i + 1];
			if (x < chunkBox.m_162395_() || x > chunkBox.m_162399_()
					|| z < chunkBox.m_162398_() || z > chunkBox.m_162401_())
				continue;
			int y = stride == 3 ? cells[i + 2] : Integer.MIN_VALUE;
			if (y != Integer.MIN_VALUE) {
				road(level, pos, x, y, z, look);
			} else {
				//Path cells repaint the surface block, where the look allows it.
				pos.m_122178_(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1, z);
				if (look.laidOn(level.m_8055_(pos)))
					level.m_7731_(pos, look.path(), 2);
			}
		}
	}

	/**
	 * Lays one road cell: clears above it, puts the path block on it and fills earth below it down to the
	 * first motion-blocking block.
	 */
	private static void road(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, VillageLook look) {
		// Clears up to the surface, at least HEADROOM and at most HIGHEST_CUT above y: y 64 with
		// surface height 70 clears 65..69; with surface 120 it stops at 88; with surface 60 it
		// clears 65..67.
		int top = Math.min(y + HIGHEST_CUT, Math.max(y + HEADROOM,
				level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1));
		for (int up = 1; y + up <= top; up++) {
			pos.m_122178_(x, y + up, z);
			BlockState there = level.m_8055_(pos);
			// Air needs no clearing, and blocks with a block entity are kept.
			if (there.m_60795_() || there.m_155947_()) continue;
			//A cleared block leaves its fluid behind, if it held one.
			level.m_7731_(pos, there.m_60819_().m_76178_()
					? Blocks.f_50016_.m_49966_() : there.m_60819_().m_76188_(), 2);
		}
		pos.m_122178_(x, y, z);
		// The path block is not put over a block entity.
		if (!level.m_8055_(pos).m_155947_()) level.m_7731_(pos, look.path(), 2);
		// Fills at most DEEPEST blocks and stops at the first motion-blocking one.
		for (int down = 1; down <= DEEPEST; down++) {
			pos.m_122178_(x, y - down, z);
			if (level.m_8055_(pos).m_280555_()) break;
			level.m_7731_(pos, look.earth(), 2);
		}
	}

	@Override
	public BoundingBox getBeardifierBox() {
		// Without a ground level the whole piece box is used; otherwise only a slab from the level
		// up HEADROOM, e.g. level 64 gives y 64..67.
		return level == Integer.MIN_VALUE ? f_73383_ : new BoundingBox(f_73383_.m_162395_(),
				level, f_73383_.m_162398_(), f_73383_.m_162399_(), level + HEADROOM, f_73383_.m_162401_());
	}

	@Override
	public TerrainAdjustment getTerrainAdjustment() {
		// No ground level means the terrain is left untouched.
		return level == Integer.MIN_VALUE
				? TerrainAdjustment.NONE
				: TerrainAdjustment.BEARD_THIN;
	}

	public int getGroundLevelDelta() {
		return 1;
	}
}
