package com.garrezo.inocruise.village;

import com.garrezo.inocruise.util.CruiseClock;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.abilities.haki.BusoshokuHakiImbuingAbility;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.entities.ai.goals.ImprovedMeleeAttackGoal;
import xyz.pixelatedw.mineminenomi.entities.ai.goals.abilities.HakiAbilityWrapperGoal;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;

/**
 * Village guards: their stats, whom they take for foes, and the rounds they walk between the
 * village gates.
 */
public final class TownGuards {

    // doriki range of a fresh guard
    public static final int MIN_DORIKI = 3700;
    public static final int MAX_DORIKI = 4900;

    public static final float MIN_BUSOSHOKU = 35.0F;
    public static final float MAX_BUSOSHOKU = 44.0F;
    public static final float MIN_KENBUNSHOKU = 26.0F;
    public static final float MAX_KENBUNSHOKU = 34.0F;

    public static final double ATTACK = 4.0D;
    public static final int MIN_ARMOUR = 8;
    public static final int MAX_ARMOUR = 10;

    public static final double KNOCKBACK_RESISTANCE = 0.3D;
    public static final double CHARGE = 1.2D;

    /**
     * Range of the targeting search.
     */
    public static final double SIGHT = 24.0D;
    /**
     * Used squared in notices().
     */
    public static final double HEARING = 12.0D;

    // how far past the town a chase may go
    public static final int BEYOND = 12;
    // radius about the post when the town's bounds are unknown
    public static final int ALONE = 24;
    // how far a cry for help carries
    public static final double CRY = 64.0D;

    /**
     * Ticks in one watch; onRound divides day time by the same 6000.
     */
    public static final int TURN = 6000;

    public static final int AT_POST = 3;

    // road cells between waypoints
    public static final int STRIDE = 8;

    public static final int OFF_ROAD = 8;

    // ticks a guard stands looking out at a gate
    public static final int AT_GATE = 60;

    /**
     * Horizontal distance at which a stop counts as reached.
     */
    public static final double REACHED = 2.5D;

    // ticks without getting nearer before a stop is skipped
    public static final int STALLED = 200;

    // ticks after a siege ends that its last foe is still fought
    public static final int WAR_GRACE = 200;

    // ticks a non-player target may stay unseen before it is dropped, and how long it is then ignored
    public static final int UNSEEN = 300;
    public static final int LEFT_ALONE = 1200;

    // ticks of rest after a round
    public static final int REST = 600;

    /**
     * Horizontal distance from the post beyond which a free guard walks back.
     */
    public static final int ASTRAY = 16;

    private TownGuards() {
    }

    /** Whether it falls to the guard of the {@code number}th watch to take this round now. */
    public static boolean onRound(int number, int count, long dayTime) {
        // Watches change every 6000 ticks of day time, handed round by watch number. Example:
        // dayTime 13000 with count 3 gives 13000 / 6000 = 2, and 2 mod 3 = 2, so watch 2 walks.
        // The modulus is at least 2, so a lone guard walks only every other watch. An unposted
        // number of -1 never matches.
        return count > 0 && number >= 0 && Math.floorMod(Math.floorDiv(dayTime, 6000L), Math.max(2, count)) == number;
    }

    /** Whether a guard joins a raid fight in a settlement whose hold has {@code rule}. */
    public static boolean joins(@Nullable VillageHolds.Rule rule, boolean raid) {
        // Only a raid in a town whose rule is TRUST; a null rule never joins.
        return raid && rule == VillageHolds.Rule.TRUST;
    }

    /** Whether a guard joins a fight in a settlement held as {@code hold}; a hired one joins any fight in a held town. */
    public static boolean joinsIn(@Nullable VillageHolds.Hold hold, boolean fight, boolean hired) {
        // A hired guard ignores the rule and joins any fight in a held town. Without a hold he
        // never joins.
        return hired ? fight && hold != null : joins(hold == null ? null : hold.rule(), fight);
    }

    /** Whether {@code guard} is hired by {@code player}'s group. */
    public static boolean paidBy(CivilianEntity guard, Player player) {
        // A hired() value of 0 means not hired. Off the server, the answer is always false.
        if (guard.hired() != 0L && guard.m_9236_() instanceof ServerLevel level) {
            VillageHolds holds = VillageHolds.peek(level);
            VillageHolds.Hold hold = holds == null ? null : holds.hold(guard.hired());
            return hold != null && hold.group().equals(VillageHolds.groupOf(player));
        }
        return false;
    }

