package com.garrezo.inocruise.gametest;

import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.auction.AuctionActions;
import com.garrezo.inocruise.economy.auction.AuctionCategory;
import com.garrezo.inocruise.economy.auction.AuctionHouse;
import com.garrezo.inocruise.economy.auction.AuctionMenu;
import com.garrezo.inocruise.economy.auction.AuctionRules;
import com.garrezo.inocruise.economy.auction.AuctionView;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.util.CruiseConfig;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.LongUnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.api.events.stats.CurrencyEvent;

/**
 * The market's promises, proved on the real server:
 *
 * <ul>
 *   <li>a sale either happens whole or not at all, and a refused sale or listing changes nothing;</li>
 *   <li>every Belly the market takes is tracked until its seller collects it — the books and both
 *       pockets stay balanced;</li>
 *   <li>goods that do not fit in a full inventory wait until there is room;</li>
 *   <li>two buyers of the same lot: only the first gets it, the second pays nothing;</li>
 *   <li>the market comes back from a save, and a file cut short is recovered from the copy kept.</li>
 * </ul>
 */
@GameTestHolder("inocruise")
@PrefixGameTestTemplate(false)
public final class AuctionGameTests {

    private static final String FLOOR = "empty";
    /**
     * This is a fixed clock in milliseconds, so expiry times in every test are computed from the
     * same start.
     */
    private static final long NOW = 1_000_000L;

    private AuctionGameTests() {
    }

