/*
 * Game tests that build village pieces into a live level and check how they work with the rest of
 * the mod. The first test places a market square, and on alternate turns a port, at each of four
 * rotations, then sets up every merchant and checks his stand, facing, room, counter and save
 * round trip. The others cover several things: KnownVillages bookkeeping and distance queries, the
 * switch that strips vanilla villages from their biomes, the choice and contents of the river
 * port's template, and the merchant ship's preference for a known port with its arrival message.
 * put and clear are shared helpers that build a piece and wipe it again, so one corner can be
 * reused across turns. Each test checks its conditions with a message and finishes with a closing
 * call on the helper only after every check has passed.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.economy.CruiseMerchantEntity;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.ship.MerchantShipEvent;
import com.garrezo.inocruise.economy.ship.SeaSpots;
import com.garrezo.inocruise.economy.ship.ShipHouse;
import com.garrezo.inocruise.navigation.StructureGroup;
import com.garrezo.inocruise.util.CruiseConfig;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.NoVanillaVillages;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageNames;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillagePort;
import com.garrezo.inocruise.village.VillageStalls;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.entities.mobs.TraderEntity;

/**
 * The holder registers these tests under the mod's namespace, and turning the prefix off lets
 * FLOOR name the template directly instead of a class-prefixed one.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageWiringGameTests {

    /** The empty structure every test here runs on. */
    private static final String FLOOR = "empty";

    /**
     * Only static test methods live here, so no instance is ever made.
     */
    private VillageWiringGameTests() {}

    /**
     * Places a building at the given origin: clears the air around it, then generates it chunk by
     * chunk as the world would.
     */
    private static VillageBuildingPiece put(ServerLevel level, VillagePiece piece, BlockPos origin,
            Rotation rotation) {
        // The piece is built from the level's template source with the chosen origin and rotation;
        // its bounding box is then known before any block is placed.
        VillageBuildingPiece put = new VillageBuildingPiece(level.m_215082_(), piece, origin, rotation);
        BoundingBox box = put.m_73547_();
        // Clears a region one block wider than the box on x and z and four blocks taller, from the
        // box's floor up; for a box spanning x 0 to 10 that is x -1 to 11. The tests build every
        // turn on the same corner, so this keeps blocks from an earlier rotation from staying next
        // to the new piece.
        BlockPos.m_121976_(box.m_162395_() - 1, box.m_162396_(), box.m_162398_() - 1,
                        box.m_162399_() + 1, box.m_162400_() + 4, box.m_162401_() + 1)
                .forEach(q -> level.m_7731_(q, Blocks.f_50016_.m_49966_(), 50));
        // Block x and z are turned into chunk coordinates by an arithmetic shift of four, which
        // rounds toward negative infinity; a box spanning x -5 to 20 covers chunks -1 to 1.
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
            for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                // Each call is limited to one chunk's columns, from two blocks under the box's
                // floor up to the level's height limit, so the piece is generated in per-chunk
                // slices the way world generation places it, with the origin passed as the pivot.
                put.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), level.f_46441_,
                        new BoundingBox(chunk.m_45604_(), box.m_162396_() - 2, chunk.m_45605_(),
                                chunk.m_45608_(), level.m_151558_(), chunk.m_45609_()),
                        chunk, origin);
            }
        }
        // Callers keep the piece so they can read its box, hand it to the stall and merchant code,
        // and later clear it.
        return put;
    }

    /** Removes a placed piece's blocks and every entity but the players around it. */
    private static void clear(ServerLevel level, VillageBuildingPiece piece) {
        // Entities are taken first, before their ground is removed, from an area grown out around
        // the box and reaching further down; players are skipped so the test player stays in the
        // world.
        BoundingBox box = piece.m_73547_();
        level.m_6443_(Entity.class, AABB.m_82321_(box).m_82400_(3.0).m_82363_(0, -8, 0),
                        entity -> !(entity instanceof ServerPlayer))
                .forEach(Entity::m_146870_);
        // Blocks are wiped only within the box's own x and z, but from fifty blocks under its
        // floor up to its top, so anything the piece left below its floor goes as well.
        BlockPos.m_121976_(box.m_162395_(), box.m_162396_() - 50, box.m_162398_(),
                        box.m_162399_(), box.m_162400_(), box.m_162401_())
                .forEach(q -> level.m_7731_(q, Blocks.f_50016_.m_49966_(), 50));
    }

    /**
     * Every merchant of the village sets up at his own stall, facing the customer, and keeps his
     * place through a save.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "village_merchants")
    public static void merchantsSetUpOnTheSquare(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // A stand at one spot facing its neighbour one step in each horizontal direction must give
        // a yaw that converts back to that same direction; the merchant checks below rely on this
        // round trip.
        BlockPos here = new BlockPos(10, 70, 10);
        for (Direction way : Direction.Plane.HORIZONTAL) {
            float yaw = new VillageStalls.Stand(here, here.m_121945_(way)).yaw();
            helper.m_246336_(Direction.m_122364_(yaw) == way,
                    "looking " + way + " is a turn of " + yaw + ", which is " + Direction.m_122364_(yaw));
        }

        // Four turns, one per rotation. Turns 0 and 2 count as coast and get a port 24 blocks east
        // of the corner, a lighthouse port on turn 0 and a river port on turn 2. Turns 1 and 3
        // have none, so port is null there.
        for (int turn = 0; turn < 4; turn++) {
            boolean coast = turn % 2 == 0;
            // Every turn uses the same relative corner, turned into absolute coordinates;
            // VillagePlan.origin takes x, z and then y, and works out where each piece's origin
            // lies for that turn.
            BlockPos corner = helper.m_177449_(new BlockPos(0, 120, 0));
            VillageBuildingPiece square = put(level, VillagePiece.MARKET_SQUARE,
                    VillagePlan.origin(VillagePiece.MARKET_SQUARE, turn,
                            corner.m_123341_(), corner.m_123343_(), corner.m_123342_()),
                    VillagePlan.rotation(turn));
            VillagePiece harbour = turn == 0 ? VillagePiece.PORT : VillagePiece.RIVER_PORT;
            VillageBuildingPiece port = coast
                    ? put(level, harbour,
                            VillagePlan.origin(harbour, turn,
                                    corner.m_123341_() + 24, corner.m_123343_(), corner.m_123342_()),
                            VillagePlan.rotation(turn))
                    : null;

            // Failures are gathered rather than asserted one by one, so a single turn reports
            // every misplaced merchant at once.
            List<String> wrong = new ArrayList<>();
            // The finally block wipes the square and port even when a check throws, so the next
            // turn, or the next test, starts on empty ground.
            try {
                // HashSet.add returns false for a position already present, which is how two
                // merchants landing on one stand are caught.
                Set<BlockPos> taken = new HashSet<>();
                for (MerchantSpawner.Merchant merchant : MerchantSpawner.MERCHANTS) {
                    // The candidate stands for this merchant's stall kind, in order of preference,
                    // with the port's stands included for merchants at the port; his actual
                    // position must equal one of them.
                    List<VillageStalls.Stand> stands = VillageStalls.stands(square, port,
                            merchant.stall(), merchant.atThePort());
                    TraderEntity trader = MerchantSpawner.setUp(level, merchant, square, port,
                            level.f_46441_);
                    if (trader == null) {
                        wrong.add(merchant.name() + " did not come");
                        continue;
                    }
                    // The trader's block position is matched by equality against each stand's
                    // spot; a position outside the list, or one already in taken, is a failure,
                    // and the rest of his checks are skipped.
                    BlockPos at = trader.m_20183_();
                    VillageStalls.Stand stand = stands.stream()
                            .filter(s -> s.at().equals(at)).findFirst().orElse(null);
                    if (stand == null || !taken.add(at)) {
                        wrong.add(merchant.name() + " stands at " + at
                                + ", none of his places or one already taken");
                        continue;
                    }
                    // The spawner flag must be set; the failure text ties a missing flag to a
                    // trader who never leaves.
                    if (!trader.isSpawnedViaSpawner()) {
                        wrong.add(merchant.name() + " would never leave");
                    }
                    // His post and his home are the stall he stands on.
                    if (!(trader instanceof CruiseMerchantEntity ours)
                            || !at.equals(ours.post()) || !ours.m_21536_()
                            || !ours.m_21534_().equals(at)) {
                        wrong.add(merchant.name() + " does not keep to his place");
                    }
                    // His facing is read back from his yaw with the same conversion checked at the
                    // top; one step from his spot in that direction must be exactly the block the
                    // stand faces.
                    Direction looks = Direction.m_122364_(trader.m_146908_());
                    if (!at.m_121945_(looks).equals(stand.facing())) {
                        wrong.add(merchant.name() + " looks " + looks + ", not at " + stand.facing()
                                + " from " + at);
                    }
                    // Room to stand means the block beneath must pass one test, while his own
                    // block and the one above must pass the open test that is also used for the
                    // customer's side below.
                    if (!level.m_8055_(at.m_7495_()).m_280296_()
                            || !level.m_8055_(at).m_60795_()
                            || !level.m_8055_(at.m_7494_()).m_60795_()) {
                        wrong.add(merchant.name() + " has no room at " + at);
                    }
                    // On the quay means inside the port piece's box; with no port it is always
                    // false.
                    boolean onQuay = port != null && port.m_73547_().m_71051_(at);
                    // Behind a counter means four things together: the block at his back, opposite
                    // his facing, is of the one block type checked, and the block three above him
                    // fails the open test, so something covers him. The block he faces and the one
                    // above it must both be open.
                    boolean behindACounter = level.m_8055_(at.m_121945_(looks.m_122424_()))
                                    .m_60713_(Blocks.f_50618_)
                            && !level.m_8055_(at.m_6630_(3)).m_60795_()
                            && level.m_8055_(stand.facing()).m_60795_()
                            && level.m_8055_(stand.facing().m_7494_()).m_60795_();
                    // The index is his rank among the stands: 0 is the first choice, and the last
                    // index is the last resort.
                    int place = stands.indexOf(stand);
                    // The Fishmonger must take his first stand, on the quay exactly when the
                    // village is on the coast. Inland he must also be behind a counter; on turn 1,
                    // for example, coast is false, port is null and onQuay is false, so only the
                    // rank and the counter decide.
                    if (merchant == MerchantSpawner.FISHMONGER) {
                        if (onQuay != coast || place != 0 || (!coast && !behindACounter)) {
                            wrong.add("the Fishmonger is at his place " + place + ", on the quay "
                                    + onQuay + ", coast " + coast);
                        }
                    } else if (merchant == MerchantSpawner.MATERIALS_TRADER) {
                        // On the coast he stands behind a counter at his third place; inland at his
                        // last place, with no counter.
                        if (coast
                                ? place != 2 || !behindACounter
                                : place != stands.size() - 1 || behindACounter) {
                            wrong.add("the Materials Trader is at his place " + place + " of "
                                    + stands.size() + ", coast " + coast);
                        }
                    } else if (place != 0 || !behindACounter) {
                        wrong.add(merchant.name() + " is at his place " + place + ", behind a counter "
                                + behindACounter + ": at his back "
                                + level.m_8055_(at.m_121945_(looks.m_122424_())) + ", over him "
                                + level.m_8055_(at.m_6630_(3)) + ", before him "
                                + level.m_8055_(stand.facing()) + " / "
                                + level.m_8055_(stand.facing().m_7494_()));
                    }
                    // A second set-up finds his trade taken and keeps out: one of each.
                    if (MerchantSpawner.setUp(level, merchant, square, port, level.f_46441_) != null) {
                        wrong.add("a second " + merchant.name() + " came to the same village");
                    }
                    // His post survives a save and a load.
                    CompoundTag saved = new CompoundTag();
                    // The trader is written to a tag, a fresh entity of the same type is created
                    // in the level and reads that tag, and its post and home flag are compared
                    // with the spot the trader was found on.
                    trader.m_7380_(saved);
                    Entity again = trader.m_6095_().m_20615_(level);
                    if (again instanceof CruiseMerchantEntity loaded) {
                        loaded.m_7378_(saved);
                        if (!at.equals(loaded.post()) || !loaded.m_21536_()) {
                            wrong.add(merchant.name() + " forgets his place when saved");
                        }
                        // The loaded copy exists only for this comparison and is discarded right
                        // away.
                        loaded.m_146870_();
                    }
                }
                // A stall whose floor is gone is no longer free.
                BlockPos greens = VillageStalls.stands(square, port, 0, false).get(0).at();
                level.m_45976_(Mob.class, new AABB(greens).m_82400_(1)).forEach(Entity::m_146870_);
                level.m_7731_(greens.m_7495_(), Blocks.f_50016_.m_49966_(), 2);
                if (VillageStalls.free(level, greens)) {
                    wrong.add("a stall with no floor still counts as free");
                }
            } finally {
                clear(level, square);
                if (port != null) clear(level, port);
            }
            // The turn's result is asserted only after the finally block has cleared its pieces; a
            // failing turn ends the test with every message gathered for it.
            helper.m_246336_(wrong.isEmpty(), "turned " + turn + ": " + wrong);
        }
        helper.m_177412_();
    }

    /**
     * Villages are written down once each, found by their distance, told apart as ports, and come
     * back from a save.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theWorldKnowsItsVillages(GameTestHelper helper) {
        // Cruise's village structure stays out of the tag the Sea Chart searches for villages.
        helper.m_246336_(!helper.m_177100_().m_9598_().m_175515_(Registries.f_256944_)
                        .m_246971_(KnownVillages.STRUCTURE)
                        .m_203656_(StructureGroup.VILLAGE.tag()),
                "the Sea Chart's village kind searches for Cruise's villages: seconds of a stopped server");

        // Three villages are set up: one inland with no port place, one coastal and one far port,
        // each given as square, a second spot, port, a fourth spot and an empty list.
        KnownVillages known = new KnownVillages();
        VillagePlaces inland = new VillagePlaces(new BlockPos(300, 70, 0),
                new BlockPos(310, 70, 4), null, new BlockPos(280, 70, 20), List.of());
        VillagePlaces coastal = new VillagePlaces(new BlockPos(-100, 66, 40), null,
                new BlockPos(-100, 63, 90), null, List.of());
        VillagePlaces farPort = new VillagePlaces(new BlockPos(2000, 66, 0), null,
                new BlockPos(2000, 63, 60), null, List.of());

        // note returns true only when the id is newly written.
        helper.m_246336_(known.note(1L, inland) && known.note(2L, coastal)
                        && known.note(3L, farPort),
                "a village was not written down");
        // A building placed with no village around it is not written down.
        helper.m_246336_(!known.note(4L, VillagePlaces.NONE) && !known.knows(4L),
                "a building put down alone was written down as a village");
        // Noting id 1 again must return false and leave the count at three.
        helper.m_246336_(!known.note(1L, inland) && known.size() == 3,
                "a village written down twice changed the list");

        // From the origin, the coastal square lies about 108 blocks away and the inland one about
        // 300, while the far port's lies about 2000. So within 500 only ids 2 and 1 are found,
        // nearest first.
        BlockPos from = new BlockPos(0, 64, 0);
        List<KnownVillages.Village> near = known.near(from, 500);
        helper.m_246336_(near.size() == 2 && near.get(0).id() == 2L && near.get(1).id() == 1L,
                "the villages near " + from + ": " + near);
        // A port is a village that has a port place.
        List<KnownVillages.Village> ports = known.ports(from, 500);
        helper.m_246336_(ports.size() == 1 && ports.get(0).id() == 2L
                        && ports.get(0).port() && !known.get(1L).port(),
                "the ports near " + from + ": " + ports);
        // Within 3000 both port villages are found; within 50 neither is, since the nearest one
        // lies over a hundred blocks out.
        helper.m_246336_(known.ports(from, 3000).size() == 2 && known.ports(from, 50).isEmpty(),
                "the ports are not found by their distance");

        // Round trip: the list is saved into a fresh tag and loaded back, then each village is
        // compared by id with the original.
        KnownVillages back = KnownVillages.load(known.m_7176_(new CompoundTag()));
        helper.m_246336_(back.size() == 3 && back.get(2L).equals(known.get(2L))
                        && back.get(1L).equals(known.get(1L))
                        && back.get(3L).equals(known.get(3L)),
                "the list of villages does not come back from a save");
        helper.m_177412_();
    }

    /**
     * The switch takes the game's villages out of every biome that has one, off by default, and
     * leaves Cruise's village in place.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theSwitchTakesVanillaVillagesOnly(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The structure registry read here is the live one of the running world, so any structure
        // modifiers have already been applied to it.
        Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);

        // With vanilla villages on nothing is emptied; with them off, exactly the five vanilla ones.
        java.util.List<String> emptied = new java.util.ArrayList<>();
        // Every registered structure is tried both ways: with vanilla villages kept none may lose
        // all of its biomes, and with them dropped the ids of the emptied ones are collected.
        structures.m_203611_().forEach(holder -> {
            helper.m_246336_(!NoVanillaVillages.empties(holder, true),
                    "with vanilla villages on, " + holder.m_205785_().m_135782_() + " is left with no biome");
            if (NoVanillaVillages.empties(holder, false)) {
                emptied.add(holder.m_205785_().m_135782_().toString());
            }
        });
        // A null comparator sorts by natural string order, so the comparison does not depend on
        // the registry's iteration order.
        emptied.sort(null);
        helper.m_246336_(emptied.equals(java.util.List.of(
                        "minecraft:village_desert", "minecraft:village_plains",
                        "minecraft:village_savanna", "minecraft:village_snowy",
                        "minecraft:village_taiga")),
                "with vanilla villages off, left with no biome: " + emptied);

        // The switch is registered among the world's structure modifiers.
        helper.m_246336_(level.m_9598_().m_175515_(ForgeRegistries.Keys.STRUCTURE_MODIFIERS)
                        .m_7804_(new ResourceLocation("inocruise", "no_vanilla_villages")),
                "the switch is not in the world's structure modifiers");

        // The config value must default to false and sit under the path villages,
        // withVanillaVillages.
        helper.m_246336_(!(Boolean) CruiseConfig.VANILLA_VILLAGES.get()
                        && CruiseConfig.VANILLA_VILLAGES.getPath().equals(List.of("villages", "withVanillaVillages")),
                "vanilla villages are kept by default, or under the old name");

        // By default the plains village has no biomes left, while Cruise's village keeps its own.
        Holder.Reference<Structure> plains = structures.m_246971_(
                ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("minecraft", "village_plains")));
        // Reading biome counts from the live registry checks the default in effect: the plains
        // village must have zero biomes left, while the mod's own village must still have at least
        // one.
        helper.m_246336_(((Structure) plains.m_203334_()).m_226559_().m_203632_() == 0
                        && ((Structure) structures.m_246971_(KnownVillages.STRUCTURE).m_203334_())
                                .m_226559_().m_203632_() > 0,
                "by default the game's village of the plains has " + ((Structure) plains.m_203334_())
                                .m_226559_().m_203632_() + " biomes left, Cruise's "
                        + ((Structure) structures.m_246971_(KnownVillages.STRUCTURE).m_203334_())
                                .m_226559_().m_203632_());
        helper.m_177412_();
    }

    /**
     * Whether the sea is near decides the port's file: the lighthouse's by the sea, the river
     * port's otherwise. The river port's file has no tower but keeps the port's boats and piers,
     * with one lantern more.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aPortOnARiverHasNoLighthouse(GameTestHelper helper) {
        // A fixed pier spot; only the predicates below decide what counts as ocean around it.
        BlockPos pier = new BlockPos(1000, 63, -400);

        // Which columns around the pier count as ocean: all, none, past 40 blocks south, past 120
        // blocks south, or a single column.
        BiPredicate<Integer, Integer> open = (x, z) -> true;
        BiPredicate<Integer, Integer> none = (x, z) -> false;
        BiPredicate<Integer, Integer> cove = (x, z) -> z > pier.m_123343_() + 40;
        BiPredicate<Integer, Integer> far = (x, z) -> z > pier.m_123343_() + 120;
        BiPredicate<Integer, Integer> speck = (x, z) -> x == pier.m_123341_() + 48
                && z == pier.m_123343_();

        // bySea must accept ocean that begins 40 blocks south but reject ocean only past 120
        // blocks, no ocean at all, and a single ocean column.
        helper.m_246336_(VillagePort.bySea(pier, open) && VillagePort.bySea(pier, cove),
                "a port on the open sea, or on a cove of it, is not held to be on the sea");
        helper.m_246336_(!VillagePort.bySea(pier, none) && !VillagePort.bySea(pier, far)
                        && !VillagePort.bySea(pier, speck),
                "a port on a river, far from the sea, or with one speck of ocean in sight is held to be on the sea");

        // The river port stands on the port's plot, as the port does.
        helper.m_246336_(VillagePort.pieceFor(true) == VillagePiece.PORT
                        && VillagePort.pieceFor(false) == VillagePiece.RIVER_PORT,
                "the port's file is not the lighthouse's on the sea and the other on a river");
        // Same footprint, ground level and entry as the port, so the river piece can replace it on
        // the port's plot without changing the plan.
        helper.m_246336_(VillagePiece.RIVER_PORT.inWater()
                        && VillagePiece.RIVER_PORT.width == VillagePiece.PORT.width
                        && VillagePiece.RIVER_PORT.depth == VillagePiece.PORT.depth
                        && VillagePiece.RIVER_PORT.ground == VillagePiece.PORT.ground
                        && VillagePiece.RIVER_PORT.entryX == VillagePiece.PORT.entryX
                        && VillagePiece.RIVER_PORT.entryNorth == VillagePiece.PORT.entryNorth,
                "the river port does not stand as the port does, on the port's plot");

        ServerLevel level = helper.m_177100_();
        // Both templates are loaded from the level's template source; orElseThrow ends the test
        // with an error if either file is missing.
        StructureTemplate withTower = level.m_215082_()
                .m_230407_(VillagePiece.PORT.template()).orElseThrow();
        StructureTemplate without = level.m_215082_()
                .m_230407_(VillagePiece.RIVER_PORT.template()).orElseThrow();

        // Counts the positions of one block type in a template placed at the zero position with
        // default settings.
        BiFunction<StructureTemplate, Block, Integer> count = (file, block) -> file
                .m_74603_(net.minecraft.core.BlockPos.f_121853_, new StructurePlaceSettings(),
                        block).size();

        // None of the tower's blocks are left, and the file is lower.
        helper.m_246336_(count.apply(withTower, Blocks.f_50386_) > 0
                        && count.apply(without, Blocks.f_50386_) == 0
                        && count.apply(without, Blocks.f_50155_) == 0
                        && without.m_163801_().m_123342_() < withTower.m_163801_().m_123342_(),
                "the river port's file still has a lighthouse");

        // The same markers, plenty of pier, and one lantern more.
        helper.m_246336_(count.apply(without, Blocks.f_50677_).equals(count.apply(withTower, Blocks.f_50677_))
                        && count.apply(without, Blocks.f_50741_) > 20
                        && count.apply(without, Blocks.f_50681_)
                                == count.apply(withTower, Blocks.f_50681_) + 1,
                "the river port has not the port's boats, its piers and one light more: markers "
                        + count.apply(without, Blocks.f_50677_) + " against "
                        + count.apply(withTower, Blocks.f_50677_) + ", lanterns "
                        + count.apply(without, Blocks.f_50681_) + " against "
                        + count.apply(withTower, Blocks.f_50681_));
        helper.m_177412_();
    }

    /**
     * The merchant ship anchors off a known port before it looks anywhere else, and its arrival
     * names the port once the port has a name.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void theShipLooksForAPortFirst(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // Find open ocean and lay a flat sea around the pier.
        int reach = 56;
        // The assertion throws when no ocean is found, so pier is never null past this point.
        BlockPos pier = oceanAround(level, reach);
        helper.m_246336_(pier != null, "no ocean wide enough in the test world to lay a port's sea on");
        // The same height oceanAround gives the pier; with it at 62, stone goes at 56, water fills
        // 57 to 62, and air fills from 63 up.
        int surface = level.m_5736_() - 1;
        // A square of 2 × 56 + 1 = 113 blocks on a side around the pier.
        for (int x = pier.m_123341_() - reach; x <= pier.m_123341_() + reach; x++) {
            for (int z = pier.m_123343_() - reach; z <= pier.m_123343_() + reach; z++) {
                // A stone floor, water up to the surface, and air above it up to the terrain's top.
                int top = Math.max(surface + 1, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z));
                level.m_7731_(new BlockPos(x, surface - 6, z), Blocks.f_50069_.m_49966_(), 2);
                for (int y = surface - 5; y <= top; y++) {
                    level.m_7731_(new BlockPos(x, y, z),
                            y <= surface ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }

        ServerPlayer player = MerchantShipGameTests.player(helper);
        // The player stands 200 blocks east of the pier, on the water's surface.
        player.m_6034_(pier.m_123341_() + 200.5, surface + 1, pier.m_123343_() + 0.5);

        // The ship's footprint, 7 by 4 by 5, is passed to every search below.
        Vec3i boat = new Vec3i(7, 4, 5);
        // The known port has id 77, with its square 40 blocks north of the pier and its port place
        // on the pier.
        KnownVillages.Village village = new KnownVillages.Village(77L,
                pier.m_7918_(0, 0, -40), pier);

        // With a port 200 blocks away, the search ends at the port.
        RandomSource random = RandomSource.m_216335_(539L);
        Optional<SeaSpots.Spot> spot = SeaSpots.find(level, player, random, boat, 1, List.of(village));
        helper.m_246336_(spot.isPresent() && spot.get().kind() == SeaSpots.Kind.PORT
                        && Long.valueOf(77L).equals(spot.get().village()),
                "with a port 200 blocks away the ship went "
                        + spot.map(s -> s.kind() + " at " + s.corner()).orElse("nowhere"));

        BlockPos corner = spot.get().corner();
        // The ship's middle lies on the first ring out from the pier.
        double off = Math.sqrt(corner.m_7918_(boat.m_123341_() / 2, 0, boat.m_123343_() / 2)
                .m_123331_(pier.m_175288_(corner.m_123342_())));
        helper.m_246336_(off >= 42.0 && off <= 54.0,
                "the ship anchored " + off + " blocks from the pier, not on the first ring out");

        // The same search with no villages given does not end at a port.
        Optional<SeaSpots.Spot> wreck = SeaSpots.find(level, player, RandomSource.m_216335_(539L), boat, 1);
        // An empty result counts as a pass here; only a spot that is a port or carries a village
        // fails.
        helper.m_246336_(wreck.map(s -> s.kind() != SeaSpots.Kind.PORT && s.village() == null).orElse(true),
                "a search with no port ended at a port");

        // Ports are offered by their distance from the player.
        KnownVillages known = new KnownVillages();
        // The same village is noted into a list so port distance can be measured from the player.
        known.note(77L, new VillagePlaces(village.square(), null, pier, null, List.of()));
        // The player is 200 blocks from the port, inside 628; moved 900 further east he is 1100
        // away, so nothing is offered.
        helper.m_246336_(known.ports(player.m_20183_(), 628).size() == 1
                        && known.ports(player.m_20183_().m_7918_(900, 0, 0), 628).isEmpty(),
                "a port is not offered by how far it is from the player");

        // Without a name the arrival tells of a village; with one, it names the port and the house.
        ShipHouse house = ShipHouse.values()[0];
        // The name is made from the level's seed and the village id read as a packed chunk
        // position.
        Component name = VillageNames.name(level.m_7328_(), new ChunkPos(77L));
        // The spot and house are written into a tag. arrival reads it as-is for the unnamed case,
        // and after offPort adds the name for the named case.
        CompoundTag data = MerchantShipEvent.write(new CompoundTag(), spot.get(), house);
        Component unnamed = MerchantShipEvent.arrival(data, corner);
        Component told = MerchantShipEvent.arrival(MerchantShipEvent.offPort(data, name), corner);
        helper.m_246336_(TestSupport.key(unnamed).equals("inocruise.merchant_ship.arrived.village"),
                "a port with no name is told as " + TestSupport.key(unnamed));
        // The named message must hold the port's name and the house's display name, and no percent
        // sign may be left in it.
        helper.m_246336_(TestSupport.key(told).equals("inocruise.merchant_ship.arrived.port")
                        && told.getString().contains(name.getString())
                        && told.getString().contains(house.displayName().getString())
                        && !told.getString().contains("%"),
                "the ship's arrival off " + name.getString() + " reads: " + told.getString());
        helper.m_177412_();
    }

    /**
     * Searches far from the origin for a spot whose surroundings are all open ocean; null if there
     * is none.
     */
    private static BlockPos oceanAround(ServerLevel level, int reach) {
        // Candidates are spaced 256 blocks apart, running east from x 6144 and north from z -6144,
        // up to 24000 blocks out.
        for (int x = 6144; x < 24000; x += 256) {
            for (int z = -6144; z > -24000; z -= 256) {
                boolean all = true;
                // Columns are sampled every 8 blocks from reach + 8 out on each side; with reach
                // 56 that is -64 to 64, 17 samples per axis and 289 columns. Both loops stop at
                // the first column that is not open ocean.
                for (int dx = -reach - 8; dx <= reach + 8 && all; dx += 8) {
                    for (int dz = -reach - 8; dz <= reach + 8 && all; dz += 8) {
                        all = SeaSpots.openOcean(level, x + dx, z + dz);
                    }
                }
                // The returned height is one below the level's sea height, the same as the surface
                // used by the caller.
                if (all) return new BlockPos(x, level.m_5736_() - 1, z);
            }
        }
        return null;
    }
}