    /** The settlement round's order: the gates sorted about the square, cut at the one nearest the home post. */
    public static List<VillagePlaces.Gate> order(BlockPos post, BlockPos square, List<VillagePlaces.Gate> gates) {
        List<VillagePlaces.Gate> round = new ArrayList<>(gates);
        // atan2(dz, dx) sorts the gates by angle about the square, from -pi to pi.
        round.sort(Comparator.comparingDouble(gate -> Math.atan2(gate.at().m_123343_() - square.m_123343_(), gate.at().m_123341_()
                - square.m_123341_())));
        // This finds the gate horizontally nearest the post; on a tie the earlier gate in angle
        // order is kept. An empty list stays empty.
        int first = 0;
        for (int i = 1; i < round.size(); i++) {
            if (flat(round.get(i).at(), post) < flat(round.get(first).at(), post)) {
                first = i;
            }
        }
        // Rotating by -first makes the nearest gate the first stop while keeping the angular
        // order.
        Collections.rotate(round, -first);
        return round;
    }

    private static long flat(BlockPos a, BlockPos b) {
        // Longs keep the squares from overflowing for coordinates far from the origin.
        long dx = a.m_123341_() - b.m_123341_();
        long dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }

    /** The road cells of the given lanes, read as (x, z, y) triples and keyed by column. */
    public static Long2IntMap road(Iterable<int[]> lanes) {
        Long2IntOpenHashMap road = new Long2IntOpenHashMap();
        // Integer.MIN_VALUE marks a column with no road.
        road.defaultReturnValue(Integer.MIN_VALUE);
        for (int[] cells : lanes) {
            // Whole (x, z, y) triples only; a trailing partial triple is ignored. A later cell in
            // the same column overwrites an earlier one's height.
            for (int i = 0; i + 2 < cells.length; i += 3) {
                road.put(net.minecraft.world.level.ChunkPos.m_45589_(cells[i], cells[i + 1]), cells[i + 2]);
            }
        }
        return road;
    }

    /**
     * Waypoints along the road from near {@code from} to near {@code to}, one every few cells, always
     * ending at {@code to}; only {@code to} when no road connects the two.
     */
    public static List<BlockPos> way(Long2IntMap road, BlockPos from, BlockPos to) {
        List<BlockPos> way = new ArrayList<>();
        long[] start = nearest(road, from);
        long[] end = nearest(road, to);
        if (start == null || end == null) {
            way.add(to);
            return way;
        }
        long first = net.minecraft.world.level.ChunkPos.m_45589_((int) start[0], (int) start[1]);
        long last = net.minecraft.world.level.ChunkPos.m_45589_((int) end[0], (int) end[1]);
        Long2LongOpenHashMap cameFrom = new Long2LongOpenHashMap();
        LongArrayFIFOQueue open = new LongArrayFIFOQueue();
        // The start is its own parent; the backtrack stops on this.
        cameFrom.put(first, first);
        open.enqueue(first);
        // Breadth-first search over the four horizontal neighbours, through road cells only. It
        // stops once the end is reached, so the path has the fewest cells; it gives up when the
        // road is cut.
        while (!open.isEmpty() && !cameFrom.containsKey(last)) {
            long cell = open.dequeueLong();
            int x = net.minecraft.world.level.ChunkPos.m_45592_(cell);
            int z = net.minecraft.world.level.ChunkPos.m_45602_(cell);
            for (Direction side : Direction.Plane.HORIZONTAL) {
                long next = net.minecraft.world.level.ChunkPos.m_45589_(x + side.m_122429_(), z + side.m_122431_());
                if (road.containsKey(next) && !cameFrom.containsKey(next)) {
                    cameFrom.put(next, cell);
                    open.enqueue(next);
                }
            }
        }
        if (cameFrom.containsKey(last)) {
            List<BlockPos> back = new ArrayList<>();
            int steps = 0;
            // Walks the parent links back from the last cell to the first, which is its own
            // parent. Every STRIDE-th cell becomes a waypoint. The last cell is skipped because
            // {@code to} is added at the end, and the first is never reached. Example: on a
            // 20-cell path, the cells 8 and 16 steps back from the end are kept.
            for (long cell = last; cell != first; cell = cameFrom.get(cell)) {
                if (steps++ % STRIDE == 0 && cell != last) {
                    int y = road.get(cell);
                    // Plus one puts the waypoint on top of the road block. A stored height of
                    // Integer.MIN_VALUE is kept as the unknown-height mark that ground() later
                    // replaces from the heightmap.
                    back.add(new BlockPos(net.minecraft.world.level.ChunkPos.m_45592_(cell), y == Integer.MIN_VALUE
                            ? y : y + 1, net.minecraft.world.level.ChunkPos.m_45602_(cell)));
                }
            }
            // The cells were collected from the end backwards, so they are reversed into walking
            // order.
            for (int i = back.size() - 1; i >= 0; i--) {
                way.add(back.get(i));
            }
        }
        way.add(to);
        return way;
    }

    /** One stop of a round: where to stand, and which way to look out once there. */
    public record Stop(BlockPos at, @Nullable Direction out) {
    }

