// Jobs of the mod's screens on the client: the buttons a trade's page gains, the two-press choice pages, the swordsmith's shop, the sale screen, the contest sheet, the sea fog and falling star told by packet.
package com.garrezo.inocruise.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessionRegistry;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.client.ProfessionPageScreen;
import com.garrezo.akumalib.config.AkumaServerConfig;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.inocruise.economy.Contract;
import com.garrezo.inocruise.economy.MerchantSpawner;
import com.garrezo.inocruise.economy.ProspectorEntity;
import com.garrezo.inocruise.economy.SellMenu;
import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.restaurant.CookingContest;
import com.garrezo.inocruise.restaurant.HeadChefEntity;
import com.garrezo.inocruise.village.FeastEvent;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.FogPackets;
import com.garrezo.inocruise.network.ForgettingPackets;
import com.garrezo.inocruise.network.OpenSellPacket;
import com.garrezo.inocruise.network.SecondThoughtsPackets;
import com.garrezo.inocruise.network.StarPackets;
import com.garrezo.inocruise.util.CruiseClock;
import com.garrezo.inocruise.village.SwordsmithEvent;
import com.garrezo.inocruise.village.SwordsmithOrders;
import com.garrezo.inocruise.village.WanoSwordsmithEntity;
import host.Host;
import host.Singleplayer;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.ui.screens.TraderScreen;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Opens the mod's client screens in a live single-player game, presses their buttons, and checks
 * both what the screen shows and what the server did in reply. Screens are opened directly, by
 * interacting with an entity, or by sending the opening packet to the player through toClient.
 * Buttons are found by the translation key of their label through buttons and key, so checks
 * follow labels rather than widget order, and a label that changes after a press is how the
 * two-press pages are checked. Each test restores the mode, levels, talents, inventory, entities,
 * event and screen it touched, because world and player are shared.
 */
class ClientScreensJobsTest {
    private static final Singleplayer GAME = Host.start(Path.of("target/run"));
    private static final ServerPlayer PLAYER = GAME.player;
    private static final Minecraft MC = Minecraft.m_91087_();

    private static String key(Component c) {
        // Gives the translation key for a translatable label and the plain text otherwise, so
        // buttons are matched by key and not by translated wording.
        return c.m_214077_() instanceof TranslatableContents t ? t.m_237508_() : c.getString();
    }

    /** The open screen's buttons by the key of their label. */
    private static Map<String, AbstractButton> buttons() {
        // Rebuilt from the open screen on each call, so after a press it reflects the new screen;
        // two buttons with the same key keep the first.
        return MC.f_91080_.m_6702_().stream().filter(w -> w instanceof AbstractButton).map(w -> (AbstractButton) w)
                .collect(Collectors.toMap(w -> key(w.m_6035_()), w -> w, (a, b) -> a));
    }

