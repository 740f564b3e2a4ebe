package com.garrezo.inocruise.economy.ship;

import com.garrezo.akumalib.worldgen.SteadyBiomes;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;

import it.unimi.dsi.fastutil.longs.Long2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Choosing where a ship is placed: off the pier of a known port, off a vanilla village with open
 * sea near it, or on the open ocean around the player.
 *
 * <p>Terrain heights of columns in unloaded chunks are read from the chunk generator; each search
 * may read only a limited number of them, and the heights are cached per level in
 * {@link SeaSpots.Heights}. Villages are located from the structure sets' placement grids
 * ({@link #villagesNear}), so no chunk is generated to find them.
 *
 * <p>{@code ahead} marks a search run off the server thread: biomes then come from the generator's
 * biome source, loaded chunks are not read directly, and players are not checked.
 */
public final class SeaSpots {

    /** Nearest horizontal distance from the player at which a spot is searched. */
    public static final int NEAREST = 100;

    /** Farthest horizontal distance from the player at which a spot is searched. */
    public static final int FARTHEST = 500;

    /** Columns of unloaded chunks one search may read. */
    public static final int BUDGET = 150;

    private static final int VILLAGE_FROM = 32; // nearest ring around a village centre
    private static final int VILLAGE_TO = 192; // farthest ring around a village centre

    private static final int STEP = 16; // ring radius increment

    private static final int DIRECTIONS = 12; // points per ring

    private static final int VILLAGES_TRIED = 2; // nearest villages worth probing

    public static final int PORT_FROM = 48; // nearest ring off a port pier
    public static final int PORT_TO = 128; // farthest ring off a port pier

    private static final int PORT_BUDGET = 50; // part of the search budget the port rings may spend

    private static final int COAST = STEP + 8; // margin around a footprint checked for land

    private static final int SEARCH_SAMPLE = 8; // blocks between probed columns while searching

    private static final int PLACING_SAMPLE = 4; // blocks between probed columns once placed

    private static final int CLEAR_OF_PLAYERS = 16; // blocks kept between a footprint and any player

    /** Where a spot lies. */
    public enum Kind {
        /** Off the pier of a known port. */
        PORT,
        /** Off a vanilla village. */
        VILLAGE,
        /** On the sea, with land near the footprint. */
        SHORE,
        /** On the open sea. */
        SEA;

        /**
         * Locale.ROOT keeps the key the same whatever the default locale, for instance for the
         * letter i.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Footprint corner and rotation of a spot; {@code village} is the port's id for a port spot. */
    public record Spot(Kind kind, BlockPos corner, Rotation rotation, @Nullable Long village) {
        /**
         * Only a port spot carries an id.
         */
        public Spot(Kind kind, BlockPos corner, Rotation rotation) {
            this(kind, corner, rotation, null);
        }
    }

    private SeaSpots() {}

    /** Searches around the player, trying the known ports near him first. */
    public static Optional<Spot> find(ServerLevel level, ServerPlayer player, RandomSource random, Vec3i sizeAlongX) {
        return find(level, player, random, sizeAlongX, 4, KnownVillages.of(level).ports(player.m_20183_(), 628));
    }

    /** As {@link #find}, with the footprint's floor {@code waterline} blocks below sea level and no ports. */
    public static Optional<Spot> find(ServerLevel level, ServerPlayer player, RandomSource random, Vec3i sizeAlongX, int waterline) {
        return find(level, player, random, sizeAlongX, waterline, List.of());
    }

    /** As above, trying the given ports first. */
    public static Optional<Spot> find(ServerLevel level, ServerPlayer player, RandomSource random, Vec3i sizeAlongX,
                                      int waterline, List<KnownVillages.Village> ports) {
        return find(level, player.m_20183_(), random, sizeAlongX, waterline, ports, false);
    }

    /** Searches around {@code from}; {@code ahead} marks a call off the server thread. */
    public static Optional<Spot> find(ServerLevel level, BlockPos from, RandomSource random, Vec3i sizeAlongX,
                                      int waterline, List<KnownVillages.Village> ports, boolean ahead) {
        // The footprint floor and the deepest allowed ground: with sea level 63 and waterline 4 it
        // is 58, and a column counts as sea only if its floor is at 58 or below.
        Columns columns = new Columns(level, BUDGET, SEARCH_SAMPLE, level.m_5736_() - 1 - waterline, ahead);

        // Ports first, then villages, then the open sea.
        Optional<Spot> moored = offPort(columns, ports, random, sizeAlongX);
        if (moored.isPresent()) {
            return moored;
        }

        Optional<Spot> village = offVillage(columns, from, random, sizeAlongX);
        if (village.isPresent()) {
            return village;
        }

        // A spot near the coast wins; otherwise the first open-sea spot found.
        Spot sea = null;
        for (BlockPos centre : around(from, NEAREST, FARTHEST, random)) {
            if (columns.spent()) {
                break;
            }
            Optional<Spot> spot = fitAt(columns, centre, random, sizeAlongX, Kind.SEA);
            if (spot.isEmpty()) {
                continue;
            }
            // The first spot with land near it ends the search. Otherwise the loop runs on until
            // the budget is spent or the centres run out, keeping the first open-sea spot as the
            // fallback.
            if (nearCoast(columns, spot.get(), sizeAlongX)) {
                return Optional.of(new Spot(Kind.SHORE, spot.get().corner(), spot.get().rotation()));
            }
            if (sea == null) {
                sea = spot.get();
            }
        }
        return Optional.ofNullable(sea);
    }

    /** An open-water placement around the player, ignoring ports and villages. */
    public static Optional<Spot> atSea(ServerLevel level, ServerPlayer player, RandomSource random, Vec3i sizeAlongX,
                                       int waterline) {
        return atSea(level, player.m_20183_(), random, sizeAlongX, waterline, false);
    }

    /** As above, from {@code from}; {@code ahead} as in {@link #find}. */
    public static Optional<Spot> atSea(ServerLevel level, BlockPos from, RandomSource random, Vec3i sizeAlongX,
                                       int waterline, boolean ahead) {
        Columns columns = new Columns(level, BUDGET, SEARCH_SAMPLE, level.m_5736_() - 1 - waterline, ahead);
        List<BlockPos> ring = around(from, NEAREST, FARTHEST, random);
        // Half the footprint plus the coast margin.
        int reach = Math.max(sizeAlongX.m_123341_(), sizeAlongX.m_123343_()) / 2 + COAST;

        // Deep ocean first, then ocean all around, then ocean with land within reach.
        for (BlockPos centre : ring) {
            // Reads biomes only and spends no budget, so the whole ring is tried without checking
            // spent().
            Optional<Spot> deep = inDeepOcean(columns, centre, random, sizeAlongX, reach);
            if (deep.isPresent()) {
                return deep;
            }
        }

        // Centres with ocean all around are tried first; the remaining ocean centres come second
        // and return as SHORE.
        for (boolean offshore : new boolean[] {true, false}) {
            for (BlockPos centre : ring) {
                if (columns.spent()) {
                    return Optional.empty();
                }
                if (offshore != openWater(columns, centre, reach)) {
                    continue;
                }
                Optional<Spot> spot = fitAt(columns, centre, random, sizeAlongX, Kind.SEA);
                if (spot.isPresent()) {
                    return offshore ? spot : Optional.of(new Spot(Kind.SHORE, spot.get().corner(), spot.get().rotation()));
                }
            }
        }
        return Optional.empty();
    }

    /** Centre and eight points at {@code reach} around it all in deep ocean; no terrain is read. */
    private static Optional<Spot> inDeepOcean(Columns columns, BlockPos centre, RandomSource random, Vec3i sizeAlongX, int reach) {
        ServerLevel level = columns.level;
        if (!deepOcean(level, centre.m_123341_(), centre.m_123343_(), columns.ahead)) {
            return Optional.empty();
        }
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4;
            // Eight points 45 degrees apart.
            if (!deepOcean(level, centre.m_123341_() + (int) Math.round(Math.cos(angle) * reach),
                    centre.m_123343_() + (int) Math.round(Math.sin(angle) * reach), columns.ahead)) {
                return Optional.empty();
            }
        }
        boolean alongX = random.m_188499_();
        Rotation rotation = alongX
                ? (random.m_188499_() ? Rotation.NONE : Rotation.CLOCKWISE_180)
                : (random.m_188499_() ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90);
        int sx = alongX ? sizeAlongX.m_123341_() : sizeAlongX.m_123343_();
        int sz = alongX ? sizeAlongX.m_123343_() : sizeAlongX.m_123341_();
        // No terrain is read, so the floor is simply set at bottom.
        BlockPos corner = new BlockPos(centre.m_123341_() - sx / 2, columns.bottom, centre.m_123343_() - sz / 2);
        BoundingBox box = new BoundingBox(corner.m_123341_(), corner.m_123342_(), corner.m_123343_(),
                corner.m_123341_() + sx - 1, corner.m_123342_() + sizeAlongX.m_123342_() - 1, corner.m_123343_() + sz - 1);
        // Players are checked on the server thread only; the footprint must lie inside the world border.
        if ((!columns.ahead && !clearOfPlayers(level, box))
                || !level.m_6857_().m_156093_(corner.m_123341_(), corner.m_123343_())
                || !level.m_6857_().m_156093_(corner.m_123341_() + sx - 1, corner.m_123343_() + sz - 1)) {
            return Optional.empty();
        }
        return Optional.of(new Spot(Kind.SEA, corner, rotation));
    }

    /** Open ocean whose biome is a deep ocean. */
    private static boolean deepOcean(ServerLevel level, int x, int z, boolean ahead) {
        return openOcean(level, x, z, ahead) && biome(level, x, z, ahead).m_203656_(BiomeTags.f_207602_);
    }

    /** Biome of a column just below sea level: from the level on the server thread, from the
     * generator's biome source off it. */
    private static Holder<Biome> biome(ServerLevel level, int x, int z, boolean ahead) {
        if (!ahead) {
            return SteadyBiomes.at(level, new BlockPos(x, level.m_5736_() - 1, z));
        }
        // QuartPos turns block coordinates into biome coordinates, a quarter of the block value: x
        // = 100 becomes 25.
        return SteadyBiomes.at(level.m_7726_().m_8481_().m_62218_(), level.m_7726_().m_214994_().m_224579_(),
                QuartPos.m_175400_(x), QuartPos.m_175400_(level.m_5736_() - 1), QuartPos.m_175400_(z));
    }

    /** Centre in ocean, with eight points at {@code reach} around it in ocean too. */
    private static boolean openWater(Columns columns, BlockPos centre, int reach) {
        if (!columns.ocean(centre.m_123341_(), centre.m_123343_())) {
            return false;
        }
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4;
            if (!columns.ocean(centre.m_123341_() + (int) Math.round(Math.cos(angle) * reach),
                    centre.m_123343_() + (int) Math.round(Math.sin(angle) * reach))) {
                return false;
            }
        }
        return true;
    }

    /** A spot on the rings around a known port's pier. */
    private static Optional<Spot> offPort(Columns columns, List<KnownVillages.Village> ports, RandomSource random, Vec3i sizeAlongX) {
        // The port rings may spend at most PORT_BUDGET of what is left; the rest stays for the other searches.
        int keep = columns.left - PORT_BUDGET;
        for (KnownVillages.Village port : ports) {
            if (port.pier() == null) {
                continue;
            }
            // Rings at 48, 64 and so on up to 128: six rings of 12 centres per port.
            for (int r = PORT_FROM; r <= PORT_TO && columns.left > keep; r += STEP) {
                for (BlockPos centre : ring(port.pier(), r, random)) {
                    if (columns.left <= keep) {
                        break;
                    }
                    Optional<Spot> spot = fitAt(columns, centre, random, sizeAlongX, Kind.PORT);
                    if (spot.isPresent()) {
                        return Optional.of(new Spot(Kind.PORT, spot.get().corner(), spot.get().rotation(), port.id()));
                    }
                }
            }
        }
        return Optional.empty();
    }

    /** A spot on the rings around one of the nearest villages with open sea near it, between
     * {@link #NEAREST} and {@link #FARTHEST} from {@code from}. */
    private static Optional<Spot> offVillage(Columns columns, BlockPos from, RandomSource random, Vec3i sizeAlongX) {
        List<BlockPos> villages = villagesNear(columns.level, from, 692, columns.ahead);
        // The list is nearest first, so these are the VILLAGES_TRIED nearest.
        for (BlockPos v : villages.subList(0, Math.min(VILLAGES_TRIED, villages.size()))) {
            if (!seaNear(columns, v, sizeAlongX)) {
                continue;
            }
            for (int r = VILLAGE_FROM; r <= VILLAGE_TO && !columns.spent(); r += STEP) {
                for (BlockPos centre : ring(v, r, random)) {
                    // Horizontal distance only: from is lifted to the centre's height.
                    double d = Math.sqrt(centre.m_123331_(new BlockPos(from.m_123341_(), centre.m_123342_(), from.m_123343_())));
                    if (d < NEAREST || d > FARTHEST) {
                        continue;
                    }
                    Optional<Spot> spot = fitAt(columns, centre, random, sizeAlongX, Kind.VILLAGE);
                    if (spot.isPresent()) {
                        return spot;
                    }
                }
            }
        }
        return Optional.empty();
    }

    /** Open sea at eight points on rings of 64-block steps up to {@link #VILLAGE_TO} around a village. */
    private static boolean seaNear(Columns columns, BlockPos v, Vec3i sizeAlongX) {
        int bottom = columns.bottom;
        // Rings at 64, 128 and 192, so at most 24 probes; these read terrain and may spend budget.
        for (int r = 64; r <= VILLAGE_TO; r += 64) {
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4;
                if (columns.openSea(v.m_123341_() + (int) Math.round(Math.cos(angle) * r),
                        v.m_123343_() + (int) Math.round(Math.sin(angle) * r), bottom)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every village placement within {@code radius} of {@code from} whose biome allows a village,
     * nearest first.
     *
     * <p>The placements are read from the random-spread grids of the structure sets, which depend on
     * the seed only, so no chunk is generated to find them.
     */
    public static List<BlockPos> villagesNear(ServerLevel level, BlockPos from, int radius) {
        return villagesNear(level, from, radius, false);
    }

    /** As above; {@code ahead} picks how biomes are read. */
    private static List<BlockPos> villagesNear(ServerLevel level, BlockPos from, int radius, boolean ahead) {
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        BlockPos flat = new BlockPos(from.m_123341_(), level.m_5736_(), from.m_123343_());
        List<BlockPos> found = new ArrayList<>();
        for (Holder<StructureSet> set : state.m_255252_()) {
            List<Holder<Structure>> villages = set.m_203334_().f_210003_().stream()
                    .map(StructureSet.StructureSelectionEntry::f_210026_)
                    .filter(s -> s.m_203656_(StructureTags.f_215889_)).toList();
            // Sets with no village structure, or whose placement is not a random spread, are
            // skipped.
            if (villages.isEmpty() || !(set.m_203334_().f_210004_() instanceof RandomSpreadStructurePlacement placement)) {
                continue;
            }
            int step = placement.m_205003_();
            // floorDiv on the chunk coordinate gives the grid region also for negative chunks:
            // chunk -1 with a step of 34 is region -1, not 0.
            int regionX = Math.floorDiv(from.m_123341_() >> 4, step);
            int regionZ = Math.floorDiv(from.m_123343_() >> 4, step);
            // Regions reached on each side, plus one for the offset within the start region: a
            // radius of 692 with a step of 34 gives 692 / 16 / 34 + 1 = 2, so a 5 by 5 block of
            // regions.
            int regions = radius / 16 / step + 1;
            for (int dx = -regions; dx <= regions; dx++) {
                for (int dz = -regions; dz <= regions; dz++) {
                    // The one candidate chunk of the region whose first chunk is given.
                    ChunkPos chunk = placement.m_227008_(state.m_254887_(),
                            (regionX + dx) * step, (regionZ + dz) * step);
                    BlockPos centre = new BlockPos(chunk.m_151390_(), level.m_5736_(), chunk.m_151393_());
                    // Squared distances avoid a square root; the cast keeps radius * radius from
                    // overflowing int.
                    if (centre.m_123331_(flat) > (double) radius * radius) {
                        continue;
                    }
                    // The grid gives a candidate chunk; the placement still has to accept it.
                    if (!placement.m_255071_(state, chunk.f_45578_, chunk.f_45579_)) {
                        continue;
                    }
                    Holder<Biome> biome = biome(level, centre.m_123341_(), centre.m_123343_(), ahead);
                    // Kept if any village structure of the set may stand in this biome.
                    if (villages.stream().anyMatch(s -> s.m_203334_().m_226559_().m_203333_(biome))) {
                        found.add(centre);
                    }
                }
            }
        }
        // Squared distance sorts in the same order as distance, so nearest comes first.
        found.sort(Comparator.comparingDouble(c -> c.m_123331_(flat)));
        return found;
    }

    private static List<BlockPos> around(BlockPos from, int nearest, int farthest, RandomSource random) {
        List<BlockPos> centres = new ArrayList<>();
        // Rings at 100, 132 and so on up to 484, so 13 rings and 156 centres; 500 itself is not
        // reached.
        for (int r = nearest; r <= farthest; r += 32) {
            centres.addAll(ring(from, r, random));
        }
        // Shuffled with a seed from the search's random, so the same seed searches in the same order.
        Collections.shuffle(centres, new Random(random.m_188505_()));
        return centres;
    }

    /** {@link #DIRECTIONS} points evenly spaced on a circle of {@code radius} around {@code centre},
     * starting at a random angle. */
    private static List<BlockPos> ring(BlockPos centre, int radius, RandomSource random) {
        List<BlockPos> ring = new ArrayList<>();
        // A random start angle per ring, so repeated searches from one place probe different
        // points.
        double phase = random.m_188500_() * Math.PI * 2;
        for (int i = 0; i < DIRECTIONS; i++) {
            double angle = phase + i * Math.PI * 2 / DIRECTIONS;
            ring.add(centre.m_7918_((int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius)));
        }
        return ring;
    }

    /**
     * A footprint centred on {@code centre} with every sampled column over open sea and clear of
     * players, trying both orientations in random order.
     */
    private static Optional<Spot> fitAt(Columns columns, BlockPos centre, RandomSource random, Vec3i sizeAlongX, Kind kind) {
        ServerLevel level = columns.level;
        int bottom = columns.bottom;
        if (!columns.openSea(centre.m_123341_(), centre.m_123343_(), bottom)) {
            return Optional.empty();
        }
        boolean alongXFirst = random.m_188499_();
        for (int i = 0; i < 2; i++) {
            // The first pass takes alongXFirst, the second the other orientation.
            boolean alongX = i == 0 == alongXFirst;
            // A rotation is drawn on every pass, even one that is then rejected, so each pass uses
            // up random draws and changes what the later draws return.
            Rotation rotation = alongX
                    ? (random.m_188499_() ? Rotation.NONE : Rotation.CLOCKWISE_180)
                    : (random.m_188499_() ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90);
            int sx = alongX ? sizeAlongX.m_123341_() : sizeAlongX.m_123343_();
            int sz = alongX ? sizeAlongX.m_123343_() : sizeAlongX.m_123341_();
            // Half the size is taken off for the corner: sx = 9 puts it 4 blocks before the
            // centre, spanning the centre plus or minus 4.
            BlockPos corner = new BlockPos(centre.m_123341_() - sx / 2, bottom, centre.m_123343_() - sz / 2);
            BoundingBox box = new BoundingBox(corner.m_123341_(), corner.m_123342_(), corner.m_123343_(),
                    corner.m_123341_() + sx - 1, corner.m_123342_() + sizeAlongX.m_123342_() - 1, corner.m_123343_() + sz - 1);
            // Players are checked on the server thread only.
            if ((columns.ahead || clearOfPlayers(level, box)) && columns.seaUnder(corner, sx, sz)) {
                return Optional.of(new Spot(kind, corner, rotation));
            }
        }
        return Optional.empty();
    }

    public static boolean clearOfPlayers(ServerLevel level, BoundingBox box) {
        for (ServerPlayer player : level.m_6907_()) {
            // The box is widened by CLEAR_OF_PLAYERS on every side, up and down too.
            if (box.m_191961_(CLEAR_OF_PLAYERS).m_71051_(player.m_20183_())) {
                return false;
            }
        }
        return true;
    }

    /** Whether the footprint at {@code corner} lies over open sea, sampled every {@link #PLACING_SAMPLE}
     * blocks, with no limit on the columns read. */
    public static boolean seaUnder(ServerLevel level, BlockPos corner, int sx, int sz) {
        // Unlimited budget and never run ahead, with the corner's height as bottom.
        return new Columns(level, Integer.MAX_VALUE, PLACING_SAMPLE, corner.m_123342_()).seaUnder(corner, sx, sz);
    }

    /** An ocean biome just below sea level, excluding cold ones. */
    public static boolean openOcean(ServerLevel level, int x, int z) {
        return openOcean(level, x, z, false);
    }

    /** As above; the biome is read as {@code ahead} says. */
    private static boolean openOcean(ServerLevel level, int x, int z, boolean ahead) {
        BlockPos at = new BlockPos(x, level.m_5736_() - 1, z);
        Holder<Biome> biome = biome(level, x, z, ahead);
        return biome.m_203656_(BiomeTags.f_207603_) && !biome.m_203334_().m_198904_(at);
    }

    /** A search running ahead off the server thread: its seed, who asked, and from where. */
    private record Ahead(long seed, UUID player, BlockPos from, CompletableFuture<Void> read) {}

    private static final Map<String, Ahead> AHEAD = new HashMap<>();

    /**
     * Runs {@code search} inline unless searching ahead is configured. Then the first call starts the
     * search off the server thread and returns empty, as does every call until it is done; the next
     * call repeats it on the server thread with the same seed and position, if that player is still
     * within 64 blocks of where it started. Otherwise a new search is started. The result of the
     * search run ahead is not used.
     */
    public static Optional<Spot> readAhead(String key, ServerLevel level, ServerPlayer player, RandomSource random, Search search) {
        if (!CruiseConfig.SEA_SEARCHES_AHEAD.get()) {
            return search.about(player.m_20183_(), random, false);
        }
        Ahead ahead = AHEAD.get(key);
        // Still running: the caller gets nothing and is expected to call again.
        if (ahead != null && !ahead.read().isDone()) {
            return Optional.empty();
        }
        if (ahead != null) {
            // Taken out before the repeat, so a finished search is used once; if the player left,
            // the code below starts a fresh search under the same key.
            AHEAD.remove(key);
            // When the player calling is not the one who started the search, the starter is looked
            // up by id and may be null.
            ServerPlayer his = player.m_20148_().equals(ahead.player()) ? player
                    : level.m_7654_().m_6846_().m_11259_(ahead.player());
            // The starter must be in this level and within 64 blocks of where the search began.
            if (his != null && his.m_9236_() == level && his.m_20183_().m_123314_(ahead.from(), AHEAD_MOVED)) {
                // The ahead run left its terrain heights in Heights, so this repeat mostly hits
                // that cache. Unloaded columns still cost budget here, since Columns counts them
                // whether or not Heights already knows them.
                return search.about(ahead.from(), RandomSource.m_216335_(ahead.seed()), false);
            }
        }
        // The seed comes from the caller's random, so the ahead run and its repeat draw the same
        // sequence.
        long seed = random.m_188505_();
        BlockPos from = player.m_20183_();
        AHEAD.put(key, new Ahead(seed, player.m_20148_(), from,
                CompletableFuture.runAsync(
                        () -> search.about(from, RandomSource.m_216335_(seed), true), Util.m_183991_())
                        // A failed search only ends the wait.
                        .handle((done, failed) -> null)));
        return Optional.empty();
    }

    /** A search for {@code key} was started and not yet taken up. */
    public static boolean reading(String key) {
        return AHEAD.containsKey(key);
    }

    /** That search has finished. */
    public static boolean done(String key) {
        Ahead ahead = AHEAD.get(key);
        return ahead != null && ahead.read().isDone();
    }

    /** {@code otherwise}, capped at {@link #AHEAD_RETRY} while a search for {@code key} is under way. */
    public static long retryDelay(String key, long otherwise) {
        return reading(key) ? Math.min(AHEAD_RETRY, otherwise) : otherwise;
    }

    /** Ticks between retries while a search runs ahead. */
    public static final long AHEAD_RETRY = 40;

    /** Blocks the player may move from where a search started before it is started again. */
    public static final int AHEAD_MOVED = 64;

    /** A search from a position; {@code ahead} marks a call off the server thread. */
    @FunctionalInterface
    public interface Search {
        Optional<Spot> about(BlockPos from, RandomSource random, boolean ahead);
    }

    /** A non-ocean biome on the edges of the spot's footprint widened by {@link #COAST}. */
    private static boolean nearCoast(Columns columns, Spot spot, Vec3i sizeAlongX) {
        boolean alongX = spot.rotation() == Rotation.NONE || spot.rotation() == Rotation.CLOCKWISE_180;
        int sx = alongX ? sizeAlongX.m_123341_() : sizeAlongX.m_123343_();
        int sz = alongX ? sizeAlongX.m_123343_() : sizeAlongX.m_123341_();
        int x0 = spot.corner().m_123341_() - COAST;
        int z0 = spot.corner().m_123343_() - COAST;
        int x1 = spot.corner().m_123341_() + sx - 1 + COAST;
        int z1 = spot.corner().m_123343_() + sz - 1 + COAST;
        // Nine points per edge: edges 80 blocks long are probed every 10 blocks. Biome reads spend
        // no budget.
        for (int t = 0; t <= 8; t++) {
            int x = x0 + (x1 - x0) * t / 8;
            int z = z0 + (z1 - z0) * t / 8;
            if (!columns.ocean(x, z0) || !columns.ocean(x, z1) || !columns.ocean(x0, z) || !columns.ocean(x1, z)) {
                return true;
            }
        }
        return false;
    }

    /** Generated ocean floor heights, cached per level across searches. */
    public static final class Heights {
        /**
         * Heights kept per level; past this count the least recently used one is dropped.
         */
        public static final int KEPT = 32768;
        /**
         * Weak keys, so a level's cache goes once nothing else holds that level.
         */
        private static final Map<ServerLevel, Long2IntLinkedOpenHashMap> BY_LEVEL = new WeakHashMap<>();
        private static long reads;

        private Heights() {}

        /**
         * Synchronized because searches running ahead and the server thread share this cache.
         */
        public static synchronized int ground(ServerLevel level, int x, int z) {
            Long2IntLinkedOpenHashMap kept = BY_LEVEL.computeIfAbsent(level, forLevel -> {
                Long2IntLinkedOpenHashMap made = new Long2IntLinkedOpenHashMap();
                // Integer.MIN_VALUE marks a missing entry, so a real height equal to it would be
                // read again each time.
                made.defaultReturnValue(Integer.MIN_VALUE);
                return made;
            });
            // The key packs the block coordinates, not chunk coordinates, so each column has its
            // own entry.
            long key = ChunkPos.m_45589_(x, z);
            // A hit also moves the entry to the end, which keeps the map in least-recently-used
            // order for the eviction below.
            int known = kept.getAndMoveToLast(key);
            if (known != Integer.MIN_VALUE) {
                return known;
            }
            // Only generator reads are counted, not cache hits.
            reads++;
            int ground = level.m_7726_().m_8481_()
                    .m_214096_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, level.m_7726_().m_214994_());
            kept.putAndMoveToLast(key, ground);
            // The least recently used height goes first.
            if (kept.size() > KEPT) {
                kept.removeFirstInt();
            }
            return ground;
        }

        /** Heights read from the generator so far. */
        public static synchronized long reads() {
            return reads;
        }
    }

    /** Column reads of one search, with its own cache and budget of reads in unloaded chunks. */
    private static final class Columns {
        final ServerLevel level;
        final int bottom;
        private final int sample;
        private int left;
        private final Long2IntOpenHashMap read = new Long2IntOpenHashMap();
        final boolean ahead;

        Columns(ServerLevel level, int budget, int sample, int bottom) {
            this(level, budget, sample, bottom, false);
        }

        Columns(ServerLevel level, int budget, int sample, int bottom, boolean ahead) {
            this.level = level;
            this.bottom = bottom;
            left = budget;
            this.sample = sample;
            this.ahead = ahead;
        }

        boolean spent() {
            return left <= 0;
        }

        /** Ocean floor height. Loaded chunks are read directly on the server thread; a column in an
         * unloaded chunk costs one unit of budget and reads as {@code Integer.MAX_VALUE} once it is spent. */
        int ground(int x, int z) {
            // The shift gives the chunk coordinate, also for negatives: x = -1 is in chunk -1.
            boolean loaded = level.m_7232_(x >> 4, z >> 4);
            // Off the server thread a loaded chunk is not read directly. It goes through Heights
            // like an unloaded one, but costs no budget.
            if (loaded && !ahead) {
                return level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);
            }
            long key = ChunkPos.m_45589_(x, z);
            // Per-search cache: a column probed twice, such as the grid's (0, 0) after the quick
            // corner, is paid for once.
            if (read.containsKey(key)) {
                return read.get(key);
            }
            if (!loaded) {
                if (left <= 0) {
                    // Integer.MAX_VALUE is above any bottom, so once the budget is spent every
                    // unread unloaded column fails openSea's check.
                    return Integer.MAX_VALUE;
                }
                left--;
            }
            int ground = Heights.ground(level, x, z);
            read.put(key, ground);
            return ground;
        }

        boolean ocean(int x, int z) {
            return SeaSpots.biome(level, x, z, ahead).m_203656_(BiomeTags.f_207603_);
        }

        /** Open ocean with its floor no higher than {@code bottom}. */
        boolean openSea(int x, int z, int bottom) {
            BlockPos at = new BlockPos(x, level.m_5736_() - 1, z);
            if (!SeaSpots.openOcean(level, x, z, ahead)) {
                return false;
            }
            // In a loaded chunk: something stands above sea level, or there is no water at the surface.
            if (!ahead && level.m_7232_(x >> 4, z >> 4) && (level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z)
                    > level.m_5736_() || !level.m_8055_(at).m_60713_(Blocks.f_49990_))) {
                return false;
            }
            return ground(x, z) <= bottom;
        }

        /** The footprint inside the world border and over open sea: corners and centre first, then
         * every {@code sample} blocks. */
        boolean seaUnder(BlockPos corner, int sx, int sz) {
            // Both opposite corners inside the border keep the whole rectangle inside it.
            if (level.m_6857_().m_156093_(corner.m_123341_(), corner.m_123343_())
                    && level.m_6857_().m_156093_(corner.m_123341_() + sx - 1, corner.m_123343_() + sz - 1)) {
                // Corners and centre go first, so a footprint over land usually fails after at
                // most five reads.
                int[][] quick = {{0, 0}, {sx - 1, 0}, {0, sz - 1}, {sx - 1, sz - 1}, {sx / 2, sz / 2}};
                for (int[] at : quick) {
                    if (!openSea(corner.m_123341_() + at[0], corner.m_123343_() + at[1], corner.m_123342_())) {
                        return false;
                    }
                }
                // The grid starts at 0 and may stop short of the far edges: sx = 30 with sample 8
                // probes 0, 8, 16 and 24. The far edges are covered by the corners above.
                for (int dx = 0; dx < sx; dx += sample) {
                    for (int dz = 0; dz < sz; dz += sample) {
                        if (!openSea(corner.m_123341_() + dx, corner.m_123343_() + dz, corner.m_123342_())) {
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }
    }
}
