package com.garrezo.inocruise.gametest;

import com.google.gson.JsonObject;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Market;
import com.garrezo.inocruise.economy.SeaKingPrice;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.CivilianEntity;
import com.garrezo.inocruise.village.HallStalls;
import com.garrezo.inocruise.village.KnownVillages;
import com.garrezo.inocruise.village.StallMenu;
import com.garrezo.inocruise.village.VillageBuildingPiece;
import com.garrezo.inocruise.village.VillageCrimes;
import com.garrezo.inocruise.village.VillageHolds;
import com.garrezo.inocruise.village.VillageLook;
import com.garrezo.inocruise.village.VillageNewcomers;
import com.garrezo.inocruise.village.VillageOrders;
import com.garrezo.inocruise.village.VillagePiece;
import com.garrezo.inocruise.village.VillagePlaces;
import com.garrezo.inocruise.village.VillageThanks;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The stalls of a town's market hall: their rules and prices, what a lease
 * lets a stall sell, and a merchant's stall selling day after day in a world
 * whose clock is set for the test and put back afterwards.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class StallGameTests {
    private static final String FLOOR = "empty";

    /** A day in ticks. */
    private static final long DAY = 24000L;

    private StallGameTests() {
    }

    /** A fake player with an empty inventory and exactly the given Belly. */
    private static ServerPlayer tenant(ServerLevel level, String name, long belly) {
        // Each call makes a fresh random UUID, so each name gets its own player, not a cached one.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        player.m_150109_().m_6211_();

        // The balance is emptied before the top-up so it ends at exactly belly. Zero is neither
        // taken nor given.
        long has = AkumaCurrency.get(player, Currency.BELLY);
        if (has > 0L)
            AkumaCurrency.take(player, Currency.BELLY, has);

        if (belly > 0L)
            AkumaCurrency.give(player, Currency.BELLY, belly);

        return player;
    }

    private static long belly(ServerPlayer player) {
        return AkumaCurrency.get(player, Currency.BELLY);
    }

    /** The menu slot of the player's inventory holding this item, or -1. */
    private static int squareOf(StallMenu menu, Item item) {
        // the player's inventory follows the stall's 27 squares
        for (int i = 27; i < menu.f_38839_.size(); i++) {
            if (menu.m_38853_(i).m_7993_().m_150930_(item))
                return i;
        }

        // -1 when the item is absent from his inventory.
        return -1;
    }

    /**
     * The stall's rules: how many pieces a day it sells, what goods fetch,
     * what a rent buys and when a lease runs out, and the village's trades
     * laid on a stall.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aStallsRulesStand(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        // 1) How many a day, and what they fetch of the buyers.
        helper.m_246336_(true, "the stall's numbers are not the ones settled");
        // These points fit 8 pieces a day plus one per five levels, up to 18: 8 at levels 0 to 4,
        // 9 at 5, 17 at 49, 18 from 50 on.
        helper.m_246336_(
                HallStalls.rate(0) == 8
                        && HallStalls.rate(4) == 8
                        && HallStalls.rate(5) == 9
                        && HallStalls.rate(49) == 17
                        && HallStalls.rate(50) == 18
                        && HallStalls.rate(100) == 18,
                "a stall sells " + HallStalls.rate(0) + ", " + HallStalls.rate(5) + ", " + HallStalls.rate(50)
                        + ", " + HallStalls.rate(100) + " pieces a day at levels 0, 5, 50 and 100");

        /*
         * At every level of the Merchant, a stall's price is held under the
         * cheapest a Merchant could buy at, or buying goods and selling them
         * off his own stall would pay.
         */
        int top = CruiseProfessions.MERCHANT.get().getMaxLevel();
        for (int level2 = 0; level2 <= top; level2++) {
            double sells = Market.merchantFactor(level2);
            // The stall's price must stay under the cheapest buy for every level, so no level
            // profits by buying and reselling.
            double off = Math.max(Math.max(0.15, VillageThanks.discountFor(sells)), 0.1);

            // A purchase can never come in lower than the buy price times the discount
            // and yet a purchase should always come in higher than the stall's.
            double cheapest = 2.6999998092651367 * (1.0 - off);

            helper.m_246336_(
                    HallStalls.priceFactor(level2) == 1.5 * sells
                            && HallStalls.priceFactor(level2) < cheapest,
                    "a Merchant of level " + level2 + " sells off his stall at " + HallStalls.priceFactor(level2)
                            + " and buys at " + cheapest
                            + ": off a merchant's stall and on to his own would pay");
        }

        // 2) What goods fetch: between the warehouse's worth and a contract's price.
        helper.m_246336_(true, "a stall's price is not between the warehouse's and a contract's");
        // Level 0 sells at one and a half times the worth: 100 to 150 and 56 to 84. 1 gives 2, so
        // the half is not dropped. A Merchant of 50 gets 188 for 100.
        helper.m_246336_(
                HallStalls.fetch(0L, 0) == 0L
                        && HallStalls.fetch(100L, 0) == 150L
                        && HallStalls.fetch(1L, 0) == 2L
                        && HallStalls.fetch(100L, 50) == 188L
                        && HallStalls.fetch(56L, 0) == 84L,
                "what goods fetch: 100 for " + HallStalls.fetch(100L, 0) + ", for a Merchant of 50 "
                        + HallStalls.fetch(100L, 50));

        // 3) What a rent buys, what it costs, and when the week is out.
        long until = 5L * DAY + 100L;
        // A day sells only if the stall is paid past it and any closing ends before that day's
        // last tick. Paid until day 10 sells day 9 but not 10. Closed until 5 days and 100 ticks,
        // days 3 and 4 are barred and day 5 sells. Closed until exactly 5×24000, day 4 is barred;
        // one tick earlier, it sells.
        helper.m_246336_(
                HallStalls.sells(10L, 0L, 9L)
                        && !HallStalls.sells(10L, 0L, 10L)
                        && !HallStalls.sells(0L, 0L, 0L)
                        && !HallStalls.sells(10L, until, 3L)
                        && !HallStalls.sells(10L, until, 4L)
                        && HallStalls.sells(10L, until, 5L)
                        && !HallStalls.sells(10L, 5 * DAY, 4L)
                        && HallStalls.sells(10L, 5 * DAY - 1L, 4L),
                "a day sells that should not, or does not that should: the lease's last day "
                        + HallStalls.sells(10L, 0L, 9L) + ", the day after " + HallStalls.sells(10L, 0L, 10L)
                        + "; closed until day 5 and 100 ticks: day 4 " + HallStalls.sells(10L, until, 4L)
                        + ", day 5 " + HallStalls.sells(10L, until, 5L));
        // Rent may be paid while at most 7 days remain. Paid until 47 on day 40 may pay, until 48
        // may not. A lapsed lease (0 or 30 on day 40) restarts from today, to 47; one still
        // running to 45 is extended to 52.
        helper.m_246336_(
                HallStalls.mayPay(0L, 40L)
                        && HallStalls.mayPay(47L, 40L)
                        && !HallStalls.mayPay(48L, 40L)
                        && HallStalls.paidUntilAfter(0L, 40L) == 47L
                        && HallStalls.paidUntilAfter(45L, 40L) == 52L
                        && HallStalls.paidUntilAfter(30L, 40L) == 47L,
                "the rent: with 7 days left " + HallStalls.mayPay(47L, 40L) + ", with 8 "
                        + HallStalls.mayPay(48L, 40L) + "; a week more on a lease to day 45 ends on "
                        + HallStalls.paidUntilAfter(45L, 40L) + ", on one over since day 30 on "
                        + HallStalls.paidUntilAfter(30L, 40L));

        // 4) The village's trades lay their goods on a stall: a fisher's catch and a
        // miner's ore, each with its worth; bedrock is not bought at all.
        VillageOrders.Pick caught = VillageOrders.pick(RandomSource.m_216335_(658L), level, VillageOrders.Trade.FISHER);
        VillageOrders.Pick mined = VillageOrders.pick(RandomSource.m_216335_(658L), level, VillageOrders.Trade.MINER);
        helper.m_246336_(caught != null && mined != null && caught.item() != mined.item(),
                "the trades have nothing to lay on a stall");
        Item fish = caught.item();
        Item ore = mined.item();
        long fishWorth = HallStalls.GOODS.worth(level, new ItemStack(fish));
        long oreWorth = HallStalls.GOODS.worth(level, new ItemStack(ore));
        helper.m_246336_(
                fishWorth > 0L
                        && oreWorth > 0L
                        && HallStalls.GOODS.buys(level, new ItemStack(fish))
                        && !HallStalls.GOODS.buys(level, new ItemStack(Items.f_41829_)),
                "a stall's goods: a fish worth " + fishWorth + ", an ore " + oreWorth + ", bedrock "
                        + HallStalls.GOODS.worth(level, new ItemStack(Items.f_41829_)));

        /*
         * 5) A day's sale takes the day's rate of pieces, each drawn at random
         * among the goods the village buys; what it does not buy stays. The
         * same seed sells the same pieces, and over forty seeds the one ore
         * among thirty fish is sold on some days but not on all.
         */
        int oreSales = 0;
        for (long seed = 0L; seed < 40L; seed++) {
            SimpleContainer goods = new SimpleContainer(27);
            SimpleContainer twin = new SimpleContainer(27);
            for (SimpleContainer one : List.of(goods, twin)) {
                one.m_6836_(0, new ItemStack(fish, 30));   // most of the pile
                one.m_6836_(5, new ItemStack(ore, 1));     // a single piece
                one.m_6836_(9, new ItemStack(Items.f_41829_, 10)); // what no one pays for
            }

            // 8 pieces a day from 31 sellable ones.
            long[] sale = HallStalls.sellDay(level, goods, 8, RandomSource.m_216335_(seed));
            long[] same = HallStalls.sellDay(level, twin, 8, RandomSource.m_216335_(seed));

            int fishSold = 30 - goods.m_18947_(fish);
            int oreSold = 1 - goods.m_18947_(ore);
            if (oreSold > 0)
                oreSales++;

            // sale[0] counts pieces and sale[1] sums their warehouse worth, before any Merchant's
            // price. The twin stall gets the same seed, so one seed must always sell the same
            // pieces. The bedrock's 10 must stay.
            helper.m_246336_(
                    sale[0] == 8L
                            && fishSold + oreSold == 8
                            && sale[1] == fishSold * fishWorth + oreSold * oreWorth
                            && goods.m_18947_(Items.f_41829_) == 10
                            && same[0] == sale[0] && same[1] == sale[1]
                            && twin.m_18947_(fish) == goods.m_18947_(fish)
                            && twin.m_18947_(ore) == goods.m_18947_(ore),
                    "a day's sale of 8 among 30 fish, an ore and bedrock: " + sale[0] + " pieces worth "
                            + sale[1] + " - " + fishSold + " fish, " + oreSold + " ore, "
                            + goods.m_18947_(Items.f_41829_) + " bedrock left; the same day again "
                            + same[0] + " worth " + same[1]);
        }

        // Never or always selling the single ore in 40 seeded days would mean the draw does not
        // reach every sellable piece.
        helper.m_246336_(oreSales > 0 && oreSales < 40,
                "the one ore among thirty fish was sold on " + oreSales
                        + " days of 40: every piece is not drawn alike");

        /*
         * Lapis sold off a stall is held under what the base mod's traders ask
         * for it, at least 360 for eighteen.
         */
        ItemStack lapis = new ItemStack(Items.f_42534_, 18);
        long lapisWorth = HallStalls.GOODS.worth(level, lapis);
        SimpleContainer blue = new SimpleContainer(27);
        blue.m_6836_(0, lapis.m_41777_());

        // The whole 18 sell in one day, since the rate passed in is 18.
        long[] blues = HallStalls.sellDay(level, blue, 18, RandomSource.m_216335_(3L));

        // One lapis and one fish: only the lapis is held under its ceiling; a fish has none.
        SimpleContainer mixed = new SimpleContainer(27);
        mixed.m_6836_(0, new ItemStack(Items.f_42534_, 1));
        mixed.m_6836_(1, new ItemStack(fish, 1));

        long[] both = HallStalls.sellDay(level, mixed, 18, RandomSource.m_216335_(3L));

        // Unbounded, eighteen lapis would bring a Merchant of 50 at least 360. They are paid 9×38
        // = 342, so the cap applies per item. At level 0 the plain price is already under 360 and
        // passes untouched. In the mixed stall only the lapis is capped; the fish's ceiling is
        // Long.MAX_VALUE.
        helper.m_246336_(
                lapisWorth > 0L
                        && blues[0] == 18L
                        && HallStalls.fetch(blues[1], 50) >= 360L
                        && HallStalls.paid(blues, 50) == 9L * 38L
                        && HallStalls.paid(blues, 0) == HallStalls.fetch(18L * lapisWorth, 0)
                        && HallStalls.paid(blues, 0) < 360L
                        && both[0] == 2L
                        && HallStalls.paid(both, 50)
                        == HallStalls.fetch(fishWorth, 50)
                                + Math.min(HallStalls.fetch(lapisWorth, 50), HallStalls.ceiling(lapis))
                        && HallStalls.ceiling(new ItemStack(fish)) == Long.MAX_VALUE,
                "eighteen lapis worth " + lapisWorth + " each fetch a Merchant of 50 " + HallStalls.paid(blues, 50)
                        + " off his stall, where the base mod's traders ask 360"
                        + " at the least; one of none " + HallStalls.paid(blues, 0));

        // Sea King meat is held under the base mod's traders' price of 1999.
        Item meat = ForgeRegistries.ITEMS.getValue(SeaKingPrice.MMNM_MEAT);
        helper.m_246336_(
                meat != null
                        && HallStalls.ceiling(new ItemStack(meat)) == 1999L
                        && HallStalls.fetch(HallStalls.GOODS.worth(level, new ItemStack(meat)), 50)
                        <= HallStalls.ceiling(new ItemStack(meat)),
                "Sea King meat is not held under the base mod's traders' price on a stall");

        SimpleContainer few = new SimpleContainer(27);
        few.m_6836_(2, new ItemStack(fish, 3));
        few.m_6836_(3, new ItemStack(Items.f_41829_, 4));   // that no one pays for
        long[] all = HallStalls.sellDay(level, few, 8, RandomSource.m_216335_(1L));
        long[] none = HallStalls.sellDay(level, few, 8, RandomSource.m_216335_(2L));
        // Three fish at 8 a day sell out at once and leave their square empty; the bedrock stays.
        // The second day finds nothing to sell and returns zeros.
        helper.m_246336_(
                all[0] == 3L
                        && all[1] == 3L * fishWorth
                        && few.m_8020_(2).m_41619_()
                        && few.m_18947_(Items.f_41829_) == 4
                        && none[0] == 0L
                        && none[1] == 0L,
                "a stall with three pieces sells " + all[0] + " worth " + all[1] + ", then " + none[0]);

        // 6) Every answer to a payment has its line.
        JsonObject lang = TestSupport.lang();
        for (HallStalls.Lease lease : HallStalls.Lease.values()) {
            // LET has its own key; every other answer reads under failed.
            String key = "inocruise.stall." + (lease == HallStalls.Lease.LET ? "let" : "failed." + lease.name().toLowerCase(Locale.ROOT));
            helper.m_246336_(lang.has(key), "no text for " + key);
        }

        // The words of a stall's own window, every one of them.
        for (String key : List.of("title", "days", "day", "unlet", "pace", "pace.note", "offer",
                "offer.note", "merchants_only", "stock", "stock.note", "rent", "renew", "collect",
                "sold", "collected", "failed.nothing", "failed.full", "merchants")) {
            helper.m_246336_(lang.has("inocruise.stall." + key), "no text for the stall's " + key);
        }

        /*
         * The clerk has a name and his lines, keeps his look when followed by a
         * newcomer, and is never among the looks an adult is born to.
         */
        for (int i = 0; i < 3; i++) {
            helper.m_246336_(lang.has("inocruise.civilian.clerk." + i), "the clerk has no line " + i);
        }

        helper.m_246336_(
                lang.has("entity.inocruise.civilian.clerk")
                        && VillageNewcomers.keepsLook(CivilianEntity.Look.CLERK)
                        && !CivilianEntity.Look.ADULTS.contains(CivilianEntity.Look.CLERK),
                "a clerk has no name, is not followed by one, or is born to chance");

        helper.m_177412_();
    }

    /**
     * A stall takes goods only while let, sells only the days its lease
     * covers and at the level it was left at, runs on when paid again, and is
     * swept away once empty with its lease over.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aLeaseBoundsWhatAStallSells(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Stalls are keyed by this chunk key and the player's UUID.
        long town = ChunkPos.m_45589_(31669, 3);
        long clock = level.m_46468_();
        CruiseClock calendar = CruiseClock.of(level.m_7654_());
        long added = calendar.offset();
        long read = calendar.last();
        long day = 40L;
        HallStalls stalls = HallStalls.of(level);

        ServerPlayer merchant = tenant(level, "stall-lease", 10000L);
        ServerPlayer gone = tenant(level, "stall-gone", 10000L);

        // World time and the addon's calendar are saved first and restored in the finally block,
        // so other tests see the clock as before.
        try {
            // The calendar is zeroed so the stall's day count follows the world time set below.
            calendar.restore(0L, 0L);
            level.m_8615_(day * DAY + 3000L); // mid-morning

            Item fish = VillageOrders.pick(RandomSource.m_216335_(658L), level, VillageOrders.Trade.FISHER).item();

            // — A stall that is not let takes nothing, by a click or by a number key.
            UUID who = merchant.m_20148_();
            StallMenu menu = new StallMenu(1, merchant.m_150109_(), null, town);
            // Peeking returns a record even before any rent is paid.
            HallStalls.Stall stall = stalls.peek(town, who);

            menu.m_142503_(new ItemStack(fish, 8));
            menu.m_150399_(0, 0, ClickType.PICKUP, merchant); // a click
            merchant.m_150109_().m_6836_(4, new ItemStack(fish, 3));
            menu.m_150399_(1, 4, ClickType.SWAP, merchant); // a number key

            helper.m_246336_(stall != null
                            && stall.goods().m_7983_()
                            && menu.m_142621_().m_41613_() == 8
                            && merchant.m_150109_().m_8020_(4).m_41613_() == 3,
                    "a stall that is not let took " + stall.goods().m_18947_(fish) + " fish by a click or a number key");

            // — Once paid, a window opened on it shows the week before its first tick.
            HallStalls.Lease let = stalls.pay(merchant, town);
            // A new window reads the lease straight away: 7 days before any settling.
            StallMenu opened = new StallMenu(2, merchant.m_150109_(), null, town);
            helper.m_246336_(let == HallStalls.Lease.LET
                            && opened.getDaysLeft() == 7
                            && opened.isMerchant()
                            && opened.mayPay()
                            && opened.getRate() == HallStalls.rate(stall.level()),
                    "a window opened on a let stall says, before its first tick: "
                            + opened.getDaysLeft() + " days, a Merchant " + opened.isMerchant()
                            + ", " + opened.getRate() + " a day");

            // The stall is let, so closing this window keeps it.
            opened.m_6877_(merchant);

            // — Let, its squares take the fish but not the bedrock.
            menu.m_150399_(0, 0, ClickType.PICKUP, merchant);           // the fish
            menu.m_150399_(1, 4, ClickType.SWAP, merchant);
            menu.m_142503_(new ItemStack(Items.f_41829_, 2));
            menu.m_150399_(2, 0, ClickType.PICKUP, merchant);           // bedrock
            merchant.m_150109_().m_6836_(5, new ItemStack(Items.f_41829_, 2));
            menu.m_150399_(3, 5, ClickType.SWAP, merchant);             // bedrock again

            // 8 from the cursor plus 3 from the swap make 11. Both bedrock attempts are refused
            // and stay where they were.
            helper.m_246336_(stall.goods().m_18947_(fish) == 11
                            && stall.goods().m_18947_(Items.f_41829_) == 0
                            && menu.m_142621_().m_150930_(Items.f_41829_)
                            && merchant.m_150109_().m_8020_(5).m_150930_(Items.f_41829_),
                    "a let stall's squares hold " + stall.goods().m_18947_(fish) + " fish of 11 and "
                            + stall.goods().m_18947_(Items.f_41829_)
                            + " bedrock");
            // Cursor and inventory are emptied so later counts start clean.
            menu.m_142503_(net.minecraft.world.item.ItemStack.f_41583_);
            merchant.m_150109_().m_6211_();

            // — Three full stacks laid, then ten days away on a week's lease, and back at level 50.
            for (int slot = 0; slot < 3; slot++) {
                stall.goods().m_6836_(slot, new ItemStack(fish, 64));
            }

            int wasAtLevel0 = stall.level();
            int wasRate = HallStalls.rate(wasAtLevel0);
            long wasWorth = HallStalls.GOODS.worth(level, new ItemStack(fish));

            level.m_8615_((day + 10L) * 24000L + 100L);
            AkumaProfessions.setLevel(merchant, CruiseProfessions.MERCHANT.get(), 50);

            // This call on the window settles the days that have passed.
            menu.m_38946_();

            // The week was sold at the level the stall was left at, not at the one he came back with.
            int week = 192 - stall.goods().m_18947_(fish);

            helper.m_246336_(wasAtLevel0 < 5
                            && week == 7 * wasRate
                            && stall.takings() == 7L * HallStalls.fetch(wasRate * wasWorth, wasAtLevel0)
                            && stall.level() == 50
                            && menu.getRate() == 18,
                    "ten days away on a week's lease, left at level " + wasAtLevel0 + " (" + wasRate
                            + " a day) and back at 50: " + week + " pieces sold for "
                            + stall.takings() + ", where " + (7 * wasRate) + " for "
                            + (7L * HallStalls.fetch(wasRate * wasWorth, wasAtLevel0))
                            + " were his; now level " + stall.level());

            // — Paid again after the lease ended: nothing is sold at once, a day's rate the
            // day after, and the new week runs from the day it was paid.
            level.m_8615_((day + 12L) * 24000L + 100L);

            int left = stall.goods().m_18947_(fish);
            // Measured around the payment, to show paying sells nothing itself.
            HallStalls.Lease again = stalls.pay(merchant, town);
            int atOnce = left - stall.goods().m_18947_(fish);

            level.m_8615_((day + 13L) * 24000L + 100L);
            int next = stalls.settle(level, town, who);

            helper.m_246336_(again == HallStalls.Lease.LET
                            && atOnce == 0
                            && next == HallStalls.rate(stall.level())
                            && stall.paidUntil() == day + 12L + 7L,
                    "a stall taken again five days after its lease ended: " + atOnce
                            + " pieces sold at once, " + next + " the day after");

            // — An empty stall whose lease is over is swept away; one with goods on it stays.
            stalls.pay(gone, town);

            // The second tenant paid on day 53, to day 60. On day 67 his empty stall is past its
            // lease and goes. The merchant's still holds fish and must stay the same object.
            level.m_8615_((day + 13L + 14L) * 24000L + 100L);

            // Read before the sweep, so its absence afterwards is the sweep's doing.
            boolean kept = stalls.peek(town, gone.m_20148_()) != null;
            stalls.sweep(level);

            helper.m_246336_(kept
                            && stalls.peek(town, gone.m_20148_()) == null
                            && stalls.peek(town, who) == stall,
                    "an empty stall whose lease is over is kept for ever, or one with goods on it is swept away");

            menu.m_6877_(merchant);
        } finally {
            level.m_8615_(clock);
            calendar.restore(added, read);
            stalls.forgetTown(town);
        }

        helper.m_246336_(level.m_46468_() == clock && calendar.offset() == added,
                "the world's clock or the addon's is not put back");
        helper.m_177412_();
    }

    /**
     * A merchant's stall in a market hall written into the test's chunk: the
     * hall's clerk, the first week's rent, goods laid out and sold day after
     * day, the takings fetched, a lease taken again, a man too poor to pay, a
     * town closed to him after a crime and opened again, a save and load, and
     * the world's clock set back.
     */
    @GameTest(m_177046_ = FLOOR)
    public static void aMerchantsStallSellsDayAfterDay(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos corner = helper.m_177449_(new BlockPos(0, 240, 0));
        ChunkPos centre = new ChunkPos(corner);
        BlockPos origin = new BlockPos(centre.m_45604_(), corner.m_123342_(), centre.m_45605_());
        Structure village = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(KnownVillages.STRUCTURE);
        ChunkAccess home = level.m_6325_(centre.f_45578_, centre.f_45579_);
        Map<Structure, StructureStart> starts = new HashMap<>(home.m_6633_());
        Map<Structure, LongSet> references = new HashMap<>(home.m_62769_());
        // The chunk must not already hold a village reference. The finally block puts back copies
        // of its starts and references.
        helper.m_246336_(village != null && !references.containsKey(village), "the test's own chunk is a village's already");
        VillageBuildingPiece hall = new VillageBuildingPiece(level.m_215082_(), VillagePiece.MARKET_HALL, origin,
                Rotation.NONE, false, VillagePlaces.NONE, VillageLook.PLAINS);

        long town = centre.m_45588_();
        long clock = level.m_46468_();
        CruiseClock calendar = CruiseClock.of(level.m_7654_());
        long added = calendar.offset();
        long read = calendar.last();
        long day = 40L;

        HallStalls stalls = HallStalls.of(level);
        VillageHolds holds = VillageHolds.of(level);
        VillageCrimes crimes = VillageCrimes.of(level);
        CivilianEntity clerk = CruiseEntities.CIVILIAN.get().m_20615_(level);
        CivilianEntity customer = CruiseEntities.CIVILIAN.get().m_20615_(level);
        ServerPlayer merchant = tenant(level, "stall-merchant", 5000L);
        ServerPlayer poor = tenant(level, "stall-poor", 1999L);

        try {
            // The hall is written into the chunk as a village start that references its own chunk.
            // That makes its posts resolve to this building.
            home.m_213792_(village, new StructureStart(village, centre, 0, new PiecesContainer(List.of(hall))));
            // Without this reference, the check on the clerk's post would find no building.
            home.m_213843_(village, centre.m_45588_());

            calendar.restore(0L, 0L);
            level.m_8615_(day * DAY + 3000L);

            // — The hall has one clerk's post by the way in and two posts for other people.
            List<BlockPos> way = hall.posts("clerk");
            List<BlockPos> others = hall.posts("civilian");
            // A clerk's post plus two other posts make the hall's three inhabitants.
            helper.m_246336_(way.size() == 1
                            && others.size() == 2
                            && hall.inhabitants() == 3
                            && centre.equals(new ChunkPos(way.get(0)))
                            && KnownVillages.buildingHolding(level, way.get(0)) == hall,
                    "the hall has its clerk at " + way + ", " + others.size() + " other people");

            /*
             * Whoever settled at the clerk's post becomes the clerk, once, keeping
             * the village's dress; someone settled at another post does not.
             */
            clerk.setLook(CivilianEntity.Look.TOWNSWOMAN, VillageLook.DESERT);
            clerk.settle(way.get(0));
            customer.setLook(CivilianEntity.Look.FARMER, VillageLook.DESERT);
            customer.settle(others.get(0));

            // Taking the clerk's place succeeds once only, keeps the desert dress and sets work to
            // the post. A civilian at another post never becomes clerk.
            helper.m_246336_(clerk.takeHisPlace()
                            && clerk.isClerk()
                            && clerk.dress() == VillageLook.DESERT
                            && way.get(0).equals(clerk.work())
                            && clerk.getCurrentTexture().equals(CivilianEntity.Look.CLERK.texture(VillageLook.DESERT))
                            && !clerk.takeHisPlace()
                            && !customer.takeHisPlace()
                            && !customer.isClerk(),
                    "of an old hall's people: the one by the way in is a " + clerk.look() + " dressed "
                            + clerk.dress() + ", the other a " + customer.look());
            clerk.m_7678_(way.get(0).m_123341_() + 0.5, way.get(0).m_123342_(), way.get(0).m_123343_() + 0.5, 0.0F, 0.0F);
            customer.m_7678_(others.get(0).m_123341_() + 0.5, others.get(0).m_123342_(), others.get(0).m_123343_() + 0.5, 0.0F, 0.0F);
            clerk.m_21557_(true);
            customer.m_21557_(true);
            level.m_7967_(clerk);
            level.m_7967_(customer);
            for (ServerPlayer player : new ServerPlayer[]{merchant, poor}) {
                player.m_6034_(clerk.m_20185_() + 2.0, clerk.m_20186_(), clerk.m_20189_());
            }

            Item fish = VillageOrders.pick(RandomSource.m_216335_(658L), level, VillageOrders.Trade.FISHER).item();
            long worth = HallStalls.GOODS.worth(level, new ItemStack(fish));
            UUID who = merchant.m_20148_();
            // Forty fish are laid in one square later on, so the fish must stack to forty.
            helper.m_246336_(worth > 0L && new ItemStack(fish).m_41741_() >= 40,
                    "the test's fish is worth " + worth + " and stacks to " + new ItemStack(fish).m_41741_());

            // — Before the first rent: no days, nothing taken.
            StallMenu menu = new StallMenu(1, merchant.m_150109_(), clerk, town);
            menu.m_38946_();

            HallStalls.Stall stall = stalls.peek(town, who);
            // Before rent: the window shows the stall's own container, no days and no takings.
            // Goods are refused, though payment is allowed.
            helper.m_246336_(stall != null
                            && menu.getGoods() == stall.goods()
                            && menu.getDaysLeft() == 0
                            && menu.isMerchant()
                            && menu.mayPay()
                            && menu.getTakings() == 0L
                            && !menu.takes(new ItemStack(fish))
                            && menu.m_6875_(merchant),
                    "a stall not let yet: " + menu.getDaysLeft() + " days, may pay " + menu.mayPay()
                            + ", takes a fish " + menu.takes(new ItemStack(fish)));

            // — A hold on the town: part of the rent goes to the holders' coffer.
            holds.put(town, new VillageHolds.Hold("revolutionaries", UUID.randomUUID(), 0L, 0L,
                    VillageHolds.Rule.TRUST, 60, 0L));

            // 1) Pays the first week.
            boolean paid = menu.m_6366_(merchant, 0);
            menu.m_38946_();
            // 5000 less a week's rent of 2000 leaves 3000. With the hold in place the holders'
            // coffer receives 100.
            helper.m_246336_(paid
                            && belly(merchant) == 3000L
                            && stall.paidUntil() == day + 7L
                            && menu.getDaysLeft() == 7
                            && menu.mayPay()
                            && holds.hold(town).coffer() == Math.round(100.0)
                            && menu.takes(new ItemStack(fish))
                            && !menu.takes(new ItemStack(Items.f_41829_)),
                    "a week paid: " + belly(merchant) + " Belly left, let until day " + stall.paidUntil()
                            + " (" + menu.getDaysLeft() + " days), the holders' coffer "
                            + holds.hold(town).coffer() + ", takes a fish " + menu.takes(new ItemStack(fish))
                            + ", bedrock " + menu.takes(new ItemStack(Items.f_41829_)));

            // 2) Lays his goods out by shift-click; only the goods are taken.
            merchant.m_150109_().m_36054_(new ItemStack(fish, 30));
            merchant.m_150109_().m_36054_(new ItemStack(Items.f_41829_, 5));

            // Only the fish moves; the bedrock stays in his inventory.
            menu.m_7648_(merchant, squareOf(menu, fish));
            menu.m_7648_(merchant, squareOf(menu, Items.f_41829_));

            helper.m_246336_(stall.goods().m_18947_(fish) == 30
                            && merchant.m_150109_().m_18947_(fish) == 0
                            && stall.goods().m_18947_(Items.f_41829_) == 0
                            && merchant.m_150109_().m_18947_(Items.f_41829_) == 5,
                    "laid on the stall: " + stall.goods().m_18947_(fish) + " fish, "
                            + stall.goods().m_18947_(Items.f_41829_) + " bedrock");

            merchant.m_150109_().m_6211_();

            // 3) The clock has not moved; nothing is sold yet.
            menu.m_38946_();
            helper.m_246336_(stall.goods().m_18947_(fish) == 30 && menu.getTakings() == 0L,
                    "a stall sells before its day is over");

            // 4) A day later, a day's rate is sold at the stall's price.
            level.m_8615_((day + 1L) * DAY + 100L);

            int level1 = stall.level();
            int rate1 = HallStalls.rate(level1);
            menu.m_38946_();

            long first = HallStalls.fetch((long) rate1 * worth, level1);
            // The sale is priced above the fish's plain worth. The coffer is unchanged, since only
            // rent fed it.
            helper.m_246336_(stall.goods().m_18947_(fish) == 30 - rate1
                            && stall.takings() == first
                            && first > rate1 * worth           // the trade is fetched at a profit
                            && menu.getTakings() == first
                            && menu.getSold() == rate1
                            && menu.getRate() == rate1
                            && menu.getDaysLeft() == 6
                            && menu.getPrice() == Math.round(HallStalls.priceFactor(level1) * 100.0)
                            && menu.getStock() == HallStalls.fetch((30L - rate1) * worth, level1)
                            && holds.hold(town).coffer() == Math.round(100.0),
                    "a day's sale by a Merchant of level " + level1 + ": " + stall.goods().m_18947_(fish)
                            + " fish left of 30, takings " + stall.takings() + " for " + first
                            + " (their worth " + (rate1 * worth) + "); the window says " + menu.getTakings()
                            + " for " + menu.getSold() + " pieces, " + menu.getRate() + " a day at "
                            + menu.getPrice() + ", " + menu.getDaysLeft() + " days left, stock "
                            + menu.getStock());

            // 5) The same day settled again sells nothing more.
            menu.m_38946_();
            helper.m_246336_(stall.takings() == first && stall.goods().m_18947_(fish) == 30 - rate1,
                    "a day is sold twice");

            // 6) The takings are fetched and bring Merchant XP, unless he has already
            // risen past the level the day was sold at.
            holds.forget(town);
            long xp = AkumaProfessions.getXp(merchant, CruiseProfessions.MERCHANT.get());
            boolean fetched = menu.m_6366_(merchant, 1);
            long learnt = AkumaProfessions.getXp(merchant, CruiseProfessions.MERCHANT.get()) - xp;

            // XP may be nothing if he has already passed the level the day sold at.
            helper.m_246336_(fetched
                            && belly(merchant) == 3000L + first
                            && stall.takings() == 0L
                            && stall.sold() == 0
                            && (learnt > 0L || AuctionRules.merchant(merchant) > level1),
                    "the takings fetched: " + belly(merchant) + " Belly, " + stall.takings()
                            + " left on the stall, " + learnt + " Merchant XP");

            // Fetching again pays nothing more.
            menu.m_6366_(merchant, 1);
            helper.m_246336_(belly(merchant) == 3000L + first,
                    "takings are fetched twice");

            // 7) Ten days later: the rest of the pile sold out within the lease's days.
            level.m_8615_((day + 10L) * DAY + 100L);

            int level2 = stall.level();
            int rate2 = HallStalls.rate(level2);
            int lying = 30 - rate1;
            long week = 0L;
            for (int n = 1; n < 7 && lying > 0; n++) {
                int sold = Math.min(rate2, lying);
                lying -= sold;
                week += HallStalls.fetch((long) sold * worth, level2);
            }
            menu.m_38946_();

            // 22 fish at eight or more a day are gone within three days, so lying must reach zero.
            helper.m_246336_(lying == 0
                            && stall.goods().m_7983_()
                            && stall.takings() == week
                            && menu.getDaysLeft() == 0
                            && !menu.takes(new ItemStack(fish))
                            && menu.mayPay(),
                    "back after ten days: " + stall.goods().m_18947_(fish) + " fish left, takings "
                            + stall.takings() + " for " + week + ", " + menu.getDaysLeft() + " days left");

            // 8) Goods on a stall out of lease do not sell, and come back by a shift-click.
            stall.goods().m_6836_(3, new ItemStack(fish, 5));
            level.m_8615_((day + 12L) * DAY + 100L);
            menu.m_38946_();
            helper.m_246336_(stall.goods().m_18947_(fish) == 5 && stall.takings() == week,
                    "a stall that is not let sells: " + stall.goods().m_18947_(fish) + " left of 5");

            // Shift-clicking stall square 3 hands them back to his inventory.
            menu.m_7648_(merchant, 3);
            helper.m_246336_(stall.goods().m_7983_()
                            && merchant.m_150109_().m_18947_(fish) == 5,
                    "what was left on a stall given back is not handed back: " + merchant.m_150109_().m_18947_(fish) + " of 5");
            merchant.m_150109_().m_6211_();

            // 9) Taken again for two weeks ahead: a third payment is too early, and the
            // goods and takings on the stall stay as they are.
            long today = day + 12L;
            AkumaCurrency.give(merchant, Currency.BELLY, 10000L);
            long purse = belly(merchant);
            HallStalls.Lease again = stalls.pay(merchant, town);
            // Laid between payments to show that paying leaves goods and takings alone.
            stall.goods().m_6836_(0, new ItemStack(fish, 40));
            HallStalls.Lease ahead = stalls.pay(merchant, town);
            HallStalls.Lease third = stalls.pay(merchant, town);

            helper.m_246336_(again == HallStalls.Lease.LET
                            && ahead == HallStalls.Lease.LET
                            && third == HallStalls.Lease.EARLY
                            && stall.paidUntil() == today + 14L
                            && belly(merchant) == purse - 4000L
                            && stall.goods().m_18947_(fish) == 40
                            && stall.takings() == week,
                    "a stall taken again: " + again + ", " + ahead + ", " + third + "; let until day "
                            + stall.paidUntil() + " from day " + today + ", " + (purse - belly(merchant))
                            + " Belly paid, " + stall.goods().m_18947_(fish) + " fish of 40");

            // 10) A man one Belly short cannot pay, and the stall opened for him is
            // forgotten when his window shuts.
            StallMenu looked = new StallMenu(2, poor.m_150109_(), clerk, town);
            boolean clicked = looked.m_6366_(poor, 0);
            looked.m_38946_();
            boolean made = stalls.peek(town, poor.m_20148_()) != null;
            looked.m_6877_(poor);

            helper.m_246336_(clicked
                            && belly(poor) == 1999L
                            && looked.getDaysLeft() == 0
                            && made
                            && stalls.peek(town, poor.m_20148_()) == null
                            && stalls.pay(poor, town) == HallStalls.Lease.POOR,
                    "a man one Belly short: " + belly(poor) + " Belly, " + looked.getDaysLeft() + " days");
            // Clears his record for the town on today's day.
            stalls.tidy(town, poor.m_20148_(), today);

            /*
             * 11) Striking a townsman closes the town to him and his stall with it;
             * the two days before are still sold, and the closed town neither lets,
             * pays out nor opens his window.
             */
            level.m_8615_((today + 2L) * DAY + 100L);

            int level3 = stall.level();
            int rate3 = HallStalls.rate(level3);
            long owed = 2L * HallStalls.fetch((long) rate3 * worth, level3);
            // Striking the customer is the crime that closes the town to the merchant.
            VillageCrimes.struck(merchant, customer, false);

            long until = crimes.refusedUntil(town, who);
            helper.m_246336_(until > CruiseClock.time(level)
                            && stall.closedUntil() == until
                            && stall.takings() == week + owed
                            && stall.goods().m_18947_(fish) == 40 - 2 * rate3,
                    "the town closed until " + until + ", the stall until " + stall.closedUntil()
                            + "; the two days before were sold " + (stall.takings() - week) + " for " + owed);

            purse = belly(merchant);
            // While the town refuses him, the window fails its check on him, paying returns
            // CLOSED, collecting pays 0 and the collect button does nothing. His purse must not
            // move.
            helper.m_246336_(!menu.m_6875_(merchant)
                            && stalls.pay(merchant, town) == HallStalls.Lease.CLOSED
                            && stalls.collect(merchant, town) == 0L
                            && !menu.m_6366_(merchant, 1)
                            && belly(merchant) == purse,
                    "a town closed to him still deals with him at its hall");

            // 12) The day after the refusal ends the town opens again and the stall sells.
            long reopened = Math.floorDiv(until, DAY) + 1L;
            level.m_8615_(reopened * DAY + 200L);
            int left2 = 40 - 2 * rate3;
            int sold2 = Math.min(HallStalls.rate(stall.level()), left2);

            long after = HallStalls.fetch((long) sold2 * worth, stall.level());
            // Settling the day directly returns the pieces sold.
            int pieces = stalls.settle(level, town, who);

            helper.m_246336_(reopened == today + 4L
                            && pieces == sold2
                            && stall.takings() == week + owed + after
                            && stall.goods().m_18947_(fish) == left2 - sold2
                            && !crimes.refuses(town, who, CruiseClock.time(level))
                            && menu.m_6875_(merchant),
                    "open again on day " + reopened + " (closed on day " + (today + 2L) + "): " + pieces
                            + " pieces sold for " + sold2 + ", takings " + (stall.takings() - week - owed) + " for " + after);

            // 13) Saved and loaded, the stall is as it was and does not sell the same day again.
            HallStalls back = HallStalls.load(stalls.m_7176_(new CompoundTag()));
            HallStalls.Stall kept = back.peek(town, who);

            helper.m_246336_(kept != null
                            && kept.paidUntil() == stall.paidUntil()
                            && kept.takings() == stall.takings()
                            && kept.sold() == stall.sold()
                            && kept.level() == stall.level()
                            && kept.closedUntil() == stall.closedUntil()
                            && kept.goods().m_18947_(fish) == stall.goods().m_18947_(fish)
                            && kept.goods().m_8020_(0).m_41613_() == stall.goods().m_8020_(0).m_41613_()
                            && back.settle(level, town, who) == 0
                            && !back.m_77764_(),
                    "a stall is not brought back from a save as it was");

            menu.m_6877_(merchant);
            // A let stall outlives its window, unlike the poor man's unlet one.
            helper.m_246336_(stalls.peek(town, who) == stall, "a stall that is let is forgotten when its window shuts");

            /*
             * 14) The world's clock set back to its third day: the stall goes by the
             * addon's calendar, so the same day sells nothing and the next day sells
             * one day's rate, with the lease's length kept.
             */
            long had = stall.paidUntil() - reopened;
            int lay = stall.goods().m_18947_(fish);
            long taken = stall.takings();

            // The world clock is now near its day three. The stall's day comes from the addon's
            // calendar, which stays at 56, so nothing sells. At the world's day four the calendar
            // says 57 and one day's rate sells, with 9 days left.
            level.m_8615_(72_500L); // day three
            // Settles on the calendar's day 56 again.
            int none = stalls.settle(level, town, who);
            long sameDay = VillageOrders.today(level);

            level.m_8615_(96_500L); // day four
            // The next calendar day: one rate, capped by what lies on the stall.
            int next = stalls.settle(level, town, who);

            helper.m_246336_(had == 10L
                            && none == 0
                            && sameDay == reopened
                            && VillageOrders.today(level) == reopened + 1L
                            && stall.paidUntil() == reopened + had
                            && stall.daysLeft(VillageOrders.today(level)) == had - 1L
                            && next == Math.min(HallStalls.rate(stall.level()), lay)
                            && stall.takings() == taken + HallStalls.fetch((long) next * worth, stall.level()),
                    "the world's clock set back from day " + reopened + " to its third: it is day " + sameDay
                            + " for the stall, whose lease had " + had + " days and ends on day "
                            + stall.paidUntil() + "; " + none + " pieces sold at once, " + next
                            + " the day after of " + lay);
        } finally {
            // Entities, chunk structures, clock, calendar, hold and stalls are undone even when a
            // check fails.
            clerk.m_146870_();
            customer.m_146870_();
            home.m_8040_(starts);
            home.m_62737_(references);
            level.m_8615_(clock);
            calendar.restore(added, read);
            holds.forget(town);
            stalls.forgetTown(town);
        }

        // The corner must resolve to no building once the chunk's own starts and references are
        // back.
        helper.m_246336_(KnownVillages.buildingHolding(level, corner) == null
                        && level.m_46468_() == clock
                        && calendar.offset() == added,
                "the test's hall is still written in its chunk, or its day in the world");

        helper.m_177412_();
    }

}
