/*
 * Turns a jigsaw piece placed from a pirate ship pool into a piece of its own type, copying the
 * source piece's element, position, ground offset, rotation, box and junctions. Pieces made from
 * the mast template can be found within a structure start. Template cells are mapped to world
 * positions with the piece's rotation and position. The beardifier box and the terrain adjustment
 * are set so that no terrain adjustment is applied around the ship.
 */
package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseStructures;
import com.garrezo.inocruise.mixins.SinglePoolElementInvoker;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.common.world.PieceBeardifierModifier;

/** A jigsaw piece of a pirate ship that leaves the surrounding terrain unadjusted. */
public class PirateShipPiece extends PoolElementStructurePiece implements PieceBeardifierModifier {

    /**
     * Template id compared with the piece's source to tell the mast piece apart.
     */
    private static final ResourceLocation MAST = new ResourceLocation("mineminenomi", "pirate/medium_ship/mast");

    public static final BlockPos MASTHEAD = new BlockPos(28, 35, 7);
    public static final Direction FLAG = Direction.EAST;

    public PirateShipPiece(StructureTemplateManager templates, PoolElementStructurePiece joined) {
        super(templates, joined.m_209918_(), joined.m_72646_(), joined.m_72647_(), joined.m_6830_(), joined.m_73547_());
        // Junctions are not passed to the super constructor, so each is added again; without this
        // the copy would lose its jigsaw connections.
        joined.m_72648_().forEach(this::m_209916_);
    }

    public PirateShipPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        // Used when a saved piece is loaded.
        super(context, tag);
    }

    /**
     * Reports the mod's own piece type instead of the jigsaw type, so the piece is saved under
     * this type.
     */
    public StructurePieceType m_210000_() {
        return CruiseStructures.PIRATE_SHIP.get();
    }

    /**
     * Only single-template elements whose source is a template id on the left side can match; any
     * other element gives false.
     */
    public boolean mast() {
        // True when this piece was placed from the mast template.
        return this.m_209918_() instanceof SinglePoolElement single
                && ((SinglePoolElementInvoker) single).inocruise$source().left().filter(MAST::equals).isPresent();
    }

    /** A template cell as it sits in the world. */
    public BlockPos at(BlockPos cell) {
        // The cell is rotated with the piece's rotation about the template origin, with no
        // mirroring, and then shifted by the piece's position.
        return StructureTemplate.m_74593_(cell, Mirror.NONE, this.m_6830_(), BlockPos.f_121853_)
                .m_121955_(this.m_72646_());
    }

    @Nullable
    public static PirateShipPiece mast(StructureStart start) {
        // Returns the first mast piece in the start's piece order, or null when the start has
        // none.
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof PirateShipPiece ship && ship.mast()) return ship;
        }
        return null;
    }

    /**
     * The whole piece box is handed to the beardifier, paired with no terrain adjustment below.
     */
    public BoundingBox getBeardifierBox() {
        return this.f_73383_;
    }

    @Override
    public TerrainAdjustment getTerrainAdjustment() {
        return TerrainAdjustment.NONE;
    }
}