    /** A player with Belly in hand, in the test world. */
    private static ServerPlayer player(GameTestHelper helper, long belly) {
        ServerLevel level = helper.m_177100_();
        // Each player gets a random UUID, so the claims and listings of different players in one
        // test never mix.
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "auction-test"));
        // Only the constructor's effect on the player is wanted: it gives the player a connection.
        // The listener itself is not kept.
        new ServerGamePacketListenerImpl(level.m_7654_(), new Connection(PacketFlow.SERVERBOUND), player);
        // A zero or negative amount gives nothing, so the player starts with no Belly at all.
        if (belly > 0) {
            AkumaCurrency.give(player, Currency.BELLY, belly);
        }
        return player;
    }

    private static long belly(ServerPlayer player) {
        return AkumaCurrency.get(player, Currency.BELLY);
    }

    /** The goods one player is owed back. */
    private static int waiting(AuctionHouse house, ServerPlayer player) {
        return house.claimsOf(player.m_20148_()).items().stream().mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Has another mod meddle with the given players' Belly while the body runs.
     *
     * @param change what the meddler makes of each amount, or null to cancel the change
     * @param only   the players whose Belly is touched
     */
    private static void meddling(java.util.function.LongUnaryOperator change, Runnable body, ServerPlayer... only) {
        // Only players listed in only are touched. The match is by UUID, so other players' Belly
        // moves normally while the body runs. With change null, each matching event is cancelled
        // instead of rewritten.
        Consumer<CurrencyEvent.Pre> meddler = event -> {
            for (ServerPlayer who : only) {
                if (event.getEntity().m_20148_().equals(who.m_20148_())) {
                    if (change == null) {
                        event.setCanceled(true);
                    } else {
                        event.setAmount(change.applyAsLong(event.getAmount()));
                    }
                }
            }
        };
        MinecraftForge.EVENT_BUS.addListener(meddler);
        try {
            body.run();
        } finally {
            // The listener is removed in finally, so an assertion that fails inside the body
            // cannot leave it changing Belly for later tests. The same instance passed to
            // addListener is the one unregistered.
            MinecraftForge.EVENT_BUS.unregister(meddler);
        }
    }

    @GameTest(m_177046_ = FLOOR)
    public static void aTransactionIsAllOrNothing(GameTestHelper helper) {
        AuctionHouse house = new AuctionHouse();
        ServerPlayer seller = player(helper, 10_000);
        ServerPlayer buyer = player(helper, 10_000);
        ServerPlayer poor = player(helper, 399);

        helper.m_246336_(house.list(seller, new ItemStack(Items.f_41830_, 16), 16, 400, NOW)
                        == AuctionHouse.Result.OK,
                "the lot could not be listed");
        long id = house.all().get(0).id();
        long sellerBelly = belly(seller);
        // sellerBelly is captured after the listing fee was taken. Each refused purchase must
        // leave every value in this snapshot as it was.
        Runnable untouched = () -> helper.m_246336_(belly(buyer) == 10_000
                        && belly(poor) == 399
                        && belly(seller) == sellerBelly
                        && buyer.m_150109_().m_18947_(Items.f_41830_) == 0
                        && house.all().size() == 1
                        && house.all().get(0).id() == id
                        && house.claimsOf(seller.m_20148_()).belly() == 0
                        && waiting(house, buyer) == 0,
                "a refused purchase changed something: buyer " + belly(buyer) + " Belly, "
                        + buyer.m_150109_().m_18947_(Items.f_41830_) + " sand, " + house.all().size()
                        + " lots up, seller owed " + house.claimsOf(seller.m_20148_()).belly());

        // There is only one lot, so id + 99 names none.
        helper.m_246336_(house.buy(buyer, id + 99, 400, NOW) == AuctionHouse.Result.GONE,
                "a lot that does not exist was sold");
        untouched.run();
        // The price on the stand is not the price the buyer saw.
        helper.m_246336_(house.buy(buyer, id, 399, NOW) == AuctionHouse.Result.PRICE_CHANGED,
                "a lot was sold at a price the buyer did not see");
        untouched.run();
        helper.m_246336_(house.buy(seller, id, 400, NOW) == AuctionHouse.Result.OWN_LOT,
                "a seller bought his own lot");
        untouched.run();
        helper.m_246336_(house.buy(poor, id, 400, NOW) == AuctionHouse.Result.NO_MONEY,
                "a lot at 400 was sold for 399");
        untouched.run();
        // A lot whose days have run out is gone even if the stand still shows it.
        long past = house.all().get(0).expiresAt();
        // The expiry time itself already counts as past, so the boundary is inclusive.
        helper.m_246336_(house.buy(buyer, id, 400, past) == AuctionHouse.Result.GONE,
                "a lot past its days was sold");
        untouched.run();

        // The sale is only final once the payment is confirmed. When another mod refuses the payment,
        // the buyer is told no and the market keeps what was held.
        meddling(null, () -> helper.m_246336_(house.buy(buyer, id, 400, NOW) == AuctionHouse.Result.NO_MONEY,
                "a lot was sold though the payment was refused"), buyer);
        untouched.run();

        // When another mod changes what the payment costs, the buyer is told no for the price he saw,
        // and never charged for one he did not. The sale happens only when the payment for the asking
        // goes through.
        meddling(amount -> amount / 2, () -> helper.m_246336_(house.buy(buyer, id, 400, NOW) == AuctionHouse.Result.NO_MONEY,
                "a lot at 400 was sold for the 200 another mod let through"), buyer);
        untouched.run();
        // Not more either: a payment that would charge more than the price on the stand is refused too.
        meddling(amount -> amount * 3, () -> helper.m_246336_(house.buy(buyer, id, 400, NOW) == AuctionHouse.Result.NO_MONEY,
                "a buyer was charged three times the price"), buyer);
        untouched.run();

        // The checks that refuse a listing take no fee and keep the goods.
        ItemStack sand = new ItemStack(Items.f_41830_, 64);
        ServerPlayer lister = player(helper, 10_000);
        AuctionHouse.Result[] wanted = {
                AuctionHouse.Result.BAD_LOT, AuctionHouse.Result.BAD_LOT, AuctionHouse.Result.BAD_LOT,
                AuctionHouse.Result.BAD_PRICE, AuctionHouse.Result.BAD_PRICE, AuctionHouse.Result.BAD_PRICE };
        // 16 is a lot size that lists elsewhere, so the last three rows fail on price alone.
        int[] lots = { 5, 0, -16, 16, 16, 16 };
        // 1_000_000_000 is one past the 999_999_999 accepted later, so it tests the upper bound.
        // The three arrays are read by index and must stay the same length.
        long[] prices = { 100, 100, 100, 0, -400, 1_000_000_000L };
        for (int i = 0; i < wanted.length; i++) {
            AuctionHouse.Result result = house.list(lister, sand, lots[i], prices[i], NOW);
            // The lot from the start of the test is still the only one up, so size stays 1.
            helper.m_246336_(result == wanted[i] && sand.m_41613_() == 64
                            && belly(lister) == 10_000 && house.all().size() == 1,
                    "a lot of " + lots[i] + " at " + prices[i] + " was answered " + result
                            + ", leaving " + sand.m_41613_() + " sand and " + belly(lister) + " Belly");
        }
        // And a lot larger than what is held is refused too.
        helper.m_246336_(house.list(lister, new ItemStack(Items.f_41830_, 8), 16, 100, NOW)
                        == AuctionHouse.Result.NOT_ENOUGH
                        && belly(lister) == 10_000,
                "a lot of 16 was listed from 8, or its fee taken");
        // And somebody with no Belly for the fee keeps his sand.
        ServerPlayer broke = player(helper, 0);
        // broke starts with 0, because player() gives nothing when the amount is not positive.
        helper.m_246336_(house.list(broke, sand, 16, 100, NOW) == AuctionHouse.Result.NO_MONEY
                        && sand.m_41613_() == 64,
                "a lot was listed with no fee paid, or its goods taken");
        // When another mod says the fee costs less, the listing is refused and nothing has been given
        // up: not the goods, not the Belly, not the lot.
        meddling(amount -> amount / 2, () -> helper.m_246336_(house.list(lister, sand, 16, 1_000, NOW)
                        == AuctionHouse.Result.NO_MONEY,
                "a lot was listed for half its fee"), lister);
        // The body only checks the result, so the goods, the Belly and the lot count are checked
        // once the meddler is gone.
        helper.m_246336_(sand.m_41613_() == 64 && belly(lister) == 10_000 && house.all().size() == 1,
                "a listing whose fee was tampered with left " + sand.m_41613_() + " sand, "
                        + belly(lister) + " Belly, " + house.all().size() + " lots");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theBooksBalance(GameTestHelper helper) {
        AuctionHouse house = new AuctionHouse();
        ServerPlayer seller = player(helper, 10_000);
        ServerPlayer buyer = player(helper, 10_000);

        // The fee is computed from the same tax the listing uses, so the Belly taken can be
        // checked exactly.
        long fee = AuctionHouse.fee(4_000, AuctionRules.tax(seller));
        house.list(seller, new ItemStack(Items.f_41830_, 16), 16, 4_000, NOW);
        helper.m_246336_(belly(seller) == 10_000 - fee,
                "listing at 4 000 cost " + (10_000 - belly(seller)) + ", not the fee " + fee);

        helper.m_246336_(house.buy(buyer, house.all().get(0).id(), 4_000, NOW) == AuctionHouse.Result.OK,
                "the lot could not be bought");
        // The buyer holds 10_000 - 4_000 = 6_000, and the whole price is owed to the seller rather
        // than paid out.
        helper.m_246336_(belly(buyer) == 6_000
                        && house.claimsOf(seller.m_20148_()).belly() == 4_000
                        && house.all().isEmpty(),
                "after the sale the buyer has " + belly(buyer) + " and the seller is owed "
                        + house.claimsOf(seller.m_20148_()).belly());

        // A claim whose payment another mod halves, doubles or cancels pays nothing and leaves what is
        // owed exactly as it was.
        for (java.util.function.LongUnaryOperator change : new java.util.function.LongUnaryOperator[] {
                amount -> amount / 2, amount -> amount * 2, null }) {
            // Each tampered claim must pay nothing, so the seller stays at 10_000 - fee with 4_000
            // owed.
            meddling(change, () -> house.claim(seller), seller);
            helper.m_246336_(belly(seller) == 10_000 - fee
                            && house.claimsOf(seller.m_20148_()).belly() == 4_000,
                    "a payment another mod tampered with left the seller " + belly(seller)
                            + " Belly and " + house.claimsOf(seller.m_20148_()).belly() + " owed");
        }

        AuctionHouse.Claims given = house.claim(seller);
        // The seller now holds 10_000 - fee + 4_000, and nothing more is owed.
        helper.m_246336_(given.belly() == 4_000 && belly(seller) == 10_000 - fee + 4_000
                        && house.claimsOf(seller.m_20148_()).belly() == 0,
                "the seller collected " + given.belly() + " and has " + belly(seller));

        // Nothing was made up anywhere along the way: what the two players hold is what they started
        // with less the listing fee.
        helper.m_246336_(belly(seller) + belly(buyer) == 20_000 - fee,
                "Belly was made or lost: " + (belly(seller) + belly(buyer)) + " left of 20 000 less the fee "
                        + fee);

        // And asking again gives nothing more — the payment is only ever made once.
        helper.m_246336_(house.claim(seller).isEmpty() && belly(seller) == 10_000 - fee + 4_000,
                "the seller collected his price twice");

        // A seller at the Belly cap is paid what there is room for and owed the rest.
        ServerPlayer rich = player(helper, 999_999_999);
        // The richer player spends everything on the lot, which shows a price at the cap can be
        // paid in full.
        ServerPlayer richer = player(helper, 999_999_999);
        helper.m_246336_(house.list(rich, new ItemStack(Items.f_41830_, 1), 1, 999_999_999, NOW)
                        == AuctionHouse.Result.OK,
                "the dearest lot there may be could not be listed");
        helper.m_246336_(house.buy(richer, house.all().get(0).id(), 999_999_999, NOW) == AuctionHouse.Result.OK
                        && belly(richer) == 0,
                "the dearest lot could not be bought with all the Belly a player can hold");
        // This is read before claiming, because the payment is measured against what the seller
        // already holds.
        long held = belly(rich);
        long paid = house.claim(rich).belly();
        // The seller's Belly after listing is the cap less the fee, so the claim can pay only the
        // fee's worth and the rest stays owed. With a fee F: held is 999_999_999 - F, paid is F,
        // and 999_999_999 - F is still owed.
        helper.m_246336_(paid == 999_999_999 - held && belly(rich) == 999_999_999
                        && house.claimsOf(rich.m_20148_()).belly() == 999_999_999 - paid,
                "at the cap the seller was paid " + paid + " and is still owed "
                        + house.claimsOf(rich.m_20148_()).belly());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void nothingIsLostForWantOfRoom(GameTestHelper helper) {
        AuctionHouse house = new AuctionHouse();
        ServerPlayer seller = player(helper, 10_000);
        ServerPlayer buyer = player(helper, 10_000);
        house.list(seller, new ItemStack(Items.f_41830_, 16), 16, 400, NOW);

        // The buyer's pockets are nearly full: there is room for 4 of the 16.
        for (int i = 0; i < 35; i++) {
            buyer.m_150109_().f_35974_.set(i, new ItemStack(Items.f_41905_, 64));
        }
        buyer.m_150109_().f_35974_.set(35, new ItemStack(Items.f_41830_, 60));
        helper.m_246336_(house.buy(buyer, house.all().get(0).id(), 400, NOW) == AuctionHouse.Result.OK,
                "the lot could not be bought");
        // There are 35 slots of 64 and 60 of the lot's item in slot 35, so 4 of the 16 fit: 60 + 4
        // = 64 held and 12 waiting. The buyer pays 10_000 - 400 = 9_600.
        helper.m_246336_(buyer.m_150109_().m_18947_(Items.f_41830_) == 64
                        && waiting(house, buyer) == 12
                        && belly(buyer) == 9_600,
                "16 sand bought with room for 4: holds " + buyer.m_150109_().m_18947_(Items.f_41830_)
                        + ", " + waiting(house, buyer) + " waiting");

        // Asking while the pockets are still full gives nothing up.
        house.claim(buyer);
        helper.m_246336_(buyer.m_150109_().m_18947_(Items.f_41830_) == 64 && waiting(house, buyer) == 12,
                "collecting into a full inventory changed something: " + waiting(house, buyer) + " waiting");

        // Once there is room, the rest comes back on the next ask.
        buyer.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        AuctionHouse.Claims given = house.claim(buyer);
        // Emptying slot 0 frees room for a full stack, so all 12 that waited arrive: 64 + 12 = 76.
        helper.m_246336_(buyer.m_150109_().m_18947_(Items.f_41830_) == 76
                        && waiting(house, buyer) == 0
                        && given.items().stream().mapToInt(ItemStack::m_41613_).sum() == 12,
                "with room made, the 12 sand that waited did not come: holds "
                        + buyer.m_150109_().m_18947_(Items.f_41830_));

        // The same guarantee for a listing taken down, in survival and in creative.
        for (GameType mode : new GameType[] { GameType.SURVIVAL, GameType.CREATIVE }) {
            ServerPlayer owner = player(helper, 10_000);
            house.list(owner, new ItemStack(Items.f_41830_, 16), 16, 400, NOW);
            // The house already holds lots from earlier in this test, so the owner's own lot is
            // looked up through the owner.
            long id = house.listingsOf(owner.m_20148_()).get(0).id();
            // Taking the lot down a second time must find it gone, so it cannot be returned twice.
            helper.m_246336_(house.cancel(owner, id) == AuctionHouse.Result.OK
                            && house.cancel(owner, id) == AuctionHouse.Result.GONE
                            && waiting(house, owner) == 16,
                    "a lot taken down twice, or not waiting for its seller");
            // The mode is set before the inventory is filled, so both modes face the same full
            // inventory.
            owner.m_143403_(mode);
            // All 36 slots are full, so nothing of the returned lot fits.
            for (int i = 0; i < 36; i++) {
                owner.m_150109_().f_35974_.set(i, new ItemStack(Items.f_41905_, 64));
            }
            house.claim(owner);
            helper.m_246336_(owner.m_150109_().m_18947_(Items.f_41830_) == 0 && waiting(house, owner) == 16,
                    "in " + mode.m_46405_() + ", a lot collected into a full inventory: "
                            + waiting(house, owner) + " of 16 still waiting");
            // With room for 8, only what fits comes back; the rest waits again.
            owner.m_150109_().f_35974_.set(7, new ItemStack(Items.f_41830_, 56));
            house.claim(owner);
            // Slot 7 now holds 56, leaving room for 8 of the 16: 56 + 8 = 64 held, and 8 are still
            // waiting.
            helper.m_246336_(owner.m_150109_().m_18947_(Items.f_41830_) == 64 && waiting(house, owner) == 8,
                    "in " + mode.m_46405_() + ", with room for 8: holds "
                            + owner.m_150109_().m_18947_(Items.f_41830_) + ", " + waiting(house, owner) + " waiting");
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void twoBuyersOneLot(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos here = helper.m_177449_(new BlockPos(2, 1, 2));
        // The menus below are opened on this position, so a real market block stands there.
        level.m_46597_(here, CruiseBlocks.AUCTION_HOUSE.get().m_49966_());

        ServerPlayer seller = player(helper, 10_000);
        ServerPlayer first = player(helper, 10_000);
        ServerPlayer second = player(helper, 10_000);
        for (ServerPlayer player : List.of(seller, first, second)) {
            // Each player stands beside the block the menus are opened on.
            player.m_6034_(here.m_123341_() + 1.5, here.m_123342_(), here.m_123343_() + 0.5);
        }
        AuctionMenu sellerMenu = new AuctionMenu(0, seller.m_150109_(), here);
        AuctionMenu firstMenu = new AuctionMenu(0, first.m_150109_(), here);
        AuctionMenu secondMenu = new AuctionMenu(0, second.m_150109_(), here);

        sellerMenu.goodsContainer().m_6836_(0, new ItemStack(Items.f_42716_, 16));

        // The seller sends the same listing twice, by accident.
        AuctionActions.run(seller, sellerMenu, AuctionActions.Action.LIST, AuctionCategory.ALL, 0, 2_500, 16);
        // The first LIST already emptied the goods slot, so the repeat must add no second lot and
        // take no second fee.
        int mine = AuctionActions.run(seller, sellerMenu, AuctionActions.Action.LIST, AuctionCategory.ALL, 0, 2_500, 16).myLots();
        long fee = AuctionHouse.fee(2_500, AuctionRules.tax(seller));
        helper.m_246336_(mine == 1 && belly(seller) == 10_000 - fee && sellerMenu.goods().m_41619_(),
                "a listing sent twice put " + mine + " lots up and cost " + (10_000 - belly(seller)));

        AuctionView.Row row = AuctionActions.run(first, firstMenu, AuctionActions.Action.OFFERS, AuctionCategory.ALL, 0, 0, 0).rows()
                .stream().filter(r -> r.stack().m_150930_(Items.f_42716_)).findFirst().orElse(null);
        helper.m_246336_(row != null && row.price() == 2_500, "the lot is not shown");

        // First buys; second buys once that sale has happened; first's second click is a mistake.
        AuctionActions.run(first, firstMenu, AuctionActions.Action.BUY, AuctionCategory.ALL, row.id(), row.price(), 16);
        AuctionActions.run(second, secondMenu, AuctionActions.Action.BUY, AuctionCategory.ALL, row.id(), row.price(), 16);
        AuctionActions.run(first, firstMenu, AuctionActions.Action.BUY, AuctionCategory.ALL, row.id(), row.price(), 16);

        helper.m_246336_(first.m_150109_().m_18947_(Items.f_42716_) == 16
                        && belly(first) == 7_500,
                "the first buyer holds " + first.m_150109_().m_18947_(Items.f_42716_)
                        + " and paid " + (10_000 - belly(first)));
        helper.m_246336_(second.m_150109_().m_18947_(Items.f_42716_) == 0 && belly(second) == 10_000,
                "the second buyer holds " + second.m_150109_().m_18947_(Items.f_42716_)
                        + " and paid " + (10_000 - belly(second)));

        // The actions work on the server's own market, unlike the private instances in the other
        // tests, so the claims are read from it.
        AuctionHouse house = AuctionHouse.get(level.m_7654_());
        helper.m_246336_(house.claimsOf(seller.m_20148_()).belly() == 2_500,
                "one sale left the seller owed " + house.claimsOf(seller.m_20148_()).belly());

        // Asking for the payment, twice: it is made once, and what is left collects to nothing.
        AuctionActions.run(seller, sellerMenu, AuctionActions.Action.CLAIM, AuctionCategory.ALL, 0, 0, 0);
        AuctionActions.run(seller, sellerMenu, AuctionActions.Action.CLAIM, AuctionCategory.ALL, 0, 0, 0);
        helper.m_246336_(belly(seller) == 10_000 - fee + 2_500,
                "a price collected twice: the seller has " + belly(seller));

        // And what the players did was written out, not left waiting for the server to stop.
        File file = AuctionHouse.file(level.m_7654_());
        // The file must exist and the market must no longer be marked as changed right after the
        // actions.
        helper.m_246336_(file.exists() && !house.m_77764_(),
                "the market was not written to its file after the transactions");

        // The placed block is replaced, so it does not stay in the test area.
        level.m_46597_(here, Blocks.f_50016_.m_49966_());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theMarketComesBackFromASave(GameTestHelper helper) {
        AuctionHouse house = new AuctionHouse();
        ServerPlayer seller = player(helper, 100_000);
        ServerPlayer buyer = player(helper, 100_000);

        // An item with tags on it, so an exact round-trip can be shown rather than only a count.
        ItemStack blade = new ItemStack(Items.f_42388_);
        blade.m_41663_(Enchantments.f_44977_, 4);
        blade.m_41714_(Component.m_237113_("Wado Ichimonji"));
        // A copy is listed, so blade stays as it was for the exact comparisons after loading.
        house.list(seller, blade.m_41777_(), 1, 9_000, NOW);
        house.list(seller, new ItemStack(Items.f_41830_, 64), 16, 400, NOW);
        house.list(seller, new ItemStack(Items.f_41905_, 64), 64, 700, NOW);

        long sand = house.all().stream().filter(l -> l.stack().m_150930_(Items.f_41830_)).findFirst().orElseThrow().id();
        long stone = house.all().stream().filter(l -> l.stack().m_150930_(Items.f_41905_)).findFirst().orElseThrow().id();
        house.buy(buyer, sand, 400, NOW);
        house.cancel(seller, stone);

        // Ids are remembered: after a restart a new lot must not take a number already given.
        long last = house.all().stream().mapToLong(AuctionHouse.Listing::id).max().orElseThrow();

        // The round trip goes through a tag alone, without any file.
        CompoundTag saved = house.m_7176_(new CompoundTag());
        AuctionHouse back = AuctionHouse.load(saved);

        // The sand was sold and the stone taken down, so only the blade lot should come back.
        AuctionHouse.Listing sword = back.all().size() == 1 ? back.all().get(0) : null;
        helper.m_246336_(sword != null && ItemStack.m_41728_(sword.stack(), blade)
                        && sword.price() == 9_000 && sword.seller().equals(seller.m_20148_())
                        && sword.expiresAt() == house.all().get(0).expiresAt()
                        && sword.kind().equals(AuctionHouse.kind(blade)),
                "the enchanted, named blade did not come back as it was listed: "
                        + (sword == null ? back.all().size() + " lots" : sword.stack()));

        AuctionHouse.Claims owed = back.claimsOf(seller.m_20148_());
        // The 400 is the sand sale, and the 64 waiting goods are the stone lot that was taken
        // down.
        helper.m_246336_(owed.belly() == 400 && owed.xp() == house.claimsOf(seller.m_20148_()).xp()
                        && waiting(back, seller) == 64,
                "the seller's claims came back as " + owed.belly() + " Belly, " + owed.xp()
                        + " XP, " + waiting(back, seller) + " goods");

        double now1 = back.averagePerItem(new ItemStack(Items.f_41830_));
        // The only recorded sale was 400 for 16, so 400 / 16 = 25.0 per item.
        helper.m_246336_(now1 == 25.0, "the prices' history did not come back: " + now1);

        back.list(seller, new ItemStack(Items.f_42329_, 1), 1, 5, NOW);
        long next = back.all().stream().mapToLong(AuctionHouse.Listing::id).max().orElseThrow();
        helper.m_246336_(next > last && next > sand && next > stone,
                "a lot's number was given twice: " + next + " after " + last);

        // Asking for the payment after the restart collects it.
        long before = belly(seller);
        helper.m_246336_(back.claim(seller).belly() == 400 && belly(seller) == before + 400,
                "the seller was not paid after the restart");

        // A save without the history, the next id and the claims' XP, as the first version wrote it,
        // still reads.
        CompoundTag old = house.m_7176_(new CompoundTag());
        old.m_128473_("History");
        old.m_128473_("NextId");
        // Tag type 10 is the NBT compound type, so each claim is read as a compound.
        for (Tag claim : old.m_128437_("Claims", 10)) {
            ((CompoundTag) claim).m_128473_("Xp");
        }
        AuctionHouse older = AuctionHouse.load(old);
        older.list(seller, new ItemStack(Items.f_42329_, 1), 1, 5, NOW);
        // Even without a stored next id, the new lot must not reuse the number of the one read
        // back.
        helper.m_246336_(older.all().size() == 2
                        && older.claimsOf(seller.m_20148_()).belly() == 400
                        && older.all().stream().mapToLong(AuctionHouse.Listing::id).distinct().count() == 2,
                "a file of the first version is not read: " + older.all().size() + " lots");

        // A damaged file throws away what does not read back and keeps the rest — a lot whose price
        // is bad, whose seller is missing, or that appears twice, and a Belly claim with nobody
        // to give it to.
        CompoundTag damaged = house.m_7176_(new CompoundTag());
        ListTag lots = damaged.m_128437_("Listings", 10);
        CompoundTag good = lots.m_128728_(0).m_6426_();
        CompoundTag noSeller = good.m_6426_();
        noSeller.m_128473_("Seller");
        // Each bad lot gets a fresh id, so only its own defect, not a clash, can get it rejected.
        noSeller.m_128356_("Id", 501);
        CompoundTag noPrice = good.m_6426_();
        noPrice.m_128356_("Price", -5);
        noPrice.m_128356_("Id", 502);
        CompoundTag twice = good.m_6426_(); // same id as the first lot
        lots.add(noSeller);
        lots.add(noPrice);
        lots.add(twice);
        // This claim has Belly but no owner, so there is nobody to pay.
        CompoundTag nobody = new CompoundTag();
        nobody.m_128356_("Belly", 77);
        damaged.m_128437_("Claims", 10).add(nobody);

        AuctionHouse mended = AuctionHouse.load(damaged);
        // Only the original lot survives, and the good claims are untouched by the bad one.
        helper.m_246336_(mended.all().size() == 1
                        && mended.claimsOf(seller.m_20148_()).belly() == 400
                        && waiting(mended, seller) == 64,
                "with three bad lots and a bad claim in its file the market read "
                        + mended.all().size() + " lots and " + mended.claimsOf(seller.m_20148_()).belly()
                        + " Belly owed");

        // A lot whose days run out while the server is not running is answered as soon as it wakes.
        AuctionHouse asleep = AuctionHouse.load(house.m_7176_(new CompoundTag()));
        // This moves the clock past every expiry whatever the configured days: the days plus 60,
        // at 86_400_000 ms per day, added to NOW.
        asleep.expire(NOW + (CruiseConfig.AUCTION_DAYS.get() + 60L) * 86_400_000L);
        helper.m_246336_(asleep.all().isEmpty()
                        && asleep.claimsOf(seller.m_20148_()).items().stream()
                                .anyMatch(s -> ItemStack.m_41728_(s, blade)),
                "a lot whose days ran out while the server was stopped did not come back to its seller");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = FLOOR)
    public static void theMarketsFileIsNeverHalfWritten(GameTestHelper helper) {
        try {
            // A temporary directory is used, so the test never touches the server's own save.
            File dir = Files.createTempDirectory("inocruise-auction").toFile();
            File file = new File(dir, "inocruise_auction_house.dat");

            AuctionHouse house = new AuctionHouse();
            ServerPlayer seller = player(helper, 100_000);

            // With no file and no kept copy, there is nothing to recover from.
            helper.m_246336_(AuctionHouse.recover(file) == null, "a market was read from a copy that does not exist");

            // The first save has nothing to put aside, and leaves nothing behind but the file.
            house.list(seller, new ItemStack(Items.f_41830_, 64), 16, 400, NOW);
            house.m_77757_(file);
            helper.m_246336_(file.exists() && !house.m_77764_()
                            && !AuctionHouse.kept(file).exists()
                            && !new File(dir, file.getName() + ".tmp").exists(),
                    "the first save did not leave the file alone, written and clean");

            // A second asking with nothing changed writes nothing at all, not even the time.
            long stamp = file.lastModified();
            // The bytes are kept to compare with the copy put aside by the next write.
            byte[] first = Files.readAllBytes(file.toPath());
            house.m_77757_(file);
            helper.m_246336_(Arrays.equals(first, Files.readAllBytes(file.toPath()))
                            && file.lastModified() == stamp,
                    "a market that had not changed was written again");

            // The second write puts the first one aside instead of replacing it.
            house.list(seller, new ItemStack(Items.f_41905_, 64), 16, 500, NOW);
            house.m_77757_(file);
            helper.m_246336_(AuctionHouse.kept(file).exists()
                            && Arrays.equals(first,
                                    Files.readAllBytes(AuctionHouse.kept(file).toPath())),
                    "the file before was not kept beside the new one");
            // The file holds the market under the "data" key.
            AuctionHouse read = AuctionHouse.load(NbtIo.m_128937_(file).m_128469_("data"));
            helper.m_246336_(read.all().size() == 2,
                    "the file holds " + read.all().size() + " lots, not the two listed");

            // The file, cut short where a dying server would have left it, does not read.
            Files.write(file.toPath(),
                    Arrays.copyOf(Files.readAllBytes(file.toPath()), 20));
            // The file was cut to its first 20 bytes.
            boolean unreadable;
            try {
                NbtIo.m_128937_(file);
                unreadable = false;
            } catch (IOException | RuntimeException e) {
                unreadable = true;
            }
            AuctionHouse recovered = AuctionHouse.recover(file);
            // The kept copy predates the second listing, so exactly one lot, the sand, comes back.
            helper.m_246336_(unreadable && recovered != null
                            && recovered.all().size() == 1
                            && recovered.all().get(0).stack().m_150930_(Items.f_41830_)
                            && recovered.m_77764_(),
                    "a file cut short was " + (unreadable ? "unreadable" : "still readable")
                            + ", and the copy kept gave "
                            + (recovered == null ? "nothing" : recovered.all().size() + " lots"));

            // The test's own files are deleted so the temporary directory can be removed.
            for (File leftover : dir.listFiles()) {
                leftover.delete();
            }
            dir.delete();
        } catch (IOException e) {
            // A file error fails the test with its message instead of escaping the method.
            helper.m_177284_("the test could not write its files: " + e);
        }
        helper.m_177412_();
    }
}
