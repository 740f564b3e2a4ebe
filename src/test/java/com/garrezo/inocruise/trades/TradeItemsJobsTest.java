// Jobs of the trades' items used from the hand: drinks and remedies, the Rumble Ball, the Potion of Forgetting, the Log Pose, the Sounding Lead, torn maps and scores.
package com.garrezo.inocruise.trades;

import static com.garrezo.inocruise.trades.Crafts.LEVEL;
import static com.garrezo.inocruise.trades.Crafts.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.ProfessionMode;
import com.garrezo.akumalib.util.AkumaStats;
import com.garrezo.inocruise.client.ForgettingScreen;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.ForgettingPackets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Each test stands the shared player with one item in hand and drives it through Crafts.use or
 * useUp. Most then compare the keys told with a list in order, so messages are cleared wherever
 * earlier lines must not count.
 */
class TradeItemsJobsTest {
    static {
        Crafts.GAME.tick();
    }

    @Test
    void aPirateSodaPoursColaIntoOneWhoRunsOnItAndASpecialDrinkNone() {
        Crafts.stand(900, new ItemStack(CruiseItems.SPECIAL_PIRATE_SODA.get()));
        // The player is marked as running on cola with 100 of it, so the soda's 75 gives 175.
        PLAYER.getPersistentData().m_128379_(AkumaStats.RUNS_ON_COLA, true);
        PLAYER.getPersistentData().m_128405_(AkumaStats.COLA, 100);
        try {
            Crafts.useUp();
            assertEquals(175, PLAYER.getPersistentData().m_128451_(AkumaStats.COLA), "the soda did not pour 75 cola");
            assertFalse(PLAYER.m_21205_().m_150930_(CruiseItems.SPECIAL_PIRATE_SODA.get()), "the soda was not drunk");

            PLAYER.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.SPECIAL_DRINK.get()));
            Crafts.useUp();
            // The special drink must leave the cola at 175.
            assertEquals(175, PLAYER.getPersistentData().m_128451_(AkumaStats.COLA), "a drink of no cola poured some");
        } finally {
            // Both cola tags are removed even when an assertion fails, so later tests see a player
            // who does not run on cola.
            PLAYER.getPersistentData().m_128473_(AkumaStats.RUNS_ON_COLA);
            PLAYER.getPersistentData().m_128473_(AkumaStats.COLA);
        }
    }

    @Test
    void aMixCandyHealsByItsPotencyAndCuresPoison() {
        ItemStack candy = new ItemStack(CruiseItems.MIX_CANDY.get(), 3);
        // A potency of 1.5 scales the candy's heal of 2 to 3, from 10 health to 13.
        candy.m_41784_().m_128350_("CruisePotency", 1.5F);
        Crafts.stand(920, candy);
        PLAYER.m_21153_(10F);
        Crafts.useUp();
        assertEquals(13F, PLAYER.m_21223_(), 0.01F, "2 health at potency 1.5 should heal 3");
        // Poison is added only after the first candy, so the second candy is the one that must
        // cure it.
        PLAYER.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));
        Crafts.useUp();
        assertFalse(PLAYER.m_21023_(MobEffects.f_19614_), "the candy left the poison");
        // Of three candies, two eaten leave 1.
        assertEquals(1, PLAYER.m_21205_().m_41613_(), "two candies were not eaten");
    }

    @Test
    void aRumbleBallTurnsANonZoanAwayWithOnlyItsPenalty() {
        Crafts.stand(940, new ItemStack(CruiseItems.RUMBLE_BALL.get()));
        Crafts.useUp();
        // The player is not a Zoan, so the ball must give the penalty effect and the message
        // without the Rumble.
        assertFalse(PLAYER.m_21023_(CruiseEffects.RUMBLE.get()), "a non-Zoan got the Rumble");
        assertTrue(PLAYER.m_21023_(MobEffects.f_19604_), "a non-Zoan got no penalty");
        assertTrue(Crafts.told().contains("inocruise.rumble.not_zoan"), () -> "told " + Crafts.told());
    }

    @Test
    void thePotionOfForgettingSwapsATradeInCrewModeOnlyAndOnlyOnce() {
        Crafts.stand(960, new ItemStack(CruiseItems.FORGETTING_POTION.get()));
        Crafts.inMode(ProfessionMode.SOLO, () -> {
            // Solo mode refuses the potion at once, and its message is the first told since
            // standing.
            assertEquals(InteractionResult.FAIL, Crafts.use().result);
            assertEquals("inocruise.forgetting.solo", Crafts.told().get(0));
        });
        Crafts.inMode(ProfessionMode.CREW, () -> {
            // The player chooses Merchant so that Navigator, chosen below, is a different trade.
            AkumaProfessions.choose(PLAYER, CruiseProfessions.MERCHANT.get());
            PLAYER.messages().clear();
            Crafts.useUp();
            // The choice screen is checked on the client's Minecraft instance, which runs in the
            // same JVM as the server here.
            assertInstanceOf(ForgettingScreen.class, Minecraft.m_91087_().f_91080_, "drinking opened no choice of trade");
            assertEquals(1, PLAYER.m_21205_().m_41613_(), "the potion went before a trade was chosen");

            ResourceLocation navigator = CruiseProfessions.NAVIGATOR.get().getId();
            // The choice goes through the mod's network channel, and the next line expects it
            // already handled.
            CruiseNetwork.CHANNEL.sendToServer(new ForgettingPackets.Choose(navigator));
            assertEquals(navigator, AkumaProfessions.getChosen(PLAYER).orElseThrow().getId(), "the trade was not swapped");
            assertTrue(PLAYER.m_21205_().m_41619_(), "the potion was not used up");

            // A fresh potion is held, then a choice of the trade already held and one of an
            // unknown id are sent; each must be refused and leave the potion.
            PLAYER.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.FORGETTING_POTION.get()));
            CruiseNetwork.CHANNEL.sendToServer(new ForgettingPackets.Choose(navigator));
            CruiseNetwork.CHANNEL.sendToServer(new ForgettingPackets.Choose(new ResourceLocation("inocruise", "nobody")));
            assertEquals(1, PLAYER.m_21205_().m_41613_(), "a refused swap cost a potion");
            // The done message is still listed because messages were last cleared before the swap.
            assertTrue(Crafts.told().containsAll(java.util.List.of("inocruise.forgetting.done", "inocruise.forgetting.failed.same",
                    "inocruise.forgetting.failed.unknown")), () -> "told " + Crafts.told());
        });
        // The screen is closed, so no later test starts with the choice screen open.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void theLogPoseAnswersOnlyANavigatorAndThenCoolsDown() {
        Crafts.stand(980, new ItemStack(CruiseItems.LOG_POSE.get()));
        PLAYER.m_36335_().m_41524_(CruiseItems.LOG_POSE.get(), 0); // the pose's cooldown an earlier search left ends now
        Crafts.inMode(ProfessionMode.CREW, () -> {
            AkumaProfessions.choose(PLAYER, CruiseProfessions.MERCHANT.get());
            // A Merchant is refused, and the refusal must not start the cooldown.
            assertEquals(InteractionResult.FAIL, Crafts.use().result);
            assertEquals("inocruise.log_pose.not_a_navigator", Crafts.told().get(0));
            assertFalse(PLAYER.m_36335_().m_41519_(CruiseItems.LOG_POSE.get()), "a refusal cooled the pose down");

            AkumaProfessions.choose(PLAYER, CruiseProfessions.NAVIGATOR.get());
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.NAVIGATOR.get(), 1);
            PLAYER.messages().clear();
            // A Navigator at level 1 is answered CONSUME.
            assertEquals(InteractionResult.CONSUME, Crafts.use().result);
            String told = Crafts.told().get(0);
            // Either answer passes, since the search may find a place or find none.
            assertTrue(told.equals("inocruise.log_pose.set") || told.equals("inocruise.log_pose.none"), told);
            assertTrue(PLAYER.m_36335_().m_41519_(CruiseItems.LOG_POSE.get()), "no cooldown after a search");
        });
    }

    @Test
    void anEternalPoseIsCalibratedByANavigatorOnlyAndThenReadsTheDistanceForAnyone() {
        BlockPos at = Crafts.stand(990, new ItemStack(CruiseItems.ETERNAL_POSE.get(), 2));
        Crafts.inMode(ProfessionMode.CREW, () -> {
            AkumaProfessions.choose(PLAYER, CruiseProfessions.MERCHANT.get());
            // A Merchant's use is refused, and its message stays as the first in the list checked
            // at the end.
            Crafts.use();
            AkumaProfessions.choose(PLAYER, CruiseProfessions.NAVIGATOR.get());
            long xp = AkumaProfessions.getXp(PLAYER, CruiseProfessions.NAVIGATOR.get());
            // The Navigator calibrates, which must pay Navigator XP and take one pose from the
            // stack of two.
            Crafts.use();
            assertTrue(AkumaProfessions.getXp(PLAYER, CruiseProfessions.NAVIGATOR.get()) > xp, "calibrating paid no Navigator XP");
            assertEquals(1, PLAYER.m_21205_().m_41613_(), "one pose of two was not taken to calibrate");
            AkumaProfessions.choose(PLAYER, CruiseProfessions.MERCHANT.get());
            // Inventory slot 1 is put in hand, and it is this stack that the final distance
            // message comes from.
            PLAYER.m_21008_(InteractionHand.MAIN_HAND, PLAYER.m_150109_().m_8020_(1));
            // An offset of 30 and 40 blocks puts the player 50 blocks from where he calibrated.
            PLAYER.m_6021_(at.m_123341_() + 30.5, at.m_123342_(), at.m_123343_() + 40.5);
            Crafts.use();
        });
        // No messages are cleared in this test, so all three keys are told in this order.
        assertEquals(List.of("inocruise.eternal_pose.not_a_navigator", "inocruise.eternal_pose.calibrated", "inocruise.eternal_pose.distance"), Crafts.told());
    }

    @Test
    void theSoundingLeadFindsNoWaterOnStoneAndADepthOverTheSea() {
        // On the stone floor the lead must report no water.
        BlockPos at = Crafts.stand(1000, new ItemStack(CruiseItems.SOUNDING_LEAD.get()));
        Crafts.use();
        assertEquals("inocruise.sounding_lead.no_water", Crafts.told().get(0));

        // The cooldown from the first use is ended, so the second use is not refused by it.
        PLAYER.m_36335_().m_41524_(CruiseItems.SOUNDING_LEAD.get(), 0);
        // A column of five water blocks is dug under the player, with stone at y - 6 as its floor.
        for (int y = -5; y <= -1; y++) LEVEL.m_46597_(at.m_7918_(0, y, 0), Blocks.f_49990_.m_49966_());
        LEVEL.m_46597_(at.m_7918_(0, -6, 0), Blocks.f_50069_.m_49966_());
        PLAYER.messages().clear();
        // The player is put half a block down, into the water column, looking straight down (pitch
        // 90).
        PLAYER.m_7678_(at.m_123341_() + 0.5, at.m_123342_() - 0.5, at.m_123343_() + 0.5, 0F, 90F);
        Crafts.use();
        assertFalse(Crafts.told().get(0).equals("inocruise.sounding_lead.no_water"), "no water found in water: " + Crafts.told());
        assertTrue(PLAYER.m_36335_().m_41519_(CruiseItems.SOUNDING_LEAD.get()));
    }

    @Test
    void aTornMapIsDecipheredOnlyByAMerchantOfItsGrade() {
        Crafts.stand(1020, new ItemStack(CruiseItems.TORN_OLD_MAP.get()));
        Crafts.inMode(ProfessionMode.CREW, () -> {
            // A Navigator is refused as not a merchant.
            AkumaProfessions.choose(PLAYER, CruiseProfessions.NAVIGATOR.get());
            Crafts.use();
            AkumaProfessions.choose(PLAYER, CruiseProfessions.MERCHANT.get());
            // A level-19 Merchant is refused as too green, and the map must not be spent.
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.MERCHANT.get(), 19);
            Crafts.use();
            assertEquals(1, PLAYER.m_21205_().m_41613_(), "a refused decipher cost the map");
            // Level 100 is high enough for the map, which is then deciphered and used up.
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.MERCHANT.get(), 100);
            Crafts.use();
        });
        assertEquals(java.util.List.of("inocruise.treasure.not_a_merchant", "inocruise.treasure.too_green", "inocruise.treasure.deciphered"),
                Crafts.told());
        assertTrue(PLAYER.m_21205_().m_41619_(), "the deciphered map was not used up");
        // The deciphering must give exactly one of the item the message calls a treasure map.
        assertEquals(1, PLAYER.m_150109_().m_18947_(Items.f_42573_), "no treasure map was given");
    }

    @Test
    void aScoreIsPlayedOnlyByAMusicianOfItsLevelWithAnInstrumentAndThenSpent() {
        // The score is the first one of the first tier group, with whatever level that tier needs.
        var sheet = CruiseItems.SCORE_TIERS.values().iterator().next().get(0).get();
        int level = sheet.tune().level(sheet.tier());
        Crafts.stand(1040, new ItemStack(sheet, 2));
        Crafts.inMode(ProfessionMode.CREW, () -> {
            AkumaProfessions.choose(PLAYER, CruiseProfessions.NAVIGATOR.get());
            Crafts.use();
            AkumaProfessions.choose(PLAYER, CruiseProfessions.MUSICIAN.get());
            // A level one below the score's, but at least 1; at a score level of 1 no lower level
            // exists, so that use is skipped.
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.MUSICIAN.get(), Math.max(1, level - 1));
            if (level > 1) Crafts.use();
            AkumaProfessions.setLevel(PLAYER, CruiseProfessions.MUSICIAN.get(), level);
            // At the score's own level, with no instrument, the player is refused for the
            // instrument.
            Crafts.use();
            assertFalse(PLAYER.m_6117_(), "a refused score started playing");
            assertEquals(2, PLAYER.m_21205_().m_41613_(), "a refused score was spent");
            List<String> refusals = new ArrayList<>(List.of("inocruise.music.not_a_musician", "inocruise.music.too_hard", "inocruise.music.no_instrument"));
            // When the too-hard use was skipped, its key is removed from the expected refusals.
            if (level <= 1) refusals.remove(1);
            assertEquals(refusals, Crafts.told());

            // The guitar goes into the inventory, not the hand, before the score is played.
            PLAYER.m_150109_().m_36054_(new ItemStack(CruiseItems.GUITAR.get()));
            PLAYER.messages().clear();
            long xp = AkumaProfessions.getXp(PLAYER, CruiseProfessions.MUSICIAN.get());
            Crafts.useUp();
            // The tune's effect must be on the musician himself, and the message below must say he
            // played alone.
            assertTrue(PLAYER.m_21023_(sheet.tune().effect()), "the musician does not hear his own tune");
            assertTrue(AkumaProfessions.getXp(PLAYER, CruiseProfessions.MUSICIAN.get()) > xp, "the performance paid no Musician XP");
            assertEquals(1, PLAYER.m_21205_().m_41613_(), "the score played was not spent");
            assertTrue(Crafts.told().contains("inocruise.music.played_alone"), () -> "told " + Crafts.told());
        });
    }
}
