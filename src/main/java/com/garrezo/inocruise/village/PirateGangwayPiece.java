package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.common.world.PieceBeardifierModifier;

/** A gangway of steps climbing from the water line up to a pirate ship's deck. */
public class PirateGangwayPiece extends StructurePiece implements PieceBeardifierModifier {

    /**
     * How many blocks the posts reach below the water block.
     */
    private static final int PILES = 4;

    // Number of rising steps.
    private static final int ROVE = 5;

    /**
     * Cells flattened as x, z pairs: cell i sits at [2i] and [2i+1]. The flat form is what gets
     * saved as an int array.
     */
    private final int[] cells;
    private final int seaLevel;

    /**
     * Cells run from the foot of the gangway upward, and each one needs at least an x and a z.
     */
    public PirateGangwayPiece(int[][] cells, int seaLevel) {
        super(CruiseStructures.PIRATE_GANGWAY.get(), 0, box(cells, seaLevel));
        this.cells = new int[cells.length * 2];
        for (int i = 0; i < cells.length; i++) {
            this.cells[i * 2] = cells[i][0];
            this.cells[i * 2 + 1] = cells[i][1];
        }
        this.seaLevel = seaLevel;
    }

    public PirateGangwayPiece(CompoundTag tag) {
        super(CruiseStructures.PIRATE_GANGWAY.get(), tag);
        // Keys must match the ones written in m_183620_.
        this.cells = tag.m_128465_("Cells");
        this.seaLevel = tag.m_128451_("Sea");
    }

    private static BoundingBox box(int[][] cells, int seaLevel) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] cell : cells) {
            minX = Math.min(minX, cell[0]); maxX = Math.max(maxX, cell[0]);
            minZ = Math.min(minZ, cell[1]); maxZ = Math.max(maxZ, cell[1]);
        }
        // Down far enough for the piles under the posts, up past the top step.
        return new BoundingBox(minX, seaLevel - 1 - PILES, minZ, maxX, seaLevel + ROVE + 2, maxZ);
    }

    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        // Written under the same keys the tag constructor reads.
        tag.m_128385_("Cells", this.cells);
        tag.m_128405_("Sea", this.seaLevel);
    }

    /** Number of cells along the gangway. */
    public int length() {
        return this.cells.length / 2;
    }

    /** World position of cell i: level with the water at the foot, one block higher per step, then flat. */
    public BlockPos at(int i) {
        // The foot sits at sea level, and each step after it rises one block until the flat top.
        // With sea level 63: cell 0 at y 63, cell 3 at y 66, and cells from 5 on at y 68.
        int waterY = this.seaLevel - 1;
        int y = i == 0 ? waterY + 1 : i <= ROVE ? waterY + 1 + i : waterY + ROVE + 1;

        return new BlockPos(this.cells[i * 2], y, this.cells[i * 2 + 1]);
    }

    /** Direction from the first cell to the second. */
    public Direction way() {
        // Needs at least two cells. Only the sign of each delta counts, so the first two cells
        // should differ along a single axis.
        return Direction.m_122378_(Integer.signum(this.cells[2] - this.cells[0]), 0,
                Integer.signum(this.cells[3] - this.cells[1]));
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Eight cells: the foot, five rising steps, one cell left alone, then one stair turned
        // back the other way.
        if (length() != ROVE + 3) return; // only a gangway of the expected length is placed

        Direction way = way();
        BlockState up = Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, way);
        // Faces the opposite way from up, for the cell after the flat top.
        BlockState down = Blocks.f_50269_.m_49966_().m_61124_(StairBlock.f_56841_, way.m_122424_());

        for (int i = 0; i < length(); i++) {
            if (i == ROVE + 1) continue; // this cell is left as it is

            BlockPos pos = at(i);
            // Placement runs once per chunk. Each call sets only the cells inside its own chunk,
            // so every block is set once.
            if (!chunkBox.m_71051_(pos)) continue;

            BlockState rung = i == 0 ? Blocks.f_50741_.m_49966_()
                    : i <= ROVE ? up : down;
            // Flag 2 sends the change to clients without updating neighbours.
            level.m_7731_(pos, rung, 2);

            // Posts under two of the steps, reaching down past the water line.
            if (i == 1 || i == ROVE - 1) {
                // With sea level 63, the post under step 1 fills y 58 to 63, stopping just below
                // the step.
                for (int y = this.seaLevel - 1 - PILES; y < pos.m_123342_(); y++) {
                    level.m_7731_(new BlockPos(pos.m_123341_(), y, pos.m_123343_()), Blocks.f_50000_.m_49966_(), 2);
                }
            }
        }
    }

    public BoundingBox getBeardifierBox() {
        return this.f_73383_;
    }

    @Override
    public TerrainAdjustment getTerrainAdjustment() {
        // NONE leaves the ground around the gangway as it is.
        return TerrainAdjustment.NONE;
    }

    public int m_72647_() {
        return 0;
    }
}
