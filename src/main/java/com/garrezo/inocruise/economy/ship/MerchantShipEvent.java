package com.garrezo.inocruise.economy.ship;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.ShipMerchantEntity;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

/**
 * A merchant ship that anchors out at sea or alongside a port village for a while, with a
 * trader, a boatswain and deckhands aboard. Players who steal from it are marked as thieves and
 * attacked by the crew.
 */
public final class MerchantShipEvent extends WorldEventType {

    /**
     * Event type id; it must match the id saved with running events.
     */
    public static final ResourceLocation ID = new ResourceLocation("inocruise", "merchant_ship");
    /**
     * Single shared instance, used when running events of this type are looked up.
     */
    public static final MerchantShipEvent INSTANCE = new MerchantShipEvent();

    /**
     * These keys name entries in saved event data; renaming one makes data saved earlier
     * unreadable.
     */
    private static final String KIND = "Kind";
    private static final String PORT = "Port";
    private static final String HOUSE = "House";
    private static final String MERCHANT = "Merchant";
    private static final String PLACED = "Placed";
    private static final String CREW = "Crew";
    private static final String THIEVES = "Thieves";

    private MerchantShipEvent() {
        super(ID);
    }

    @Override
    public boolean isEnabled() {
        return CruiseConfig.MERCHANT_SHIP.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        // Waits a random number of days between the configured least and most before the next
        // start.
        return EventClock.days(random, CruiseConfig.MERCHANT_SHIP_LEAST_DAYS.get(), CruiseConfig.MERCHANT_SHIP_MOST_DAYS.get());
    }

    @Override
    public long retryDelay() {
        // Delay before retrying after no place was found, with the superclass delay as the
        // fallback.
        return SeaSpots.retryDelay("merchant_ship", super.retryDelay());
    }

    @Override
    public long duration(RandomSource random) {
        // Stay length is the configured hour count.
        return EventClock.hours(CruiseConfig.MERCHANT_SHIP_STAY_HOURS.get());
    }

    // ------------------------------------------------------------------
    // Placement
    // ------------------------------------------------------------------

