package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The stage of a travelling concert, built from a structure template at one
 * side of a village's market square. Its footprint is 5 x 3 and it is 4 high.
 */
public final class ConcertStage {

    public static final ResourceLocation FILE =
            new ResourceLocation("inocruise", "village/concert_stage");

    public static final int WIDTH = 5;
    public static final int DEPTH = 3;
    public static final int HEIGHT = 4;

    /**
     * The sides of the square a stage may stand on, best first: two corners in
     * square-local x and z, then the side's turn.
     */
    private static final int[][] SIDES = {{15, 7, 17, 11, 1}, {1, 7, 3, 11, 3}};

    /** Where the musician stands, template-local. */
    private static final BlockPos PLAYER = new BlockPos(2, 0, 1);

    /** Where the audience gathers, template-local. */
    private static final BlockPos AUDIENCE = new BlockPos(2, 0, 4);

    private ConcertStage() {
    }

    /** A copy of the template with its corner turned into the world. */
    public record Spot(BlockPos origin, Rotation rotation, BoundingBox box) {

        /** A template-local position, turned and moved the way the template was. */
        public BlockPos at(int x, int y, int z) {
            // Turns about the template corner and then moves by origin. This is the same turn used
            // to place the template.
            return StructureTemplate.m_74563_(new StructurePlaceSettings().m_74379_(rotation),
                            new BlockPos(x, y, z))
                    .m_121955_(origin);
        }

        public BlockPos player() {
            return at(PLAYER.m_123341_(), PLAYER.m_123342_(), PLAYER.m_123343_());
        }

        public BlockPos audience() {
            return at(AUDIENCE.m_123341_(), AUDIENCE.m_123342_(), AUDIENCE.m_123343_());
        }

        /** The direction the stage's front faces. */
        public Direction front() {
            // The template's front is its +z side, where AUDIENCE lies.
            return rotation.m_55954_(Direction.SOUTH);
        }

        /** Whether the position lies within the stage's box or the layer beneath it. */
        public boolean holds(BlockPos pos) {
            return pos.m_123341_() >= box.m_162395_() && pos.m_123341_() <= box.m_162399_()
                    && pos.m_123343_() >= box.m_162398_() && pos.m_123343_() <= box.m_162401_()
                    && pos.m_123342_() >= box.m_162396_() - 1 && pos.m_123342_() <= box.m_162400_();
        }
    }

    /** The stage at one corner, turned as it was built. */
    public static Spot spot(BlockPos origin, Rotation rotation) {
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(rotation);
        // The far corner is template-local (4, 3, 2). fromCorners orders the two corners, whatever
        // the turn.
        BlockPos far = StructureTemplate.m_74563_(settings,
                new BlockPos(WIDTH - 1, HEIGHT - 1, DEPTH - 1)).m_121955_(origin);
        return new Spot(origin.m_7949_(), rotation, BoundingBox.m_162375_(origin, far));
    }

    /** The possible stage spots of the square, best first. */
    public static List<Spot> spots(VillageBuildingPiece square) {
        List<Spot> spots = new ArrayList<>();
        int layer = VillagePiece.MARKET_SQUARE.ground + 1;
        // Rotation's ordinal counts clockwise quarter turns, so it can be added to the side's
        // turn.
        int squareTurn = square.rotation().ordinal();
        for (int[] side : SIDES) {
            BlockPos a = square.at(side[0], layer, side[1]);
            BlockPos b = square.at(side[2], layer, side[3]);
            // For example, side turn 3 on a square turned 2 gives (3 + 2) % 4 = 1.
            int turn = (side[4] + squareTurn) % 4;
            BlockPos origin = VillagePlan.origin(WIDTH, DEPTH, turn,
                    Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123343_(), b.m_123343_()), a.m_123342_());
            spots.add(spot(origin, VillagePlan.rotation(turn)));
        }
        return spots;
    }

    /**
     * Whether the stage's area is loaded, holds only air or replaceable blocks,
     * and rests on blocks that are sturdy on top.
     */
    public static boolean free(ServerLevel level, Spot spot) {
        BoundingBox box = spot.box();
        // Checks that the chunks are loaded before any block is read.
        if (!level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_())) {
            return false;
        }
        for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(),
                box.m_162399_(), box.m_162400_(), box.m_162401_())) {
            BlockState state = level.m_8055_(pos);
            // Anything other than air or a replaceable block blocks the stage.
            if (!state.m_60795_() && !state.m_247087_()) {
                return false;
            }
        }
        for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_() - 1, box.m_162398_(),
                box.m_162399_(), box.m_162396_() - 1, box.m_162401_())) {
            // Every block under the footprint must be sturdy on top.
            if (!level.m_8055_(pos).m_60783_(level, pos, Direction.UP)) {
                return false;
            }
        }
        return true;
    }

    /** The stage for the look of this village, or the plain one. */
    public static ResourceLocation file(ServerLevel level, BlockPos at) {
        VillageLook look = KnownVillages.lookAt(level, at);
        // Plains villages always use the plain stage. Other looks use their own template when one
        // exists.
        if (look != VillageLook.PLAINS) {
            ResourceLocation own = new ResourceLocation("inocruise",
                    "village/" + look.key() + "/concert_stage");
            if (level.m_215082_().m_230407_(own).isPresent()) {
                return own;
            }
        }
        return FILE;
    }

    /** Build the stage from its template. */
    public static boolean place(ServerLevel level, Spot spot) {
        Optional<StructureTemplate> template = level.m_215082_().m_230407_(file(level, spot.origin()));
        if (template.isEmpty()) {
            return false;
        }
        // 34 = 2 (send to clients) + 32 (drop no items for replaced blocks).
        return VillageMending.asGuest(() -> template.get().m_230328_(level, spot.origin(), spot.origin(),
                new StructurePlaceSettings().m_74379_(spot.rotation()),
                level.m_213780_(), 34));
    }

    /**
     * Take the stage down - but only blocks that still match the template.
     * Whatever has since been put in their place stays where it is.
     */
    public static int remove(ServerLevel level, Spot spot) {
        // This must resolve to the same template place() used, or the wrong blocks are compared.
        Optional<StructureTemplate> template = level.m_215082_().m_230407_(file(level, spot.origin()));
        if (template.isEmpty()) {
            return 0;
        }
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(spot.rotation());
        // Collected, then sorted highest first, so attached blocks come off before what holds them.
        List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>();
        // Collects every non-air block of the template, in world positions, by asking once per
        // registered block type.
        for (Block block : ForgeRegistries.BLOCKS) {
            if (!block.m_49966_().m_60795_()) {
                blocks.addAll(template.get().m_74603_(spot.origin(), settings, block));
            }
        }
        blocks.sort((a, b) -> Integer.compare(b.f_74675_().m_123342_(), a.f_74675_().m_123342_()));
        return VillageMending.asGuestLeaving(() -> {
            int gone = 0;
            for (StructureTemplate.StructureBlockInfo info : blocks) {
                // Only the block type is compared, so a block of the same type in a changed state
                // still comes off.
                if (level.m_8055_(info.f_74675_()).m_60734_() == info.f_74676_().m_60734_()) {
                    // 18 = 2 (send to clients) + 16 (skip neighbour shape updates while tearing
                    // down).
                    level.m_7731_(info.f_74675_(), Blocks.f_50016_.m_49966_(), 18);
                    gone++;
                }
            }
            return gone;
        });
    }
}
