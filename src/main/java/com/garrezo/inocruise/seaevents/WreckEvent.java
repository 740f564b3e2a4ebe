package com.garrezo.inocruise.seaevents;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.ship.Berth;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.economy.ship.ShipHouse;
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
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <h3>Drifting Wreck</h3>
 *
 * A wrecked ship of a random {@link ShipHouse} is placed at sea, loaded with
 * salvage and sometimes guarded by a sea king. It is removed again when the
 * event ends.
 *
 * <h4>Event data</h4>
 *
 * <ul>
 *   <li>{@code Kind} – the {@link SeaSpots.Kind} the wreck sits on.</li>
 *   <li>{@code House} – the {@link ShipHouse} build, picked at
 *       {@link #findPlace}.</li>
 *   <li>{@code Berth} – the berth data: see {@link Berth}.</li>
 *   <li>{@code Placed} – whether the ship has been set down yet.</li>
 *   <li>{@code Guarded} – whether a guardian is summoned with the wreck.</li>
 *   <li>{@code Guardian} – the UUID of the summoned guardian.</li>
 * </ul>
 *
 * <h4>Lifecycle</h4>
 *
 * Lazy placement once the area is loaded, auto-stop if there is no sea under
 * the spot, removal when the event ends.
 */
public final class WreckEvent extends WorldEventType {

    public static final ResourceLocation ID =
            new ResourceLocation("inocruise", "wreck");

    public static final WreckEvent INSTANCE = new WreckEvent();

    /** The depth passed to the spot search for the wreck. */
    public static final int WATERLINE = 5;

    private static final String KIND = "Kind";
    private static final String HOUSE = "House";
    private static final String PLACED = "Placed";
    private static final String GUARDED = "Guarded";
    private static final String GUARDIAN = "Guardian";

    private WreckEvent() {
        super(ID);
    }

    /** The structure resource of a variant, by house key. */
    public static ResourceLocation structure(ShipHouse house) {
        // Every ShipHouse needs a matching wreck_<key> structure, or findPlace and start fail for
        // that house.
        return new ResourceLocation("inocruise", "wreck_" + house.key());
    }

    public static Optional<StructureTemplate> template(ServerLevel level, ShipHouse house) {
        return level.m_215082_().m_230407_(structure(house));
    }

    @Override
    public boolean isEnabled() {
        return CruiseConfig.WRECK.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        return EventClock.days(random,
                CruiseConfig.WRECK_LEAST_DAYS.get(),
                CruiseConfig.WRECK_MOST_DAYS.get());
    }

    @Override
    public long retryDelay() {
        return SeaSpots.retryDelay("wreck", super.retryDelay());
    }

    @Override
    public long duration(RandomSource random) {
        return EventClock.hours(
                CruiseConfig.WRECK_STAY_HOURS.get());
    }

    /**
     * Pick the build that will show up AND find a sea spot large enough
     * for it; also rolls whether the wreck is guarded.
     */
    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
        // The house is picked first because the spot search needs the template's size.
        ShipHouse house = ShipHouse.random(random);
        Optional<StructureTemplate> template = template(level, house);
        // A house whose structure can't be loaded gives no place this round.
        if (template.isEmpty()) {
            return Optional.empty();
        }
        // Measured unrotated. The spot search gets this size and returns its own rotation.
        Vec3i size = MerchantShip.size(template.get(), Rotation.NONE);
        Optional<SeaSpots.Spot> spot = SeaSpots.readAhead("wreck", level, player, random,
                (from, dice, ahead) -> SeaSpots.find(level, from, dice, size, WATERLINE, List.of(), ahead));
        if (spot.isEmpty()) {
            return Optional.empty();
        }
        write(data, spot.get(), house,
                random.m_188500_() < CruiseConfig.WRECK_GUARDIAN_CHANCE.get());
        // The event position is the middle of the placed box, which is where messages point.
        return Optional.of(MerchantShip.box(template.get(), spot.get().rotation(), spot.get().corner()).m_162394_());
    }

    public static CompoundTag write(CompoundTag data, SeaSpots.Spot spot, ShipHouse house, boolean guarded) {
        data.m_128359_(KIND, spot.kind().key());
        data.m_128359_(HOUSE, house.key());
        Berth.write(data, spot.corner(), spot.rotation());
        data.m_128379_(GUARDED, guarded);
        return data;
    }

    public static ShipHouse house(WorldEvent event) {
        return ShipHouse.of(event.data().m_128461_(HOUSE));
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        Optional<StructureTemplate> template = template(level, house(event));
        // Refuses to start if the house's structure is gone or no berth was written.
        if (template.isEmpty() || !Berth.isWritten(data)) {
            return false;
        }

        BoundingBox box = MerchantShip.box(template.get(), Berth.rotation(data), Berth.corner(data));
        // The box is rebuilt from template, rotation and corner and kept in the data. tick and end
        // read it back through Berth.box.
        Berth.keep(data, box);
        tick(level, event); // first placement attempt right away
        return true;
    }

    /**
     * Place the wreck once, on the first tick with the area loaded and no
     * player in the way. The event is stopped if there is no sea under the
     * spot.
     */
    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        // Once placed, the wreck is never placed again.
        if (data.m_128471_(PLACED)) {
            return;
        }

        BoundingBox bounds = Berth.box(data);
        Optional<StructureTemplate> template = template(level, house(event));
        // All chunks over the box's X/Z extent must be loaded before anything is placed.
        if (bounds == null || template.isEmpty()
                || !level.m_151572_(bounds.m_162395_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162401_())) {
            return; // area not loaded yet
        }
        if (!SeaSpots.clearOfPlayers(level, bounds)) {
            return; // a player is in the way: try again next tick
        }
        if (!SeaSpots.seaUnder(level, new BlockPos(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_()),
                bounds.m_71056_(), bounds.m_71058_())) {
            // Stopping ends the event instead of waiting forever on a spot that can't hold the
            // wreck.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
            return; // no sea under the spot
        }

        Rotation rotation = Berth.rotation(data);
        BlockPos corner = Berth.corner(data);
        // A failed placement leaves Placed unset and is retried next tick.
        if (!MerchantShip.place(level, template.get(), rotation, corner)) {
            return;
        }
        // Set before salvage and guardian, so both run at most once. A failed guardian summon is
        // not retried.
        data.m_128379_(PLACED, true);

        /*
         * Stock the salvage before the guardian is summoned.
         */
        ShipCargo.loadSalvage(level, bounds, MerchantShip.at(template.get(), rotation, corner, ShipCargo.HIDDEN_CHEST),
                data.m_128471_(GUARDED), level.m_213780_());

        /*
         * The guard waits 14 blocks off the hull, across the ship's long
         * axis, and circles an anchor at the ship's middle.
         */
        if (data.m_128471_(GUARDED)) {
            // The guardian anchor and spawn both sit three blocks under sea level.
            Vec3 middle = Vec3.m_82512_(bounds.m_162394_());
            // The long axis is the larger span. Equal spans count as along Z, so the offset goes
            // on X.
            boolean alongX = bounds.m_71056_() > bounds.m_71058_();
            // Across the long axis, for example X span 30 and Z span 9 with middle (100.5, y,
            // 200.5): spawn at (100.5, sea level − 3, 214.5).
            Vec3 off = alongX ? new Vec3(0, 0, 14) : new Vec3(14, 0, 0);
            BlockPos anchor = BlockPos.m_274561_(middle.f_82479_, level.m_5736_() - 3,
                    middle.f_82481_);
            Vec3 at = new Vec3(middle.f_82479_ + off.f_82479_,
                    level.m_5736_() - 3,
                    middle.f_82481_ + off.f_82481_);
            // nextInt(2) only ever picks Variant ordinal 0 or 1.
            SeaKingEntity guardian = SeaKingEntity.summon(level, at,
                    SeaKingEntity.Variant.of(level.m_213780_().m_188503_(2)), anchor);
            if (guardian != null) {
                // The guardian's box is the wreck's box grown by one block on every side.
                guardian.bindToEvent(event.id(), AABB.m_82321_(bounds).m_82400_(1.0));
                data.m_128362_(GUARDIAN, guardian.m_20148_());
            }
        }
    }

    public static boolean isPlaced(WorldEvent event) {
        return event.data().m_128471_(PLACED);
    }

    /**
     * Send the guardian away first, then remove the wreck if it was placed.
     */
    @Override
    public void end(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        // The guardian is sent away before the hull is removed. An unloaded guardian gets no dive
        // call.
        if (data.m_128403_(GUARDIAN)) {
            Entity guardian = level.m_8791_(data.m_128342_(GUARDIAN));
            if (guardian instanceof SeaKingEntity king) {
                king.dive();
            }
        }
        // Only a placed wreck with a known box is removed. An unplaced event leaves the world
        // untouched.
        BoundingBox box = Berth.box(data);
        if (box != null && data.m_128471_(PLACED)) {
            MerchantShip.remove(level, box);
        }
    }

    // ---- communication ----

    private static String kind(WorldEvent event) {
        String kind = event.data().m_128461_(KIND);
        return kind.isEmpty() ? SeaSpots.Kind.SEA.key() : kind;
    }

    @Nullable
    @Override
    public Component startMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.wreck.sighted." + kind(event),
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component warningMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.wreck.sinking",
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component endMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.wreck.sunk",
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    @Override
    public Component rumour(WorldEvent event) {
        return Component.m_237110_("inocruise.wreck.rumour",
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }
}
