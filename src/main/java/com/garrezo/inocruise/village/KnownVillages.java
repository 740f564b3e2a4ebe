package com.garrezo.inocruise.village;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved record of the mod's villages, indexed by chunk so a block can be matched to the
 * village whose box holds it. A block counts up to twelve blocks above a village's box.
 */
public final class KnownVillages extends SavedData {

    /**
     * Key under which this ledger is kept in the level's saved data; changing it leaves earlier
     * saves unread.
     */
    private static final String NAME = "inocruise_villages";

    /**
     * Sentinel for deadSince meaning still alive; kill() clamps day times to zero or more, so a
     * dead village never carries this value.
     */
    public static final long ALIVE = -1L;

    /** How far below and above its bounding box a block still counts as inside a village. */
    public static final int UNDER = 0, OVER = 12;

    /** A known village: its id, its square, and its pier if it has one. */
    public record Village(long id, BlockPos square, @Nullable BlockPos pier,
                          int people, long deadSince,
                          @Nullable BoundingBox box, @Nullable VillageSize size,
                          List<VillagePlaces.Gate> gates) {

        /**
         * Starts with no box, no size and no gates; ground() and note() fill them in later.
         */
        public Village(long id, BlockPos square, @Nullable BlockPos pier, int people, long deadSince) {
            this(id, square, pier, people, deadSince, null, null, List.of());
        }

        public Village(long id, BlockPos square, @Nullable BlockPos pier) {
            this(id, square, pier, 0, ALIVE, null, null, List.of());
        }

        /** Whether this village is of town size. */
        public boolean town() {
            // A null size counts as not a town.
            return size == VillageSize.TOWN;
        }

        /** Does this block stand on the village: its footprint and its headroom, nothing beside it. */
        public boolean holds(BlockPos pos) {
            // Without a box nothing holds the block. Bounds are inclusive; for a box with y from
            // 60 to 70, heights 60 to 82 count.
            return box != null
                    && pos.m_123341_() >= box.m_162395_() && pos.m_123341_() <= box.m_162399_()
                    && pos.m_123343_() >= box.m_162398_() && pos.m_123343_() <= box.m_162401_()
                    && pos.m_123342_() >= box.m_162396_() - UNDER && pos.m_123342_() <= box.m_162400_() + OVER;
        }

        public boolean port() {
            return pier != null;
        }

        /** Whether the village has been killed. */
        public boolean dead() {
            return deadSince != ALIVE;
        }
    }

