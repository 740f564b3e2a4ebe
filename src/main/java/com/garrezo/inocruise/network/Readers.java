package com.garrezo.inocruise.network;

import com.garrezo.akumalib.util.ServerScopedMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Who has opened something recently, so that their view can be refreshed when it
 * changes under them.
 */
public final class Readers {

    /** Kinds of things that can be read. */
    public static final String BOARD = "board";
    /**
     * Kind and id together form the key, so the same id under two kinds is tracked separately.
     */
    public static final String DOCTOR = "doctor";
    public static final String CAPTAIN = "captain";
    public static final String JUDGE = "judge";
    public static final String MAYOR = "mayor";
    public static final String STORE = "store";

    private Readers() {
    }

    private record Read(String kind, long id) {
    }

    /** Readers of each thing, with the game time they last opened it; scoped to the running server. */
    private static final ServerScopedMap<Read, Map<UUID, Long>> READERS = ServerScopedMap.create();

    /** Ticks after which a reader is no longer refreshed. */
    public static final long FORGOTTEN_AFTER = 6_000L;

    /**
     * Compared squared, so the limit is 12 blocks, tested as 144.
     */
    public static final double REACH = 12.0;

    public static void note(ServerPlayer player, String kind, long id) {
        // Opening again overwrites this player's timestamp and does not add a second entry.
        READERS.computeIfAbsent(new Read(kind, id), read -> new HashMap<>())
                .put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    /** Other recent readers of the same thing, in the actor's level and within reach of {@code at}. */
    public static List<ServerPlayer> others(ServerPlayer actor, String kind, long id, Vec3 at) {
        // With no server, every lookup gives null, which drops every reader of this thing.
        return others(actor, kind, id, at, reader -> actor.m_20194_() == null
                ? null : actor.m_20194_().m_6846_().m_11259_(reader));
    }

    /**
     * {@link #others(ServerPlayer, String, long, Vec3)}, with a given player lookup.
     * Readers that are gone, elsewhere, stale or out of reach are dropped.
     */
    public static List<ServerPlayer> others(ServerPlayer actor, String kind, long id, Vec3 at,
            Function<UUID, ServerPlayer> find) {
        Map<UUID, Long> readers = READERS.get(new Read(kind, id));
        List<ServerPlayer> others = new ArrayList<>();
        if (readers == null) {
            return others;
        }
        // Age uses the actor's level time. 6000 ticks is five minutes at 20 ticks per second.
        long now = actor.m_9236_().m_46467_();
        for (Iterator<Map.Entry<UUID, Long>> all = readers.entrySet().iterator(); all.hasNext(); ) {
            Map.Entry<UUID, Long> one = all.next();
            ServerPlayer reader = find.apply(one.getKey());
            if (reader == null || reader.m_9236_() != actor.m_9236_()
                    || now - one.getValue() > FORGOTTEN_AFTER
                    || reader.m_20238_(at) > REACH * REACH) {
                // Removing through the iterator prunes the map during the walk. An inner map
                // emptied this way stays in READERS.
                all.remove(); // gone, elsewhere, stale or far
                continue;
            }
            // Identity check: the actor stays in the map but is never returned.
            if (reader != actor) {
                others.add(reader);
            }
        }
        return others;
    }
}
