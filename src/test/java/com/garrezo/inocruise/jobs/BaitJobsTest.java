// Job of BaitItem: using bait Baits the player for 2400 ticks, longer with the Fisher's bait talent, and uses one up outside creative.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static com.garrezo.inocruise.jobs.Jobs.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseEffects;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.init.CruiseProfessions;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/**
 * Uses spot 420, away from the other test classes.
 */
class BaitJobsTest {
    private static final BlockPos AT = Jobs.spot(420);

    private static int baited(int count) {
        // Removing Baited first makes the duration read below belong to this use alone, not to an
        // effect left by an earlier call.
        PLAYER.m_21195_(CruiseEffects.BAITED.get());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.BAIT.get(), count));
        PLAYER.m_21205_().m_41682_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        MobEffectInstance effect = PLAYER.m_21124_(CruiseEffects.BAITED.get());
        assertNotNull(effect, "using bait did not Bait the player");
        // Returns the remaining duration in ticks, read right after the use, before any tick has
        // passed.
        return effect.m_19557_();
    }

    @Test
    void usingBaitBaitsThePlayerAndUsesOnePieceOutsideCreative() {
        Jobs.stand(AT, 0F);
        // Three pieces go in and one use must give 2400 ticks and leave 2.
        assertEquals(2400, baited(3), "a piece of bait without talents does not last 2400 ticks");
        assertEquals(2, PLAYER.m_21205_().m_41613_(), "using bait did not use up one piece");

        // In creative the same use on three pieces must leave all 3.
        PLAYER.m_143403_(GameType.CREATIVE);
        baited(3);
        assertEquals(3, PLAYER.m_21205_().m_41613_(), "bait was used up in creative");
        // Survival is restored because the player is shared between tests.
        PLAYER.m_143403_(GameType.SURVIVAL);
    }

    @Test
    void theFishersBaitTalentMakesBaitLast() {
        Jobs.stand(AT, 0F);
        Profession fisher = CruiseProfessions.FISHER.get();
        int level = AkumaProfessions.getLevel(PLAYER, fisher);
        // The old level is kept first; level 5 is set before the talent is taken, and the finally
        // block puts both talents and level back even if an assertion fails.
        AkumaProfessions.setLevel(PLAYER, fisher, 5);
        try {
            assertTrue(AkumaTalents.take(PLAYER, fisher, "bait_1"), "the Fisher's bait talent could not be taken");
            // With the talent, 2400 ticks raised by 15 % gives 2400 × 1.15 = 2760.
            assertEquals(2760, baited(1), "bait on a line with the bait talent (+15 %) does not last 2760 ticks");
        } finally {
            AkumaTalents.reset(PLAYER, fisher);
            AkumaProfessions.setLevel(PLAYER, fisher, level);
        }
    }
}