    /** The mod's village structure. */
    public static final ResourceKey<Structure> STRUCTURE =
            ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("inocruise", "village"));

    /** Known villages by id. */
    private final Map<Long, Village> villages = new LinkedHashMap<>();

    /** The same ledger, filed under every chunk it covers, so a block asks one chunk, not all. */
    private final Long2ObjectOpenHashMap<long[]> byChunk = new Long2ObjectOpenHashMap<>();

    /** False whenever a village's box has changed, so the index is rebuilt before it is read. */
    private boolean sorted;

    /** Ids of the villages already charted. */
    private final Set<Long> charted = new LinkedHashSet<>();

    /** The ledger of this world, read from the save or made empty. */
    public static KnownVillages of(ServerLevel level) {
        return level.m_8895_().m_164861_(KnownVillages::load, KnownVillages::new, NAME);
    }

    /** The ledger, or none, asking without making one of an empty world. */
    @Nullable
    public static KnownVillages peek(ServerLevel level) {
        return level.m_8895_().m_164858_(KnownVillages::load, NAME);
    }

    /** Record a village, and report whether the ledger changed. */
    public boolean note(long id, VillagePlaces places) {
        return note(id, places, 0);
    }

    /** Record a village with its people, keeping earlier values where the new ones are missing. */
    public boolean note(long id, VillagePlaces places, int people) {
        if (places.square() == null) {
            return false;
        }
        Village before = villages.get(id);
        // Square and pier always come from the new places, while the other fields fall back to the
        // earlier entry.
        var village = new Village(id, places.square().m_7949_(),
                places.pier() == null ? null : places.pier().m_7949_(),
                // A count of zero or less keeps the one already known.
                people > 0 || before == null ? people : before.people(),
                before == null ? ALIVE : before.deadSince(),
                // The box is only changed through ground().
                before == null ? null : before.box(),
                // A missing size keeps the one already known.
                places.size() != null || before == null ? places.size() : before.size(),
                places.gates().isEmpty() && before != null ? before.gates() : places.gates());
        // Record equality covers every field, gates included, so an unchanged note leaves the save
        // untouched.
        if (village.equals(before)) {
            return false;
        }
        villages.put(id, village);
        // Flags the ledger for saving only when an entry really changed.
        this.m_77762_();
        return true;
    }

    /** Mark the village dead from this day time on, if it is known and still alive. */
    public boolean kill(long id, long dayTime) {
        var village = villages.get(id);
        if (village == null || village.dead()) {
            return false;
        }
        villages.put(id, new Village(id, village.square(), village.pier(),
                village.people(), Math.max(0, dayTime), village.box(), village.size(), village.gates()));
        this.m_77762_();
        return true;
    }

    /** Set the bounding box of a known village, and report whether it changed. */
    public boolean ground(long id, BoundingBox box) {
        var village = villages.get(id);
        if (village == null || box.equals(village.box())) {
            return false;
        }
        villages.put(id, new Village(id, village.square(), village.pier(),
                village.people(), village.deadSince(), box, village.size(), village.gates()));
        // The chunk index holds boxes, so it is cleared for a rebuild on the next at() or over().
        sorted = false;
        this.m_77762_();
        return true;
    }

    /** The village whose ground this block stands on, if any. */
    @Nullable
    public Village at(BlockPos pos) {
        if (!sorted) {
            this.sort();
        }
        // The shift floors negative coordinates, so x = -1 falls in chunk -1 and x = 17 in chunk
        // 1.
        long[] near = byChunk.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (near == null) {
            return null;
        }
        // A chunk at a village's edge lists villages whose box may not hold the block asked about.
        for (long id : near) {
            // When boxes overlap, the village noted first wins, because sort() files ids in ledger
            // order.
            var village = villages.get(id);
            if (village != null && village.holds(pos)) {
                return village;
            }
        }
        return null;
    }

    /** The village whose footprint holds this spot at or above its bottom, with no height limit. */
    @Nullable
    public Village over(BlockPos pos) {
        if (!sorted) {
            this.sort();
        }
        // Same chunk lookup as at(); only the height test below differs.
        long[] near = byChunk.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (near == null) {
            return null;
        }
        // Like holds(), but without the upper limit.
        for (long id : near) {
            var village = villages.get(id);
            var box = village == null ? null : village.box();
            if (box != null
                    && pos.m_123341_() >= box.m_162395_() && pos.m_123341_() <= box.m_162399_()
                    && pos.m_123343_() >= box.m_162398_() && pos.m_123343_() <= box.m_162401_()
                    && pos.m_123342_() >= box.m_162396_() - UNDER) {
                return village;
            }
        }
        return null;
    }

    /** Which village this spot stands over, asking the ledger without making one. */
    @Nullable
    public static Village over(ServerLevel level, BlockPos pos) {
        var known = peek(level);
        return known == null ? null : known.over(pos);
    }

    /** Which village this block stands on, asking the ledger without making one. */
    @Nullable
    public static Village at(ServerLevel level, BlockPos pos) {
        var known = peek(level);
        return known == null ? null : known.at(pos);
    }

    /**
     * Rebuilds the chunk index from every boxed village; villages without a box are never found by
     * at() or over().
     */
    private void sort() {
        byChunk.clear();
        for (var village : villages.values()) {
            var box = village.box();
            if (box == null) {
                continue;
            }
            // File the village under every chunk its box covers.
            for (int x = box.m_162395_() >> 4; x <= box.m_162399_() >> 4; x++) {
                for (int z = box.m_162398_() >> 4; z <= box.m_162401_() >> 4; z++) {
                    long chunk = ChunkPos.m_45589_(x, z);
                    var before = byChunk.get(chunk);
                    // Each array grows by one per village, keeping the ledger order of ids within
                    // a chunk.
                    var with = before == null ? new long[1] : Arrays.copyOf(before, before.length + 1);
                    with[with.length - 1] = village.id();
                    byChunk.put(chunk, with);
                }
            }
        }
        sorted = true;
    }

    /** Mark this village as charted. */
    public void chart(long id) {
        // A repeated id leaves the set unchanged and is not saved again.
        if (charted.add(id)) {
            this.m_77762_();
        }
    }

    public boolean charted(long id) {
        return charted.contains(id);
    }

    /** Ids to leave off charts: those already charted and the dead. */
    public Set<Long> notToChart() {
        // A fresh set, so adding the dead leaves the charted ids untouched.
        Set<Long> skip = new HashSet<>(charted);
        for (var village : villages.values()) {
            if (village.dead()) {
                skip.add(village.id());
            }
        }
        return skip;
    }

    public boolean isDead(long id) {
        var village = villages.get(id);
        return village != null && village.dead();
    }

    /** Whether any known village is dead. */
    public boolean anyDead() {
        for (var village : villages.values()) {
            if (village.dead()) {
                return true;
            }
        }
        return false;
    }

    /** Whether this block belongs to a dead village. */
    public static boolean deadAt(ServerLevel level, BlockPos pos) {
        var known = peek(level);
        // Skips the position lookup entirely while no village is dead.
        if (known == null || !known.anyDead()) {
            return false;
        }
        Long id = VillageCrimes.village(level, pos);
        return id != null && known.isDead(id);
    }

    public boolean knows(long id) {
        return villages.containsKey(id);
    }

    @Nullable
    public Village get(long id) {
        return villages.get(id);
    }

    public int size() {
        return villages.size();
    }

    /** Living villages within the radius, nearest square first. */
    public List<Village> near(BlockPos from, int radius) {
        List<Village> near = new ArrayList<>();
        for (var village : villages.values()) {
            // Squared horizontal distance against the squared radius, in double so that a large
            // radius does not overflow int; height is ignored.
            if (!village.dead() && flat(village.square(), from) <= (double) radius * radius) {
                near.add(village);
            }
        }
        near.sort(Comparator.comparingDouble(village -> flat(village.square(), from)));
        return near;
    }

    /** Living villages with a pier within the radius, nearest pier first. */
    public List<Village> ports(BlockPos from, int radius) {
        List<Village> ports = new ArrayList<>();
        for (var village : villages.values()) {
            // port() is tested first, so flat() never gets a null pier.
            if (village.port() && !village.dead() && flat(village.pier(), from) <= (double) radius * radius) {
                ports.add(village);
            }
        }
        ports.sort(Comparator.comparingDouble(village -> flat(village.pier(), from)));
        return ports;
    }

    private static double flat(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_(), dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }

    /** The village structure start at this block, or the empty start. */
    public static StructureStart startAt(ServerLevel level, BlockPos pos) {
        // An unregistered village structure gives the empty start instead of a search.
        var village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(STRUCTURE);
        return village == null ? StructureStart.f_73561_ : level.m_215010_().m_220494_(pos, village);
    }

    /** All building pieces of the village at this block. */
    public static List<VillageBuildingPiece> buildingsAt(ServerLevel level, BlockPos pos) {
        var inside = new ArrayList<VillageBuildingPiece>();
        for (var piece : startAt(level, pos).m_73602_()) {
            if (piece instanceof VillageBuildingPiece building) {
                inside.add(building);
            }
        }
        return inside;
    }

    /** The building piece whose box holds this block. */
    @Nullable
    public static VillageBuildingPiece buildingHolding(ServerLevel level, BlockPos pos) {
        var start = startAt(level, pos);
        // Without a valid start there is no piece to test.
        if (!start.m_73603_()) {
            return null;
        }
        for (var piece : start.m_73602_()) {
            if (piece instanceof VillageBuildingPiece building && building.m_73547_().m_71051_(pos)) {
                return building;
            }
        }
        return null;
    }

    /** The look of the first dressed building, or plains if there is none. */
    public static VillageLook look(List<VillageBuildingPiece> buildings) {
        for (var building : buildings) {
            var piece = VillagePiece.of(building.templateId());
            if (piece != null && piece.dressed()) {
                return building.look();
            }
        }
        return VillageLook.PLAINS;
    }

    /** The look of the village lying at this block. */
    public static VillageLook lookAt(ServerLevel level, BlockPos pos) {
        return look(buildingsAt(level, pos));
    }

    /** The first building of this kind. */
    @Nullable
    public static VillageBuildingPiece building(List<VillageBuildingPiece> buildings, VillagePiece piece) {
        for (var building : buildings) {
            if (VillagePiece.of(building.templateId()) == piece) {
                return building;
            }
        }
        return null;
    }

    /** The first port building, if the village has one. */
    @Nullable
    public static VillageBuildingPiece port(List<VillageBuildingPiece> buildings) {
        for (var building : buildings) {
            if (VillagePort.is(VillagePiece.of(building.templateId()))) {
                return building;
            }
        }
        return null;
    }

    /** The box around all pieces but the rev camp, adjusted by the structure. */
    public static BoundingBox groundOf(StructureStart start) {
        // Kept as minimum x, y, z then maximum x, y, z, and null until the first piece that is not
        // the camp.
        int[] box = null;
        for (var piece : start.m_73602_()) {
            if (piece instanceof VillageBuildingPiece building
                    && VillagePiece.of(building.templateId()) == VillagePiece.REV_CAMP) {
                continue;
            }
            var one = piece.m_73547_();
            if (box == null) {
                box = new int[]{one.m_162395_(), one.m_162396_(), one.m_162398_(),
                        one.m_162399_(), one.m_162400_(), one.m_162401_()};
            } else {
                box = new int[]{Math.min(box[0], one.m_162395_()), Math.min(box[1], one.m_162396_()),
                        Math.min(box[2], one.m_162398_()), Math.max(box[3], one.m_162399_()),
                        Math.max(box[4], one.m_162400_()), Math.max(box[5], one.m_162401_())};
            }
        }
        // With no piece but the camp, the start's own box is used.
        return box == null ? start.m_73601_() : start.m_226861_()
                .m_226569_(new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5]));
    }

    /** Total inhabitants of the village's building pieces. */
    public static int people(StructureStart start) {
        int people = 0;
        for (var piece : start.m_73602_()) {
            if (piece instanceof VillageBuildingPiece building) {
                people += building.inhabitants();
            }
        }
        return people;
    }

    /** Record the village at this spot unless it is already known with people and a box,
     *  and return its entry. */
    @Nullable
    public static Village noteAt(ServerLevel level, BlockPos pos) {
        var start = startAt(level, pos);
        if (!start.m_73603_()) {
            return null;
        }
        var known = KnownVillages.of(level);
        // The id is the start's chunk position packed into a long, so each start maps to one
        // entry.
        long id = start.m_163625_().m_45588_();
        var village = known.get(id);
        // An entry still lacking people or a box is looked up again on every call until both are
        // known.
        if (village != null && village.people() > 0 && village.box() != null) {
            return village;
        }
        // Note the places of the first building that has a square.
        int people = people(start);
        for (var piece : start.m_73602_()) {
            if (piece instanceof VillageBuildingPiece building && building.places().square() != null) {
                // If no building has a square nothing is noted, the entry stays unknown, ground()
                // below does nothing, and null is returned.
                known.note(id, building.places(), people);
                break;
            }
        }
        // Runs after note() because ground() only changes villages already in the ledger.
        known.ground(id, groundOf(start));
        return known.get(id);
    }

    public static KnownVillages load(CompoundTag tag) {
        // A new ledger starts unsorted, so the chunk index is built on first use.
        var known = new KnownVillages();
        for (long id : tag.m_128467_("Charted")) {
            known.charted.add(id);
        }
        // Type 10 is the compound tag type, so only compound entries are read.
        var list = tag.m_128437_("Villages", 10);
        for (int i = 0; i < list.size(); i++) {
            var entry = list.m_128728_(i);
            long id = entry.m_128454_("Village");
            // A missing Box reads as an empty array and yields a null box.
            int[] box = entry.m_128465_("Box");
            // Entries are put directly, so loading neither flags a save nor runs note()'s merging.
            known.villages.put(id, new Village(id,
                    NbtUtils.m_129239_(entry.m_128469_("Square")),
                    entry.m_128441_("Pier") ? NbtUtils.m_129239_(entry.m_128469_("Pier")) : null,
                    entry.m_128451_("People"),
                    entry.m_128441_("DeadSince") ? entry.m_128454_("DeadSince") : ALIVE,
                    box.length == 6 ? new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5]) : null,
                    VillageSize.of(entry.m_128461_("Size")),
                    VillagePlaces.loadGates(entry.m_128437_("Gates", 10))));
        }
        return known;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        var list = new ListTag();
        for (var village : villages.values()) {
            var entry = new CompoundTag();
            entry.m_128356_("Village", village.id());
            entry.m_128365_("Square", NbtUtils.m_129224_(village.square()));
            if (village.pier() != null) {
                entry.m_128365_("Pier", NbtUtils.m_129224_(village.pier()));
            }
            entry.m_128405_("People", village.people());
            if (village.dead()) {
                entry.m_128356_("DeadSince", village.deadSince());
            }
            if (village.box() != null) {
                var box = village.box();
                // Same order that load() reads back into the BoundingBox constructor.
                entry.m_128385_("Box", new int[]{box.m_162395_(), box.m_162396_(), box.m_162398_(),
                        box.m_162399_(), box.m_162400_(), box.m_162401_()});
            }
            if (village.size() != null) {
                entry.m_128359_("Size", village.size().key);
            }
            if (!village.gates().isEmpty()) {
                entry.m_128365_("Gates", VillagePlaces.saveGates(village.gates()));
            }
            list.add(entry);
        }
        tag.m_128365_("Villages", list);
        // Charted ids are stored as a long array, read back by load() under the same key.
        tag.m_128428_("Charted", new ArrayList<>(charted));
        return tag;
    }
}
