/*
 * Records one stretch of village rampart, whether a wall run, a gate or a turret, as a saved
 * structure piece. The static factories turn VillageWall records into a packed int array and a
 * bounding box. The tag constructor and the save method round-trip those same fields. World
 * generation calls build once per chunk, which rebuilds the record and hands it to VillageWall
 * with the style of the stored look. ownWood writes per-column heights into a shared map.
 */
package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseStructures;

import it.unimi.dsi.fastutil.longs.Long2IntMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.common.world.PieceBeardifierModifier;

/**
 * Un tronçon de rempart — courtine, porte ou tourelle — enregistré comme pièce de
 * structure.
 *
 * <p>L'enveloppe d'une courtine vient de ses cellules (six entiers par cellule : deux
 * paires {@code x,z}, puis la hauteur en cinquième position).</p>
 */
public class VillageWallPiece extends StructurePiece implements PieceBeardifierModifier {
    /**
     * Saved by ordinal as a byte, so reordering these constants changes which kind an existing
     * piece reloads as.
     */
    public enum Kind { RUN, GATE, TURRET }

    /** Combien de pierre enterrer sous le pas du mur. */
    private static final int UNDER = 2;

    private final Kind kind;
    private final VillageLook look;
    /**
     * Layout depends on kind: six ints per cell for a run, minX, minZ, maxX, maxZ, y for a gate,
     * and x, z, y for a turret.
     */
    private final int[] data;
    // Début de marche (courtine seule) et sortie (courtine et porte).
    private final int first;
    /**
     * Saved as bytes, so only values from -128 to 127 come back unchanged after a reload; turrets
     * always carry 0.
     */
    private final int outX;
    private final int outZ;

    private VillageWallPiece(Kind kind, VillageLook look, BoundingBox box,
                             int[] data, int first, int outX, int outZ) {
        super(CruiseStructures.VILLAGE_WALL.get(), 0, box);
        this.kind = kind;
        this.look = look;
        this.data = data;
        this.first = first;
        this.outX = outX;
        this.outZ = outZ;
    }

    /** Courtine : l'enveloppe s'étend de l'enterrement au-dessus des cellules. */
    public static VillageWallPiece run(VillageWall.Stretch run, VillageLook look) {
        int[] c = run.cells();
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Each cell holds two x,z corner pairs at offsets 0-1 and 2-3 and a height at offset 4;
        // offset 5 stays in data but plays no part in the box.
        for (int k = 0; k * 6 < c.length; k++) {
            for (int which = 0; which < 4; which += 2) {
                minX = Math.min(minX, c[k * 6 + which]);
                maxX = Math.max(maxX, c[k * 6 + which]);
                minZ = Math.min(minZ, c[k * 6 + which + 1]);
                maxZ = Math.max(maxZ, c[k * 6 + which + 1]);
            }
            minY = Math.min(minY, c[k * 6 + 4]);
            maxY = Math.max(maxY, c[k * 6 + 4]);
        }
        // Widens the footprint by one block on x and z, and spans from UNDER below the lowest
        // height to eight above the highest: heights 64 and 66 give y 62 to 74.
        return new VillageWallPiece(Kind.RUN, look,
                new BoundingBox(minX - 1, minY - UNDER, minZ - 1,
                        maxX + 1, maxY + 4 + 4, maxZ + 1),
                c, run.first(), run.outX(), run.outZ());
    }

    /** Porte : l'enveloppe couvre la maçonnerie entière, pas le seul passage. */
    public static VillageWallPiece gate(VillageWall.Gate gate, VillageLook look) {
        // For example, a gate at y 70 gets y 68 to 80, with three blocks of margin on every side.
        return new VillageWallPiece(Kind.GATE, look,
                new BoundingBox(gate.minX() - 3, gate.y() - UNDER, gate.minZ() - 3,
                        gate.maxX() + 3, gate.y() + 4 + 6, gate.maxZ() + 3),
                new int[]{gate.minX(), gate.minZ(), gate.maxX(), gate.maxZ(), gate.y()},
                0, gate.outX(), gate.outZ());
    }

    /** Tourelle. */
    public static VillageWallPiece turret(VillageWall.Turret turret, VillageLook look) {
        // A turret at x 10 gets x 9 to 12 around its 2×2 footprint, and two below its base to nine
        // above; it has no exit, so both outs are 0.
        return new VillageWallPiece(Kind.TURRET, look,
                new BoundingBox(turret.x() - 1, turret.y() - UNDER, turret.z() - 1,
                        turret.x() + 2, turret.y() + 4 + 5, turret.z() + 2),
                new int[]{turret.x(), turret.z(), turret.y()},
                0, 0, 0);
    }

