/*
 * Keeps, per level, which villages refuse which players and until when, plus bounties owed for
 * later collection, and holds the static entry points that punish crimes against villages. The
 * struck, stole and broke methods each work out a village id and a sanction, then pass them to
 * committed, which alarms civilians, changes bounty or loyalty, extends the refusal through refuse
 * and HallStalls.shut, sets idle marines on the player and calls the guards. Refusal ends are
 * absolute CruiseClock times compared with the current time, and forget prunes the expired ones
 * before each new refusal. load and m_7176_ read and write the same layout of compound-tag lists.
 */
package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncEntityStatsPacket;

/**
 * Crimes against villages: which villages refuse which players and until when,
 * and bounties owed to be collected later.
 */
public class VillageCrimes extends SavedData {

    /**
     * A kill costs ten times the bounty of a blow; the day counts set how long the village stays
     * shut, in units of DAY.
     */
    public static final long BLOW_BOUNTY = 100;
    public static final long KILL_BOUNTY = 1000;
    public static final int BLOW_DAYS = 1;
    public static final int KILL_DAYS = 3;

    public static final double BLOW_LOYALTY = 0.5;
    public static final double KILL_LOYALTY = 2;
    public record Sanction( long bounty, double loyalty, int days ) {
    }
    /**
     * Blows and kills each get a fresh Sanction built from the constants above.
     */
    public static Sanction sanction( boolean killed ) {
        return killed ? new Sanction(KILL_BOUNTY, KILL_LOYALTY, KILL_DAYS)
                      : new Sanction(BLOW_BOUNTY, BLOW_LOYALTY, BLOW_DAYS);
    }
    public static Sanction sanction( boolean killed, boolean child ) {
        Sanction base = sanction(killed);
        // Every part doubles, so killing a child gives a bounty of 2000, a loyalty loss of 4 and a
        // refusal of 6 days.
        return child ? new Sanction(base.bounty() * 2, base.loyalty() * 2, base.days() * 2) : base;
    }

    /**
     * DAY is one day in the units CruiseClock.time returns; CRY is the horizontal reach, in
     * blocks, within which civilians notice a crime.
     */
    public static final long DAY = 24000;
    public static final double CRY = 32;

    public static final double MARINES = 64;

    private static final String NAME = "inocruise_village_crimes";
    /**
     * Used only when KnownVillages has no village at a spot, to find the village structure started
     * there.
     */
    private static final ResourceKey<Structure> VILLAGE = ResourceKey.m_135785_(Registries.f_256944_,
            new ResourceLocation("inocruise", "village"));

    /** village → player → time the villagers refuse them until. */
    private final Map<Long, Map<UUID, Long>> refused = new HashMap<>();
    /** Bounty owed per player, to be collected later. */
    private final Map<UUID, Long> owed = new HashMap<>();

    public static VillageCrimes of( ServerLevel level ) {
        // Loads the stored data under NAME or starts empty, so every caller on the same level
        // shares one instance.
        return level.m_8895_().m_164861_(VillageCrimes::load, VillageCrimes::new, NAME);
    }

    public void refuse( long village, UUID player, long until ) {
        // Merging with max means a shorter new refusal never cuts a longer one: an existing end of
        // 50000 and a new one of 30000 keeps 50000.
        refused.computeIfAbsent(village, v -> new HashMap<>()).merge(player, until, Math::max);
        m_77762_();
    }

    /** Until when the villagers refuse them; zero if they don't. */
    public long refusedUntil( long village, UUID player ) {
        Map<UUID, Long> players = refused.get(village);
        // An unknown village or player gives 0, which refuses treats as not refused for any
        // non-negative time.
        return players == null ? 0 : players.getOrDefault(player, 0L);
    }

    public boolean refuses( long village, UUID player, long dayTime ) {
        // The comparison is strict, so the refusal ends exactly at its stored time.
        return refusedUntil(village, player) > dayTime;
    }

    /** Drops refusals that have run out, and villages left with none. */
    public void forget( long dayTime ) {
        boolean changed = false;
        // The non-short-circuit |= makes every village's map get pruned, not just those before the
        // first change.
        for ( Map<UUID, Long> players : refused.values() ) changed |= players.values().removeIf( until -> until <= dayTime);
        // Runs after the players are pruned, so villages emptied just now are dropped as well.
        changed |= refused.values().removeIf(Map::isEmpty);
        if (changed) m_77762_();
    }

    /** Books a bounty to be collected later. */
    public void owe( UUID player, long bounty ) {
        // Zero or negative amounts are ignored, so owe can never lower what is owed.
        if (bounty > 0) { owed.merge(player, bounty, Long::sum); m_77762_(); }
    }