    /**
     * Picks a house and a sea spot for its ship near the player, storing both in the event data.
     * Returns the centre of the ship's footprint, or empty when no template or spot was found.
     */
    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
        ShipHouse house = ShipHouse.random(random);
        Optional<StructureTemplate> template = MerchantShip.template(level, house);
        if (template.isEmpty()) {
            return Optional.empty();
        }
        // The search gets the unrotated size; the spot it returns carries its own rotation.
        Vec3i size = MerchantShip.size(template.get(), Rotation.NONE);
        // Ports near the player are gathered once, before the search, and shared by every attempt.
        List<KnownVillages.Village> ports = KnownVillages.of(level).ports(player.m_20183_(), 628);
        Optional<SeaSpots.Spot> spot = SeaSpots.readAhead("merchant_ship", level, player, random,
                (from, dice, ahead) -> SeaSpots.find(level, from, dice, size, MerchantShip.WATERLINE, ports, ahead));
        if (spot.isEmpty()) {
            return Optional.empty();
        }
        write(data, spot.get(), house);
        if (spot.get().village() != null) {
            // Remember the port's name for the arrival message.
            offPort(data, VillageNames.name(level, spot.get().village()));
        }
        // The event position is the centre of the footprint at the chosen rotation and corner.
        return Optional.of(MerchantShip.box(template.get(), spot.get().rotation(), spot.get().corner()).m_162394_());
    }

    /** Stores the spot's kind, the house and the berth in the event data. */
    public static CompoundTag write(CompoundTag data, SeaSpots.Spot spot, ShipHouse house) {
        data.m_128359_(KIND, spot.kind().key());
        data.m_128359_(HOUSE, house.key());
        Berth.write(data, spot.corner(), spot.rotation());
        return data;
    }

    /** Stores the name of the port village the ship lies off. */
    public static CompoundTag offPort(CompoundTag data, Component village) {
        // Stored as a serialized string; port() reads it back and drops it if unreadable.
        data.m_128359_(PORT, Component.Serializer.m_130703_(village));
        return data;
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        Optional<StructureTemplate> template = MerchantShip.template(level, house(event));
        // Without a template or a written berth the event does not start.
        if (template.isEmpty() || !Berth.isWritten(data)) {
            return false;
        }
        // The footprint is computed once and kept in the data, so later ticks, shipAt and end read
        // it without the template.
        Berth.keep(data, MerchantShip.box(template.get(), Berth.rotation(data), Berth.corner(data)));
        // Placement may have to wait; start still succeeds and tick keeps retrying.
        tryToPlace(level, event);
        return true;
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        // Retries every tick until PLACED is set, so the hull is stamped at most once.
        if (!isPlaced(event)) {
            tryToPlace(level, event);
        }
    }

    public static boolean isPlaced(WorldEvent event) {
        return event.data().m_128471_(PLACED);
    }

    private static void tryToPlace(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        BoundingBox bounds = Berth.box(data);
        ShipHouse house = house(event);
        Optional<StructureTemplate> template = MerchantShip.template(level, house);
        // Any of these leaves the data unchanged and the event waits for the next tick.
        if (bounds == null || template.isEmpty() || !level.m_151572_(bounds.m_162395_(), bounds.m_162398_(), bounds.m_162399_(), bounds.m_162401_())) {
            return;
        }

        // Wait until no player stands in the way.
        if (!SeaSpots.clearOfPlayers(level, bounds)) {
            return;
        }

        // No sea under the berth any more: give up the event.
        if (!SeaSpots.seaUnder(level, new BlockPos(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_()), bounds.m_71056_(), bounds.m_71058_())) {
            // Ends the event rather than stamping a hull onto land.
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
            return;
        }

        Rotation rotation = Berth.rotation(data);
        BlockPos corner = Berth.corner(data);
        // A failed stamp leaves PLACED unset, so the next tick tries again.
        if (!MerchantShip.place(level, template.get(), rotation, corner)) {
            return;
        }

        // Set before the crew spawns, so end() removes the hull even if no sailor could be
        // created.
        data.m_128379_(PLACED, true);

        ShipMerchantEntity merchant = MerchantShip.spawnMerchant(level,
                MerchantShip.merchantSpot(template.get(), rotation, corner), event.id(), house);
        if (merchant != null) {
            // Kept so end() can find and discard the merchant.
            data.m_128362_(MERCHANT, merchant.m_20148_());
        }

        ShipCargo.load(level, bounds,
                MerchantShip.at(template.get(), rotation, corner, ShipCargo.HIDDEN_CHEST),
                level.m_213780_());

        // The boatswain always comes aboard; the last deckhand spot is only sometimes manned.
        ListTag crew = new ListTag();
        BlockPos middle = bounds.m_162394_();
        DeckhandEntity boatswain = MerchantShip.spawnSailor(level, CruiseEntities.BOATSWAIN.get(),
                MerchantShip.at(template.get(), rotation, corner, BOATSWAIN_SPOT), event.id(), middle, house);
        if (boatswain != null) {
            crew.add(NbtUtils.m_129226_(boatswain.m_20148_()));
        }
        // A roll below 0.5 mans all four deckhand spots; otherwise only the first three.
        boolean fourth = level.m_213780_().m_188501_() < FOURTH_DECKHAND;
        int deckhands = DECKHAND_SPOTS.size() - (fourth ? 0 : 1);
        for (BlockPos spot : DECKHAND_SPOTS.subList(0, deckhands)) {
            DeckhandEntity deckhand = MerchantShip.spawnSailor(level, CruiseEntities.DECKHAND.get(),
                    MerchantShip.at(template.get(), rotation, corner, spot), event.id(), middle, house);
            if (deckhand != null) {
                crew.add(NbtUtils.m_129226_(deckhand.m_20148_()));
            }
        }
        // Replaces any earlier crew list; written even when empty.
        data.m_128365_(CREW, crew);
    }

    /** The running, placed ship event whose footprint contains {@code pos}, if any. */
    public static Optional<WorldEvent> shipAt(ServerLevel level, BlockPos pos) {
        // Returns the first match; events not yet placed never match.
        for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE)) {
            BoundingBox box = Berth.box(event.data());
            if (isPlaced(event) && box != null && box.m_71051_(pos)) {
                return Optional.of(event);
            }
        }
        return Optional.empty();
    }

    /**
     * Whether {@code id} is marked as a thief on the given event; false when the event is gone.
     */
    public static boolean isThief(MinecraftServer server, int eventId, UUID id) {
        return AkumaWorldEvents.get(server, eventId)
                .map(event -> thieves(event).contains(id))
                .orElse(false);
    }

    /** Everyone marked as a thief during this event. */
    public static List<UUID> thieves(WorldEvent event) {
        // A fresh list; changing it does not touch the event data.
        List<UUID> thieves = new ArrayList<>();
        for (Tag tag : event.data().m_128437_(THIEVES, 11)) {
            thieves.add(NbtUtils.m_129233_(tag));
        }
        return thieves;
    }

    /**
     * Marks the player as a thief (warning him the first time) and turns every sailor of this
     * event near the ship against him.
     */
    public static void markThief(ServerLevel level, WorldEvent event, ServerPlayer player) {
        // The warning is sent only on the first mark; later thefts still set targets below.
        if (!thieves(event).contains(player.m_20148_())) {
            ListTag thieves = event.data().m_128437_(THIEVES, 11);
            thieves.add(NbtUtils.m_129226_(player.m_20148_()));
            // Stored back so a list that was just created is kept in the data.
            event.data().m_128365_(THIEVES, thieves);
            player.m_213846_(Component.m_237115_("inocruise.merchant_ship.thief").m_130940_(ChatFormatting.RED));
        }

        BoundingBox box = Berth.box(event.data());
        if (box != null) {
            // Covers the footprint plus 8 blocks on each side, and only sailors of this event.
            AABB ship = AABB.m_82321_(box).m_82400_(8.0D);
            for (DeckhandEntity sailor : level.m_6443_(DeckhandEntity.class, ship, sailor -> sailor.eventId() == event.id())) {
                sailor.m_6710_(player);
            }
        }
    }

    @Override
    public void end(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        // Sailors in unloaded areas are not found here and are not discarded.
        if (data.m_128403_(MERCHANT)) {
            Entity merchant = level.m_8791_(data.m_128342_(MERCHANT));
            if (merchant != null) {
                merchant.m_146870_();
            }
        }
        for (Tag tag : data.m_128437_(CREW, 11)) {
            Entity sailor = level.m_8791_(NbtUtils.m_129233_(tag));
            if (sailor != null) {
                sailor.m_146870_();
            }
        }
        BoundingBox box = Berth.box(data);
        // Only a stamped hull is cleared; otherwise water would be written over an area that was
        // never built.
        if (box != null && isPlaced(event)) {
            MerchantShip.remove(level, box);
        }
    }

    public static ShipHouse house(WorldEvent event) {
        return ShipHouse.of(event.data().m_128461_(HOUSE));
    }

    /** The spot kind; a missing kind reads as sea. */
    public static String kind(WorldEvent event) {
        String kind = event.data().m_128461_(KIND);
        // Data with no kind reads as sea, matching arrival().
        return kind.isEmpty() ? SeaSpots.Kind.SEA.key() : kind;
    }

    // ------------------------------------------------------------------
    // Messages
    // ------------------------------------------------------------------

    @Override
    public @Nullable Component startMessage(WorldEvent event) {
        return arrival(event.data(), event.pos());
    }

    /**
     * The arrival line: names the port when one is stored, otherwise depends on the spot kind.
     */
    public static Component arrival(CompoundTag data, BlockPos pos) {
        Component house = ShipHouse.of(data.m_128461_(HOUSE)).displayName();
        Component port = port(data);
        if (port != null) {
            // Arguments are house, x, z, then port.
            return Component.m_237110_("inocruise.merchant_ship.arrived.port", house, pos.m_123341_(), pos.m_123343_(), port);
        }

        String kind = data.m_128461_(KIND);
        if (kind.isEmpty()) {
            kind = SeaSpots.Kind.SEA.key();
        } else if (SeaSpots.Kind.PORT.key().equals(kind)) {
            // A port spot without a stored name uses the village message.
            kind = SeaSpots.Kind.VILLAGE.key();
        }
        return Component.m_237110_("inocruise.merchant_ship.arrived." + kind, house, pos.m_123341_(), pos.m_123343_());
    }

    /** The stored port name, or null when there is none or it cannot be read. */
    public static @Nullable Component port(CompoundTag data) {
        String name = data.m_128461_(PORT);
        if (name.isEmpty()) {
            return null;
        }
        try {
            return Component.Serializer.m_130701_(name);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public @Nullable Component warningMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.merchant_ship.leaving", house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Override
    public @Nullable Component endMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.merchant_ship.left", house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Override
    public @Nullable Component rumour(WorldEvent event) {
        // Picks variant 1 or 2 by id parity: id 8 gives 1, id 7 gives 2.
        return Component.m_237110_("inocruise.merchant_ship.rumour." + (1 + event.id() % 2),
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    /** Hull-local position where the boatswain spawns. */
    public static final BlockPos BOATSWAIN_SPOT = new BlockPos(6, 12, 6);

    /**
     * Hull-local positions where deckhands spawn; the last one is only used when the
     * {@link #FOURTH_DECKHAND} roll succeeds.
     */
    public static final List<BlockPos> DECKHAND_SPOTS = List.of(
            new BlockPos(11, 5, 6), new BlockPos(11, 8, 5),
            new BlockPos(22, 8, 7), new BlockPos(14, 8, 8)
    );

    /** Chance that the last deckhand spot is manned. */
    public static final float FOURTH_DECKHAND = 0.5F;

}
