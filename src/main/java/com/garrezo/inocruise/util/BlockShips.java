package com.garrezo.inocruise.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * Optional bridge for mending ships with real blocks. Without a bridge set,
 * nothing is mendable and nothing is mended.
 */
public final class BlockShips {

    /** The bridge that does the block work. */
    public interface Bridge {
        /** Whether the player is within reach of something to mend. */
        boolean mendable(Player player, double reach);

        /** Mends up to the given number of blocks; the amount mended. */
        int mend(Player player, double reach, int blocks);
    }

    /**
     * Null until set is called. Each call to set replaces the previous bridge.
     */
    @Nullable
    private static Bridge bridge;

    private BlockShips() {}

    /** Installs the bridge. */
    public static void set(Bridge answering) {
        bridge = answering;
    }

    /** Whether a bridge is set and reports something mendable in reach. */
    public static boolean mendable(Player player, double reach) {
        // The null check lets callers ask without knowing whether a bridge is installed.
        return bridge != null && bridge.mendable(player, reach);
    }

    /**
     * Mend with real blocks. Returns the number mended; zero without a bridge.
     */
    public static int mend(Player player, double reach, int blocks) {
        // Zero means nothing was mended, the same as a bridge that found nothing.
        return bridge == null ? 0 : bridge.mend(player, reach, blocks);
    }
}