    public long owed( UUID player ) {
        return owed.getOrDefault(player, 0L);
    }

    /** Settles up — returns what was owed, and forgets it. */
    public long collect( UUID player ) {
        // remove gives null when nothing is owed; then there is nothing to save and 0 is returned.
        Long due = owed.remove(player);
        if (due != null) m_77762_();
        return due == null ? 0 : due;
    }

    /** Charges the player a bounty, or loyalty if they can't get one, for a wiped village and tells them. */
    public static void charge( ServerPlayer player, long bounty, @Nullable Component village ) {
        IEntityStats stats = EntityStatsCapability.get(player).orElse(null);
        // Players who can receive a bounty get it; the rest lose loyalty of bounty × 2 / 1000, so
        // a bounty of 1000 costs 2 loyalty, the same as KILL_LOYALTY.
        boolean wanted = EntityStatsCapability.canReceiveBounty(player);
        if (stats != null) {
            boolean changed;
            if (wanted)
                changed = stats.alterBounty(bounty, StatChangeSource.KILL_NPC);
            else changed = EntityStatsCapability.canReceiveLoyalty(player)
                    && stats.alterLoyalty(-(bounty * 2.0 / 1000.0), StatChangeSource.KILL_NPC);
            // The stats are synced to the client only when a value actually changed.
            if (changed) ModNetwork.sendTo(new SSyncEntityStatsPacket(player), player);
        }
        // With no village name the key gains ".later" and takes only the bounty; with a name, the
        // name comes before the bounty. The message is sent even when no stats were found.
        String key = "inocruise.village.wiped." + (wanted ? "bounty" : "loyalty") + (village == null ? ".later" : "");
        player.m_213846_((village == null
                ? Component.m_237110_(key, bounty)
                : Component.m_237110_(key, village, bounty)).m_130940_(ChatFormatting.RED));
    }

    /** The village this spot belongs to, if any. */
    @Nullable public static Long village( ServerLevel level, BlockPos pos ) {
        // Listed villages take priority over the structure lookup.
        KnownVillages.Village listed = KnownVillages.at(level, pos);
        if (listed != null) return listed.id();
        // Otherwise the village structure started here, keyed by its start chunk.
        Structure village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(VILLAGE);
        // No village structure registered on this level means no id.
        if (village == null) return null;
        StructureStart start = level.m_215010_().m_220494_(pos, village);
        // The id is the start chunk's x and z packed into one long, so every spot of the same
        // village shares it.
        return start.m_73603_()
                ? Long.valueOf(ChunkPos.m_45589_(start.m_163625_().f_45578_, start.m_163625_().f_45579_))
                : null;
    }

    /** Does the village at this spot refuse the player right now? */
    public static boolean refuses( ServerLevel level, BlockPos pos, Player player ) {
        Long village = village(level, pos);
        // The saved data is only consulted once a village has been found.
        return village != null && VillageCrimes.of(level).refuses(village, player.m_20148_(), CruiseClock.time(level));
    }

    /** Hurting a child or a guard costs twice as much. */
    public static Sanction sanctionFor( CivilianEntity civilian, boolean killed ) {
        return sanction(killed, civilian.m_6162_() || civilian.isGuard());
    }

    /** Punishes the player for hitting or killing a civilian. */
    public static void struck(ServerPlayer player, CivilianEntity civilian, boolean killed) {
        // The civilian's home, when set, decides the village, so a civilian wandering off still
        // counts for its own village.
        BlockPos where = civilian.home() != null ? civilian.home() : civilian.m_20183_();
        committed(player, civilian.m_20191_(), village(player.m_284548_(), where), sanctionFor(civilian, killed), killed);
    }

    public static void stole(ServerPlayer player, Entity boat, @Nullable Long village) {
        // Theft always costs the blow-sized sanction.
        committed(player, boat.m_20191_(), village, sanction(false), false);
    }

    public static void broke(ServerPlayer player, BlockPos pos, long village) {
        // A broken block is treated as a blow, charged around that single block's box.
        committed(player, new AABB(pos), village, sanction(false), false);
    }

