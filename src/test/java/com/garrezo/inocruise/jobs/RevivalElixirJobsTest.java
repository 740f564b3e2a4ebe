// Jobs of RevivalElixirItem: carried, it cancels its holder's death once and is used up; drunk, it works as its remedy.
package com.garrezo.inocruise.jobs;

import static com.garrezo.inocruise.jobs.Jobs.LEVEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseItems;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Each test builds its own diver, so a stack spent in one test never changes the other's count.
 */
class RevivalElixirJobsTest {
    /** Another player of this server, carrying two elixirs deep in his pack. */
    private static ServerPlayer diver() {
        // The random UUID makes each call a separate player on the shared server and level.
        ServerPlayer diver = new ServerPlayer(Jobs.GAME.server, LEVEL, new GameProfile(UUID.randomUUID(), "Diver"));
        diver.m_6021_(470, 70, 340);
        // Slot 30 lies in the main inventory, past hotbar slots 0 to 8, so the revival is shown
        // working from the pack and not only from the hand.
        diver.m_150109_().m_6836_(30, new ItemStack(CruiseItems.REVIVAL_ELIXIR.get(), 2));
        return diver;
    }

    @Test
    void aCarriedElixirCancelsADeathOnceButNotAKill() {
        ServerPlayer diver = diver();
        // A 1000-point hit is more than the diver's health, so he is alive afterwards only if the
        // elixir stopped the death.
        diver.m_6469_(LEVEL.m_269111_().m_269264_(), 1000F);
        assertTrue(diver.m_6084_(), "a player carrying a Revival Elixir died");
        assertEquals(diver.m_21233_() / 2F, diver.m_21223_(), "the revived player is not at half health");
        assertNotNull(diver.m_21124_(MobEffects.f_19605_), "the revived player is not regenerating");
        assertEquals(1, diver.m_150109_().m_8020_(30).m_41613_(), "the revival did not use up one elixir");

        diver.f_19802_ = 0;
        // This second hit uses a different damage source; the count still at 1 shows that no
        // elixir is spent when the death goes through.
        diver.m_6469_(LEVEL.m_269111_().m_287172_(), 1000F);
        assertFalse(diver.m_6084_(), "an elixir saved a player from a kill that ignores invulnerability");
        assertEquals(1, diver.m_150109_().m_8020_(30).m_41613_(), "an elixir was spent on a death it could not stop");
    }

    @Test
    void drunkTheElixirCuresAndHealsAsItsRemedy() {
        ServerPlayer diver = diver();
        // Health is set to 4 and poison lasts 600 ticks, so the cure and the heal can both be
        // seen. A 40-point heal from 4 reaches full health whenever maximum health is 44 or less.
        diver.m_21153_(4F);
        diver.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));
        ItemStack elixir = diver.m_150109_().m_8020_(30);
        // The stack is taken from slot 30 and put in the main hand, then the drink is completed on
        // that same stack.
        diver.m_21008_(InteractionHand.MAIN_HAND, elixir);
        elixir.m_41671_(LEVEL, diver);
        assertFalse(diver.m_21023_(MobEffects.f_19614_), "the elixir did not cure poison");
        assertEquals(diver.m_21233_(), diver.m_21223_(), "the elixir did not heal its 40 points");
    }
}
