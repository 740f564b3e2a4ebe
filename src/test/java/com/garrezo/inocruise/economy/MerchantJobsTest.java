// Jobs of the cruise merchants: selling through the trader screen's Sell tab, delivering contracts, buying at his stall, his talents and Coin Toss.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.economy.abilities.BribeAbility;
import com.garrezo.inocruise.economy.abilities.CoinTossAbility;
import com.garrezo.inocruise.economy.abilities.GoldenBulwarkAbility;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.OpenSellPacket;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.TradeEntry;
import xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen;

/**
 * Most tests spawn a prospector near the stand spot and remove him in a finally, so merchants do
 * not pile up across tests. Trading.stand's second argument is the starting balance that the
 * payment checks compare against.
 */
class MerchantJobsTest {
    /** A prospector a few blocks north of where the player stands, his purse full. */
    private static ProspectorEntity prospector(BlockPos at) {
        // The merchant spawns three blocks along negative z from the given spot, within reach of
        // the player's requests.
        ProspectorEntity merchant = MerchantSpawner.spawnAt(LEVEL, CruiseEntities.PROSPECTOR.get(), at.m_7918_(0, 0, -3), LEVEL.f_46441_);
        merchant.m_21557_(true);
        return merchant;
    }

    /** The client asks to sell to the merchant, as the trader screen's Sell tab does; returns the sell menu the server opened. */
    private static SellMenu openSale(CruiseMerchantEntity merchant) {
        // The open-sell packet names the merchant by entity id. The server then opens the sell
        // menu, which is read back from the player.
        CruiseNetwork.CHANNEL.sendToServer(new OpenSellPacket(merchant.m_19879_()));
        return assertInstanceOf(SellMenu.class, PLAYER.f_36096_, "the Sell tab opened no sell menu on the server");
    }

    /** The client presses a button of the open menu. */
    private static void press(SellMenu menu, int button) {
        // The button id goes through the client's game mode with this menu's id, so the server
        // runs the same handling a click would.
        Minecraft.m_91087_().f_91072_.m_105208_(menu.f_38840_, button);
    }

    @Test
    void sellingThroughTheSellTabPaysTheOfferAndTakesTheGoods() {
        // The player starts at 0, so his balance afterwards equals what the sale paid.
        BlockPos at = Trading.stand(600, 0, 10);
        ProspectorEntity merchant = prospector(at);
        try {
            SellMenu menu = openSale(merchant);
            assertEquals(merchant, menu.getMerchant());
            // The purse is read before the sale so that its drop can be matched against the offer.
            long purse = merchant.getPurse();
            menu.getFish().m_6836_(0, new ItemStack(CruiseItems.STAR_FRAGMENT.get(), 1));
            // Three of a good the prospector does not buy sit in slot 1; the sale must leave them
            // there.
            menu.getFish().m_6836_(1, new ItemStack(Items.f_42616_, 3));
            // The menu is told its contents changed so the offer is worked out before it is read.
            menu.m_38946_();
            long offer = menu.getOffer();
            assertTrue(offer >= 15_000, "a star fragment is offered " + offer);
            press(menu, SellMenu.SELL);
            assertEquals(offer, Trading.belly(), "the seller was not paid the offer");
            assertEquals(purse - offer, merchant.getPurse(), "the purse did not pay the sale");
            assertTrue(menu.getFish().m_8020_(0).m_41619_(), "the fragment sold stayed in the slot");
            assertEquals(3, menu.getFish().m_8020_(1).m_41613_(), "goods he does not buy were taken");
            // The check passes if Merchant XP is above 0 or the Merchant level is above 10.
            assertTrue(AkumaProfessions.getXp(PLAYER, CruiseProfessions.MERCHANT.get()) > 0 || AkumaProfessions.getLevel(PLAYER, CruiseProfessions.MERCHANT.get()) > 10,
                    "the sale paid no Merchant XP");
            assertTrue(Trading.told().contains("inocruise.fishmonger.sold"), () -> "told " + Trading.told());
        } finally {
            PLAYER.m_6915_();
            merchant.m_146870_();
        }
    }

    @Test
    void aSaleOfNothingOrToAnEmptyPurseTakesNothing() {
        BlockPos at = Trading.stand(620, 0, 10);
        ProspectorEntity merchant = prospector(at);
        try {
            SellMenu menu = openSale(merchant);
            // takes refuses an emerald, so the emeralds are put straight into the container to
            // test the sale itself.
            assertFalse(menu.takes(new ItemStack(Items.f_42616_)), "the sale window takes an emerald");
            menu.getFish().m_6836_(0, new ItemStack(Items.f_42616_, 3));
            // With only goods he does not buy, sell answers with the "nothing" key and pays
            // nothing.
            menu.sell(PLAYER);
            assertEquals(List.of("inocruise.fishmonger.nothing"), Trading.told());

            PLAYER.messages().clear();
            // The purse is emptied, so a fragment he would buy is refused as "broke" and stays in
            // slot 1.
            merchant.setPurse(0);
            menu.getFish().m_6836_(1, new ItemStack(CruiseItems.STAR_FRAGMENT.get()));
            menu.sell(PLAYER);
            assertEquals(List.of("inocruise.fishmonger.broke"), Trading.told());
            assertEquals(0, Trading.belly());
            assertEquals(1, menu.getFish().m_8020_(1).m_41613_(), "a broke merchant took the fragment");
        } finally {
            PLAYER.m_6915_();
            merchant.m_146870_();
        }
    }

