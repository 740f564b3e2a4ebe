/*
 * Runs game tests for villages kept by a Revolutionary camp: the pure village planner, the camp's
 * structure file and flags, the camp's fighters, how a village's ground is derived, and how
 * assaults and holds treat such a village. The planner test never touches the world; it feeds
 * VillagePlan a synthetic Ground and checks 1 600 seeded plans. The other tests write to
 * level-wide registries (KnownVillages, VillageHalls, VillageHolds, VillageAssaults, VillageRaids,
 * VillageDens) under fixed or derived village ids. They undo that state in finally or catch
 * blocks, because later checks and other tests look the same registries up by id. Shared helpers
 * build faction-bearing players, register a throwaway village on one x slice of the test area, and
 * tear it down again together with the raiders it raised.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.RevolutionaryFighters;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageDens;
import com.garrezo.inocruise.village.VillageFlag;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillagePlan;
import com.garrezo.inocruise.village.VillageRaids;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;
import xyz.pixelatedw.mineminenomi.entities.mobs.BruteEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.CaptainEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.GruntEntity;
import xyz.pixelatedw.mineminenomi.entities.mobs.OPEntity;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Game tests for the Revolutionary camp: its place in the village plan, its file and flags, its fighters, its village's ground,
 * and assaults on a village the Revolutionaries keep.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageCampGameTests {
    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private VillageCampGameTests() {
    }

    private static final String FLOOR = "empty";
    /** The id of the village the flag test registers. */
    private static final long VILLAGE = 6751890705420L;

    /**
     * Builds a fresh server player with a random UUID, so two calls with the same name still give
     * distinct players, and stands it at (2.5, 2.0, 2.5) of the test area, the middle of a block
     * two above the floor.
     */
    private static ServerPlayer player(final GameTestHelper helper, final String name) {
        final ServerLevel level = helper.m_177100_();
        final ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), name));
        final Vec3 at = helper.m_177227_(new Vec3(2.5, 2.0, 2.5));
        player.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Gives the player a packet listener on an unopened connection.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    /** A player of a side — or of none, where no side is given. */
    private static ServerPlayer of(final GameTestHelper helper, final String name, final RegistryObject side) {
        // Wraps player() and only adds the faction; the name is shown in failure messages, so each
        // test gives its players distinct names.
        final ServerPlayer player = player(helper, name);
        if (side != null) {
            // The faction is set through the entity-stats capability and only if the player has
            // it. The RegistryObject is raw, so get() is cast to Faction; passing a registry
            // object of another kind would throw ClassCastException here.
            EntityStatsCapability.get(player).ifPresent(stats -> stats.setFaction((Faction) side.get()));
        }
        return player;
    }

    /**
     * A registered village on its own slice of the test area, with its ground and its hall, kept by the given presence.
     */
    private static long village(final GameTestHelper helper, final int slice, final VillageHalls.Presence presence) {
        final ServerLevel level = helper.m_177100_();
        // The slice is an x offset and the box is one block wide on x, from (slice,1,0) to
        // (slice,4,4), so the assault test's slices 0 and 2 leave one empty column between its two
        // villages.
        final BlockPos low = helper.m_177449_(new BlockPos(slice, 1, 0));
        final BlockPos high = helper.m_177449_(new BlockPos(slice, 4, 4));
        // The id is derived from the absolute low corner, so each slice of each test area gets its
        // own id; two villages on one slice of the same test would share one.
        final long id = low.m_121878_() ^ 0x6243L;
        final KnownVillages known = KnownVillages.of(level);
        // Notes the village with its place at (slice,2,2) and no other places; the ground box is
        // then recorded under the same id.
        known.note(id,
                new VillagePlaces(helper.m_177449_(new BlockPos(slice, 2, 2)),
                        null, null, null, List.of()),
                5);
        known.ground(id, BoundingBox.m_162375_(low, high));
        // The hall stands at (slice,3,2), one block above the village's place, facing east, and
        // carries the presence the caller passes in.
        VillageHalls.of(level).note(id, helper.m_177449_(new BlockPos(slice, 3, 2)), Direction.EAST, presence);
        return id;
    }

    /** Forgets the villages everywhere and removes the raiders they raised. */
    private static void over(final GameTestHelper helper, final long... villages) {
        final ServerLevel level = helper.m_177100_();
        final Set<Long> gone = new HashSet<>();
        // Every id is dropped from each registry the tests write to, and also collected so the mob
        // sweep below can match raiders to it.
        for (final long id : villages) {
            gone.add(id);
            VillageAssaults.of(level).forget(id);
            VillageRaids.of(level).forget(id);
            VillageHolds.of(level).forget(id);
            VillageHalls.of(level).forget(id);
            KnownVillages.of(level).kill(id, 0);
            VillageDens.forgive(id);
        }
        // The search box is centred on (2,2,2) of the test area and widened by 80, 400 and 80
        // blocks, so it covers the raiders landed around either slice, however high they stand.
        final AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(80, 400, 80);
        level.m_6443_(Mob.class, wide, mob -> {
            final CompoundTag keep = mob.getPersistentData();
            // A mob is removed only if its persistent data has an inocruise_raid entry equal to
            // one of the forgotten ids; mobs without the entry, or tagged for another village,
            // stay.
            return keep.m_128441_("inocruise_raid") && gone.contains(keep.m_128454_("inocruise_raid"));
        }).forEach(Entity::m_146870_);
    }

    /** A dry field for the pure planner, with the given heights and a sea level of 63. */
    private static VillagePlan.Ground land(final IntBinaryOperator top) {
        // No cell is ever water and the sea level is fixed, so a plan depends only on the heights
        // given and the random seed.
        return new VillagePlan.Ground() {
            @Override
            public int top(final int x, final int z) { return top.applyAsInt(x, z); }
            @Override
            public boolean water(final int x, final int z) { return false; }
            @Override
            public int seaLevel() { return 63; }
        };
    }

    /** The clear distance between two boxes, on whichever side they lie apart; 0 for adjacent, negative for overlapping. */
    private static int gap(final int[] a, final int[] b) {
        // Boxes are {minX, minZ, maxX, maxZ}, inclusive. Each axis takes the larger of the two
        // one-sided distances; the result is the larger axis less one. Example: a={0,0,20,20},
        // b={30,5,40,10}: across = max(30-20, 0-40) = 10, along = max(5-20, 0-10) = -10, so the
        // gap is 10-1 = 9 clear blocks, x 21 to 29. Boxes apart on both axes count only the wider
        // gap, not a diagonal.
        final int across = Math.max(b[0] - a[2], a[0] - b[2]);
        final int along = Math.max(b[1] - a[3], a[1] - b[3]);
        return Math.max(across, along) - 1;
    }

    /**
     * About one village in eight is the Revolutionaries' and about two in eight nobody's; a camp stands apart from its village's
     * buildings and lanes, on any side of it, and never on broken land.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theRevolutionariesCampStandsApart(final GameTestHelper helper) {
        // Level land, and land that is level only near the village's middle.
        final VillagePlan.Ground level = land((x, z) -> 70);
        // Heights are 70 within 62 blocks of the origin on both axes; beyond that they run 70 to
        // 81 by (7x+13z) mod 12. Example: x=70, z=0 gives 490 mod 12 = 10, height 80; x=63 gives
        // 441 mod 12 = 9, height 79. The village's middle therefore sees the same land as the
        // level field.
        final VillagePlan.Ground broken = land((x, z) -> Math.max(Math.abs(x), Math.abs(z)) <= 62
                ? 70 : 70 + Math.floorMod(x * 7 + z * 13, 12));
        int camps = 0;
        int nobody = 0;
        final Set<String> sides = new HashSet<>();
        for (int roll = 0; roll < 8; roll++) {
            // For rolls 0 to 7, only roll 5 may give REVOLUTIONARIES and only rolls 6 and 7 may
            // give NONE. That is the one in eight and two in eight the sampled counts below are
            // checked against.
            helper.m_246336_((VillagePlan.occupant(roll) == VillagePlan.Occupant.REVOLUTIONARIES) == (roll == 5)
                            && (VillagePlan.occupant(roll) == VillagePlan.Occupant.NONE) == (roll >= 6),
                    "a roll of " + roll + " gives a village " + VillagePlan.occupant(roll));
        }
        // 1 600 seeds, 0 to 12 662 481 in steps of 7 919. Each plan is made at 0,0, which the side
        // test below relies on when it reads the camp's centre against the origin.
        for (long seed = 0; seed < 12_670_400L; seed += 7_919L) {
            final VillagePlan plan = VillagePlan.plan(level, 0, 0, RandomSource.m_216335_(seed));
            helper.m_246336_(plan != null, "no village on level land, seed " + seed);
            final boolean theirs = plan.occupant == VillagePlan.Occupant.REVOLUTIONARIES;
            // A camp is present exactly when the occupant is the Revolutionaries, checked both
            // ways for every seed.
            helper.m_246336_((plan.camp != null) == theirs, "camp and plan disagree, seed " + seed);
            if (plan.occupant == VillagePlan.Occupant.NONE) {
                nobody++;
            }
            if (!theirs) {
                continue;
            }
            camps++;
            // A camp's village carries neither base nor ship, and its camp building is a REV_CAMP
            // that is not a child piece.
            helper.m_246336_(plan.base == null && plan.ship == null
                            && plan.camp.piece() == VillagePiece.REV_CAMP && !plan.camp.child(),
                    "a camp's village has something else, seed " + seed);
            final int[] box = plan.camp.box();
            // The box ends are inclusive, so max - min + 1 is the real width; both axes must be
            // 21.
            helper.m_246336_(box[2] - box[0] + 1 == 21
                            && box[3] - box[1] + 1 == 21,
                    "the camp's clearing is not 21 by 21");
            // The camp keeps a clear distance to the nearest building.
            int nearest = Integer.MAX_VALUE;
            for (final VillagePlan.Building b : plan.buildings) {
                // No other camp, post or den stands on the village's plots.
                helper.m_246336_(b.piece() != VillagePiece.REV_CAMP && b.piece() != VillagePiece.MARINE_POST
                        && b.piece() != VillagePiece.PIRATE_DEN, "a " + b.piece() + " on a plot of a camp's village, seed " + seed);
                // If a plan had no buildings, nearest would stay at Integer.MAX_VALUE and fail the
                // 28 to 36 range below.
                nearest = Math.min(nearest, gap(box, b.box()));
            }
            // The clear gap to the closest building must lie between 28 and 36 blocks inclusive.
            helper.m_246336_(nearest >= 28 && nearest <= 36,
                    "the camp is " + nearest + " blocks from the nearest building, seed " + seed);
            // No lane or doorway comes near the camp's clearing.
            final List<VillagePlan.LaneCells> ways = new ArrayList<>(plan.lanes);
            // Lanes and doorways are checked alike, each turned into a {minX, minZ, maxX, maxZ}
            // box for gap().
            ways.addAll(plan.doorways);
            for (final VillagePlan.LaneCells lane : ways) {
                helper.m_246336_(gap(box, new int[] { lane.minX(), lane.minZ(), lane.maxX(), lane.maxZ() })
                                >= 20,
                        "a lane goes toward the camp, seed " + seed);
            }
            // The side of the village the camp lies on.
            final int cx = (box[0] + box[2]) / 2;
            final int cz = (box[1] + box[3]) / 2;
            sides.add(Math.abs(cx) > Math.abs(cz) ? (cx < 0 ? "west" : "east") : (cz < 0 ? "north" : "south"));
            // The same seed on broken land must plan the same number of buildings, but with no
            // camp and nobody as occupant. A camp that cannot stand therefore makes the village
            // nobody's rather than moving the camp.
            final VillagePlan alone = VillagePlan.plan(broken, 0, 0, RandomSource.m_216335_(seed));
            helper.m_246336_(alone != null && alone.camp == null && alone.occupant == VillagePlan.Occupant.NONE
                            && alone.buildings.size() == plan.buildings.size(),
                    "a camp on broken land, or another village, seed " + seed);
        }
        // Of 1 600 plans about 200 are expected to be the Revolutionaries' and about 400 nobody's;
        // the ranges 150–250 and 330–470 allow for sampling spread.
        helper.m_246336_(camps >= 150 && camps <= 250, camps + " villages in 1 600 are the Revolutionaries', not about one in eight");
        helper.m_246336_(nobody >= 330 && nobody <= 470, nobody + " villages in 1 600 are nobody's, not about two in eight");
        // Over all the camp seeds, camps must have landed on each of the four sides at least once.
        helper.m_246336_(sides.size() == 4, "the camps lie " + sides + " of their villages only");
        // Villages planned side by side put their camps at different places.
        final Set<String> places = new HashSet<>();
        // The loop ends once three distinct places are seen or the seeds run out.
        for (long seed = 0; seed < 12_670_400L && places.size() < 3; seed += 7_919L) {
            final VillagePlan first = VillagePlan.plan(level, 0, 0, RandomSource.m_216335_(seed));
            if (first.camp == null) {
                continue;
            }
            // Each seed is re-planned with the second argument at 0 to 3. The key is the camp's
            // min x less dx, plus its min z, so a camp that merely shifts along with dx counts
            // only once.
            for (int dx = 0; dx < 4; dx++) {
                final VillagePlan plan = VillagePlan.plan(level, dx, 0, RandomSource.m_216335_(seed));
                places.add((plan.camp.box()[0] - dx) + "," + plan.camp.box()[1]);
            }
            // The check runs after each camp seed, so the first seed with a camp must already give
            // three distinct places; once it does, the loop condition stops the search.
            helper.m_246336_(places.size() >= 3, "villages side by side have their camps at " + places + " only, seed " + seed);
        }
        helper.m_177412_();
    }

    /** A chunk-aligned spot 72 blocks off the test's corner, high up, where the camp's file can be placed. */
    private static BlockPos site(final GameTestHelper helper) {
        final BlockPos corner = helper.m_177449_(new BlockPos(0, 190, 0));
        // Shifting right then left by 4 rounds each coordinate down to a multiple of 16, for
        // negatives too, then adds 72. Example: a corner x of -5 gives -16 + 72 = 56. The height
        // stays 190 above the test's origin.
        return new BlockPos((corner.m_123341_() >> 4 << 4) + 9 * 8, corner.m_123342_(), (corner.m_123343_() >> 4 << 4) + 9 * 8);
    }

    /** Clears the campsite to air and removes the dropped items around it. */
    private static void sweep(final ServerLevel level, final BlockPos origin) {
        // The box reaches 24 blocks on the sides and 44 toward +x. It covers the 21-wide file in
        // every rotation about the origin and the test's mast column at x+34.
        for (final BlockPos p : BlockPos.m_121940_(origin.m_7918_(-24, -1, -24), origin.m_7918_(44, 20, 24))) {
            // Only non-air cells are written, so a run over an already clear site makes no block
            // changes.
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 16 | 2);
            }
        }
        // Dropped items within 60 blocks are removed so a flag left from one rotation cannot fail
        // the ground check of the next.
        level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(60)).forEach(Entity::m_146870_);
    }

    /**
     * The camp's file, placed in every rotation: its pole, its spawners, its covered beds and its seats facing the fire, and the
     * flags the camp and its town hall fly as the village changes hands.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "town_hall", m_177042_ = 400)
    public static void theCampIsWhatItsFileSaysAndFliesTheirFlag(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos origin = site(helper);
        // The file's size matches the piece's, before anything is placed.
        final StructureTemplate file = level.m_215082_().m_230359_(VillagePiece.REV_CAMP.template());
        helper.m_246336_(file.m_163801_().m_123341_() == VillagePiece.REV_CAMP.width
                        && file.m_163801_().m_123343_() == VillagePiece.REV_CAMP.depth
                        && VillagePiece.REV_CAMP.width == 21 && VillagePiece.REV_CAMP.entryWidth == 0,
                "the camp's file is " + file.m_163801_());
        final VillageHalls halls = VillageHalls.of(level);
        final VillageHolds holds = VillageHolds.of(level);
        final Faction theirs = ModFactions.REVOLUTIONARY_ARMY.get();
        // The finally block clears the hold, the hall and the site even when a check fails part
        // way through a rotation.
        try {
            for (final Rotation turn : Rotation.values()) {
                // Each rotation starts from a cleared site, so the block scans below count only
                // what this rotation placed.
                sweep(level, origin);
                final StructurePlaceSettings settings = VillageBuildingPiece.settings(turn);
                // The origin is both the placement position and the pivot, and the same settings
                // are reused below to locate the mast and the spawners.
                file.m_230328_(level, origin, origin, settings, level.f_46441_, 2);

                // The pole stands where the file puts the camp's mast.
                final BlockPos pole = StructureTemplate.m_74563_(settings, VillagePiece.REV_CAMP_MAST).m_121955_(origin);
                // The flag's direction is rotated by the same turn, so the flag cells found later
                // lie on the same side of the pole in every rotation.
                final net.minecraft.core.Direction way = turn.m_55954_(VillagePiece.REV_CAMP_FLAG);
                final String which = "turned " + turn + ": ";
                // The mast cell and the cell under it must hold one block type, and the cell above
                // another.
                helper.m_246336_(level.m_8055_(pole).m_60713_(Blocks.f_50479_)
                                && level.m_8055_(pole.m_7494_()).m_60713_(Blocks.f_50399_)
                                && level.m_8055_(pole.m_7495_()).m_60713_(Blocks.f_50479_),
                        which + "the camp's pole does not end at " + pole + ": " + level.m_8055_(pole));

                // The spawners hold the camp's fighters, each with its spawn limit.
                final List<String> posted = new ArrayList<>();
                // Only blocks of the spawner type are listed, at positions already transformed by
                // the settings and origin.
                for (final StructureTemplate.StructureBlockInfo block
                        : file.m_74603_(origin, settings, ForgeRegistries.BLOCKS.getValue(VillageAssaults.SPAWNER))) {
                    // Each spawner must have NBT whose entityToSpawn is both a camp fighter and a
                    // registered entity type; the check runs before the same NBT is read into
                    // posted.
                    helper.m_246336_(block.f_74677_() != null
                                    && VillageAssaults.fighter(block.f_74677_().m_128461_("entityToSpawn"), VillageHalls.Presence.REV_CAMP)
                                    && ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation(block.f_74677_().m_128461_("entityToSpawn"))),
                            which + "a spawner of the camp holds " + (block.f_74677_() == null ? null : block.f_74677_().m_128461_("entityToSpawn")));
                    // Strips the shared prefix and appends the spawn limit. Example:
                    // "inocruise:revolutionary_grunt" with spawnLimit 5 becomes "grunt x5". After
                    // sorting, the list must be exactly these three entries, so there are exactly
                    // three spawners.
                    posted.add(block.f_74677_().m_128461_("entityToSpawn").replace("inocruise:revolutionary_", "")
                            + " x" + block.f_74677_().m_128451_("spawnLimit"));
                }
                Collections.sort(posted);
                helper.m_246336_(posted.equals(List.of("brute x2", "captain x1", "grunt x5")), which + "the camp posts " + posted);

                // The beds and the fire: twelve bed halves, each under a roof, and four seats facing the fire.
                int beds = 0;
                int seats = 0;
                // The scan runs from -21 to 21 on x and z and up to 10 blocks high, enough to take
                // in the 21-wide file in any rotation about the origin.
                for (final BlockPos p : BlockPos.m_121940_(origin.m_7918_(-21, 0, -21), origin.m_7918_(21, 10, 21))) {
                    final BlockState state = level.m_8055_(p);
                    if (state.m_60734_() instanceof BedBlock) {
                        // Each bed half is a block of its own, so twelve halves make six beds.
                        beds++;
                        boolean covered = false;
                        // The loop stops at the first of the five cells above that carries the
                        // tag; a bed with none of them tagged fails.
                        for (int up = 1; up <= 5 && !covered; up++) {
                            covered = level.m_8055_(p.m_6630_(up)).m_204336_(BlockTags.f_13089_);
                        }
                        helper.m_246336_(covered, which + "a bed lies under the open sky at " + p.m_121996_(origin));
                        // A bed's head lies against its tent's back wall.
                        final net.minecraft.core.Direction head = state.m_61143_(BedBlock.f_54117_);
                        // Only the head half is checked: the cell one step in the bed's facing
                        // direction must carry the same tag as the roof.
                        if (state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                            helper.m_246336_(level.m_8055_(p.m_121945_(head)).m_204336_(BlockTags.f_13089_),
                                    which + "a bed's head is not against its tent's back wall at " + p.m_121996_(origin) + ": " + level.m_8055_(p.m_121945_(head)));
                        }
                    } else if (state.m_60713_(Blocks.f_50157_)) {
                        seats++;
                        final net.minecraft.core.Direction back = state.m_61143_(StairBlock.f_56841_);
                        // The stair's facing is its back, so the cell two steps the opposite way
                        // must be the fire block. Example: a seat facing north needs the fire two
                        // blocks south of it.
                        helper.m_246336_(level.m_8055_(p.m_5484_(back.m_122424_(), 2)).m_60713_(Blocks.f_50683_),
                                which + "a seat by the fire does not face it at " + p.m_121996_(origin) + " (its back to the " + back + ")");
                    }
                }
                helper.m_246336_(beds == 12 && seats == 4,
                        which + beds + " halves of beds and " + seats + " seats by the fire");

                // The flags: a town hall mast for the test, the camp registered with its pole, then both flags raised and checked.
                final BlockPos mast = origin.m_7918_(34, 12, 0);
                for (int y = 0; y <= 12; y++) {
                    level.m_7731_(origin.m_7918_(34, y, 0), Blocks.f_50479_.m_49966_(), 1 | 2);
                }
                // This form of note takes the camp's pole and flag direction as well, which is
                // where the camp's flag spot is derived from.
                halls.note(VILLAGE, mast, net.minecraft.core.Direction.EAST, VillageHalls.Presence.REV_CAMP, pole, way);
                final VillageHalls.Hall hall = halls.get(VILLAGE);
                final VillageFlag.Spot over = VillageFlag.denSpot(hall);
                // The camp's flag spot must have six cells, and all six must be air before
                // anything is raised.
                helper.m_246336_(over != null && over.cells().size() == 6, which + "the camp has no place for its flag");
                for (final BlockPos cell : over.cells()) {
                    helper.m_246336_(level.m_8055_(cell).m_60795_(), which + "the camp's flag's place holds " + level.m_8055_(cell) + " at " + cell);
                }
                // The first keep with false must raise something and report it.
                helper.m_246336_(VillageFlag.keep(level, hall, false), which + "no flag was raised");
                helper.m_246336_(VillageFlag.cloth(level, hall) == 54
                                && theirs.equals(VillageFlag.flying(level, hall)) && VillageFlag.crewFlying(level, hall) == null,
                        which + "the town hall flies " + VillageFlag.cloth(level, hall) + " cells, of " + VillageFlag.flying(level, hall));
                // The camp's cloth must fill every cell of its spot. The cell two steps from the
                // spot's first cell along the flag direction, then one down, must resolve back to
                // this hall.
                helper.m_246336_(VillageFlag.cloth(level, over) == over.cells().size()
                                && theirs.equals(VillageFlag.flying(level, over)) && VillageFlag.crewFlying(level, over) == null
                                && hall.equals(VillageFlag.at(level, over.first().m_5484_(way, 2).m_7495_())),
                        which + "the camp flies " + VillageFlag.cloth(level, over) + " cells, of " + VillageFlag.flying(level, over));
                // A second keep with nothing changed must report no change, so raising is
                // idempotent.
                helper.m_246336_(!VillageFlag.keep(level, hall, false), which + "whole flags were touched");

                // Freed by the Marines, the hall flies theirs and the camp's flag comes down; forgotten again, both come back; a dead
                // village flies none, and no struck flag is left lying on the ground.
                holds.put(VILLAGE, new VillageHolds.Hold("marines", UUID.randomUUID(), 0, 0, VillageHolds.Rule.TRUST, 50, 0));
                // Under the Marine hold, the hall must switch to the Marines' flag and the camp's
                // cloth must drop to zero cells.
                helper.m_246336_(VillageFlag.keep(level, hall, false)
                                && ModFactions.MARINE.get().equals(VillageFlag.flying(level, hall))
                                && VillageFlag.cloth(level, over) == 0,
                        which + "a village the Marines freed flies " + VillageFlag.flying(level, hall) + ", and "
                                + VillageFlag.cloth(level, over) + " cells at the camp");
                // Dropping the hold must bring both Revolutionary flags back in full on the next
                // keep.
                holds.forget(VILLAGE);
                helper.m_246336_(VillageFlag.keep(level, hall, false) && theirs.equals(VillageFlag.flying(level, hall))
                                && VillageFlag.cloth(level, over) == over.cells().size(),
                        which + "their flags did not come back");
                // keep with true stands for a dead village: both the hall's and the camp's cloth
                // must go to zero.
                helper.m_246336_(VillageFlag.keep(level, hall, true)
                                && VillageFlag.cloth(level, hall) == 0 && VillageFlag.cloth(level, over) == 0,
                        which + "a dead village flies " + VillageFlag.cloth(level, hall) + " and " + VillageFlag.cloth(level, over) + " cells");
                // No flag item may lie within 60 blocks after all the changes above.
                helper.m_246336_(level.m_6443_(ItemEntity.class, new AABB(origin).m_82400_(60),
                        item -> item.m_32055_().m_150930_(ModBlocks.FLAG.get().m_5456_())).isEmpty(),
                        which + "a struck flag left a flag on the ground");
            }
        } finally {
            holds.forget(VILLAGE);
            halls.forget(VILLAGE);
            sweep(level, origin);
        }
        helper.m_177412_();
    }

    private static Mob spawn(final ServerLevel level, final String name, final BlockPos at, final MobSpawnType how) {
        // The type is looked up in the inocruise namespace and the result cast to Mob. The spawn
        // reason passes through; here an EVENT spawn stays outside any camp and a STRUCTURE spawn
        // near a pole joins it.
        final EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("inocruise", name));
        return (Mob) type.m_262455_(level, null, null, at, how, false, false);
    }

    /**
     * The camp's fighters are the base mod's grunts, brutes and captains of the Revolutionary Army; the camp's men leave alone whom
     * the camp does, until one of them strikes it.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theirFightersAreTheBaseModsOwnOnTheirSide(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final BlockPos here = helper.m_177449_(new BlockPos(2, 2, 2));
        // A fixed camp id for this test, dropped from VillageDens and VillageHalls in the finally
        // block.
        final long camp = ((0x6243L) << 16) | 0x0001;
        final VillageHalls halls = VillageHalls.of(level);
        final List<Mob> made = new ArrayList<>();
        try {
            int blades = 0;
            // Twelve rounds of three ranks give the 36 fighters named in the swordsman message.
            for (int n = 0; n < 12; n++) {
                for (final String name : List.of("revolutionary_grunt", "revolutionary_brute", "revolutionary_captain")) {
                    final Mob mob = spawn(level, name, here, MobSpawnType.EVENT);
                    made.add(mob);
                    final boolean captain = name.endsWith("captain");
                    // Each name spawns the base mod's class of that rank.
                    helper.m_246336_(name.endsWith("grunt") ? mob instanceof GruntEntity
                                    : captain ? mob instanceof CaptainEntity : mob instanceof BruteEntity,
                            name + " is a " + mob.getClass().getSimpleName());
                    final OPEntity one = (OPEntity) mob;
                    helper.m_246336_(one.getEntityStats().isRevolutionary()
                                    && !one.getEntityStats().isPirate() && !one.getEntityStats().isMarine(),
                            name + " is of " + one.getEntityStats().getFaction());
                    // Captains must wear a texture from RevolutionaryFighters.CAPTAINS, every
                    // other rank one from SOLDIERS.
                    helper.m_246336_(Arrays.asList(captain ? RevolutionaryFighters.CAPTAINS : RevolutionaryFighters.SOLDIERS)
                                    .contains(one.getCurrentTexture()),
                            name + " wears " + one.getCurrentTexture());
                    // Its type is told as one of the Revolutionaries' fighters, and as a camp's.
                    helper.m_246336_(RevolutionaryFighters.is(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()))
                                    && VillageAssaults.fighter(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).toString(), VillageHalls.Presence.REV_CAMP),
                            name + " is not told as one of theirs");
                    if (one.getEntityStats().isSwordsman()) {
                        blades++;
                        // A swordsman must not come with an empty item in the slot the check
                        // reads.
                        helper.m_246336_(!mob.m_21205_().m_41619_(), "a " + name + " who is a swordsman has no blade");
                    }
                    // A fighter no camp posted belongs to no camp.
                    helper.m_246336_(!mob.getPersistentData().m_128441_("inocruise_den"), "a " + name + " that no camp posted is a camp's");
                }
            }
            // Swordsmen are rolled per fighter, so only a low floor of 3 in 36 is checked.
            helper.m_246336_(blades >= 3, blades + " swordsmen in 36 fighters");

            // By the base mod's rule a Revolutionary fights Marines, bounty hunters and pirates, and not his comrades.
            final Mob wild = made.get(0);
            final ServerPlayer pirate = of(helper, "camp-pirate", ModFactions.PIRATE);
            final ServerPlayer comrade = of(helper, "camp-comrade", ModFactions.REVOLUTIONARY_ARMY);
            final ServerPlayer nobody = of(helper, "camp-nobody", null);
            final ServerPlayer marine = of(helper, "camp-marine", ModFactions.MARINE);
            final ServerPlayer hunter = of(helper, "camp-hunter", ModFactions.BOUNTY_HUNTER);
            for (final ServerPlayer enemy : List.of(marine, hunter, pirate)) {
                helper.m_246336_(FactionHelper.isEnemyFactions(wild, enemy),
                        "by the base mod's rule a Revolutionary leaves " + enemy.m_7755_().getString() + " alone");
            }
            // Without a camp, the base faction rule alone decides, and a comrade is no enemy.
            helper.m_246336_(!FactionHelper.isEnemyFactions(wild, comrade), "a Revolutionary is his comrade's enemy");

            // The camp's reach is measured from its flag pole.
            halls.note(camp, here.m_6630_(20), net.minecraft.core.Direction.EAST, VillageHalls.Presence.REV_CAMP,
                    here.m_6630_(8), net.minecraft.core.Direction.WEST);
            // The point (+10.5, -12.5) lies about 16.3 blocks from the pole's column (√(110.25 +
            // 156.25)) and must fall in the camp. The point 30 blocks east must fall in none,
            // reported as 0.
            helper.m_246336_(VillageDens.camp(halls, here.m_123341_() + 10.5, here.m_123343_() - 12.5) == camp
                            && VillageDens.camp(halls, here.m_123341_() + 28 + 2.0, here.m_123343_()) == 0L,
                    "a camp's reach is not about its flag pole");

            // Fighters spawned by a structure near the pole are the camp's; one farther off is not.
            final Mob mine = spawn(level, "revolutionary_grunt", here, MobSpawnType.STRUCTURE);
            final Mob mate = spawn(level, "revolutionary_brute", here.m_7918_(3, 0, 0), MobSpawnType.STRUCTURE);
            final Mob far = spawn(level, "revolutionary_grunt", here.m_7918_(34, 0, 0), MobSpawnType.STRUCTURE);
            made.addAll(List.of(mine, mate, far));
            helper.m_246336_(mine.getPersistentData().m_128454_("inocruise_den") == camp
                            && mate.getPersistentData().m_128454_("inocruise_den") == camp
                            && !far.getPersistentData().m_128441_("inocruise_den"),
                    "the camp's men are not told by its flag pole");
            // A camp's men leave pirates, comrades and the sideless alone, and fight Marines and bounty hunters.
            for (final ServerPlayer left : List.of(pirate, comrade, nobody)) {
                helper.m_246336_(VillageDens.leavesAlone(mine, left) && !FactionHelper.isEnemyFactions(mine, left),
                        "a camp's man is the enemy of " + left.m_7755_().getString());
            }
            // Marines and bounty hunters stay enemies of a camp's man by both checks.
            for (final ServerPlayer struck : List.of(marine, hunter)) {
                helper.m_246336_(!VillageDens.leavesAlone(mine, struck) && FactionHelper.isEnemyFactions(mine, struck),
                        "a camp's man leaves " + struck.m_7755_().getString() + " alone");
            }
            final long now = level.m_46467_();
            // Records the pirate's UUID as having struck this camp at the current game time.
            VillageDens.strike(camp, pirate.m_20148_(), now);
            // Struck, the whole camp fights the one who struck it, and only him, for a while.
            helper.m_246336_(!VillageDens.leavesAlone(mine, pirate) && FactionHelper.isEnemyFactions(mate, pirate)
                            && VillageDens.leavesAlone(mine, nobody)
                            && !VillageDens.struck(camp, pirate.m_20148_(), now + 6000L),
                    "a blow at a camp's man is not the camp's quarrel for its while");
        } finally {
            // Mobs are removed last, after the camp is forgiven and its hall forgotten.
            VillageDens.forgive(camp);
            halls.forget(camp);
            made.forEach(Entity::m_146870_);
        }
        helper.m_177412_();
    }

    /**
     * A village's ground leaves out its camp: it is the ground the village has without the camp, while the structure's whole box
     * takes the camp in.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theCampIsNoPartOfItsVillagesGround(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        // The house stands at here, the town hall 20 blocks east, and the camp 60 blocks west, 3
        // up and turned, far enough that its box cannot touch the others.
        final BlockPos here = helper.m_177449_(new BlockPos(0, 2, 0));
        // A house and a town hall, and a camp well off to the side of them.
        final VillageBuildingPiece house = new VillageBuildingPiece(level.m_215082_(), VillagePiece.SMALL_HOUSE_BRICK,
                here, Rotation.NONE, false, VillagePlaces.NONE);
        final VillageBuildingPiece hall = new VillageBuildingPiece(level.m_215082_(), VillagePiece.TOWN_HALL,
                here.m_7918_(20, 0, 0), Rotation.NONE, false, VillagePlaces.NONE);
        final VillageBuildingPiece camp = new VillageBuildingPiece(level.m_215082_(), VillagePiece.REV_CAMP,
                here.m_7918_(-60, 3, 0), Rotation.CLOCKWISE_90, false, VillagePlaces.NONE);
        // Both starts are built directly from the registered village structure and the same chunk;
        // one has the camp and one does not, so their boxes can be compared.
        final StructureStart start = new StructureStart(level.m_9598_().m_175515_(Registries.f_256944_).m_123013_(KnownVillages.STRUCTURE),
                new ChunkPos(here), 0, new PiecesContainer(List.of(house, hall, camp)));
        final StructureStart plain = new StructureStart(level.m_9598_().m_175515_(Registries.f_256944_).m_123013_(KnownVillages.STRUCTURE),
                new ChunkPos(here), 0, new PiecesContainer(List.of(house, hall)));
        final BoundingBox ground = KnownVillages.groundOf(start);
        final BoundingBox whole = start.m_73601_();
        // Without a camp the ground is the village's box; with one it is still the box of the village without the camp.
        helper.m_246336_(KnownVillages.groundOf(plain).equals(plain.m_73601_())
                        && VillageHalls.presence(plain) == VillageHalls.Presence.NOBODY
                        && plain.m_73601_().m_162395_() < house.m_73547_().m_162395_(),
                "a village with no camp has another ground than its box");
        // The ground with a camp must equal the box of the start without it. It must not touch the
        // camp's box, while the whole box extends more than 30 blocks past it and takes the camp
        // in.
        helper.m_246336_(ground.equals(plain.m_73601_())
                        && !ground.m_71049_(camp.m_73547_()) && whole.m_162395_() < ground.m_162395_() - 30
                        && whole.m_71049_(camp.m_73547_()),
                "the village's ground " + ground + " is not that of the village without its camp, " + plain.m_73601_()
                        + " (the camp: " + camp.m_73547_() + ")");
        // A village with a camp is read as the camp's, and has no den.
        helper.m_246336_(VillageHalls.presence(start) == VillageHalls.Presence.REV_CAMP
                        && VillageHalls.camp(start) == camp && VillageHalls.den(start) == null,
                "a village with a camp is read as " + VillageHalls.presence(start));
        helper.m_177412_();
    }

    /**
     * A village kept by the Revolutionaries is taken only by assault: Marines and pirates may declare one, Revolutionaries may not;
     * the Marines who win it hold it, and a crew that loses one waits before declaring again and gains no bounty.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aVillageIsTakenFromTheRevolutionaries(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        // Both villages are kept by a camp; the one on slice 0 is for the Marines' winning
        // assault, the one on slice 2 for the crew's losing one.
        final long freed = village(helper, 0, VillageHalls.Presence.REV_CAMP);
        final long failed = village(helper, 2, VillageHalls.Presence.REV_CAMP);
        final VillageAssaults assaults = VillageAssaults.of(level);
        final VillageHolds holds = VillageHolds.of(level);
        final ServerPlayer marine = of(helper, "camp-marine-2", ModFactions.MARINE);
        final ServerPlayer comrade = of(helper, "camp-comrade-2", ModFactions.REVOLUTIONARY_ARMY);
        final ServerPlayer captain = of(helper, "camp-captain-2", ModFactions.PIRATE);
        // The crew name takes the low 24 bits of freed's id in hex, so crews from different test
        // areas get different names.
        final Crew crew = new Crew("Camp Test " + Long.toHexString(freed & 0xFFFFFF), captain);
        FactionsWorldData.get().addCrew(crew);
        // The captain's group is the key the cooldown is looked up under after the crew's assault
        // is lost.
        final String group = VillageHolds.groupOf(captain);
        // Failures before the delayed callback are cleaned up by the catch below; once the
        // callback runs, its own finally takes over the cleanup.
        try {
            // The presence tells who keeps the village and who its friends are.
            final VillageHalls.Presence theirs = VillageHalls.Presence.REV_CAMP;
            // A REV_CAMP presence must read as occupied and Revolutionary only. The MARINE_POST's
            // friends are the marines, a PIRATE_DEN has no friends, and NOBODY has no fighters.
            helper.m_246336_(theirs.revolutionaries() && theirs.occupied() && !theirs.marines() && !theirs.pirates()
                            && "revolutionary".equals(theirs.side()) && "revolutionaries".equals(theirs.friends())
                            && "marines".equals(VillageHalls.Presence.MARINE_POST.friends())
                            && VillageHalls.Presence.PIRATE_DEN.friends() == null && VillageHalls.Presence.NOBODY.fighters() == null,
                    "who keeps a village is not told from its presence");

            // Only the Revolutionaries' fighters are a camp's.
            helper.m_246336_(VillageAssaults.fighter("inocruise:revolutionary_grunt", theirs)
                            && VillageAssaults.fighter("inocruise:revolutionary_captain", theirs)
                            && !VillageAssaults.fighter("mineminenomi:pirate_grunt", theirs)
                            && !VillageAssaults.fighter("inocruise:revolutionary_grunt", VillageHalls.Presence.PIRATE_DEN)
                            && VillageAssaults.fighter("mineminenomi:marine_grunt", VillageHalls.Presence.MARINE_POST),
                    "the Revolutionaries' fighters are not told from the rest");

            // The reinforcements of a small and of a large village.
            final List<String> few = VillageAssaults.reinforcements(5, theirs);
            final List<String> many = VillageAssaults.reinforcements(18, theirs);
            helper.m_246336_(few.equals(List.of("inocruise:revolutionary_grunt", "inocruise:revolutionary_grunt", "inocruise:revolutionary_grunt",
                            "inocruise:revolutionary_brute", "inocruise:revolutionary_captain")),
                    "a hamlet's Revolutionaries are " + few);
            helper.m_246336_(many.size() == 9 && many.stream().allMatch(one -> one.startsWith("inocruise:revolutionary_"))
                            && many.stream().noneMatch(one -> one.endsWith("sniper")) && many.get(8).endsWith("_captain"),
                    "a village's Revolutionaries are " + many);

            // Marines and pirates may declare an assault, a Revolutionary may not; nobody takes the village without one, and only
            // the Revolutionaries are its friends.
            assaults.garrison(freed, List.of());
            assaults.garrison(failed, List.of());
            // mayDeclare only asks and changes nothing: a Marine and a pirate captain may declare
            // on a camp's village, and a Revolutionary is refused as OWN_SIDE.
            helper.m_246336_(assaults.mayDeclare(level, marine, freed) == VillageAssaults.Refusal.NONE
                            && assaults.mayDeclare(level, captain, freed) == VillageAssaults.Refusal.NONE
                            && assaults.mayDeclare(level, comrade, freed) == VillageAssaults.Refusal.OWN_SIDE,
                    "on a camp's village a Marine may declare: " + assaults.mayDeclare(level, marine, freed)
                            + ", a captain: " + assaults.mayDeclare(level, captain, freed)
                            + ", a Revolutionary: " + assaults.mayDeclare(level, comrade, freed));
            // Taking without an assault is refused with REVOLUTIONARIES to every side and under
            // either rule.
            helper.m_246336_(holds.mayTake(level, captain, freed, VillageHolds.Rule.FEAR) == VillageHolds.Refusal.REVOLUTIONARIES
                            && holds.mayTake(level, marine, freed, VillageHolds.Rule.TRUST) == VillageHolds.Refusal.REVOLUTIONARIES
                            && holds.mayTake(level, comrade, freed, VillageHolds.Rule.TRUST) == VillageHolds.Refusal.REVOLUTIONARIES,
                    "a camp's village is taken without a fight");
            // (0,2,2) is the village place given to the slice-0 village, so the friend check reads
            // that village.
            final BlockPos stall = helper.m_177449_(new BlockPos(0, 2, 2));
            helper.m_246336_(VillageHolds.friend(level, stall, comrade)
                            && !VillageHolds.friend(level, stall, captain) && !VillageHolds.friend(level, stall, marine),
                    "the friend's price in a camp's village is not the Revolutionaries' alone");

            // The assaults land the village's Revolutionaries; the captain's bounty is kept to compare later.
            final long wanted = VillageHolds.bountyOf(captain);
            helper.m_246336_(assaults.declare(level, marine, freed) == VillageAssaults.Refusal.NONE
                            && assaults.declare(level, captain, failed) == VillageAssaults.Refusal.NONE,
                    "the assaults are not declared");
            // One tick lands the defenders of both declared assaults.
            assaults.tick(level);
            final AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(80, 400, 80);
            // Only living mobs tagged with freed's raid id count, so the failed village's
            // defenders are left out.
            final List<Mob> landed = level.m_6443_(Mob.class, wide, mob -> mob.m_6084_()
                    && mob.getPersistentData().m_128441_("inocruise_raid")
                    && mob.getPersistentData().m_128454_("inocruise_raid") == freed);
            // Exactly five must land, all Revolutionary fighters and none tagged as a camp's.
            // freed must have a bar whose text mentions 5.
            helper.m_246336_(landed.size() == 5 && landed.stream().allMatch(mob -> RevolutionaryFighters.is(
                                    ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()))
                            && !mob.getPersistentData().m_128441_("inocruise_den"))
                            && assaults.bar(freed) != null && assaults.bar(freed).m_18861_().getString().contains("5"),
                    landed.size() + " Revolutionaries landed: " + landed.stream().map(mob -> ForgeRegistries.ENTITY_TYPES
                            .getKey(mob.m_6095_()).m_135815_()).toList());

            // Killing the defenders wins the Marines' assault.
            landed.forEach(mob -> mob.m_142687_(Entity.RemovalReason.KILLED));
            // The remaining checks run in this delayed callback, and the test succeeds only at its
            // end.
            helper.m_177306_(30, () -> {
                try {
                    // This tick sees the dead defenders and hands freed to the winners.
                    assaults.tick(level);
                    final VillageHolds.Hold marines = holds.hold(freed);
                    // The winning Marines must hold the village under TRUST with loyalty 50.
                    helper.m_246336_(marines != null && marines.group().equals("marines")
                                    && marines.rule() == VillageHolds.Rule.TRUST && marines.loyalty() == 50,
                            "the village the Marines took from the Revolutionaries is " + marines);

                    // The crew's assault runs out and is lost: it waits three days, while the Marines may still declare.
                    assaults.tick(level, failed, level.m_46467_() + 6000L);
                    // Whole days are taken by floor division of CruiseClock's time by 24000.
                    // Example: a time of 50000 gives day 2.
                    final long day = Math.floorDiv(CruiseClock.time(level), 24000L);
                    // The lost village stays unheld and quiet. The crew's group must wait 3 days
                    // and is refused as TOO_SOON, while the Marines, a different group, may still
                    // declare.
                    helper.m_246336_(holds.hold(failed) == null && !assaults.raging(failed)
                                    && assaults.waits(failed, group, day) == 3L
                                    && assaults.mayDeclare(level, captain, failed) == VillageAssaults.Refusal.TOO_SOON
                                    && assaults.mayDeclare(level, marine, failed) == VillageAssaults.Refusal.NONE,
                            "after an assault lost on a camp the crew waits " + assaults.waits(failed, group, day)
                                    + " days, and the Marines " + assaults.mayDeclare(level, marine, failed));
                    // The captain's bounty is unchanged.
                    helper.m_246336_(VillageHolds.bountyOf(captain) == wanted,
                            "the Revolutionaries put " + (VillageHolds.bountyOf(captain) - wanted) + " on a head");
                } finally {
                    // Runs whether the checks passed or failed, so no crew or raider outlives the
                    // test.
                    FactionsWorldData.get().removeCrew(crew);
                    over(helper, freed, failed);
                }
                helper.m_177412_();
            });
        } catch (RuntimeException early) {
            // Same cleanup as in the callback, for a failure before it was scheduled; the
            // exception is rethrown so the test still fails.
            FactionsWorldData.get().removeCrew(crew);
            over(helper, freed, failed);
            throw early;
        }
    }
}
