package com.garrezo.inocruise.village;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.restaurant.CookingContest;
import com.garrezo.inocruise.restaurant.HeadChefEntity;
import com.garrezo.inocruise.school.SchoolOfFishEvent;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.tournament.TournamentEvent;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruisePerks;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The village feast: announced ahead of time for a village near a player, and
 * on the day itself the square's merchants lay out their stock, a concert is
 * put on, and either a fishing tournament or a head chef's cooking contest is
 * started.
 */
public final class FeastEvent extends WorldEventType {
    public static final ResourceLocation ID = new ResourceLocation("inocruise", "feast");
    public static final FeastEvent INSTANCE = new FeastEvent();

    /** How far from a player to look for a village. */
    public static final int REACH = 1500;
    /** How many days ahead the feast is announced. */
    public static final int AHEAD = 3;
    public static final double STALLS_OFF = 0.10;
    public static final double SALES_MORE = 0.10;
    /** Length of the feast-day effect, in ticks. */
    public static final int EFFECT = 100;

    /** The tag naming the village whose feast this is. */
    private static final String VILLAGE = "Village";
    /** The tag holding the village's square. */
    private static final String SQUARE = "Square";
    /** The tag naming the village by name. */
    private static final String NAME = "Name";
    /** The tag recording that the start has been announced. */
    private static final String BEGUN = "Begun";
    /** The tag recording that the feast was brought forward to today. */
    private static final String TODAY = "Today";
    /** The tag recording that the square has been laid out. */
    private static final String LAID = "Laid";
    /** The tag holding the {@linkplain ConcertEvent concert} this feast put on. */
    private static final String CONCERT = "Concert";
    /** The tag holding the {@linkplain TournamentEvent competition} it put on. */
    private static final String TOURNAMENT = "Tournament";
    /** The tag holding the {@linkplain HeadChefEntity chef} it set up. */
    private static final String CHEF = "Chef";

    /** Chef spots on the square: x, z, and the x the chef faces. */
    private static final int[][] CHEFS = {{3, 7, 5}, {15, 7, 13}, {3, 11, 5}, {15, 11, 13}};

    /** Stock merchants lay out in a village without a market hall. */
    public static final int VILLAGE_STOCK = 2;
    /** Stock a market hall's merchants lay out. */
    public static final int TOWN_STOCK = 3;

    private FeastEvent() {
        super(ID);
    }

    @Override
    public boolean isEnabled() {
        return CruiseConfig.FEAST.get();
    }

    @Override
    public long nextStartDelay(RandomSource random) {
        // The same minimum and maximum give a fixed spacing of FEAST_DAYS days.
        return EventClock.days(random, CruiseConfig.FEAST_DAYS.get(), CruiseConfig.FEAST_DAYS.get());
    }

