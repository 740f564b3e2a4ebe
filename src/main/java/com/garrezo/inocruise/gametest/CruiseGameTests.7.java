package com.garrezo.inocruise.gametest;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.cooking.DishQuality;
import com.garrezo.inocruise.economy.MerchantTalents;
import com.garrezo.inocruise.economy.auction.AuctionActions;
import com.garrezo.inocruise.economy.auction.AuctionCategory;
import com.garrezo.inocruise.economy.auction.AuctionHouse;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.init.CruiseRecipes;
import com.garrezo.inocruise.util.CruiseConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;

/**
 * The mod's mechanics, played out in the real game engine.
 *
 * <p>Each test is a few lines of plain Java that builds the situation, acts, and checks.
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class CruiseGameTests {

    /**
     * The Auction House trades what is brought to it: a lot is taxed when it goes up and paid to
     * the seller when it sells, the cheapest lot of each kind sells first and only once, the lots
     * of 1 and of 16 are their own markets, an unsold lot comes back rather than vanishing, and
     * the house outlives a save.
     */
    @GameTest(m_177046_ = "empty")
    public static void theAuctionHouseSellsTheCheapestLotOnce(GameTestHelper helper) {
        var house = new AuctionHouse();
        long now = 1_000_000L;

        var seller = player(helper);
        var rival = player(helper);
        var buyer = player(helper);
        AkumaCurrency.give(seller, Currency.BELLY, 10_000L);
        AkumaCurrency.give(rival, Currency.BELLY, 10_000L);
        AkumaCurrency.give(buyer, Currency.BELLY, 100_000L);

        // A lot is taken out of the stack the moment it goes up, and it costs the listing fee.
        var marble = new ItemStack(CruiseItems.MARBLE.get(), 64);
        long before = AkumaCurrency.get(seller, Currency.BELLY);
        // The listing fee is charged on the asking price, so the seller's balance is checked
        // against a fee on 500, not on anything sold.
        helper.m_246336_(house.list(seller, marble, 16, 500L, now) == AuctionHouse.Result.OK,
                "a lot of 16 marble could not be listed");
        // Listing takes the lot out of the given stack in place, so 64 marble become 48 and later
        // listings draw on the same stack.
        helper.m_246336_(marble.m_41613_() == 48,
                "listing a lot of 16 left " + marble.m_41613_() + " of 64");

        // The expected fee is worked out from the same configured tax the house reads, so the
        // check holds whatever the tax is set to.
        long fee = AuctionHouse.fee(500L, ((Double) CruiseConfig.AUCTION_TAX.get()).doubleValue());
        helper.m_246336_(AkumaCurrency.get(seller, Currency.BELLY) == before - fee,
                "listing at 500 cost " + (before - AkumaCurrency.get(seller, Currency.BELLY))
                        + ", not the fee " + fee);

        // Only bulk goes in: a lot of 5, and a lot of anything that is not bulk, are turned away.
        helper.m_246336_(house.list(seller, marble, 5, 100L, now) == AuctionHouse.Result.BAD_LOT
                        && house.list(seller,
                                    new ItemStack(Items.f_42383_), 16, 100L, now)
                                == AuctionHouse.Result.BAD_LOT,
                "a lot of 5, or a lot of 16 swords, was accepted");

        // A second seller asks for marble by the lot of 16 and by the lot of 1; lots of different
        // sizes do not compete.
        var rivalMarble = new ItemStack(CruiseItems.MARBLE.get(), 32);
        // The rival's 32 marble give one lot of 16 and then a lot of 1 from the remaining 16.
        house.list(rival, rivalMarble, 16, 400L, now);
        house.list(rival, rivalMarble, 1, 30L, now);

        // Offers are grouped by kind and lot size. The seller's 500 and the rival's 400 make one
        // lot-of-16 offer with 2 available, whose cheapest is 400.
        var offers = house.offers(AuctionCategory.ALL, now);
        var sixteen = offers.stream()
                .filter(offer -> offer.cheapest().lot() == 16).findFirst().orElse(null);
        helper.m_246336_(sixteen != null
                        && sixteen.cheapest().price() == 400L
                        && sixteen.available() == 2,
                "the lot of 16 shown is "
                        + (sixteen == null ? "none"
                                : sixteen.cheapest().price() + " of " + sixteen.available()));
        helper.m_246336_(offers.stream()
                        .anyMatch(offer -> offer.cheapest().lot() == 1
                                && offer.cheapest().price() == 30L),
                "the lot of 1 is not shown apart from the lots of 16");
        // This has to run before any sand is listed, while every offer is still marble.
        helper.m_246336_(offers.stream()
                        .allMatch(offer -> offer.cheapest().category() == AuctionCategory.MINERALS),
                "marble is not filed under minerals");

        // The cheapest lot of 16 sells, and only once.
        long id = sixteen.cheapest().id();
        long buyerBefore = AkumaCurrency.get(buyer, Currency.BELLY);
        // The buyer passes the price he saw; the sale goes through only if it still matches the
        // lot's price.
        helper.m_246336_(house.buy(buyer, id, 400L, now) == AuctionHouse.Result.OK,
                "the cheapest lot could not be bought");
        helper.m_246336_(AkumaCurrency.get(buyer, Currency.BELLY) == buyerBefore - 400L
                        && buyer.m_150109_().m_18947_(CruiseItems.MARBLE.get()) == 16,
                "the buyer paid " + (buyerBefore - AkumaCurrency.get(buyer, Currency.BELLY))
                        + " and holds "
                        + buyer.m_150109_().m_18947_(CruiseItems.MARBLE.get()) + " marble");
        // Buying the same id a second time must report GONE rather than sell it again.
        helper.m_246336_(house.buy(buyer, id, 400L, now) == AuctionHouse.Result.GONE,
                "the same lot was sold twice");

        // The lot of 16 left at 500 cannot be bought for what the screen promised.
        long dearer = house.offers(AuctionCategory.ALL, now).stream()
                .filter(offer -> offer.cheapest().lot() == 16).findFirst().orElseThrow()
                .cheapest().id();
        // With the 400 lot gone, the cheapest lot of 16 is now the seller's at 500, so a buyer
        // quoting 400 gets PRICE_CHANGED.
        helper.m_246336_(house.buy(buyer, dearer, 400L, now) == AuctionHouse.Result.PRICE_CHANGED,
                "a lot was sold at 500 to a buyer who saw 400");
        helper.m_246336_(house.buy(seller, dearer, 500L, now) == AuctionHouse.Result.OWN_LOT,
                "a seller bought his own lot");
        // A fresh player starts with no Belly, so this checks the money test on an otherwise valid
        // purchase.
        helper.m_246336_(house.buy(player(helper), dearer, 500L, now) == AuctionHouse.Result.NO_MONEY,
                "a player with no Belly bought a lot");

        // The seller is paid, and comes to collect it.
        long rivalBefore = AkumaCurrency.get(rival, Currency.BELLY);
        // Sale proceeds wait in the seller's claims until he collects them; his balance does not
        // move at the moment of the sale.
        house.claim(rival);
        helper.m_246336_(AkumaCurrency.get(rival, Currency.BELLY) == rivalBefore + 400L,
                "the seller was not paid his 400");

        // A seller can only hold so many lots at once.
        var busy = player(helper);
        // A separate player is used so the lots already up for the seller and the rival do not
        // count toward this limit.
        AkumaCurrency.give(busy, Currency.BELLY, 100_000L);
        var sand = new ItemStack(Items.f_41830_, 64);
        int max = ((Integer) CruiseConfig.AUCTION_LISTINGS.get()).intValue();
        for (int i = 0; i < max; i++) {
            // The sand stack is reused until it runs out, since the configured limit may exceed
            // 64. Each listing takes one, at a different price of 10 + i.
            house.list(busy, sand.m_41613_() > 0 ? sand : new ItemStack(Items.f_41830_, 64), 1,
                    10 + i, now);
        }
        helper.m_246336_(house.list(busy, new ItemStack(Items.f_41830_, 64), 1, 5L, now)
                        == AuctionHouse.Result.TOO_MANY,
                "a player listed more than " + max + " lots");

        // A lot taken down with nothing sold comes back, whole.
        helper.m_246336_(house.cancel(seller, dearer) == AuctionHouse.Result.OK,
                "a seller could not take his lot down");
        // The seller already holds 48 marble, so the count is taken before the claim and compared
        // by difference.
        int held = seller.m_150109_().m_18947_(CruiseItems.MARBLE.get());
        house.claim(seller);
        helper.m_246336_(seller.m_150109_().m_18947_(CruiseItems.MARBLE.get()) == held + 16,
                "the lot taken down did not come back");

        // A lot that is never sold comes back by itself, to its seller's keep.
        house.listingsOf(rival.m_20148_()).get(0).id();
        // One millisecond past the configured number of days, in milliseconds, after listing.
        house.expire(now + ((Integer) CruiseConfig.AUCTION_DAYS.get()).intValue()
                * 86_400_000L + 1L);
        // Only the rival's lot of 1 was left unsold. It must leave his listings and sit in his
        // claims as a single marble.
        helper.m_246336_(house.listingsOf(rival.m_20148_()).isEmpty() && house.claimsOf(
                        rival.m_20148_()).items().stream()
                        .mapToInt(ItemStack::m_41613_).sum() == 1,
                "a lot past its days did not come back to its seller");

        // A sandwich of each quality is listed as itself: the best one never takes in the worst
        // one's price.
        var plain = new ItemStack(CruiseItems.SANDWICH.get());
        var superb = new ItemStack(CruiseItems.SANDWICH.get());
        DishQuality.set(superb, DishQuality.SUPERB);
        // Dish quality is part of an item's kind, so a plain and a Superb sandwich never share a
        // price.
        helper.m_246336_(!AuctionHouse.kind(plain).equals(AuctionHouse.kind(superb)),
                "a Superb Sandwich and a plain one are sold as one kind");

        // And the house's books are kept with the world.
        var copy = AuctionHouse.load(house.m_7176_(new CompoundTag()));
        helper.m_246336_(copy.all().size() == house.all().size()
                        && copy.claimsOf(rival.m_20148_()).items().size()
                                == house.claimsOf(rival.m_20148_()).items().size(),
                "the market did not come back from a save as it was");
        helper.m_177412_();
    }

    /**
     * The house is a block: it opens the market, a lot goes up to it, it can be bought from
     * another house, its seller collects at it, and a Carpenter can build it.
     */
    @GameTest(m_177046_ = "empty")
    public static void theAuctionHouseTradesFromItsBlock(GameTestHelper helper) {
        var level = helper.m_177100_();
        var here = helper.m_177449_(new BlockPos(2, 1, 2));
        var there = helper.m_177449_(new BlockPos(6, 1, 6));
        level.m_46597_(here, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());
        level.m_46597_(there, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());

        var seller = player(helper);
        var buyer = player(helper);
        // Each player stands half a block inside the block to the east of his house, close enough
        // for the menu to stay usable.
        seller.m_6034_(here.m_123341_() + 1.5, here.m_123342_(), here.m_123343_() + 0.5);
        buyer.m_6034_(there.m_123341_() + 1.5, there.m_123342_(), there.m_123343_() + 0.5);
        AkumaCurrency.give(seller, Currency.BELLY, 10_000L);
        AkumaCurrency.give(buyer, Currency.BELLY, 10_000L);

        var sellerMenu = new AuctionMenu(0, seller.m_150109_(), here);
        var buyerMenu = new AuctionMenu(0, buyer.m_150109_(), there);
        helper.m_246336_(sellerMenu.m_6875_(seller) && buyerMenu.m_6875_(buyer),
                "a player at an Auction House cannot use it");

        // A lot goes up to the house, and leaves the slot.
        sellerMenu.goodsContainer().m_6836_(0, new ItemStack(CruiseItems.GOLDEN_EGG.get(), 16));
        var sellView = AuctionActions.run(seller, sellerMenu, AuctionActions.Action.LIST,
                AuctionCategory.ALL, 0L, 3000L, 16);
        // The LIST action takes the lot out of the menu's goods slot, which must then be empty.
        helper.m_246336_(sellerMenu.goods().m_41619_() && sellView.myLots() >= 1,
                "the lot did not leave the slot to go up");

        // The other house shows it, under materials, and can buy it.
        var offers = AuctionActions.run(buyer, buyerMenu, AuctionActions.Action.OFFERS,
                AuctionCategory.MATERIALS, 0L, 0L, 0);
        var row = offers.rows().stream()
                .filter(r -> r.stack().m_150930_(CruiseItems.GOLDEN_EGG.get())).findFirst()
                .orElse(null);
        // The buyer opens a different house and filters by Materials, so this checks both that the
        // market is shared across houses and how golden eggs are filed.
        helper.m_246336_(row != null && row.price() == 3000L && row.stack().m_41613_() == 16,
                "the lot is not shown at the other house under Materials");
        AuctionActions.run(buyer, buyerMenu, AuctionActions.Action.BUY,
                AuctionCategory.MATERIALS, row.id(), row.price(), 16);
        // The buyer started with no Belly and was given 10 000, so buying the 3 000 lot leaves 7
        // 000.
        helper.m_246336_(buyer.m_150109_().m_18947_(CruiseItems.GOLDEN_EGG.get()) == 16
                        && AkumaCurrency.get(buyer, Currency.BELLY) == 7_000L,
                "the buyer did not get his lot for its price");

        // The seller collects what it sold for.
        long before = AkumaCurrency.get(seller, Currency.BELLY);
        var mine = AuctionActions.run(seller, sellerMenu, AuctionActions.Action.CLAIM,
                AuctionCategory.ALL, 0L, 0L, 0);
        // After a claim, the view must show nothing left waiting to be collected.
        helper.m_246336_(AkumaCurrency.get(seller, Currency.BELLY) == before + 3000L
                        && mine.claimBelly() == 0L,
                "the seller did not collect the 3 000 his lot sold for");

        // A Carpenter can build one from the shipbuilding recipes.
        helper.m_246336_(level.m_7465_()
                        .m_44013_(CruiseRecipes.SHIPBUILDING.get()).stream()
                        .anyMatch(r -> r.getResult().m_150930_(
                                CruiseBlocks.AUCTION_HOUSE.get().m_5456_())),
                "the Carpenter cannot build an Auction House");
        helper.m_177412_();
    }

    /**
     * The trade the Merchant learns from the Auction House: a Merchant is taxed less and may list
     * more and for longer, a kind's average price is taken over the lots sold of it, a kind nobody
     * ever sold has no average, and selling earns Merchant XP.
     */
    @GameTest(m_177046_ = "empty")
    public static void theMerchantTradesBetterAtTheAuctionHouse(GameTestHelper helper) {
        var rules = AuctionRules.class;
        // A Merchant is taxed less, and may hold more, the higher his level.
        var novice = merchant(helper, 1);
        var master = merchant(helper, 50);
        double base = ((Double) CruiseConfig.AUCTION_TAX.get()).doubleValue();
        // Floating-point arithmetic needs a tolerance. A level 50 Merchant pays base × 0.25 ×
        // 0.97; a level 1 Merchant keeps more than 95 % of the base tax.
        helper.m_246336_(Math.abs(AuctionRules.tax(master) - base * 0.25 * 0.97) < 1.0e-9
                        && AuctionRules.tax(novice) > base * 0.95,
                "the fee is " + AuctionRules.tax(master) + " for a master, "
                        + AuctionRules.tax(novice) + " for a novice");
        helper.m_246336_(AuctionRules.maxListings(master)
                        == ((Integer) CruiseConfig.AUCTION_LISTINGS.get()).intValue() + 10
                        && AuctionRules.days(master)
                                == ((Integer) CruiseConfig.AUCTION_DAYS.get()).intValue() + 25,
                "a level 50 Merchant does not get ten more lots and twenty-five more days");

        // The price history: a kind's average is taken over the lots sold of it.
        var house = new AuctionHouse();
        long now = 5_000_000L;
        var seller = merchant(helper, 10);
        var buyer = player(helper);
        AkumaCurrency.give(seller, Currency.BELLY, 10_000L);
        AkumaCurrency.give(buyer, Currency.BELLY, 10_000L);

        var eggs = new ItemStack(CruiseItems.MYSTERY_EGG.get(), 32);
        house.list(seller, eggs, 16, 800L, now);
        house.list(seller, eggs, 16, 1_600L, now);
        // A negative average means no lot of this kind has ever been sold; listing alone does not
        // count.
        helper.m_246336_(house.averagePerItem(
                        new ItemStack(CruiseItems.MYSTERY_EGG.get())) < 0.0,
                "a kind never sold has a history");
        for (var lot : house.listingsOf(seller.m_20148_())) {
            house.buy(buyer, lot.id(), lot.price(), now);
        }
        double average = house.averagePerItem(
                new ItemStack(CruiseItems.MYSTERY_EGG.get()));
        // 800 + 1 600 = 2 400 Belly over 32 eggs gives 75 an egg, so the average is per item
        // across lots.
        helper.m_246336_(Math.abs(average - 75.0) < 1.0e-9,
                "two lots of 16 sold for 800 and 1 600 average " + average
                        + " an egg, not 75");

        // Selling is work: it teaches the Merchant, by what it sold for.
        long xp = AkumaProfessions.getXp(seller, CruiseProfessions.MERCHANT.get());
        // Merchant XP is earned when the Belly is collected, not when the lot sells.
        house.claimBelly(seller);
        long gained = AkumaProfessions.getXp(seller, CruiseProfessions.MERCHANT.get()) - xp;
        // XP is worked out per sale, summed, scaled by the seller's talent multiplier, and rounded
        // once.
        helper.m_246336_(gained
                        == Math.round(
                                (AuctionRules.xpFor(800L) + AuctionRules.xpFor(1_600L))
                                        * MerchantTalents.xp(seller)),
                "the Merchant came back to " + gained + " XP for 2 400 Belly of sales");

        // And the histories are kept with the rest of the market.
        var copy = AuctionHouse.load(house.m_7176_(new CompoundTag()));
        helper.m_246336_(Math.abs(copy.averagePerItem(
                        new ItemStack(CruiseItems.MYSTERY_EGG.get())) - 75.0) < 1.0e-9,
                "the prices' history did not come back from a save");
        helper.m_177412_();
    }
}
