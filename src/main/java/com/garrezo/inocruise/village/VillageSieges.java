package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The sieges groups declare against villages held by other groups, and the waits that follow them. A declared
 * siege begins at a later dusk while defenders are online; the assailants take the village by holding its square
 * unopposed long enough, and are repelled when time runs out or none of them is left to fight.
 */
@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageSieges extends SavedData {

    /** Ticks the assailants must hold the square, unopposed, to take the village. */
    public static final int HOLD = 20 * 60;
    /** Ticks a siege lasts from the moment it begins; a siege not won by then is repelled. */
    public static final int LASTS = 20 * 60 * 5;
    /** Days a village cannot be besieged again after it is taken or defended. */
    public static final int SPARED = 5;
    /** Days a group must wait before besieging a village again after being repelled or calling off. */
    public static final int BARRED = 3;
    /** How many times a siege may be put off for want of defenders before the village is forfeit. */
    public static final int PUT_OFFS = 7;
    /** Horizontal reach of the square, in blocks, around its centre block. */
    public static final int ON_SQUARE = 9;
    /** How high above the square a player may stand and still be on it. */
    public static final int HIGH = 3;
    /** How far below it. */
    public static final int LOW = 2;
    /** Guards owed for each assailant nearby beyond the defenders nearby. */
    public static final int PER_GAP = 2;
    /** The most guards a single siege calls, however lopsided the sides. */
    public static final int MOST_GUARDS = 12;
    /** Ticks between siege checks. */
    public static final int EVERY = 20;
    /** Persistent-data key marking a mob as a guard of a siege; holds the village id. */
    public static final String GUARD = "inocruise_guard";

    private static final String NAME = "inocruise_village_sieges";

    /**
     * The data is kept in the overworld's storage whatever level is passed. Of creates it, while
     * peek returns null when none exists yet.
     */
    public static VillageSieges of(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(VillageSieges::load, VillageSieges::new, NAME);
    }

    @Nullable
    public static VillageSieges peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164858_(VillageSieges::load, NAME);
    }

    /**
     * The day whose dusk a siege declared at {@code dayTime} begins at: the next day, or the day after that
     * when declared after this day's dusk.
     */
    public static long dueDay(long dayTime) {
        long next = Math.floorDiv(dayTime + CruiseClock.DAY, CruiseClock.DAY);
        // Example: dayTime 30000 is day 1 at 6000, before dusk, so the siege is due on day 2. At
        // 37000, which is 13000 into day 1, it is due on day 3. Exactly 12000 still counts as
        // before dusk. floorDiv and floorMod keep negative times on the right day.
        return Math.floorMod(dayTime + CruiseClock.DAY, CruiseClock.DAY) <= 12000L ? next : next + 1L;
    }

    /**
     * What a siege's due dusk calls for: it begins while defenders are online, is put off otherwise, and the
     * village is forfeit once it has been put off too often.
     */
    public enum Step { NOTHING, BEGIN, PUT_OFF, FORFEIT }

    public static Step step(Siege siege, long day, long dayTime, boolean defenders) {
        // Once the due day has passed, a pending siege steps at any hour, not only after dusk.
        if (siege.raging() || day < siege.day() || (day == siege.day() && dayTime < 12000L)) {
            return Step.NOTHING;
        }
        if (defenders) {
            return Step.BEGIN;
        }
        // putOff counts earlier put-offs, so six are allowed. The seventh due dusk without
        // defenders forfeits the village.
        return siege.putOff() + 1 >= PUT_OFFS ? Step.FORFEIT : Step.PUT_OFF;
    }

    /**
     * A siege. {@code day} is the day at whose dusk it begins; {@code began} is the game tick it began at
     * (negative until it does). {@code out} are the players of either side who fell during it and take no
     * further part.
     */
    public record Siege(String group, UUID declarer, long day, int putOff, long began, int held,
                        int guards, Set<UUID> out) {

        public boolean raging() {
            // Began is -1 until the siege begins, and tick 0 already counts as begun.
            return began >= 0;
        }
    }

    /** Why a group may not declare a siege. */
    public enum Refusal {
        NONE, NO_HALL, DEAD, NOT_HELD, OWN, NO_GROUP, NOT_CAPTAIN, DECLARED, ELSEWHERE, RAIDED, SPARED, TOO_SOON, NO_PVP
    }

    /**
     * Map order is insertion order, and replacing a siege keeps its place, so checks and login
     * messages follow declaration order.
     */
    private final Map<Long, Siege> sieges = new LinkedHashMap<>();
    /** The day until which each village cannot be besieged. */
    private final Map<Long, Long> spared = new HashMap<>();
    /** Per village, the day until which each group may not besiege it again. */
    private final Map<Long, Map<String, Long>> barred = new HashMap<>();
    /** Boss bars of raging sieges; not saved. */
    private final Map<Long, ServerBossEvent> bars = new HashMap<>();

    /** Whether the player's group may lay siege to this village; announces nothing. */
    public Refusal mayDeclare(ServerLevel level, ServerPlayer player, long id) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        VillageHalls halls = VillageHalls.peek(overworld);
        if (halls == null || halls.get(id) == null) {
            return Refusal.NO_HALL;
        }
        KnownVillages known = KnownVillages.peek(overworld);
        KnownVillages.Village village = known == null ? null : known.get(id);
        // A village unknown to KnownVillages is not refused here, but tick voids its siege.
        if (village != null && village.dead()) {
            return Refusal.DEAD;
        }
        VillageHolds holds = VillageHolds.peek(overworld);
        VillageHolds.Hold hold = holds == null ? null : holds.hold(id);
        if (hold == null) {
            return Refusal.NOT_HELD;
        }
        String group = VillageHolds.groupOf(player);
        if (group == null) {
            return Refusal.NO_GROUP;
        }
        return mayDeclare(overworld, group, VillageHolds.captain(player), id, hold,
                Math.floorDiv(CruiseClock.time(overworld), CruiseClock.DAY),
                overworld.m_7654_().m_129799_());
    }

    public Refusal mayDeclare(ServerLevel level, String group, boolean captain, long id,
                              VillageHolds.Hold hold, long day, boolean pvp) {
        if (group.equals(hold.group())) {
            return Refusal.OWN;
        }
        // In a "crew:" group only the captain may declare; other groups need no rank.
        if (group.startsWith("crew:") && !captain) {
            return Refusal.NOT_CAPTAIN;
        }
        if (sieges.containsKey(id)) {
            return Refusal.DECLARED;
        }
        // A group lays at most one siege at a time, pending or raging.
        for (Siege other : sieges.values()) {
            if (other.group().equals(group)) {
                return Refusal.ELSEWHERE;
            }
        }
        VillageRaids raids = VillageRaids.peek(level);
        if (raids != null && raids.raid(id) != null && raids.raid(id).raging()) {
            return Refusal.RAIDED;
        }
        // The checks run in this order, so a spared village reports SPARED even when the group is
        // also barred.
        return !pvp ? Refusal.NO_PVP
                : spared(id, day) > 0 ? Refusal.SPARED
                : waits(id, group, day) > 0 ? Refusal.TOO_SOON : Refusal.NONE;
    }

    /** Declares a siege on the village if allowed, and announces it. */
    public Refusal declare(ServerLevel level, ServerPlayer player, long id) {
        Refusal refusal = mayDeclare(level, player, id);
        if (refusal != Refusal.NONE) {
            return refusal;
        }
        ServerLevel overworld = level.m_7654_().m_129783_();
        String group = VillageHolds.groupOf(player);
        Siege siege = new Siege(group, player.m_20148_(),
                dueDay(CruiseClock.time(overworld)), 0, -1L, 0, 0, Set.of());
        sieges.put(id, siege);
        m_77762_();
        say(overworld, id, siege, "declared");
        return Refusal.NONE;
    }

    /** Whether this player may call off their group's siege before it begins. */
    public boolean mayCallOff(ServerPlayer player, long id) {
        Siege siege = sieges.get(id);
        String group = VillageHolds.groupOf(player);
        // A null group makes equals false before startsWith is reached.
        return siege != null && !siege.raging() && siege.group().equals(group)
                && (!group.startsWith("crew:") || VillageHolds.captain(player));
    }

    /**
     * Calls off a siege that has not begun. The group is then barred from besieging the village again for
     * {@link #BARRED} days.
     */
    public boolean callOff(ServerLevel level, ServerPlayer player, long id) {
        if (!mayCallOff(player, id)) {
            return false;
        }
        ServerLevel overworld = level.m_7654_().m_129783_();
        Siege siege = sieges.remove(id);
        // Calling off bars only this group from this village; the village itself is not spared.
        barred.computeIfAbsent(id, v -> new HashMap<>())
                .put(siege.group(), Math.floorDiv(CruiseClock.time(overworld), CruiseClock.DAY) + BARRED);
        m_77762_();
        say(overworld, id, siege, "called_off");
        return true;
    }

    /** The siege laid against this village, if any. */
    @Nullable
    public Siege siege(long id) {
        return sieges.get(id);
    }

    public boolean raging(long id) {
        Siege siege = sieges.get(id);
        return siege != null && siege.raging();
    }

    public boolean any() {
        return !sieges.isEmpty();
    }

    /** Days until this village may be besieged again; 0 when it may now. */
    public long spared(long id, long day) {
        // The map holds the day until which the village is spared, and on that day itself this
        // gives 0. Example: taken on day 10, the village is spared until 15, with 3 days left on
        // day 12.
        return Math.max(0, spared.getOrDefault(id, 0L) - day);
    }

    /** Days until this group may lay siege to the village again; 0 when it may now. */
    public long waits(long id, String group, long day) {
        return Math.max(0, barred.getOrDefault(id, Map.of()).getOrDefault(group, 0L) - day);
    }

    /** Whether a position lies on the village square. */
    public static boolean onSquare(double x, double y, double z, BlockPos square) {
        // The square spans 9.5 blocks each way from the middle of its block, 19 blocks across. It
        // runs from 2 below the block's y to 3 above it.
        return Math.abs(x - (square.m_123341_() + 0.5D)) <= ON_SQUARE + 0.5D
                && Math.abs(z - (square.m_123343_() + 0.5D)) <= ON_SQUARE + 0.5D
                && y - square.m_123342_() <= HIGH && square.m_123342_() - y <= LOW;
    }

    public static boolean takesPart(Player player, Siege siege) {
        return player.m_6084_() && !player.m_5833_() && !player.m_7500_()
                && !siege.out().contains(player.m_20148_());
    }

    /**
     * How many players of each side taking part are on the square and nearby, and whether any assailant who
     * has not fallen is still online.
     */
    public record Count(int assailantsOn, int defendersOn, int assailantsThere, int defendersThere, boolean assailantsLeft) {}

    public static Count count(Collection<? extends Player> players, Siege siege, VillageHolds.Hold hold, BlockPos square) {
        int assailantsOn = 0;
        int defendersOn = 0;
        int assailantsThere = 0;
        int defendersThere = 0;
        boolean left = false;
        for (Player player : players) {
            String group = VillageHolds.groupOf(player);
            boolean assailant = siege.group().equals(group);
            if (!assailant && !hold.group().equals(group)) {
                continue;
            }
            // This is set before the takesPart check, so any online assailant who has not fallen
            // keeps the siege going, even one who fails that check.
            left |= assailant && !siege.out().contains(player.m_20148_());
            if (!takesPart(player, siege)) {
                continue;
            }
            // Nearby means within 96 blocks horizontally of the square block's corner, at any
            // height, in the overworld.
            boolean overworld = player.m_9236_().m_46472_() == Level.f_46428_;
            boolean there = overworld && (player.m_20185_() - square.m_123341_()) * (player.m_20185_() - square.m_123341_())
                    + (player.m_20189_() - square.m_123343_()) * (player.m_20189_() - square.m_123343_()) <= 96.0D * 96.0D;
            boolean on = overworld && onSquare(player.m_20185_(), player.m_20186_(), player.m_20189_(), square);
            if (assailant) {
                assailantsOn += on ? 1 : 0;
                assailantsThere += there ? 1 : 0;
            } else {
                defendersOn += on ? 1 : 0;
                defendersThere += there ? 1 : 0;
            }
        }
        return new Count(assailantsOn, defendersOn, assailantsThere, defendersThere, left);
    }

    public static int held(int held, Count count) {
        // Held rises by EVERY at each check, so it counts ticks, and HOLD = 1200 needs 60 unbroken
        // checks. A defender on the square, or no assailant on it, resets it to 0 rather than
        // pausing it.
        return count.assailantsOn() > 0 && count.defendersOn() == 0 ? held + EVERY : 0;
    }

    /**
     * How many guards the defence should have: {@link #PER_GAP} for each assailant nearby beyond the defenders
     * nearby, up to {@link #MOST_GUARDS}.
     */
    public static int owed(Count count) {
        // Example: 5 assailants nearby against 1 defender give 2 × 4 = 8 guards. A gap of 6 or
        // more gives the cap of 12.
        return Math.min(MOST_GUARDS, PER_GAP * Math.max(0, count.assailantsThere() - count.defendersThere()));
    }

    /** The fighters the holders send: every fourth a brute, the rest grunts. */
    public static List<String> reinforcements(String holders, int count) {
        String side = "marines".equals(holders) ? "marine"
                : "revolutionaries".equals(holders) ? "inocruise:revolutionary" : "pirate";
        List<String> fighters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Indexes 3, 7 and 11 are brutes. Five fighters come as grunt, grunt, grunt, brute,
            // grunt. The index restarts with each call, so the pattern runs per batch.
            fighters.add(side + (i % 4 == 3 ? "_brute" : "_grunt"));
        }
        return fighters;
    }

    /* ---------- the reckoning ---------- */

    @SubscribeEvent
    public static void onTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level
                && level.m_46472_() == Level.f_46428_ && level.m_46467_() % EVERY == 0) {
            // Peek is used so a world without sieges never creates the data.
            VillageSieges sieges = peek(level);
            if (sieges != null && sieges.any()) {
                sieges.tick(level);
            }
        }
    }

    public void tick(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        tick(overworld, overworld.m_46467_(), overworld.m_7654_().m_6846_().m_11314_());
    }

    public void tick(ServerLevel level, long now, Collection<ServerPlayer> players) {
        VillageHolds holds = VillageHolds.of(level);
        long day = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        long dayTime = Math.floorMod(CruiseClock.time(level), CruiseClock.DAY);
        // This iterates a copy because end removes entries from sieges during the loop.
        for (Map.Entry<Long, Siege> entry : new ArrayList<>(sieges.entrySet())) {
            long id = entry.getKey();
            Siege siege = entry.getValue();
            VillageHolds.Hold hold = holds.hold(id);
            KnownVillages.Village village = KnownVillages.peek(level) == null ? null
                    : KnownVillages.peek(level).get(id);
            // A siege is void once no one holds the village, the village is unknown or dead, the
            // assailants already hold it, or its crew no longer exists. The holders were read
            // before end, so the message still names them.
            if (hold == null || village == null || village.dead()
                    || hold.group().equals(siege.group())
                    || siege.group().startsWith("crew:")
                            && VillageHolds.crewNamed(siege.group()) == null) {
                end(level, id);
                say(level, id, siege, hold == null ? null : hold.group(), "void");
                continue;
            }
            if (siege.raging()) {
                rage(level, holds, id, siege, hold, village, now, players);
                continue;
            }
            boolean defenders = false;
            // Any online player of the holding group counts, wherever they are.
            for (ServerPlayer player : players) {
                defenders |= hold.group().equals(VillageHolds.groupOf(player));
            }
            switch (step(siege, day, dayTime, defenders)) {
                case BEGIN -> {
                    Siege raging = new Siege(siege.group(), siege.declarer(), siege.day(),
                            siege.putOff(), now, 0, 0, Set.of());
                    sieges.put(id, raging);
                    m_77762_();
                    // This is announced with the pending siege; line reads only its group and day.
                    say(level, id, siege, "begun");
                }
                case PUT_OFF -> {
                    // The new due day counts from today, not from the old due day, so dusks that
                    // were skipped are not owed again.
                    Siege put = new Siege(siege.group(), siege.declarer(), day + 1L,
                            siege.putOff() + 1, -1L, 0, 0, Set.of());
                    sieges.put(id, put);
                    m_77762_();
                    say(level, id, put, "put_off");
                }
                case FORFEIT -> {
                    end(level, id);
                    // A forfeit hands the village to the declaring group and spares it, just as a
                    // win does.
                    spared.put(id, day + SPARED);
                    holds.conquer(level, id, siege.group(), siege.declarer());
                    say(level, id, siege, hold.group(), "forfeit");
                }
                default -> {
                }
            }
        }
    }

    private void rage(ServerLevel level, VillageHolds holds, long id, Siege siege,
                      VillageHolds.Hold hold, KnownVillages.Village village,
                      long now, Collection<ServerPlayer> players) {
        long day = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        Count count = count(players, siege, hold, village.square());
        int held = held(siege.held(), count);
        if (held >= HOLD) {
            end(level, id);
            spared.put(id, day + SPARED);
            holds.conquer(level, id, siege.group(), siege.declarer());
            say(level, id, siege, hold.group(), "won");
            return;
        }
        // The win check runs first, so a square held through the last check still wins when time
        // runs out. Running out of assailants ends a siege early only once somebody has fallen.
        // Assailants who merely log off leave it raging until LASTS.
        if (now - siege.began() >= LASTS || !count.assailantsLeft() && !siege.out().isEmpty()) {
            end(level, id);
            spared.put(id, day + SPARED);
            barred.computeIfAbsent(id, v -> new HashMap<>()).put(siege.group(), day + BARRED);
            // At least 1 is passed, even for a village with no people.
            holds.defended(level, id, Math.max(1, village.people()));
            say(level, id, siege, hold.group(), "repelled");
            return;
        }
        int guards = siege.guards();
        int owed = owed(count);
        // Guards records how many were called, not how many still live, and it only grows. Lost
        // guards are replaced only when the gap widens further. When these conditions fail, guards
        // stays unchanged, and the shortfall is called at a later check.
        if (owed > guards && level.m_46791_() != Difficulty.PEACEFUL && level.m_46749_(village.square())) {
            VillageRaids.arrive(level, id, reinforcements(hold.group(), owed - guards),
                    village, VillageRaids.landing(level, village));
            guards = owed;
        }
        // Every raider at the village becomes a guard of this siege and is sent to the square.
        for (Mob guard : VillageRaids.raiders(level, id, village)) {
            guard.getPersistentData().m_128356_(GUARD, id);
            VillageRaids.march(guard, village);
        }
        Siege after = new Siege(siege.group(), siege.declarer(), siege.day(),
                siege.putOff(), siege.began(), held, guards, siege.out());
        // Record equality covers the out set too, so the data is marked changed only when some
        // field moved.
        if (!after.equals(siege)) {
            sieges.put(id, after);
            m_77762_();
        }
        show(level, id, after, hold.group(), now);
    }

    /** A player of either side who dies at a raging siege takes no further part in it. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_() instanceof ServerLevel level
                && level.m_46472_() == Level.f_46428_) {
            VillageSieges sieges = peek(level);
            if (sieges != null && sieges.any()) {
                sieges.fell(level, player);
            }
        }
    }

    public void fell(ServerLevel level, ServerPlayer player) {
        String group = VillageHolds.groupOf(player);
        VillageHolds holds = VillageHolds.peek(level);
        KnownVillages villages = KnownVillages.peek(level);
        if (group == null || holds == null || villages == null) {
            return;
        }
        for (Map.Entry<Long, Siege> entry : new ArrayList<>(sieges.entrySet())) {
            Siege siege = entry.getValue();
            VillageHolds.Hold hold = holds.hold(entry.getKey());
            KnownVillages.Village village = villages.get(entry.getKey());
            // Only raging sieges where the player is on either side and at the village take the
            // player out. A defender may be out of several sieges at once.
            if (!siege.raging() || hold == null || village == null
                    || !group.equals(siege.group()) && !group.equals(hold.group())
                    || !VillageAssaults.there(level, player, village)) {
                continue;
            }
            Set<UUID> out = new HashSet<>(siege.out());
            // Add returns false for a player who is already out, so a second death sends no second
            // message.
            if (out.add(player.m_20148_())) {
                sieges.put(entry.getKey(), new Siege(siege.group(), siege.declarer(), siege.day(),
                        siege.putOff(), siege.began(), siege.held(), siege.guards(), Set.copyOf(out)));
                m_77762_();
                player.m_5661_(Component.m_237110_("inocruise.flag.siege.out",
                        VillageNames.name(level, entry.getKey())), false);
            }
        }
    }

    private void end(ServerLevel level, long id) {
        // This leaves spared and barred alone; callers set those themselves.
        sieges.remove(id);
        ServerBossEvent bar = bars.remove(id);
        if (bar != null) {
            bar.m_7706_();
        }
        VillageRaids.dismiss(level, id);
        m_77762_();
    }

    /** Drops everything kept about the village. */
    public void forget(long id) {
        ServerBossEvent bar = bars.remove(id);
        if (bar != null) {
            bar.m_7706_();
        }
        // The non-short-circuit | clears all three maps even when an earlier one held the village.
        // Unlike end, this calls no raiders away.
        if (sieges.remove(id) != null | spared.remove(id) != null | barred.remove(id) != null) {
            m_77762_();
        }
    }

    @Nullable
    public ServerBossEvent bar(long id) {
        return bars.get(id);
    }

    private void show(ServerLevel level, long id, Siege siege, String holders, long now) {
        // Bars are not saved, so one is created on the first check of a raging siege, including
        // after a restart.
        ServerBossEvent bar = bars.computeIfAbsent(id, v -> new ServerBossEvent(
                Component.m_237119_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS));
        bar.m_6456_(Component.m_237110_("inocruise.flag.siege.bar",
                VillageNames.name(level, id), siege.held() / 20, HOLD / 20));
        // This is the share of LASTS still left. Example: 1500 ticks after the start the bar shows
        // 1 - 1500/6000 = 0.75. The clamp keeps a late check within 0 to 1.
        bar.m_142711_(Mth.m_14036_(1.0F - (now - siege.began()) / (float) LASTS, 0.0F, 1.0F));
        Set<ServerPlayer> theirs = new HashSet<>();
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            String group = VillageHolds.groupOf(player);
            if (siege.group().equals(group) || holders.equals(group)) {
                theirs.add(player);
            }
        }
        // The viewers are copied because removing one changes that collection. Players no longer
        // on either side lose the bar.
        for (ServerPlayer seen : new ArrayList<>(bar.m_8324_())) {
            if (!theirs.contains(seen)) {
                bar.m_6539_(seen);
            }
        }
        theirs.forEach(bar::m_6543_);
    }

    private void say(ServerLevel level, long id, Siege siege, String what) {
        VillageHolds holds = VillageHolds.peek(level);
        VillageHolds.Hold hold = holds == null ? null : holds.hold(id);
        say(level, id, siege, hold == null ? null : hold.group(), what);
    }

    private static void say(ServerLevel level, long id, Siege siege, @Nullable String holders, String what) {
        Component said = line(level, id, siege, holders, what);
        ServerLevel overworld = level.m_7654_().m_129783_();
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            String group = VillageHolds.groupOf(player);
            KnownVillages.Village village = player.m_9236_() == overworld
                    ? KnownVillages.at(overworld, player.m_20183_()) : null;
            // Besides both sides, anyone standing in the village in the overworld hears it.
            if (siege.group().equals(group) || holders != null && holders.equals(group)
                    || village != null && village.id() == id) {
                player.m_5661_(said, false);
            }
        }
    }

    /**
     * The message for a siege event. {@code holders} may be null when no one holds the village any more.
     */
    static Component line(ServerLevel level, long id, Siege siege, @Nullable String holders, String what) {
        long day = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        long dayTime = Math.floorMod(CruiseClock.time(level), CruiseClock.DAY);
        // Today's dusk is counted while it is still ahead. On day 4 before dusk, a siege due on
        // day 5 shows 2, and after dusk it shows 1. The result never drops below 1, even after the
        // due dusk has passed.
        long dusks = Math.max(1, siege.day() - day + (dayTime < 12000L ? 1 : 0));
        return Component.m_237110_("inocruise.flag.siege." + what,
                VillageNames.name(level, id), VillageHolds.nameOf(siege.group()),
                holders == null ? Component.m_237119_() : VillageHolds.nameOf(holders), dusks);
    }

    /** Dusks until the village's siege begins: {@code 0} while it rages; {@code -1} when there is none. */
    public int due(ServerLevel level, long id) {
        Siege siege = sieges.get(id);
        if (siege == null) {
            return -1;
        }
        if (siege.raging()) {
            return 0;
        }
        long day = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        long dayTime = Math.floorMod(CruiseClock.time(level), CruiseClock.DAY);
        return (int) Math.max(1, siege.day() - day + (dayTime < 12000L ? 1 : 0));
    }

    /* ---------- the pact ---------- */

    /**
     * Whether a siege guard should fight the target. {@code true}: the target is an assailant taking part in
     * the guard's own raging siege; {@code false}: any other player; {@code null}: the fighter is no guard or
     * the target no player.
     */
    @Nullable
    public static Boolean guards(LivingEntity fighter, LivingEntity target) {
        if (fighter == null || !(target instanceof Player player)
                || !fighter.getPersistentData().m_128441_(GUARD)
                || !(fighter.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        VillageSieges sieges = peek(level);
        Siege siege = sieges == null ? null : sieges.sieges.get(fighter.getPersistentData().m_128454_(GUARD));
        // A guard whose siege has ended or not begun yields false, so it leaves every player
        // alone. Defenders and players of other groups are never targets.
        return siege != null && siege.raging() && siege.group().equals(VillageHolds.groupOf(player)) && takesPart(player, siege);
    }

    /** Tells a player logging in about every siege their group lays or faces. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerLevel level = player.f_8924_.m_129783_();
            VillageSieges sieges = peek(level);
            VillageHolds holds = VillageHolds.peek(level);
            String group = VillageHolds.groupOf(player);
            if (sieges == null || holds == null || group == null) {
                return;
            }
            for (Map.Entry<Long, Siege> entry : sieges.sieges.entrySet()) {
                VillageHolds.Hold hold = holds.hold(entry.getKey());
                if (hold != null && (group.equals(entry.getValue().group()) || group.equals(hold.group()))) {
                    player.m_5661_(line(level, entry.getKey(), entry.getValue(),
                            hold.group(), entry.getValue().raging() ? "begun" : "pending"), false);
                }
            }
        }
    }

    /**
     * This replaces any siege on the village without the declare checks.
     */
    public void put(long id, Siege siege) {
        sieges.put(id, siege);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Siege> entry : sieges.entrySet()) {
            Siege siege = entry.getValue();
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", entry.getKey());
            one.m_128359_("Group", siege.group());
            one.m_128362_("Declarer", siege.declarer());
            one.m_128356_("Day", siege.day());
            one.m_128405_("PutOff", siege.putOff());
            one.m_128356_("Began", siege.began());
            one.m_128405_("Held", siege.held());
            one.m_128405_("Guards", siege.guards());
            ListTag out = new ListTag();
            siege.out().forEach(id -> out.add(NbtUtils.m_129226_(id)));
            one.m_128365_("Out", out);
            list.add(one);
        }
        tag.m_128365_("Sieges", list);
        ListTag spared = new ListTag();
        for (Map.Entry<Long, Long> entry : this.spared.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", entry.getKey());
            one.m_128356_("Until", entry.getValue());
            spared.add(one);
        }
        tag.m_128365_("Spared", spared);
        ListTag barred = new ListTag();
        // Barred is flattened to one entry per village and group.
        for (Map.Entry<Long, Map<String, Long>> entry : this.barred.entrySet()) {
            for (Map.Entry<String, Long> group : entry.getValue().entrySet()) {
                CompoundTag one = new CompoundTag();
                one.m_128356_("Village", entry.getKey());
                one.m_128359_("Group", group.getKey());
                one.m_128356_("Until", group.getValue());
                barred.add(one);
            }
        }
        tag.m_128365_("Barred", barred);
        return tag;
    }

    public static VillageSieges load(CompoundTag tag) {
        VillageSieges sieges = new VillageSieges();
        ListTag list = tag.m_128437_("Sieges", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            Set<UUID> out = new HashSet<>();
            // Type 11 is the int-array tag that UUIDs are written as; 10 is compound.
            for (Tag id : one.m_128437_("Out", 11)) {
                out.add(NbtUtils.m_129233_(id));
            }
            // A Began of -1 round-trips, so a pending siege stays pending, and held and guards
            // resume where they were.
            sieges.sieges.put(one.m_128454_("Village"), new Siege(one.m_128461_("Group"),
                    one.m_128342_("Declarer"), one.m_128454_("Day"), one.m_128451_("PutOff"),
                    one.m_128454_("Began"), one.m_128451_("Held"), one.m_128451_("Guards"), Set.copyOf(out)));
        }
        ListTag spared = tag.m_128437_("Spared", 10);
        for (int i = 0; i < spared.size(); i++) {
            sieges.spared.put(spared.m_128728_(i).m_128454_("Village"), spared.m_128728_(i).m_128454_("Until"));
        }
        ListTag barred = tag.m_128437_("Barred", 10);
        for (int i = 0; i < barred.size(); i++) {
            CompoundTag one = barred.m_128728_(i);
            sieges.barred.computeIfAbsent(one.m_128454_("Village"), v -> new HashMap<>())
                    .put(one.m_128461_("Group"), one.m_128454_("Until"));
        }
        return sieges;
    }
}
