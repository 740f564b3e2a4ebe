/*
 * Runs a concert world event. findPlace picks the first nearby village square where no fever,
 * swordsmith, feast or concert event is running, and stores the village id, square and name in the
 * event's data tag. start and tick then try to build the stage and spawn the musician; they stop
 * the event when the village is dead or no side of the square fits. The data tag is the shared
 * state: PLACED, ORIGIN and ROTATION let stage rebuild the spot for end, onStage and stageOf, and
 * MUSICIAN lets end find the musician again. The static lookups match running concerts by how
 * close their stored square is, and the messages fall back to a generic village name when none was
 * stored.
 */
package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.TravellingMusicianEntity;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Rotation;

/**
 * A travelling concert: a stage in a village square and a musician who
 * plays there.
 */
public final class ConcertEvent extends WorldEventType {

    /**
     * Passed to the superclass as this event type's id.
     */
    public static final ResourceLocation ID = new ResourceLocation("inocruise", "concert");
    /**
     * The static lookups pass this to AkumaWorldEvents.running to list concerts of this type.
     */
    public static final ConcertEvent INSTANCE = new ConcertEvent();

    /** How far from a player a village's square is picked. */
    public static final int REACH = 800;

    public static final int AUDIENCE = 4;

    /** Stall indices to try for the musician, per stage side. */
    private static final int[][] STALLS = {{3, 1, 0, 2}, {2, 0, 1, 3}};

    /**
     * Keys in the event data tag: write, place and played store them; stage, heldAt, lastTune and
     * village read them back.
     */
    private static final String VILLAGE = "Village";
    private static final String SQUARE = "Square";
    private static final String NAME = "Name";
    private static final String PLACED = "Placed";
    private static final String ORIGIN = "Origin";
    private static final String ROTATION = "Rotation";
    private static final String MUSICIAN = "Musician";
    private static final String STALL = "Stall";
    private static final String LAST_TUNE = "LastTune";

    /**
     * Private, so INSTANCE is the only object of this type.
     */
    private ConcertEvent() {
        super(ID);
    }

    @Override
    public boolean isEnabled() {
        return CruiseConfig.CONCERT.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        // The delay before the next concert is a number of days bounded by the configured least
        // and most; EventClock decides how the number is drawn.
        return EventClock.days(random,
                CruiseConfig.CONCERT_LEAST_DAYS.get(), CruiseConfig.CONCERT_MOST_DAYS.get());
    }

    @Override
    public long duration(RandomSource random) {
        // The length comes only from the configured hours, so the random source has no effect
        // here.
        return EventClock.hours(CruiseConfig.CONCERT_STAY_HOURS.get());
    }

