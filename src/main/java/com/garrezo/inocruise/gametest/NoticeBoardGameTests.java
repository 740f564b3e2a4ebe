package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.blocks.NoticeBoardBlock;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.fishing.FishingEntry;
import com.garrezo.inocruise.fishing.FishingTable;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.NoticeBoardPackets;
import com.garrezo.inocruise.network.Readers;
import com.garrezo.inocruise.school.SchoolOfFish;
import com.garrezo.inocruise.school.SchoolOfFishEvent;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageOrders;
import com.garrezo.inocruise.village.VillageOrders.Trade;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The wiring under {@link VillageOrders}'s rules: which players a board sends
 * new orders to, and the paper board itself — five fair orders in its village,
 * taken once each by whoever carries the goods.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class NoticeBoardGameTests {

    private static final String FLOOR = "empty";

    private NoticeBoardGameTests() {}

    // ----- SEND TO THOSE WHO READ -------------------------------------------------------------

    /**
     * A board's readers are those who noted it and still stand by it, other than the one who
     * acts and still in the game; another board, or another kind of the same number, has none of them.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aBoardKnowsItsReaders(GameTestHelper helper) {
        ServerPlayer one = player(helper);
        ServerPlayer two = player(helper);
        ServerPlayer three = player(helper);
        Map<UUID, ServerPlayer> here = Map.of(one.m_20148_(), one, two.m_20148_(), two, three.m_20148_(), three);
        Vec3 there = one.m_20182_();
        // The board is keyed by its absolute position as a long, so board + 1 below is another
        // board's key.
        long board = helper.m_177449_(new BlockPos(2, 2, 2)).m_121878_();
        String in = "board";

        // All three read the board; then one stands down the road.
        for (ServerPlayer player : List.of(one, two, three)) Readers.note(player, in, board);
        // Moves three 15 blocks along x from where one stands; the test takes that as beyond the
        // board's reach, so he must drop out of the readers.
        three.m_6034_(there.f_82479_ + 12.0 + 3.0, there.f_82480_, there.f_82481_);

        // The lookup turns a reader's UUID into the player on the server; a null from it stands
        // for one who has left the game.
        List<ServerPlayer> others = Readers.others(one, in, board, there, here::get);
        helper.m_246336_(others.equals(List.of(two)),
                "the other readers of the board are " + others.size() + ", not the one who stands by it");

        // One who walked away is no reader anymore, even back at the board.
        three.m_6034_(there.f_82479_, there.f_82480_, there.f_82481_);
        // Back beside the board, three is still not a reader: walking away struck his note, and
        // only a new note would count him again.
        helper.m_246336_(Readers.others(one, in, board, there, here::get).equals(List.of(two)),
                "one who walked away from the board is still taken to read it");

        // The one who acts is left out of his own board's readers; another board and another
        // kind of the same number have none of them.
        helper.m_246336_(Readers.others(two, in, board, there, here::get).equals(List.of(one)),
                "the one who acts is not left out of his own board's readers, or the other is");
        // The same key under the kind "doctor" must be kept apart from the kind "board".
        helper.m_246336_(Readers.others(one, in, board + 1, there, here::get).isEmpty()
                && Readers.others(one, "doctor", board, there, here::get).isEmpty(),
                "another board, or a doctor of the same number, has this board's readers");
        // This lookup knows only one, so two reads as gone; with one being the actor, nothing is
        // left.
        helper.m_246336_(Readers.others(one, in, board, there, id ->
                id.equals(one.m_20148_()) ? one : null).isEmpty(),
                "a reader who left the game is still sent the board");
        helper.m_177412_();
    }

    /** A player on the server with a connection of its own, but no client behind it. */
    private static ServerPlayer player(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // A random UUID for each player keeps the three keys distinct, since Map.of throws on a
        // duplicate key.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level,
                new GameProfile(UUID.randomUUID(), "cruise-test"));
        // Stands by the test's board.
        Vec3 spot = helper.m_177227_(new Vec3(2.5, 1, 2.5));
        player.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        // Built for its side effect: the listener sets itself as the player's connection, so
        // anything sent to the player has a connection to go through.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        return player;
    }

    // ----- THE ORDERS THEMSELVES ----------------------------------------------------------------

    /**
     * A board is five small orders — one for each trade, in that trade's goods, on a plain good
     * where the trade has one, for one to three of it, paying a bit above its worth, and with a
     * bonus about a quarter of the time.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void theBoardPostsFiveSmallOrders(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // A fixed seed makes the 300 boards the same on every run, so the bonus share checked
        // below cannot fail by chance.
        RandomSource random = RandomSource.m_216335_(517);
        List<Item> bonuses = VillageOrders.bonuses().stream().map(ItemStack::m_41720_).toList();
        int withBonus = 0;
        int orders = 0;
        // 300 boards of five orders make 1500, so between 285 and 465 of them may carry a bonus.
        for (int board = 0; board < 300; board++) {
            List<VillageOrders.Order> posted = VillageOrders.post(random, level);
            helper.m_246336_(posted.size() == Trade.values().length,
                    "a board of " + posted.size() + " orders, not five");
            for (int i = 0; i < posted.size(); i++) {
                var order = posted.get(i);
                // Orders come in the order of Trade.values(), one per trade.
                Trade trade = Trade.values()[i];
                helper.m_246336_(order.trade() == trade,
                        "order " + i + " is the " + order.trade() + "'s, not the " + trade + "'s");
                Contract.Catalogue catalogue = trade.catalogue(level);
                helper.m_246336_(catalogue.goods().containsKey(order.item()),
                        order.item() + " is not one of the " + trade + "'s goods");
                // Where the trade has plain goods that merchants buy, an order is for one of them,
                // not a rare piece.
                boolean hasPlain = catalogue.goods().entrySet().stream().anyMatch(good ->
                        catalogue.worth().applyAsLong(good.getKey()) > 0
                                && catalogue.curve().share(good.getValue()) <= 0.5);
                helper.m_246336_(!hasPlain || catalogue.curve().share(catalogue.goods().get(order.item())) <= 0.5,
                        "an order for a rare good of the " + trade + ": " + order.item());
                helper.m_246336_(order.count() >= 1 && order.count() <= 3,
                        "an order for " + order.count() + " of a good");
                // The reward: 1.3 to 1.5 times what the goods are worth to a merchant.
                long worth = catalogue.worth().applyAsLong(order.item());
                helper.m_246336_(worth > 0, "an order for " + order.item() + ", which no merchant buys");
                // For 2 goods worth 40 each the reward must lie within 104 to 120; the floor and
                // ceil let it round either way.
                double least = order.count() * worth * 1.3;
                double most = order.count() * worth * 1.5;
                helper.m_246336_(order.reward() >= Math.floor(least) && order.reward() <= Math.ceil(most),
                        order.count() + " " + order.item() + " worth " + worth + " each pay " + order.reward());
                helper.m_246336_(order.reward() <= Math.ceil(order.count() * worth * 1.5),
                        "an order pays more than a merchant's contract would");
                // The XP: at least 1, at most the count times the good's catalogue value.
                helper.m_246336_(order.xp() >= 1
                                && order.xp() <= Math.max(1,
                                        Math.round(order.count() * catalogue.goods().get(order.item()))),
                        "an order gives " + order.xp() + " XP");
                if (!order.bonus().m_41619_()) {
                    withBonus++;
                    helper.m_246336_(bonuses.contains(order.bonus().m_41720_()), "a bonus of " + order.bonus());
                }
                orders++;
            }
        }
        helper.m_246336_(withBonus > orders * 0.19 && withBonus < orders * 0.31,
                withBonus + " orders in " + orders + " have a bonus, not about one in four");
        helper.m_177412_();
    }

    // ----- DELIVERING -----------------------------------------------------------------------------

    /**
     * An order is delivered from one's pockets, paid in belly and goods, and can be delivered only
     * once; the board holds for the day, is saved, and is new the next day.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void anOrderIsDeliveredOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        VillageOrders orders = new VillageOrders();
        // The village is keyed by a chunk position packed into a long.
        long village = ChunkPos.m_45589_(517, -517);
        Item fish = CruiseItems.FORKEDTAIL_KILLIFISH.get();
        Item clam = CruiseItems.STRIPED_CLAM.get();
        // Order 0 asks 2 fish for 100 belly, 10 XP and 3 flour; order 1 asks 3 clams for 60 belly
        // and 6 XP, with no bonus.
        orders.setBoard(level, village, List.of(
                new VillageOrders.Order(fish, 2, 100, Trade.FISHER, 10, new ItemStack((ItemLike) CruiseItems.FLOUR.get(), 3)),
                new VillageOrders.Order(clam, 3, 60, Trade.FISHER, 6, ItemStack.f_41583_)));

        ServerPlayer one = player(helper);
        // Three fish cover order 0 with one to spare; two clams leave order 1 one short.
        one.m_150109_().m_36054_(new ItemStack(fish, 3));
        one.m_150109_().m_36054_(new ItemStack(clam, 2));
        long belly = AkumaCurrency.get(one, Currency.BELLY);
        long xp = AkumaProfessions.getXp(one, CruiseProfessions.FISHER.get());

        // A delivery one clam short is refused and takes nothing.
        long pay = orders.board(level, village).orders().get(0).rewardFor(one);
        helper.m_246336_(orders.deliver(one, village, 1) == VillageOrders.Delivery.SHORT
                        && one.m_150109_().m_18947_(clam) == 2,
                "a delivery one clam short went through");

        // One that is full goes through: 2 fish leave the 3, the reward and the bonus come in,
        // and 10 XP of the Fisher for one who can practice it.
        helper.m_246336_(orders.deliver(one, village, 0) == VillageOrders.Delivery.DONE,
                "the order could not be delivered");
        helper.m_246336_(one.m_150109_().m_18947_(fish) == 1,
                one.m_150109_().m_18947_(fish) + " fish left of 3 after an order for 2");
        helper.m_246336_(AkumaCurrency.get(one, Currency.BELLY) == belly + pay,
                "paid " + (AkumaCurrency.get(one, Currency.BELLY) - belly) + ", not " + pay);
        helper.m_246336_(one.m_150109_().m_18947_((Item) CruiseItems.FLOUR.get()) == 3,
                "the bonus was not handed over");
        // XP is checked only when the player can practice the Fisher.
        if (AkumaProfessions.canPractice(one, CruiseProfessions.FISHER.get()))
            helper.m_246336_(AkumaProfessions.getXp(one, CruiseProfessions.FISHER.get()) == xp + 10,
                    "the Fisher's XP went from " + xp + " to "
                            + AkumaProfessions.getXp(one, CruiseProfessions.FISHER.get()));
        helper.m_246336_(orders.board(level, village).isDone(0) && !orders.board(level, village).isDone(1),
                "the wrong order is done");

        // Never again, even by another who has the goods; nor an order that does not exist.
        ServerPlayer two = player(helper);
        two.m_150109_().m_36054_(new ItemStack(fish, 5));
        helper.m_246336_(orders.deliver(two, village, 0) == VillageOrders.Delivery.TAKEN
                        && two.m_150109_().m_18947_(fish) == 5,
                "an order already filled was filled twice");
        // An index past the end answers TAKEN, the same as an order already filled.
        helper.m_246336_(orders.deliver(two, village, 7) == VillageOrders.Delivery.TAKEN,
                "an order that does not exist was delivered");

        // A refused player cannot use the board of his village.
        VillageCrimes.of(level).refuse(village, two.m_20148_(), CruiseClock.time(level) + 24000);
        two.m_150109_().m_36054_(new ItemStack(clam, 3));
        helper.m_246336_(orders.deliver(two, village, 1) == VillageOrders.Delivery.CLOSED
                        && two.m_150109_().m_18947_(clam) == 3,
                "a refused player used the board");

        // The board holds for the day, is saved, and is new the next day.
        VillageOrders.Board today = orders.board(level, village);
        long day = today.day();
        // The same day gives back the very same board object, not an equal copy.
        helper.m_246336_(orders.board(level, village, day) == today, "the board changed during the day");
        // A round trip through the tag the orders write, read into a fresh VillageOrders.
        VillageOrders saved = VillageOrders.load(orders.m_7176_(new CompoundTag()));
        VillageOrders.Board read = saved.board(level, village, day);
        helper.m_246336_(read.orders().size() == 2 && read.isDone(0) && !read.isDone(1)
                        && read.orders().get(0).item() == fish && read.orders().get(0).bonus().m_41613_() == 3
                        && read.orders().get(1).reward() == 60,
                "the board is lost on saving");
        // The next day posts a fresh board of five orders in place of the two set by hand, with
        // none done.
        VillageOrders.Board tomorrow = orders.board(level, village, day + 1);
        helper.m_246336_(tomorrow != today && tomorrow.day() == day + 1
                        && tomorrow.orders().size() == Trade.values().length,
                "no new board the next morning");
        for (int i = 0; i < tomorrow.orders().size(); i++)
            helper.m_246336_(!tomorrow.isDone(i), "a new board with an order already done");
        helper.m_177412_();
    }

    // ----- A BOARD ============================================================================

    /**
     * A board in no village has no orders: nothing is delivered and no goods leave the pockets,
     * nor does a delivery to where no board stands go through.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aBoardOutsideAVillageIsBlank(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos board = helper.m_177449_(new BlockPos(1, 2, 1));
        level.m_46597_(board, ((NoticeBoardBlock) CruiseBlocks.NOTICE_BOARD.get()).m_49966_());

        ServerPlayer player = player(helper);
        player.m_150109_().m_36054_(new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 9));
        // Showing a board outside any village must not throw.
        NoticeBoardPackets.show(player, board); // no throw
        helper.m_246336_(NoticeBoardPackets.deliver(player, board, 0) == VillageOrders.Delivery.TAKEN
                        && player.m_150109_().m_18947_(CruiseItems.FORKEDTAIL_KILLIFISH.get()) == 9,
                "a board in no village took goods");
        // Three blocks above the placed board, where no board stands.
        helper.m_246336_(NoticeBoardPackets.deliver(player, board.m_6630_(3), 0) == VillageOrders.Delivery.TAKEN,
                "a delivery to no board went through");
        helper.m_177412_();
    }

    // ----- THE NEWS ON THE BOARD ------------------------------------------------------------

    /**
     * A school of fish 500 blocks away is among the board's news — told with its rumour and with
     * how long it has left — while a board 2 600 blocks further, or one in the Nether, does not
     * tell of it. The news crosses the wire as it was, and a school that is gone leaves the board.
     */
    @GameTest(m_177046_ = FLOOR, m_177043_ = "board_news")
    public static void theBoardTellsTheNews(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos board = helper.m_177449_(new BlockPos(2, 2, 2));
        // The school sits 500 along x, so this board is 2100 blocks from it.
        BlockPos far = board.m_7918_(2600, 0, 0); // beyond the news's reach in the same world

        // Counts are taken before the school starts, since other news may already be on these
        // boards.
        int before = NoticeBoardPackets.news(level, board).size(); // the news before the school
        int beforeFar = NoticeBoardPackets.news(level, far).size();

        // A school of saury 500 blocks away.
        FishingEntry saury = FishingTable.INSTANCE.find(CruiseItems.GLISTENING_SAURY.get());
        // Just below sea level, 500 blocks along x from the board.
        BlockPos at = new BlockPos(board.m_123341_() + 500, level.m_5736_() - 1, board.m_123343_());
        WorldEvent school = AkumaWorldEvents.startAt(level, SchoolOfFishEvent.INSTANCE, at,
                SchoolOfFish.write(new CompoundTag(), saury, SchoolOfFish.Kind.SEA, 40)).orElseThrow();
        // The school is stopped whatever happens, so it cannot linger into the last check below or
        // into other tests.
        try {
            List<NoticeBoardPackets.News> news = NoticeBoardPackets.news(level, board);
            // Pieces of news are matched by their serialized JSON text.
            String rumour = Component.Serializer.m_130703_(SchoolOfFishEvent.INSTANCE.rumour(school));
            NoticeBoardPackets.News told = news.stream()
                    .filter(one -> Component.Serializer.m_130703_(one.text()).equals(rumour)).findFirst().orElse(null);
            helper.m_246336_(news.size() == before + 1 && told != null,
                    "a school 500 blocks away: the board tells " + news.size() + " pieces of news for "
                            + before + " before it, the school's among them: " + (told != null));
            // The check above throws when told is null, so told is set here.
            helper.m_246336_(told.left() > 0 && told.left() <= school.remaining(level.m_46467_()),
                    "the school is told to last " + told.left() + " ticks more; it has "
                            + school.remaining(level.m_46467_()));
            // With no other news on the board, the school's is told first.
            helper.m_246336_(before > 0 || news.get(0) == told, "the nearest piece of news is not told first");

            // Out of reach: not on this board. No other world has this board either.
            helper.m_246336_(NoticeBoardPackets.news(level, far).size() == beforeFar,
                    "a board 2 100 blocks from the school tells of it");
            // The Nether may not be loaded on this server; then there is nothing to check.
            ServerLevel nether = level.m_7654_().m_129880_(Level.f_46429_);
            helper.m_246336_(nether == null || NoticeBoardPackets.news(nether, board).isEmpty(),
                    "a board in the Nether tells the Overworld's news");

            // The news is on the wire like the rest: laid out, and laid back as it was.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            // No rows, this news, and the flag marking a packet that only brings an open board up
            // to date.
            NoticeBoardPackets.Show.encode(new NoticeBoardPackets.Show(board, List.of(), news, true), buf);
            NoticeBoardPackets.Show back = NoticeBoardPackets.Show.decode(buf);
            helper.m_246336_(back.pos().equals(board) && back.rows().isEmpty()
                            && back.news().size() == news.size() && back.upToDate(),
                    "the board's packet lost its news, or that it only brings an open board up to date");
            for (int i = 0; i < news.size(); i++)
                helper.m_246336_(Component.Serializer.m_130703_(back.news().get(i).text())
                                .equals(Component.Serializer.m_130703_(news.get(i).text()))
                                && back.news().get(i).left() == news.get(i).left(),
                        "piece of news " + i + " did not cross the wire as it was");
        } finally {
            AkumaWorldEvents.stop(level.m_7654_(), school.id());
        }

        // The school is gone, and so is the news of it.
        helper.m_246336_(NoticeBoardPackets.news(level, board).size() == before,
                "a school that is gone is still on the board");
        helper.m_177412_();
    }
}
