package com.garrezo.inocruise.tournament;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.EventClock;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.events.world.WorldEventType;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.school.SchoolOfFishEvent;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.util.CruisePerks;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageNames;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillageStalls;
import com.garrezo.inocruise.village.VillageVisitorEntity;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/**
 * The fishing tournament world event.
 *
 * <h2>Where it is held</h2>
 * At a known port within {@link #REACH} of the player, not already hosting one,
 * whose waters give a catch from {@link FishingTournament#pool}.
 *
 * <h2>The judge</h2>
 * Placed on the port once its chunk is loaded; he takes the entries. When the
 * event ends he is removed and the winner, if any, is awarded a trophy.
 */
public final class TournamentEvent extends WorldEventType
{
    public static final ResourceLocation ID =
            new ResourceLocation("inocruise", "fishing_tournament");

    public static final TournamentEvent INSTANCE = new TournamentEvent();

    /** How far from the player it looks for a port. */
    public static final int REACH = 800;

    /**
     * Candidate stands for the judge, {x, z, second z} in port coordinates,
     * tried in order until a free one is found.
     */
    private static final int[][] SPOTS = {{17, 5, 4}, {22, 5, 4}, {15, 5, 4}};

    /**
     * These keys share the event data with FishingTournament's CATCH and ENTRIES, so they must not
     * reuse those names.
     */
    private static final String VILLAGE = "Village";
    private static final String PIER = "Pier";
    private static final String NAME = "Name";
    private static final String PLACED = "Placed";
    private static final String JUDGE = "Judge";

    private TournamentEvent()
    {
        super(ID);
    }

    @Override
    public boolean isEnabled()
    {
        return CruiseConfig.TOURNAMENT.get();
    }

    @Override
    public long nextStartDelay(RandomSource random)
    {
        return EventClock.days(random, CruiseConfig.TOURNAMENT_LEAST_DAYS.get(),
                CruiseConfig.TOURNAMENT_MOST_DAYS.get());
    }

    @Override
    public long duration(RandomSource random)
    {
        return EventClock.hours(CruiseConfig.TOURNAMENT_STAY_HOURS.get());
    }

    /**
     * The first port within reach that holds no tournament and whose waters
     * give a catch for this Fisher.
     *
     * <p>The catch is drawn here and written into {@code data} along with the
     * port's id, pier and name.
     */
    @Override
    public Optional<BlockPos> findPlace(ServerLevel level, ServerPlayer player, RandomSource random,
            CompoundTag data)
    {
        // The triggering player's Fisher level filters the pool, so the catch depends on who
        // started the event.
        int fisher = CruisePerks.level(player, CruiseProfessions.FISHER);

        // The first port that passes, in the order ports() gives them.
        for (KnownVillages.Village village : KnownVillages.of(level).ports(player.m_20183_(), REACH))
        {
            // A port closer than 8 blocks to a running tournament's pier is skipped.
            if (heldAt(level.m_7654_(), village.pier()))
            {
                continue;
            }

            List<Item> pool = FishingTournament.pool(FishingTournament.waters(level, village.pier()),
                    level.m_5736_(), fisher);

            // Fish passing with a school of fish are left out of the draw.
            pool.removeAll(SchoolOfFishEvent.passing(level.m_7654_()));

            // A pool emptied by the schools' removal also skips the port. drawCatch writes nothing
            // when it fails.
            if (!FishingTournament.drawCatch(pool, random, data))
            {
                continue;
            }
            // The whereabouts are written only after a catch was drawn.
            write(data, village.id(), village.pier(), VillageNames.name(level, village.id()));
            return Optional.of(village.pier());
        }
        return Optional.empty();
    }

    /**
     * The event's whereabouts: the village id, the pier, and the village's name
     * when it has one.
     */
    public static CompoundTag write(CompoundTag data, long village, BlockPos pier,
            @Nullable Component name)
    {
        data.m_128356_(VILLAGE, village);
        data.m_128365_(PIER, NbtUtils.m_129224_(pier));
        if (name != null)
        {
            // Kept as serialized text, which village() reads back.
            data.m_128359_(NAME, Component.Serializer.m_130703_(name));
        }
        return data;
    }

    @Override
    public boolean start(ServerLevel level, WorldEvent event)
    {
        // Without a pier or a catch there is nothing to hold.
        if (!event.data().m_128441_(PIER) || FishingTournament.catchOf(event) == Items.f_41852_)
        {
            // Refusing to start leaves no judge behind.
            return false;
        }
        // Placement may fail while the pier's chunk is not ready; tick() keeps retrying.
        tryToPlace(level, event);
        return true;
    }

    @Override
    public void tick(ServerLevel level, WorldEvent event)
    {
        // Tried on every tick until a judge is placed or the event is stopped.
        if (!isPlaced(event))
        {
            tryToPlace(level, event);
        }
    }

    public static boolean isPlaced(WorldEvent event)
    {
        return event.data().m_128471_(PLACED);
    }

    private static BlockPos pier(WorldEvent event)
    {
        return NbtUtils.m_129239_(event.data().m_128469_(PIER));
    }

    private static void tryToPlace(ServerLevel level, WorldEvent event)
    {
        BlockPos pier = pier(event);
        // Waits while the pier's chunk is not loaded or not ticking; the event keeps running
        // meanwhile.
        if (!level.m_46749_(pier) || !level.m_143340_(pier))
        {
            return;
        }

        VillageBuildingPiece port = KnownVillages.port(KnownVillages.buildingsAt(level, pier));
        // No port building found yet; the next tick tries again.
        if (port == null)
        {
            return;
        }

        // A dead village holds no tournament.
        if (KnownVillages.deadAt(level, pier))
        {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
            return;
        }

        // No free stand for the judge: the event stops.
        if (!place(level, event, port))
        {
            AkumaWorldEvents.stop(level.m_7654_(), event.id());
        }
    }