    /**
     * One settlement round: out by every gate in {@code gates} order and back to the post, each leg
     * read off {@code road}.
     */
    public static List<Stop> round(Long2IntMap road, BlockPos from, BlockPos post, List<VillagePlaces.Gate> gates) {
        List<Stop> round = new ArrayList<>();
        BlockPos at = from;
        for (VillagePlaces.Gate gate : gates) {
            List<BlockPos> leg = way(road, at, gate.at());
            for (int i = 0; i < leg.size(); i++) {
                // Only the gate itself, the last point of its leg, carries a direction to look
                // out.
                round.add(new Stop(leg.get(i), i == leg.size() - 1 ? gate.out() : null));
            }
            at = gate.at();
        }
        // The walk back to the post takes no look-outs.
        round.addAll(back(road, at, post));
        return round;
    }

    public static List<Stop> back(Long2IntMap road, BlockPos from, BlockPos post) {
        List<Stop> back = new ArrayList<>();
        for (BlockPos point : way(road, from, post)) {
            back.add(new Stop(point, null));
        }
        return back;
    }

    private static @Nullable long[] nearest(Long2IntMap road, BlockPos pos) {
        long[] best = null;
        long least = Long.MAX_VALUE;
        for (int dx = -STRIDE; dx <= STRIDE; dx++) {
            for (int dz = -STRIDE; dz <= STRIDE; dz++) {
                // Picks the road cell with the smallest squared offset within a 17 by 17 square
                // about pos. Ties keep the first one scanned. Null means no road is that close,
                // and way() then goes straight to the target.
                long far = (long) dx * dx + (long) dz * dz;
                if (far < least && road.containsKey(net.minecraft.world.level.ChunkPos.m_45589_(pos.m_123341_() + dx,
                        pos.m_123343_() + dz))) {
                    least = far;
                    best = new long[] { pos.m_123341_() + dx, pos.m_123343_() + dz };
                }
            }
        }
        return best;
    }

    /** The post to return to: the work in place if there is one, else the home. */
    @Nullable
    public static BlockPos post(CivilianEntity guard) {
        return guard.work() != null ? guard.work() : guard.home();
    }

    /** Whether it falls to {@code guard}'s own watch to walk the round now. */
    public static boolean onRound(CivilianEntity guard) {
        Duty duty = guard.duty();
        return duty != null && onRound(duty.number, duty.count, guard.m_9236_().m_46468_());
    }

    /** Gives {@code guard} a guard's stats and haki; whether he had stats to set. */
    public static boolean enlist(CivilianEntity guard) {
        IEntityStats stats = guard.getEntityStats();
        if (stats == null) {
            return false;
        }
        RandomSource random = guard.m_217043_();
        // Doriki is a whole number from 3700 to 4900, both inclusive.
        double doriki = MIN_DORIKI + random.m_188503_(MAX_DORIKI - MIN_DORIKI + 1);
        guard.getEntityStats().setDoriki(doriki);
        // Max health is a fortieth of the doriki, at least 20. Example: 3700 gives 92.5 and 4900
        // gives 122.5.
        guard.m_21051_(Attributes.f_22276_).m_22100_(Math.max(20.0D, doriki / 40.0D));
        // The guard is healed to the new maximum after it is raised.
        guard.m_21153_(guard.m_21233_());
        guard.m_21051_(Attributes.f_22281_).m_22100_(ATTACK);
        // Armour is 8, 9 or 10.
        guard.m_21051_(Attributes.f_22284_).m_22100_(MIN_ARMOUR + random.m_188503_(MAX_ARMOUR - MIN_ARMOUR + 1));
        guard.m_21051_(Attributes.f_22278_).m_22100_(KNOCKBACK_RESISTANCE);
        HakiCapability.get(guard).ifPresent(haki -> {
            // The random float lies in [0, 1), so the haki lies in [min, max), never at the max.
            haki.setBusoshokuHakiExp(MIN_BUSOSHOKU + random.m_188501_() * (MAX_BUSOSHOKU - MIN_BUSOSHOKU));
            haki.setKenbunshokuHakiExp(MIN_KENBUNSHOKU + random.m_188501_() * (MAX_KENBUNSHOKU - MIN_KENBUNSHOKU));
        });
        return true;
    }

    /** Adds the guard's fighting, chasing, patrol and targeting goals. */
    static void takeUp(CivilianEntity guard) {
        // Seek and Round share priority 2. Seek needs a target and Round needs none, so they do
        // not compete.
        guard.f_21345_.m_25352_(0, new HakiAbilityWrapperGoal(guard, BusoshokuHakiImbuingAbility.INSTANCE.get()));
        guard.f_21345_.m_25352_(1, new ImprovedMeleeAttackGoal(guard, CHARGE, true));
        guard.f_21345_.m_25352_(2, new Seek(guard));
        guard.f_21345_.m_25352_(2, new Round(guard));
        // Takes revenge on an attacker he would pursue, but not on civilians or on a player
        // fighting at his side.
        guard.f_21346_.m_25352_(1, new HurtByTargetGoal(guard) {
            @Override
            public boolean m_8036_() {
                LivingEntity by = guard.m_21188_();
                return by != null && !(by instanceof CivilianEntity) && !(by instanceof Player ally && atHisSide(guard, ally))
                        && pursues(guard, by) && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                // The revenge target is dropped as soon as he no longer pursues it.
                return this.f_26137_ != null && pursues(guard, this.f_26137_) && super.m_8045_();
            }
        });
        guard.f_21346_.m_25352_(2, new Watch(guard));
    }

