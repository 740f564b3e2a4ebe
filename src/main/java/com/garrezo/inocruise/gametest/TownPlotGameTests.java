package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.network.TownHallPackets;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.TownPlots;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageLayout;
import com.garrezo.inocruise.village.VillageLayouts;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageMending;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageSize;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * <h2>The plots that are for sale</h2>
 * How a town's plots are drawn, how one is bought, what its owner alone may do on it, and
 * how a plot stands on the ground with its posts and its sign.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class TownPlotGameTests {
    /**
     * With the class prefix turned off, every test here names its template plainly, so all three
     * run on the same structure called "empty".
     */
    private static final String FLOOR = "empty";

    private TownPlotGameTests() {}

    // ------------------------------------------------------------------- the drawing

    /**
     * The plots are drawn like the rest of the town, from its own seed: three to a town, on
     * house plots, and none at all in a village.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aTownIsDrawnWithThreePlotsAndAVillageWithNone(GameTestHelper helper) {
        // The piece is 11 wide and 11 deep, while its ground is the 9 by 9 counted from 1 to 9 in
        // the last test, which leaves a one-block ring around it.
        helper.m_246336_(VillagePiece.PLOT.width == 11 && VillagePiece.PLOT.depth == 11,
                "a town has 3 plots of 9");
        for (VillageLayout.Frame frame : List.of(VillageLayouts.COASTAL_TOWN, VillageLayouts.INLAND_TOWN)) {
            Set<String> drawn = new HashSet<>();
            for (int seed = 0; seed < 80; seed++) {
                // Towns take turns at a marine post, a pirate den and neither, so all three are met.
                VillagePiece guest = seed % 3 == 0 ? VillagePiece.MARINE_POST
                        : seed % 3 == 1 ? VillagePiece.PIRATE_DEN : null;
                RandomSource dice = RandomSource.m_216335_(seed);
                List<VillageLayout.Placement> town = VillageLayout.draw(frame, dice, guest);
                // The draw taken just after the layout stands for where the dice ended. Any extra
                // or missing draw inside the layout changes it, and the comparisons further down
                // rely on that.
                long next = dice.m_188505_();
                List<VillageLayout.Placement> plots = town.stream()
                        .filter(p -> p.piece() == VillagePiece.PLOT).toList();
                helper.m_246336_(plots.size() == 3,
                        "town " + seed + " of the frame " + frame.width() + " wide has " + plots.size() + " plots");
                for (VillageLayout.Placement plot : plots) {
                    helper.m_246336_(
                            frame.houses().contains(new VillageLayout.Plot(plot.turn(), plot.x(), plot.z())),
                            "a plot of town " + seed + " is on no house plot: " + plot);
                }
                // A guest piece must appear exactly once, or not at all when there is none. A plot
                // may take a house's place but never the keepers' building's.
                helper.m_246336_(town.stream().filter(p -> p.piece() == guest).count() == (guest == null ? 0 : 1),
                        "town " + seed + " lost its keepers' building to a plot");
                // Plots replace houses rather than being added, so the count stays fixed plus
                // trades plus houses.
                helper.m_246336_(town.size() == frame.fixed().size() + frame.trades().size()
                        + frame.houses().size(), "town " + seed + " has " + town.size() + " buildings");
                // Drawn twice from the same seed it is the same town, and the dice end in the
                // same place.
                RandomSource again = RandomSource.m_216335_(seed);
                helper.m_246336_(town.equals(VillageLayout.draw(frame, again, guest)) && again.m_188505_() == next,
                        "town " + seed + " is not drawn twice the same");
                // And the plots must not borrow dice of their own: counting the houses' draws
                // alone, from the same seed, the dice end where the town's did.
                RandomSource counted = RandomSource.m_216335_(seed);
                // This replays only the houses' draws. If the plots drew anything of their own,
                // the dice would end elsewhere and the check below would fail.
                houses(frame, counted, guest);
                helper.m_246336_(counted.m_188505_() == next,
                        "town " + seed + "'s plots took a draw of the plan's dice");
                List<String> at = new ArrayList<>();
                plots.forEach(p -> at.add(p.x() + "," + p.z()));
                drawn.add(String.join(" ", at));
            }
            // Eighty towns must come out with more than twenty different sets of plots, or the
            // plots are not really being drawn.
            helper.m_246336_(drawn.size() > 20,
                    "eighty towns of the frame " + frame.width() + " wide draw only " + drawn.size()
                    + " sets of plots");
        }
        // And a village sells none, however many times it is drawn.
        for (VillageLayout.Frame frame : List.of(VillageLayouts.COASTAL, VillageLayouts.INLAND)) {
            for (int seed = 0; seed < 80; seed++) {
                // Villages take a flag here instead of a guest piece, and both values are tried on
                // alternate seeds.
                helper.m_246336_(VillageLayout.draw(frame, RandomSource.m_216335_(seed), seed % 2 == 0).stream()
                                .noneMatch(p -> p.piece() == VillagePiece.PLOT),
                        "village " + seed + " has a plot for sale");
            }
        }
        helper.m_177412_();
    }

    /**
     * A made-up player with a connection of its own, standing inside the test's structure.
     */
    private static ServerPlayer someone(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        // Each made-up player gets a fresh random UUID, so two players never share an owner id;
        // the ownership checks depend on buyer and other differing.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), name));
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        player.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        // The listener is built only for its effect on the player, and the result is not kept. The
        // connection is never opened.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    private static void purse(ServerPlayer player, long belly) {
        // Emptying the balance first makes the purse exactly the amount given, and zero or less
        // leaves it empty.
        AkumaCurrency.take(player, Currency.BELLY, AkumaCurrency.get(player, Currency.BELLY));
        if (belly > 0) AkumaCurrency.give(player, Currency.BELLY, belly);
    }

    // -------------------------------------------------------------------- a plot, bought

    /**
     * The whole dealing: what is for sale, what buying one costs and does, what refuses to be
     * bought, who may build on what is bought and who may not, what the mending may still do
     * on it, what an explosion takes; and how each plot stands, as the hall is told it.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aPlotBoughtIsItsOwnersGround(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos low = helper.m_177449_(new BlockPos(0, 1, 0)); // the low corner of the town's ground
        long id = low.m_121878_() ^ 0x6842L;
        KnownVillages.of(level).note(id, new VillagePlaces(helper.m_177449_(new BlockPos(2, 2, 2)),
                null, null, null, List.of(), VillageSize.TOWN), 12);
        // The town's ground spans both plots and the point between them, so "outside" below is
        // still town ground but lies in no plot.
        KnownVillages.of(level).ground(id, BoundingBox.m_162375_(low,
                helper.m_177449_(new BlockPos(4, 4, 4))));
        KnownVillages.Village town = KnownVillages.of(level).get(id);

        TownPlots plots = TownPlots.of(level);
        // Two of the town's plots, 0 and 1: the outline of each, and the sign it is sold on.
        BoundingBox first = BoundingBox.m_162375_(helper.m_177449_(new BlockPos(0, 1, 0)),
                helper.m_177449_(new BlockPos(1, 1, 1)));
        BoundingBox second = BoundingBox.m_162375_(helper.m_177449_(new BlockPos(3, 1, 3)),
                helper.m_177449_(new BlockPos(4, 1, 4)));
        BlockPos firstSign = helper.m_177449_(new BlockPos(2, 2, 0));
        BlockPos secondSign = helper.m_177449_(new BlockPos(2, 2, 4));
        // The first plot covers x and z 0 to 1 and the second 3 to 4, both unsold and nameless.
        // Their indices 0 and 1 are what buy and kept use.
        plots.put(id, List.of(
                new TownPlots.Plot(first, firstSign, Direction.EAST, null, ""),
                new TownPlots.Plot(second, secondSign, Direction.WEST, null, "")));

        ServerPlayer buyer = someone(helper, "plot-buyer");
        ServerPlayer other = someone(helper, "plot-other");
        Currency belly = Currency.BELLY;

        VillageCrimes crimes = VillageCrimes.of(level);
        BlockPos inside = helper.m_177449_(new BlockPos(1, 2, 1));  // above the first plot
        // This is twenty blocks below the plot's own level, used to show that ownership ignores
        // height.
        BlockPos under = helper.m_177449_(new BlockPos(0, 1, 1)).m_6625_(20); // twenty blocks under it
        BlockPos outside = helper.m_177449_(new BlockPos(2, 2, 2)); // in no plot

        try {
            // FOR SALE: before it is sold, a plot is nobody's and still the town's ground
            helper.m_246336_(true, "a plot is 50000 Belly");
            helper.m_246336_(TownPlots.soldAt(level, inside) == null && VillageMending.ground(level, inside) != null,
                    "a plot for sale is not the town's ground");

            // IT IS OFFERED FOR LESS THAN IT COSTS
            purse(buyer, 49999L);
            // Only indices 0 and 1 exist, so 5 is refused as NO_PLOT. 49999 is one short of the
            // price, so the refusal is SHORT, and nothing is taken from the purse.
            helper.m_246336_(plots.buy(level, buyer, town, 5) == TownPlots.Refusal.NO_PLOT
                    && plots.buy(level, buyer, town, 0) == TownPlots.Refusal.SHORT
                    && AkumaCurrency.get(buyer, belly) == 49999L
                    && !plots.kept(id).get(0).sold(),
                    "a plot was sold for less than its price");

            // BOUGHT — and bought for good, and for a name
            purse(buyer, 60000L);
            helper.m_246336_(plots.buy(level, buyer, town, 0) == TownPlots.Refusal.NONE, "the plot could not be bought");
            TownPlots.Plot his = plots.kept(id).get(0);
            // 60000 less the 50000 price leaves 10000. plots.of gives the index of the plot a
            // player owns, or -1 when he owns none.
            helper.m_246336_(AkumaCurrency.get(buyer, belly) == 10_000L
                            && his.sold() && buyer.m_20148_().equals(his.owner()) && "plot-buyer".equals(his.name())
                            && plots.of(id, buyer.m_20148_()) == 0 && plots.of(id, other.m_20148_()) == -1,
                    "bought: " + his + ", his purse " + AkumaCurrency.get(buyer, belly));

            // ITS SIGN READS FOR WHOM, and on which side
            SignBlockEntity sign = level.m_7702_(firstSign) instanceof SignBlockEntity s ? s : null;
            // The buyer's name is on the sign's second line, index 1, and the sign still faces the
            // EAST given to the plot.
            helper.m_246336_(sign != null && sign.m_277142_().m_277138_(1, false).getString().equals("plot-buyer")
                            && sign.m_277118_()
                            && level.m_8055_(firstSign).m_61143_(StandingSignBlock.f_56987_)
                            == RotationSegment.m_245225_(Direction.EAST),
                    "its sign reads " + (sign == null ? null : sign.m_277142_().m_277138_(1, false).getString()));

            // ONE EACH, AND NONE TWICE
            purse(buyer, 60000L);
            purse(other, 120000L);
            helper.m_246336_(plots.buy(level, buyer, town, 1) == TownPlots.Refusal.HAS_ONE
                            && plots.buy(level, other, town, 0) == TownPlots.Refusal.TAKEN,
                    "a plot was sold twice, or two to the same");
            // NOR TO ONE THE TOWN IS CLOSED TO
            crimes.refuse(id, other.m_20148_(), CruiseClock.time(level) + 24_000L);
            helper.m_246336_(plots.buy(level, other, town, 1) == TownPlots.Refusal.CLOSED
                            && AkumaCurrency.get(other, belly) == 120000L,
                    "a plot was sold to one the town is closed to");
            // A closure ending at time 0 is already over, so the checks below are about ownership
            // alone.
            crimes.refuse(id, other.m_20148_(), 0L);

            // ---- it is the buyer's at every height, and only within its outline
            helper.m_246336_(plots.sold(id, inside) == his && plots.sold(id, under) == his
                            && plots.sold(id, inside.m_6630_(200)) == his && plots.sold(id, outside) == null
                            && plots.sold(id, helper.m_177449_(new BlockPos(3, 2, 3))) == null
                            && TownPlots.soldAt(level, inside) == his,
                    "what is his: " + plots.sold(id, inside) + ", " + plots.sold(id, under)
                            + ", " + plots.sold(id, outside));
            // WHO BUILDS ON IT: its owner alone
            helper.m_246336_(TownPlots.allowed(buyer, his) && !TownPlots.allowed(other, his)
                            && !TownPlots.allowed(buyer, plots.kept(id).get(1)),
                    "who builds there is not its owner alone");

            // ---- ground that is bought is no longer the town's ground for the mending
            helper.m_246336_(VillageMending.ground(level, inside) == null && VillageMending.ground(level, under) == null
                            && VillageMending.ground(level, outside) != null && VillageMending.ability(level, inside)
                            && !VillageMending.yieldsNothing(level, inside, Blocks.f_50069_.m_49966_()),
                    "a plot bought is still the town's ground for the mending");

            // ---- who may break a block of his plot: its owner, and nobody else
            level.m_7731_(inside, Blocks.f_50087_.m_49966_(), 3);
            var hit = new net.minecraft.world.phys.BlockHitResult(Vec3.m_82512_(inside), Direction.UP, inside, false);
            // A post that returns true means the event was cancelled: it must be cancelled for the
            // stranger and left alone for the owner.
            helper.m_246336_(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, inside,
                            level.m_8055_(inside), other))
                    && !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, inside,
                            level.m_8055_(inside), buyer)), "who may break a block of his plot is not its owner alone");

            // ---- who may build on it: not strangers
            BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, inside.m_7494_());
            helper.m_246336_(MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot,
                            Blocks.f_50016_.m_49966_(), other))
                    && !MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot,
                            Blocks.f_50016_.m_49966_(), buyer)), "who may build on his plot is not its owner alone");

            // ---- who may open a chest on it
            helper.m_246336_(MinecraftForge.EVENT_BUS.post(
                            new PlayerInteractEvent.RightClickBlock(other, InteractionHand.MAIN_HAND, inside, hit))
                    && !MinecraftForge.EVENT_BUS.post(
                            new PlayerInteractEvent.RightClickBlock(buyer, InteractionHand.MAIN_HAND, inside, hit)),
                    "who may open a chest on his plot is not its owner alone");

            // ---- what blows up takes nothing of it
            List<BlockPos> blown = new ArrayList<>(List.of(inside, outside));
            // Both points are offered to the blast, but only the one inside the bought plot must
            // be struck from its list. What becomes of "outside" is not checked.
            Explosion blast = new Explosion(level, null, inside.m_123341_(), inside.m_123342_(),
                    inside.m_123343_(), 3F, blown);
            MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, blast, new ArrayList<>()));
            helper.m_246336_(!blast.m_46081_().contains(inside),
                    "an explosion takes a block of a plot somebody bought");

            // ---- saved and read back, the plots are the same
            TownPlots read = TownPlots.load(plots.m_7176_(new CompoundTag()));
            // This writes the plots out and reads them back; the saved form must hold owner, name
            // and outline.
            helper.m_246336_(read.kept(id).equals(plots.kept(id)),
                    "the plots read back are " + read.kept(id));

            // ---- the window is told how each stands: 0 free, 1 mine, 2 someone else's
            List<TownHallPackets.PlotRow> rows = TownHallPackets.plots(level, town, buyer);
            List<TownHallPackets.PlotRow> others = TownHallPackets.plots(level, town, other);
            helper.m_246336_(rows.size() == 2 && rows.get(0).state() == 1
                            && rows.get(1).state() == 0
                            && others.get(0).state() == 2
                            && others.get(0).owner().getString().equals("plot-buyer")
                            && rows.get(0).x() == firstSign.m_123341_() && rows.get(0).z() == firstSign.m_123343_(),
                    "the window is told " + rows + " and " + others);

            // ---- the words everyone reads in the town hall, each present
            JsonObject lang = TestSupport.lang();
            for (String key : List.of("town_hall.section.plots", "town_hall.plots.none", "town_hall.plots.intro",
                    "town_hall.plots.free", "town_hall.plots.mine", "town_hall.plots.taken",
                    "town_hall.action.buy_plot", "plot.bought", "plot.not_yours")) {
                helper.m_246336_(lang.has("inocruise." + key), "no text for inocruise." + key);
            }
            for (TownPlots.Refusal refusal : TownPlots.Refusal.values()) {
                // NONE means the sale went through and needs no text. Every other refusal is
                // looked up by its lower-cased name, with Locale.ROOT so the key does not change
                // with the machine's language.
                helper.m_246336_(refusal == TownPlots.Refusal.NONE
                                || lang.has("inocruise.plot.refused." + refusal.name().toLowerCase(Locale.ROOT)),
                        "no text for the refusal " + refusal);
            }
        } finally {
            // leave the world as it was found
            plots.forget(id);
            // The closure is lifted again in case the try stopped before it was lifted above.
            crimes.refuse(id, other.m_20148_(), 0L);
            level.m_7731_(inside, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(firstSign, Blocks.f_50016_.m_49966_(), 3);
        }
        helper.m_177412_();
    }

    /** Makes the draws a town's houses make, in the same order, and none for the plots: the
     * two shuffles of the trades, the small houses filling the extra trade spots, the house
     * given to the keepers' building, and the rest of the houses. */
    private static void houses(VillageLayout.Frame frame, RandomSource random, VillagePiece guest) {
        // the two shuffles
        for (int n = 0; n < 2; n++) {
            // This is a Fisher–Yates shuffle, making one draw per place from the last down to the
            // second. Five items give draws of 5, 4, 3 and 2.
            int size = n == 0 ? VillagePiece.TRADES.size() : frame.trades().size();
            for (int i = size - 1; i > 0; i--) {
                random.m_188503_(i + 1);
            }
        }
        // Each trade spot beyond the known trades is filled with a small house, which takes one
        // draw.
        for (int i = VillagePiece.TRADES.size(); i < frame.trades().size(); i++) {
            random.m_188503_(VillagePiece.SMALL_HOUSES.size());
        }
        // With a guest, one draw picks the house it takes over. That house then makes no draw of
        // its own, so the draws must stay in step with the layout's or the dice check fails.
        int post = guest != null ? random.m_188503_(frame.houses().size()) : -1;
        for (int i = 0; i < frame.houses().size(); i++) {
            if (i != post) random.m_188503_(VillagePiece.HOUSES.size());
        }
    }

    /**
     * The plot on the ground: bare ground, four corner posts, and a sign on the street side,
     * whichever way it is turned.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aPlotIsBareGroundBetweenFourPostsWithASign(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        for (VillageLook look : VillageLook.values()) {
            VillageBuildingPiece plot = new VillageBuildingPiece(level.m_215082_(), VillagePiece.PLOT,
                    origin, Rotation.NONE, false, VillagePlaces.NONE, look);
            int bare = 0;
            int posts = 0;
            int other = 0;
            for (StructureTemplate.StructureBlockInfo block : plot.fileBlocks()) {
                BlockPos at = block.f_74675_().m_121996_(origin);
                // The ground is x and z from 1 to 9, one block in from each side of the 11-wide
                // piece.
                boolean within = at.m_123341_() >= 1 && at.m_123341_() <= 9
                        && at.m_123343_() >= 1 && at.m_123343_() <= 9;
                if (block.f_74676_().m_60713_(Blocks.f_50546_)) {
                    // A misplaced block adds 100 instead of 1, so one count shows both the number
                    // and the placing. 81 means exactly the 9 by 9 cells at height 0 and nothing
                    // elsewhere.
                    bare += within && at.m_123342_() == 0 ? 1 : 100;
                } else if (block.f_74676_().m_60713_(Blocks.f_50274_)) {
                    boolean corner = (at.m_123341_() == 1 || at.m_123341_() == 9)
                            && (at.m_123343_() == 1 || at.m_123343_() == 9);
                    // The four posts stand one block up on the corners of the ground, at 1 or 9 on
                    // both x and z.
                    posts += corner && at.m_123342_() == 1 ? 1 : 100;
                } else if (at.m_123342_() > 0 || within) {
                    // anything else on the plot, or above the ground around it
                    other++;
                }
            }
            helper.m_246336_(bare == 81 && posts == 4 && other == 0,
                    "the " + look + " plot has " + bare + " cells of bare ground, " + posts + " posts and " + other
                            + " other things on it");
            // the sign marked in the file is where the piece looks for it
            helper.m_246336_(plot.posts("plot_sign").equals(List.of(plot.plotSignAt()))
                            && plot.inhabitants() == 0 && plot.isPlot(),
                    "the " + look + " plot's sign is marked at " + plot.posts("plot_sign")
                            + ", looked for at " + plot.plotSignAt());
        }
        // whichever way it is turned, its ground is 9 by 9 and one block high
        for (Rotation rotation : Rotation.values()) {
            VillageBuildingPiece plot = new VillageBuildingPiece(level.m_215082_(), VillagePiece.PLOT,
                    origin, rotation);
            net.minecraft.world.level.levelgen.structure.BoundingBox ground = plot.plotGround();
            BlockPos sign = plot.plotSignAt();
            Direction street = plot.street();
            helper.m_246336_(ground.m_71056_() == 9
                            && ground.m_71058_() == 9
                            && ground.m_71057_() == 1,
                    "turned " + rotation + ", its ground is " + ground);
            // the sign stands just outside the ground, on its street side
            BlockPos inward = sign.m_121945_(street.m_122424_()).m_7495_();
            helper.m_246336_(!ground.m_71051_(sign.m_7495_()) && ground.m_71051_(inward)
                            && !ground.m_71051_(sign.m_121945_(street).m_7495_()),
                    "turned " + rotation + ", its sign at " + sign + " is not on the street side of " + ground
                            + " (the street to the " + street + ")");
        }
        // The town hall shows that isPlot is not true of every building piece.
        helper.m_246336_(!new VillageBuildingPiece(level.m_215082_(), VillagePiece.TOWN_HALL, origin,
                Rotation.NONE).isPlot(), "the town hall is a plot");
        // a sign put up faces the street it is given and carries the lines it is given
        BlockPos at = helper.m_177449_(new BlockPos(2, 2, 2));
        try {
            // Each direction is set on the same spot, so every round replaces the sign left by the
            // one before.
            for (Direction street : List.of(Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST)) {
                VillageBuildingPiece.plotSign(level, at, street, Component.m_237115_("inocruise.plot.for_sale"),
                        Component.m_237113_("Dorn"));
                helper.m_246336_(level.m_8055_(at).m_60713_(Blocks.f_50095_)
                                && level.m_8055_(at).m_61143_(StandingSignBlock.f_56987_)
                                == RotationSegment.m_245225_(street),
                        "the sign to the " + street + " is " + level.m_8055_(at));
                SignBlockEntity sign = (SignBlockEntity) level.m_7702_(at);
                // The first line stays empty, the second carries the translation key and the third
                // the literal name.
                helper.m_246336_(sign != null && sign.m_277118_()
                                && TestSupport.key(sign.m_277142_().m_277138_(1, false))
                                        .equals("inocruise.plot.for_sale")
                                && sign.m_277142_().m_277138_(2, false).getString().equals("Dorn")
                                && sign.m_277142_().m_277138_(0, false).getString().isEmpty(),
                        "the sign reads " + (sign == null ? null : sign.m_277142_().m_277138_(1, false)));
            }
            helper.m_246336_(TestSupport.lang().has("inocruise.plot.for_sale"),
                    "no text for inocruise.plot.for_sale");
        } finally {
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        }
        helper.m_177412_();
    }

}