    public static boolean place(ServerLevel level, WorldEvent event, VillageBuildingPiece port)
    {
        // One block above the port's ground.
        int layer = VillagePiece.PORT.ground + 1;

        for (int[] spot : SPOTS)
        {
            VillageStalls.Stand stand = new VillageStalls.Stand(port.at(spot[0], layer, spot[1]),
                    port.at(spot[0], layer, spot[2]));

            // A stand is skipped if it is not free or a visitor already stands in that block.
            if (!VillageStalls.free(level, stand.at())
                    || !level.m_45976_(VillageVisitorEntity.class,
                            new AABB(stand.at())).isEmpty())
            {
                continue;
            }

            // Entity creation may return null; the event is then stopped by the caller.
            TournamentJudgeEntity judge = CruiseEntities.TOURNAMENT_JUDGE.get().m_20615_(level);
            if (judge == null)
            {
                return false;
            }

            BlockPos at = stand.at();
            // Centred on the block and turned to the stand's yaw.
            judge.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, stand.yaw(), 0F);
            // Runs the judge's spawn setup, which gives him his held item.
            judge.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);

            judge.m_5618_(stand.yaw());
            judge.m_5616_(stand.yaw());
            judge.attend(event.id(), at);
            level.m_47205_(judge);

            // The judge's UUID is kept so end() can find and remove him.
            event.data().m_128362_(JUDGE, judge.m_20148_());
            // Marks the event placed, so tick() does not spawn a second judge.
            event.data().m_128379_(PLACED, true);
            return true;
        }
        return false;
    }

    @Override
    public void end(ServerLevel level, WorldEvent event)
    {
        CompoundTag data = event.data();

        if (data.m_128403_(JUDGE))
        {
            // A judge that cannot be found here is left as is.
            Entity judge = level.m_8791_(data.m_128342_(JUDGE));
            if (judge != null)
            {
                judge.m_146870_();
            }
        }

        // The winner, if any, is awarded a trophy.
        FishingTournament.Entry winner = FishingTournament.winner(event);
        if (winner != null)
        {
            // The trophy goes to the winner even when they are not online; award receives only
            // their UUID.
            TournamentTrophies.award(level.m_7654_(), winner.player(), trophy(level, event, winner));
        }
    }

    /**
     * The winner's trophy: the catch at the winning size, with the winner's
     * name, the village and the day.
     */
    public static ItemStack trophy(ServerLevel level, WorldEvent event, FishingTournament.Entry winner)
    {
        return FishTrophyBlock.trophy(FishingTournament.catchOf(event), winner.size(), winner.name(),
                village(event), CruiseClock.day(level) + 1L);
    }

    public static boolean heldAt(MinecraftServer server, BlockPos pier)
    {
        for (WorldEvent event : AkumaWorldEvents.running(server, INSTANCE))
        {
            // Events with no pier are ignored. A pier closer than 8 blocks counts as the same
            // port.
            if (event.data().m_128441_(PIER) && pier(event).m_123314_(pier, 8D))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The village's name stored with the event, or a generic one when it is
     * missing or cannot be read.
     */
    public static Component village(WorldEvent event)
    {
        String name = event.data().m_128461_(NAME);
        // A missing or empty name falls back to the generic text.
        if (!name.isEmpty())
        {
            try
            {
                // Null or an exception both fall back to the generic text.
                Component read = Component.Serializer.m_130701_(name);
                if (read != null)
                {
                    return read;
                }
            }
            catch (RuntimeException ignored)
            {
                // Unreadable name: fall back to the generic one.
            }
        }
        return Component.m_237115_("inocruise.tournament.a_village");
    }

    /** The name of the fish of the day. */
    private static Component catchName(WorldEvent event)
    {
        return FishingTournament.catchOf(event).m_41466_();
    }

    /** A size, to one decimal. */
    public static String cm(float size)
    {
        // The root locale always gives a dot, as in 42.5, whatever the server's language.
        return String.format(Locale.ROOT, "%.1f", size);
    }

    @Override
    @Nullable
    public Component startMessage(WorldEvent event)
    {
        return Component.m_237110_("inocruise.tournament.started",
                village(event), event.pos().m_123341_(), event.pos().m_123343_(), catchName(event));
    }

    @Override
    @Nullable
    public Component warningMessage(WorldEvent event)
    {
        return Component.m_237110_("inocruise.tournament.ending",
                village(event), event.pos().m_123341_(), event.pos().m_123343_());
    }

    @Override
    @Nullable
    public Component endMessage(WorldEvent event)
    {
        FishingTournament.Entry winner = FishingTournament.winner(event);
        if (winner == null)
        {
            return Component.m_237110_("inocruise.tournament.ended.nobody", village(event));
        }
        return Component.m_237110_("inocruise.tournament.ended",
                village(event),
                Component.m_237113_(winner.name()).m_130940_(ChatFormatting.GOLD),
                catchName(event),
                cm(winner.size()));
    }

    /**
     * One of two rumour lines, chosen by the event's id.
     */
    @Override
    @Nullable
    public Component rumour(WorldEvent event)
    {
        // Even ids use rumour.1 and odd ids use rumour.2, e.g. id 7 uses rumour.2.
        return Component.m_237110_("inocruise.tournament.rumour." + (1 + (int) (event.id() % 2L)),
                village(event), event.pos().m_123341_(), event.pos().m_123343_(), catchName(event));
    }
}
