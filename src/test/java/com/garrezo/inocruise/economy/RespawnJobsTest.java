// Jobs of the player's death and respawn as the host runs them: a trophy won while he lies dead is handed over when he rises again.
package com.garrezo.inocruise.economy;

import static com.garrezo.inocruise.economy.Trading.GAME;
import static com.garrezo.inocruise.economy.Trading.LEVEL;
import static com.garrezo.inocruise.economy.Trading.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.init.CruiseBlocks;
import com.garrezo.inocruise.init.CruiseItems;
import com.garrezo.inocruise.tournament.FishTrophyBlock;
import com.garrezo.inocruise.tournament.TournamentTrophies;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class RespawnJobsTest {
    @Test
    void aTrophyWonWhileDeadIsHandedOverOnRespawn() {
        // The player starts at x 840 with no Belly and Merchant level 0.
        Trading.stand(840, 0, 0);
        // A hit of 1000 from the level's damage sources is far above a player's health, so the
        // player dies.
        PLAYER.m_6469_(LEVEL.m_269111_().m_287172_(), 1000F);
        assertFalse(PLAYER.m_6084_(), "the player did not die");
        // The trophy is awarded while the player lies dead, so it cannot go straight into his
        // inventory.
        TournamentTrophies.award(GAME.server, PLAYER.m_20148_(),
                FishTrophyBlock.trophy(CruiseItems.FORKEDTAIL_KILLIFISH.get(), 30F, "Dev", Component.m_237113_("Port"), 2));
        assertEquals(1, TournamentTrophies.of(GAME.server).waiting(PLAYER.m_20148_()), "a dead winner's trophy was not kept");
        // Ticks the game until the player is alive again, at most 40 ticks. The loop ends early
        // once he has respawned.
        for (int i = 0; i < 40 && !PLAYER.m_6084_(); i++) GAME.tick();
        assertTrue(PLAYER.m_6084_() && PLAYER.m_21223_() == PLAYER.m_21233_(), "the dead player did not respawn hale");
        // Handing the trophy over on respawn leaves exactly one trophy block item in the inventory
        // and none waiting.
        assertEquals(1, PLAYER.m_150109_().m_18947_(CruiseBlocks.FISH_TROPHY.get().m_5456_()), "the risen winner was not handed his trophy");
        assertEquals(0, TournamentTrophies.of(GAME.server).waiting(PLAYER.m_20148_()));
    }
}
