package com.garrezo.inocruise.village;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.util.CruiseClock;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The lots of each town, read once from the town's structure, and who bought them.
 *
 * <p>Sold lots are locked: breaking, placing and opening containers there is refused to anyone but
 * the owner, their crew and creative players, and explosions leave them alone.
 */
@Mod.EventBusSubscriber(modid = "inocruise")
public final class TownPlots extends SavedData {
    /** Price of a lot in belly. */
    public static final long PRICE = 50_000L;

    private static final String NAME = "inocruise_town_plots";

    /** Why a purchase is refused, or NONE. */
    public enum Refusal { NONE, NO_PLOT, TAKEN, HAS_ONE, SHORT, CLOSED }

    /**
     * A lot: its ground, the sign standing on it, the street side, and the buyer once there is one.
     */
    public record Plot(BoundingBox ground, BlockPos sign, Direction street,
            @Nullable UUID owner, String name) {
        /** Whether a block lies within the lot's ground, at any height. */
        public boolean holds(BlockPos pos) {
            // Only x and z are compared, so a block above or below the ground box still counts as
            // on the lot.
            return pos.m_123341_() >= ground.m_162395_() && pos.m_123341_() <= ground.m_162399_()
                    && pos.m_123343_() >= ground.m_162398_() && pos.m_123343_() <= ground.m_162401_();
        }

        public boolean sold() {
            return owner != null;
        }
    }

    /**
     * The lots of each town whose roster has been read, by town id. A missing entry means the town
     * has not been read yet; an empty one means it has no lots.
     */
    private final Map<Long, List<Plot>> towns = new HashMap<>();