    @Test
    void aContractDeliveredByItsButtonPaysOnceAndAShortOneTakesNothing() {
        BlockPos at = Trading.stand(640, 0, 10);
        ProspectorEntity merchant = prospector(at);
        try {
            // Contract 0 asks for 5 iron ingots at 1000, and contract 1 for 2 diamonds at 5000.
            // Button 1 delivers contract 0 and button 2 delivers contract 1.
            merchant.setContracts(List.of(new Contract(Items.f_42416_, 5, 1000, false), new Contract(Items.f_42415_, 2, 5000, false)));
            // The iron comes in two stacks, 3 and 4. Delivering five must draw from both and leave
            // 2.
            PLAYER.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 3));
            PLAYER.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 4));
            PLAYER.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 1));
            SellMenu menu = openSale(merchant);
            // The reward is read from the contract for this player, since the payment is checked
            // against rewardFor rather than the listed 1000.
            long reward = merchant.contracts().get(0).rewardFor(PLAYER);

            press(menu, 1);
            assertEquals(reward, Trading.belly(), "the contract paid other than its reward");
            assertEquals(2, PLAYER.m_150109_().m_18947_(Items.f_42416_), "five iron ingots were not taken");
            assertTrue(merchant.isDone(0) && menu.isDone(0), "the contract is not marked done");
            // Pressing 1 again hits a done contract, which gives "taken". Pressing 2 with only one
            // of the two diamonds gives "short". Neither pays or takes anything.
            press(menu, 1);
            press(menu, 2);
            assertEquals(reward, Trading.belly(), "a done or short contract paid again");
            assertEquals(1, PLAYER.m_150109_().m_18947_(Items.f_42415_), "a short delivery took the diamond");
            List<String> told = Trading.told();
            // The three answers must come in press order: done, then taken, then short.
            assertEquals(List.of("inocruise.contract.done", "inocruise.contract.failed.taken", "inocruise.contract.failed.short"), told);
        } finally {
            PLAYER.m_6915_();
            merchant.m_146870_();
        }
    }

    @Test
    void buyingAtHisStallAsksTheBargainPrice() {
        BlockPos at = Trading.stand(660, 10_000, 10);
        ProspectorEntity merchant = prospector(at);
        try {
            ItemStack lot = new ItemStack(Items.f_42000_, 16);
            // The lot's price is stored in its tag as 1000, which the stall asks without the
            // Bargain.
            lot.m_41784_().m_128405_("price", 1000);
            merchant.setTradingItems(List.of(new TradeEntry(lot)));
            Minecraft.m_91087_().m_91152_(new TraderScreen(merchant));
            // The screen's third widget is used as the buy button.
            Button buy = (Button) Minecraft.m_91087_().f_91080_.m_6702_().get(2);
            buy.m_5691_();
            // 10_000 minus the listed 1000 leaves 9_000.
            assertEquals(9_000, Trading.belly(), "without the Bargain the listed price was not asked");

            // Level 20 is set first, then the four talents are taken in order along the path to
            // the Bargain; each take must succeed.
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.MERCHANT.get(), 20);
            for (String node : new String[] {"merchant_xp_1", "trade_network", "auction_fee_1", "bargain"}) // the web's path to it
                assertTrue(AkumaTalents.take(PLAYER, CruiseProfessions.MERCHANT.get(), node), node);
            buy.m_5691_();
            // 15% off 1000 is 850, so the second buy leaves 9_000 - 850 = 8_150.
            assertEquals(9_000 - 850, Trading.belly(), "the Bargain did not take 15% off");
            assertEquals(2, PLAYER.m_150109_().m_18947_(Items.f_42000_));
        } finally {
            Minecraft.m_91087_().m_91152_(null);
            merchant.m_146870_();
        }
    }

    @Test
    void merchantsNotesRaiseMerchantXpAndNoOtherTrades() {
        Trading.stand(680, 0, 25);
        var merchant = CruiseProfessions.MERCHANT.get();
        var miner = CruiseProfessions.MINER.get();
        // The same path of talents is taken here, so the only talent added later is Merchant's
        // Notes.
        for (String node : new String[] {"merchant_xp_1", "trade_network", "auction_fee_1", "bargain"}) // the web's path to it
            assertTrue(AkumaTalents.take(PLAYER, merchant, node), node);
        long before = AkumaProfessions.getXp(PLAYER, merchant);
        AkumaProfessions.addXp(PLAYER, merchant, 100);
        // The gain from 100 XP without the talent is the baseline, so any other change to the gain
        // does not count against the talent.
        long without = AkumaProfessions.getXp(PLAYER, merchant) - before;
        assertTrue(AkumaTalents.take(PLAYER, merchant, "merchants_notes"));
        before = AkumaProfessions.getXp(PLAYER, merchant);
        AkumaProfessions.addXp(PLAYER, merchant, 100);
        // A tenth of the 100 XP added is 10, which must come on top of the baseline gain.
        assertEquals(without + 10, AkumaProfessions.getXp(PLAYER, merchant) - before, "Merchant's Notes did not add a tenth");
        // Miner is set to level 1 and its gain must be exactly the 100 added, showing the Merchant
        // talent leaves other trades alone.
        AkumaProfessions.setLevel(PLAYER, miner, 1);
        long mined = AkumaProfessions.getXp(PLAYER, miner);
        AkumaProfessions.addXp(PLAYER, miner, 100);
        assertEquals(100, AkumaProfessions.getXp(PLAYER, miner) - mined, "a Merchant talent changed Miner XP");
    }

    @Test
    void coinTossNeedsATargetAndHitsTheOneInSight() {
        BlockPos at = Trading.stand(700, 0, 10);
        var coins = CoinTossAbility.INSTANCE.get().createAbility();
        // With nothing in sight, the toss fails and carries the needs-target key.
        assertEquals("ability.inocruise.needs_target", Trading.key(coins.use(PLAYER).getMessage()));

        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        // The zombie spawns six and a half blocks along negative z, in front of where the player
        // then looks.
        zombie.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() - 6.5, 0F, 0F);
        zombie.m_21557_(true);
        LEVEL.m_7967_(zombie);
        try {
            PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_20191_().m_82399_());
            float health = zombie.m_21223_();
            assertTrue(coins.use(PLAYER).isSuccess());
            assertTrue(zombie.m_21223_() < health, "the coins missed the zombie in sight");
            // The cooldown is checked only after a toss that succeeded.
            assertTrue(coins.getCooldownComponent().isOnCooldown(), "no cooldown after the toss");
        } finally {
            zombie.m_146870_();
        }
    }

    @Test
    void aBribedMobDropsTheMerchantForGoodButAPlayerIsNotForSale() {
        BlockPos at = Trading.stand(760, 0, 10);
        var bribe = BribeAbility.INSTANCE.get().createAbility();
        Zombie zombie = EntityType.f_20501_.m_20615_(LEVEL);
        zombie.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() - 4.5, 0F, 0F);
        zombie.m_21557_(true);
        LEVEL.m_7967_(zombie);
        // The other player spawns four blocks along z, on the far side from the zombie, so looking
        // at him does not catch the zombie.
        ServerPlayer other = Trading.another(at.m_7918_(0, 0, 4), 0);
        LEVEL.m_7967_(other);
        try {
            PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, other.m_20191_().m_82399_());
            // A player in sight is refused with the not-bribable key before the zombie is tried.
            assertEquals("ability.inocruise.not_bribable", Trading.key(bribe.use(PLAYER).getMessage()));

            // The zombie is made to target the player first, so the bribe has a target to clear.
            zombie.m_6710_(PLAYER);
            PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_20191_().m_82399_());
            assertTrue(bribe.use(PLAYER).isSuccess());
            assertNull(zombie.m_5448_(), "the bribed zombie still targets the merchant");
            // Setting the target back to the briber must not take, while the next line checks that
            // another player can still be targeted.
            zombie.m_6710_(PLAYER);
            assertNull(zombie.m_5448_(), "the bribed zombie turned back on the merchant");
            zombie.m_6710_(other);
            assertEquals(other, zombie.m_5448_(), "the bribe kept the zombie off another player");
        } finally {
            zombie.m_146870_();
            other.m_146870_();
        }
    }

    @Test
    void theGoldenBulwarkRaisesAbsorptionToSixAndNeverLowersIt() {
        Trading.stand(780, 0, 10);
        var shield = GoldenBulwarkAbility.INSTANCE.get().createAbility();
        // Absorption starts at 2, below 6, so the shield must raise it to exactly 6.
        PLAYER.m_7911_(2F);
        assertTrue(shield.use(PLAYER).isSuccess());
        assertEquals(6F, PLAYER.m_6103_());
        assertTrue(shield.getCooldownComponent().isOnCooldown(), "no cooldown after the shield");
        // A fresh ability instance is used because the first is on cooldown. With absorption at 8,
        // above 6, it must stay 8.
        var again = GoldenBulwarkAbility.INSTANCE.get().createAbility();
        PLAYER.m_7911_(8F);
        again.use(PLAYER);
        assertEquals(8F, PLAYER.m_6103_(), "the shield lowered a larger absorption");
        // Absorption is reset to 0 so it does not carry into later tests.
        PLAYER.m_7911_(0F);
    }
}
