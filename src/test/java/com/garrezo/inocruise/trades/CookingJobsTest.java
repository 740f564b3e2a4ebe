// Jobs of the Cook: a dish made at the kitchen from its recipe for Cook XP (its levels completing their advancements), eaten for Doriki and a first taste; a dish entered in a cooking contest, medalled against its bar.
package com.garrezo.inocruise.trades;

import static com.garrezo.inocruise.trades.Crafts.LEVEL;
import static com.garrezo.inocruise.trades.Crafts.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.api.workstations.WorkstationMenu;
import com.garrezo.akumalib.util.AkumaCurrency;
import com.garrezo.akumalib.util.AkumaStats;
import com.garrezo.inocruise.cooking.DishBonuses;
import com.garrezo.inocruise.economy.DishPrice;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.restaurant.CookingContest;
import com.garrezo.inocruise.restaurant.CookingContest.Result;
import com.garrezo.inocruise.restaurant.RestaurantEvent;
import com.garrezo.inocruise.util.CatchLog;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.enums.Currency;
import xyz.pixelatedw.mineminenomi.api.enums.StatChangeSource;

/**
 * These tests share one started game through Crafts, so Doriki, blocks, taste logs and
 * advancements can outlive a test; each test first stands the player or makes its own, and the
 * first test puts back the kitchen and the Doriki it changed.
 */
class CookingJobsTest {
    static {
        // Ticking in the class initializer makes Crafts start the game when this class loads,
        // before any test here runs.
        Crafts.GAME.tick();
    }