    /** Whether {@code guard} takes {@code other} for a foe: alive, within the town, and hostile to it. */
    public static boolean foe(CivilianEntity guard, LivingEntity other) {
        Duty duty = guard.duty();
        BlockPos post = post(guard);
        // Slack 0 keeps foes to the town's exact bounds; chasing, in pursues, allows BEYOND more.
        if (duty == null || post == null || !other.m_6084_() || !(guard.m_9236_() instanceof ServerLevel level) || !duty.within(post, other.m_20183_(), 0)) {
            return false;
        }
        if (other instanceof Player player) {
            return !paidBy(guard, player) && wanted(level, duty, player, guard.hired() != 0L);
        }
        if (other instanceof Enemy) {
            // Hostile mobs are foes, except creepers and OPEntity mobs.
            return !(other instanceof Creeper || other instanceof OPEntity);
        }
        // Any other creature is a foe only as a tagged raider of this town.
        return duty.town != null && raider(level, duty.town.id(), other, guard.hired() != 0L);
    }

    /** Whether {@code player} is refused by the guard's living town, or besieges it. */
    private static boolean wanted(ServerLevel level, Duty duty, Player player, boolean hired) {
        // A dead or unknown town refuses no one.
        if (duty.town == null || duty.town.dead()) {
            return false;
        }
        VillageCrimes crimes = VillageCrimes.of(level);
        return crimes.refuses(duty.town.id(), player.m_20148_(), CruiseClock.time(level))
                || besieger(level, duty.town.id(), player, hired);
    }

    /** Whether {@code player} takes part in a raging siege of {@code town} that its guards fight. */
    public static boolean besieger(ServerLevel level, long town, Player player) {
        return besieger(level, town, player, false);
    }

    public static boolean besieger(ServerLevel level, long town, Player player, boolean hired) {
        VillageSieges sieges = VillageSieges.peek(level);
        VillageSieges.Siege siege = sieges == null ? null : sieges.siege(town);
        // The siege must be raging, the player's group must be the besieging group, and the player
        // must take part in it.
        if (siege == null || !siege.raging() || !siege.group().equals(VillageHolds.groupOf(player)) || !VillageSieges.takesPart(player, siege)) {
            return false;
        }
        VillageHolds holds = VillageHolds.peek(level);
        VillageHolds.Hold hold = holds == null ? null : holds.hold(town);
        return joinsIn(hold, true, hired);
    }