    public VillageWallPiece(CompoundTag tag) {
        super(CruiseStructures.VILLAGE_WALL.get(), tag);
        Kind[] kinds = Kind.values();
        // floorMod keeps any stored byte inside the enum, including a negative one, by wrapping it
        // instead of throwing.
        this.kind = kinds[Math.floorMod(tag.m_128445_("Kind"), kinds.length)];
        VillageLook kept = VillageLook.byKey(tag.m_128461_("Look"));
        // An unknown or missing look key falls back to PLAINS, so look is never null.
        this.look = kept == null ? VillageLook.PLAINS : kept;
        this.data = tag.m_128465_("Wall");
        this.first = tag.m_128451_("First");
        this.outX = tag.m_128445_("OutX");
        this.outZ = tag.m_128445_("OutZ");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128344_("Kind", (byte) this.kind.ordinal());
        tag.m_128359_("Look", this.look.key());
        tag.m_128385_("Wall", this.data);
        tag.m_128405_("First", this.first);
        tag.m_128344_("OutX", (byte) this.outX);
        tag.m_128344_("OutZ", (byte) this.outZ);
    }

    public Kind kind() {
        return this.kind;
    }

    public VillageLook look() {
        return this.look;
    }

    @Nullable
    public VillageWall.Gate asGate() {
        // A short array means the tag did not hold a full gate, so build places nothing for it.
        if (this.kind != Kind.GATE || this.data.length < 5) {
            return null;
        }
        return new VillageWall.Gate(this.data[0], this.data[1], this.data[2],
                this.data[3], this.outX, this.outZ, this.data[4]);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures,
                          ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
        build(level, chunkBox);
    }

    /** Pose ce tronçon dans la chunk. */
    public void build(WorldGenLevel level, BoundingBox box) {
        // The style is derived from the look on every call rather than stored.
        VillageWall.Style style = VillageWall.Style.of(this.look);
        switch (this.kind) {
            case RUN -> VillageWall.run(level, box,
                    new VillageWall.Stretch(this.data, this.first, this.outX, this.outZ), style);
            case GATE -> {
                VillageWall.Gate gate = asGate();
                if (gate != null) {
                    VillageWall.gate(level, box, gate, style);
                }
            }
            case TURRET -> {
                if (this.data.length >= 3) {
                    VillageWall.turret(level, box,
                            new VillageWall.Turret(this.data[0], this.data[1], this.data[2]), style);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Relève, pour chaque colonne couverte par ce tronçon, le sommet de son enveloppe
     * s'il dépasse celui déjà noté.
     */
    public void ownWood(Long2IntMap tops) {
        // Every marked column gets the top of the whole box, not its own cell's height; a run
        // marks only the first corner pair of each cell.
        int top = this.f_73383_.m_162400_();
        if (this.kind == Kind.RUN) {
            for (int k = 0; k * 6 < this.data.length; k++) {
                own(tops, this.data[k * 6], this.data[k * 6 + 1], top);
            }
            return;
        }
        // Porte (élargie d'un bloc) et tourelle (2×2) : toute leur empreinte.
        boolean gate = this.kind == Kind.GATE;
        int grow = gate ? 1 : 0;
        // A gate with minX 10 and maxX 12 marks x 9 to 13; a turret at x 10 marks x 10 and 11.
        for (int x = this.data[0] - grow; x <= (gate ? this.data[2] : this.data[0] + 1) + grow; x++) {
            for (int z = this.data[1] - grow; z <= (gate ? this.data[3] : this.data[1] + 1) + grow; z++) {
                own(tops, x, z, top);
            }
        }
    }

    private static void own(Long2IntMap tops, int x, int z, int top) {
        long key = ChunkPos.m_45589_(x, z);
        // A column absent from the map compares against the map's default return value, so a top
        // that is not above that value is not written.
        if (top > tops.get(key)) {
            tops.put(key, top);
        }
    }

    @Override
    public BoundingBox getBeardifierBox() {
        return this.f_73383_;
    }

    @Override
    public TerrainAdjustment getTerrainAdjustment() {
        // NONE with a zero delta keeps the beardifier from reshaping the terrain around this
        // piece.
        return TerrainAdjustment.NONE;
    }

    @Override
    public int getGroundLevelDelta() {
        return 0;
    }
}
