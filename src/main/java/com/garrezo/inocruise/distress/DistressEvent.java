package com.garrezo.inocruise.distress;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.ship.Berth;
import com.garrezo.inocruise.economy.ship.MerchantShip;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipCargo;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.seaevents.WreckEvent;
import com.garrezo.inocruise.util.CruiseConfig;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * A ship in distress: a wreck with a captain appears at sea. Players deliver repair
 * materials, and once repaired it becomes a merchant ship that sails off after a
 * while.
 */
public final class DistressEvent extends WorldEventType {

    public static final ResourceLocation ID = new ResourceLocation("inocruise", "ship_in_distress");
    public static final DistressEvent INSTANCE = new DistressEvent();

    /** How long the merchant stays once it has been restored. */
    public static final int SAILS_AFTER = 600;

    /** Radius searched around the wanted deck spot for a place to stand. */
    private static final int DECK_SEARCH = 6;

    /** Gap kept between this ship's box and the berths of other running events. */
    private static final int CLEAR_OF_SHIPS = 8;

    /** Farthest the ship is moved when looking for deeper water. */
    public static final int MOVES_WITHIN = 64;

    /** Step between the rings searched for deeper water. */
    private static final int MOVES_BY = CLEAR_OF_SHIPS;

    /**
     * NBT keys of saved event data. Renaming one orphans the values already stored under the old
     * name.
     */
    private static final String KIND = "Kind";
    private static final String HOUSE = "House";
    private static final String PLACED = "Placed";
    private static final String CAPTAIN = "Captain";
    private static final String REPAIRED = "Repaired";
    private static final String SAILS_AT = "SailsAt";

    private DistressEvent() {
        super(ID);
    }

    @Override
    public boolean isEnabled() {
        return CruiseConfig.DISTRESS.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        return EventClock.days(random, CruiseConfig.DISTRESS_LEAST_DAYS.get(),
                CruiseConfig.DISTRESS_MOST_DAYS.get());
    }

    @Override
    public long retryDelay() {
        return SeaSpots.retryDelay(ID.m_135815_(), super.retryDelay());
    }

