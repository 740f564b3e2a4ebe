package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Saved data for guards hired in villages: for each village, the group that hired them, the guards' ids and the post each
 * one holds. Guards are spawned at a post near the village, paid from the hold's coffer, and removed when the hold changes
 * hands or the coffer runs short.
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public final class HiredGuards extends SavedData {

    /** Most guards one village may have. */
    public static final int MOST = 4;

    /** Multiplier on a guard's base wage for the hold's rule; see {@link #pay(VillageHolds.Rule)}. */
    public static final int PAY_VILLAGERS = 5;
    /**
     * Half-width of the box around the square searched for posts: 13 by 13 columns, three blocks
     * above and below.
     */
    public static final int ROUND_SQUARE = 6;

    /** How far around the head to look for a door. */
    public static final int DOOR_WITHIN = 12;

    /**
     * One village's hired guards; each guard's post sits at the same index as the guard.
     */
    private static final class Band {
        private final String group;
        private final List<UUID> guards = new ArrayList<>();
        private final List<BlockPos> posts = new ArrayList<>();

        private Band(String group) {
            this.group = group;
        }
    }

    private static final String NAME = "inocruise_hired_guards";

    private final Map<Long, Band> bands = new HashMap<>();

    public static HiredGuards of(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(HiredGuards::load, HiredGuards::new, NAME);
    }

    @Nullable
    public static HiredGuards peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164858_(HiredGuards::load, NAME);
    }

    /**
     * TRUST gives 5 * 40 = 200 per guard; any other rule gives 5 * 20 = 100.
     */
    public static long pay(VillageHolds.Rule rule) {
        long each = rule == VillageHolds.Rule.TRUST ? VillageHolds.RENT : VillageHolds.FEAR_RENT;
        return PAY_VILLAGERS * each;
    }

    public int count(long village) {
        Band band = bands.get(village);
        return band == null ? 0 : band.guards.size();
    }

    public List<UUID> guards(long village) {
        Band band = bands.get(village);
        return band == null ? List.of() : List.copyOf(band.guards);
    }

    public Refusal mayHire(ServerLevel level, ServerPlayer player, long village) {
        VillageHolds server = VillageHolds.peek(level);
        VillageHolds.Hold hold = server == null ? null : server.hold(village);
        KnownVillages villages = KnownVillages.peek(level);
        KnownVillages.Village there = villages == null ? null : villages.get(village);
        // Only someone entitled to this village's hold may hire here.
        if (hold == null || there == null || !VillageHolds.entitled(player, hold)) {
            return Refusal.NOT_YOURS;
        }
        if (there.town()) {
            return Refusal.TOWN;
        }
        return count(village) >= MOST ? Refusal.FULL : Refusal.NONE;
    }

    static boolean standable(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    /**
     * A standable spot outside a door on the given side, stepping out from it and to either side of it, and dropping down
     * where the ground outside is lower than the threshold. Null when none is found.
     */
    @Nullable
    static BlockPos outside(ServerLevel level, BlockPos door, Direction side) {
        // Tries spots two to seven blocks out from the door, never straight in line with it (aside
        // is never 0), nearest first and one block to either side before two. Each column is
        // searched downward at most five blocks.
        for (int out = 2; out <= 7; out++) {
            for (int aside : new int[] { 1, -1, 2, -2 }) {
                for (int down = 0; down <= 5; down++) {
                    BlockPos pos = door.m_5484_(side, out).m_5484_(side.m_122427_(), aside).m_6625_(down);
                    if (standable(level, pos)) {
                        return pos.m_7949_();
                    }
                    // solid here, so don't look any lower
                    if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The spot just outside the door nearest the head, on the door's side facing away from him. Null when no door within
     * {@link #DOOR_WITHIN} has such a spot.
     */
    @Nullable
    static BlockPos beforeTheDoor(ServerLevel level, BlockPos head) {
        BlockPos best = null;
        double nearest = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(head.m_7918_(-DOOR_WITHIN, -3, -DOOR_WITHIN),
                head.m_7918_(DOOR_WITHIN, 3, DOOR_WITHIN))) {
            BlockState state = level.m_8055_(pos);
            // Only the lower half is read, so each door is looked at once.
            if (!(state.m_60734_() instanceof DoorBlock) || state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) {
                continue;
            }
            Direction facing = state.m_61143_(DoorBlock.f_52726_);
            double far = pos.m_123331_(head);
            // only the side away from the head, and only doors nearer than the best one so far
            for (Direction side : new Direction[] { facing, facing.m_122424_() }) {
                // Only the side whose neighbouring block is farther from the head counts as
                // outside; a tie skips both sides. A door only replaces the best when it is
                // strictly nearer and yields a spot, so a nearer door with no spot does not shut
                // out farther ones.
                if (far >= nearest || pos.m_121945_(side).m_123331_(head) <= pos.m_121945_(side.m_122424_()).m_123331_(head)) {
                    continue;
                }
                BlockPos out = outside(level, pos, side);
                if (out != null) {
                    nearest = far;
                    best = out;
                }
            }
        }
        return best;
    }

    /**
     * The posts a village's guards take, at most {@link #MOST}: outside the door nearest the head when there is one, then
     * spread around the square.
     */
    public static List<BlockPos> posts(ServerLevel level, KnownVillages.Village village, BlockPos head) {
        List<BlockPos> posts = new ArrayList<>();
        BlockPos door = beforeTheDoor(level, head);
        if (door != null) {
            posts.add(door);
        }
        List<BlockPos> ring = new ArrayList<>();
        BlockPos square = village.square();
        for (BlockPos pos : BlockPos.m_121940_(square.m_7918_(-ROUND_SQUARE, -3, -ROUND_SQUARE),
                square.m_7918_(ROUND_SQUARE, 3, ROUND_SQUARE))) {
            int dx = Math.abs(pos.m_123341_() - square.m_123341_());
            int dz = Math.abs(pos.m_123343_() - square.m_123343_());
            // at least three blocks out from the square's centre
            if (Math.max(dx, dz) >= 3 && standable(level, pos)) {
                ring.add(pos.m_7949_());
            }
        }
        // prefer spots under open sky when there are any
        List<BlockPos> open = ring.stream().filter(level::m_45527_).toList();
        if (!open.isEmpty()) {
            ring = new ArrayList<>(open);
        }
        while (posts.size() < MOST && !ring.isEmpty()) {
            BlockPos next = null;
            double best = -1.0D;
            for (BlockPos pos : ring) {
                double least = Double.MAX_VALUE;
                for (BlockPos taken : posts) {
                    least = Math.min(least, taken.m_123331_(pos));
                }
                // The first post, or the first on the square when it is well away from the door post, goes to the spot
                // most level with and nearest the square; after that, the spot farthest from every taken post.
                double score = posts.isEmpty() || (door != null && posts.size() == 1 && least > 64.0D)
                        ? -Math.abs(pos.m_123342_() - square.m_123342_()) - pos.m_123331_(square) / 100.0D + 1000.0D
                        : least;
                if (score > best) {
                    best = score;
                    next = pos;
                }
            }
            // every spot left is within three blocks of a taken post
            if (next == null || (!posts.isEmpty() && best < 9.0D)) {
                break;
            }
            posts.add(next);
            ring.remove(next);
        }
        return posts;
    }

    public Refusal hire(ServerLevel level, ServerPlayer player, KnownVillages.Village village, CivilianEntity head) {
        Refusal refusal = mayHire(level, player, village.id());
        if (refusal != Refusal.NONE) {
            return refusal;
        }
        VillageHolds.Hold hold = VillageHolds.of(level).hold(village.id());
        Band band = bands.get(village.id());
        // hold cannot be null here: mayHire only returns NONE when the hold exists.
        if (band == null || !band.group.equals(hold.group())) {
            // The hold has changed hands: the previous group's guards go.
            dismiss(level, village.id());
            band = new Band(hold.group());
            bands.put(village.id(), band);
        }
        BlockPos post = null;
        // posts gives its spots in a fixed order, so each hire takes the first one this band does
        // not hold yet. The head's home is used when set, otherwise where the head stands.
        for (BlockPos one : posts(level, village, head.home() != null ? head.home() : head.m_20183_())) {
            if (!band.posts.contains(one)) {
                post = one;
                break;
            }
        }
        if (post == null) {
            return Refusal.NO_POST;
        }
        // The guard is only recorded after it has been spawned, so a failed spawn leaves the band
        // unchanged.
        CivilianEntity guard = put(level, village, post, head.dress());
        if (guard == null) {
            return Refusal.NO_POST;
        }
        band.guards.add(guard.m_20148_());
        band.posts.add(post);
        m_77762_();
        return Refusal.NONE;
    }

    /** Spawns a persistent guard for the village at the post. Null when the entity cannot be created. */
    @Nullable
    public static CivilianEntity put(ServerLevel level, KnownVillages.Village village, BlockPos post, VillageLook dress) {
        CivilianEntity guard = CruiseEntities.CIVILIAN.get().m_20615_(level);
        if (guard == null) {
            return null;
        }
        // The 0.5 offsets centre the guard on the block; its facing is random.
        guard.m_7678_(post.m_123341_() + 0.5D, post.m_123342_(), post.m_123343_() + 0.5D, level.m_213780_().m_188501_() * 360.0F,
                0.0F);
        guard.setLook(CivilianEntity.Look.GUARD, dress);
        guard.setHired(village.id());
        // home and work are both the post
        guard.settle(post);
        guard.setSquare(village.square());
        guard.setWork(post);
        guard.m_21530_();
        guard.m_6518_(level, level.m_6436_(post), MobSpawnType.EVENT, null, null);
        level.m_7967_(guard);
        return guard;
    }

    /** Sends the most recently hired guard away, if the player is entitled to the hold and the village has one. */
    public boolean sendAway(ServerLevel level, ServerPlayer player, long village) {
        VillageHolds server = VillageHolds.peek(level);
        VillageHolds.Hold hold = server == null ? null : server.hold(village);
        // The check order keeps a player who is not entitled from learning whether any guards
        // exist.
        if (hold == null || !VillageHolds.entitled(player, hold) || count(village) == 0) {
            return false;
        }
        leaves(level, village);
        return true;
    }

    private void leaves(ServerLevel level, long village) {
        Band band = bands.get(village);
        if (band == null || band.guards.isEmpty()) {
            return;
        }
        // Last hired leaves first; the post at the same index goes with it.
        UUID last = band.guards.remove(band.guards.size() - 1);
        band.posts.remove(band.posts.size() - 1);
        Entity guard = level.m_8791_(last);
        if (guard != null) {
            // removed from the world, not killed
            guard.m_146870_();
        }
        // An empty band is dropped, so count reads 0 and the next hire starts a new band.
        if (band.guards.isEmpty()) {
            bands.remove(village);
        }
        m_77762_();
    }

    public void dismiss(ServerLevel level, long village) {
        // Ends because leaves removes one guard whenever count is above zero.
        while (count(village) > 0) {
            leaves(level, village);
        }
    }

    /**
     * Pays each guard's wage from the hold's coffer. If the coffer runs short, the last hired guard leaves. Returns the hold
     * with what is left in the coffer.
     */
    public VillageHolds.Hold pay(ServerLevel level, long village, VillageHolds.Hold hold) {
        long each = pay(hold.rule());
        long coffer = hold.coffer();
        int paid = 0;
        int count = count(village);
        // Counts how many wages the coffer covers, drawing each one. With rule TRUST each wage is
        // 200; a coffer of 450 with three guards pays two and leaves 50.
        for (; paid < count && coffer >= each; paid++, coffer -= each) {
        }
        // Only one guard leaves per payment even when several went unpaid; the coffer still loses
        // the wages that were paid.
        if (paid < count) {
            leaves(level, village);
            VillageHolds.tell(level, village, hold.group(), "guard_left");
        }
        // no guards, nothing drawn: the hold is returned unchanged
        return count == 0 ? hold : hold.coffer(coffer);
    }

    /** Dismisses bands whose village has no hold any more or whose hold belongs to another group. */
    public void check(ServerLevel level, VillageHolds holds) {
        // Iterates over a copy because dismiss removes entries from bands.
        for (Map.Entry<Long, Band> entry : new ArrayList<>(bands.entrySet())) {
            VillageHolds.Hold hold = holds.hold(entry.getKey());
            if (hold == null || !hold.group().equals(entry.getValue().group)) {
                dismiss(level, entry.getKey());
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof CivilianEntity guard && guard.hired() != 0L
                && guard.m_9236_() instanceof ServerLevel level) {
            HiredGuards hired = peek(level);
            Band band = hired == null ? null : hired.bands.get(guard.hired());
            // hired() of 0 marks a civilian that is not a hired guard; the post at the same index
            // is removed with it.
            int place = band == null ? -1 : band.guards.indexOf(guard.m_20148_());
            if (place >= 0) {
                band.guards.remove(place);
                band.posts.remove(place);
                if (band.guards.isEmpty()) {
                    hired.bands.remove(guard.hired());
                }
                hired.m_77762_();
            }
        }
    }

    /**
     * Stops a hired guard loaded from disk from joining the level when its village's band no longer lists it.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only entities loaded from disk are checked, so the guard spawned in put is not cancelled
        // before hire records its id. With no saved data at all, every hired guard loaded from
        // disk is cancelled.
        if (event.getEntity() instanceof CivilianEntity guard && guard.hired() != 0L
                && event.getLevel() instanceof ServerLevel level && event.loadedFromDisk()) {
            HiredGuards hired = peek(level);
            Band band = hired == null ? null : hired.bands.get(guard.hired());
            if (band == null || !band.guards.contains(guard.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        bands.forEach((village, band) -> {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Village", village);
            one.m_128359_("Group", band.group);
            ListTag guards = new ListTag();
            for (int i = 0; i < band.guards.size(); i++) {
                CompoundTag guard = new CompoundTag();
                guard.m_128362_("Id", band.guards.get(i));
                guard.m_128365_("Post", NbtUtils.m_129224_(band.posts.get(i)));
                guards.add(guard);
            }
            one.m_128365_("Guards", guards);
            list.add(one);
        });
        tag.m_128365_("Bands", list);
        return tag;
    }

    public static HiredGuards load(CompoundTag tag) {
        HiredGuards hired = new HiredGuards();
        // 10 is the NBT compound tag type; entries of any other type are skipped.
        ListTag list = tag.m_128437_("Bands", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            Band band = new Band(one.m_128461_("Group"));
            ListTag guards = one.m_128437_("Guards", 10);
            for (int j = 0; j < guards.size(); j++) {
                band.guards.add(guards.m_128728_(j).m_128342_("Id"));
                band.posts.add(NbtUtils.m_129239_(guards.m_128728_(j).m_128469_("Post")));
            }
            // Bands with no guards are never kept, matching how leaves drops empty bands.
            if (!band.guards.isEmpty()) {
                hired.bands.put(one.m_128454_("Village"), band);
            }
        }
        return hired;
    }

    public void enrol(long village, String group, java.util.UUID guard, BlockPos post) {
        Band band = bands.get(village);
        // A band for another group is replaced outright; its guards are not removed from the world
        // here, and MOST is not checked.
        if (band == null || !band.group.equals(group)) {
            band = new Band(group);
            bands.put(village, band);
        }
        band.guards.add(guard);
        band.posts.add(post.m_7949_());
        m_77762_();
    }

    /**
     * Drops the record only; any guard entities stay in the world.
     */
    public void forget(long village) {
        if (bands.remove(village) != null) {
            m_77762_();
        }
    }

    public enum Refusal {
        NONE,
        // not entitled to this village's hold, or the village is not known
        NOT_YOURS,
        // the village is a town
        TOWN,
        /**
         * the village already has MOST guards
         */
        FULL,
        /**
         * no free post was found, or the guard could not be spawned
         */
        NO_POST
    }
}
