package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.events.world.Whereabouts;
import com.garrezo.akumalib.api.events.world.WorldEvent;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Passes a world event on as a rumour from the first known village found within
 * range of it.
 */
public final class VillageRumours {

    private VillageRumours() {
    }

    /**
     * Only the first village in the returned list is used. Events with no known village within the
     * radius are dropped.
     */
    public static void from(ServerLevel level, WorldEvent event, int radius) {
        List<KnownVillages.Village> near = KnownVillages.of(level).near(event.pos(), radius);
        if (!near.isEmpty()) {
            Whereabouts.rumourFrom(event, VillageNames.name(level, near.get(0).id()), near.get(0).square());
        }
    }
}
