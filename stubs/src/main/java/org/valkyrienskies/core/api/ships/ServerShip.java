// Stand-in for Valkyrien Skies' ServerShip: only the members this mod calls.
package org.valkyrienskies.core.api.ships;

import org.joml.primitives.AABBic;

/** A ship on the server: its id and the box of its blocks (null when it has none). */
public interface ServerShip {
    long getId();

    AABBic getShipAABB();
}