    @Override
    public long duration(RandomSource random) {
        return EventClock.hours(CruiseConfig.DISTRESS_STAY_HOURS.get());
    }

    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random, CompoundTag data) {
        // The house is picked before the search because its template sets the size of water
        // needed.
        ShipHouse house = ShipHouse.random(random);
        Optional<StructureTemplate> ship = WreckEvent.template(level, house);
        if (ship.isEmpty()) {
            return Optional.empty();
        }

        Vec3i size = MerchantShip.size(ship.get(), Rotation.NONE);

        return SeaSpots.readAhead(ID.m_135815_(), level, player, random,
                (from, dice, ahead) -> SeaSpots.find(level, from, dice, size,
                        WreckEvent.WATERLINE, List.of(), ahead))
                .filter(spot -> {
                    BoundingBox box = MerchantShip.box(ship.get(), spot.rotation(), spot.corner());
                    return clearOfShips(level.m_7654_(), box, -1);
                })
                .map(spot -> {
                    // Data is written only for a spot that passed both checks. The returned
                    // position is derived from the same box.
                    write(data, spot, house);
                    return MerchantShip.box(ship.get(), spot.rotation(), spot.corner()).m_162394_();
                });
    }

    /**
     * Whether {@code box}, grown by {@link #CLEAR_OF_SHIPS}, stays clear of the berths
     * of all running events. {@code except} is the id of an event to skip, such as
     * the ship's own.
     */
    public static boolean clearOfShips(MinecraftServer server, BoundingBox box, int except) {
        // Only this box is grown, by 8 on every side, so berths of other ships must stay more than
        // 8 blocks away.
        BoundingBox about = box.m_191961_(CLEAR_OF_SHIPS);
        return AkumaWorldEvents.running(server).stream()
                .filter(event -> event.id() != except)
                .map(event -> Berth.box(event.data()))
                .filter(it -> it != null)
                .allMatch(it -> !about.m_71049_(it));
    }

    /**
     * Stores {@code spot} in {@code data}: where the ship goes and which house it
     * belongs to.
     */
    public static CompoundTag write(CompoundTag data, SeaSpots.Spot spot, ShipHouse house) {
        data.m_128359_(KIND, spot.kind().key());
        data.m_128359_(HOUSE, house.key());
        Berth.write(data, spot.corner(), spot.rotation());
        return data;
    }

    public static ShipHouse house(WorldEvent event) {
        return ShipHouse.of(event.data().m_128461_(HOUSE));
    }

    @Nullable
    public static BoundingBox box(WorldEvent event) {
        return Berth.box(event.data());
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        Optional<StructureTemplate> ship = WreckEvent.template(level, house(event));
        // Fails the start when the template is gone or findPlace never stored a berth.
        if (ship.isEmpty() || !Berth.isWritten(data)) {
            return false;
        }

        // Stores the box at once so other events' clearOfShips checks see it before the ship is
        // placed.
        Berth.keep(data, MerchantShip.box(ship.get(), Berth.rotation(data), Berth.corner(data)));

        // Ticks right away so the ship can appear on the same tick the event starts.
        tick(level, event);
        return true;
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();

        // Checked before PLACED, because PLACED stays true after the refit.
        if (data.m_128471_(REPAIRED)) {
            // Fully restored: the merchant sails off once its time is up.
            if (level.m_46467_() >= data.m_128454_(SAILS_AT)) {
                AkumaWorldEvents.stop(level.m_7654_(), event.id());
            }
            return;
        }

        // Placement happens once. Later ticks wait for the repair.
        if (data.m_128471_(PLACED)) {
            return;
        }

        BoundingBox box = box(event);
        Optional<StructureTemplate> ship = WreckEvent.template(level, house(event));

        // Place only once the area is loaded.
        if (box == null || ship.isEmpty() || !level.m_151572_(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_())) {
            return;
        }

        // Don't place the ship while players are in the area; try again later.
        if (!SeaSpots.clearOfPlayers(level, box)) {
            return;
        }

        Rotation rotation = Berth.rotation(data);
        BlockPos underKeel = new BlockPos(box.m_162395_(), box.m_162396_(), box.m_162398_());

        // When no sea lies under the keel, the berth is moved or the event ends.
        if (!SeaSpots.seaUnder(level, underKeel, box.m_71056_(), box.m_71058_())) {
            Optional<BlockPos> deeper = deeperWater(level, event, ship.get());
            if (deeper.isEmpty()) {
                // No open water nearby: end the event.
                AkumaWorldEvents.stop(level.m_7654_(), event.id());
                return;
            }

            // Move the berth out over deeper water.
            BlockPos corner = deeper.get();
            Berth.moveTo(data, corner);
            // The box is rebuilt so the deck search below looks inside the moved ship.
            box = MerchantShip.box(ship.get(), rotation, corner);

            // Keep the new box so other ships see it.
            Berth.keep(data, box);
        }

        // A failed placement leaves PLACED false, so the next tick tries again.
        if (MerchantShip.place(level, ship.get(), rotation, Berth.corner(data))) {
            data.m_128379_(PLACED, true);
            BlockPos deck = standing(level, box, MerchantShip.at(ship.get(), rotation, Berth.corner(data),
                    MerchantShip.MERCHANT_SPOT));

            // If creation yields null the ship stays captainless. CAPTAIN is never stored, and
            // captain() then returns null.
            ShipCaptainEntity captain = CruiseEntities.SHIP_CAPTAIN.get()
                    .m_20615_(level);
            if (captain != null) {
                captain.m_7678_(deck.m_123341_() + 0.5, deck.m_123342_(), deck.m_123343_() + 0.5,
                        level.m_213780_().m_188501_() * 360.0F, 0.0F);
                captain.m_6518_(level, level.m_6436_(deck), MobSpawnType.EVENT, null, null);
                captain.command(event.id(), deck, house(event));
                level.m_47205_(captain);
                // The UUID is what captain() uses to find the captain again later.
                data.m_128362_(CAPTAIN, captain.m_20148_());
            }
        }
    }

    /**
     * A spot with water under the whole ship, found by walking outwards from the
     * stored corner in {@link #MOVES_BY}-block rings, at most {@link #MOVES_WITHIN}
     * blocks away.
     */
    public static Optional<BlockPos> deeperWater(ServerLevel level, WorldEvent event, StructureTemplate ship) {
        CompoundTag data = event.data();
        Rotation rotation = Berth.rotation(data);
        BlockPos told = Berth.corner(data);

        // Rings at 8, 16, … 64 blocks. Ring r has 8·(r/8) candidates on its edge, 288 in all. The
        // first match wins, nearest ring first.
        for (int ring = MOVES_BY; ring <= MOVES_WITHIN; ring += MOVES_BY) {
            for (int dx = -ring; dx <= ring; dx += MOVES_BY) {
                for (int dz = -ring; dz <= ring; dz += MOVES_BY) {
                    // Skips inner grid points that a smaller ring already tried.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue;
                    }

                    BlockPos corner = told.m_7918_(dx, 0, dz);
                    BoundingBox there = MerchantShip.box(ship, rotation, corner);

                    // Loaded, no players, no other ship and sea underneath.
                    if (level.m_151572_(there.m_162395_(), there.m_162398_(), there.m_162399_(), there.m_162401_())
                            && SeaSpots.clearOfPlayers(level, there)
                            && clearOfShips(level.m_7654_(), there, event.id())
                            && SeaSpots.seaUnder(level, new BlockPos(there.m_162395_(), there.m_162396_(), there.m_162398_()),
                            there.m_71056_(), there.m_71058_())) {
                        return Optional.of(corner);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * The block nearest {@code wanted} inside {@code box} that an entity could stand
     * on, searched up to two blocks above and below; falls back to the box's
     * lowest corner.
     */
    public static BlockPos standing(ServerLevel level, BoundingBox box, BlockPos wanted) {
        // The same height is tried first, then alternately one up, one down, two up, two down.
        for (int dy : new int[]{0, 1, -1, 2, -2}) {
            for (int ring = 0; ring <= DECK_SEARCH; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        // Only the edge of each square ring is tried. Ring 0 is the wanted block
                        // itself.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                            continue;
                        }

                        BlockPos pos = wanted.m_7918_(dx, dy, dz);
                        // Candidates outside the ship's box are never returned.
                        if (pos.m_123342_() < level.m_5736_() || !box.m_71051_(pos)) {
                            continue;
                        }

                        // Solid underfoot and two blocks of air.
                        if (level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                                && level.m_8055_(pos).m_60795_()
                                && level.m_8055_(pos.m_7494_()).m_60795_()) {
                            return pos;
                        }
                    }
                }
            }
        }

        // No standing room found: the box corner is used as is.
        return box.m_162394_();
    }

    public static boolean isPlaced(WorldEvent event) {
        return event.data().m_128471_(PLACED);
    }

    public static boolean isRepaired(WorldEvent event) {
        return event.data().m_128471_(REPAIRED);
    }

    @Nullable
    public static ShipCaptainEntity captain(ServerLevel level, WorldEvent event) {
        // Null when no UUID is stored or the captain is not currently loaded in this level.
        return event.data().m_128403_(CAPTAIN) && level.m_8791_(event.data().m_128342_(CAPTAIN)) instanceof ShipCaptainEntity captain
                ? captain : null;
    }

    /**
     * Takes the needed repair materials from the player's inventory, records and
     * pays for them, and refits the ship once all repairs are done.
     */
    public static ShipRepair.Delivery deliver(ServerLevel level, WorldEvent event, ServerPlayer player) {
        if (isRepaired(event) || !isPlaced(event)) {
            // Nothing taken: zero of every need and zero pay.
            return new ShipRepair.Delivery(new int[ShipRepair.Need.values().length], 0L);
        }

        ShipRepair.Delivery delivery = ShipRepair.take(event, player.m_150109_());
        if (delivery.isEmpty()) {
            return delivery;
        }

        ShipRepair.record(event, player.m_20148_(), player.m_36316_().getName(), delivery);

        // Pay only as much belly as the player has room for.
        long belly = Math.min(AkumaCurrency.getRoom(player, Currency.BELLY), delivery.pay());
        if (belly > 0L) {
            AkumaCurrency.give(player, Currency.BELLY, belly);
        }

        // Market experience is earned on the full pay.
        Market.earnXp(player, delivery.pay());

        // Refits on the delivery that completes the last repair.
        if (ShipRepair.done(event)) {
            refit(level, event);
        }

        return delivery;
    }

    /**
     * Replaces the wreck with the repaired merchant ship, moves players aboard and
     * the captain onto its deck, and rewards every helper.
     */
    public static void refit(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();
        // Guard so a second call cannot refit or reward twice.
        if (data.m_128471_(REPAIRED)) {
            return;
        }

        // Set first so the tick starts counting down to SAILS_AT and stops placing.
        data.m_128379_(REPAIRED, true);
        data.m_128356_(SAILS_AT, level.m_46467_() + SAILS_AFTER);

        ShipHouse house = house(event);
        BoundingBox wreck = box(event);
        Optional<StructureTemplate> ship = MerchantShip.template(level, house);

        // Only a placed wreck is swapped. Otherwise only the flags are set and the rewards paid.
        if (wreck != null && ship.isPresent() && data.m_128471_(PLACED)) {
            Rotation rotation = Berth.rotation(data);

            // Same column as the wreck, at the merchant ship's base height.
            BlockPos corner = new BlockPos(Berth.corner(data).m_123341_(),
                    MerchantShip.baseY(level), Berth.corner(data).m_123343_());
            BoundingBox whole = MerchantShip.box(ship.get(), rotation, corner);

            // Covers both hulls plus one block, so anyone on the wreck or where the new hull will
            // stand is caught.
            AABB reach = AABB.m_82321_(wreck).m_82367_(AABB.m_82321_(whole)).m_82400_(1.0);
            // Players are collected before the wreck is removed, while they still stand on it.
            List<ServerPlayer> aboard = level.m_45976_(ServerPlayer.class, reach);

            MerchantShip.remove(level, wreck);
            if (MerchantShip.place(level, ship.get(), rotation, corner)) {
                // The berth now holds the merchant's box, which end() removes.
                Berth.keep(data, whole);

                BlockPos deck = MerchantShip.merchantSpot(ship.get(), rotation, corner);
                for (ServerPlayer player : aboard) {
                    player.m_8999_(level, deck.m_123341_() + 0.5, deck.m_123342_(),
                            deck.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
                }

                ShipCaptainEntity captain = captain(level, event);
                if (captain != null) {
                    captain.m_7678_(deck.m_123341_() + 0.5, deck.m_123342_(), deck.m_123343_() + 0.5,
                            captain.m_146908_(), 0.0F);
                    captain.command(event.id(), deck, house);
                }
            } else {
                // With REPAIRED already set, the tick never retries placement, and end() removes
                // nothing.
                data.m_128379_(PLACED, false);
            }
        }

        // Every helper gets their dues; the foremost helper also gets a module.
        ShipRepair.Helper foremost = ShipRepair.foremost(event);
        List<Contract.Catalogue> trades = ShipCargo.trades(level);
        for (ShipRepair.Helper helper : ShipRepair.helpers(event)) {
            boolean first = foremost != null && helper.id().equals(foremost.id());
            ItemStack module = first ? ShipRepair.module(level.m_213780_()) : ItemStack.f_41583_;
            RepairDues.award(level.m_7654_(), helper.id(),
                    new RepairDues.Due(ShipRepair.bonus(event, helper), module,
                            ShipRepair.loot(trades, ShipRepair.share(event, helper), first, level.m_213780_())));
        }

        level.m_7654_().m_6846_().m_240416_(Component.m_237110_(
                "inocruise.distress.repaired",
                house.displayName(), event.pos().m_123341_(), event.pos().m_123343_()), false);
    }

    @Override
    public void end(ServerLevel level, WorldEvent event) {
        CompoundTag data = event.data();

        // The captain is discarded only if loaded.
        Entity captain = captain(level, event);
        if (captain != null) {
            captain.m_146870_();
        }

        BoundingBox box = box(event);
        // An unplaced ship leaves nothing to remove.
        if (box != null && data.m_128471_(PLACED)) {
            MerchantShip.remove(level, box);
        }
    }

    private static String kind(WorldEvent event) {
        String kind = event.data().m_128461_(KIND);
        // A missing KIND reads as empty and falls back to the sea kind.
        return kind.isEmpty() ? SeaSpots.Kind.SEA.key() : kind;
    }

    @Nullable
    public Component startMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.distress.sighted." + kind(event),
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    public Component warningMessage(WorldEvent event) {
        return isRepaired(event) ? null
                : Component.m_237110_("inocruise.distress.sinking",
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    public Component endMessage(WorldEvent event) {
        return Component.m_237110_("inocruise" + (isRepaired(event) ? ".distress.sailed" : ".distress.sunk"),
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Nullable
    public Component rumour(WorldEvent event) {
        return Component.m_237110_("inocruise.distress.rumour",
                house(event).displayName(), event.pos().m_123341_(), event.pos().m_123343_());
    }
}
