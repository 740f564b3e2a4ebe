// Stand-in for Valkyrien Skies' VSGameUtilsKt: only the members this mod calls.
package org.valkyrienskies.mod.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.ServerShip;

/** Ship lookups: a place is managed by no ship unless a ship holding it was made known here. */
public final class VSGameUtilsKt {
    private static final List<ServerShip> SHIPS = new CopyOnWriteArrayList<>();

    private VSGameUtilsKt() {
    }

    /** Makes a ship known (what assembling one does). */
    public static void addShip(ServerShip ship) {
        SHIPS.add(ship);
    }

    public static boolean isBlockInShipyard(Level level, BlockPos pos) {
        return getShipObjectManagingPos(level, pos) != null;
    }

    public static ServerShip getShipObjectManagingPos(Level level, BlockPos pos) {
        for (ServerShip ship : SHIPS) {
            AABBic box = ship.getShipAABB();
            if (box != null && pos.m_123341_() >= box.minX() && pos.m_123341_() <= box.maxX() && pos.m_123342_() >= box.minY()
                    && pos.m_123342_() <= box.maxY() && pos.m_123343_() >= box.minZ() && pos.m_123343_() <= box.maxZ()) return ship;
        }
        return null;
    }
}
