// Jobs of the fishing tournament: a catch landed during it is marked for it and its angler; the judge measures a marked catch of the day once and pays by its medal, and refuses the others.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.events.world.AkumaWorldEvents;
import com.garrezo.akumalib.api.events.world.WorldEvent;
import com.garrezo.inocruise.client.TournamentScreen;
import com.garrezo.inocruise.fishing.FishItem;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.network.CruiseNetwork;
import com.garrezo.inocruise.network.TournamentPackets;
import com.garrezo.inocruise.tournament.FishingTournament;
import com.garrezo.inocruise.tournament.TournamentEvent;
import com.garrezo.inocruise.tournament.TournamentJudgeEntity;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class TournamentJobsTest {
    /**
     * Makes a stack of one fish of the given kind with its size set in centimetres.
     */
    private static ItemStack fish(Item kind, float cm) {
        ItemStack stack = new ItemStack(kind);
        FishItem.setSize(stack, cm);
        return stack;
    }

    /** The player, holding the stack, hands it to the judge through the judge's screen. */
    private static String enter(TournamentJudgeEntity judge, ItemStack held) {
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, held);
        // Clears the messages first, so get(0) below is the judge's reply to this very entry.
        PLAYER.messages().clear();
        // Sends the Enter packet with the judge's entity id, the same packet the judge's screen
        // sends.
        CruiseNetwork.CHANNEL.sendToServer(new TournamentPackets.Enter(judge.m_19879_()));
        // Returns the key of the first thing the player was told. It throws if the judge told him
        // nothing.
        return Trading.told().get(0);
    }

    @Test
    void theJudgeMeasuresAMarkedCatchOfTheDayOnceAndPaysByItsMedal() {
        // The player starts at x 840 with no Belly, so every Belly he has later comes from the
        // judge.
        BlockPos at = Trading.stand(840, 0, 0);
        Item bone = CruiseItems.BONE_FISH.get();
        // Writes tournament data that asks for the bone fish as its catch, with start time 0 and
        // the tournament's position.
        CompoundTag data = TournamentEvent.write(FishingTournament.setCatch(new CompoundTag(), bone), 0L, at, null);
        // orElseThrow fails the test at once if the tournament event did not start.
        WorldEvent tournament = AkumaWorldEvents.startAt(LEVEL, TournamentEvent.INSTANCE, at, data).orElseThrow();
        TournamentJudgeEntity judge = CruiseEntities.TOURNAMENT_JUDGE.get().m_20615_(LEVEL);
        judge.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() - 2.5, 0F, 0F);
        // Ties the judge to this tournament's id and to his own standing position.
        judge.attend(tournament.id(), judge.m_20183_());
        LEVEL.m_7967_(judge);
        try {
            ItemStack landed = fish(bone, 59F);
            // mark stamps the landed bone fish with the running tournament's id and the player's
            // id.
            FishingTournament.mark(Trading.GAME.server, PLAYER, landed);
            assertTrue(FishingTournament.marked(landed, tournament.id(), PLAYER.m_20148_()), "a catch of the day landed now is not marked");
            ItemStack other = fish(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 9F);
            // The killifish is not the catch the tournament asks for, so mark leaves it unmarked.
            FishingTournament.mark(Trading.GAME.server, PLAYER, other);
            assertFalse(FishingTournament.isMarked(other), "a catch not asked for was marked");

            // Right-clicking the judge opens the tournament screen on the client.
            judge.m_6096_(PLAYER, InteractionHand.MAIN_HAND);
            assertInstanceOf(TournamentScreen.class, Minecraft.m_91087_().f_91080_, "the judge showed no tournament screen");

            // The killifish is refused as not the catch asked for. The unmarked bone fish of the
            // same 59 cm is then refused as not of the day, so a right kind of fish without the
            // mark does not pass.
            assertEquals("inocruise.tournament.failed.not_the_catch", enter(judge, other));
            assertEquals("inocruise.tournament.failed.not_of_the_day", enter(judge, fish(bone, 59F)));
            // Neither refused fish was booked as an entry.
            assertTrue(FishingTournament.entries(tournament).isEmpty(), "a refused catch was booked");

            FishingTournament.Tier tier = FishingTournament.tier(bone, 59F);
            // The expected prize is the fish's worth times the tier's Belly multiplier, rounded.
            // For example, a worth of 100 and a multiplier of 1.5 would give 150.
            long prize = Math.round(com.garrezo.inocruise.economy.FishPrice.worth(landed) * tier.belly());
            assertEquals("inocruise.tournament.result." + tier.key(), enter(judge, landed));
            assertTrue(tier != FishingTournament.Tier.NONE && prize > 0, "a 59 cm bone fish won " + tier);
            // The player started with 0 Belly, so his balance must equal the prize exactly.
            assertEquals(prize, Trading.belly(), "the medal paid other than the worth times its multiplier");
            assertEquals(59F, FishingTournament.entry(tournament, PLAYER.m_20148_()).size());
            // The catch stays in the player's hand, either as the same stack or as a bone fish.
            assertTrue(PLAYER.m_21205_() == landed || PLAYER.m_21205_().m_150930_(bone), "the judge kept the catch");

            ItemStack bigger = fish(bone, 60F);
            // A bigger bone fish, newly marked, is still refused because the player has already
            // entered.
            FishingTournament.mark(Trading.GAME.server, PLAYER, bigger);
            assertEquals("inocruise.tournament.failed.entered", enter(judge, bigger));
            assertEquals(prize, Trading.belly(), "a second entry paid again");
            // Only the first 59 cm entry is booked, so the second try neither paid nor replaced
            // the first.
            assertEquals(List.of(59F), FishingTournament.entries(tournament).stream().map(FishingTournament.Entry::size).toList());
        } finally {
            // Closes the screen, removes the judge and stops the tournament even when an assertion
            // fails, since the game is shared.
            Minecraft.m_91087_().m_91152_(null);
            judge.m_146870_();
            AkumaWorldEvents.stop(Trading.GAME.server, tournament.id());
        }
    }
}