    @Test
    void aCookMakesBroiledKillifishAtTheKitchenAndEatingItPaysDorikiAndAFirstTasteOnce() {
        // The player stands with an empty hand at x 1200, on the cleared 7 by 7 stone floor that
        // stand lays at y 69 under him.
        BlockPos at = Crafts.stand(1200, ItemStack.f_41583_);
        // Cook XP is read only after this level is set, so the gain checked below comes from
        // cooking alone.
        AkumaProfessions.setLevel(PLAYER, CruiseProfessions.COOK.get(), 1);
        // Two fish of size 8 go in so that exactly one should remain once the dish takes its one.
        ItemStack killifish = new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 2);
        FishItem.setSize(killifish, 8F);
        PLAYER.m_150109_().m_36054_(killifish);
        // These are two of the item the assertion below calls a skewer; one should be left after
        // cooking.
        PLAYER.m_150109_().m_36054_(new ItemStack(Items.f_42398_, 2));
        // The kitchen stands two blocks north of the player, at his feet's height, inside the
        // space stand cleared, so it is within reach.
        BlockPos kitchen = at.m_7918_(0, 0, -2);
        LEVEL.m_46597_(kitchen, CruiseBlocks.KITCHEN.get().m_49966_());
        long xp = AkumaProfessions.getXp(PLAYER, CruiseProfessions.COOK.get());
        // The empty hand clicks the top face of the kitchen at its centre; CONSUME is expected,
        // and the menu this opens is read on the next lines.
        InteractionResult used = PLAYER.f_8941_.m_7179_(PLAYER, LEVEL, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(kitchen), net.minecraft.core.Direction.UP, kitchen, false));
        assertEquals(InteractionResult.CONSUME, used);
        List<ItemStack> dishes = ((WorkstationMenu) PLAYER.f_36096_).getResults(); // the kitchen's menu: the cook chooses the dish
        // The button id clicked is the index of the first broiled killifish among the menu's
        // results. orElseThrow fails the test if the kitchen offers no such dish, so indexOf never
        // gets -1.
        Minecraft.m_91087_().f_91072_.m_105208_(PLAYER.f_36096_.f_38840_, dishes.indexOf(dishes.stream().filter(d -> d.m_150930_(CruiseItems.BROILED_KILLIFISH.get())).findFirst().orElseThrow()));
        // The menu is closed, as stand also does first, before the inventory is counted.
        PLAYER.m_6915_();
        assertEquals(1, PLAYER.m_150109_().m_18947_(CruiseItems.BROILED_KILLIFISH.get()), "the kitchen made no broiled killifish");
        // Both stacks must drop from 2 to 1: one fish and one skewer for one dish.
        assertTrue(PLAYER.m_150109_().m_18947_(CruiseItems.FORKEDTAIL_KILLIFISH.get()) == 1 && PLAYER.m_150109_().m_18947_(Items.f_42398_) == 1,
                "the dish did not take one killifish and one skewer");
        assertTrue(AkumaProfessions.getXp(PLAYER, CruiseProfessions.COOK.get()) > xp, "cooking paid no Cook XP");
        // The kitchen block is replaced with the block stand clears space with, so it does not
        // stay in the shared level.
        LEVEL.m_46597_(kitchen, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());

        // Whether this is a first taste is read before eating, because the game's world lives on
        // under target/run and a taste logged by an earlier run is not told as first again.
        var taste = DishBonuses.tasteId(CruiseItems.BROILED_KILLIFISH.get());
        boolean first = !CatchLog.hasCaught(PLAYER, taste);
        // Doriki is zeroed by adding its negative, so once > 0 can only come from this dish.
        AkumaStats.addDoriki(PLAYER, -AkumaStats.getDoriki(PLAYER), StatChangeSource.NATURAL);
        // Standing again clears the inventory and the messages, so told() below holds only what
        // eating the dish said.
        Crafts.stand(1200, new ItemStack(CruiseItems.BROILED_KILLIFISH.get(), 2));
        Crafts.useUp();
        double once = AkumaStats.getDoriki(PLAYER);
        assertTrue(once > 0, "the dish paid no Doriki");
        // The first-taste line must be told exactly when no earlier taste was logged.
        assertEquals(first, Crafts.told().contains("inocruise.dish.first_taste"), () -> "told " + Crafts.told());
        assertTrue(CatchLog.hasCaught(PLAYER, taste), "the taste was not recorded");
        PLAYER.messages().clear();
        // Food goes back to the 10 that stand sets (half hungry), since the first dish filled the
        // player and the second must still be eaten.
        PLAYER.m_36324_().m_38705_(10);
        Crafts.useUp();
        // The taste is logged now, so the second dish must not be told as a first.
        assertFalse(Crafts.told().contains("inocruise.dish.first_taste"), "a second taste was told as a first: " + Crafts.told());
        assertTrue(AkumaStats.getDoriki(PLAYER) > once, "the second dish paid no Doriki");
        // Doriki is zeroed again, because the shared player carries it into later tests.
        AkumaStats.addDoriki(PLAYER, -AkumaStats.getDoriki(PLAYER), StatChangeSource.NATURAL);
    }

    @Test
    void aLevelNineCookWhoseDishesRaiseHimToLevelTenCompletesTheApprenticeCookAdvancement() {
        // A new player with a random UUID starts with no Cook level and no advancements of his
        // own, so PLAYER's progress cannot decide this test.
        ServerPlayer cook = new ServerPlayer(Crafts.GAME.server, LEVEL, new GameProfile(UUID.randomUUID(), "Apprentice"));
        // The kitchen is at x 1240, away from the floors that other tests in this class stand on.
        BlockPos kitchen = new BlockPos(1240, 70, 900);
        LEVEL.m_46597_(kitchen, CruiseBlocks.KITCHEN.get().m_49966_());
        // The cook stands 1.5 blocks south of the kitchen's centre, close enough to use it.
        cook.m_6034_(1240.5, 70, 898.5);
        // Level 9 is one below the level that the advancement checked below needs.
        AkumaProfessions.setLevel(cook, CruiseProfessions.COOK.get(), 9);
        var apprentice = Crafts.GAME.server.m_129889_().m_136041_(new ResourceLocation("inocruise", "cooking/apprentice_cook"));
        assertFalse(cook.m_8960_().m_135996_(apprentice).m_8193_(), "a level 9 Cook has the level 10 advancement");
        // 64 fish and 64 skewers cover the loop's bound of 64 dishes.
        ItemStack killifish = new ItemStack(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 64);
        FishItem.setSize(killifish, 8F);
        cook.m_150109_().m_36054_(killifish);
        cook.m_150109_().m_36054_(new ItemStack(Items.f_42398_, 64));
        cook.f_8941_.m_7179_(cook, LEVEL, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(kitchen), net.minecraft.core.Direction.UP, kitchen, false));
        WorkstationMenu menu = (WorkstationMenu) cook.f_36096_;
        // The button index is found by the results' item type; it is -1 if the kitchen offers no
        // broiled killifish.
        int broiled = menu.getResults().stream().map(ItemStack::m_41720_).toList().indexOf(CruiseItems.BROILED_KILLIFISH.get());
        // The loop clicks the dish button until the cook reaches level 10. The bound of 64 stops
        // it even if the XP never raises him, and the assertion after it then fails.
        for (int dish = 0; dish < 64 && AkumaProfessions.getLevel(cook, CruiseProfessions.COOK.get()) < 10; dish++) menu.m_6366_(cook, broiled);
        assertEquals(10, AkumaProfessions.getLevel(cook, CruiseProfessions.COOK.get()), "the kitchen's dishes did not raise the Cook to level 10");
        assertTrue(cook.m_8960_().m_135996_(apprentice).m_8193_(), "reaching Cook level 10 did not complete the apprentice cook advancement");
        // The kitchen is removed again, so it does not stay in the shared level.
        LEVEL.m_46597_(kitchen, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
    }

    @Test
    void aContestTakesOneDishOfACookOfItsLevelAndPaysByTheMedalAgainstTheBar() {
        // The player holds a skewer, so the first entry is refused as not a dish.
        Crafts.stand(1220, new ItemStack(Items.f_42398_));
        // All of the player's Belly is taken, so the balance after the gold medal equals the
        // payment alone.
        AkumaCurrency.take(PLAYER, Currency.BELLY, AkumaCurrency.get(PLAYER, Currency.BELLY));
        // The bar of 30 for fruit macadonia is stored in the event's data, which the contest reads
        // when a dish is entered.
        CompoundTag data = CookingContest.setBar(new CompoundTag(), CruiseItems.FRUIT_MACADONIA.get(), 30);
        // The contest event has id 9999, sits at the player's position and runs from tick 0 to
        // tick 24000.
        WorldEvent contest = new WorldEvent(9_999, RestaurantEvent.ID, Level.f_46428_, PLAYER.m_20183_(), 0L, 24_000L, data);
        assertEquals(Result.NOT_A_DISH, CookingContest.enter(PLAYER, contest).result());

        ItemStack dish = new ItemStack(CruiseItems.FRUIT_MACADONIA.get(), 2);
        // Two dishes are held so that a taken dish shows as a count of 1.
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, dish);
        // The trade checks run in crew mode, and inMode restores the server's mode even when an
        // assertion fails.
        Crafts.inMode(ProfessionMode.CREW, () -> {
            AkumaProfessions.choose(PLAYER, CruiseProfessions.NAVIGATOR.get());
            assertEquals(Result.NOT_A_COOK, CookingContest.enter(PLAYER, contest).result());
            AkumaProfessions.choose(PLAYER, CruiseProfessions.COOK.get());
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.COOK.get(), 29);
            // Level 29 is one under the bar of 30, so the dish is refused as too hard and must not
            // be taken.
            assertEquals(Result.TOO_HARD, CookingContest.enter(PLAYER, contest).result());
            assertEquals(2, dish.m_41613_(), "a refused dish was taken");

            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.COOK.get(), 30);
            // The dish's worth is read before entering, because the entry takes one from the
            // stack.
            long worth = DishPrice.worth(LEVEL, dish);
            long xp = AkumaProfessions.getXp(PLAYER, CruiseProfessions.COOK.get());
            CookingContest.Outcome gold = CookingContest.enter(PLAYER, contest);
            assertEquals(Result.DONE, gold.result());
            assertEquals(CookingContest.Tier.GOLD, gold.entry().tier(), "a level-30 dish against a bar of 30 won " + gold.entry().tier());
            // Gold pays the worth times 2.5, rounded: a worth of 40 gives 100 Belly. The balance
            // started at 0, so it equals the payment.
            assertEquals(Math.round(worth * 2.5), AkumaCurrency.get(PLAYER, Currency.BELLY), "gold did not pay two and a half times the dish");
            assertEquals(180, AkumaProfessions.getXp(PLAYER, CruiseProfessions.COOK.get()) - xp, "gold did not pay three times the recipe's 60 XP");
            assertEquals(1, dish.m_41613_(), "the entered dish was not taken");
            // The same player entering the same contest again is answered ENTERED, and his last
            // dish stays in his hand.
            assertEquals(Result.ENTERED, CookingContest.enter(PLAYER, contest).result());
            assertEquals(1, dish.m_41613_(), "a second entry took a dish");
        });
    }
}
