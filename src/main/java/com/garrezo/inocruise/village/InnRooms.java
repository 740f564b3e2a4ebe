package com.garrezo.inocruise.village;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerSetSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The rooms the inn lets, and who has paid for one, kept per town. The inn at a counter or bed is
 * found by which placed inn piece holds it, and its {@link VillageBuildingPiece#beds()} caps how
 * many rooms it lets.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InnRooms extends SavedData {

    /** What a room costs, in belly. */
    public static final long PRICE = 500;

    /** Ticks in a day. */
    public static final long DAY = 24000;

    private static final String NAME = "inocruise_inn_rooms";

    /** Noon, in day ticks: when a let room ends. */
    public static final long NOON = 6000;
    /** Dusk, in day ticks: when the rest from a night in the inn wears off. */
    public static final long DUSK = 12000;

    /** Ticks a player must have slept for the night to count as rest. */
    public static final int ASLEEP = 100;

    /** Why the inn did not let the room, when it did not. */
    public enum Refusal { NONE, CLOSED, HAS_ROOM, FULL, POOR }

    /**
     * One room, let for one night.
     *
     * @param until  the tick the room ends at once rested in
     * @param rested whether the tenant has already rested in the room
     */
    public record Room(long until, boolean rested) {

        /** When the room lapses: a day later if it was never rested in. */
        public long ends() {
            // Marking a room rested shortens it. A room with until 54000 lasts to 78000 while
            // never rested in, but only to 54000 once rested before then.
            return rested ? until : until + DAY;
        }
    }

    /**
     * Town key, then tenant, then room. Ended rooms stay stored until forget drops them, so every
     * read filters by end.
     */
    private final Map<Long, Map<UUID, Room>> rooms = new HashMap<>();

    public static InnRooms of(ServerLevel level) {
        return level.m_8895_().m_164861_(InnRooms::load, InnRooms::new, NAME);
    }

    /** Noon of the day after the one {@code dayTime} falls in. */
    public static long until(long dayTime) {
        // floorDiv keeps negative times on the right day. For example, 30000 falls on day 1, so
        // the room runs to 2 * 24000 + 6000 = 54000.
        return (Math.floorDiv(dayTime, DAY) + 1) * DAY + NOON;
    }

    /** Ticks from {@code dayTime} to the next dusk. */
    public static int untilDusk(long dayTime) {
        long hour = Math.floorMod(dayTime, DAY);

        // At dusk itself this gives a full day, not zero. Hour 5000 gives 7000, and hour 20000
        // gives 24000 - 20000 + 12000 = 16000. The result never exceeds DAY, so the cast loses
        // nothing.
        return (int) (hour < DUSK ? DUSK - hour : DAY - hour + DUSK);
    }

    /** The rent's order of business, held apart from getting at level and player to be tested. */
    public static Refusal mayLet(boolean closed, boolean hasRoom, int let, int beds, long purse) {
        // The checks run in this order and the first that fails is reported. A player the town
        // refuses is told CLOSED even if they already hold a room or lack the belly.
        if (closed) return Refusal.CLOSED;
        if (hasRoom) return Refusal.HAS_ROOM;
        if (let >= beds) return Refusal.FULL;
        if (purse < PRICE) return Refusal.POOR;
        return Refusal.NONE;
    }

    /** The room the player holds in {@code town}, if it has not ended by {@code dayTime}. */
    @Nullable
    public Room room(long town, UUID player, long dayTime) {
        Map<UUID, Room> guests = rooms.get(town);
        Room room = guests == null ? null : guests.get(player);

        // An ended room may still be stored, so its end is tested here rather than its presence.
        return room != null && room.ends() > dayTime ? room : null;
    }

    /** How many rooms in {@code town} are let at {@code dayTime}. */
    public int let(long town, long dayTime) {
        Map<UUID, Room> guests = rooms.get(town);

        return guests == null ? 0 : (int) guests.values().stream().filter(room -> room.ends() > dayTime).count();
    }

    public void give(long town, UUID player, long until) {
        // This replaces any room the player already held in this town, rested or not.
        this.rooms.computeIfAbsent(town, t -> new HashMap<>()).put(player, new Room(until, false));

        m_77762_();
    }

    /** Marks the player's room rested without moving its end. */
    public void rested(long town, UUID player) {
        // Long.MIN_VALUE stands for no time given, so the end is never extended.
        rested(town, player, Long.MIN_VALUE);
    }

    /** As {@link #rested(long, UUID)}, but a tenant resting at or after the room's end keeps it a day longer. */
    public void rested(long town, UUID player, long dayTime) {
        Map<UUID, Room> guests = rooms.get(town);
        Room room = guests == null ? null : guests.get(player);

        // A room is rested at most once; later calls change nothing.
        if (room == null || room.rested()) return;

        // Resting late keeps the extra day the unrested room had. With until 54000, resting at
        // 60000 gives until 78000.
        guests.put(player, new Room(dayTime != Long.MIN_VALUE && dayTime >= room.until() ? room.until() + DAY : room.until(), true));

        m_77762_();
    }

    /** Drops every room let in {@code town}. */
    public void forgetTown(long town) {
        if (this.rooms.remove(town) != null) m_77762_();
    }

    public void forget(long dayTime) {
        boolean changed = false;

        for (Map<UUID, Room> guests : this.rooms.values()) {
            // Ended means ends() at or before dayTime, the same test room and let use.
            changed |= guests.values().removeIf(room -> room.ends() <= dayTime);
        }

        // Towns left with no rooms are dropped so they are not saved as empty entries.
        changed |= this.rooms.values().removeIf(Map::isEmpty);

        if (changed) m_77762_();
    }

    /** The placed inn whose bounds hold {@code pos}, if any. */
    @Nullable
    public static VillageBuildingPiece innAt(ServerLevel level, BlockPos pos) {
        StructureStart start = KnownVillages.startAt(level, pos);

        if (!start.m_73603_()) return null;

        for (StructurePiece piece : start.m_73602_()) {
            // The first inn piece whose box holds the position wins.
            if (piece instanceof VillageBuildingPiece building
                    && building.m_73547_().m_71051_(pos)
                    && VillagePiece.of(building.templateId()) == VillagePiece.INN) {
                return building;
            }
        }

        return null;
    }

    /**
     * Whether the innkeeper will give the player a room, and why not, when not. Nothing is paid and
     * nothing taken.
     */
    public static Refusal mayLet(ServerLevel level, ServerPlayer player, CivilianEntity innkeeper) {
        // An innkeeper with no home is judged by where it stands.
        BlockPos counter = innkeeper.home() != null ? innkeeper.home() : innkeeper.m_20183_();
        Long town = VillageCrimes.village(level, counter);
        VillageBuildingPiece inn = innAt(level, counter);

        // No town, no inn or a dead village is all reported as FULL, since there is no refusal of
        // its own for these.
        if (town == null || inn == null || KnownVillages.deadAt(level, counter)) return Refusal.FULL;

        long now = CruiseClock.time(level);
        InnRooms rooms = of(level);

        return mayLet(
                VillageCrimes.refuses(level, counter, player),
                rooms.room(town, player.m_20148_(), now) != null,
                rooms.let(town, now),
                inn.beds(),
                AkumaCurrency.get(player, Currency.BELLY));
    }

    /** Takes the belly and gives the player a room. */
    public static Refusal let(ServerLevel level, ServerPlayer player, CivilianEntity innkeeper) {
        Refusal refusal = mayLet(level, player, innkeeper);

        if (refusal != Refusal.NONE) return refusal;

        // The take can still fail after the check; then no room is given.
        if (!AkumaCurrency.take(player, Currency.BELLY, PRICE)) return Refusal.POOR;

        // This is the same position mayLet used, and mayLet has already found a town there.
        long town = VillageCrimes.village(level, innkeeper.home() != null ? innkeeper.home() : innkeeper.m_20183_());
        long now = CruiseClock.time(level);
        InnRooms rooms = of(level);

        // Ended rooms are pruned first so the store grows only by live rooms.
        rooms.forget(now);
        rooms.give(town, player.m_20148_(), until(now));

        VillageHolds holds = VillageHolds.peek(level);

        // With no holds data the payment goes unrecorded, but the room is still let.
        if (holds != null) holds.paid(town, PRICE);

        return Refusal.NONE;
    }

    /** Refuses an inn bed to a player without a room in that town. */
    @SubscribeEvent
    public static void aBedOfTheInn(PlayerSleepInBedEvent event) {
        BlockPos bed = event.getPos();

        if (bed == null || !(event.getEntity() instanceof ServerPlayer player)) return;

        ServerLevel level = player.m_284548_();

        if (innAt(level, bed) == null) return;

        Long town = VillageCrimes.village(level, bed);

        // The room must be in the town that holds this bed; a room in another town does not open
        // it.
        if (town == null || of(level).room(town, player.m_20148_(), CruiseClock.time(level)) == null) {
            event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
            player.m_5661_(Component.m_237115_("inocruise.inn.bed"), true);
        }
    }

    /** Sleeping in an inn bed does not set the player's spawn there. */
    @SubscribeEvent
    public static void noReturnToAnInn(PlayerSetSpawnEvent event) {
        BlockPos bed = event.getNewSpawn();

        // Forced spawns are left as set.
        if (event.isForced() || bed == null || !(event.getEntity() instanceof ServerPlayer player)) return;

        // Spawns set on the player's first tick are left alone
        if (player.f_19797_ == 0) return;

        ServerLevel level = player.f_8924_.m_129880_(event.getSpawnLevel());

        // Cancelling keeps whatever spawn the player had before.
        if (level != null && innAt(level, bed) != null) event.setCanceled(true);
    }

    /** A player who slept long enough gets the night's rest on waking. */
    @SubscribeEvent
    public static void up(PlayerWakeUpEvent event) {
        // Waking before ASLEEP ticks of sleep gives no rest.
        if (event.getEntity() instanceof ServerPlayer player && player.m_36318_() >= ASLEEP) {
            rest(player);
        }
    }

    /**
     * Gives the player the rested effect until dusk if they sleep in an inn bed of a room they hold
     * and have not yet rested in. Returns whether the rest was given.
     */
    public static boolean rest(ServerPlayer player) {
        BlockPos bed = player.m_21257_().orElse(null);
        ServerLevel level = player.m_284548_();

        // Rest comes only from the bed the player slept in, and only if it is an inn bed.
        if (bed == null || innAt(level, bed) == null) return false;

        Long town = VillageCrimes.village(level, bed);
        InnRooms rooms = of(level);
        long now = CruiseClock.time(level);
        Room room = town == null ? null : rooms.room(town, player.m_20148_(), now);

        if (room == null) return false;

        int left = InnRooms.untilDusk(now);

        if (!room.rested()) {
            // Passing now lets a tenant who rests at or past the room's end keep it another day.
            rooms.rested(town, player.m_20148_(), now);

            // The old effect is removed first so that a shorter duration up to this dusk is not
            // kept from applying by a longer one still running.
            player.m_21195_(CruiseEffects.RESTED.get());
            player.m_7292_(new MobEffectInstance(CruiseEffects.RESTED.get(), left, 0, false, false, true));
            player.m_5661_(Component.m_237115_("inocruise.inn.rested"), true);

            return true;
        }

        return false;
    }

    public static InnRooms load(CompoundTag tag) {
        InnRooms rooms = new InnRooms();
        // 10: compound tags
        ListTag towns = tag.m_128437_("Towns", 10);

        for (int i = 0; i < towns.size(); i++) {
            CompoundTag town = towns.m_128728_(i);
            Map<UUID, Room> guests = new HashMap<>();
            ListTag list = town.m_128437_("Rooms", 10);

            for (int j = 0; j < list.size(); j++) {
                CompoundTag entry = list.m_128728_(j);

                // Rooms are read back as saved, ended ones included; forget drops them later.
                guests.put(entry.m_128342_("Player"), new Room(entry.m_128454_("Until"), entry.m_128471_("Rested")));
            }

            rooms.rooms.put(town.m_128454_("Town"), guests);
        }

        return rooms;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag towns = new ListTag();

        // Every stored room is written, ended ones too.
        this.rooms.forEach((town, guests) -> {
            CompoundTag entry = new CompoundTag();

            entry.m_128356_("Town", town);

            ListTag list = new ListTag();

            guests.forEach((player, room) -> {
                CompoundTag one = new CompoundTag();

                one.m_128362_("Player", player);
                one.m_128356_("Until", room.until());
                one.m_128379_("Rested", room.rested());

                list.add(one);
            });

            entry.m_128365_("Rooms", list);
            towns.add(entry);
        });

        tag.m_128365_("Towns", towns);

        return tag;
    }
}
