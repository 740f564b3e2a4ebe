// Job of the mod's FishingHookMixin: the Fisher's patience shortens the wait for a bite drawn on his hook.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.akumalib.api.professions.AkumaProfessions;
import com.garrezo.akumalib.api.professions.Profession;
import com.garrezo.akumalib.api.professions.talents.AkumaTalents;
import com.garrezo.inocruise.init.CruiseProfessions;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.projectile.FishingHook;
import org.junit.jupiter.api.Test;

class FishingWaitJobsTest {

    /** The least and the most of 300 waits drawn on a fresh hook of the player's, as the hook draws them in the water. */
    private static int[] waits() throws ReflectiveOperationException {
        FishingHook hook = new FishingHook(PLAYER, LEVEL, 0, 0);
        Field lured = FishingHook.class.getDeclaredField("f_37090_");
        Method catching = FishingHook.class.getDeclaredMethod("m_37145_", BlockPos.class);
        lured.setAccessible(true);
        catching.setAccessible(true);
        // Starting least at Integer.MAX_VALUE and most at 0 lets the first reading set both, since
        // every reading is at most MAX_VALUE and at least 0 in the ranges the test expects.
        int least = Integer.MAX_VALUE, most = 0;
        for (int i = 0; i < 300; i++) {
            // The field is set back to 0 before each call, so each of the 300 readings starts from
            // the same state and comes from that call alone.
            lured.setInt(hook, 0);
            catching.invoke(hook, PLAYER.m_20183_());
            least = Math.min(least, lured.getInt(hook));
            most = Math.max(most, lured.getInt(hook));
        }
        hook.m_146870_();
        return new int[] {least, most};
    }

    @Test
    void aPatientAnglerWaitsLessForABite() throws ReflectiveOperationException {
        Creatures.stand(40);
        Profession fisher = CruiseProfessions.FISHER.get();
        // The Fisher level is read before anything changes, so the finally block can put it back
        // on the shared PLAYER for later tests.
        int level = AkumaProfessions.getLevel(PLAYER, fisher);
        int[] plain = waits();
        // Checking that the plain maximum exceeds 510 (600 × 0.85) matters: it shows the
        // unshortened waits reach past the patient ceiling, so the later check of at most 510
        // proves a real shortening rather than a lucky draw.
        assertTrue(plain[0] >= 100 && plain[1] <= 600 && plain[1] > 510, "waits without patience: " + plain[0] + " to " + plain[1]);
        Creatures.level(fisher, 10);
        try {
            // && short-circuits, so patient_angler is only tried once bait_1 was taken; if either
            // fails, the message names Patient Angler.
            assertTrue(AkumaTalents.take(PLAYER, fisher, "bait_1") && AkumaTalents.take(PLAYER, fisher, "patient_angler"),
                    "Patient Angler could not be taken");
            int[] patient = waits();
            // 100 to 600 ticks at a wait of 0.85.
            assertTrue(patient[0] >= 85 && patient[0] < 100 && patient[1] <= 510 && patient[1] > 450,
                    "waits of a patient angler: " + patient[0] + " to " + patient[1]);
        } finally {
            // Reset comes before the level is restored, in finally, so a failed assertion still
            // leaves the player without these talents and at his former level.
            AkumaTalents.reset(PLAYER, fisher);
            AkumaProfessions.setLevel(PLAYER, fisher, level);
        }
    }
}
