package com.garrezo.inocruise.village;

import com.garrezo.inocruise.init.CruiseStructures;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class CruiseVillageStructure extends Structure {
    public static final Codec<CruiseVillageStructure> CODEC = m_226607_(CruiseVillageStructure::new);

    /** The jigsaw pool the Marine base starts from. */
    private static final ResourceKey<StructureTemplatePool> MARINE_BASE =
            ResourceKey.m_135785_(Registries.f_256948_,
                    new ResourceLocation("mineminenomi", "marine/large_base/ground_floors"));

    /** Jigsaw depth of the Marine base. */
    private static final int MARINE_BASE_DEPTH = 5;

    /** How far the Marine base's pieces may reach from its start. */
    private static final int MARINE_BASE_REACH = 80;

    /** The jigsaw pool the pirate ship starts from. */
    private static final ResourceKey<StructureTemplatePool> PIRATE_SHIP =
            ResourceKey.m_135785_(Registries.f_256948_,
                    new ResourceLocation("mineminenomi", "pirate/medium_ship/front_hull"));

    /** Jigsaw depth of the pirate ship. */
    private static final int PIRATE_SHIP_DEPTH = 3;

    /** Start height of the ship relative to the surface, so the hull sits below it. */
    private static final int PIRATE_SHIP_DRAUGHT = -3;

    /** How far the pirate ship's pieces may reach from its start. */
    private static final int PIRATE_SHIP_REACH = 80;

    public CruiseVillageStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        var chunkPos = context.f_226628_();
        int x = chunkPos.m_151390_();
        int z = chunkPos.m_151393_();
        var ground = new VillageGround(context);
        var site = site(context);
        int top;
        // Each reading is taken under the chunk's own lock, so it is worked out at most once per
        // kept Site. A top of UNREAD means the ground has not been read yet.
        synchronized (site) {
            if (site.top == Site.UNREAD) site.top = ground.top(x, z);
            top = site.top;
        }
        // The biome just above the surface at the centre must be valid.
        var biome = context.f_226623_().m_203407_(
                QuartPos.m_175400_(x), QuartPos.m_175400_(top + 1), QuartPos.m_175400_(z),
                context.f_226624_().m_224579_());
        // A biome that fails the structure's biome test ends the attempt before any crowding check
        // or planning.
        if (!context.f_226630_().test(biome)) {
            return Optional.empty();
        }

        synchronized (site) {
            // A null Boolean means not yet checked, which keeps it apart from a stored false.
            if (site.crowded == null) site.crowded = VillageNeighbours.crowded(context);
            if (site.crowded) return Optional.empty();
        }

        var plan = plan(context, ground, x, z);
        if (plan == null) return Optional.empty();

        // The start position is one block above the surface at the chunk's x and z.
        var pos = new BlockPos(x, top + 1, z);

        VillageLook look;
        synchronized (site) {
            if (site.look == null) site.look = look(context, ground, x, z);
            look = site.look;
        }

        var templates = context.f_226625_();
        var places = VillagePlaces.of(plan);
        // By the sea if a ship is planned or the pier reaches ocean at sea level.
        int sea = context.f_226622_().m_6337_();
        // The pier test samples the biome at sea level at each point it is given and checks the
        // ocean tag.
        boolean bySea = plan.ship != null
                || (places.pier() != null && VillagePort.bySea(places.pier(), (px, pz) -> context.f_226623_()
                .m_203407_(QuartPos.m_175400_(px), QuartPos.m_175400_(sea), QuartPos.m_175400_(pz),
                        context.f_226624_().m_224579_()).m_203656_(BiomeTags.f_207603_)));
        // The builder runs later, using the plan, places, look and sea flag captured here.
        return Optional.of(new GenerationStub(pos, builder -> {
            addPieces(builder, plan, places, templates, ground, bySea, look);
            if (plan.base != null) marineBase(builder, context, plan.base);
            if (plan.ship != null) pirateShip(builder, context, plan.ship);
        }));
    }

    /**
     * Places the pirate ship from its pool, trying seeds until the random
     * rotation matches the planned one, then adds its gangway. Nothing is
     * placed if the pool is missing or no seed within 64 tries matches.
     */
    public static void pirateShip(StructurePiecesBuilder builder, GenerationContext context,
                                  VillagePlan.ShipSite site) {
        var pools = context.f_226621_().m_175515_(Registries.f_256948_);
        var pool = pools.m_203636_(PIRATE_SHIP);
        if (pool.isEmpty()) return;

        // The seed comes from the world seed and the site's packed origin, so the same site always
        // gets the same 64 tries. Try i adds i times the fixed step to it.
        long seed = context.f_226627_() ^ site.origin().m_121878_();
        for (int i = 0; i < 64; i += 1) {
            // The rotation test consumes draws from this random. A second random with the same
            // seed is built below so the jigsaw placement starts from the same state as the one
            // just tested.
            var turned = new WorldgenRandom(new LegacyRandomSource(seed + i * -7046029254386353131L));
            if (Rotation.m_221990_(turned) != site.rotation()) continue;
            // The piecing context copies the outer context and swaps only the random. Pieces
            // therefore come from a seed whose first rotation draw matched the planned one.
            var piecingContext = new GenerationContext(
                    context.f_226621_(), context.f_226622_(), context.f_226623_(),
                    context.f_226624_(), context.f_226625_(),
                    new WorldgenRandom(new LegacyRandomSource(seed + i * -7046029254386353131L)),
                    context.f_226627_(), context.f_226628_(), context.f_226629_(), context.f_226630_());
            var generated = JigsawPlacement.m_227238_(piecingContext, pool.get(), Optional.empty(),
                    PIRATE_SHIP_DEPTH, site.origin().m_175288_(PIRATE_SHIP_DRAUGHT), false,
                    Optional.of(Heightmap.Types.WORLD_SURFACE_WG), PIRATE_SHIP_REACH);
            if (generated.isPresent()) {
                // Only pool element pieces are wrapped as ship pieces; any other piece is added
                // unchanged.
                for (var piece : generated.get().m_226677_().m_192780_().f_192741_()) {
                    builder.m_142679_(piece instanceof PoolElementStructurePiece element
                            ? new PirateShipPiece(context.f_226625_(), element)
                            : piece);
                }
                // The gangway is added only when the ship itself was placed, and it is given the
                // sea level.
                builder.m_142679_(new PirateGangwayPiece(site.gangway(), context.f_226622_().m_6337_()));
            }
            // This returns after the first matching seed whether or not anything was generated. An
            // empty placement is not retried with a later seed.
            return;
        }
    }

    /**
     * Places the Marine base from its pool, trying seeds until the random
     * rotation matches the planned one. Nothing is placed if the pool is
     * missing or no seed within 64 tries matches.
     */
    private static void marineBase(StructurePiecesBuilder builder, GenerationContext context, VillagePlan.BaseSite site) {
        var pools = context.f_226621_().m_175515_(Registries.f_256948_);
        var pool = pools.m_203636_(MARINE_BASE);
        if (pool.isEmpty()) return;

        long seed = context.f_226627_() ^ site.origin().m_121878_();
        for (int i = 0; i < 64; i += 1) {
            // Same scheme as the ship: this random only tests the rotation, and a fresh one with
            // the same seed drives the placement.
            var turned = new WorldgenRandom(new LegacyRandomSource(seed + i * -7046029254386353131L));
            if (Rotation.m_221990_(turned) != site.rotation()) continue;
            var piecingContext = new GenerationContext(
                    context.f_226621_(), context.f_226622_(), context.f_226623_(),
                    context.f_226624_(), context.f_226625_(),
                    new WorldgenRandom(new LegacyRandomSource(seed + i * -7046029254386353131L)),
                    context.f_226627_(), context.f_226628_(), context.f_226629_(), context.f_226630_());
            // The base starts one block below its origin, while the ship starts three below.
            var generated = JigsawPlacement.m_227238_(piecingContext, pool.get(), Optional.empty(),
                    MARINE_BASE_DEPTH, site.origin().m_175288_(-1), false,
                    Optional.of(Heightmap.Types.WORLD_SURFACE_WG), MARINE_BASE_REACH);
            generated.ifPresent(stub -> stub.m_226677_().m_192780_().f_192741_().forEach(builder::m_142679_));
            return;
        }
    }

    /** Readings for one chunk, kept so they are worked out only once. */
    private static final class Site {
        static final int UNREAD = Integer.MIN_VALUE;

        int top = UNREAD;
        @Nullable
        Boolean crowded;
        @Nullable
        VillageLook look;
    }

    /** Site readings per noise state, keyed by chunk. */
    private static final Map<RandomState, Map<Long, Site>> SITES = new WeakHashMap<>();
    /** Spacing of the biome samples that decide the village's look. */
    private static final int LOOK_REACH = 24;

    private static Site site(GenerationContext context) {
        synchronized (SITES) {
            // This map is access-ordered, so its eldest entry is the least recently used. Once a
            // noise state holds more than 256 chunks, that entry is dropped, and the chunk's
            // readings are worked out again next time.
            return SITES.computeIfAbsent(context.f_226624_(), key -> new LinkedHashMap<Long, Site>(64, 0.75F, true) {
                        @Override
                        protected boolean removeEldestEntry(Map.Entry<Long, Site> eldest) {
                            return size() > PLANS_KEPT;
                        }
                    })
                    .computeIfAbsent(context.f_226628_().m_45588_(), key -> new Site());
        }
    }

    /**
     * Plans per noise state, keyed by chunk. An empty Optional records
     * that no village fits there.
     */
    private static final Map<RandomState, Map<Long, Optional<VillagePlan>>> PLANS = new WeakHashMap<>();
    /** Most chunks remembered per noise state. */
    private static final int PLANS_KEPT = 256;

    @Nullable
    private static VillagePlan plan(GenerationContext context, VillagePlan.Ground ground, int anchorX, int anchorZ) {
        long key = context.f_226628_().m_45588_();
        synchronized (PLANS) {
            // An empty Optional is stored when planning fails, so a failed chunk returns null here
            // without planning again.
            var wakes = PLANS.computeIfAbsent(context.f_226624_(), noise -> kept());
            var known = wakes.get(key);
            if (known != null) {
                return known.orElse(null);
            }
        }

        // Planned outside the lock.
        var plan = VillagePlan.place(ground, anchorX, anchorZ, context.f_226627_(), context.f_226628_(),
                site -> VillageNeighbours.roomForTown(context, site), context.f_226626_());
        synchronized (PLANS) {
            // The map is fetched again because the lock was released while planning.
            PLANS.computeIfAbsent(context.f_226624_(), noise -> kept()).put(key, Optional.ofNullable(plan));
        }
        return plan;
    }

    /**
     * The village size planned for this chunk, or null when nothing has
     * been planned yet or no village fits. Asking never plans.
     */
    @Nullable
    public static VillageSize sizeOf(RandomState randomState, ChunkPos chunkPos) {
        synchronized (PLANS) {
            var wakes = PLANS.get(randomState);
            var plan = wakes == null ? null : wakes.get(chunkPos.m_45588_());
            // A recorded failure and a chunk never planned both give null.
            return plan != null && !plan.isEmpty() ? plan.get().frame.size() : null;
        }
    }

    /** The look read for this chunk, or null when it has not been read yet. */
    @Nullable
    public static VillageLook lookOf(RandomState randomState, ChunkPos chunkPos) {
        @Nullable
        Site site;
        // SITES is released before the site is locked, so neither path here ever holds both locks
        // at once.
        synchronized (SITES) {
            var sites = SITES.get(randomState);
            site = sites == null ? null : sites.get(chunkPos.m_45588_());
        }
        if (site == null) return null;
        synchronized (site) {
            return site.look;
        }
    }

    /** An access-ordered map that drops its eldest entries past the cap. */
    private static Map<Long, Optional<VillagePlan>> kept() {
        return new LinkedHashMap<>(64, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, Optional<VillagePlan>> eldest) {
                return size() > PLANS_KEPT;
            }
        };
    }

    /** Whether a plan, or the lack of one, is already recorded for this chunk. */
    public static boolean workedOut(RandomState randomState, ChunkPos chunkPos) {
        synchronized (PLANS) {
            var wakes = PLANS.get(randomState);
            // This is also true for a recorded failure, which sizeOf cannot tell apart from an
            // unplanned chunk.
            return wakes != null && wakes.containsKey(chunkPos.m_45588_());
        }
    }

    /**
     * Chooses the village's look from the biomes just above the ground on
     * a three-by-three grid around the centre.
     */
    private static VillageLook look(GenerationContext context, VillagePlan.Ground ground, int anchorX, int anchorZ) {
        var lands = new ArrayList<Holder<Biome>>(9);
        // The offsets are -24, 0 and 24 on each axis, giving the nine samples the list is sized
        // for.
        for (int x = -LOOK_REACH; x <= LOOK_REACH; x += LOOK_REACH) {
            for (int z = -LOOK_REACH; z <= LOOK_REACH; z += LOOK_REACH) {
                int px = anchorX + x;
                int pz = anchorZ + z;
                lands.add(context.f_226623_().m_203407_(
                        QuartPos.m_175400_(px), QuartPos.m_175400_(ground.top(px, pz) + 1), QuartPos.m_175400_(pz),
                        context.f_226624_().m_224579_()));
            }
        }
        return VillageLook.of(lands);
    }

    /**
     * Adds the plan's buildings, the camp if there is one, the lanes and
     * doorways as stretches, and the wall if one is laid.
     */
    private static void addPieces(StructurePiecesBuilder builder, VillagePlan plan,
                                  VillagePlaces places, StructureTemplateManager templates, VillagePlan.Ground ground, boolean bySea,
                                  VillageLook look) {
        for (var building : plan.buildings) {
            // The port's piece depends on whether the village lies by the sea.
            var piece = building.piece() == VillagePiece.PORT ? VillagePort.pieceFor(bySea) : building.piece();
            builder.m_142679_(new VillageBuildingPiece(templates, piece,
                    building.origin(), building.rotation(), building.child(), places, look));
        }
        if (plan.camp != null) {
            builder.m_142679_(new VillageBuildingPiece(templates, VillagePiece.REV_CAMP,
                    plan.camp.origin(), plan.camp.rotation(), false, places, look));
        }

        for (var lane : plan.lanes) stretches(builder, lane, ground, look);
        for (var lane : plan.doorways) stretches(builder, lane, ground, look);

        var wall = plan.wall(ground);
        if (wall != null) VillageWall.pieces(wall, look).forEach(builder::m_142679_);
    }

    /**
     * Splits a lane into stretches of consecutive rows across its longer
     * axis that share the same lowest level, one piece per stretch.
     */
    private static void stretches(StructurePiecesBuilder builder, VillagePlan.LaneCells lane,
                                  VillagePlan.Ground ground, VillageLook look) {
        // Cells are flattened as x, z, level triples.
        int[] c = lane.cells();
        // The longer axis is chosen, and ties go to x. Rows are then keyed by x when running along
        // x, otherwise by z.
        boolean alongX = lane.maxX() - lane.minX() >= lane.maxZ() - lane.minZ();
        // A sorted map gives rows in ascending key order, which the gap check below relies on.
        TreeMap<Integer, List<int[]>> rows = new TreeMap<>();
        // A trailing group of fewer than three values is ignored.
        for (int i = 0; i + 2 < c.length; i += 3) {
            rows.computeIfAbsent(alongX ? c[i] : c[i + 1], key -> new ArrayList<>())
                    .add(new int[] {c[i], c[i + 1], c[i + 2]});
        }
        var stretch = new ArrayList<int[]>();
        // Integer.MIN_VALUE doubles as the unknown level, so consecutive rows with no known level
        // join one stretch.
        int level = Integer.MIN_VALUE;
        int last = Integer.MIN_VALUE;
        for (var row : rows.entrySet()) {
            // The row's lowest known level; Integer.MIN_VALUE marks an unknown one.
            int rowLevel = Integer.MIN_VALUE;
            for (var cell : row.getValue()) {
                if (cell[2] != Integer.MIN_VALUE && (rowLevel == Integer.MIN_VALUE || cell[2] < rowLevel)) {
                    rowLevel = cell[2];
                }
            }
            // A new stretch starts when the level changes or a row key is skipped. For example,
            // rows 10, 11 and 13 at one level give two stretches.
            if (!stretch.isEmpty() && (rowLevel != level || row.getKey() != last + 1)) {
                builder.m_142679_(stretch(stretch, level, ground, look));
                stretch.clear();
            }
            stretch.addAll(row.getValue());
            level = rowLevel;
            last = row.getKey();
        }
        if (!stretch.isEmpty()) builder.m_142679_(stretch(stretch, level, ground, look));
    }

    private static VillageLanePiece stretch(List<int[]> cells, int level, VillagePlan.Ground ground,
                                            VillageLook look) {
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int floor = Integer.MAX_VALUE;
        int head = Integer.MIN_VALUE;
        int[] flat = new int[cells.size() * 3];
        int at = 0;
        for (var c : cells) {
            minX = Math.min(minX, c[0]);
            maxX = Math.max(maxX, c[0]);
            minZ = Math.min(minZ, c[1]);
            maxZ = Math.max(maxZ, c[1]);
            if (c[2] != Integer.MIN_VALUE) {
                floor = Math.min(floor, c[2]);
                head = Math.max(head, c[2]);
            }
            System.arraycopy(c, 0, flat, at, 3);
            at += 3;
        }
        // No cell has a level: box the stretch around the ground at its middle.
        if (floor > head) {
            // The midpoint uses integer division. For x from 3 to 8 it samples x = 5, and the box
            // spans the ground height ±4.
            int base = ground.top((minX + maxX) / 2, (minZ + maxZ) / 2);
            return new VillageLanePiece(new BoundingBox(minX, base - 4, minZ, maxX, base + 4, maxZ), flat,
                    Integer.MIN_VALUE, look);
        }

        // The box runs from one below the lowest level to three above the highest. For levels 64
        // and 66 it spans y 63 to 69.
        return new VillageLanePiece(new BoundingBox(minX, floor - 1, minZ, maxX, head + 3, maxZ), flat, level, look);
    }

    @Override
    public StructureType<?> m_213658_() {
        return CruiseStructures.VILLAGE.get();
    }
}
