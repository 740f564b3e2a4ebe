package com.garrezo.inocruise.seaevents;

import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.util.CruiseConfig;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * <h3>Sea King</h3>
 *
 * A sea king surfaces in open water, circles its anchor for the length of
 * the event, and dives when the event ends.
 *
 * <h4>Event data</h4>
 *
 * <ul>
 *   <li>{@code Kind} – the {@link SeaSpots.Kind} the beast appears over,
 *       used for the message flavour.</li>
 *   <li>{@code Anchor} – the BlockPos the beast circles, three blocks below
 *       sea level.</li>
 *   <li>{@code Variant} – the beast's Variant ordinal, rolled at
 *       {@link #findPlace}.</li>
 *   <li>{@code Beast} – the UUID of the summoned entity.</li>
 * </ul>
 *
 * <h4>Lifecycle</h4>
 *
 * The entity is summoned on the first tick with the anchor's chunk loaded.
 */
public final class SeaKingEvent extends WorldEventType {

    /**
     * Also the key the event is registered and saved under. Changing it orphans events already
     * saved.
     */
    public static final ResourceLocation ID =
            new ResourceLocation("inocruise", "sea_king");

    public static final SeaKingEvent INSTANCE = new SeaKingEvent();

    /** The clear water box searched for, plan view only. */
    public static final Vec3i WATER = new Vec3i(33, 1, 33);
    /**
     * The depth handed to the spot search together with WATER.
     */
    public static final int DEPTH = 7;

    /**
     * Chance the beast is extra large. The goldfish comes at
     * {@link #GOLDFISH_CHANCE}; every other beast is large.
     */
    public static final float EXTRA_LARGE_CHANCE = 0.35F;
    /**
     * Cumulative roll in findPlace: below 0.15 is the goldfish, 0.15 to 0.5 is extra large, the
     * rest is large. That gives 15%, 35% and 50%.
     */
    public static final float GOLDFISH_CHANCE = 0.15F;

    private static final String KIND = "Kind";
    private static final String ANCHOR = "Anchor";
    private static final String VARIANT = "Variant";
    private static final String BEAST = "Beast";

    private SeaKingEvent() {
        super(ID);
    }

    // ---- scheduling ----

    @Override
    public boolean isEnabled() {
        return CruiseConfig.SEA_KING.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        return EventClock.days(random,
                CruiseConfig.SEA_KING_LEAST_DAYS.get(),
                CruiseConfig.SEA_KING_MOST_DAYS.get());
    }

    @Override
    public long retryDelay() {
        return SeaSpots.retryDelay("sea_king", super.retryDelay());
    }

    @Override
    public long duration(RandomSource random) {
        return EventClock.hours(
                CruiseConfig.SEA_KING_STAY_HOURS.get());
    }

    /**
     * Find a deep-water box AND roll the beast that will show up there.
     */
    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
        Optional<SeaSpots.Spot> spot = SeaSpots.readAhead("sea_king", level, player, random,
                (from, dice, ahead) -> SeaSpots.find(level, from, dice, WATER, DEPTH, List.of(), ahead));
        if (spot.isEmpty()) {
            return Optional.empty();
        }

        BlockPos corner = spot.get().corner();
        // The centre of the 33-wide box: corner plus 33 / 2 = 16 on X and Z. It sits three blocks
        // under the level's sea level.
        BlockPos anchor = new BlockPos(
                corner.m_123341_() + WATER.m_123341_() / 2,
                level.m_5736_() - 3,
                corner.m_123343_() + WATER.m_123343_() / 2);

        // The variant is rolled here, not at summon, so messages can name the beast before it
        // exists.
        float dice = random.m_188501_();
        SeaKingEntity.Variant variant = dice < GOLDFISH_CHANCE ? SeaKingEntity.Variant.GOLDFISH
                : dice < GOLDFISH_CHANCE + EXTRA_LARGE_CHANCE ? SeaKingEntity.Variant.EXTRA_LARGE
                : SeaKingEntity.Variant.LARGE;

        // Data is written only on success, so a failed search leaves the tag untouched.
        write(data, spot.get().kind(), anchor, variant);
        return Optional.of(anchor);
    }

    public static CompoundTag write(CompoundTag data, SeaSpots.Kind kind, BlockPos anchor, SeaKingEntity.Variant variant) {
        data.m_128359_(KIND, kind.key());
        data.m_128356_(ANCHOR, anchor.m_121878_());
        // Stored as an ordinal. Reordering SeaKingEntity.Variant changes the beast of events
        // already saved.
        data.m_128405_(VARIANT, variant.ordinal());
        return data;
    }

    // ---- lifecycle ----

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        // Without an anchor the event refuses to start.
        if (!event.data().m_128441_(ANCHOR)) {
            return false; // nowhere to swim
        }
        // Summons at once if the chunk is already loaded, otherwise tick keeps trying.
        tick(level, event);
        return true;
    }

    /**
     * Summon the beast once, on the first tick with the chunk loaded, and
     * bind it to the event. A failed summon is tried again on the next tick.
     */
    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        // The stored UUID is the only guard against a second summon.
        if (data.m_128403_(BEAST)) {
            return;
        }
        BlockPos anchor = BlockPos.m_122022_(data.m_128454_(ANCHOR));
        if (!level.m_143340_(anchor)) {
            return; // chunk not loaded yet
        }

        SeaKingEntity beast = SeaKingEntity.summon(level, Vec3.m_82512_(anchor), variant(event), anchor);
        // A null summon leaves Beast unset, so the next tick tries again.
        if (beast != null) {
            // Passing null gives the beast no home box, unlike the wreck guardian.
            beast.bindToEvent(event.id(), null); // no home box
            data.m_128362_(BEAST, beast.m_20148_());
        }
    }

    /** True once the beast was summoned and bound. */
    public static boolean surfaced(WorldEvent event) {
        return event.data().m_128403_(BEAST);
    }

    /** The variant rolled at {@link #findPlace}. */
    public static SeaKingEntity.Variant variant(WorldEvent event) {
        return SeaKingEntity.Variant.of(event.data().m_128451_(VARIANT));
    }

    /** Tell the beast to dive, if it is loaded. */
    @Override
    public void end(ServerLevel level, WorldEvent event) {
        // Nothing to tell if the beast was never summoned.
        if (event.data().m_128403_(BEAST)) {
            Entity beast = level.m_8791_(event.data().m_128342_(BEAST));
            if (beast instanceof SeaKingEntity king) {
                king.dive();
            }
        }
    }

    // ---- communication ----

    private static Component name(WorldEvent event) {
        return Component.m_237115_("entity.inocruise.sea_king." + variant(event).getName());
    }

    private static String kind(WorldEvent event) {
        // Data without a Kind reads back empty and falls back to the sea key, so the sighted
        // message key always has a suffix.
        String kind = event.data().m_128461_(KIND);
        return kind.isEmpty() ? SeaSpots.Kind.SEA.key() : kind;
    }

    @Nullable
    @Override
    public Component startMessage(WorldEvent event) {
        // All messages report only X and Z of the event position, the anchor set by findPlace.
        return Component.m_237110_("inocruise.sea_king_event.sighted." + kind(event),
                name(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component warningMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.sea_king_event.diving",
                name(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component endMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.sea_king_event.gone",
                name(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component rumour(WorldEvent event) {
        return Component.m_237110_("inocruise.sea_king_event.rumour",
                name(event), event.pos().m_123341_(), event.pos().m_123343_());
    }
}
