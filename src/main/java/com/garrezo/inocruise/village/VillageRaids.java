/*
 * Plans, announces, runs and ends raids on villages held by a player group, and keeps one record
 * per village in level saved data. A world-tick handler calls tick every EVERY ticks in one
 * dimension. tick gives each newly held village a due day, drops records for villages no longer
 * held, and moves each planned raid on through step. While a raid rages, rage spawns raiders
 * tagged with MARK once the village square is loaded, steers them with the March goal, and shows a
 * boss bar to the holding group. onLeave counts raiders down through gone, and onBeaten tallies
 * civilian kills in HELPED. A raid ends when none are left (repelled, civilians paid) or after
 * LASTS ticks (lost), and a new due day is then drawn.
 */
package com.garrezo.inocruise.village;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.util.CruiseClock;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;

@Mod.EventBusSubscriber(modid = "inocruise", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VillageRaids extends SavedData {
    /**
     * SOONEST and LATEST bound the days from a hold's start to its first raid; RETAKE_SOONEST and
     * RETAKE_LATEST are used instead when VillageHalls reports the village occupied.
     */
    public static final int SOONEST = 20;
    public static final int LATEST = 30;
    public static final int RETAKE_SOONEST = 5;
    public static final int RETAKE_LATEST = 10;
    /**
     * Raid length in world ticks, counted from Raid.began.
     */
    public static final int LASTS = 6000;
    /**
     * Time of day, on the CruiseClock day, from which an announced raid may begin on its own day.
     */
    public static final long DUSK = 12000;
    /**
     * Blocks beyond a gate, or beyond the village box, where raiders land.
     */
    public static final int EDGE = 10;
    /**
     * Persistent-data key on each raider; its long value is the village id the raider belongs to.
     */
    public static final String MARK = "inocruise_raid";
    
    /**
     * Belly paid per civilian kill, capped by what the player can hold and what the hold can pay.
     */
    public static final long CIVILIAN_THANKS = 50L;
    /**
     * Civilian kills per village and per player, filled by onBeaten and taken by rage when a raid
     * is repelled; it is static, not saved, and shared by every level.
     */
    private static final Map<Long, Map<UUID, Integer>> HELPED = new ConcurrentHashMap<>();

    /**
     * Once this few raiders are left, each one gets an effect on every pass.
     */
    public static final int LAST_ONES = 3;
    
    /**
     * Ticks between runs of the tick handler; it also paces March's repathing and the length of
     * the last-raiders effect.
     */
    private static final int EVERY = 20;

    private static final String NAME = "inocruise_village_raids";

    public enum Step {NOTHING, ANNOUNCE, BEGIN, PUT_OFF}
    
    /**
     * due and day are CruiseClock day numbers; day is -1 until the raid is announced. began is the
     * world tick it started, -1 while only planned. left is raiders still alive, -1 until they
     * arrive.
     */
    public record Raid(long due, long day, long began, int left) {
        public boolean raging() {return began >= 0;}
    }

    /**
     * One record per held village; insertion order sets the order in which tick walks them.
     */
    private final Map<Long, Raid> raids = new LinkedHashMap<>();
    /**
     * Boss bars of raging raids; not saved, show rebuilds them when needed.
     */
    private final Map<Long, ServerBossEvent> bars = new HashMap<>();
    /**
     * Offset of the outer samples in even, so it checks a 3 by 3 grid of columns 5 blocks apart.
     */
    private static final int EVEN_REACH = 5;

    /**
     * Gets or creates the data under NAME; use peek where a missing record should not create one.
     */
    public static VillageRaids of(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(VillageRaids::load, VillageRaids::new, NAME);
    }

    /**
     * Returns null when no data has been stored under NAME yet.
     */
    @Nullable
    public static VillageRaids peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164858_(VillageRaids::load, NAME);
    }

    /**
     * Draws 20 to 30 days after from, seeded by village and from, so the same inputs always give
     * the same day; from day 100 gives 120 to 130.
     */
    public static long dueAfter(long village, long from) {
        return from + SOONEST + RandomSource.m_216335_(village * 31 + from).m_188503_(LATEST - SOONEST + 1);
    }
    
    /**
     * Same seeding as dueAfter, but 5 to 10 days out.
     */
    public static long dueSoonAfter(long village, long from) {
        return from + RETAKE_SOONEST + RandomSource.m_216335_(village * 31 + from).m_188503_(RETAKE_LATEST - RETAKE_SOONEST + 1);
    }

    /**
     * Returns grunts, brutes and captains: 24 people give {8, 3, 1}; 5 people give {3, 1, 0}, so
     * at least three grunts and one brute always come.
     */
    public static int[] troop(int people) {
        return new int[] {Math.max(3, people / 3), Math.max(1, people / 8), people >= 10 ? 1 : 0};
    }

    /**
     * Raiders come from the other side: the "marines" group is raided by pirates, any other group
     * by marines.
     */
    public static String side(String group) {
        return "marines".equals(group) ? "pirate" : "marine";
    }

    /**
     * Only planned raids move: at day >= due-1 with a defender online it is announced for the next
     * day. From that day at DUSK, or any later day, it begins if defended, else it is put off;
     * with due 25 and day 24 the raid is announced for day 25.
     */
    public static Step step(Raid raid, long day, long time, boolean defender) {
        if (raid.raging()) return Step.NOTHING;
        if (raid.day() < 0) return day >= raid.due() - 1 && defender ? Step.ANNOUNCE : Step.NOTHING;
        // Nothing yet before the announced day, or on that day before DUSK.
        if (day <= raid.day() && (day != raid.day() || time < DUSK)) return Step.NOTHING;
        return defender ? Step.BEGIN : Step.PUT_OFF;
    }

    @Nullable
    public Raid raid(long village) {
        return this.raids.get(village);
    }

    /**
     * Uses the world tick count as now, the clock that began and LASTS are measured on.
     */
    public void tick(ServerLevel level) {
        tick(level, level.m_46467_());
    }
    
    /**
     * Reports whether a raid, assault or siege is running on the village that contains at.
     */
    public static boolean raging(ServerLevel level, BlockPos at) {
        VillageRaids raids = peek(level);
        VillageAssaults assaults = VillageAssaults.peek(level);
        VillageSieges sieges = VillageSieges.peek(level);
        // Skips the village lookup when none of the three kinds has anything stored.
        if ((raids == null || raids.raids.isEmpty()) && (assaults == null || !assaults.any()) && (sieges == null || !sieges.any())) return false;
        KnownVillages.Village village = KnownVillages.at(level, at);
        if (village == null) return false;
        Raid raid = raids == null ? null : raids.raids.get(village.id());
        return raid != null && raid.raging()
                || (assaults != null && assaults.raging(village.id()))
                || (sieges != null && sieges.raging(village.id()));
    }

    // -1: none planned, 0: raging, 1: due by the given day, 2: announced for later
    public int expected(long village, long day) {
    	Raid raid = this.raids.get(village);
    	// With a raid announced for day 25, asking for day 24 gives 2 and day 25 or later gives 1;
    	// a planned but unannounced raid also gives -1.
    	return raid == null ? -1 : raid.raging() ? 0 : raid.day() < 0 ? -1 : raid.day() <= day ? 1 : 2;
    }

    /**
     * A raid needs a defender: on peaceful difficulty, or with no online player of the holding
     * group on the server, it cannot begin.
     */
    private static boolean defended(ServerLevel level, String group) {
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (group.equals(VillageHolds.groupOf(player))) return true;
        }
        return false;
    }

    /**
     * Day and time of day come from CruiseClock, while now is the world tick count used for raid
     * length.
     */
    public void tick(ServerLevel level, long now) {
    	VillageHolds holds = VillageHolds.peek(level);
    	VillageSieges sieges = VillageSieges.peek(level);
        long day = Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY);
        long time = Math.floorMod(CruiseClock.time(level), CruiseClock.DAY);
        // With no holds data every record is removed below, so rage is never reached with null
        // holds.
        Map<Long, VillageHolds.Hold> held = holds == null ? Map.of() : holds.all();

        // Villages held but without a record get a planned raid counted from the day the hold
        // began.
        for (Map.Entry<Long, VillageHolds.Hold> entry : held.entrySet()) {
            if (this.raids.containsKey(entry.getKey())) continue;
            long since = Math.floorDiv(entry.getValue().since(), CruiseClock.DAY);
            this.raids.put(entry.getKey(), new Raid(VillageHalls.occupied(level, entry.getKey()) ? dueSoonAfter(entry.getKey(), since) : dueAfter(entry.getKey(), since), -1, -1, 0));
            m_77762_();
        }

        // Walks a copy, because the loop removes and replaces map entries.
        for (Map.Entry<Long, Raid> entry : new ArrayList<>(this.raids.entrySet())) {
            long village = entry.getKey();
            Raid raid = entry.getValue();
            VillageHolds.Hold hold = held.get(village);
            // The village is no longer held: drop its record, kill tally, bar and living raiders.
            if (hold == null) {
                this.raids.remove(village);
                HELPED.remove(village);
                unshow(village);
                dismiss(level, village);
                m_77762_();
                continue;
            }

            if (raid.raging()) {
                rage(level, holds, village, raid, now);
                continue;
            }

            // An active siege holds back raid planning for that village.
            if (sieges != null && sieges.siege(village) != null) continue;

            switch (step(raid, day, time, defended(level, hold.group()))) {
                case ANNOUNCE -> {
                    // Announced for tomorrow; due is kept so a later PUT_OFF can announce again.
                    this.raids.put(village, new Raid(raid.due(), day + 1, -1, 0));
                    m_77762_();
                    VillageHolds.tell(level, village, hold.group(), "raid.announced");
                }
                case BEGIN -> begin(level, village, hold);
                case PUT_OFF -> {
                    // No defender online when the raid should begin: clear the announcement and
                    // keep due, so step announces again as soon as a defender is online.
                    this.raids.put(village, new Raid(raid.due(), -1, -1, 0));
                    m_77762_();
                }
                default -> {}
            }
        }
    }

    /**
     * Starts a raid now even with no record, as when called from outside tick; left is -1 so rage
     * spawns the raiders on its next pass.
     */
    public void begin(ServerLevel level, long village, VillageHolds.Hold hold) {
    	Raid raid = this.raids.get(village);
        this.raids.put(village, new Raid(raid == null ? 0 : raid.due(), raid == null ? 0 : raid.day(), level.m_46467_(), -1));
        m_77762_();
        VillageHolds.tell(level, village, hold.group(), "raid.begun");
    }

    /**
     * Runs one pass of a raging raid: spawn on arrival, then end by victory, by timeout, or keep
     * marching and update the bar.
     */
    private void rage(ServerLevel level, VillageHolds holds, long village, Raid raid, long now) {
		KnownVillages known = KnownVillages.peek(level);
		KnownVillages.Village there = known == null ? null : known.get(village);
        VillageHolds.Hold hold = holds.hold(village);
        if (there == null || hold == null) return;
        // Peaceful difficulty ends the raid with no reward and removes the raiders.
        if (level.m_46791_() == Difficulty.PEACEFUL) {end(level, village); dismiss(level, village); return;} 

        // Raiders are only spawned once the village square is loaded; -1 means not yet arrived
        if (raid.left() < 0 && level.m_46749_(there.square())) {
            // came counts only mobs that spawned; if none did, left becomes 0 and the raid is
            // repelled on this same pass.
            int came = arrive(level, village, hold.group(), there, landing(level, there));
            raid = new Raid(raid.due(), raid.day(), raid.began(), came);
            this.raids.put(village, raid);
            m_77762_();
        }

        if (raid.left() == 0) {
        	// Taken before end, which also clears the tally, so the helpers can still be paid.
        	Map<UUID, Integer> helpers = HELPED.remove(village);
            end(level, village);
            holds.raidRepelled(level, village, Math.max(1, there.people()));
            thank(level, village, holds, helpers, id -> level.m_7654_().m_6846_().m_11259_(id));
            return;
        }

        // Time ran out with raiders left: they are removed and the hold records a loss.
        if (now - raid.began() >= LASTS) {
            end(level, village);
            dismiss(level, village);
            holds.raidLost(level, village);
            return;
        }

        for (Mob raider : raiders(level, village, there)) {
            march(raider, there);
            // The effect lasts EVERY * 3 ticks and is reapplied every EVERY ticks, so it stays on
            // until the raid ends; its particles are hidden.
            if (raid.left() <= LAST_ONES) raider.m_7292_(new MobEffectInstance(MobEffects.f_19619_, EVERY * 3, 0, false, false));
        }
        show(level, village, hold.group(), raid, now);
    }

    /**
     * Ends the raid and plans the next one 20 to 30 days from today through dueAfter; it leaves
     * raiders alone, so callers dismiss them when needed.
     */
    private void end(ServerLevel level, long village) {
    	HELPED.remove(village);
        this.raids.put(village, new Raid(dueAfter(village, Math.floorDiv(CruiseClock.time(level), CruiseClock.DAY)), -1, -1, 0));
        m_77762_();
        unshow(village);
    }

    @Nullable
    public ServerBossEvent bar(long village) {
    	return this.bars.get(village);
    }

    /**
     * The bar title reads as coming until raiders arrive, then shows how many are left; progress
     * is the share of LASTS still to go, so 1500 ticks in gives 0.75.
     */
    private void show(ServerLevel level, long village, String group, Raid raid, long now) {
        ServerBossEvent bar = this.bars.computeIfAbsent(village, id -> new ServerBossEvent(Component.m_237119_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS));
        bar.m_6456_(raid.left() < 0 ? Component.m_237110_("inocruise.flag.raid.bar.coming", VillageNames.name(level, village)) : Component.m_237110_("inocruise.flag.raid.bar", VillageNames.name(level, village), raid.left()));
        bar.m_142711_(Mth.m_14036_(1f - (float) (now - raid.began()) / LASTS, 0f, 1f));
        seenBy(bar, level, group);
    }

    /**
     * Makes the bar's viewers exactly the group's online players: outsiders are removed, members
     * added.
     */
    static void seenBy(ServerBossEvent bar, ServerLevel level, String group) {
        Set<ServerPlayer> theirs = new HashSet<>();
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (group.equals(VillageHolds.groupOf(player))) theirs.add(player);
        }
        // Copies the viewer set, since players are removed from it inside the loop.
        for (ServerPlayer seeing : new ArrayList<>(bar.m_8324_())) {
            if (!theirs.contains(seeing)) bar.m_6539_(seeing);
        }
        theirs.forEach(bar::m_6543_);
    }

    /**
     * Removes every viewer before dropping the bar.
     */
    private void unshow(long village) {
    	ServerBossEvent bar = this.bars.remove(village);
        if (bar != null) bar.m_7706_();
    }

    /**
     * Finds where raiders land: the first usable gate from a random start, then the sides of the
     * village box, then the square itself.
     */
    public static BlockPos landing(ServerLevel level, KnownVillages.Village village) {
        BlockPos square = village.square();
        if (village.box() == null) return square;
        int gates = village.gates().size();
        int from = gates == 0 ? 0 : level.f_46441_.m_188503_(gates);
        for (int i = 0; i < gates; i++) {
            VillagePlaces.Gate gate = village.gates().get((from + i) % gates);
            // A spot EDGE blocks out from the gate, in its outward direction.
            BlockPos before = gate.at().m_5484_(gate.out(), EDGE);
            // Skips spots whose surrounding 11 by 11 block area is not loaded.
            if (!level.m_151572_(before.m_123341_() - 5, before.m_123343_() - 5, before.m_123341_() + 5, before.m_123343_() + 5)) continue;

            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, before);
            // Takes the surface only if neither it nor the block below holds fluid.
            if (level.m_6425_(top.m_7495_()).m_76178_() && level.m_6425_(top).m_76178_()) return top;
        }
        // No usable gate: try a dry spot outside each side of the village, preferring level ground
        int[][] ways = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        int first = level.f_46441_.m_188503_(ways.length);
        BlockPos dry = null;
        for (int i = 0; i < ways.length; i++) {
            int[] way = ways[(first + i) % ways.length];
            // On the chosen axis x or z sits EDGE beyond the box; on the other it matches the
            // square, so the four spots are level with the square.
            int x = way[0] > 0 ? village.box().m_162399_() + EDGE : way[0] < 0 ? village.box().m_162395_() - EDGE : square.m_123341_();
            int z = way[1] > 0 ? village.box().m_162401_() + EDGE : way[1] < 0 ? village.box().m_162398_() - EDGE : square.m_123343_();
            if (!level.m_151572_(x - 5, z - 5, x + 5, z + 5)) continue;

            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (level.m_6425_(top.m_7495_()).m_76178_() && level.m_6425_(top).m_76178_()) {
                if (even(level, top)) return top;
                // The first dry but uneven spot is kept in case no even one is found.
                dry = dry == null ? top : dry;
            }
        }
        return dry == null ? square : dry;
    }

    /**
     * True when all nine columns at offsets -5, 0 and 5 around top have a surface height within 3
     * blocks of top.
     */
    private static boolean even(ServerLevel level, BlockPos top) {
        for (int dx = -EVEN_REACH; dx <= EVEN_REACH; dx += EVEN_REACH) {
            for (int dz = -EVEN_REACH; dz <= EVEN_REACH; dz += EVEN_REACH) {
                int height = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, top.m_123341_() + dx, top.m_123343_() + dz);
                if (Math.abs(height - top.m_123342_()) > 3) return false;
            }
        }
        return true;
    }

    /**
     * Spawns the standard troop for the village's population, from the side opposite the holding
     * group.
     */
    public static int arrive(ServerLevel level, long village, String group, KnownVillages.Village there, BlockPos at) {
        return arrive(level, village, fighters(side(group), troop(there.people())), there, at);
    }

    public static List<String> fighters(String side, int[] troop) {
        List<String> fighters = new ArrayList<>();
        for (int i = 0; i < troop[0]; i++) fighters.add(side + "_grunt");
        // Marines alternate brutes and snipers, the brute first; pirates bring only brutes. Troop
        // {8, 3, 1} as marines gives 8 grunts, brute, sniper, brute and a captain.
        for (int i = 0; i < troop[1]; i++) fighters.add(side + ((i % 2 == 1) && "marine".equals(side) ? "_sniper" : "_brute"));
        for (int i = 0; i < troop[2]; i++) fighters.add(side + "_captain");
        return fighters;
    }

    /**
     * Spawns each named type near at and returns how many mobs came; names without a namespace are
     * looked up under "mineminenomi", and names with no registered type are skipped.
     */
    public static int arrive(ServerLevel level, long village, List<String> fighters, KnownVillages.Village there, BlockPos at) {
        int came = 0;
        for (int i = 0; i < fighters.size(); i++) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(fighters.get(i).contains(":") ? new ResourceLocation(fighters.get(i)) : new ResourceLocation("mineminenomi", fighters.get(i)));
            if (type == null) continue;

            // Lays raiders out four per row: x offset i%4-2 runs -2 to 1, z offset i/4-1 goes up a
            // row every four, so i = 5 lands at (-1, 0).
            BlockPos spot = at.m_7918_(i % 4 - 2, 0, i / 4 - 1);
            Entity one = type.m_262455_(level, (CompoundTag) null, null, level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spot), MobSpawnType.EVENT, false, false);
            // Only mobs count as raiders; anything else that spawned is removed at once.
            if (one instanceof Mob raider) {
                // Made persistent so raiders do not despawn, tagged with the village and given the
                // March goal.
                raider.m_21530_();
                raider.getPersistentData().m_128356_(MARK, village);
                march(raider, there);
                came++;
            } else if (one != null) {
                one.m_146870_();
            }
        }
        return came;
    }

    /**
     * Finds living raiders tagged for this village within 64 blocks of its box, or of its square
     * when it has no box, over the world's whole height.
     */
    static List<Mob> raiders(ServerLevel level, long village, KnownVillages.Village there) {
        AABB flat = (there.box() == null ? new AABB(there.square()) : AABB.m_82321_(there.box())).m_82400_(64.0);
        AABB about = new AABB(flat.f_82288_, level.m_141937_(), flat.f_82290_, flat.f_82291_, level.m_151558_(), flat.f_82293_);
        return level.m_6443_(Mob.class, about, mob -> mob.m_6084_() && mob.getPersistentData().m_128441_(MARK) && mob.getPersistentData().m_128454_(MARK) == village);
    }

    /**
     * Adds March at priority 0 only to pathfinding mobs that lack one, so repeated calls from
     * arrive and onJoin never stack goals.
     */
    static void march(Mob raider, KnownVillages.Village there) {
        if (raider instanceof PathfinderMob walker
                && raider.f_21345_.m_148105_().stream().noneMatch(goal -> goal.m_26015_() instanceof March)) {
            raider.f_21345_.m_25352_(0, new March(walker, there.square(), there.box()));
        }
    }

    /**
     * Walks a raider back to the village square when it strays, and moves it forward when it gets
     * stuck.
     */
    public static final class March extends Goal {
        /**
         * It starts moving when farther than FAR and keeps going until within NEAR, so a raider
         * near the square does not keep switching on and off.
         */
        private static final double NEAR = 6.0;
        private static final double FAR = 12.0;

        /**
         * Blocks around the village box in which non-player targets may still be fought.
         */
        private static final int MARGIN = 8;
        /**
         * Ticks without 2 blocks of progress before setDown is tried.
         */
        public static final int STALLED = 300;

        private final PathfinderMob raider;
        private final BlockPos square;

        /**
         * Null when the village has no box; then fighting allows every target.
         */
        @Nullable
        private final BoundingBox ground;

        /**
         * since counts ticks since the last path, nearest holds the closest distance reached,
         * stalled counts ticks without progress.
         */
        private int since;
        private double nearest;
        private int stalled;

        public March(PathfinderMob raider, BlockPos square, @Nullable BoundingBox ground) {
            this.raider = raider;
            this.square = square;
            this.ground = ground;
            // Claims only movement, so other goals may still run alongside.
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        // Players are always fought; other targets only while close to the village grounds
        private boolean fighting() {
            LivingEntity quarry = this.raider.m_5448_();
            if (quarry == null || !quarry.m_6084_()) return false;
            if (quarry instanceof Player || this.ground == null) return true;

            BlockPos at = this.raider.m_20183_();
            return at.m_123341_() >= this.ground.m_162395_() - MARGIN && at.m_123341_() <= this.ground.m_162399_() + MARGIN
                    && at.m_123343_() >= this.ground.m_162398_() - MARGIN && at.m_123343_() <= this.ground.m_162401_() + MARGIN;
        }

        /**
         * Horizontal squared distance to the square's centre, taken at the raider's own height.
         */
        private double off() {
            return this.raider.m_20275_(this.square.m_123341_() + 0.5, this.raider.m_20186_(), this.square.m_123343_() + 0.5);
        }

        @Override
        public boolean m_8036_() {
            return !fighting() && off() > FAR * FAR;
        }

        @Override
        public boolean m_8045_() {
            return !fighting() && off() > NEAR * NEAR;
        }

        @Override
        public void m_8056_() {
            // Starts since at EVERY * 2 so the first tick plans a path at once.
            this.since = EVERY * 2;
            this.nearest = Math.sqrt(off());
            this.stalled = 0;
        }

        // Moves a stuck raider forward along the line to the square, onto dry, free ground outside any roof
        private boolean setDown(double far) {
            // Only for raiders more than 24 blocks out. It tries 12, 20, 28 and 36 blocks ahead,
            // each at least 12 short of the square: at 40 blocks away it tries 12, 20 and 28.
            if (far <= FAR * 2 || !(this.raider.m_9236_() instanceof ServerLevel level)) return false;
            double dx = (this.square.m_123341_() + 0.5 - this.raider.m_20185_()) / far;
            double dz = (this.square.m_123343_() + 0.5 - this.raider.m_20189_()) / far;
            for (int step = (int) FAR; step <= FAR * 3 && step <= far - FAR; step += MARGIN) {
                BlockPos column = BlockPos.m_274561_(this.raider.m_20185_() + dx * step, this.square.m_123342_(), this.raider.m_20189_() + dz * step);
                // A spot in an unloaded area stops the search.
                if (!level.m_46749_(column)) return false;

                BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                // A roof is any surface more than 3 blocks above the square inside the village
                // box; raiders are never placed on one.
                boolean roof = this.ground != null && top.m_123342_() > this.square.m_123342_() + NEAR / 2
                        && top.m_123341_() >= this.ground.m_162395_() && top.m_123341_() <= this.ground.m_162399_()
                        && top.m_123343_() >= this.ground.m_162398_() && top.m_123343_() <= this.ground.m_162401_();
                if (roof || !level.m_6425_(top.m_7495_()).m_76178_() || !level.m_6425_(top).m_76178_()) continue;
                // The raider's hitbox must fit at the spot.
                if (!level.m_45772_(this.raider.m_6095_().m_20585_(top.m_123341_() + 0.5, top.m_123342_(), top.m_123343_() + 0.5))) continue;

                // Moves the raider, drops its old path and delays the next repath by resetting
                // since.
                this.raider.m_6021_(top.m_123341_() + 0.5, top.m_123342_(), top.m_123343_() + 0.5);
                this.raider.m_21573_().m_26573_();
                this.since = EVERY * 2;
                return true;
            }
            return false;
        }

        @Override
        public void m_8041_() {
            this.raider.m_21573_().m_26573_();
        }
        
        @Override
        public boolean m_183429_() {
            // Runs every tick, so the stall count and since advance one per tick.
            return true;
        }

        @Override
        public void m_8037_() {
            double far = Math.sqrt(off());
            // Progress counts only when the raider gets 2 blocks closer than its best.
            if (far < this.nearest - 2.0) {
                this.nearest = far;
                this.stalled = 0;
            } else if (++this.stalled >= STALLED) {
                // After a failed setDown the count restarts at 200, so the next try comes 100
                // ticks later.
                this.stalled = setDown(far) ? 0 : STALLED * 2 / 3;
                this.nearest = Math.sqrt(off());
            }

            // Repaths at most every 10 ticks and at least every 40; in between only once the
            // current path is done.
            if (++this.since < EVERY / 2 || (this.since < EVERY * 2 && !this.raider.m_21573_().m_26571_())) return;

            this.since = 0;
            // Drops non-player targets so they do not pull the raider away again.
            if (this.raider.m_5448_() != null && !(this.raider.m_5448_() instanceof Player)) this.raider.m_6710_(null);
            Vec3 to = Vec3.m_82539_(this.square);
            // Within 20 blocks it heads straight to the square; farther out it picks a spot up to
            // 16 blocks toward it and falls back to the square when none is found.
            Vec3 stretch = this.raider.m_20238_(to) <= 400.0 ? to : DefaultRandomPos.m_148412_(this.raider, 16, 7, to, Math.PI / 2);
            this.raider.m_21573_().m_26519_(stretch == null ? to.f_82479_ : stretch.f_82479_, stretch == null ? to.f_82480_ : stretch.f_82480_, stretch == null ? to.f_82481_ : stretch.f_82481_, 1.1);
        }
    }

    /**
     * Removes every living raider tagged for the village.
     */
    static void dismiss(ServerLevel level, long village) {
        KnownVillages known = KnownVillages.peek(level);
        KnownVillages.Village there = known == null ? null : known.get(village);
        if (there != null) raiders(level, village, there).forEach(Entity::m_146870_);
    }
    /**
     * For a helper with n civilian kills, it pays up to 50 * n belly from the hold, capped by the
     * player's room, then calls trusted n times. Offline helpers get nothing, and the message
     * shows the amount actually paid.
     */
    public static void thank(ServerLevel level, long village, VillageHolds holds, @Nullable Map<UUID, Integer> helpers, Function<UUID, ServerPlayer> who) {
        if (helpers == null) return;
        for (Map.Entry<UUID, Integer> helper : helpers.entrySet()) {
            ServerPlayer player = who.apply(helper.getKey());
            if (player == null) continue;

            // paid is what the hold's draw returns, so it may fall below the asked amount.
            long paid = holds.draw(village, Math.min(CIVILIAN_THANKS * helper.getValue(), AkumaCurrency.getRoom(player, Currency.BELLY)));
            if (paid > 0L) AkumaCurrency.give(player, Currency.BELLY, paid);
            for (int i = 0; i < helper.getValue(); i++) holds.trusted(level, village, player.m_20148_());
            player.m_5661_(Component.m_237110_("inocruise.raid.civilian_thanks", paid, helper.getValue()), false);
        }
    }
    /**
     * Counts a raider kill toward HELPED only when the killer is a player whose stats report a
     * civilian.
     */
    @SubscribeEvent
    public static void onBeaten(LivingDeathEvent event) {
        LivingEntity raider = event.getEntity();
        if (raider.m_9236_().m_5776_() || !raider.getPersistentData().m_128441_(MARK)) return;
        if (event.getSource().m_7639_() instanceof ServerPlayer player && EntityStatsCapability.get(player).map(IEntityStats::isCivilian).orElse(false))
        	HELPED.computeIfAbsent(raider.getPersistentData().m_128454_(MARK), village -> new ConcurrentHashMap<>()).merge(player.m_20148_(), 1, Integer::sum);
    }
    /**
     * Counts one raider down; records that are not raging, or whose raiders have not arrived or
     * are already at zero, are left as they are.
     */
    private void gone(long village) {
        Raid raid = this.raids.get(village);
        if (raid == null || !raid.raging() || raid.left() <= 0) return;

        this.raids.put(village, new Raid(raid.due(), raid.day(), raid.began(), raid.left() - 1));
        m_77762_();
    }

    /**
     * Counts a raider as gone only when it leaves with a removal reason that marks it destroyed,
     * not when its chunk merely unloads.
     */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity) || !(event.getLevel() instanceof ServerLevel level)) return;
        if (!entity.getPersistentData().m_128441_(MARK) || entity.m_146911_() == null || !entity.m_146911_().m_146965_()) return;
        VillageRaids raids = peek(level);
        if (raids != null) raids.gone(entity.getPersistentData().m_128454_(MARK));
        VillageAssaults assaults = VillageAssaults.peek(level);
        // Assaults share the same mark, so both trackers are told.
        if (assaults != null) assaults.gone(entity.getPersistentData().m_128454_(MARK));
    }

    /**
     * Raiders loaded from disk get March again, since goals are not kept in saved entity data.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity) || !(event.getLevel() instanceof ServerLevel level)) return;
        if (!event.loadedFromDisk() || !entity.getPersistentData().m_128441_(MARK)) return;

        VillageRaids raids = peek(level);
        Raid raid = raids == null ? null : raids.raids.get(entity.getPersistentData().m_128454_(MARK));
        VillageAssaults assaults = VillageAssaults.peek(level);
        VillageSieges sieges = VillageSieges.peek(level);
        // Any raid, assault or siege still raging on the village keeps the raider.
        if (raid != null && raid.raging() || (assaults != null && assaults.raging(entity.getPersistentData().m_128454_(MARK))) || (sieges != null && sieges.raging(entity.getPersistentData().m_128454_(MARK)))) {
            KnownVillages known = KnownVillages.peek(level);
            KnownVillages.Village there = known == null ? null : known.get(entity.getPersistentData().m_128454_(MARK));
            if (there != null && entity instanceof Mob raider) march(raider, there);
        } else {
            // Leftover raiders from a finished fight are not loaded back
            event.setCanceled(true);
        }
    }

    /**
     * Runs at the end of every EVERY-th tick in one dimension only.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46428_ || level.m_46467_() % EVERY != 0) return;

        VillageHolds holds = VillageHolds.peek(level);
        VillageRaids raids = peek(level);
        // Does not create the data while there are no holds and no raids.
        if (raids == null && (holds == null || holds.all().isEmpty())) return;
        of(level).tick(level);
    }

    /**
     * Saves every record in a "Raids" list; bars and the civilian tally are not saved.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Raid> entry : this.raids.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", entry.getKey());
            one.m_128356_("Due", entry.getValue().due());
            one.m_128356_("Day", entry.getValue().day());
            one.m_128356_("Began", entry.getValue().began());
            one.m_128405_("Left", entry.getValue().left());
            list.add(one);
        }
        tag.m_128365_("Raids", list);
        return tag;
    }

    public static VillageRaids load(CompoundTag tag) {
        VillageRaids raids = new VillageRaids();
        // Type 10 asks for a list of compound tags.
        ListTag list = tag.m_128437_("Raids", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            raids.raids.put(one.m_128454_("Village"), new Raid(one.m_128454_("Due"), one.m_128454_("Day"), one.m_128454_("Began"), one.m_128451_("Left")));
        }
        return raids;
    }

    /**
     * Stores a record straight away, bypassing the planning in tick.
     */
    public void put(long village, Raid raid) {
        this.raids.put(village, raid);
        m_77762_();
    }

    /**
     * Removes a record; tick then plans a fresh one if the village is still held.
     */
    public void forget(long village) {
        this.raids.remove(village);
        m_77762_();
    }
}
