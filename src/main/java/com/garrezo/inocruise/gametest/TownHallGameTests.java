/*
 * Game tests that check the town hall end to end: layouts drawn from seeded randoms each hold one
 * town hall, saved halls round-trip through NBT and tolerate stale values, the town hall packet
 * survives encode and decode, and the flag on a placed hall's mast is raised, mended and struck.
 * Each test asserts with a message and marks itself passed only after every check; a failed
 * assertion throws, so later checks in that test don't run. Only the flag test places a real
 * structure and notes a hall in the level's own store, and it undoes both in a finally block.
 */
package com.garrezo.inocruise.gametest;

import com.garrezo.inocruise.network.TownHallPackets;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.VillageAssaults;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageFlag;
import com.garrezo.inocruise.village.VillageHalls;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillageLayouts;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillageSieges;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.entities.charactercreator.Faction;
import xyz.pixelatedw.mineminenomi.init.ModBlocks;
import xyz.pixelatedw.mineminenomi.init.ModFactions;

/**
 * Game tests for the town hall: the village layouts, the saved halls, the town hall packet and the flag on its mast.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TownHallGameTests
{
    /**
     * Name of the structure template that all four tests run on.
     */
    private static final String FLOOR = "empty";

    /**
     * The village id the flag test notes its hall under.
     */
    private static final long VILLAGE = 6756086646309L;

    /**
     * No instances: the tests are static methods found through the holder annotation.
     */
    private TownHallGameTests() { }

    /**
     * Every drawn village has exactly one town hall, and the hall is made with only its mayor.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void everyVillageHasATownHallAndAMayor(GameTestHelper helper)
    {
        // Pins both frame widths, so a change to either frame shows up here before the per-seed
        // checks.
        helper.m_246336_(
                VillageLayouts.COASTAL.width() == 106 && VillageLayouts.INLAND.width() == 100,
                "the frames are " + VillageLayouts.COASTAL.width() + " and " + VillageLayouts.INLAND.width() + " wide");

        // Each frame is drawn with seeds 0 to 59, 120 layouts in all; the third argument follows
        // the seed's parity, so both of its values are covered for every frame.
        for (VillageLayout.Frame frame : List.of(VillageLayouts.COASTAL, VillageLayouts.INLAND))
        {
            for (int seed = 0; seed < 60; seed++)
            {
                List<VillageLayout.Placement> drawn = VillageLayout.draw(frame, RandomSource.m_216335_(seed), seed % 2 == 0);

                // Counts placements whose piece is the town hall; zero and two both fail, so the
                // rule is exactly one per layout.
                long halls = drawn.stream().filter(p -> p.piece() == VillagePiece.TOWN_HALL).count();

                helper.m_246336_(
                        halls == 1,
                        "village " + seed + " of the frame " + frame.width() + " wide has " + halls + " town halls");
            }
        }

        // Built at the test's absolute origin with no rotation, only to read how many people it
        // starts with.
        VillageBuildingPiece hall = new VillageBuildingPiece(
                helper.m_177100_().m_215082_(),
                VillagePiece.TOWN_HALL,
                helper.m_177449_(BlockPos.f_121853_),
                Rotation.NONE);

        helper.m_246336_(
                hall.inhabitants() == 1,
                "the town hall is made with " + hall.inhabitants() + " people: its mayor, and nobody else");

        // The mayor's look is never drawn among the adults, and is kept by whoever follows him.
        helper.m_246336_(
                !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.MAYOR) && !CivilianEntity.Look.MAYOR.child()
                        && VillageNewcomers.keepsLook(CivilianEntity.Look.MAYOR),
                "the mayor's look is drawn by chance, or is not kept by who follows him");

        // Only a mayor is followed by a mayor.
        RandomSource random = RandomSource.m_216335_(0x271);
        // A hundred rounds over every look with one seeded random, so the rule must hold across
        // many draws; the check is an equivalence: a mayor must yield a mayor, and any other look
        // must not.
        for (int i = 0; i < 100; i++)
        {
            for (CivilianEntity.Look dead : CivilianEntity.Look.values())
            {
                CivilianEntity.Look next = VillageNewcomers.lookAfter(dead, random);

                helper.m_246336_(
                        (next == CivilianEntity.Look.MAYOR) == (dead == CivilianEntity.Look.MAYOR),
                        "after a " + dead + " comes a " + next);
            }
        }

        // Reached only if every assertion above passed.
        helper.m_177412_();
    }

    /**
     * The halls are noted, saved and read back, and say which flag should fly over them.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theHallsAreKeptAndSayWhatFlies(GameTestHelper helper)
    {
        // A standalone store, unlike the level's own store used by the flag test.
        VillageHalls halls = new VillageHalls();

        // Any position works; the checks below read it back and compare the first flag cell
        // against it.
        BlockPos mast = new BlockPos(100, 90, -40);

        // Noting a hall says whether anything changed.
        helper.m_246336_(
                halls.note(7, mast, Direction.SOUTH, VillageHalls.Presence.MARINE_POST)
                        && !halls.note(7, mast, Direction.SOUTH, VillageHalls.Presence.MARINE_POST)
                        && halls.note(7, mast, Direction.SOUTH, VillageHalls.Presence.MARINE_BASE)
                        && halls.note(8, mast.m_122013_(60), Direction.WEST, VillageHalls.Presence.NOBODY),
                "a hall is not written down once, and again when it changes");

        // Round trip: save writes into an empty tag and load builds a new store, so every field
        // checked next must survive NBT.
        VillageHalls read = VillageHalls.load(halls.m_7176_(new CompoundTag()));

        // Hall 7 was noted three times; the last note set it to a marine base, which is what must
        // come back.
        VillageHalls.Hall seven = read.get(7);

        // first is one block from the mast; note is given only the mast, way and presence, so the
        // store derives it.
        helper.m_246336_(
                read.all().size() == 2
                        && seven != null
                        && seven.mast().equals(mast)
                        && seven.way() == Direction.SOUTH
                        && seven.presence() == VillageHalls.Presence.MARINE_BASE
                        && seven.first().equals(mast.m_122019_())
                        && read.get(8).presence() == VillageHalls.Presence.NOBODY,
                "the halls read back are " + read.all());

        // An unknown presence is read as nobody; a hall with an unknown way is dropped.
        CompoundTag odd = halls.m_7176_(new CompoundTag());
        // Type 10 asks for the list of compounds; entry 0 must be hall 7 and entry 1 hall 8, an
        // order the check below depends on. The tag is saved from the original store, so hall 7 is
        // still a marine base before its presence is overwritten.
        odd.m_128437_("Halls", 10).m_128728_(0).m_128359_("Presence", "SOMETHING_GONE");
        // Hall 8's way is replaced with a value load must reject, so that hall disappears on
        // reading.
        odd.m_128437_("Halls", 10).m_128728_(1).m_128359_("Way", "up");

        VillageHalls mended = VillageHalls.load(odd);

        helper.m_246336_(
                mended.all().size() == 1 && mended.get(7).presence() == VillageHalls.Presence.NOBODY && mended.get(8) == null,
                "a hall saved with what the game no longer knows is read as " + mended.all());

        // Forgetting a hall says whether it was there.
        helper.m_246336_(
                read.forget(8) && !read.forget(8) && read.all().size() == 1,
                "a hall is not forgotten once");

        // The marine faction from the registry, compared by equals against what wanted returns.
        Faction marine = ModFactions.MARINE.get();

        // With the second argument false, marine post and base both want the marine flag, a pirate
        // den wants the pirate flag and a hall held by nobody wants none; with it true, none of
        // the presences tried wants a flag, matching keep striking a dead village's flag in the
        // flag test.
        helper.m_246336_(
                marine.equals(VillageFlag.wanted(VillageHalls.Presence.MARINE_POST, false))
                        && marine.equals(VillageFlag.wanted(VillageHalls.Presence.MARINE_BASE, false))
                        && VillageFlag.wanted(VillageHalls.Presence.NOBODY, false) == null
                        && ModFactions.PIRATE.get().equals(VillageFlag.wanted(VillageHalls.Presence.PIRATE_DEN, false))
                        && VillageFlag.wanted(VillageHalls.Presence.PIRATE_DEN, true) == null
                        && VillageFlag.wanted(VillageHalls.Presence.MARINE_BASE, true) == null,
                "the wrong flag is wanted over a village");

        // For hall 7 the cells start at first and run along the way and down: the mast moved 9
        // along (first plus 8) is in, 10 along is out, and first lowered 6 is out, so the flag is
        // 9 by 6, 54 cells, and never includes the mast.
        helper.m_246336_(
                VillageFlag.cells(seven).size() == 54
                        && VillageFlag.cells(seven).contains(mast.m_122020_(9).m_6625_(5))
                        && !VillageFlag.cells(seven).contains(mast)
                        && !VillageFlag.cells(seven).contains(mast.m_122020_(10))
                        && !VillageFlag.cells(seven).contains(mast.m_122019_().m_6625_(6)),
                "the flag's cells are not nine along its way and six down from beside the mast");

        helper.m_177412_();
    }

    /**
     * The town hall packet carries what the village is, and survives the wire unchanged.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theWindowIsToldWhatTheVillageIs(GameTestHelper helper)
    {
        // The fields are passed by position, so the accessor checks below catch arguments bound to
        // the wrong component, and the round trip catches fields written and read in different
        // orders.
        TownHallPackets.Show sent = new TownHallPackets.Show(
                41,
                Component.m_237113_("Foosha"),
                23, 45,
                true, false,
                VillageHalls.Presence.PIRATE_DEN,
                Component.m_237113_("Black Gull Pirates"),
                true,
                Component.m_237113_("Red Hair"),
                2,
                VillageHolds.Rule.FEAR.ordinal(),
                40,
                VillageHolds.Refusal.HELD,
                VillageHolds.Refusal.UNFEARED,
                5,
                1_250_000L, 230_000L, 4_000L, 760L,
                true, false,
                2,
                VillageAssaults.Refusal.TOO_SOON,
                3,
                VillageSieges.Refusal.SPARED,
                2,
                Component.m_237113_("Blue Tide Pirates"),
                1,
                true,
                4,
                VillageLook.DESERT,
                true,
                Component.m_237113_("Tesem"),
                Component.m_237113_("Rashid keeps the inn"),
                15,
                1,
                3,
                200,
                List.of(
                        new TownHallPackets.PlotRow(-120, 45, 2, Component.m_237113_("Dorn")),
                        new TownHallPackets.PlotRow(7, -9, 0, Component.m_237119_())),
                true);

        // siege 2, putOffs 1, callOff true and spared 4 must land on the components of those
        // names, from the run of arguments after the assault refusal.
        helper.m_246336_(
                sent.bySiege() == VillageSieges.Refusal.SPARED
                        && sent.siege() == 2
                        && sent.putOffs() == 1
                        && sent.callOff()
                        && sent.spared() == 4,
                "the packet does not say what assault is declared on the village");

        // UNFEARED, the second of the two hold refusals, must come back as byFear, with feared
        // set.
        helper.m_246336_(
                sent.feared() && sent.byFear() == VillageHolds.Refusal.UNFEARED,
                "the packet does not say how the village is ruled");

        // Encoded and decoded, the packet is the same and nothing is left over.
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        // Encode and decode share one buffer; zero readable bytes afterwards proves decode
        // consumed exactly what encode wrote, so a field written but never read fails even when
        // equals passes.
        TownHallPackets.Show.encode(sent, wire);
        TownHallPackets.Show read = TownHallPackets.Show.decode(wire);

        helper.m_246336_(
                read.equals(sent) && wire.readableBytes() == 0,
                "the window was told " + read + " for " + sent);

        // The trades are sent as bits.
        int has = 0;
        // Asks has for each trade piece: four must be set, the first trade set, the second clear,
        // and the town hall, not a trade, never reported.
        for (VillagePiece trade : VillagePiece.TRADES)
        {
            has += read.has(trade) ? 1 : 0;
        }
        helper.m_246336_(
                has == 4 && read.has(VillagePiece.TRADES.get(0)) && !read.has(VillagePiece.TRADES.get(1)) && !read.has(VillagePiece.TOWN_HALL),
                "the trades of the village are not read off their bits: " + has);

        // Discount 15 and reason 1 are the values passed near the end of the constructor.
        helper.m_246336_(
                read.discount() == 15 && read.why() == 1,
                "the window was told a discount of " + read.discount() + " for reason " + read.why());

        // A player with no standing in a place gets no discount there.
        ServerPlayer nobody = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "cruise-nobody"));

        // A fake player under a random id has no standing in the test area, so the amount at index
        // 0 and the reason at index 1 must both be zero.
        int[] off = TownHallPackets.discount(helper.m_177100_(), helper.m_177449_(new BlockPos(1, 2, 1)), nobody);

        helper.m_246336_(
                off[0] == 0 && off[1] == 0,
                "one who is nothing to a place has " + off[0] + " off there, for reason " + off[1]);

        // Ticks closed, the number said, and whether it is said in days.
        for (long[] one : new long[][]{{1, 1, 0}, {1_000, 1, 0}, {1_001, 2, 0}, {22_500, 23, 0}, {23_500, 1, 1}, {24_000, 1, 1}, {24_001, 2, 1}, {72_000, 3, 1}})
        {
            // Each row is ticks, expected number and days flag: below a day the number is ticks
            // per 1,000 rounded up (1,001 gives 2, 22,500 gives 23); from 23,500 it is days of
            // 24,000 ticks rounded up (24,001 gives 2, 72,000 gives 3).
            Component said = CivilianEntity.closedFor(one[0]);

            // Only the first translation argument is checked, and it is compared as a Long, so
            // closedFor must pass its number as a boxed long.
            helper.m_246336_(
                    said.m_214077_() instanceof TranslatableContents told
                            && told.m_237508_().equals("inocruise.village.closed." + (one[2] == 1 ? "days" : "hours"))
                            && Long.valueOf(one[1]).equals(told.m_237523_()[0]),
                    "closed for " + one[0] + " ticks is said " + said);
        }

        // Every text the window uses has a translation.
        for (String key : List.of(
                "town_hall.section.you",
                "town_hall.you.open",
                "town_hall.you.turns",
                "town_hall.you.turns.enough",
                "town_hall.you.discount.0",
                "town_hall.you.discount.1",
                "town_hall.you.discount.2",
                "town_hall.you.discount.3",
                "town_hall.you.loyalty",
                "village.closed.hours",
                "village.closed.days"))
        {
            // Keys are listed without the mod prefix, which is added here before the lookup in the
            // loaded language data.
            helper.m_246336_(TestSupport.lang().has("inocruise." + key), "no text for " + key);
        }

        helper.m_177412_();
    }

    /**
     * A spot at height 150, 72 blocks on from the chunk corner of the test's origin.
     */
    private static BlockPos site(GameTestHelper helper)
    {
        // Takes the absolute position 150 above the test's origin; the shift right then left by 4
        // clears the low four bits, flooring to a multiple of 16 even for negatives: x of -5 gives
        // -16 then 56, x of 37 gives 32 then 104.
        BlockPos corner = helper.m_177449_(new BlockPos(0, 150, 0));
        return new BlockPos(
                (corner.m_123341_() >> 4 << 4) + 72,
                corner.m_123342_(),
                (corner.m_123343_() >> 4 << 4) + 72);
    }

    /**
     * Clears the blocks around the origin to air and removes the dropped items nearby.
     */
    private static void sweep(ServerLevel level, BlockPos origin)
    {
        // The box reaches 26 blocks each way sideways and from one below the origin to 30 above,
        // 53 by 32 by 53 blocks.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-26, -1, -26), origin.m_7918_(26, 30, 26)))
        {
            // Air is skipped, so only cells that hold something are written.
            if (!level.m_8055_(p).m_60795_())
            {
                // Flags 18 are client update plus known shape, so each cleared cell sends no shape
                // updates to its neighbours during the sweep.
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
            }
        }

        // Reaches 40 blocks out, past the swept box, so drops from a previous rotation can't
        // linger into the item check.
        for (ItemEntity item : level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(40.0)))
        {
            item.m_146870_();
        }
    }

    /**
     * The flag is raised, mended and struck on the town hall's mast, at every rotation of the hall.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "town_hall", m_177042_ = 400)
    public static void theFlagIsKeptOnTheMast(GameTestHelper helper)
    {
        ServerLevel level = helper.m_177100_();
        // A chunk-aligned spot above the test area, the same for every rotation.
        BlockPos origin = site(helper);

        // Loads the hall's template by the piece's template id from the level's structure manager.
        StructureTemplate file = level.m_215082_().m_230359_(VillagePiece.TOWN_HALL.template());

        // Fails early when the template's x and z size differ from the width and depth the piece
        // declares.
        helper.m_246336_(
                file.m_163801_().m_123341_() == VillagePiece.TOWN_HALL.width && file.m_163801_().m_123343_() == VillagePiece.TOWN_HALL.depth,
                "the town hall's file is " + file.m_163801_());

        // The level's own store, shared with anything else reading halls in this level, which is
        // why the finally block forgets the hall.
        VillageHalls halls = VillageHalls.of(level);

        Faction marine = ModFactions.MARINE.get();

        // Nine along by six down, as in the halls test.
        final int whole = 54;

        // A failed assertion throws, and the finally block still forgets the hall and clears the
        // site.
        try
        {
            // Each rotation starts with a sweep, so the hall is rebuilt on empty ground with no
            // flag left from the last turn.
            for (Rotation turn : Rotation.values())
            {
                sweep(level, origin);

                StructurePlaceSettings settings = VillageBuildingPiece.settings(turn);
                // Placement flag 2 updates clients only.
                file.m_230328_(level, origin, origin, settings, level.f_46441_, 2);

                // The piece's mast offset is run through the same settings used to place, so it
                // turns with the hall, then moved by the origin.
                BlockPos mast = StructureTemplate.m_74563_(settings, VillagePiece.TOWN_HALL_MAST).m_121955_(origin);
                // The flag's direction turns with the hall as well.
                Direction way = turn.m_55954_(VillagePiece.TOWN_HALL_FLAG);

                String which = "turned " + turn + ": ";

                // The mast position must be the top of the pole: the same pole block below it and
                // the expected cap block above.
                helper.m_246336_(
                        level.m_8055_(mast).m_60713_(Blocks.f_50479_)
                                && level.m_8055_(mast.m_7494_()).m_60713_(Blocks.f_50399_)
                                && level.m_8055_(mast.m_7495_()).m_60713_(Blocks.f_50479_),
                        which + "the mast does not end at " + mast + ": " + level.m_8055_(mast));

                // Noted as a marine post, so the marine flag is wanted.
                halls.note(VILLAGE, mast, way, VillageHalls.Presence.MARINE_POST);

                // Read back from the store, so first comes from the store's own derivation for
                // this turn's way.
                VillageHalls.Hall hall = halls.get(VILLAGE);

                // The placed hall leaves the flag's cells empty.
                for (BlockPos cell : VillageFlag.cells(hall))
                {
                    // A block here would hold the flag down, as the wall case at the end shows, so
                    // the template must leave every cell empty.
                    helper.m_246336_(
                            level.m_8055_(cell).m_60795_(),
                            which + "the flag's place holds " + level.m_8055_(cell) + " at " + cell);
                }

                // keep returns true when it changed the world; on the bare mast it must raise the
                // flag.
                helper.m_246336_(
                        VillageFlag.flying(level, hall) == null && VillageFlag.keep(level, hall, false),
                        which + "no flag was raised on the bare mast");

                // cloth counts placed flag cells; at maps the cell eight along and five down, the
                // far bottom corner, back to this hall, while the mast belongs to no flag.
                helper.m_246336_(
                        VillageFlag.cloth(level, hall) == whole
                                && marine.equals(VillageFlag.flying(level, hall))
                                && hall.equals(VillageFlag.at(level, hall.first().m_5484_(way, 8).m_6625_(5)))
                                && VillageFlag.at(level, mast) == null,
                        which + VillageFlag.cloth(level, hall) + " cells of flag, flying " + VillageFlag.flying(level, hall));

                // A whole flag is left as it is.
                helper.m_246336_(
                        !VillageFlag.keep(level, hall, false) && VillageFlag.cloth(level, hall) == whole,
                        which + "a whole flag was touched");

                // A missing cell is mended.
                level.m_7731_(hall.first().m_5484_(way, 4).m_6625_(2), Blocks.f_50016_.m_49966_(), 3);

                // One cell removed leaves 53; keep must fill it back to 54 and still fly marine.
                helper.m_246336_(
                        VillageFlag.keep(level, hall, false)
                                && VillageFlag.cloth(level, hall) == whole
                                && marine.equals(VillageFlag.flying(level, hall)),
                        which + "a torn flag was left with " + VillageFlag.cloth(level, hall) + " cells");

                // A dead village's flag is struck.
                helper.m_246336_(
                        VillageFlag.keep(level, hall, true)
                                && VillageFlag.cloth(level, hall) == 0
                                && !VillageFlag.keep(level, hall, true)
                                && VillageFlag.flying(level, hall) == null,
                        which + "a dead village keeps " + VillageFlag.cloth(level, hall) + " cells of flag");

                // After a strike, keep with the village alive raises the whole flag again, so
                // striking leaves nothing in the way.
                helper.m_246336_(
                        VillageFlag.keep(level, hall, false) && VillageFlag.cloth(level, hall) == whole,
                        which + "the flag did not come back");

                // A hall held by nobody flies no flag.
                halls.note(VILLAGE, mast, way, VillageHalls.Presence.NOBODY);
                // Noting replaces the stored hall, so it is fetched again for the new presence to
                // be seen.
                hall = halls.get(VILLAGE);

                // keep strikes the marine flag and returns true, then finds nothing more to do and
                // returns false.
                helper.m_246336_(
                        VillageFlag.keep(level, hall, false)
                                && VillageFlag.cloth(level, hall) == 0
                                && !VillageFlag.keep(level, hall, false),
                        which + "a village nobody holds flies " + VillageFlag.cloth(level, hall) + " cells of flag");

                // Striking the flag drops no flag items.
                helper.m_246336_(
                        level.m_6443_(ItemEntity.class, new AABB(mast).m_82400_(30.0), item -> item.m_32055_().m_150930_(ModBlocks.FLAG.get().m_5456_())).isEmpty(),
                        which + "a struck flag left a flag on the ground");

                // Back to a marine base so a flag is wanted again for the blocking checks.
                halls.note(VILLAGE, mast, way, VillageHalls.Presence.MARINE_BASE);
                hall = halls.get(VILLAGE);

                // Leaves in the flag's place do not keep it down.
                BlockPos grown = hall.first().m_5484_(way, 6).m_6625_(3);
                // Leaves placed inside the flag's area, three down and six along.
                level.m_7731_(grown, Blocks.f_50050_.m_49966_(), 3);

                // All 54 cells must be flag, so the leaves cell was replaced.
                helper.m_246336_(
                        VillageFlag.keep(level, hall, false) && VillageFlag.cloth(level, hall) == whole,
                        which + "leaves kept the flag down");

                // Strikes again so the wall goes onto an empty flag area.
                helper.m_246336_(
                        VillageFlag.keep(level, hall, true) && VillageFlag.cloth(level, hall) == 0,
                        which + "the flag was not struck");

                // A wall in the flag's place keeps it down and is left standing.
                level.m_7731_(grown, Blocks.f_50222_.m_49966_(), 3);

                // Kept so the check can prove keep leaves the same block state in place.
                BlockState wall = level.m_8055_(grown);

                // With the wall there keep returns false and raises none of the 54 cells, not just
                // the walled one.
                helper.m_246336_(
                        !VillageFlag.keep(level, hall, false)
                                && VillageFlag.cloth(level, hall) == 0
                                && level.m_8055_(grown) == wall,
                        which + "a flag was raised through a wall, or the wall taken down");
            }
        }
        finally
        {
            // Runs even after a failed assertion, so the level's store does not keep this test's
            // hall.
            halls.forget(VILLAGE);

            // Clears the last rotation's hall and the wall left in the flag's place.
            sweep(level, origin);
        }

        // Reached only after all four rotations passed.
        helper.m_177412_();
    }
}
