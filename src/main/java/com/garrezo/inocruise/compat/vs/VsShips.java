package com.garrezo.inocruise.compat.vs;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.BlockShips;
import com.garrezo.inocruise.util.CarpenterTalents;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ExplosionEvent;

import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.assembly.VSAssemblyEvents;

/**
 * Valkyrien Skies support: remembers the blocks of each assembled ship so carpenters can
 * mend it, and lets spare charges shield the ship's blocks from explosions.
 */
public final class VsShips {
    /** Carpenter XP per block of a newly assembled ship. */
    public static final int BUILD_XP = 1;
    /** The most carpenter XP one assembly can pay. */
    public static final int MOST_BUILD_XP = 200;
    /** Ticks until one spent spare charge comes back. */
    public static final int SPARE_BACK = 2400;

    /** Radius around the assembly centre in which the builder is looked for. */
    private static final double NEAR = 32.0;
    /** Persisted key holding the ship shapes a player was already paid for. */
    private static final String PAID = "inocruise_vs_paid";
    /** How many paid shapes are remembered per player. */
    private static final int MOST_PAID = 64;
    /** Key of the builder note in the assembly's temporary data. */
    private static final String NOTE = "inocruise";

    private VsShips() {}

    /** Hooks the assembly events, the Forge listeners and the mending bridge. */
    public static void init() {
        // The builder is found here, before the copy, and kept only as a UUID in the assembly's
        // temp data, because the paste event below reads that note.
        VSAssemblyEvents.INSTANCE.getBeforeCopy().on((event, listener) -> {
            var builder = builder(event.getLevel(), event.getCenter().x(), event.getCenter().y(),
                    event.getCenter().z());
            if (builder == null) return;
            var note = new CompoundTag();
            note.m_128362_("Builder", builder.m_20148_());
            event.getTempData().put(NOTE, note);
        });
        VSAssemblyEvents.INSTANCE.getOnPasteAfterBlocksAreLoaded().on((event, listener) -> {
            var note = (CompoundTag) event.getTempData().get(NOTE);
            // A builder who has left the server resolves to null; the ship is then still recorded,
            // with zero spares and no XP.
            ServerPlayer builder = note != null && note.m_128403_("Builder")
                    ? event.getLevel().m_7654_().m_6846_().m_11259_(note.m_128342_("Builder"))
                    : null;
            assembled(event.getLevel(), event.getNewShip(), builder);
        });

        MinecraftForge.EVENT_BUS.addListener(VsShips::explosion);
        MinecraftForge.EVENT_BUS.addListener(VsShips::plank);
        MinecraftForge.EVENT_BUS.addListener(VsShips::tick);

        BlockShips.set(new BlockShips.Bridge() {
            @Override public boolean mendable(Player player, double reach) {
                var found = found(player, reach);
                return found != null && !missing(player.m_9236_(), found.plan(), found.at()).isEmpty();
            }
            @Override public int mend(Player player, double reach, int blocks) {
                var found = found(player, reach);
                return found == null ? 0 : putBack(player, found.plan(), found.at(), blocks);
            }
        });
    }

    /** Records the blocks of a freshly assembled ship and pays its builder for a new shape. */
    public static void assembled(ServerLevel level, @Nullable ServerShip ship,
                                 @Nullable ServerPlayer builder) {
        // Ships without a box are ignored, and so are boxes holding only air, so such ships never
        // get a plan.
        if (ship == null || ship.getShipAABB() == null) return;
        var box = ship.getShipAABB();
        var blocks = new Long2IntOpenHashMap();
        var at = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    var state = level.m_8055_(at.m_122178_(x, y, z));
                    if (!state.m_60795_()) blocks.put(at.m_121878_(), Block.m_49956_(state));
                }
        if (blocks.isEmpty()) return;

        // Spares start full: current and maximum are both the builder's stout value. With no
        // builder both are zero, so recharge skips the plan and explosions never spare its blocks.
        int spares = builder == null ? 0 : CarpenterTalents.stout(builder);
        Plans.of(level).put(ship.getId(),
                new Plan(blocks, spares, spares, level.m_46467_()));

