package com.garrezo.inocruise.village;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;

/**
 * The villages held by a group, by trust or by fear, with their coffers and loyalty,
 * and the trust players have won in each village.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageHolds extends SavedData {

    /**
     * How a hold is kept. {@code TRUST} earns rent and a share of the village's trade;
     * {@code FEAR} earns a smaller rent, loses loyalty every day and must be renewed by
     * threats.
     */
    public enum Rule { TRUST, FEAR }

    /** Trust needed to take a village by trust, or to turn a feared hold to trust. */
    public static final int TRUST = 20;

    /** Bounty needed per villager to take or threaten a village by fear. */
    public static final long THREAT = 10_000L;

    /** Belly a trusted hold earns per living villager each game day, at full loyalty. */
    public static final long RENT = 40L;

    /** Belly a feared hold earns per living villager each game day, at full loyalty. */
    public static final long FEAR_RENT = 20L;

    /** Share of what buyers spend in a trusted village that goes to its coffer. */
    public static final double TRIBUTE = 0.05;

    public static final double FRIEND = 0.1;

    /** Loyalty of a hold taken or turned by trust. */
    public static final int LOYAL = 100;

    /** Loyalty of a hold taken by fear or by force, and restored by a threat. */
    public static final int AFRAID = 50;

    /** Loyalty a feared hold loses each game day. */
    public static final int FEAR_WEARS = 10;

    /** Loyalty a trusted hold gains when one of its group wins a villager's trust. */
    public static final int GOOD_TURN = 5;

    /** Loyalty lost when the holding group wrongs the village. */
    public static final int WRONG = 5;

    /** Loyalty lost when the holding group gravely wrongs the village. */
    public static final int GRAVE_WRONG = 20;

    /** Loyalty a hold loses when a raid on it is lost. */
    public static final int RAID_LOST = 30;

    /** Loyalty a trusted hold gains when it is defended. */
    public static final int RAID_REPELLED = 10;

    /** Belly per head a trusted hold's coffer gains when it is defended. */
    public static final long RAID_THANKS = 100L;

    /**
     * A day number is floorDiv of CruiseClock time by DAY. EVERY is the tick interval for upkeep
     * checks. MOST_DAYS caps how many missed days are accounted at once.
     */
    public static final long DAY = 24_000L;
    public static final int EVERY = 200;
    private static final int MOST_DAYS = 3;

    /**
     * Group keys. A crew group is CREW followed by the crew's name.
     */
    public static final String MARINES = "marines";
    public static final String REVOLUTIONARIES = "revolutionaries";
    public static final String CREW = "crew:";

    /** The placeholder taker of a hold with no one left to hold it. */
    public static final UUID NOBODY = new UUID(0, 0);

    /**
     * Who keeps a village, since when, what its coffer holds, how it is ruled, how loyal
     * it is, and the last day it was threatened.
     */
    public record Hold(String group, UUID taker, long since, long coffer, Rule rule,
                       int loyalty, long threatened) {
        /**
         * Crew groups are told apart only by the CREW prefix.
         */
        public boolean crew() { return this.group.startsWith(CREW); }
        /** The hold has no one left to keep it. */
        public boolean vacant() { return NOBODY.equals(this.taker); }
        Hold coffer(long coffer) { return new Hold(this.group, this.taker, this.since, coffer, this.rule, this.loyalty, this.threatened); }
        /**
         * Loyalty is kept within 0..100, so later checks for zero or less mean exactly zero.
         */
        Hold loyalty(int loyalty) { return new Hold(this.group, this.taker, this.since, this.coffer, this.rule, Math.max(0, Math.min(LOYAL, loyalty)), this.threatened); }
        Hold taker(UUID taker) { return new Hold(this.group, taker, this.since, this.coffer, this.rule, this.loyalty, this.threatened); }
    }

    /**
     * NONE means the action is allowed.
     */
    public enum Refusal { NONE, NO_HALL, DEAD, MARINES, HELD, NO_GROUP, NOT_CAPTAIN, SHUT, UNTRUSTED, NOT_PIRATE, UNFEARED, PIRATES, REVOLUTIONARIES }

    private static final String NAME = "inocruise_village_holds";

    /**
     * Insertion order is kept, so accounting and saving visit holds in the order they were taken.
     */
    private final Map<Long, Hold> holds = new LinkedHashMap<>();
    /** Trust each player has won in each village. */
    private final Map<Long, Map<UUID, Integer>> trust = new HashMap<>();
    /**
     * -1 means no day has been recorded yet.
     */
    private long lastDay = -1L;
    /** Buyers with a trade open in a held village: the village id, and how much belly
     *  they had before the trade. */
    private final Map<UUID, long[]> buying = new HashMap<>();

    public static VillageHolds of(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(VillageHolds::load, VillageHolds::new, NAME);
    }

    /** The data, only if it already exists. */
    @Nullable
    public static VillageHolds peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164858_(VillageHolds::load, NAME);
    }

    /**
     * The crew someone sails under, or {@code null} if none or the crew data is
     * unavailable.
     */
    static @Nullable Crew crewOf(UUID member) {
        // Any runtime failure reading the faction data is treated as having no crew.
        try {
            FactionsWorldData data = FactionsWorldData.get();
            return data == null ? null : data.getCrewWithMember(member);
        } catch (RuntimeException gone) {
            return null;
        }
    }

    /** The crew a crew group names, or {@code null} if it is gone or empty. */
    public static @Nullable Crew crewNamed(String group) {
        if (!group.startsWith(CREW)) return null;
        try {
            FactionsWorldData data = FactionsWorldData.get();
            Crew crew = data == null ? null : data.getCrewByName(group.substring(CREW.length()));
            // An empty crew counts as gone, so check lets a crew's hold fall once its crew
            // empties.
            return crew == null || crew.isEmpty() ? null : crew;
        } catch (RuntimeException gone) { return null; }
    }

    /**
     * The group a player takes villages as: a marine the marines, a revolutionary the
     * revolutionaries, a pirate their crew. {@code null} for anyone else, or a pirate
     * without a crew.
     */
    public static @Nullable String groupOf(Player player) {
        // Marine is checked before revolutionary, and revolutionary before pirate. A player
        // without stats has no group.
        return EntityStatsCapability.get(player).map(stats -> {
            if (stats.isMarine()) return MARINES;
            if (stats.isRevolutionary()) return REVOLUTIONARIES;
            if (stats.isPirate()) {
                Crew crew = crewOf(player.m_20148_());
                return crew == null ? null : CREW + crew.getName();
            }
            return null;
        }).orElse(null);
    }

    /** Whether this player is the captain of their crew. */
    public static boolean captain(Player player) {
        Crew crew = crewOf(player.m_20148_());
        Crew.Member captain = crew == null ? null : crew.getCaptain();
        return captain != null && player.m_20148_().equals(captain.getUUID());
    }

    /** This player's bounty. */
    public static long bountyOf(Player player) {
        return EntityStatsCapability.get(player).map(IEntityStats::getBounty).orElse(0L);
    }

    /** The display name of a group: a crew by its name, others by translation. */
    public static Component nameOf(String group) {
        return group.startsWith(CREW) ? Component.m_237113_(group.substring(CREW.length()))
                : Component.m_237115_("inocruise.flag.group." + group);
    }

    /** Counts one more act of trust from this player in this village. */
    public void trusted(long village, UUID player) {
        // The count starts at 1 on a player's first act in a village.
        this.trust.computeIfAbsent(village, id -> new HashMap<>()).merge(player, 1, Integer::sum);
        this.m_77762_();
    }

    /** Counts trust, and lets a trusted hold win back loyalty when it is its own group's. */
    public void trusted(ServerLevel level, long village, UUID player) {
        this.trusted(village, player);
        Hold hold = this.holds.get(village);
        if (hold == null || hold.rule() != Rule.TRUST || hold.loyalty() >= LOYAL) return;
        ServerPlayer online = level.m_7654_().m_6846_().m_11259_(player);
        Crew crew = crewNamed(hold.group());
        // An online player is judged by the group they sail as now. An offline one is judged only
        // by crew membership, so an offline member of a marine or revolutionary hold never adds
        // loyalty here.
        if (online != null ? hold.group().equals(groupOf(online)) : (crew != null && crew.hasMember(player))) {
            this.holds.put(village, hold.loyalty(hold.loyalty() + GOOD_TURN));
        }
    }

    public int trust(long village, UUID player) {
        return this.trust.getOrDefault(village, Map.of()).getOrDefault(player, 0);
    }

    /**
     * The trust someone brings to a village: her own, or, when she sails as her crew,
     * that of all its members together.
     */
    public int trustOf(long village, Player player) {
        Crew crew = crewOf(player.m_20148_());
        // Crew trust is pooled only while the player sails as that crew. Members with 8, 7 and 6
        // trust give 21, which reaches TRUST.
        if (crew != null && (CREW + crew.getName()).equals(groupOf(player))) {
            int sum = 0;
            for (Crew.Member member : crew.getMembers()) sum += this.trust(village, member.getUUID());
            return sum;
        }
        return this.trust(village, player.m_20148_());
    }

    /** What someone must show, in bounties, to make a village yield: ten thousand a head. */
    public static long threat(ServerLevel level, long village) {
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        // Even a village of unknown or zero size costs one head. Six villagers need a 60,000
        // bounty.
        return THREAT * Math.max(1, there == null ? 0 : there.people());
    }

    @Nullable
    public Hold hold(long village) { return this.holds.get(village); }

    public Map<Long, Hold> all() { return Map.copyOf(this.holds); }

    /** Whether this player may act for the hold: the captain of its crew, or otherwise its taker. */
    public static boolean entitled(Player player, Hold hold) {
        // Crew holds answer to the crew's captain, whoever took them. Other holds answer only to
        // their taker.
        return hold.group().equals(groupOf(player))
                && (hold.crew() ? captain(player) : hold.taker().equals(player.m_20148_()));
    }

    /**
     * Whether this player may take the village in the given way, and why not otherwise.
     * By trust needs enough trust; by fear needs a crew and a bounty at least the
     * village's threat.
     */
    public Refusal mayTake(ServerLevel level, ServerPlayer player, long village, Rule way) {
        VillageHalls halls = VillageHalls.peek(level);
        VillageHalls.Hall hall = halls == null ? null : halls.get(village);
        if (hall == null) return Refusal.NO_HALL;
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        // An unknown village is not treated as dead.
        if (there != null && there.dead()) return Refusal.DEAD;
        if (hall.presence().marines()) return Refusal.MARINES;
        if (hall.presence().pirates()) return Refusal.PIRATES;
        if (hall.presence().revolutionaries()) return Refusal.REVOLUTIONARIES;
        // Refusals are checked in this order, and the first that applies is returned. A hall with
        // any presence refuses before the hold itself is considered.
        if (this.holds.containsKey(village)) return Refusal.HELD;
        String group = groupOf(player);
        if (group == null) return Refusal.NO_GROUP;
        if (way == Rule.FEAR && !group.startsWith(CREW)) return Refusal.NOT_PIRATE;
        // The captain check applies to both ways of taking.
        if (group.startsWith(CREW) && !captain(player)) return Refusal.NOT_CAPTAIN;
        if (VillageCrimes.of(level).refuses(village, player.m_20148_(), CruiseClock.time(level))) return Refusal.SHUT;
        if (way == Rule.TRUST) return this.trustOf(village, player) >= TRUST ? Refusal.NONE : Refusal.UNTRUSTED;
        return bountyOf(player) >= threat(level, village) ? Refusal.NONE : Refusal.UNFEARED;
    }

    /** Takes the village as this visitor, if she may, and announces. */
    public Refusal take(ServerLevel level, ServerPlayer player, long village, Rule way) {
        Refusal refusal = this.mayTake(level, player, village, way);
        if (refusal != Refusal.NONE) return refusal;
        String group = groupOf(player);
        long day = Math.floorDiv(CruiseClock.time(level), DAY);
        // The coffer starts empty, since is the raw time, and threatened is the day number.
        this.holds.put(village, new Hold(group, player.m_20148_(), CruiseClock.time(level), 0L, way, way == Rule.TRUST ? LOYAL : AFRAID, day));
        this.m_77762_();
        raise(level, village);
        tell(level, village, group, "taken." + way.name().toLowerCase(java.util.Locale.ROOT));
        return Refusal.NONE;
    }

    /**
     * A hold taken for a group by force. Crews hold by fear, others by trust; the
     * announcement names the side that held the hall before.
     */
    public void seize(ServerLevel level, long village, String group, UUID taker) {
        long day = Math.floorDiv(CruiseClock.time(level), DAY);
        // Even a hold taken by force for a group that rules by trust starts at AFRAID loyalty.
        this.holds.put(village, new Hold(group, taker, CruiseClock.time(level), 0L,
                group.startsWith(CREW) ? Rule.FEAR : Rule.TRUST, AFRAID, day));
        this.m_77762_();
        raise(level, village);
        VillageHalls halls = VillageHalls.peek(level.m_7654_().m_129783_());
        VillageHalls.Hall hall = halls == null ? null : halls.get(village);
        // With no known former side, the announcement falls back to "marine".
        tell(level, village, group, "taken.force." + (hall != null && hall.presence().side() != null ? hall.presence().side() : "marine"));
    }

    /** Whether she may renew her show of what she is, once per game day. */
    public boolean mayThreaten(ServerLevel level, ServerPlayer player, long village) {
        Hold hold = this.holds.get(village);
        // A threat needs loyalty below AFRAID, a threatened day strictly before today, and a
        // bounty still at the threat. Taking sets threatened to today, so no threat is possible on
        // the day of taking.
        return hold != null && hold.rule() == Rule.FEAR && entitled(player, hold) && hold.loyalty() < AFRAID
                && hold.threatened() < Math.floorDiv(CruiseClock.time(level), DAY)
                && bountyOf(player) >= threat(level, village);
    }

    /** Renews the threat, restoring some of the hold's dread. */
    public boolean threaten(ServerLevel level, ServerPlayer player, long village) {
        if (!this.mayThreaten(level, player, village)) return false;
        Hold hold = this.holds.get(village);
        // Loyalty is set to AFRAID outright, not added.
        this.holds.put(village, new Hold(hold.group(), hold.taker(), hold.since(), hold.coffer(), hold.rule(), AFRAID, Math.floorDiv(CruiseClock.time(level), DAY)));
        this.m_77762_();
        return true;
    }

    /** Whether she may turn this hold to trust, given enough of it. */
    public boolean mayEarnTrust(ServerPlayer player, long village) {
        Hold hold = this.holds.get(village);
        return hold != null && hold.rule() == Rule.FEAR && entitled(player, hold) && this.trustOf(village, player) >= TRUST;
    }

    /** Turns a feared hold to a trusted one at full loyalty. */
    public boolean earnTrust(ServerLevel level, ServerPlayer player, long village) {
        if (!this.mayEarnTrust(player, village)) return false;
        Hold hold = this.holds.get(village);
        // The coffer and the last threat day carry over into the trusted hold.
        this.holds.put(village, new Hold(hold.group(), hold.taker(), hold.since(), hold.coffer(), Rule.TRUST, LOYAL, hold.threatened()));
        this.m_77762_();
        tell(level, village, hold.group(), "trusts");
        return true;
    }

    /** The holding group wronged its village: it loses loyalty, and rises when none is left. */
    public static void wronged(ServerLevel level, long village, Player by, boolean grave) {
        VillageHolds holds = peek(level);
        Hold hold = holds == null ? null : holds.hold(village);
        if (hold == null || !hold.group().equals(groupOf(by))) return;
        Hold after = hold.loyalty(hold.loyalty() - (grave ? GRAVE_WRONG : WRONG));
        // The hold falls only at zero loyalty, after the clamp.
        if (after.loyalty() <= 0) {
            holds.fall(level, village, "risen");
        } else {
            holds.holds.put(village, after);
            holds.m_77762_();
        }
    }

    /**
     * Whether the buyer's group is a friend of the village at this spot: its trusted
     * holders, or, while it is unheld, the friends of its hall.
     */
    public static boolean friend(ServerLevel level, BlockPos at, Player buyer) {
        KnownVillages.Village village = KnownVillages.at(level, at);
        // The group lookup is skipped when there is no village here.
        String group = village == null ? null : groupOf(buyer);
        if (group == null) return false;
        VillageHolds holds = peek(level);
        Hold hold = holds == null ? null : holds.hold(village.id());
        // Once a village is held, only its trusted holders are friends. The hall's friends no
        // longer count.
        if (hold != null) return hold.rule() == Rule.TRUST && hold.group().equals(group);
        VillageHalls halls = VillageHalls.peek(level);
        VillageHalls.Hall hall = halls == null ? null : halls.get(village.id());
        return hall != null && group.equals(hall.presence().friends());
    }

    /**
     * Whether the village here is held by fear by this player's group. Nothing is looked
     * up while no village is held.
     */
    public static boolean feared(ServerLevel level, BlockPos at, Player player) {
        VillageHolds holds = peek(level);
        // Returns before any village lookup when nothing is held.
        if (holds == null || holds.holds.isEmpty()) return false;
        KnownVillages.Village village = KnownVillages.at(level, at);
        Hold hold = village == null ? null : holds.hold(village.id());
        return hold != null && hold.rule() == Rule.FEAR && hold.group().equals(groupOf(player));
    }

    /**
     * Notes a buyer opening a trade with a trader in a held village, with the belly they
     * have; a tick later what they spent is counted.
     */
    public static void buying(ServerPlayer buyer, @Nullable Entity trader) {
        if (trader == null || !(buyer.m_9236_() instanceof ServerLevel level)) return;
        KnownVillages.Village village = KnownVillages.at(level, trader.m_20183_());
        VillageHolds holds = village == null ? null : VillageHolds.peek(level);
        if (holds == null || holds.hold(village.id()) == null) return;
        // Only one pending trade per buyer. A second opening before the settling task runs keeps
        // the first baseline, so spending is not counted twice.
        if (holds.buying.containsKey(buyer.m_20148_())) return;
        holds.buying.put(buyer.m_20148_(), new long[] { village.id(),
                AkumaCurrency.get(buyer, Currency.BELLY) });
        MinecraftServer server = level.m_7654_();
        server.m_6937_(new TickTask(server.m_129921_() + 1,
                () -> holds.bought(buyer)));
    }

    /** The trade has settled: whatever left the buyer's belly counts as spent in the village. */
    private void bought(ServerPlayer buyer) {
        long[] was = this.buying.remove(buyer.m_20148_());
        if (was == null) return;
        // was[0] is the village id and was[1] the belly before the trade. The difference from the
        // belly now is the amount spent.
        this.paid(was[0], was[1] - AkumaCurrency.get(buyer, Currency.BELLY));
    }

    /** Puts a share of a purchase into a trusted hold's coffer. */
    public void paid(long village, long spent) {
        Hold hold = this.holds.get(village);
        // Rounds the 5% share, so a spend of 30 gives 2 and a spend of 9 gives 0. A zero or
        // negative share, as when the buyer ended up with more belly, adds nothing.
        long share = Math.round(spent * TRIBUTE);
        if (hold == null || hold.rule() != Rule.TRUST || share <= 0L) return;
        this.holds.put(village, hold.coffer(hold.coffer() + share));
        this.m_77762_();
    }

    /** What a village pays its hold each day: per living villager, scaled by loyalty. */
    public long rent(ServerLevel level, long village) {
        Hold hold = this.holds.get(village);
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        if (hold == null || there == null) return 0L;
        // Villagers counted as gone are subtracted, never going below zero.
        long living = Math.max(0, there.people() - VillageNewcomers.of(level).goneFrom(village).size());
        // Multiplies before dividing so loyalty is not lost to integer division. With 8 living
        // villagers under trust at loyalty 75: 8 * 40 * 75 / 100 = 240. Under fear at 50: 8 * 20 *
        // 50 / 100 = 80.
        return living * (hold.rule() == Rule.TRUST ? RENT : FEAR_RENT) * hold.loyalty() / 100L;
    }

    /** The daily accounting: pay the rent into each coffer, wear a feared hold's loyalty,
     *  pay hired guards, and let a hold with no loyalty left fall. */
    public void account(ServerLevel level) {
        // Iterates over a copy because fall removes entries from holds during the loop.
        for (Map.Entry<Long, Hold> entry : new java.util.ArrayList<>(this.holds.entrySet())) {
            long village = entry.getKey();
            // Rent is added before loyalty wears, so a day's rent uses the loyalty held at the
            // start of that day.
            Hold hold = entry.getValue().coffer(entry.getValue().coffer() + this.rent(level, village));
            if (hold.rule() == Rule.FEAR) hold = hold.loyalty(hold.loyalty() - FEAR_WEARS);
            HiredGuards hired = HiredGuards.peek(level);
            if (hired != null) hold = hired.pay(level, village, hold);
            this.holds.put(village, hold);
            this.m_77762_();
            // The hold is stored before falling so that fall finds it, removes it and announces
            // it.
            if (hold.loyalty() <= 0) this.fall(level, village, "risen");
        }
    }

    /** The periodic upkeep: a hold whose village died falls, a crew's hold falls with its
     *  crew, and a hold whose taker left its group is left vacant. */
    public void check(ServerLevel level) {
        KnownVillages known = KnownVillages.peek(level);
        // Iterates over a copy because fall removes entries during the loop.
        for (Map.Entry<Long, Hold> entry : new java.util.ArrayList<>(this.holds.entrySet())) {
            Hold hold = entry.getValue();
            KnownVillages.Village there = known == null ? null : known.get(entry.getKey());
            if (there != null && there.dead()) {
                this.fall(level, entry.getKey(), "dead");
                continue;
            }
            if (hold.crew()) {
                if (crewNamed(hold.group()) == null) this.fall(level, entry.getKey(), "group");
            } else if (!hold.vacant()) {
                ServerPlayer taker = level.m_7654_().m_6846_().m_11259_(hold.taker());
                // Only a taker who is online can be seen to have left the group.
                if (taker != null && !hold.group().equals(groupOf(taker))) {
                    // The taker left the group: the hold stays with the group, vacant.
                    this.holds.put(entry.getKey(), hold.taker(NOBODY));
                    this.m_77762_();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return;
        VillageHolds holds = peek(level);
        if (holds == null) return;
        long day = Math.floorDiv(CruiseClock.time(level), DAY);
        // An unset day (-1) or a clock that went backwards only resets lastDay and runs no
        // accounting, so rewinding time never pays rent twice.
        if (holds.lastDay < 0 || day < holds.lastDay) {
            holds.lastDay = day;
            holds.m_77762_();
        } else if (day > holds.lastDay) {
            // At most MOST_DAYS missed days are accounted, so a long gap does not pay out without
            // bound. With lastDay 10 and day 20, d runs from 17 to 19, which is three accountings.
            for (long d = Math.max(holds.lastDay, day - MOST_DAYS); d < day; d++) holds.account(level);
            holds.lastDay = day;
            holds.m_77762_();
        }
        // The upkeep check runs only while something is held. The hired-guard check below runs
        // either way.
        if (level.m_46467_() % EVERY == 0L && !holds.holds.isEmpty()) holds.check(level);
        if (level.m_46467_() % EVERY == 0L) {
            HiredGuards hired = HiredGuards.peek(level);
            if (hired != null) hired.check(level, holds);
        }
    }

    /** Tells the group, and everyone standing in the village, what became of it. */
    static void tell(ServerLevel level, long village, String group, String what) {
        Component said = Component.m_237110_("inocruise.flag." + what, VillageNames.name(level, village), nameOf(group));
        ServerLevel overworld = level.m_7654_().m_129783_();
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Only players in overworld are located in a village. Others hear only through their
            // group.
            KnownVillages.Village there = player.m_9236_() == overworld
                    ? KnownVillages.at(overworld, player.m_20183_()) : null;
            if (group.equals(groupOf(player)) || (there != null && there.id() == village)) player.m_5661_(said, false);
        }
    }

    /** Updates the hall's flag after a change of hands. */
    private static void raise(ServerLevel level, long village) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        VillageHalls halls = VillageHalls.peek(overworld);
        VillageHalls.Hall hall = halls == null ? null : halls.get(village);
        if (hall != null) {
            KnownVillages known = KnownVillages.peek(overworld);
            KnownVillages.Village there = known == null ? null : known.get(village);
            VillageFlag.keep(overworld, hall, there != null && there.dead());
        }
    }

    /**
     * Takes at most what the coffer holds, so the coffer never goes negative. A request of zero or
     * less takes nothing.
     */
    public long draw(long village, long most) {
        Hold hold = this.holds.get(village);
        if (hold == null || most <= 0L) return 0L;
        long taken = Math.min(most, hold.coffer());
        this.holds.put(village, hold.coffer(hold.coffer() - taken));
        this.m_77762_();
        return taken;
    }

    public void put(long village, Hold hold) { this.holds.put(village, hold); this.m_77762_(); }
    /**
     * Unlike fall, forget also drops the village's trust.
     */
    public void forget(long village) { this.holds.remove(village); this.trust.remove(village); this.m_77762_(); }
    public java.util.List<UUID> trusting(long village) { return java.util.List.copyOf(this.trust.getOrDefault(village, Map.of()).keySet()); }

    /**
     * A defence of a trusted hold: its loyalty rises, and the village pays thanks into
     * the coffer per head.
     */
    public void defended(ServerLevel level, long village, int people) {
        Hold hold = this.holds.get(village);
        if (hold == null || hold.rule() != Rule.TRUST) return;
        // Twelve people give 1,200 belly.
        long thanks = RAID_THANKS * people;
        this.holds.put(village, hold.loyalty(hold.loyalty() + RAID_REPELLED).coffer(hold.coffer() + thanks));
        this.m_77762_();
    }

    /** Hands the hold to a new group, keeping what its coffer holds. */
    public void conquer(ServerLevel level, long village, String group, UUID taker) {
        Hold before = this.holds.get(village);
        long day = Math.floorDiv(CruiseClock.time(level), DAY);
        // A conquest keeps the coffer but resets loyalty to AFRAID and the rule to the new group's
        // kind.
        this.holds.put(village, new Hold(group, taker, CruiseClock.time(level), before == null ? 0L : before.coffer(),
                group.startsWith(CREW) ? Rule.FEAR : Rule.TRUST, AFRAID, day));
        this.m_77762_();
        raise(level, village);
    }

    /** A raid on the hold was lost: a feared hold, or one with no loyalty left, falls;
     *  any other loses loyalty. */
    public void raidLost(ServerLevel level, long village) {
        Hold hold = this.holds.get(village);
        if (hold == null) return;
        Hold after = hold.loyalty(hold.loyalty() - RAID_LOST);
        // A feared hold falls on any lost raid, whatever its loyalty. A trusted one at 25 drops to
        // 0 after the clamp and falls too.
        if (hold.rule() == Rule.FEAR || after.loyalty() <= 0) {
            this.fall(level, village, "raided");
        } else {
            this.holds.put(village, after);
            this.m_77762_();
            tell(level, village, hold.group(), "raid.lost");
        }
    }

    /** A raid on the hold was repelled: counts as a defence, and announces it. */
    public void raidRepelled(ServerLevel level, long village, int people) {
        Hold hold = this.holds.get(village);
        if (hold == null) return;
        defended(level, village, people);
        tell(level, village, hold.group(), "raid.repelled");
    }

    /** Gives the hold back to the villagers, paying its coffer to the player as far as it fits. */
    public boolean giveBack(ServerLevel level, ServerPlayer player, long village) {
        Hold hold = this.holds.get(village);
        if (hold == null || !entitled(player, hold) || VillageHolds.sealed(level, village)) return false;
        // Only as much as the player has room for is paid. The rest of the coffer goes with the
        // hold when it falls.
        if (hold.coffer() > 0L) {
            AkumaCurrency.give(player,
                    Currency.BELLY,
                    Math.min(hold.coffer(), AkumaCurrency.getRoom(player,
                            Currency.BELLY)));
        }
        this.fall(level, village, "given_back");
        return true;
    }

    /** Whether this village is under siege. */
    public static boolean sealed(ServerLevel level, long village) {
        VillageSieges sieges = VillageSieges.peek(level);
        return sieges != null && sieges.siege(village) != null;
    }

    /** Pays out what the hold's coffer has set by, as far as the player has room for it.
     *  Nothing while a siege holds the village. */
    public long collect(ServerPlayer player, long village) {
        Hold hold = this.holds.get(village);
        if (hold == null || !entitled(player, hold) || hold.coffer() <= 0L
                || VillageHolds.sealed(player.m_284548_(), village)) return 0L;
        long handed = Math.min(hold.coffer(), AkumaCurrency.getRoom(player,
                Currency.BELLY));
        // Nothing leaves the coffer unless the payment succeeds.
        if (handed <= 0L || !AkumaCurrency.give(player,
                Currency.BELLY, handed)) return 0L;
        // Deducted only after the player has been paid.
        this.holds.put(village, hold.coffer(hold.coffer() - handed));
        this.m_77762_();
        return handed;
    }

    /** Lets a member of the hold's group take up a vacant hold. */
    public boolean inherit(ServerLevel level, ServerPlayer player, long village) {
        Hold hold = this.holds.get(village);
        // Any member of the group may take up the hold, not only a captain.
        if (hold == null || !hold.vacant() || !hold.group().equals(groupOf(player))) return false;
        this.holds.put(village, hold.taker(player.m_20148_()));
        this.m_77762_();
        player.m_5661_(Component.m_237110_("inocruise.flag.inherited", VillageNames.name(level, village)), false);
        return true;
    }

    /** Strikes a hold for the ways it can end. */
    public void fall(ServerLevel level, long village, String why) {
        // Removing first makes a repeated fall do nothing.
        Hold hold = this.holds.remove(village);
        if (hold == null) return;
        this.m_77762_();
        // Settling in is skipped for dead villages.
        if (!"dead".equals(why) && VillageHalls.occupied(level, village))
            VillageAssaults.of(level).settleIn(level, village);
        // The flag is raised after removal, so it shows the village unheld.
        raise(level, village);
        tell(level, village, hold.group(), "fallen." + why);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag held = new ListTag();
        for (Map.Entry<Long, Hold> entry : this.holds.entrySet()) {
            Hold hold = entry.getValue();
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", entry.getKey());
            one.m_128359_("Group", hold.group());
            one.m_128362_("Taker", hold.taker());
            one.m_128356_("Since", hold.since());
            one.m_128356_("Coffer", hold.coffer());
            one.m_128359_("Rule", hold.rule().name());
            one.m_128405_("Loyalty", hold.loyalty());
            one.m_128356_("Threatened", hold.threatened());
            held.add(one);
        }
        tag.m_128365_("Holds", held);
        ListTag trusts = new ListTag();
        for (Map.Entry<Long, Map<UUID, Integer>> entry : this.trust.entrySet()) {
            for (Map.Entry<UUID, Integer> one : entry.getValue().entrySet()) {
                CompoundTag row = new CompoundTag();
                row.m_128356_("Village", entry.getKey());
                row.m_128362_("Player", one.getKey());
                row.m_128405_("Trust", one.getValue());
                trusts.add(row);
            }
        }
        tag.m_128365_("Trust", trusts);
        tag.m_128356_("LastDay", this.lastDay);
        return tag;
    }

    public static VillageHolds load(CompoundTag tag) {
        VillageHolds holds = new VillageHolds();
        // 10 is the NBT compound type, so only compound rows are read.
        ListTag held = tag.m_128437_("Holds", 10);
        for (int i = 0; i < held.size(); i++) {
            CompoundTag one = held.m_128728_(i);
            // Rows without a taker or group are dropped.
            if (!one.m_128403_("Taker") || one.m_128461_("Group").isEmpty()) continue;
            // Any rule other than FEAR loads as TRUST.
            Rule rule = Rule.FEAR.name().equals(one.m_128461_("Rule")) ? Rule.FEAR : Rule.TRUST;
            holds.holds.put(one.m_128454_("Village"), new Hold(one.m_128461_("Group"),
                    one.m_128342_("Taker"), one.m_128454_("Since"), Math.max(0L, one.m_128454_("Coffer")),
                    rule, Math.max(1, Math.min(LOYAL, one.m_128451_("Loyalty"))),
                    one.m_128454_("Threatened")));
        }
        ListTag trusts = tag.m_128437_("Trust", 10);
        for (int i = 0; i < trusts.size(); i++) {
            CompoundTag row = trusts.m_128728_(i);
            if (row.m_128403_("Player")) {
                holds.trust.computeIfAbsent(row.m_128454_("Village"), id -> new HashMap<>())
                        .put(row.m_128342_("Player"), row.m_128451_("Trust"));
            }
        }
        // A missing LastDay loads as unset, so the first tick only records the day.
        holds.lastDay = tag.m_128441_("LastDay") ? tag.m_128454_("LastDay") : -1L;
        return holds;
    }
}