    @Override
    public long duration(RandomSource random) {
        // Four days of 24000 ticks each. The last day is the feast day, so the announcement at the
        // start comes AHEAD = 3 days before it.
        return 96000L;
    }

    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random,
                                        CompoundTag data) {
        // The first eligible village in the order near() returns gets the feast.
        for (KnownVillages.Village village : KnownVillages.of(level).near(player.m_20183_(), REACH)) {
            // Skip dead villages and those already hosting another event.
            if (village.dead()) {
                continue;
            }
            // The last check stops a second feast from claiming a square that already has one
            // within 8 blocks.
            if (FeverEvent.heldAt(level.m_7654_(), village.square())
                    || SwordsmithEvent.heldAt(level.m_7654_(), village.square())
                    || ConcertEvent.heldAt(level.m_7654_(), village.square())
                    || heldAt(level.m_7654_(), village.square())) {
                continue;
            }
            // The data is filled in only for the village that is returned, so it never carries a
            // skipped village.
            write(data, village.id(), village.square(), VillageNames.name(level, village.id()));
            return Optional.of(village.square());
        }
        return Optional.empty();
    }

    /** Fills in which village keeps the day and where its square is. */
    public static CompoundTag write(CompoundTag data, long village, BlockPos square, @Nullable Component name) {
        data.m_128356_(VILLAGE, village);
        data.m_128365_(SQUARE, NbtUtils.m_129224_(square));
        if (name != null) {
            data.m_128359_(NAME, Component.Serializer.m_130703_(name));
        }
        return data;
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event) {
        // Start only succeeds if findPlace wrote a SQUARE tag.
        return event.data().m_128441_(SQUARE);
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event) {
        // Runs every tick, before the layout. The announcement and the effect do not wait for the
        // square's chunk.
        cheer(level, event, level.m_6907_());
        // Lay out the square once, on the feast day, when its chunk is loaded.
        if (feasting(event, level.m_46467_()) && !event.data().m_128471_(LAID)) {
            BlockPos square = NbtUtils.m_129239_(event.data().m_128469_(SQUARE));
            if (level.m_46749_(square) && level.m_143340_(square)) {
                List<VillageBuildingPiece> buildings = KnownVillages.buildingsAt(level, square);
                VillageBuildingPiece piece = KnownVillages.building(buildings, VillagePiece.MARKET_SQUARE);
                if (piece != null) {
                    lay(level, event, piece, KnownVillages.port(buildings),
                        KnownVillages.building(buildings, VillagePiece.MARKET_HALL));
                }
            }
        }
    }

    /**
     * Lays out the square for the day: the merchants set out their stock, a
     * concert is put on and the contest is started. Returns how many merchants
     * laid out stock.
     */
    public static int lay(ServerLevel level, WorldEvent event, VillageBuildingPiece square, @Nullable VillageBuildingPiece port,
                          @Nullable VillageBuildingPiece hall) {
        // LAID is set before anything else. The layout then runs only once, even when no merchant
        // is served or no concert or contest can start.
        event.data().m_128379_(LAID, true);
        BlockPos middle = square.m_73547_().m_162394_();
        int served = 0;
        if (hall != null) {
            MerchantSpawner.keepHall(level, middle, level.m_213780_());
            // Only hall merchants count, and only those within the hall's box grown by 2 blocks.
            for (CruiseMerchantEntity merchant : level.m_6443_(CruiseMerchantEntity.class,
                    AABB.m_82321_(hall.m_73547_()).m_82400_(2.0), CruiseMerchantEntity::ofAHall)) {
                merchant.layOutForFeast(TOWN_STOCK);
                served++;
            }
        } else {
            // Set up each merchant; if none could be placed, take one of its kind already nearby.
            for (MerchantSpawner.Merchant merchant : MerchantSpawner.MERCHANTS) {
                Entity trader = MerchantSpawner.setUp(level, merchant, square, port, level.m_213780_());
                if (trader == null) {
                    // The fallback is the first live entity of the merchant's type within 64
                    // blocks of the square's middle.
                    List<Entity> there = level.m_6249_((Entity) null, new AABB(middle).m_82400_(64.0),
                        other -> other.m_6095_() == merchant.type().get() && other.m_6084_());
                    trader = there.isEmpty() ? null : there.get(0);
                }
                // Only CruiseMerchantEntity instances lay out stock and count towards the returned
                // total.
                if (trader instanceof CruiseMerchantEntity ours) {
                    ours.layOutForFeast(VILLAGE_STOCK);
                    served++;
                }
            }
        }
        // The concert is placed at the stored SQUARE position, not at the middle of the piece's
        // box.
        BlockPos at = NbtUtils.m_129239_(event.data().m_128469_(SQUARE));
        // If a concert is already running at the square, no CONCERT tag is written. The end of
        // this feast then leaves that concert running.
        if (!ConcertEvent.heldAt(level.m_7654_(), at)) {
            AkumaWorldEvents.startAt(level, ConcertEvent.INSTANCE, at, ConcertEvent.write(new CompoundTag(),
                event.data().m_128454_(VILLAGE), at, village(event)))
                .ifPresent(concert -> event.data().m_128405_(CONCERT, concert.id()));
        }
        contest(level, event, square, port);
        return served;
    }

    /**
     * Starts the feast's contest: a fishing tournament at the pier in a port
     * village, otherwise a head chef on a free spot of the square.
     */
    public static void contest(ServerLevel level, WorldEvent event, VillageBuildingPiece square,
        @Nullable VillageBuildingPiece port) {
        long village = event.data().m_128454_(VILLAGE);

        // A port village always returns from this branch. It never gets a head chef, even when
        // there is no pier, a tournament is already at the pier or no catch can be drawn.
        if (port != null) {
            KnownVillages known = KnownVillages.peek(level);
            KnownVillages.Village there = known == null ? null : known.get(village);
            BlockPos pier = there == null ? null : there.pier();
            if (pier != null && !TournamentEvent.heldAt(level.m_7654_(), pier)) {
                // The best fisher level among players near the pier decides the catch pool.
                int fisher = 1;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_20183_().m_123314_(pier, REACH)) {
                        fisher = Math.max(fisher,
                            CruisePerks.level(player, CruiseProfessions.FISHER));
                    }
                }
                List<Item> pool = FishingTournament.pool(
                    FishingTournament.waters(level, pier), level.m_5736_(), fisher);
                // Fish passing in a school of fish are left out of the tournament catch.
                pool.removeAll(SchoolOfFishEvent.passing(level.m_7654_()));
                CompoundTag data = new CompoundTag();
                // If no catch can be drawn, no tournament starts and TOURNAMENT stays unset.
                if (FishingTournament.drawCatch(pool, level.m_213780_(), data)) {
                    AkumaWorldEvents.startAt(level, TournamentEvent.INSTANCE, pier,
                        TournamentEvent.write(data, village, pier, village(event)))
                        .ifPresent(tournament -> event.data().m_128405_(TOURNAMENT, tournament.id()));
                }
                return;
            }
            return;
        }

        // Chefs stand one layer above the market square's ground.
        int layer = VillagePiece.MARKET_SQUARE.ground + 1;
        // Spots are tried in CHEFS order. The first spot with no stall and no visitor gets the
        // chef. cell[2] is an x on the same z, used only to turn the chef.
        for (int[] cell : CHEFS) {
            BlockPos at = square.at(cell[0], layer, cell[1]);
            if (!VillageStalls.free(level, at) || !level.m_45976_(VillageVisitorEntity.class,
                new AABB(at)).isEmpty()) {
                continue;
            }
            HeadChefEntity chef = CruiseEntities.HEAD_CHEF.get().m_20615_(level);
            // If the chef cannot be created, no other spot is tried.
            if (chef == null) {
                return;
            }
            float yaw = new VillageStalls.Stand(at, square.at(cell[2], layer, cell[1])).yaw();
            chef.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, yaw, 0.0F);
            chef.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
            chef.m_5618_(yaw);
            chef.m_5616_(yaw);
            chef.attend(event.id(), at);
            level.m_47205_(chef);
            // The contest's bar is drawn into the feast's own data before the chef's UUID is
            // stored.
            CookingContest.drawBar(level, level.m_213780_(), event.data());
            event.data().m_128362_(CHEF, chef.m_20148_());
            return;
        }
    }

    /** Whether this feast put the head chef on the square. */
    public static boolean holdsContest(WorldEvent event) {
        // The type check keeps other event types from matching on a CHEF tag of their own.
        return INSTANCE.getId().equals(event.type()) && event.data().m_128403_(CHEF);
    }

    /** The competition this feast set up for the anglers, if it found one. */
    public static Optional<WorldEvent> tournament(MinecraftServer server, WorldEvent event) {
        return event.data().m_128441_(TOURNAMENT)
            ? AkumaWorldEvents.get(server, event.data().m_128451_(TOURNAMENT))
            : Optional.empty();
    }

    /** The concert this feast put on, if any. */
    public static Optional<WorldEvent> concert(MinecraftServer server, WorldEvent event) {
        return event.data().m_128441_(CONCERT)
            ? AkumaWorldEvents.get(server, event.data().m_128451_(CONCERT))
            : Optional.empty();
    }

    /**
     * On the feast day, announces the start once to nearby players and gives
     * the feast-day effect to players standing in the village.
     */
    public static void cheer(ServerLevel level, WorldEvent event, List<ServerPlayer> players) {
        if (!feasting(event, level.m_46467_())) {
            return;
        }
        if (!event.data().m_128471_(BEGUN)) {
            // BEGUN is set before sending, so the announcement goes out once. Players who arrive
            // later, or who were outside REACH, never get it.
            event.data().m_128379_(BEGUN, true);
            Component said = Component.m_237110_("inocruise.feast.begun",
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
            for (ServerPlayer player : players) {
                if (player.m_20183_().m_123314_(event.pos(), REACH)) {
                    player.m_5661_(said, false);
                }
            }
        }
        long village = event.data().m_128454_(VILLAGE);
        for (ServerPlayer player : players) {
            // Only the village the player stands in counts. Being within REACH is not enough.
            KnownVillages.Village there = player.m_5833_() ? null : KnownVillages.at(level, player.m_20183_());
            if (there != null && there.id() == village) {
                // The effect lasts 100 ticks and is reapplied every tick. It stays while a player
                // is in the village and runs out within 5 seconds at 20 ticks per second after
                // they leave.
                player.m_7292_(new MobEffectInstance(CruiseEffects.FEAST_DAY.get(), EFFECT, 0, true, false, true));
            }
        }
    }

    @Override
    public void end(ServerLevel level, WorldEvent event) {
        // Stop the concert and tournament this feast started.
        concert(level.m_7654_(), event).ifPresent(concert -> AkumaWorldEvents.stop(level.m_7654_(), concert.id()));
        tournament(level.m_7654_(), event).ifPresent(tournament -> AkumaWorldEvents.stop(level.m_7654_(), tournament.id()));
    }

    /** Whether the feast day has come: brought forward, or within the last day of the run. */
    public static boolean feasting(WorldEvent event, long now) {
        // The TODAY flag wins over the clock. That lets a hastened feast run its feast day at any
        // point of the run.
        return event.data().m_128471_(TODAY) || event.remaining(now) <= CruiseClock.DAY;
    }

    /** Brings the feast forward to today. */
    public static void hasten(WorldEvent event) {
        event.data().m_128379_(TODAY, true);
    }

    /** The days until the feast comes, for the telling. Zero is today. */
    public static int daysTo(WorldEvent event, long now) {
        // Rounds the days before the feast day up and never goes below zero. The feast day starts
        // once 24000 ticks remain. For example, 96000 remaining gives 95999 / 24000 = 3 days,
        // 48000 gives 1 day and 24000 or less gives 0.
        return (int) Math.max(0L, (event.remaining(now) - CruiseClock.DAY + CruiseClock.DAY - 1L) / CruiseClock.DAY);
    }

    /** Whether a running feast has its square within 8 blocks of this one. */
    public static boolean heldAt(MinecraftServer server, BlockPos square) {
        // Squares within 8 blocks count as the same square.
        for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE)) {
            if (event.data().m_128441_(SQUARE)
                && NbtUtils.m_129239_(event.data().m_128469_(SQUARE)).m_123314_(square, 8.0)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a feast is on today at a square within 8 blocks of this one. */
    public static boolean feastOn(MinecraftServer server, BlockPos square) {
        long now = server.m_129783_().m_46467_();
        for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE)) {
            if (feasting(event, now) && event.data().m_128441_(SQUARE)
                && NbtUtils.m_129239_(event.data().m_128469_(SQUARE)).m_123314_(square, 8.0)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a feast is on today in the village the entity stands in. */
    public static boolean feastAt(Entity entity) {
        // Returns early when no feast is running, before the village lookup.
        if (!(entity.m_9236_() instanceof ServerLevel level)
            || AkumaWorldEvents.running(level.m_7654_(), INSTANCE).isEmpty()) {
            return false;
        }
        KnownVillages.Village there = KnownVillages.at(level, entity.m_20183_());
        if (there == null) {
            return false;
        }
        long now = level.m_46467_();
        for (WorldEvent event : AkumaWorldEvents.running(level.m_7654_(), INSTANCE)) {
            if (event.data().m_128454_(VILLAGE) == there.id() && feasting(event, now)) {
                return true;
            }
        }
        return false;
    }

    // Messages
    // --------

    private static Component village(WorldEvent event) {
        String name = event.data().m_128461_(NAME);
        // An absent or empty NAME tag, or a name that fails to parse, gives the generic village
        // name.
        if (!name.isEmpty()) {
            try {
                Component read = Component.Serializer.m_130701_(name);
                if (read != null) {
                    return read;
                }
            } catch (RuntimeException ignored) {
                // An unreadable name falls back to the generic one.
            }
        }
        return Component.m_237115_("inocruise.concert.a_village");
    }

    @Override
    @Nullable
    public Component startMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.feast.told",
            village(event), event.pos().m_123341_(), event.pos().m_123343_(), AHEAD);
    }

    @Override
    @Nullable
    public Component warningMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.feast.ending",
            village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Override
    @Nullable
    public Component endMessage(WorldEvent event) {
        return Component.m_237110_("inocruise.feast.ended", village(event));
    }

    /** The rumour of this feast at the overworld's current time. */
    @Override
    @Nullable
    public Component rumour(WorldEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a server, the start time is used, so the rumour tells the full count of days
        // ahead.
        long now = server == null ? event.startTime() : server.m_129783_().m_46467_();
        return said(event, now);
    }

    /** What the rumour says of the feast at this moment of the run. */
    public static Component said(WorldEvent event, long now) {
        // A hastened feast reads as today even while daysTo is still positive.
        int days = feasting(event, now) ? 0 : daysTo(event, now);
        return days <= 0
            ? Component.m_237110_("inocruise.feast.rumour.today",
                village(event), event.pos().m_123341_(), event.pos().m_123343_())
            : Component.m_237110_("inocruise.feast.rumour.soon",
                village(event), event.pos().m_123341_(), event.pos().m_123343_(), days);
    }
}
