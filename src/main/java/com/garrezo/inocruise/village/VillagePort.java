package com.garrezo.inocruise.village;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;

/**
 * Whether a pier faces the sea: open ocean is looked for at two ranges, twelve directions each.
 */
public final class VillagePort {

    /** Sightings taken on each ring. */
    public static final int DIRECTIONS = 12;
    /** Ocean sightings needed before the sea is believed. */
    public static final int LEAST = 3;

    private VillagePort() {}

    /** Whether enough ocean is seen around this pier. */
    public static boolean bySea(BlockPos pier, BiPredicate<Integer, Integer> ocean) {
        int seas = 0;
        // The inner ring is checked first, and the check returns as soon as LEAST sightings are
        // found anywhere; they need not be adjacent.
        for (int sight : SIGHT) {
            for (int i = 0; i < DIRECTIONS; i++) {
                // Twelve directions 30° apart. At radius 48 and 30° the offset is (42, 24).
                double angle = i * Math.PI * 2 / DIRECTIONS;
                int x = pier.m_123341_() + (int) Math.round(Math.cos(angle) * sight);
                int z = pier.m_123343_() + (int) Math.round(Math.sin(angle) * sight);
                if (ocean.test(x, z) && ++seas >= LEAST) return true;
            }
        }
        return false;
    }

    /** Ring radii, in blocks, at which the sea is looked for. */
    public static final int[] SIGHT = {48, 96};

    /** The port piece for a pier that is or isn't by the sea. */
    public static VillagePiece pieceFor(boolean bySea) {
        return bySea ? VillagePiece.PORT : VillagePiece.RIVER_PORT;
    }

    /** Whether the piece is a port. */
    public static boolean is(VillagePiece piece) {
        return piece == VillagePiece.PORT || piece == VillagePiece.RIVER_PORT;
    }
}