    /** Loads the data, creating it if the world has none. */
    public static TownPlots of(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                TownPlots::load, TownPlots::new, NAME);
    }

    /** The data if it has been created, without creating it. */
    @Nullable
    public static TownPlots peek(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164858_(TownPlots::load, NAME);
    }

    /**
     * This town's lots. The first time a town is asked, they are read from its structure pieces,
     * sorted by sign position and kept.
     */
    public List<Plot> plots(ServerLevel level, KnownVillages.Village town) {
        // A kept roster is returned as a copy; only buy and put change the stored lists.
        List<Plot> kept = towns.get(town.id());
        if (kept != null) {
            return List.copyOf(kept);
        }
        // Non-towns and towns without a valid structure start get an empty list that is not
        // stored, so they are read again on the next call.
        if (!town.town()) {
            return List.of();
        }
        StructureStart start = KnownVillages.startAt(level, town.square());
        if (!start.m_73603_()) {
            return List.of();
        }
        List<Plot> read = new ArrayList<>();
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof VillageBuildingPiece building && building.isPlot()) {
                read.add(new Plot(building.plotGround(), building.plotSignAt(),
                        building.street(), null, ""));
            }
        }
        // Sorting fixes the order, so an index from one call names the same lot in mayBuy, buy and
        // of.
        read.sort(java.util.Comparator.comparing(Plot::sign));
        // Storing the roster, even an empty one, means the structure is read only once per town,
        // and marking dirty saves it.
        towns.put(town.id(), read);
        m_77762_();
        return List.copyOf(read);
    }

    /** What is kept of a town's lots, without reading them; empty if nothing is kept. */
    public List<Plot> kept(long town) {
        return List.copyOf(towns.getOrDefault(town, List.of()));
    }

    /** Replaces a town's whole roster. */
    public void put(long town, List<Plot> plots) {
        // Copied into a mutable list because buy replaces entries in place.
        towns.put(town, new ArrayList<>(plots));
        m_77762_();
    }

    /** Drops what is kept about a town's lots. */
    public void forget(long town) {
        if (towns.remove(town) != null) {
            m_77762_();
        }
    }

    /** The sold lot holding {@code pos}, by what is kept rather than what is built. */
    @Nullable
    public Plot sold(long town, BlockPos pos) {
        // A town whose roster was never read has no sold lots, so nothing there is locked.
        List<Plot> plots = towns.get(town);
        if (plots == null) {
            return null;
        }
        for (Plot plot : plots) {
            if (plot.sold() && plot.holds(pos)) {
                return plot;
            }
        }
        return null;
    }

    /**
     * The sold lot holding {@code pos} in this level, or null. Answers quickly when no town has
     * anything kept.
     */
    @Nullable
    public static Plot soldAt(ServerLevel level, BlockPos pos) {
        TownPlots plots = peek(level);
        // This runs on every guarded block event, so the town lookup is skipped while no roster is
        // kept at all.
        if (plots == null || plots.towns.isEmpty()) {
            return null;
        }
        KnownVillages.Village town = KnownVillages.at(level, pos);
        return town == null ? null : plots.sold(town.id(), pos);
    }

    /** Who may use a lot: the buyer, and members of the buyer's crew. */
    public static boolean allowed(Player player, Plot plot) {
        // An unsold lot lets nobody in through this check. Refused only asks about sold lots.
        if (plot.owner() == null) {
            return false;
        }
        if (plot.owner().equals(player.m_20148_())) {
            return true;
        }
        Crew crew = VillageHolds.crewOf(plot.owner());
        return crew != null && crew.hasMember(player.m_20148_());
    }

    /** The index of {@code player}'s lot in the town's roster, or -1. */
    public int of(long town, UUID player) {
        // A player owns at most one lot per town, so the first match is the only one.
        List<Plot> plots = towns.getOrDefault(town, List.of());
        for (int i = 0; i < plots.size(); i++) {
            if (player.equals(plots.get(i).owner())) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a purchase may go ahead; {@link #buy} asks the same first. */
    public Refusal mayBuy(ServerLevel level, ServerPlayer player, KnownVillages.Village town, int index) {
        // This reads the roster if needed. A NONE result therefore guarantees that buy's towns.get
        // finds a list holding index.
        List<Plot> plots = plots(level, town);
        if (index < 0 || index >= plots.size()) {
            return Refusal.NO_PLOT;
        }
        if (plots.get(index).sold()) {
            return Refusal.TAKEN;
        }
        if (of(town.id(), player.m_20148_()) >= 0) {
            return Refusal.HAS_ONE;
        }
        // The crime check comes last, so NO_PLOT, TAKEN and HAS_ONE take precedence over CLOSED.
        return VillageCrimes.of(level).refuses(town.id(), player.m_20148_(),
                CruiseClock.time(level)) ? Refusal.CLOSED : Refusal.NONE;
    }

    /** Buys a lot with belly. */
    public Refusal buy(ServerLevel level, ServerPlayer player, KnownVillages.Village town, int index) {
        Refusal refusal = mayBuy(level, player, town, index);
        if (refusal != Refusal.NONE) {
            return refusal;
        }
        // A failed take is also reported as SHORT. The lot is marked sold only after payment
        // succeeded.
        if (AkumaCurrency.get(player, Currency.BELLY) < PRICE
                || !AkumaCurrency.take(player, Currency.BELLY, PRICE)) {
            return Refusal.SHORT;
        }
        List<Plot> plots = towns.get(town.id());
        Plot plot = plots.get(index);
        // Plot is immutable, so the entry is replaced. The name is the buyer's name at purchase
        // time and is not updated later.
        plots.set(index, new Plot(plot.ground(), plot.sign(), plot.street(),
                player.m_20148_(), player.m_36316_().getName()));
        m_77762_();
        // Mark every block of the lot, full height, as settled in the town's damage record.
        VillageDamage damage = VillageDamage.peek(level);
        if (damage != null) {
            // Covers the ground's x and z span at every height of the level. The damage record is
            // only peeked, so a world without one is skipped.
            for (BlockPos pos : BlockPos.m_121976_(plot.ground().m_162395_(), level.m_141937_(),
                    plot.ground().m_162398_(), plot.ground().m_162399_(),
                    level.m_151558_() - 1, plot.ground().m_162401_())) {
                damage.settled(town.id(), pos);
            }
        }
        // Rewrite the existing sign with the buyer's name if its chunk is loaded.
        if (level.m_46749_(plot.sign())) {
            VillageMending.asGuest(() -> {
                VillageBuildingPiece.plotSign(level, plot.sign(), plot.street(),
                        net.minecraft.network.chat.Component.m_237113_(player.m_36316_().getName()),
                        net.minecraft.network.chat.Component.m_237119_());
                return null;
            });
        }
        return Refusal.NONE;
    }

    // ----- the lock ----------------------------------------------------------------------------

    /**
     * Whether an action at {@code pos} is refused: on a sold lot, always without a player, otherwise
     * unless the player is creative or allowed in.
     */
    private static boolean refused(ServerLevel level, @Nullable Player player, BlockPos pos) {
        Plot plot = soldAt(level, pos);
        // With no player, a sold lot is always refused. Creative players pass without an ownership
        // check.
        return plot != null && (player == null || (!player.m_7500_() && !allowed(player, plot)));
    }

    private static void tell(Player player) {
        player.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                "inocruise.plot.not_yours"), true);
    }

    /**
     * Highest priority so the cancel lands before other handlers act on the break.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breaking(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (refused(level, event.getPlayer(), event.getPos())) {
            event.setCanceled(true);
            tell(event.getPlayer());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void placing(BlockEvent.EntityPlaceEvent event) {
        // Only placements by players are guarded. Other entities placing blocks are not stopped.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Player player)) {
            return;
        }
        if (refused(level, player, event.getPos())) {
            event.setCanceled(true);
            tell(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void opening(PlayerInteractEvent.RightClickBlock event) {
        // Only blocks whose block entity is a Container are guarded. Other right-clicks on a sold
        // lot go through.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(level.m_7702_(event.getPos()) instanceof net.minecraft.world.Container)) {
            return;
        }
        if (refused(level, event.getEntity(), event.getPos())) {
            event.setCanceled(true);
            // FAIL as well as cancelling, so the click counts as handled and nothing else runs.
            event.setCancellationResult(InteractionResult.FAIL);
            tell(event.getEntity());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void exploding(ExplosionEvent.Detonate event) {
        // Checked once here rather than once per affected block.
        if (!(event.getLevel() instanceof ServerLevel level) || TownPlots.peek(level) == null) {
            return;
        }
        // Only blocks on sold lots are spared. Entities in the blast are not affected by this.
        event.getAffectedBlocks().removeIf(pos -> TownPlots.soldAt(level, pos) != null);
    }

    // ----- persistence -------------------------------------------------------------------------

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        towns.forEach((town, plots) -> {
            CompoundTag one = new CompoundTag();
            one.m_128356_("Town", town);
            ListTag written = new ListTag();
            for (Plot plot : plots) {
                CompoundTag p = new CompoundTag();
                BoundingBox g = plot.ground();
                // The order here must match the BoundingBox constructor call in load.
                p.m_128385_("Ground", new int[] { g.m_162395_(), g.m_162396_(), g.m_162398_(),
                        g.m_162399_(), g.m_162400_(), g.m_162401_() });
                p.m_128365_("Sign", net.minecraft.nbt.NbtUtils.m_129224_(plot.sign()));
                p.m_128359_("Street", plot.street().m_122433_());
                // Owner and Name are written only for sold lots. Load treats a missing Owner as
                // unsold.
                if (plot.owner() != null) {
                    p.m_128362_("Owner", plot.owner());
                    p.m_128359_("Name", plot.name());
                }
                written.add(p);
            }
            one.m_128365_("Plots", written);
            list.add(one);
        });
        tag.m_128365_("Towns", list);
        return tag;
    }

    public static TownPlots load(CompoundTag tag) {
        TownPlots plots = new TownPlots();
        // 10 is the NBT compound tag type, so entries of any other type are ignored.
        ListTag list = tag.m_128437_("Towns", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            List<Plot> read = new ArrayList<>();
            ListTag written = one.m_128437_("Plots", 10);
            for (int j = 0; j < written.size(); j++) {
                CompoundTag p = written.m_128728_(j);
                int[] g = p.m_128465_("Ground");
                Direction street = Direction.m_122402_(p.m_128461_("Street"));
                // A plot with a malformed ground is dropped, which shifts the indices of the lots
                // after it. An unreadable street falls back to SOUTH.
                if (g.length == 6) {
                    read.add(new Plot(new BoundingBox(g[0], g[1], g[2], g[3], g[4], g[5]),
                            net.minecraft.nbt.NbtUtils.m_129239_(p.m_128469_("Sign")),
                            street == null ? Direction.SOUTH : street,
                            p.m_128403_("Owner") ? p.m_128342_("Owner") : null,
                            p.m_128461_("Name")));
                }
            }
            plots.towns.put(one.m_128454_("Town"), read);
        }
        return plots;
    }
}