    /**
     * Alarms nearby civilians and, unless the player is in creative or spectator,
     * turns the village against them, adds bounty or takes loyalty, shuts the
     * village to them for the sanction's days, sets idle marines on them and
     * calls the guards.
     */
    private static void committed(ServerPlayer player, AABB where, @Nullable Long village,
                                  Sanction sanction, boolean died) {
        ServerLevel level = player.m_284548_();

        // The box grows by CRY sideways and 12 up and down around the crime.
        for (CivilianEntity other : level.m_45976_(CivilianEntity.class, where.m_82377_(CRY, 12, CRY)))
            other.alarm(player);

        if (!player.m_7500_() && !player.m_5833_()) {
            if (village != null)
                VillageHolds.wronged(level, village, player, died);
            IEntityStats stats = EntityStatsCapability.get(player).orElse(null);
            if (stats != null) {
                boolean changed = EntityStatsCapability.canReceiveBounty(player)
                        ? stats.alterBounty(sanction.bounty(), StatChangeSource.KILL_NPC)
                        // Those who can't get a bounty lose loyalty instead.
                        : (EntityStatsCapability.canReceiveLoyalty(player)
                            && stats.alterLoyalty(-sanction.loyalty(), StatChangeSource.KILL_NPC));
                if (changed) ModNetwork.sendTo(new SSyncEntityStatsPacket(player), player);
            }

            // Only a village that isn't known to be dead refuses them.
            KnownVillages known = village == null ? null : KnownVillages.peek(level);
            if (village != null && (known == null || !known.isDead(village))) {
                VillageCrimes crimes = VillageCrimes.of(level);
                long now = CruiseClock.time(level);
                // Expired refusals are pruned first, so one that has run out does not count as
                // already refused.
                crimes.forget(now);
                boolean already = crimes.refuses(village, player.m_20148_(), now);
                // Because refuse keeps the later end, HallStalls.shut reads the actual end back
                // from refusedUntil instead of using now plus the sanction's days.
                crimes.refuse(village, player.m_20148_(), now + sanction.days() * DAY);
                HallStalls.shut(level, village, player.m_20148_(), crimes.refusedUntil(village, player.m_20148_()));
                // Repeated blows while already refused send no new message, but a kill always
                // does.
                if (!already || died) {
                    // Days left, rounded up, never less than one.
                    long days = Math.max(1, (crimes.refusedUntil(village, player.m_20148_()) - now + DAY - 1) / DAY);
                    KnownVillages.Village there = known == null ? null : known.get(village);
                    // Villages listed as towns get their own message.
                    boolean rules = there != null && there.town();
                    player.m_213846_(Component.m_237110_(
                            rules ? "inocruise.village.closed.town" : "inocruise.village.closed", days));
                }
            }

            // Nearby marines without a target go after the player.
            for (Mob mob : level.m_45976_(Mob.class, where.m_82377_(MARINES, 24, MARINES)))
                if (EntityStatsCapability.get(mob).map(IEntityStats::isMarine).orElse(false) && mob.m_5448_() == null)
                    mob.m_6710_(player);

            // Guards are called even when no village was found.
            TownGuards.cry(level, where, village, player);
        }
    }

    public static VillageCrimes load( CompoundTag tag ) {
        VillageCrimes crimes = new VillageCrimes();
        // Type 10 is the compound tag type, so only compound entries are read.
        ListTag villages = tag.m_128437_("Villages", 10);
        for ( int i = 0; i < villages.size(); i++ ) {
            CompoundTag village = villages.m_128728_(i);
            Map<UUID, Long> players = new HashMap<>();
            ListTag list = village.m_128437_("Refused", 10);
            for ( int j = 0; j < list.size(); j++ ) {
                CompoundTag entry = list.m_128728_(j);
                players.put(entry.m_128342_("Player"), entry.m_128454_("Until"));
            }
            // If two entries carry the same village id, the later one replaces the earlier.
            crimes.refused.put(village.m_128454_("Village"), players);
        }
        ListTag owed = tag.m_128437_("Owed", 10);
        for ( int i = 0; i < owed.size(); i++ )
            crimes.owed.put(owed.m_128728_(i).m_128342_("Player"), owed.m_128728_(i).m_128454_("Bounty"));
        return crimes;
    }

    @Override
    public CompoundTag m_7176_( CompoundTag tag ) {
        ListTag villages = new ListTag();
        refused.forEach(( village, players ) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Village", village);
            ListTag list = new ListTag();
            players.forEach(( player, until ) -> {
                CompoundTag refusal = new CompoundTag();
                refusal.m_128362_("Player", player);
                refusal.m_128356_("Until", until);
                list.add(refusal);
            });
            entry.m_128365_("Refused", list);
            villages.add(entry);
        });
        tag.m_128365_("Villages", villages);
        ListTag owed = new ListTag();
        this.owed.forEach(( player, bounty ) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", player);
            entry.m_128356_("Bounty", bounty);
            owed.add(entry);
        });
        tag.m_128365_("Owed", owed);
        return tag;
    }
}
