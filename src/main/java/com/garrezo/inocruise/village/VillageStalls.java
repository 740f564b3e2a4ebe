package com.garrezo.inocruise.village;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;

/** Where the village traders stand. */
public final class VillageStalls {
    private VillageStalls() {}

    /**
     * A trading stand: the block the trader stands at, and the block it faces.
     *
     * The yaw turns atan2 of the facing offset into Minecraft's yaw, where 0 looks toward +z and 90 toward -x.
     */
    public record Stand(BlockPos at, BlockPos facing) {
        public float yaw() {
            // atan2 measures from +x, and subtracting 90 turns that into yaw. E.g. facing one
            // block toward +z gives 90 - 90 = 0; facing toward -x gives 180 - 90 = 90. If the
            // facing block equals the stand, the yaw is -90.
            return (float) (Math.atan2(facing.m_123343_() - at.m_123343_(), facing.m_123341_() - at.m_123341_()) * 180.0 / Math.PI) - 90.0f;
        }
    }

    /** The square's four stalls: x, the stand's z, and the faced z. */
    private static final int[][] STALLS = {{2, 3, 4}, {16, 3, 4}, {2, 15, 14}, {16, 15, 14}};
    /**
     * Indices into STALLS, in the same order.
     */
    public static final int GREENS = 0;
    public static final int ICE = 1;
    public static final int CLOTH = 2;
    public static final int TOOLS = 3;
    /** The open stand on the square. */
    private static final int[] OPEN = {9, 13, 12};
    /** The stand beside the board. */
    private static final int[] BY_THE_BOARD = {9, 5, 6};
    /** The stand on the port's quay. */
    private static final int[] QUAY = {8, 5, 4};

    /** The market hall's stands. */
    private static final int[][] HALL = {{9, 5, 6}, {15, 5, 6}, {3, 5, 6}, {3, 9, 8}, {15, 9, 8}};
    /** Where the market hall's auction is held, relative to the hall. */
    public static final BlockPos HALL_AUCTION = new BlockPos(6, 1, 10);

    public static int hallStands() { return HALL.length; }
    public static Stand hallStand(VillageBuildingPiece hall, int n) {
        // Traders stand one layer above the piece's ground. n must be below hallStands().
        int layer = VillagePiece.MARKET_HALL.ground + 1;
        return new Stand(hall.at(HALL[n][0], layer, HALL[n][1]), hall.at(HALL[n][0], layer, HALL[n][2]));
    }

    /**
     * The square's stands, its four stalls in turn starting from the given one and then the open stand; the
     * quay's stand comes first when at the port and there is one.
     */
    public static List<Stand> stands(VillageBuildingPiece square, @Nullable VillageBuildingPiece quay, int stall, boolean wet) {
        List<Stand> out = new ArrayList<>();
        // The quay stand is added only when the village is wet and a quay piece exists.
        if (wet && quay != null) {
            int quayLayer = VillagePiece.PORT.ground + 1;
            out.add(new Stand(quay.at(QUAY[0], quayLayer, QUAY[1]), quay.at(QUAY[0], quayLayer, QUAY[2])));
        }
        int layer = VillagePiece.MARKET_SQUARE.ground + 1;
        for (int i = 0; i < STALLS.length; i++) {
            // floorMod wraps any stall index: stall 2 gives the order 2, 3, 0, 1, and stall -1
            // gives 3, 0, 1, 2.
            int[] stand = STALLS[Math.floorMod(stall + i, STALLS.length)];
            out.add(new Stand(square.at(stand[0], layer, stand[1]), square.at(stand[0], layer, stand[2])));
        }
        // The open stand always comes last.
        out.add(new Stand(square.at(OPEN[0], layer, OPEN[1]), square.at(OPEN[0], layer, OPEN[2])));
        return out;
    }

    public static Stand byTheBoard(VillageBuildingPiece square) {
        int layer = VillagePiece.MARKET_SQUARE.ground + 1;
        return new Stand(square.at(BY_THE_BOARD[0], layer, BY_THE_BOARD[1]), square.at(BY_THE_BOARD[0], layer, BY_THE_BOARD[2]));
    }

    /**
     * Somewhere a trader can stand: loaded, solid below, open at and above, no fluid, and no trader there yet.
     */
    public static boolean free(ServerLevel level, BlockPos at) {
        // The loaded check comes first so the block reads after it never reach into an unloaded
        // chunk. "Solid" means a non-empty collision shape, and "open" an empty one.
        return level.m_46749_(at)
                && !level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_()
                && level.m_8055_(at).m_60812_(level, at).m_83281_()
                && level.m_8055_(at.m_7494_()).m_60812_(level, at.m_7494_()).m_83281_()
                && level.m_6425_(at).m_76178_()
                && level.m_6443_(Mob.class, new AABB(at), TraderEntity.class::isInstance).isEmpty();
    }
}