        // XP per block up to the cap, only the first time this player builds this shape.
        if (builder != null
                && AkumaProfessions.canPractice(builder, CruiseProfessions.CARPENTER.get())
                && firstTime(builder, shape(blocks, box))) {
            // For example, 150 blocks pay 150 XP and 500 blocks pay the 200 cap.
            AkumaProfessions.addXp(builder, CruiseProfessions.CARPENTER.get(),
                    Math.min(MOST_BUILD_XP, (long) BUILD_XP * blocks.size()));
        }
    }

    /** The nearest player within range who is at a ship helm or holds an assembly tool. */
    @Nullable
    private static ServerPlayer builder(ServerLevel level, double x, double y, double z) {
        ServerPlayer best = null;
        // Only players within NEAR blocks qualify, because distances are compared squared (32 * 32
        // = 1024). A later player at an equal distance replaces an earlier one.
        double bestSq = NEAR * NEAR;
        for (var player : level.m_6907_()) {
            double sq = player.m_20275_(x, y, z);
            // Either the ship helm menu is open, or a Valkyrien Skies assembly tool is in hand.
            boolean helm = player.f_36096_.getClass().getName().contains("ShipHelm");
            var held = BuiltInRegistries.f_257033_.m_7981_(player.m_21205_().m_41720_());
            boolean tool = held.m_135827_().equals("valkyrienskies")
                    && (held.m_135815_().contains("assembler") || held.m_135815_().contains("ship_creator"));
            if (sq <= bestSq && (helm || tool)) {
                bestSq = sq;
                best = player;
            }
        }
        return best;
    }

    /** A hash of the ship's blocks relative to its box corner, independent of where it stands. */
    private static long shape(Long2IntOpenHashMap blocks, AABBic box) {
        // Each entry packs the block's offset from the box corner, times 31, plus its state id.
        // The same ship assembled elsewhere hashes the same, but a rotated one does not.
        long[] each = new long[blocks.size()];
        int i = 0;
        for (var entry : blocks.long2IntEntrySet()) {
            var pos = BlockPos.m_122022_(entry.getLongKey());
            each[i++] = BlockPos.m_121882_(pos.m_123341_() - box.minX(), pos.m_123342_() - box.minY(),
                    pos.m_123343_() - box.minZ()) * 31L + entry.getIntValue();
        }
        // Sorting makes the hash independent of the map's iteration order. The int hash is widened
        // to long, so two shapes can share a value, and the second one is then not paid.
        Arrays.sort(each);
        return Arrays.hashCode(each);
    }

    /** True if the player was not yet paid for this shape; remembers it, keeping the newest ones. */
    private static boolean firstTime(ServerPlayer player, long shape) {
        var persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        long[] paid = persisted.m_128467_(PAID);
        // A repeat leaves the stored list untouched, so its order reflects the first payment only.
        for (long one : paid) if (one == shape) return false;
        // Copying one slot past the end leaves a free last slot for the new shape and drops the
        // oldest when full. With 64 stored the copy spans 1 to 65, keeping 63 old shapes plus the
        // new one. With 10 stored it spans 0 to 11.
        long[] grown = Arrays.copyOfRange(paid,
                Math.max(0, paid.length + 1 - MOST_PAID), paid.length + 1);
        grown[grown.length - 1] = shape;
        persisted.m_128388_(PAID, grown);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return true;
    }

    /** The planned ship under the player's feet, or else the one they look at within reach. */
    @Nullable
    private static Found found(Player player, double reach) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        var feet = player.m_20182_();
        // The feet probe runs from 0.2 above the feet to 1.5 below, and it is tried first, so a
        // ship underfoot wins over the one being looked at.
        var foot = level.m_45547_(new ClipContext(
                feet.m_82520_(0, 0.2, 0), feet.m_82520_(0, -1.5, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        var look = level.m_45547_(new ClipContext(
                player.m_146892_(), player.m_146892_().m_82549_(player.m_20154_().m_82490_(reach)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        for (var hit : List.of(foot, look)) {
            if (hit.m_6662_() != HitResult.Type.BLOCK) continue;
            if (!VSGameUtilsKt.isBlockInShipyard(level, hit.m_82425_())) continue;
            var ship = VSGameUtilsKt.getShipObjectManagingPos(level, hit.m_82425_());
            var plan = ship == null ? null : Plans.of(level).get(ship.getId());
            if (plan != null) return new Found(plan, hit.m_82425_());
        }
        return null;
    }

    /** Planned positions that are now air, nearest to {@code at} first. */
    private static List<BlockPos> missing(Level level, Plan plan, BlockPos at) {
        var gone = new ArrayList<BlockPos>();
        for (long pos : plan.blocks().keySet()) {
            var where = BlockPos.m_122022_(pos);
            if (level.m_8055_(where).m_60795_()) gone.add(where);
        }
        // Ordered by squared distance, so mending spreads outward from the hit block.
        gone.sort((a, b) -> Double.compare(a.m_123331_(at), b.m_123331_(at)));
        return gone;
    }

    /** Restores up to {@code most} missing blocks, paying each from the inventory unless in creative. */
    private static int putBack(Player player, Plan plan, BlockPos at, int most) {
        int done = 0;
        for (var where : missing(player.m_9236_(), plan, at)) {
            // A limit of zero or less restores nothing.
            if (done >= most) break;
            var state = Block.m_49803_(plan.blocks().get(where.m_121878_()));
            var item = state.m_60734_().m_5456_();
            // A block whose item the player lacks is skipped without counting, and farther blocks
            // are still tried.
            if (!player.m_150110_().f_35937_ && !take(player, item)) continue;
            player.m_9236_().m_7731_(where, state, 3);
            done++;
        }
        return done;
    }

    private static boolean take(Player player, Item item) {
        // One item is taken from the first non-empty matching stack.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41619_() || !stack.m_150930_(item)) continue;
            stack.m_41774_(1);
            return true;
        }
        return false;
    }

    /** Sneak-using planks on a planned ship lets a carpenter mend its missing blocks. */
    private static void plank(PlayerInteractEvent.RightClickBlock event) {
        var hand = event.getItemStack();
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || !player.m_36341_() || !hand.m_204117_(ItemTags.f_13168_)
                || !VSGameUtilsKt.isBlockInShipyard(level, event.getPos())) return;
        if (!AkumaProfessions.canPractice(player, CruiseProfessions.CARPENTER.get())) return;

        var ship = VSGameUtilsKt.getShipObjectManagingPos(level, event.getPos());
        var plan = ship == null ? null : Plans.of(level).get(ship.getId());
        if (plan == null) return;

        // The click is cancelled once a plan is found, even if nothing gets mended, so the planks
        // are never placed normally on the ship.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        int done = putBack(player, plan, event.getPos(), CarpenterTalents.mended(player));
        // When nothing is restored, no plank is spent and no XP is paid.
        if (done == 0) {
            player.m_5661_(Component.m_237115_("inocruise.ship.nothing_to_mend")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // A truer craftsman sometimes mends without spending the timber.
        if (!player.m_150110_().f_35937_
                && player.m_217043_().m_188501_() >= CarpenterTalents.timber(player)) {
            hand.m_41774_(1);
        }
        // For example, pride 3 and 4 restored blocks pay 2 * 3 * 4 = 24 XP.
        AkumaProfessions.addXp(player, CruiseProfessions.CARPENTER.get(),
                2L * CarpenterTalents.pride(player) * done);
        player.m_5661_(Component.m_237110_("inocruise.ship.mended", done)
                .m_130940_(ChatFormatting.AQUA), true);
    }

    /** Each planned ship block the blast would destroy is spared as long as the ship has spares left. */
    private static void explosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        var plans = Plans.of(level);

        // Plans looked up during this blast, kept current as spares are spent.
        Map<Long, Plan> struck = new HashMap<>();
        // Removing a position from the affected list spares that block.
        event.getAffectedBlocks().removeIf(pos -> {
            // A level with no plans skips every lookup.
            if (!plans.any() || !VSGameUtilsKt.isBlockInShipyard(level, pos)) return false;
            var ship = VSGameUtilsKt.getShipObjectManagingPos(level, pos);
            // Plans are cached per ship for this blast and refreshed after each spend, so the next
            // block of the same ship sees the lowered count. With 2 spares and 5 ship blocks hit,
            // two are spared and three are destroyed.
            Plan plan = ship == null ? null
                    : struck.computeIfAbsent(ship.getId(), plans::get);
            if (plan == null || plan.spares() <= 0
                    || !plan.blocks().containsKey(pos.m_121878_())) return false;
            plans.put(ship.getId(), plan.spend());
            struck.put(ship.getId(), plans.get(ship.getId()));
            return true;
        });
    }

    /** Once a second, lets spent spares recharge. */
    private static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) return;
        // Recharge runs only every 20 ticks, so countdowns advance in steps of 20.
        if (level.m_46467_() % 20 != 0) return;
        Plans.of(level).recharge(level.m_46467_());
    }

    private record Found(Plan plan, BlockPos at) {}

    /**
     * A ship's recorded blocks (position to block state id), its current and maximum spare
     * charges, and the game time the recharge countdown started, or -1 if it has yet to start.
     */
    public record Plan(Long2IntOpenHashMap blocks, int spares, int most, long since) {
        /**
         * Spending from a full ship sets since to -1, so the next recharge pass starts the
         * countdown. Further spends keep the running countdown. With most 3: 3 becomes 2 with
         * since -1, then 2 becomes 1 with since unchanged.
         */
        Plan spend() { return new Plan(blocks, spares - 1, most, spares == most ? -1L : since); }
    }

    /** Per-level saved plans, keyed by ship id. */
    public static final class Plans extends SavedData {
        private static final String NAME = "inocruise_ship_plans";

        private final Map<Long, Plan> plans = new HashMap<>();

        public static Plans of(ServerLevel level) {
            // The plans are created empty when this level has none saved.
            return level.m_8895_().m_164861_(Plans::load, Plans::new, NAME);
        }

        @Nullable public Plan get(long ship) { return plans.get(ship); }
        boolean any() { return !plans.isEmpty(); }

        void put(long ship, Plan plan) {
            plans.put(ship, plan);
            m_77762_();
        }

        void recharge(long now) {
            for (var entry : plans.entrySet()) {
                var plan = entry.getValue();
                // Full plans, including those with a maximum of zero, never change here. A full
                // plan keeps its last since until a spend resets it.
                if (plan.spares() >= plan.most()) continue;
                long since = plan.since() < 0 ? now : plan.since();
                // The first pass after a spend only stamps the start time and returns no spare.
                if (plan.since() < 0) {
                    entry.setValue(new Plan(plan.blocks(), plan.spares(), plan.most(), now));
                    m_77762_();
                } else if (now - since >= VsShips.SPARE_BACK) {
                    entry.setValue(new Plan(plan.blocks(), plan.spares() + 1, plan.most(), now));
                    m_77762_();
                }
            }
        }

        private static Plans load(CompoundTag tag) {
            var plans = new Plans();
            for (var one : tag.m_128437_("Ships", 10)) {
                var ship = (CompoundTag) one;
                long[] pos = ship.m_128467_("Pos");
                int[] states = ship.m_128465_("States");
                // States are stored through a palette of block states, not raw ids.
                var named = ship.m_128437_("Palette", 10);
                int[] palette = new int[named.size()];
                for (int i = 0; i < palette.length; i++) {
                    palette[i] = Block.m_49956_(NbtUtils.m_247651_(
                            BuiltInRegistries.f_256975_.m_255303_(), named.m_128728_(i)));
                }
                var blocks = new Long2IntOpenHashMap();
                // Arrays of unequal length are read only as far as both reach.
                for (int i = 0; i < Math.min(pos.length, states.length); i++) {
                    // Palette indices out of range drop that block rather than failing the load.
                    if (states[i] < 0 || states[i] >= palette.length) continue;
                    blocks.put(pos[i], palette[states[i]]);
                }
                plans.plans.put(ship.m_128454_("Id"),
                        new Plan(blocks, ship.m_128451_("Spares"), ship.m_128451_("Most"), ship.m_128454_("Since")));
            }
            return plans;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            var ships = new ListTag();
            for (var entry : plans.entrySet()) {
                var ship = new CompoundTag();
                var plan = entry.getValue();
                long[] pos = plan.blocks().keySet().toLongArray();
                int[] states = new int[pos.length];
                // Each distinct state id is written once to the palette; states hold palette indices.
                var index = new HashMap<Integer, Integer>();
                var palette = new ListTag();
                for (int i = 0; i < pos.length; i++) {
                    int id = plan.blocks().get(pos[i]);
                    // Each new state id gets the next palette index. Ids 5, 9, 5 give palette [5,
                    // 9] and states [0, 1, 0].
                    states[i] = index.computeIfAbsent(id, unseen -> {
                        palette.add(NbtUtils.m_129202_(
                                Block.m_49803_(unseen)));
                        return palette.size() - 1;
                    });
                }
                ship.m_128356_("Id", entry.getKey());
                ship.m_128388_("Pos", pos);
                ship.m_128385_("States", states);
                ship.m_128365_("Palette", palette);
                ship.m_128405_("Spares", plan.spares());
                ship.m_128405_("Most", plan.most());
                ship.m_128356_("Since", plan.since());
                ships.add(ship);
            }
            tag.m_128365_("Ships", ships);
            return tag;
        }
    }

}