    /** Whether {@code guard} is at war with {@code player}, now or within a short grace after the siege ended. */
    public static boolean atWar(CivilianEntity guard, Player player) {
        Duty duty = guard.duty();
        if (duty == null || duty.town == null || !(guard.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (besieger(level, duty.town.id(), player, guard.hired() != 0L)) {
            // The foe and the time are remembered, so the grace below can apply once the siege is
            // gone.
            duty.warWith = player.m_20148_();
            duty.warAt = level.m_46467_();
            return true;
        }
        VillageSieges sieges = VillageSieges.peek(level);
        // once the siege is gone, its last foe stays an enemy for a short while
        return (sieges == null || sieges.siege(duty.town.id()) == null) && player.m_20148_().equals(duty.warWith) && level.m_46467_() - duty.warAt <= WAR_GRACE;
    }

    /**
     * A player is on the guard's side when his group holds the town and a raging raid or siege is
     * one the guard would join.
     */
    public static boolean atHisSide(CivilianEntity guard, Player player) {
        Duty duty = guard.duty();
        if (duty == null || duty.town == null || !(guard.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        VillageHolds holds = VillageHolds.peek(level);
        VillageHolds.Hold hold = holds == null ? null : holds.hold(duty.town.id());
        if (hold == null || !hold.group().equals(VillageHolds.groupOf(player))) {
            return false;
        }
        VillageRaids raids = VillageRaids.peek(level);
        VillageRaids.Raid raid = raids == null ? null : raids.raid(duty.town.id());
        VillageSieges sieges = VillageSieges.peek(level);
        VillageSieges.Siege siege = sieges == null ? null : sieges.siege(duty.town.id());
        return joinsIn(hold, (raid != null && raid.raging()) || (siege != null && siege.raging()), guard.hired() != 0L);
    }

    /** Whether {@code other} is a foe that {@code guard} sees, or a non-player foe within hearing. */
    public static boolean notices(CivilianEntity guard, LivingEntity other) {
        // A non-player foe within 12 blocks counts without line of sight, but a player must be
        // seen.
        return foe(guard, other) && (!(other instanceof Player) && guard.m_20280_(other) <= HEARING * HEARING || guard.m_142582_(other));
    }

    /** Whether {@code other} is tagged as a raider of {@code town} during a raging raid its guards fight. */
    public static boolean raider(ServerLevel level, long town, LivingEntity other) {
        return raider(level, town, other, false);
    }

    public static boolean raider(ServerLevel level, long town, LivingEntity other, boolean hired) {
        // The raid tag holds the town's id, and it must match this town.
        if (!other.getPersistentData().m_128441_("inocruise_raid") || other.getPersistentData().m_128454_("inocruise_raid") != town) {
            return false;
        }
        VillageRaids raids = VillageRaids.peek(level);
        VillageRaids.Raid raid = raids == null ? null : raids.raid(town);
        VillageHolds holds = VillageHolds.peek(level);
        VillageHolds.Hold hold = holds == null ? null : holds.hold(town);
        return joinsIn(hold, raid != null && raid.raging(), hired);
    }

    /**
     * Whether a guard and the other side are fighting each other: true when they are, false when a
     * guard is hit by a non-player he is not fighting, null when no guard decides it.
     */
    @Nullable
    public static Boolean atOdds(LivingEntity attacker, LivingEntity target) {
        // The guard is the attacker and is already aiming at this target.
        if (attacker instanceof CivilianEntity guard && guard.isGuard() && guard.m_5448_() == target && target != null) {
            return true;
        }
        if (target instanceof CivilianEntity guard && guard.isGuard()) {
            if (attacker instanceof Player) {
                // A player hitting a guard counts only if the guard already targets him; otherwise
                // null leaves the decision to others.
                return guard.m_5448_() == attacker ? true : null;
            }
            // A non-player fights a guard if either one targets the other; otherwise the answer is
            // false.
            return guard.m_5448_() == attacker || attacker instanceof Mob mob && mob.m_5448_() == guard;
        }
        return null;
    }

    /** Whether {@code guard} keeps chasing {@code target}. */
    public static boolean pursues(CivilianEntity guard, LivingEntity target) {
        Duty duty = guard.duty();
        BlockPos post = post(guard);
        if (duty == null || post == null || !target.m_6084_() || target.m_9236_() != guard.m_9236_() || !duty.within(post, target.m_20183_(), BEYOND)) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_() && (duty.town == null || (guard.m_9236_() instanceof ServerLevel level && !paidBy(guard, player) && wanted(level, duty, player, guard.hired() != 0L)));
        }
        return true;
    }

    /**
     * Guards within CRY blocks horizontally and SIGHT vertically of where, who belong to this
     * village, have no target yet and can attack the player, turn on him. A null village calls no
     * one.
     */
    public static void cry(ServerLevel level, AABB where, @Nullable Long village, ServerPlayer player) {
        if (village == null) {
            return;
        }
        for (CivilianEntity guard : level.m_6443_(CivilianEntity.class, where.m_82377_(CRY, SIGHT, CRY), CivilianEntity::isGuard)) {
            Duty duty = guard.duty();
            if (duty == null || guard.m_5448_() != null || duty.town == null || duty.town.id() != village || !guard.m_6779_(player)) {
                continue;
            }
            guard.m_6710_(player);
        }
    }

    /** One update of {@code guard}'s duty: refreshes his town, drops lost targets, and sets his leash. */
    static void keep(CivilianEntity guard) {
        Duty duty = guard.duty();
        BlockPos post = post(guard);
        if (duty == null || post == null || !(guard.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The town is refreshed every 20 calls. The field starts at 0, so the first call looks at
        // once. Before the guard is posted, this reads the village; after that, it only refreshes
        // the known town.
        if (--duty.lookAgain <= 0) {
            duty.lookAgain = 20;
            if (duty.posted) {
                duty.lookUp(level);
            } else {
                duty.find(level, post);
            }
        }
        LivingEntity target = guard.m_5448_();
        // A target he no longer pursues is dropped before the leash is set.
        if (target != null && !pursues(guard, target)) {
            guard.m_6710_(null);
            target = null;
        }
        // The leash changes only when the guard gains or loses a target, not on every update.
        if ((target != null) == duty.fighting) {
            return;
        }
        duty.fighting = target != null;
        if (duty.fighting) {
            // while fighting, the leash covers the whole town
            BoundingBox box = duty.town == null ? null : duty.town.box();
            if (box == null) {
                // With unknown bounds, the leash is 36 blocks about the post.
                guard.m_21446_(post, 36);
            } else {
                // While fighting, the leash centres on the town box at the post's height. Its
                // radius is half the box's horizontal diagonal plus BEYOND. Example: spans of 60
                // by 80 give 100 / 2 + 12 = 62.
                guard.m_21446_(new BlockPos(box.m_162394_().m_123341_(), post.m_123342_(), box.m_162394_().m_123343_()),
                        (int) Math.ceil(Math.hypot(box.m_71056_(), box.m_71058_()) / 2.0D) + BEYOND);
            }
        } else {
            guard.backToPost();
        }
    }

    public static final class Duty {
        /**
         * -1 until a watch is read. It never matches onRound, so an unposted guard takes no round.
         */
        private int number = -1;
        private int count;
        private boolean posted;
        private int lookAgain;
        private @Nullable KnownVillages.Village town;
        private boolean fighting;
        private boolean onHisRound;
        private @Nullable UUID warWith;
        private long warAt;
        // game time until which the guard rests after a round
        private long restsUntil;
        // road cells, built lazily from the village's lane pieces
        private @Nullable Long2IntMap road;

        public int number() {
            return number;
        }

        public int count() {
            return count;
        }

        public @Nullable KnownVillages.Village town() {
            return town;
        }

        /** Whether the guard currently has a target. */
        public boolean fighting() {
            return fighting;
        }

        /** Whether the guard is walking his round now. */
        public boolean onHisRound() {
            return onHisRound;
        }

        /**
         * Marks the guard as posted, so find no longer overwrites these values.
         */
        public void post(int number, int count, @Nullable KnownVillages.Village town) {
            this.number = number;
            this.count = count;
            this.town = town;
            this.posted = true;
        }

        /** Sets the road from the given lane cells. */
        public void lay(java.util.List<int[]> lanes) {
            this.road = TownGuards.road(lanes);
        }

        /** The road, read off the village's lane pieces the first time it is needed. */
        private Long2IntMap road(ServerLevel level, BlockPos post) {
            // Built once. With no village start the road is empty, and every way then leads
            // straight to its target.
            if (this.road == null) {
                java.util.List<int[]> lanes = new java.util.ArrayList<>();
                net.minecraft.world.level.levelgen.structure.StructureStart start = KnownVillages.startAt(level, post);
                if (start.m_73603_()) {
                    for (net.minecraft.world.level.levelgen.structure.StructurePiece piece : start.m_73602_()) {
                        if (piece instanceof VillageLanePiece lane) {
                            lanes.add(lane.roadCells());
                        }
                    }
                }
                this.road = TownGuards.road(lanes);
            }
            return this.road;
        }

        // reads the town, the watch number and the watch count off the village standing at the post
        private void find(ServerLevel level, BlockPos post) {
            // Nothing is read while the post's chunk is not loaded.
            if (this.posted || !level.m_46749_(post)) {
                return;
            }
            net.minecraft.world.level.levelgen.structure.StructureStart start = KnownVillages.startAt(level, post);
            if (!start.m_73603_()) {
                // no village here; stop looking
                this.posted = true;
                return;
            }
            this.town = KnownVillages.noteAt(level, post);
            // The guard counts as posted only when the town could be noted; otherwise find runs
            // again on the next refresh.
            this.posted = this.town != null;
            for (net.minecraft.world.level.levelgen.structure.StructurePiece piece : start.m_73602_()) {
                // The watch number is the post's index among the guard posts of the building that
                // contains it. When no building lists the post, the number stays -1 and the guard
                // never walks a round.
                if (!(piece instanceof VillageBuildingPiece building) || !building.m_73547_().m_71051_(post)) {
                    continue;
                }
                java.util.List<BlockPos> posts = building.guardPosts();
                if (!posts.contains(post)) {
                    continue;
                }
                this.number = posts.indexOf(post);
                this.count = posts.size();
                return;
            }
        }

        // refreshes the town from the known villages, keeping the old one if it is no longer known
        private void lookUp(ServerLevel level) {
            // An unknown id keeps the old town object.
            KnownVillages known = this.town == null ? null : KnownVillages.peek(level);
            KnownVillages.Village now = known == null ? null : known.get(this.town.id());
            if (now != null) {
                this.town = now;
            }
        }

        /**
         * Whether {@code pos} lies within the town's bounds widened by {@code slack}, or within a radius
         * about the post while the bounds are unknown.
         */
        public boolean within(BlockPos post, BlockPos pos, int slack) {
            BoundingBox box = this.town == null ? null : this.town.box();
            if (box == null) {
                // Without bounds, a radius of ALONE plus slack about the post; 24 blocks when the
                // slack is 0.
                return pos.m_123314_(post, ALONE + slack);
            }
            // extra headroom above the town
            return pos.m_123341_() >= box.m_162395_() - slack && pos.m_123341_() <= box.m_162399_() + slack && pos.m_123343_() >= box.m_162398_() - slack
                    && pos.m_123343_() <= box.m_162401_() + slack && pos.m_123342_() >= box.m_162396_() - slack - 0
                    && pos.m_123342_() <= box.m_162400_() + slack + BEYOND;
        }
    }

    /** Civilians drop no doriki when they die. */
    @Mod.EventBusSubscriber(modid = "inocruise")
    public static final class NothingToGain {

        private NothingToGain() {
            // static events only
        }

        /**
         * The highest priority sets doriki to zero before listeners of lower priority on the same
         * bus handle the death; this happens on the server only.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void aTownsManDiesWithNothing(LivingDeathEvent event) {
            if (event.getEntity() instanceof CivilianEntity civilian && !civilian.m_9236_().m_5776_()) {
                EntityStatsCapability.get(civilian).ifPresent(stats -> stats.setDoriki(0.0D));
            }
        }
    }

    /** Walks a guard toward a living target he cannot see. */
    private static final class Seek extends Goal {
        private final CivilianEntity guard;
        private int repath;

        Seek(CivilianEntity guard) {
            this.guard = guard;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        public boolean m_8036_() {
            LivingEntity target = this.guard.m_5448_();
            // Runs only while the target is alive and unseen; once seen, the melee goal takes over
            // movement.
            return target != null && target.m_6084_() && !this.guard.m_21574_().m_148306_(target);
        }

        public void m_8056_() {
            this.repath = 0;
        }

        public void m_8037_() {
            LivingEntity target = this.guard.m_5448_();
            // Re-paths toward the target every 10 ticks.
            if (target == null || --this.repath > 0) {
                return;
            }
            this.repath = 10;
            this.guard.m_21573_().m_5624_(target, CHARGE);
        }

        public void m_8041_() {
            this.guard.m_21573_().m_26573_();
        }
    }

    /**
     * The settlement round, taken when the guard is free: out by the gates in order, looking out at
     * each, and back to the post along the road; or just back to the post when he has strayed.
     */
    public static final class Round extends Goal {
        private final CivilianEntity guard;
        private List<Stop> way = List.of();
        private int next;
        private int pause;
        // walking back to the post rather than making a round
        private boolean coming;
        private boolean done;
        private double nearest;
        private int noNearer;
        private int repath;

        Round(CivilianEntity guard) {
            this.guard = guard;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private boolean free() {
            return this.guard.m_5448_() == null && !this.guard.staysIn() && !this.guard.isChatting() && this.guard.duty() != null
                    && post(this.guard) != null;
        }

        // too far from the post
        private boolean astray() {
            BlockPos post = TownGuards.post(this.guard);
            // More than ASTRAY (16) blocks from the post horizontally, compared squared as 256.
            return flat(this.guard.m_20183_(), post) > (long) ASTRAY * ASTRAY;
        }

        public boolean m_8036_() {
            if (!this.free() || !(this.guard.m_9236_() instanceof ServerLevel level)) {
                return false;
            }
            // His watch counts only once the rest after his last round is over. Straying starts a
            // walk back even when it is not his turn.
            boolean turn = TownGuards.onRound(this.guard) && level.m_46467_() >= this.guard.duty().restsUntil;
            if (!turn && !this.astray()) {
                return false;
            }
            this.plan(level, turn);
            // An empty way, such as a guard already at his post off duty, does not start the goal.
            return !this.way.isEmpty();
        }

        // the gates are read afresh each time from the current town
        private void plan(ServerLevel level, boolean turn) {
            Duty duty = this.guard.duty();
            BlockPos post = TownGuards.post(this.guard);
            Long2IntMap road = duty.road(level, post);
            // The town is refreshed before its gates are read, so a round follows the current
            // gates.
            duty.lookUp(level);
            KnownVillages.Village town = duty.town;
            // With no turn, no town or no gates, the guard only walks back, and only when astray.
            this.coming = !turn || town == null || town.gates().isEmpty();
            if (this.coming) {
                this.way = this.astray() ? TownGuards.back(road, this.guard.m_20183_(), post) : List.of();
            } else {
                this.way = TownGuards.round(road, this.guard.m_20183_(), post,
                        TownGuards.order(post, town.square(), town.gates()));
            }
        }

        public boolean m_8045_() {
            return this.free() && !this.done;
        }

        public void m_8056_() {
            this.next = 0;
            this.pause = 0;
            this.done = false;
            this.repath = 0;
            this.nearest = Double.MAX_VALUE;
            this.noNearer = 0;
            this.guard.duty().onHisRound = true;
        }

        public void m_8041_() {
            this.guard.duty().onHisRound = false;
            this.guard.m_21573_().m_26573_();
            this.way = List.of();
        }

        /**
         * Ticking every tick keeps the pause, stall and repath counters in game ticks.
         */
        public boolean m_183429_() {
            return true;
        }

        // a stop without a known height stands on the heightmap
        private BlockPos ground(Stop stop) {
            BlockPos at = stop.at();
            return at.m_123342_() != Integer.MIN_VALUE ? at
                    : new BlockPos(at.m_123341_(), this.guard.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            at.m_123341_(), at.m_123343_()), at.m_123343_());
        }

        public void m_8037_() {
            if (!(this.guard.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            // The watch changed mid-round, so the remaining stops are replaced by the way back and
            // the counters are reset. If he is near enough to the post, the goal just ends.
            if (!this.coming && !TownGuards.onRound(this.guard)) {
                // his turn is over: head back to the post instead
                this.plan(level, false);
                this.next = 0;
                this.pause = 0;
                this.nearest = Double.MAX_VALUE;
                this.noNearer = 0;
                this.repath = 0;
                if (this.way.isEmpty()) {
                    this.done = true;
                    return;
                }
            }
            // Only a finished round, not a walk back, earns the REST period.
            if (this.next >= this.way.size()) {
                this.done = true;
                if (!this.coming) {
                    this.guard.duty().restsUntil = level.m_46467_() + REST;
                }
                return;
            }
            Stop stop = this.way.get(this.next);
            BlockPos to = this.ground(stop);
            if (this.pause > 0) {
                if (stop.out() != null) {
                    // He looks STRIDE blocks past the gate in its out direction, at 1.5 blocks
                    // above the stop.
                    this.guard.m_21563_().m_24950_(to.m_123341_() + 0.5D + stop.out().m_122429_() * STRIDE,
                            to.m_123342_() + 1.5D, to.m_123343_() + 0.5D + stop.out().m_122431_() * STRIDE, 30.0F, 30.0F);
                }
                if (--this.pause == 0) {
                    this.step();
                }
                return;
            }
            double dx = this.guard.m_20185_() - (to.m_123341_() + 0.5D);
            double dz = this.guard.m_20189_() - (to.m_123343_() + 0.5D);
            double far = Math.sqrt(dx * dx + dz * dz);
            // A stop counts as reached within 2.5 blocks horizontally and 4 vertically. A gate
            // starts an AT_GATE pause; any other stop is passed at once.
            if (far <= REACHED && Math.abs(this.guard.m_20186_() - to.m_123342_()) <= 4.0D) {
                if (stop.out() != null) {
                    this.pause = AT_GATE;
                    this.guard.m_21573_().m_26573_();
                } else {
                    this.step();
                }
                return;
            }
            // skip a stop he stops getting nearer to
            if (far < this.nearest - 1.0D) {
                this.nearest = far;
                this.noNearer = 0;
            } else if (++this.noNearer > STALLED) {
                this.step();
                return;
            }
            // A new path every 20 ticks, or sooner when the navigator has finished.
            if (--this.repath <= 0 || this.guard.m_21573_().m_26571_()) {
                this.repath = 20;
                this.guard.m_21573_().m_26519_(to.m_123341_() + 0.5D, to.m_123342_(), to.m_123343_() + 0.5D, 1.0D);
            }
        }

        private void step() {
            this.next++;
            this.nearest = Double.MAX_VALUE;
            this.noNearer = 0;
            this.repath = 0;
        }
    }

    /** Targets the foes a guard notices. */
    private static final class Watch extends NearestAttackableTargetGoal<LivingEntity> {
        // a non-player target unseen and no nearer for too long is dropped and then ignored for a while
        private long since;
        private double nearest = Double.MAX_VALUE;
        private int letBe = -1;
        private long letBeUntil;

        Watch(CivilianEntity guard) {
            // Checks every 10 ticks on average, with no sight or reach test of its own, because
            // notices() already decides on sight.
            super(guard, LivingEntity.class, 10, false, false, null);
            // Line of sight is ignored here, since notices() applies it to players. Only the one
            // entity last let go is ignored, until letBeUntil.
            this.f_26051_ = TargetingConditions.m_148352_().m_26883_(SIGHT).m_148355_().m_26888_(other ->
                    TownGuards.notices(guard, other) && (other.m_19879_() != this.letBe || guard.m_9236_().m_46467_() >= this.letBeUntil));
        }

        @Override
        public void m_8056_() {
            // The unseen clock starts with each new target.
            this.since = this.f_26135_.m_9236_().m_46467_();
            this.nearest = Double.MAX_VALUE;
            super.m_8056_();
        }

        @Override
        protected double m_7623_() {
            return SIGHT;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity now = this.f_26135_.m_5448_();
            if (now == null || !TownGuards.pursues((CivilianEntity) this.f_26135_, now)) {
                return false;
            }
            if (now instanceof Player) {
                // Players are never dropped for being out of sight; pursues() alone decides for
                // them.
                return super.m_8045_();
            }
            long time = this.f_26135_.m_9236_().m_46467_();
            double far = this.f_26135_.m_20270_(now);
            // Seeing the target, or getting a block nearer than ever before, resets the unseen
            // clock.
            if (this.f_26135_.m_142582_(now) || far < this.nearest - 1.0D) {
                this.nearest = Math.min(this.nearest, far);
                this.since = time;
            }
            // After UNSEEN ticks, the target is dropped and ignored for LEFT_ALONE ticks.
            if (time - this.since > UNSEEN) {
                this.letBe = now.m_19879_();
                this.letBeUntil = this.f_26135_.m_9236_().m_46467_() + LEFT_ALONE;
                return false;
            }
            return super.m_8045_();
        }

        @Override
        protected AABB m_7255_(double distance) {
            // The search spans SIGHT blocks horizontally but only 8 vertically.
            return this.f_26135_.m_20191_().m_82377_(SIGHT, 8.0D, SIGHT);
        }
    }
}