    private static <T> void toClient(T packet) {
        // Sends from the server side to this one player, the way the server tells the client to
        // open a page.
        CruiseNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> PLAYER), packet);
    }

    @Test
    void aTradesPageGainsItsGuideAndItsBookAndEachOpensItsScreen() {
        ProfessionPageScreen.open(CruiseProfessions.FISHER.get());
        // Kept so the fisher's page can be put back after the bestiary replaces it.
        Screen page = MC.f_91080_;
        assertTrue(buttons().containsKey("inocruise.guide.plank"), () -> "the fisher's page has " + buttons().keySet());
        buttons().get("inocruise.bestiary.title").m_5691_();
        assertInstanceOf(BestiaryScreen.class, MC.f_91080_, "the bestiary button opened no bestiary");

        MC.m_91152_(page);
        buttons().get("inocruise.guide.plank").m_5691_();
        assertEquals("fisher", assertInstanceOf(GuideScreen.class, MC.f_91080_).chapter(), "the guide opened on another chapter");

        ProfessionPageScreen.open(CruiseProfessions.NAVIGATOR.get());
        // The navigator's page has its own log book and must not carry the fisher's bestiary
        // button.
        assertFalse(buttons().containsKey("inocruise.bestiary.title"));
        buttons().get("inocruise.log_book.title").m_5691_();
        assertInstanceOf(LogBookScreen.class, MC.f_91080_, "the log book button opened no log book");

        ProfessionPageScreen.open(CruiseProfessions.COOK.get());
        // The cook's page must have exactly the guide; comparing whole lists also fails on any
        // extra labelled button.
        assertEquals(List.of("inocruise.guide.plank"), List.copyOf(buttons().keySet()), "the cook's page got a book of another trade");
        MC.m_91152_(null);
    }

    @Test
    void theForgettingPageSendsTheChoiceOnlyOnTheSecondPressAndCloses() {
        ProfessionMode was = AkumaServerConfig.MODE.get();
        // The forgetting page is checked under CREW mode; the earlier mode is saved so finally can
        // restore it.
        AkumaServerConfig.MODE.set(ProfessionMode.CREW);
        try {
            // Starting as a merchant lets a successful choice show as the chosen trade no longer
            // being the merchant.
            AkumaProfessions.choose(PLAYER, CruiseProfessions.MERCHANT.get());
            PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.FORGETTING_POTION.get()));
            toClient(new ForgettingPackets.Open());
            assertInstanceOf(ForgettingScreen.class, MC.f_91080_, "the Open packet opened no forgetting page");
            AbstractButton button = buttons().get("inocruise.forgetting.become");
            assertTrue(button.f_93623_, "the page offers no other trade");
            button.m_5691_();
            // The same button object is used for both presses: the first only turns its label to
            // the confirm key, the second sends the choice.
            assertEquals("inocruise.forgetting.confirm", key(button.m_6035_()), "the first press did not ask to confirm");
            assertEquals(CruiseProfessions.MERCHANT.get(), AkumaProfessions.getChosen(PLAYER).orElseThrow(), "the first press already swapped");
            button.m_5691_();
            assertNull(MC.f_91080_, "the page stayed open after the choice");
            assertNotEquals(CruiseProfessions.MERCHANT.get(), AkumaProfessions.getChosen(PLAYER).orElseThrow(), "the choice never reached the server");
            // The potion held in the main hand is spent by the choice, leaving the hand empty.
            assertTrue(PLAYER.m_21205_().m_41619_(), "the potion was not used by the choice");
        } finally {
            AkumaServerConfig.MODE.set(was);
            PLAYER.m_150109_().m_6211_();
            MC.m_91152_(null);
        }
    }

    @Test
    void secondThoughtsTakesBackTheChosenTradesTalentsOnTheSecondPressOnly() {
        // Clearing every trade's talents first gives the empty page: no professions listed and an
        // inactive choice button.
        for (Profession p : AkumaProfessionRegistry.all()) AkumaTalents.reset(PLAYER, p);
        toClient(new SecondThoughtsPackets.Open());
        SecondThoughtsScreen screen = assertInstanceOf(SecondThoughtsScreen.class, MC.f_91080_, "the Open packet opened no page");
        // The choice button is taken to be the screen's last widget.
        AbstractButton button = (AbstractButton) screen.m_6702_().get(screen.m_6702_().size() - 1);
        assertTrue(screen.professions().isEmpty() && !button.f_93623_, "a page with no talent taken offers a choice");

        Profession merchant = CruiseProfessions.MERCHANT.get();
        int level = AkumaProfessions.getLevel(PLAYER, merchant);
        // Level 25 lets the five merchant talents below be taken; the old level is put back in
        // finally.
        AkumaProfessions.setLevel(PLAYER, merchant, 25);
        // Two bottles, so spending one shows as a count of 1 rather than an empty hand.
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SECOND_THOUGHTS_POTION.get(), 2));
        try {
            for (String node : new String[] {"merchant_xp_1", "trade_network", "auction_fee_1", "bargain", "merchants_notes"})
                assertTrue(AkumaTalents.take(PLAYER, merchant, node), node);
            toClient(new SecondThoughtsPackets.Open());
            // A second Open packet builds a fresh page, which now lists the merchant.
            screen = (SecondThoughtsScreen) MC.f_91080_;
            assertEquals(List.of(merchant), screen.professions());
            button = buttons().get("inocruise.second_thoughts.take_back");
            button.m_5691_();
            assertEquals("inocruise.second_thoughts.confirm", key(button.m_6035_()));
            assertFalse(AkumaTalents.taken(PLAYER, merchant).isEmpty(), "the first press already took the talents back");
            button.m_5691_();
            assertNull(MC.f_91080_, "the page stayed open after the choice");
            assertTrue(AkumaTalents.taken(PLAYER, merchant).isEmpty(), "the choice never reached the server");
            assertEquals(1, PLAYER.m_21205_().m_41613_(), "taking back did not spend one bottle");
        } finally {
            AkumaTalents.reset(PLAYER, merchant);
            AkumaProfessions.setLevel(PLAYER, merchant, level);
            PLAYER.m_150109_().m_6211_();
            MC.m_91152_(null);
        }
    }

    @Test
    void theSwordsmithsShopCollectsAReadyBladeByItsButton() {
        PLAYER.m_6021_(-900.5, 70, -900.5);
        WanoSwordsmithEntity smith = CruiseEntities.WANO_SWORDSMITH.get().m_20615_(GAME.level);
        smith.m_6034_(PLAYER.m_20185_() + 1, PLAYER.m_20186_(), PLAYER.m_20189_());
        GAME.level.m_7967_(smith);
        Item blade = ForgeRegistries.ITEMS.getValue(SwordsmithEvent.BLADES.get(0).id());
        var orders = SwordsmithOrders.of(GAME.level);
        try {
            // Order times are set on the mod's clock: ready at now + 1000 is not yet collectable,
            // ready at now is.
            long now = CruiseClock.time(GAME.level);
            orders.put(PLAYER.m_20148_(), new SwordsmithOrders.Order(blade, now + 1000, new ListTag()));
            smith.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
            SwordsmithScreen shop = assertInstanceOf(SwordsmithScreen.class, MC.f_91080_, "the smith showed no shop to one with a blade on order");
            assertEquals(blade, shop.pending());
            assertFalse(shop.collectButton().f_93623_, "a blade not ready can be collected");

            orders.put(PLAYER.m_20148_(), new SwordsmithOrders.Order(blade, now, new ListTag()));
            // Interacting again while the shop is open must refresh that same screen, which the ==
            // check below tests.
            smith.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
            assertTrue(MC.f_91080_ == shop && shop.collectButton().f_93623_, "the open shop was not refreshed to ready");
            int had = PLAYER.m_150109_().m_18947_(blade);
            shop.collectButton().m_5691_();
            assertEquals(had + 1, PLAYER.m_150109_().m_18947_(blade), "collect handed over no blade");
            // Once the only order is collected, the shop closes itself.
            assertNull(MC.f_91080_, "the shop stayed open with nothing left in it");
        } finally {
            // The smith and the blade are removed so later tests meet no stray entity or item.
            smith.m_146870_();
            PLAYER.m_150109_().m_6211_();
            MC.m_91152_(null);
        }
    }

    @Test
    void theFogToldByPacketThickensByTicksAndIsForgottenUntoldAndTheStarFallsOnTime() {
        MC.m_91152_(null);
        // Strength 3 is above the cap of 1, so the 0.06 after one tick checks easing toward 1 and
        // not toward 3.
        toClient(new FogPackets.Fog(3f));
        GAME.tick();
        assertEquals(0.06f, SeaFog.shown(1f), 1e-4, "the fog did not ease a sixteenth toward a strength clamped to 1");
        // Another 59 ticks make 60 in all, by which the shown fog must pass 0.9.
        for (int i = 0; i < 59; i++) GAME.tick();
        float thick = SeaFog.shown(1f);
        assertTrue(thick > 0.9f, "after 60 ticks the fog is only " + thick);
        // No new packet arrives, so within these 5 ticks the fog must begin thinning.
        for (int i = 0; i < 5; i++) GAME.tick();
        assertTrue(SeaFog.shown(1f) < thick, "a fog told no more did not thin");
        // Another 200 ticks must bring the untold fog all the way to 0.
        for (int i = 0; i < 200; i++) GAME.tick();
        assertEquals(0f, SeaFog.shown(1f), "a forgotten fog never cleared");

        // The star is aimed 100 blocks along x from the player.
        toClient(new StarPackets.Fall(PLAYER.m_20185_() + 100, PLAYER.m_20189_()));
        assertEquals(0f, StarStreak.progress(0f), "the star did not begin its fall");
        for (int i = 0; i < 25; i++) GAME.tick();
        // Half of the flight after 25 ticks; by 65 ticks in all, progress must report -1.
        assertEquals(0.5f, StarStreak.progress(0f), 1e-4);
        for (int i = 0; i < 40; i++) GAME.tick();
        assertEquals(-1f, StarStreak.progress(0f), "the streak outlived its flight");
    }

    @Test
    void theSaleScreensBookDeliversAContractByItsButtonAndItsBackReturnsToTheTrader() {
        PLAYER.m_6021_(-1200.5, 70, -900.5);
        PLAYER.m_150109_().m_6211_();
        // The prospector is spawned three blocks toward negative z from the player.
        ProspectorEntity merchant = MerchantSpawner.spawnAt(GAME.level, CruiseEntities.PROSPECTOR.get(), PLAYER.m_20183_().m_7918_(0, 0, -3), GAME.level.f_46441_);
        merchant.m_21557_(true);
        // One contract asking for 2 of an item; the player is then given exactly 2, so it can be
        // delivered in full.
        merchant.setContracts(List.of(new Contract(Items.f_42416_, 2, 1000, false)));
        PLAYER.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 2));
        // Balance before delivery, compared afterwards to show that the contract paid.
        long belly = AkumaCurrency.get(PLAYER, Currency.BELLY);
        try {
            // The trader screen is opened first so the back button has a screen to return to.
            MC.m_91152_(new TraderScreen(merchant));
            CruiseNetwork.CHANNEL.sendToServer(new OpenSellPacket(merchant.m_19879_())); // the Sell tab's packet (its mixin is not applied by the host yet)
            assertInstanceOf(SellScreen.class, MC.f_91080_, "the sale opened no sale screen");
            // The server player's menu must now be the sale menu.
            SellMenu menu = assertInstanceOf(SellMenu.class, PLAYER.f_36096_);
            AbstractButton sell = buttons().get("inocruise.fishmonger.sell");
            AbstractButton deliver = buttons().get("inocruise.contract.deliver");
            // On the sale page the sell button is visible but inactive, and deliver is hidden.
            assertTrue(sell.f_93624_ && !sell.f_93623_ && !deliver.f_93624_, "the sale page shows the book or sells nothing");

            buttons().get("inocruise.contract.tab").m_5691_();
            // One client tick runs before the client's menu copy is read, so the toggle made on
            // the server has had a chance to sync back.
            MC.tick();
            assertTrue(((SellMenu) MC.f_91074_.f_36096_).showsContracts(), "the toggle did not turn to the book");
            // The button objects fetched before the toggle are the ones checked, so their
            // visibility must have changed in place.
            assertTrue(!sell.f_93624_ && deliver.f_93624_ && deliver.f_93623_, "the book hides its deliver button for a contract carried in full");
            deliver.m_5691_();
            assertTrue(merchant.isDone(0), "the deliver button did not deliver the contract");
            assertTrue(AkumaCurrency.get(PLAYER, Currency.BELLY) > belly, "the contract paid nothing");

            buttons().get("inocruise.fishmonger.back").m_5691_();
            assertInstanceOf(TraderScreen.class, MC.f_91080_, "back did not return to the trader");
            // Back must also close the sale menu on the server, not only switch screens.
            assertFalse(PLAYER.f_36096_ instanceof SellMenu, "back left the sale open on the server");
        } finally {
            PLAYER.m_6915_();
            MC.m_91152_(null);
            merchant.m_146870_();
        }
    }

    @Test
    void theContestSheetPresentsTheDishHeldByItsButtonOnceAndThenHasNoButton() {
        PLAYER.m_6021_(-1300.5, 70, -900.5);
        PLAYER.m_150109_().m_6211_();
        BlockPos at = PLAYER.m_20183_();
        HeadChefEntity chef = CruiseEntities.HEAD_CHEF.get().m_20615_(GAME.level);
        // The chef stands two blocks toward positive z from the centre of the player's block.
        chef.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 2.5, 0F, 0F);
        GAME.level.m_7967_(chef);
        // The contest data asks for broiled killifish; the square is the player's block and the
        // chef is stored by UUID, tying the feast to this chef.
        CompoundTag data = CookingContest.setBar(new CompoundTag(), CruiseItems.BROILED_KILLIFISH.get(), 1);
        data.m_128365_("Square", NbtUtils.m_129224_(at));
        data.m_128362_("Chef", chef.m_20148_());
        WorldEvent feast = AkumaWorldEvents.startAt(GAME.level, FeastEvent.INSTANCE, at, data).orElseThrow();
        // The chef is set to attend the started feast at its own position.
        chef.attend(feast.id(), chef.m_20183_());
        Profession cook = CruiseProfessions.COOK.get();
        int level = AkumaProfessions.getLevel(PLAYER, cook);
        AkumaProfessions.setLevel(PLAYER, cook, 5);
        try {
            chef.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
            ContestScreen sheet = assertInstanceOf(ContestScreen.class, MC.f_91080_, "the chef showed no contest sheet");
            // With nothing in hand, the present button exists but is inactive.
            assertFalse(sheet.presentButton().f_93623_, "an empty hand can present");

            PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.BROILED_KILLIFISH.get()));
            // Interacting again with the dish in hand must refresh the same sheet.
            chef.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
            assertTrue(MC.f_91080_ == sheet && sheet.presentButton().f_93623_, "the sheet was not refreshed for the dish in hand");
            sheet.presentButton().m_5691_();
            assertEquals(0, PLAYER.m_150109_().m_18947_(CruiseItems.BROILED_KILLIFISH.get()), "presenting did not hand the dish over");
            assertTrue(CookingContest.entry(feast, PLAYER.m_20148_()) != null, "the dish was not entered");
            // After the dish is entered the same sheet stays open, and presentButton returns null.
            assertTrue(MC.f_91080_ == sheet && sheet.presentButton() == null, "the sheet still offers to present after entering");
        } finally {
            AkumaProfessions.setLevel(PLAYER, cook, level);
            // The feast is stopped and the chef removed so neither carries into later tests.
            AkumaWorldEvents.stop(GAME.server, feast.id());
            chef.m_146870_();
            PLAYER.m_150109_().m_6211_();
            MC.m_91152_(null);
        }
    }
}
