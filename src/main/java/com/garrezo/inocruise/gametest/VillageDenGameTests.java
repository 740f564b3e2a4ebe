/*
 * Game tests check the pirate dens in three ways: the crew each village seed yields, the den
 * building and flags placed in the world, and how den fighters and assaults treat players of each
 * faction. Helpers build fake players with a chosen faction and register fake villages in the
 * shared stores (`KnownVillages`, `VillageHalls`, `VillageHolds`, `VillageAssaults`,
 * `VillageRaids`, `VillageDens`). Those stores belong to the level and outlive a test, so every
 * test that writes to them clears its ids in a finally block or through `over`. The assault test
 * spans two runs of the level: it declares, lands pirates, then checks the outcome in a task run
 * thirty ticks later.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrews;
import com.garrezo.inocruise.village.VillageDens;
import com.garrezo.inocruise.village.VillageFlag;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageRaids;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import xyz.pixelatedw.mineminenomi.api.crew.Crew;
import xyz.pixelatedw.mineminenomi.api.crew.JollyRoger;
import xyz.pixelatedw.mineminenomi.api.crew.JollyRogerElement;
import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.api.helpers.FactionHelper;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.world.FactionsWorldData;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

// Game tests of pirate dens: their crews and flags, whom their men leave alone,
// and assaults on the villages they hold.
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class VillageDenGameTests {

    /**
     * Name of the structure template every test here is placed on.
     */
    private static final String FLOOR = "empty";
    /**
     * Fixed village id for the flag test; it is noted in `halls` and `holds` and forgotten in that
     * test's finally block.
     */
    private static final long VILLAGE = 6751791613476L;

    private VillageDenGameTests() { }

    /**
     * Builds a server player that exists only inside the test, with a random UUID so several
     * players from one test never share an id. It is placed at (2.5, 2, 2.5) relative to the test
     * origin, the middle of a block near the floor's corner.
     */
    private static ServerPlayer player(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), name));
        Vec3 at = helper.m_177227_(new Vec3(2.5, 2.0, 2.5));

        player.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The listener is built only so that it binds itself to the player; the returned object is
        // not kept.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);

        return player;
    }

    /**
     * Same as `player`, and then sets the faction from the registry entry when one is given.
     */
    private static ServerPlayer of(GameTestHelper helper, String name, RegistryObject side) {
        ServerPlayer player = player(helper, name);

        // With a null side the player keeps whatever faction its stats start with; the tests use
        // this for a player of no faction.
        if (side != null) {
            EntityStatsCapability.get(player).ifPresent(stats -> stats.setFaction((Faction) side.get()));
        }

        return player;
    }

    /**
     * Registers a fake village occupying one x slice of the test area, from (slice, 1, 0) to
     * (slice, 4, 4). Its place centre is at (slice, 2, 2) and its hall at (slice, 3, 2) facing
     * east, with the given presence. Slices 0 and 2 give two villages that do not overlap.
     */
    private static long village(GameTestHelper helper, int slice, VillageHalls.Presence presence) {
        ServerLevel level = helper.m_177100_();
        BlockPos low = helper.m_177449_(new BlockPos(slice, 1, 0));
        BlockPos high = helper.m_177449_(new BlockPos(slice, 4, 4));
        // The id comes from the packed position of the low corner, XORed with a constant. XOR with
        // a fixed value maps distinct positions to distinct ids, so every slice gets its own id.
        long id = low.m_121878_() ^ 0x6244L;

        KnownVillages known = KnownVillages.of(level);
        // The fifth argument is 5, the same figure the assault test passes to `reinforcements`
        // when it expects five pirates to land.
        known.note(id, new VillagePlaces(helper.m_177449_(new BlockPos(slice, 2, 2)),
                null, null, null, List.of()), 5);
        known.ground(id, BoundingBox.m_162375_(low, high));

        VillageHalls.of(level).note(id, helper.m_177449_(new BlockPos(slice, 3, 2)), Direction.EAST, presence);

        return id;
    }

    /**
     * Tears down every village given, store by store, then discards the raid mobs tagged with one
     * of those ids. It is called from both the success and the failure paths of the assault test,
     * so it must not fail when some stores never held the id.
     */
    private static void over(GameTestHelper helper, long... villages) {
        ServerLevel level = helper.m_177100_();
        Set<Long> gone = new HashSet<>();

        // Each id goes into `gone` first, so the mob sweep below matches only the villages torn
        // down here and leaves raids of other tests alone.
        for (long id : villages) {
            gone.add(id);
            VillageAssaults.of(level).forget(id);
            VillageRaids.of(level).forget(id);
            VillageHolds.of(level).forget(id);
            VillageHalls.of(level).forget(id);
            KnownVillages.of(level).kill(id, 0L);
            VillageDens.forgive(id);
        }

        // The box is inflated by 80 horizontally and 400 vertically around the test's (2, 2, 2).
        // This is the same box the assault test searches for landed pirates, so whatever it
        // counted is removed here.
        AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(80, 400, 80);
        level.m_6443_(Mob.class, wide,
                mob -> mob.getPersistentData().m_128441_("inocruise_raid")
                        && gone.contains(mob.getPersistentData().m_128454_("inocruise_raid")))
                .forEach(Entity::m_146870_);
    }

    // Jolly Rogers are compared by what they write.
    private static String drawing(Crew crew) {
        return crew.getJollyRoger().write().toString();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aDensCrewHasItsOwnNameAndJollyRoger(GameTestHelper helper) {
        // Fixed world seed; the crews it yields must be the same on every run.
        long seed = 20261005L;
        Set<String> names = new HashSet<>();
        Set<String> drawings = new HashSet<>();

        for (long village = 1; village <= 120; village++) {
            // Village ids are spread as multiples of 7919, so village 1 is 7919 and village 120 is
            // 950280.
            long id = village * 7919L;
            Crew crew = VillageCrews.of(seed, id);
            String which = "the crew of village " + village + ", " + crew.getName() + ": ";

            // The same seed and village give back the same crew, named in three
            // words ending in "Pirates".
            helper.m_246336_(crew == VillageCrews.of(seed, id)
                            && crew.getName().equals(VillageCrews.name(seed, id))
                            && crew.getName().endsWith(" Pirates")
                            && crew.getName().split(" ").length == 3,
                    which + "its name is not its own");

            // Its Jolly Roger has a base, up to two backgrounds and one to three
            // details, all of them usable by anybody.
            JollyRoger flag = crew.getJollyRoger();
            // Background and detail arrays may hold null slots, so only the non-null ones are
            // counted.
            int backgrounds = 0;
            int details = 0;

            for (JollyRogerElement one : flag.getBackgrounds()) {
                backgrounds += one == null ? 0 : 1;
            }

            for (JollyRogerElement one : flag.getDetails()) {
                details += one == null ? 0 : 1;
            }

            // A flag needs a non-null base of base layer type, at most two backgrounds and one to
            // three details. For example, a flag of 1 background and 0 details fails on the detail
            // count.
            helper.m_246336_(flag.getBase() != null && flag.getBase().getLayerType() == JollyRogerElement.LayerType.BASE
                            && backgrounds <= 2 && details >= 1 && details <= 3,
                    which + "a Jolly Roger of " + backgrounds + " backgrounds and " + details + " details");

            for (JollyRogerElement one : flag.getBackgrounds()) {
                helper.m_246336_(one == null || (one.getLayerType() == JollyRogerElement.LayerType.BACKGROUND
                                && one.canUse(null, crew)),
                        which + "a background not anybody's");
            }

            for (JollyRogerElement one : flag.getDetails()) {
                helper.m_246336_(one == null || (one.getLayerType() == JollyRogerElement.LayerType.DETAIL
                                && one.canUse(null, crew)),
                        which + "a detail not anybody's");
            }

            // Written and read back, the crew keeps its name and Jolly Roger.
            helper.m_246336_(drawing(Crew.from(crew.write())).equals(drawing(crew))
                            && Crew.from(crew.write()).getName().equals(crew.getName()),
                    which + "its Jolly Roger does not cross what a flag writes");

            // And it is known for a den's crew.
            helper.m_246336_(VillageCrews.dens(crew),
                    which + "taken for a players' crew");

            // Distinct names and drawings are collected over all 120 villages. Of 120, at least 80
            // names and 100 flags must differ, so a few collisions are allowed.
            names.add(crew.getName());
            drawings.add(drawing(crew));
        }

        // A hundred and twenty villages mostly get crews of their own.
        helper.m_246336_(names.size() >= 80 && drawings.size() >= 100,
                "120 villages have " + names.size() + " crew names and " + drawings.size() + " Jolly Rogers");

        // Another world, the same village, another crew.
        helper.m_246336_(!VillageCrews.of(seed, 7919L).getName().equals(VillageCrews.of(seed + 1L, 7919L).getName())
                        || !drawing(VillageCrews.of(seed, 7919L)).equals(drawing(VillageCrews.of(seed + 1L, 7919L))),
                "another world has the same crew in the same village");

        // A players' crew is not taken for a den's.
        ServerPlayer captain = of(helper, "den-captain", ModFactions.PIRATE);
        // A crew built directly with a player captain must not pass the den check that every
        // generated crew passed above.
        helper.m_246336_(!VillageCrews.dens(new Crew("Somebody's", captain)),
                "a players' crew is taken for a den's");

        // Every check passed; the test ends at once instead of waiting for its timeout.
        helper.m_177412_();
    }

    /**
     * Chooses where the den is placed: 150 blocks above the test's corner, and 72 blocks from the
     * start of the chunk containing it on x and z. Shifting right then left by 4 clears the low
     * four bits, so a corner at x 37 gives 32 + 72 = 104. This keeps the work area away from the
     * test's own structure.
     */
    private static BlockPos site(GameTestHelper helper) {
        BlockPos corner = helper.m_177449_(new BlockPos(0, 150, 0));

        return new BlockPos((corner.m_123341_() >> 4 << 4) + 72, corner.m_123342_(), (corner.m_123343_() >> 4 << 4) + 72);
    }

    /**
     * Clears the box from (-20, -1, -20) to (40, 34, 20) around the origin, which holds the den
     * and the test mast at +24 on x. It then discards item entities within 50 blocks. Doing this
     * before each rotation keeps blocks from the previous placement out of the checks.
     */
    private static void sweep(ServerLevel level, BlockPos origin) {
        // Only blocks that are not air are set, so an empty box costs no block updates.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-20, -1, -20), origin.m_7918_(40, 34, 20))) {
            if (!level.m_8055_(p).m_60795_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }

        // Items dropped by earlier placements are removed too, since the last check in the flag
        // test asserts that no flag item lies on the ground.
        level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(50)).forEach(Entity::m_146870_);
    }

    /**
     * Runs in its own batch with a 400-tick timeout, since it places the den four times and clears
     * a large box each time.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "town_hall", m_177042_ = 400)
    public static void theDenIsWhatItsFileSaysAndFliesItsCrewsFlag(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = site(helper);
        // Loads the den's template through the level's structure manager by the resource name held
        // in `VillagePiece`.
        StructureTemplate file = level.m_215082_().m_230359_(VillagePiece.PIRATE_DEN.template());

        // The den's file has the size and entry of the Marine post's house plot.
        helper.m_246336_(file.m_163801_().m_123341_() == VillagePiece.PIRATE_DEN.width
                        && file.m_163801_().m_123343_() == VillagePiece.PIRATE_DEN.depth
                        && VillagePiece.PIRATE_DEN.width == VillagePiece.MARINE_POST.width
                        && VillagePiece.PIRATE_DEN.depth == VillagePiece.MARINE_POST.depth
                        && VillagePiece.PIRATE_DEN.entryX == VillagePiece.MARINE_POST.entryX,
                "the den's file is " + file.m_163801_() + ", not a house plot as the post's");

        VillageHalls halls = VillageHalls.of(level);
        VillageHolds holds = VillageHolds.of(level);
        Faction pirate = (Faction) ModFactions.PIRATE.get();
        String crew = VillageCrews.of(level, VILLAGE).getName();

        try {
            // The den is placed and checked once for each of the four rotations. The mast
            // position, the flag direction and the spawner positions all depend on the turn.
            for (Rotation turn : Rotation.values()) {
                sweep(level, origin);

                // Uses the same placement settings the village builder uses, so the test sees the
                // den as villages place it.
                StructurePlaceSettings settings = VillageBuildingPiece.settings(turn);
                file.m_230328_(level, origin, origin, settings, level.f_46441_, 2);

                // Relative positions in a template are rotated by the settings and then moved to
                // the origin. This gives the mast's world position for this turn.
                BlockPos denMast = StructureTemplate.m_74563_(settings, VillagePiece.PIRATE_DEN_MAST).m_121955_(origin);
                // The flag faces the template's direction turned by the same rotation, so it keeps
                // its side of the building.
                Direction denWay = turn.m_55954_(VillagePiece.PIRATE_DEN_FLAG);
                String which = "turned " + turn + ": ";

                // The mast must have mast blocks at and below the found position and a different
                // block on top; a miscomputed mast position fails here.
                helper.m_246336_(level.m_8055_(denMast).m_60713_(Blocks.f_50479_)
                                && level.m_8055_(denMast.m_7494_()).m_60713_(Blocks.f_50399_)
                                && level.m_8055_(denMast.m_7495_()).m_60713_(Blocks.f_50479_),
                        which + "the den's mast does not end at " + denMast + ": "
                                + level.m_8055_(denMast));

                // Every spawner of it posts the den's fighters: together two brutes,
                // a captain and five grunts.
                List<String> posted = new ArrayList<>();

                // Lists the template's spawner blocks with their data, placed and rotated like the
                // den.
                for (StructureTemplate.StructureBlockInfo block : file.m_74603_(origin, settings,
                        ForgeRegistries.BLOCKS.getValue(VillageAssaults.SPAWNER))) {
                    helper.m_246336_(block.f_74677_() != null
                                    && VillageAssaults.fighter(block.f_74677_().m_128461_("entityToSpawn"), VillageHalls.Presence.PIRATE_DEN),
                            which + "a spawner of the den holds "
                                    + (block.f_74677_() == null ? null : block.f_74677_().m_128461_("entityToSpawn")));

                    // Each spawner is reduced to its entity name, without the pirate prefix, plus
                    // its spawn limit, such as "grunt x5". The sorted list must be exactly one
                    // entry per kind, so two spawners of three and two grunts would fail the
                    // comparison.
                    posted.add(block.f_74677_().m_128461_("entityToSpawn").replace("mineminenomi:pirate_", "")
                            + " x" + block.f_74677_().m_128451_("spawnLimit"));
                }

                // Sorting makes the check independent of the order the template lists its blocks.
                Collections.sort(posted);
                helper.m_246336_(posted.equals(List.of("brute x2", "captain x1", "grunt x5")),
                        which + "the den posts " + posted);

                // A town hall mast beside the den, and the den's own place for the crew's flag.
                BlockPos mast = origin.m_7918_(24, 12, 0);
                // Builds a 13-block mast, y 0 to 12, beside the den to stand in for the town
                // hall's mast. Its top at +12 is the position given to `halls.note`.
                for (int y = 0; y <= 12; y++) {
                    level.m_7731_(origin.m_7918_(24, y, 0), Blocks.f_50479_.m_49966_(), 3);
                }

                // The hall is noted with both its own mast and the den's mast and flag direction,
                // so the den's flag spot can be derived from the hall.
                halls.note(VILLAGE, mast, Direction.EAST, VillageHalls.Presence.PIRATE_DEN, denMast, denWay);
                VillageHalls.Hall hall = halls.get(VILLAGE);

                // The den's flag must have six cells, all air after placement, or a raised flag
                // would overlap the building.
                VillageFlag.Spot over = VillageFlag.denSpot(hall);
                helper.m_246336_(over != null && over.cells().size() == 6,
                        which + "the den has no place for its flag");
                for (BlockPos cell : over.cells()) {
                    helper.m_246336_(level.m_8055_(cell).m_60795_(),
                            which + "the den's flag's place holds " + level.m_8055_(cell) + " at " + cell);
                }

                // `keep` returns true when it changed some flag, so the first call, on bare masts,
                // must raise something.
                helper.m_246336_(VillageFlag.keep(level, hall, false), which + "no flag was raised");

                // The town hall and the den both fly the den crew's flag.
                helper.m_246336_(VillageFlag.cloth(level, hall) == 54
                                && pirate.equals(VillageFlag.flying(level, hall))
                                && crew.equals(VillageFlag.crewFlying(level, hall)),
                        which + "the town hall flies " + VillageFlag.cloth(level, hall) + " cells, of "
                                + VillageFlag.flying(level, hall) + ", the crew's: " + VillageFlag.crewFlying(level, hall));
                // The den's spot must be fully covered. `VillageFlag.at` must also find this hall
                // from two blocks along the flag direction and one down from the spot's first
                // cell.
                helper.m_246336_(VillageFlag.cloth(level, over) == over.cells().size()
                                && pirate.equals(VillageFlag.flying(level, over))
                                && crew.equals(VillageFlag.crewFlying(level, over))
                                && hall.equals(VillageFlag.at(level, over.first().m_5484_(denWay, 2).m_7495_())),
                        which + "the den flies " + VillageFlag.cloth(level, over) + " cells, the crew's: "
                                + VillageFlag.crewFlying(level, over));

                // Kept again, whole flags are left untouched.
                helper.m_246336_(!VillageFlag.keep(level, hall, false),
                        which + "whole flags were touched");

                // A village the Marines hold flies their flag and none over the den;
                // let go, it flies the crew's again.
                holds.put(VILLAGE, new VillageHolds.Hold("marines", UUID.randomUUID(), 0L, 0L, VillageHolds.Rule.TRUST, 50, 0L));

                // With a Marine hold the hall's flag turns Marine, no crew flag flies and the
                // den's spot is emptied. `keep` must report a change for each of these.
                helper.m_246336_(VillageFlag.keep(level, hall, false)
                                && ((Faction) ModFactions.MARINE.get()).equals(VillageFlag.flying(level, hall))
                                && VillageFlag.crewFlying(level, hall) == null
                                && VillageFlag.cloth(level, over) == 0,
                        which + "a village the Marines freed flies " + VillageFlag.flying(level, hall)
                                + ", and " + VillageFlag.cloth(level, over) + " cells over the den");

                // Forgetting the hold must restore the crew's flags on both masts in the same
                // `keep` call.
                holds.forget(VILLAGE);
                helper.m_246336_(VillageFlag.keep(level, hall, false)
                                && crew.equals(VillageFlag.crewFlying(level, hall))
                                && VillageFlag.cloth(level, over) == over.cells().size(),
                        which + "the crew's flags did not come back");

                // Over a dead village nothing flies, and struck flags drop no item.
                helper.m_246336_(VillageFlag.keep(level, hall, true)
                                && VillageFlag.cloth(level, hall) == 0
                                && VillageFlag.cloth(level, over) == 0,
                        which + "a dead village flies " + VillageFlag.cloth(level, hall) + " and "
                                + VillageFlag.cloth(level, over) + " cells");

                // Striking flags over a dead village must not drop flag items within 50 blocks of
                // the origin.
                helper.m_246336_(level.m_6443_(ItemEntity.class, new AABB(origin).m_82400_(50),
                                item -> item.m_32055_().m_150930_(ModBlocks.FLAG.get().m_5456_())).isEmpty(),
                        which + "a struck flag left a flag on the ground");
            }
        } finally {
            // The world stores outlive the test, so the hold and hall noted for the fixed village
            // are dropped even when an assertion failed midway.
            holds.forget(VILLAGE);
            halls.forget(VILLAGE);
            sweep(level, origin);
        }

        helper.m_177412_();
    }

    /**
     * Works on mobs and fake players without placing a structure; dens are told apart only by the
     * tag on each mob.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aDenLeavesAloneThoseWhoAreNoMarinesMenAndDoNotStrikeIt(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Two den ids that differ by one, so a quarrel with one den can be checked not to spill
        // into the other.
        long den = 1648689153L;
        long other = den + 1;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("mineminenomi", "pirate_grunt"));
        // Four grunts of one type: two of the same den, one of the other den, and one untagged.
        // Only the tag separates them.
        Mob mine = (Mob) type.m_20615_(level);
        Mob mate = (Mob) type.m_20615_(level);
        Mob theirs = (Mob) type.m_20615_(level);
        Mob wild = (Mob) type.m_20615_(level);

        // A den's men carry their den id in persistent data under this key; `over` and the assault
        // checks read the same keys.
        mine.getPersistentData().m_128356_("inocruise_den", den);
        mate.getPersistentData().m_128356_("inocruise_den", den);
        theirs.getPersistentData().m_128356_("inocruise_den", other);
        // and one that is no den's: a pirate like any other

        try {
            // One player per faction checked, plus one left at the default faction.
            ServerPlayer pirate = of(helper, "den-pirate", ModFactions.PIRATE);
            ServerPlayer comrade = of(helper, "den-comrade", ModFactions.REVOLUTIONARY_ARMY);
            ServerPlayer nobody = of(helper, "den-nobody", null);
            ServerPlayer marine = of(helper, "den-marine", ModFactions.MARINE);
            ServerPlayer hunter = of(helper, "den-hunter", ModFactions.BOUNTY_HUNTER);

            // A den's man leaves pirates, Revolutionaries and players of no faction
            // alone; a pirate of no den does not.
            for (ServerPlayer left : List.of(pirate, comrade, nobody)) {
                // For each player left alone, the den's man must be no enemy by faction either.
                // The same grunt without a tag must be an enemy of all three.
                helper.m_246336_(VillageDens.leavesAlone(mine, left) && !FactionHelper.isEnemyFactions(mine, left),
                        "a den's man is the enemy of " + left.m_7755_().getString());
                helper.m_246336_(!VillageDens.leavesAlone(wild, left) && FactionHelper.isEnemyFactions(wild, left),
                        "a pirate who is no den's leaves " + left.m_7755_().getString() + " alone");
            }

            // Marines and bounty hunters are not left alone.
            for (ServerPlayer struck : List.of(marine, hunter)) {
                helper.m_246336_(!VillageDens.leavesAlone(mine, struck) && FactionHelper.isEnemyFactions(mine, struck),
                        "a den's man leaves " + struck.m_7755_().getString() + " alone");
            }

            // `mate` is a mob, not a player, and `leavesAlone` must answer false for it.
            helper.m_246336_(!VillageDens.leavesAlone(mine, mate),
                    "a den's man is asked of someone who is no player");

            // A blow at one of its men sets that den, and only that den, against the
            // striker for a while.
            long now = level.m_46467_();
            // The blow is recorded against the den id and the player's UUID, at the level's game
            // time.
            VillageDens.strike(den, pirate.m_20148_(), now);
            helper.m_246336_(VillageDens.struck(den, pirate.m_20148_(), now)
                            && !VillageDens.leavesAlone(mine, pirate) && !VillageDens.leavesAlone(mate, pirate)
                            && FactionHelper.isEnemyFactions(mate, pirate)
                            && VillageDens.leavesAlone(theirs, pirate) && VillageDens.leavesAlone(mine, comrade),
                    "a blow at a den's man is not the den's quarrel, or is somebody else's");
            // The quarrel lasts 6000 ticks: it still holds at now + 5999 and is gone at exactly
            // now + 6000.
            helper.m_246336_(VillageDens.struck(den, pirate.m_20148_(), now + 6000 - 1)
                            && !VillageDens.struck(den, pirate.m_20148_(), now + 6000),
                    "a den does not forget a blow after its while");
            // Forgiving clears the den's quarrels at once, without waiting out the 6000 ticks.
            VillageDens.forgive(den);
            helper.m_246336_(VillageDens.leavesAlone(mine, pirate),
                    "a den forgiven still holds a blow against him");
        } finally {
            // Forgive again and discard the four mobs even on failure, so no quarrel or mob is
            // left to the next test.
            VillageDens.forgive(den);
            for (Mob one : List.of(mine, mate, theirs, wild)) {
                one.m_146870_();
            }
        }

        helper.m_177412_();
    }

    /**
     * The 200-tick timeout covers the 30-tick wait before the outcome is checked.
     */
    @GameTest(m_177046_ = FLOOR, m_177042_ = 200)
    public static void aVillageIsTakenFromPiratesAsFromTheMarines(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Two den villages: `taken` is assaulted by a Marine who wins, `held` by a pirate captain
        // whose assault runs out.
        long taken = village(helper, 0, VillageHalls.Presence.PIRATE_DEN);
        long held = village(helper, 2, VillageHalls.Presence.PIRATE_DEN);
        VillageAssaults assaults = VillageAssaults.of(level);
        VillageHolds holds = VillageHolds.of(level);
        ServerPlayer marine = of(helper, "den-marine-2", ModFactions.MARINE);
        ServerPlayer comrade = of(helper, "den-comrade-2", ModFactions.REVOLUTIONARY_ARMY);

        ServerPlayer captain = of(helper, "den-captain-2", ModFactions.PIRATE);
        // The crew name carries the low 24 bits of the village id in hex, so concurrent or
        // leftover test crews are unlikely to share a name.
        Crew crew = new Crew("Den Test " + Long.toHexString(taken & 0xFFFFFFL), captain);
        // The crew is registered in the world's faction data, which outlives the test, so every
        // exit path removes it again.
        FactionsWorldData.get().addCrew(crew);
        // The captain's group is taken before any assault; it keys the crew's wait after the lost
        // assault.
        String group = VillageHolds.groupOf(captain);

        try {
            // Who keeps a village is told from its presence.
            VillageHalls.Presence den = VillageHalls.Presence.PIRATE_DEN;
            helper.m_246336_(den.pirates() && den.occupied() && !den.marines()
                            && "pirate".equals(den.side()) && "marine".equals(VillageHalls.Presence.MARINE_BASE.side())
                            && VillageHalls.Presence.NOBODY.side() == null,
                    "who keeps a village is not told from its presence");

            // The pirates' fighters are told from traders and from Marines.
            helper.m_246336_(VillageAssaults.fighter("mineminenomi:pirate_grunt", den)
                            && VillageAssaults.fighter("mineminenomi:pirate_captain", den)
                            && !VillageAssaults.fighter("mineminenomi:pirate_trader", den)
                            && !VillageAssaults.fighter("mineminenomi:marine_grunt", den),
                    "the pirates' fighters are not told from the rest");

            // A hamlet is sent five pirates and a grown village nine, the captain
            // always last.
            List<String> few = VillageAssaults.reinforcements(5, den);
            // Eighteen yields nine pirates, with the captain ninth and no sniper; five yields the
            // exact list checked next.
            List<String> many = VillageAssaults.reinforcements(18, den);
            helper.m_246336_(few.equals(List.of("pirate_grunt", "pirate_grunt", "pirate_grunt", "pirate_brute", "pirate_captain")),
                    "a hamlet's pirates are " + few);
            helper.m_246336_(many.size() == 9
                            && many.stream().allMatch(one -> one.startsWith("pirate_"))
                            && !many.contains("pirate_sniper") && "pirate_captain".equals(many.get(8)),
                    "a village's pirates are " + many);

            // Empty garrisons are set so the assault finds no defenders already standing.
            assaults.garrison(taken, List.of());
            assaults.garrison(held, List.of());

            // A den's village may be assaulted by a Marine, a Revolutionary or a
            // pirate captain alike.
            helper.m_246336_(assaults.mayDeclare(level, marine, taken) == VillageAssaults.Refusal.NONE
                            && assaults.mayDeclare(level, comrade, taken) == VillageAssaults.Refusal.NONE
                            && assaults.mayDeclare(level, captain, taken) == VillageAssaults.Refusal.NONE,
                    "a den's village may not be assaulted by a Marine ("
                            + assaults.mayDeclare(level, marine, taken) + "), a Revolutionary or a captain");

            // A den's village is taken by fight only.
            helper.m_246336_(holds.mayTake(level, captain, taken, VillageHolds.Rule.FEAR) == VillageHolds.Refusal.PIRATES
                            && holds.mayTake(level, marine, taken, VillageHolds.Rule.TRUST) == VillageHolds.Refusal.PIRATES,
                    "a den's village is taken without a fight");

            // And nobody has a friend's price in it.
            helper.m_246336_(!VillageHolds.friend(level, helper.m_177449_(new BlockPos(0, 2, 2)), captain)
                            && !VillageHolds.friend(level, helper.m_177449_(new BlockPos(0, 2, 2)), marine),
                    "someone has a friend's price in a den's village");

            // The captain's bounty is recorded now, so the end of the test can show that losing an
            // assault on a den adds nothing to it.
            long wanted = VillageHolds.bountyOf(captain);

            // Both assaults are declared before the first tick, so one tick lands pirates for
            // both.
            helper.m_246336_(assaults.declare(level, marine, taken) == VillageAssaults.Refusal.NONE
                            && assaults.declare(level, captain, held) == VillageAssaults.Refusal.NONE,
                    "the assaults are not declared");

            // A single tick is expected to land the whole wave at once; later ticks are not needed
            // for the count below.
            assaults.tick(level);

            // The same box `over` clears, searched only for live mobs raiding `taken`.
            AABB wide = new AABB(helper.m_177449_(new BlockPos(2, 2, 2))).m_82377_(80, 400, 80);
            List<Mob> landed = level.m_6443_(Mob.class, wide,
                    mob -> mob.m_6084_() && mob.getPersistentData().m_128441_("inocruise_raid")
                            && mob.getPersistentData().m_128454_("inocruise_raid") == taken);

            // Five pirates must land for `taken`, none carrying a den tag, and the assault's bar
            // must show the figure 5.
            helper.m_246336_(landed.size() == 5
                            && landed.stream().allMatch(mob -> ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_())
                                    .m_135815_().startsWith("pirate_")
                                    && !mob.getPersistentData().m_128441_("inocruise_den"))
                            && assaults.bar(taken) != null
                            && assaults.bar(taken).m_18861_().getString().contains("5"),
                    landed.size() + " pirates landed: "
                            + landed.stream().map(mob -> ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()).m_135815_()).toList());

            // Killing every landed pirate leaves the Marine's assault with no defenders, so the
            // next tick should settle it in his favour.
            for (Mob mob : landed) {
                mob.m_142687_(Entity.RemovalReason.KILLED);
            }

            // The outcome is checked thirty ticks later, on the server thread. The finally block
            // inside the task cleans up whether or not these checks pass.
            helper.m_177306_(30, () -> {
                try {
                    // This tick settles `taken` after its defenders died.
                    assaults.tick(level);

                    // The Marines took the pirates' village and hold it by trust.
                    VillageHolds.Hold marines = holds.hold(taken);
                    helper.m_246336_(marines != null && marines.group().equals("marines")
                                    && marines.rule() == VillageHolds.Rule.TRUST && marines.loyalty() == 50,
                            "the village the Marines took from pirates is " + marines);

                    // The captain's lost assault leaves the village free and his crew
                    // waiting three days, while the Marines may still declare.
                    assaults.tick(level, held, level.m_46467_() + 6000);

                    // Days are counted as whole 24000-tick spans of the cruise clock, rounded
                    // down; a time of 50000 gives day 2.
                    long day = Math.floorDiv(CruiseClock.time(level), 24000L);
                    helper.m_246336_(holds.hold(held) == null && !assaults.raging(held)
                                    && assaults.waits(held, group, day) == 3L
                                    && assaults.mayDeclare(level, captain, held) == VillageAssaults.Refusal.TOO_SOON
                                    && assaults.mayDeclare(level, marine, held) == VillageAssaults.Refusal.NONE,
                            "after an assault lost on a den the crew waits " + assaults.waits(held, group, day)
                                    + " days, and the Marines " + assaults.mayDeclare(level, marine, held));
                    // Losing to or beating a den must leave the captain's bounty where it was
                    // before the assaults.
                    helper.m_246336_(VillageHolds.bountyOf(captain) == wanted,
                            "pirates put " + (VillageHolds.bountyOf(captain) - wanted) + " on a head");
                } finally {
                    // Cleanup runs here, inside the delayed task, because the outer try has
                    // already returned by the time this task runs.
                    FactionsWorldData.get().removeCrew(crew);
                    over(helper, taken, held);
                }

                helper.m_177412_();
            });
        } catch (RuntimeException early) {
            // A failure before the task is scheduled lands here: assertion failures are runtime
            // exceptions, so the crew and villages are cleared before the failure is rethrown.
            FactionsWorldData.get().removeCrew(crew);
            over(helper, taken, held);
            throw early;
        }
    }
}