    /**
     * A village within reach of the player where no other event is held.
     */
    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer near,
                                        RandomSource random, CompoundTag data) {
        // Villages are tried in the order near returns them, and the first one that passes the
        // checks is taken.
        for (KnownVillages.Village village
                : KnownVillages.of(level).near(near.m_20183_(), REACH)) {
            // A square counts as taken when any of these events is running there; for concerts,
            // heldAt matches a stored square within 8 blocks.
            if (FeverEvent.heldAt(level.m_7654_(), village.square())
                    || SwordsmithEvent.heldAt(level.m_7654_(), village.square())
                    || heldAt(level.m_7654_(), village.square())
                    || FeastEvent.heldAt(level.m_7654_(), village.square())) {
                continue;
            }
            // The data is written before the position is returned, so start later finds SQUARE in
            // it.
            write(data, village.id(), village.square(), VillageNames.name(level, village.id()));
            return Optional.of(village.square());
        }
        // When no village in reach passes the checks, no place is returned.
        return Optional.empty();
    }

    /** Stores the village, its square and its name in the event data. */
    public static CompoundTag write(CompoundTag data, long village, BlockPos square, @Nullable Component name) {
        // The name is optional; without it NAME is absent and village() falls back to the generic
        // translation.
        data.m_128356_(VILLAGE, village);
        data.m_128365_(SQUARE, NbtUtils.m_129224_(square));
        if (name != null) {
            data.m_128359_(NAME, Component.Serializer.m_130703_(name));
        }
        return data;
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        // An event without a chosen square cannot run.
        if (!event.data().m_128441_(SQUARE)) {
            return false;
        }
        // The result is ignored here: an unloaded square leaves PLACED unset, tick retries, and
        // start still reports true.
        tryToPlace(level, event);
        return true;
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        // If the square was not ready (it may not have been loaded), keep trying
        // until the run is over.
        if (!isPlaced(event)) {
            // Once PLACED is set, tick does nothing, so the stage is built at most once per event.
            tryToPlace(level, event);
        }
    }

    /** Whether the stage has been placed in the square. */
    public static boolean isPlaced(WorldEvent event) {
        // An absent flag reads as false, so a fresh event counts as not yet placed.
        return event.data().m_128471_(PLACED);
    }

    private static void tryToPlace(ServerLevel level, WorldEvent event) {
        // start has already checked that SQUARE exists before any call reaches here.
        BlockPos square = NbtUtils.m_129239_(event.data().m_128469_(SQUARE));
        // While the square is not loaded and ticking, this returns quietly and leaves the retry to
        // the next tick.
        if (!level.m_46749_(square) || !level.m_143340_(square)) {
            return;
        }
        List<VillageBuildingPiece> buildings = KnownVillages.buildingsAt(level, square);
        // When no market square piece is found, this also returns without stopping the event, so
        // placement is tried again.
        VillageBuildingPiece piece = KnownVillages.building(buildings, VillagePiece.MARKET_SQUARE);
        if (piece == null) {
            return;
        }
        // A dead village, or a square with no room for the stage, ends the event.
        if (KnownVillages.deadAt(level, square)
                || !place(level, event, piece, KnownVillages.port(buildings))) {
            // Stopping the event here also ends the retries made from tick.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
    }

    /** Put the stage on the first free spot there is, and the musician at a free stall. */
    public static boolean place(ServerLevel level, WorldEvent event,
                                VillageBuildingPiece square, @Nullable VillageBuildingPiece port) {
        // Spots come best first, and a spot's index is also the side used to pick a row of STALLS
        // below.
        List<ConcertStage.Spot> spots = ConcertStage.spots(square);
        for (int side = 0; side < spots.size(); side++) {
            ConcertStage.Spot spot = spots.get(side);
            // A side is skipped when its area is not free or its template cannot be built; the
            // first side that is built wins.
            if (!ConcertStage.free(level, spot) || !ConcertStage.place(level, spot)) {
                continue;
            }
            CompoundTag data = event.data();
            // The origin and rotation are saved so that stage() can rebuild this same spot later
            // without the square piece.
            data.m_128365_(ORIGIN, NbtUtils.m_129224_(spot.origin()));
            data.m_128359_(ROTATION, spot.rotation().name());
            data.m_128379_(PLACED, true);

            List<VillageStalls.Stand> all = VillageStalls.stands(square, port, 0, false);
            List<VillageStalls.Stand> stands = new ArrayList<>();
            // Side 0 tries stalls 3, 1, 0 and 2, and side 1 tries 2, 0, 1 and 3; a side index past
            // the last row reuses the last row.
            for (int stall : STALLS[Math.min(side, STALLS.length - 1)]) {
                stands.add(all.get(stall));
            }
            // After the side's four stalls, the last stand in the list and then the stand by the
            // board are tried as fallbacks.
            stands.add(all.get(all.size() - 1));
            stands.add(VillageStalls.byTheBoard(square));
            // The first free stand gets the musician, and the loop breaks there even if the entity
            // could not be created, so at most one musician is spawned.
            for (VillageStalls.Stand stand : stands) {
                if (!VillageStalls.free(level, stand.at())) {
                    continue;
                }
                TravellingMusicianEntity musician = CruiseEntities.TRAVELLING_MUSICIAN.get().m_20615_(level);
                if (musician != null) {
                    BlockPos at = stand.at();
                    // Adding 0.5 to x and z centres the musician on the block.
                    musician.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                            stand.yaw(), 0.0F);
                    musician.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
                    // body and head face the same way as the stand
                    musician.m_5618_(stand.yaw());
                    musician.m_5616_(stand.yaw());
                    musician.joinConcert(event.id(), at);
                    level.m_47205_(musician);
                    // The UUID and stall are stored so that end can find the musician to remove
                    // it.
                    data.m_128362_(MUSICIAN, musician.m_20148_());
                    data.m_128365_(STALL, NbtUtils.m_129224_(at));
                }
                break;
            }
            // Success means only that the stage was built; the event still counts as placed when
            // no stand was free or no musician spawned.
            return true;
        }
        // No side fitted, so tryToPlace stops the event.
        return false;
    }

    @Override
    public void end(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        if (data.m_128403_(MUSICIAN)) {
            Entity musician = level.m_8791_(data.m_128342_(MUSICIAN));
            if (musician != null) {
                musician.m_146870_();
            }
        }
        // The stage is taken down only if stage() can rebuild its spot from PLACED and ORIGIN.
        stage(event).ifPresent(spot -> ConcertStage.remove(level, spot));
    }

    /** The placed stage, when there is one. */
    public static Optional<ConcertStage.Spot> stage(WorldEvent event) {
        CompoundTag data = event.data();
        if (!data.m_128471_(PLACED) || !data.m_128441_(ORIGIN)) {
            return Optional.empty();
        }
        Rotation rotation;
        try {
            // The rotation is stored by enum name; a name that does not match any constant falls
            // back to NONE.
            rotation = Rotation.valueOf(data.m_128461_(ROTATION));
        } catch (IllegalArgumentException e) {
            rotation = Rotation.NONE;
        }
        return Optional.of(ConcertStage.spot(NbtUtils.m_129239_(data.m_128469_(ORIGIN)), rotation));
    }

    /** The running concert whose stage holds this position, if any. */
    public static Optional<WorldEvent> onStage(ServerLevel level, BlockPos pos) {
        for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE)) {
            // holds also accepts the layer just beneath the stage's box.
            if (stage(event).map(spot -> spot.holds(pos)).orElse(false)) {
                return Optional.of(event);
            }
        }
        return Optional.empty();
    }

    public static boolean heldAt(MinecraftServer server, BlockPos square) {
        // A stored square within 8 blocks counts as the same square, not just an exact match.
        for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE)) {
            if (event.data().m_128441_(SQUARE)
                    && NbtUtils.m_129239_(event.data().m_128469_(SQUARE)).m_123314_(square, 8.0)) {
                return true;
            }
        }
        return false;
    }

    /** The stage of the running concert held in this square, if any. */
    @Nullable
    public static ConcertStage.Spot stageOf(MinecraftServer server, BlockPos square) {
        for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE)) {
            if (event.data().m_128441_(SQUARE)
                    && NbtUtils.m_129239_(event.data().m_128469_(SQUARE)).m_123314_(square, 8.0)) {
                // The first concert whose square matches decides the result, and this is null when
                // its stage is not placed yet.
                return stage(event).orElse(null);
            }
        }
        return null;
    }

    /** Remember when the last tune was played to the stage. */
    public static void played(WorldEvent event, long gameTime) {
        // Stored as game time, so lastTune can be compared against the current game time.
        event.data().m_128356_(LAST_TUNE, gameTime);
    }

    public static long lastTune(WorldEvent event) {
        // When nothing has been played, the result is half of Long.MIN_VALUE, so current time
        // minus it is very large. For any game time below that magnitude the subtraction does not
        // overflow.
        return event.data().m_128441_(LAST_TUNE) ? event.data().m_128454_(LAST_TUNE) : Long.MIN_VALUE / 2;
    }

    private static Component village(WorldEvent event) {
        // NAME holds the JSON that write made with Component.Serializer.
        String name = event.data().m_128461_(NAME);
        if (!name.isEmpty()) {
            try {
                Component read = Component.Serializer.m_130701_(name);
                if (read != null) {
                    return read;
                }
            } catch (RuntimeException ignored) {
                // A stored name that no longer parses.
            }
        }
        // This translation key is used when there is no name or the stored name cannot be read.
        return Component.m_237115_("inocruise.concert.a_village");
    }

    @Nullable
    @Override
    public Component startMessage(WorldEvent event) {
        // The message shows the event position's x and z.
        return Component.m_237110_("inocruise.concert.started",
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component warningMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.concert.ending",
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component endMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.concert.ended", village(event));
    }

    @Nullable
    @Override
    public Component rumour(WorldEvent event) {
        // The id's parity picks one of two rumour keys: id 6 gives rumour.1 and id 7 gives
        // rumour.2.
        return Component.m_237110_("inocruise.concert.rumour." + (1 + event.id() % 2),
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }
}
