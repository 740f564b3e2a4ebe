package com.garrezo.inocruise.village;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * What each village's blocks were before they were damaged, per spot, and which of those spots
 * guests have built on or placed by hand. Spots are dropped once the original block is back.
 */
public final class VillageDamage extends SavedData {

    /** Ticks that must pass after the last harm before the village counts as calm. */
    public static final long CALM = 60 * 60;
    public static final int PACE = 15;
    /** Blocks whose loss is never recorded as damage. */
    public static final TagKey<Block> NEVER_MENDED = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("inocruise", "never_mended"));
    /** How many breaks soon after mending mark a spot as restless. */
    public static final int RESTLESS_AFTER = 3;
    /** Ticks after a mending within which a new break counts towards {@link #RESTLESS_AFTER}. */
    public static final long RESTLESS_WITHIN = 20L;
    /** Ticks a set-off falling block may still land and be recognised. */
    public static final long FLIGHT = 200L;

    /**
     * Half of Long.MIN_VALUE, so gameTime - NEVER cannot overflow for any non-negative game time
     * and always reads as "long ago". It passes the calm test and is always more than
     * RESTLESS_WITHIN or FLIGHT. Long.MIN_VALUE itself would wrap to a negative difference.
     */
    private static final long NEVER = Long.MIN_VALUE / 2;

    /** Who caused a change: the world itself, a guest placing, or a guest taking away. */
    public enum By {
        WORLD,
        GUEST_COMES,
        GUEST_GOES
    }

    /** What once stood at a spot, and what it carried. */
    public record Was(BlockState state, @Nullable CompoundTag carried) {}

    /** One village's wounds, keyed by the blocks' packed positions. Read-only from outside. */
    public static final class Wounds {
        private final Long2ObjectOpenHashMap<Was> was = new Long2ObjectOpenHashMap<>();
        private final LongOpenHashSet placed = new LongOpenHashSet();
        private final LongOpenHashSet guests = new LongOpenHashSet();
        /** Spots a set-off falling block landed on. */
        private final LongOpenHashSet strays = new LongOpenHashSet();
        /** Per falling kind: how many are in flight, and when the last one set off. */
        private final Map<Block, long[]> flying = new HashMap<>();
        /** Earlier states of spots next to wounds that changed only in how they connect. */
        private final Long2ObjectOpenHashMap<BlockState> joins = new Long2ObjectOpenHashMap<>();
        private long harmedAt = NEVER;
        long[] order = new long[0];
        int next;

        int mendedInRound;

        boolean givingUp;

        /** When each spot was last mended. */
        private final Long2LongOpenHashMap mendedAt = new Long2LongOpenHashMap();
        private final Long2IntOpenHashMap cameBack = new Long2IntOpenHashMap();
        private final LongOpenHashSet restless = new LongOpenHashSet();

        Wounds() {
            mendedAt.defaultReturnValue(NEVER);
        }

        /** Notes this mending, dropping old entries once the record grows large. */
        void mended(long at, long gameTime) {
            // Entries older than RESTLESS_WITHIN act the same as absent ones, which read NEVER, so
            // pruning them changes no later comesBack result. The map is only swept when it passes
            // 4096 entries, to keep the sweep rare.
            if (mendedAt.size() > 4096) {
                var lately = mendedAt.long2LongEntrySet().iterator();
                while (lately.hasNext()) {
                    if (gameTime - lately.next().getLongValue() > RESTLESS_WITHIN) lately.remove();
                }
            }
            mendedAt.put(at, gameTime);
        }

        /**
         * Counts a break soon after the spot was mended; once this has happened
         * {@link #RESTLESS_AFTER} times the spot is marked restless and true is returned.
         * A break long after the mending resets the count.
         */
        private boolean comesBack(long at, long gameTime) {
            // A spot never mended reads NEVER from the default value, so it always takes this
            // branch.
            if (gameTime - mendedAt.get(at) > RESTLESS_WITHIN) {
                cameBack.remove(at);
                return false;
            }
            // addTo returns the count before adding, so +1 is the new count. With RESTLESS_AFTER
            // at 3, the third break within RESTLESS_WITHIN ticks of a mending marks the spot. The
            // count is then dropped because the restless set holds the spot from here on.
            if (cameBack.addTo(at, 1) + 1 < RESTLESS_AFTER) return false;
            cameBack.remove(at);
            restless.add(at);
            return true;
        }

        /** Whether this spot keeps breaking after mending and is left alone. */
        public boolean restless(BlockPos pos) {
            return restless.contains(pos.m_121878_());
        }

        public int size() {
            return was.size();
        }

        public boolean isEmpty() {
            return was.isEmpty();
        }

        @Nullable
        public Was was(BlockPos pos) {
            return was.get(pos.m_121878_());
        }

        @Nullable
        Was was(long at) {
            return was.get(at);
        }

        public boolean placed(BlockPos pos) {
            return placed.contains(pos.m_121878_());
        }

        public boolean guest(BlockPos pos) {
            return guests.contains(pos.m_121878_());
        }

        boolean placed(long at) {
            return placed.contains(at);
        }

        boolean guest(long at) {
            return guests.contains(at);
        }

        /** Whether a set-off falling block landed on this spot. */
        public boolean stray(BlockPos pos) {
            return strays.contains(pos.m_121878_());
        }

        /** Notes that a block of this kind set off; an expired flight starts counting anew. */
        private void setsOff(Block kind, long gameTime) {
            long[] flight = flying.computeIfAbsent(kind, k -> new long[2]);
            // A fresh array holds time 0, so a first flight after tick 200 also starts from zero.
            // Either way, stale counts from an earlier flight are not carried over.
            if (gameTime - flight[1] > FLIGHT) flight[0] = 0;
            flight[0]++;
            flight[1] = gameTime;
        }

        /** Whether the new block is one of a recently set-off kind landing here. */
        private boolean lands(BlockState old, BlockState now, long gameTime) {
            if (now.m_60795_() || !(now.m_60734_() instanceof FallingBlock || old.m_60713_(Blocks.f_50110_))) {
                return false;
            }
            long[] flight = flying.get(now.m_60734_());
            // Each landing uses up one set-off of its kind, so the count never drops below zero. A
            // landing more than FLIGHT ticks after the last set-off is not recognised.
            if (flight == null || flight[0] <= 0 || gameTime - flight[1] > FLIGHT) return false;
            flight[0]--;
            return true;
        }

        /** Wounded spots not held by a guest's block. */
        public int toMend() {
            // Relies on guests being a subset of the wounded spots. Every path that adds to guests
            // does so only for a key present in was, and forget and load keep it that way.
            return was.size() - guests.size();
        }

        public long harmedAt() {
            return harmedAt;
        }

        public boolean calm(long gameTime) {
            return gameTime - harmedAt >= CALM;
        }

        /** Drops one spot from every record. */
        void forget(long at) {
            was.remove(at);
            placed.remove(at);
            guests.remove(at);
            strays.remove(at);
            if (was.isEmpty()) joins.clear(); // no wounds left to join to
        }

        /**
         * Whether the change only altered how the block connects, next to a wound; if so its
         * earlier state is kept.
         */
        private boolean joined(long at, BlockState old, BlockState now) {
            // Only the first earlier state is kept, so a spot that reconnects several times still
            // remembers how it stood before any of it. Fire is never kept as a join.
            if (was.isEmpty() || joins.containsKey(at) || fire(old) || !joinsOnly(old, now)) return false;
            for (Direction side : Direction.values()) {
                // Looks at the six neighbouring packed positions for a wound.
                if (was.containsKey(BlockPos.m_121915_(at, side))) {
                    joins.put(at, old);
                    return true;
                }
            }
            return false;
        }

        /** Removes and returns the kept earlier state of a joined spot. */
        @Nullable
        BlockState takeJoins(long at) {
            return joins.remove(at);
        }

        /** The kept earlier state of a joined spot. */
        @Nullable
        public BlockState joins(BlockPos pos) {
            return joins.get(pos.m_121878_());
        }

        /** Every wounded spot. */
        public long[] places() {
            return was.keySet().toLongArray();
        }
    }

    private final Long2ObjectOpenHashMap<Wounds> villages = new Long2ObjectOpenHashMap<>();
    /** Blocks that left wounded spots during the tick {@link #goneAt}. */
    private final Long2ObjectOpenHashMap<Block> gone = new Long2ObjectOpenHashMap<>();
    private long goneAt = NEVER;

    public static VillageDamage of(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageDamage::load, VillageDamage::new, "inocruise_village_damage");
    }

    /** As {@link #of} but without creating the data when there is none. */
    @Nullable
    public static VillageDamage peek(ServerLevel level) {
        return level.m_8895_().m_164858_(VillageDamage::load, "inocruise_village_damage");
    }

    /**
     * Whether the change is the world's own doing rather than damage: same-block changes other
     * than waterlogging, grass and dirt, cauldrons, and the shifting of liquids.
     */
    public static boolean living(BlockState old, BlockState now) {
        if (old.m_60734_() == now.m_60734_()) {
            // With the same block on both sides, the change is the world's own unless the one
            // property checked here differs.
            return !old.m_61138_(BlockStateProperties.f_61362_)
                    || old.m_61143_(BlockStateProperties.f_61362_).equals(now.m_61143_(BlockStateProperties.f_61362_));
        }
        if (turf(old) && turf(now)) return true;
        if (old.m_60734_() instanceof AbstractCauldronBlock
                && now.m_60734_() instanceof AbstractCauldronBlock) return true;
        // This runs when either side is a solid block rather than air or flowing liquid. If both
        // sides are air or non-source liquid, it is taken as liquid shifting.
        if (!old.m_60795_() && !runs(old) || !now.m_60795_() && !runs(now)) {
            // Keeping the same fluid kind while the block changes counts as the world's own,
            // provided neither state passes the check applied to both.
            if (!old.m_60819_().m_76178_() && old.m_60819_().m_76152_().m_6212_(now.m_60819_().m_76152_())
                    && !old.m_280555_() && !now.m_280555_()) {
                return true;
            }
            if (old.m_60795_() && now.m_60713_(Blocks.f_50125_) || old.m_60713_(Blocks.f_50125_) && now.m_60795_()) {
                return true;
            }
            return old.m_60713_(Blocks.f_49990_) && now.m_60713_(Blocks.f_50126_)
                    || old.m_60713_(Blocks.f_50126_) && now.m_60713_(Blocks.f_49990_);
        }
        return true;
    }

    /** Block properties that change as neighbours connect. */
    private static final Set<Property<?>> JOINS = Set.of(BlockStateProperties.f_61368_, BlockStateProperties.f_61369_,
            BlockStateProperties.f_61370_, BlockStateProperties.f_61371_, BlockStateProperties.f_61366_,
            BlockStateProperties.f_61367_, BlockStateProperties.f_61379_, BlockStateProperties.f_61378_,
            BlockStateProperties.f_61380_, BlockStateProperties.f_61381_, BlockStateProperties.f_61383_,
            BlockStateProperties.f_61382_, BlockStateProperties.f_61384_, BlockStateProperties.f_61385_,
            BlockStateProperties.f_61398_, BlockStateProperties.f_61442_, BlockStateProperties.f_61392_,
            BlockStateProperties.f_61386_, BlockStateProperties.f_61451_);

    /** Whether only those properties differ between the states of one block. */
    public static boolean joinsOnly(BlockState old, BlockState now) {
        if (old.m_60734_() != now.m_60734_()) return false;
        for (Property<?> property : old.m_61147_()) {
            if (!old.m_61143_(property).equals(now.m_61143_(property)) && !JOINS.contains(property)) {
                return false;
            }
        }
        return true;
    }

    /** Ground the world turns into each other by itself. */
    private static boolean turf(BlockState state) {
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_);
    }

    /** A liquid block that is not a source. */
    private static boolean runs(BlockState state) {
        return state.m_60734_() instanceof LiquidBlock && !state.m_60819_().m_76170_();
    }

    /** Any kind of fire. */
    public static boolean fire(BlockState state) {
        return state.m_60734_() instanceof BaseFireBlock;
    }

    /** Whether the block burns: fire or {@code Blocks.f_49991_}. */
    public static boolean burns(BlockState state) {
        return fire(state) || state.m_60713_(Blocks.f_49991_);
    }

    /** Block entity data worth restoring with its block: signs, banners and skulls. */
    @Nullable
    public static CompoundTag carried(@Nullable BlockEntity entity) {
        return entity instanceof SignBlockEntity || entity instanceof BannerBlockEntity || entity instanceof SkullBlockEntity
                ? entity.m_187482_() : null;
    }

    /**
     * Records a block change in a village. A change back to the recorded block mends the spot;
     * other changes on a wounded spot update who holds it.
     *
     * @return whether a new wound was recorded
     */
    public boolean changed(long village, BlockPos pos, BlockState old, BlockState now, @Nullable BlockEntity carried,
            By by, boolean moving, long gameTime) {
        // Block states are shared instances, so identity is state equality here.
        if (old == now) return false;
        long at = pos.m_121878_();
        Wounds wounds = villages.get(village);
        // Restless spots are ignored completely, including changes back to the recorded block.
        if (wounds != null && wounds.restless.contains(at)) return false;
        Was known = wounds == null ? null : wounds.was.get(at);
        if (known != null) {
            // A block that does not belong to the village left this spot: remember it for this tick.
            boolean goes = old.m_60734_() != now.m_60734_();
            if (goes && !old.m_60795_() && (wounds.placed.contains(at) || wounds.guests.contains(at)
                    || !wounds.strays.contains(at) && old.m_60734_() != known.state().m_60734_())) {
                // gone only ever holds one tick's departures. The first departure in a new tick
                // clears the earlier ones.
                if (goneAt != gameTime) { gone.clear(); goneAt = gameTime; }
                gone.put(at, old.m_60734_());
            }
            // Only the exact recorded state mends the spot. The same block in another state still
            // counts as a change of holder if the block kind differs, and otherwise is ignored.
            if (now == known.state()) {
                wounds.forget(at);
                m_77762_();
            } else if (goes) {
                wounds.strays.remove(at);
                // Guest changes decide the holder first. The world clearing a spot to air frees it
                // of any hand or guest mark. A world placement only matters when it is a
                // recognised landing.
                if (by == By.GUEST_COMES) {
                    wounds.guests.add(at);
                    wounds.placed.remove(at);
                } else if (by == By.GUEST_GOES) {
                    wounds.guests.remove(at);
                } else if (now.m_60795_()) {
                    wounds.placed.remove(at);
                    wounds.guests.remove(at);
                } else if (wounds.lands(old, now, gameTime)) {
                    wounds.strays.add(at);
                }
                m_77762_();
            }
            return false;
        }
        // Changes that are not damage are never recorded. A same-block change next to a wound may
        // still keep its earlier state as a join.
        if (living(old, now) || old.m_204336_(NEVER_MENDED)) {
            if (wounds != null && old.m_60734_() == now.m_60734_() && wounds.joined(at, old, now)) {
                m_77762_();
            }
            return false;
        }
        if (wounds == null) {
            wounds = new Wounds();
            villages.put(village, wounds);
        }
        // A spot that keeps breaking right after being mended is left alone.
        if (by == By.WORLD && wounds.comesBack(at, gameTime)) return false;
        BlockState joins = wounds.takeJoins(at);
        // If the spot had only reconnected before breaking, the state from before the reconnection
        // is recorded. It is used only while it is the same block that broke.
        wounds.was.put(at, new Was(joins != null && joins.m_60734_() == old.m_60734_() ? joins : old, carried(carried)));
        if (by == By.GUEST_COMES) wounds.guests.add(at);
        else if (by == By.WORLD) {
            // The world taking away a non-air block counts as setting off when it moves, or when a
            // falling block leaves air or fluid behind. Otherwise a placement here may be one of
            // those blocks landing.
            if (!old.m_60795_()
                    && (moving || (old.m_60734_() instanceof FallingBlock && (now.m_60795_() || !now.m_60819_().m_76178_())))) {
                wounds.setsOff(old.m_60734_(), gameTime);
            } else if (wounds.lands(old, now, gameTime)) {
                wounds.strays.add(at);
            }
        }
        m_77762_();
        return true;
    }

    /** Marks the village as harmed at this time, restarting its calm. */
    public void harmed(long village, long gameTime) {
        Wounds wounds = villages.get(village);
        if (wounds == null) {
            wounds = new Wounds();
            villages.put(village, wounds);
        }
        wounds.harmedAt = gameTime;
        // Villages with no wounds are skipped when saving, so their harm time is not persisted and
        // there is nothing to mark dirty.
        if (!wounds.isEmpty()) m_77762_();
    }

    /** Marks a wounded spot as placed by hand. */
    public void placedBy(long village, BlockPos pos) {
        Wounds wounds = villages.get(village);
        if (wounds != null && wounds.was.containsKey(pos.m_121878_())) {
            wounds.placed.add(pos.m_121878_());
            wounds.guests.remove(pos.m_121878_());
            wounds.strays.remove(pos.m_121878_());
            m_77762_();
        }
    }

    /** Drops a wounded spot. */
    public void settled(long village, BlockPos pos) {
        Wounds wounds = villages.get(village);
        if (wounds != null && wounds.was.containsKey(pos.m_121878_())) {
            wounds.forget(pos.m_121878_());
            m_77762_();
        }
    }

    /**
     * Whether the block at a spot belongs to the village: any non-air block on an unwounded spot;
     * on a wounded one, a stray or the recorded kind, unless placed or held by a guest.
     */
    public boolean ofTheVillage(long village, BlockPos pos, BlockState state, long gameTime) {
        long at = pos.m_121878_();
        // A block that just left a wounded spot this tick is not the village's.
        if (goneAt == gameTime && gone.get(at) == state.m_60734_()) return false;
        Wounds wounds = villages.get(village);
        Was was = wounds == null ? null : wounds.was.get(at);
        // Unwounded spots belong to the village whenever they hold any block.
        if (was == null) return !state.m_60795_();
        return !wounds.placed.contains(at) && !wounds.guests.contains(at) && (wounds.strays.contains(at)
                || was.state().m_60734_() == state.m_60734_());
    }

    @Nullable
    public Wounds wounds(long village) {
        return villages.get(village);
    }

    /** The villages holding wounds. */
    public long[] villages() {
        return villages.keySet().toLongArray();
    }

    public void forget(long village) {
        if (villages.remove(village) != null) m_77762_();
    }

    /** Marks the data dirty after changes made elsewhere. */
    void touched() {
        m_77762_();
    }

    public static VillageDamage load(CompoundTag tag) {
        VillageDamage damage = new VillageDamage();
        // Type 10 is the NBT compound type. A missing or differently typed list reads as empty.
        ListTag list = tag.m_128437_("Villages", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Wounds wounds = new Wounds();
            // Data saved without a harm time loads as NEVER, so the village is calm at once.
            wounds.harmedAt = entry.m_128441_("HarmedAt") ? entry.m_128454_("HarmedAt") : NEVER;
            ListTag palette = entry.m_128437_("Kinds", 10);
            List<BlockState> states = new ArrayList<>();
            for (int k = 0; k < palette.size(); k++) {
                states.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), palette.m_128728_(k)));
            }
            Long2ObjectOpenHashMap<CompoundTag> carried = new Long2ObjectOpenHashMap<>();
            ListTag carriedTags = entry.m_128437_("Carried", 10);
            for (int c = 0; c < carriedTags.size(); c++) {
                carried.put(carriedTags.m_128728_(c).m_128454_("At"), carriedTags.m_128728_(c).m_128469_("Tag"));
            }
            long[] at = entry.m_128467_("At");
            int[] what = entry.m_128465_("What");
            // Mismatched array lengths and palette indices out of range are skipped rather than
            // failing the load.
            for (int p = 0; p < at.length && p < what.length; p++) {
                if (what[p] >= 0 && what[p] < states.size()) {
                    wounds.was.put(at[p], new Was(states.get(what[p]), carried.get(at[p])));
                }
            }
            // Flags are kept only for wounded spots, so placed, guests and strays stay subsets of
            // was after loading.
            for (long placed : entry.m_128467_("Placed")) {
                if (wounds.was.containsKey(placed)) wounds.placed.add(placed);
            }
            for (long guest : entry.m_128467_("Guests")) {
                if (wounds.was.containsKey(guest)) wounds.guests.add(guest);
            }
            for (long stray : entry.m_128467_("Strays")) {
                if (wounds.was.containsKey(stray)) wounds.strays.add(stray);
            }
            long[] joinAt = entry.m_128467_("JoinAt");
            int[] joinWhat = entry.m_128465_("JoinWhat");
            for (int j = 0; j < joinAt.length && j < joinWhat.length; j++) {
                if (joinWhat[j] >= 0 && joinWhat[j] < states.size()) {
                    wounds.joins.put(joinAt[j], states.get(joinWhat[j]));
                }
            }
            // If two entries share a village key, the later one replaces the earlier.
            damage.villages.put(entry.m_128454_("Village"), wounds);
        }
        return damage;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (var village : villages.long2ObjectEntrySet()) {
            Wounds wounds = village.getValue();
            // Empty villages are not written, so their harm time is lost on reload.
            if (wounds.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Village", village.getLongKey());
            entry.m_128356_("HarmedAt", wounds.harmedAt);
            // The palette is shared between wounded spots and joins. Indices follow insertion
            // order, which matches the order of the Kinds list that load reads them back from.
            Map<BlockState, Integer> palette = new HashMap<>();
            ListTag kinds = new ListTag();
            ListTag carriedTags = new ListTag();
            long[] at = new long[wounds.was.size()];
            int[] what = new int[at.length];
            int p = 0;
            for (var place : wounds.was.long2ObjectEntrySet()) {
                Was was = place.getValue();
                // A state used at many spots is written to Kinds once, and each spot stores only
                // its index.
                Integer number = palette.get(was.state());
                if (number == null) {
                    number = palette.size();
                    palette.put(was.state(), number);
                    kinds.add(NbtUtils.m_129202_(was.state()));
                }
                at[p] = place.getLongKey();
                what[p++] = number;
                if (was.carried() != null) {
                    CompoundTag carried = new CompoundTag();
                    carried.m_128356_("At", place.getLongKey());
                    carried.m_128365_("Tag", was.carried());
                    carriedTags.add(carried);
                }
            }
            long[] joinAt = new long[wounds.joins.size()];
            int[] joinWhat = new int[joinAt.length];
            int j = 0;
            for (var join : wounds.joins.long2ObjectEntrySet()) {
                Integer number = palette.get(join.getValue());
                if (number == null) {
                    number = palette.size();
                    palette.put(join.getValue(), number);
                    kinds.add(NbtUtils.m_129202_(join.getValue()));
                }
                joinAt[j] = join.getLongKey();
                joinWhat[j++] = number;
            }
            entry.m_128388_("JoinAt", joinAt);
            entry.m_128385_("JoinWhat", joinWhat);
            entry.m_128365_("Kinds", kinds);
            entry.m_128388_("At", at);
            entry.m_128385_("What", what);
            entry.m_128365_("Carried", carriedTags);
            entry.m_128388_("Placed", wounds.placed.toLongArray());
            entry.m_128388_("Guests", wounds.guests.toLongArray());
            entry.m_128388_("Strays", wounds.strays.toLongArray());
            list.add(entry);
        }
        tag.m_128365_("Villages", list);
        return tag;
    }
}
