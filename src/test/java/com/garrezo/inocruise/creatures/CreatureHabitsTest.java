// Jobs of the creatures' own ticks: a purple poison frog poisons the survival player it touches (not a creative one); a feeding seagull cannot be netted or hurt, and stops feeding once its school is gone.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.GAME;
import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.entities.SeagullEntity;
import com.garrezo.inocruise.init.CruiseEntities;
import com.garrezo.inocruise.init.CruiseItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

class CreatureHabitsTest {
    @Test
    void aPurplePoisonFrogPoisonsTheSurvivalPlayerItTouches() {
        // The frog is spawned on the player's own spot so that it touches him from the first tick.
        BlockPos at = Creatures.stand(80);
        PLAYER.m_143403_(GameType.CREATIVE);
        Creatures.spawn(CruiseEntities.PURPLE_POISON_FROG.get(), at);
        // Twenty-one ticks is just over one second of twenty ticks.
        for (int i = 0; i < 21; i++) GAME.tick();
        assertFalse(PLAYER.m_21023_(MobEffects.f_19614_), "a creative player was poisoned");

        // The same frog keeps touching the player; only his game mode changes before the next
        // second.
        PLAYER.m_143403_(GameType.SURVIVAL);
        for (int i = 0; i < 21; i++) GAME.tick();
        assertTrue(PLAYER.m_21023_(MobEffects.f_19614_), "a frog touching a survival player for a second did not poison him");
    }

    @Test
    void aFeedingGullCannotBeNettedOrHurtAndStopsWhenItsSchoolIsGone() {
        BlockPos at = Creatures.stand(100);
        SeagullEntity gull = Creatures.spawn(CruiseEntities.SEAGULL.get(), at.m_7918_(0, 3, 3));
        // The gull is set feeding over a spot six blocks ahead, where nothing has been spawned.
        gull.feedOver(987654, at.m_7918_(0, 0, 6));
        ItemStack net = new ItemStack(CruiseItems.BUG_CATCHER_NET.get());
        assertFalse(gull.canBeCapturedWith(net), "a feeding gull can be netted");
        // The blow uses a player-attack damage source, and a false result means the hit was
        // refused.
        assertFalse(gull.m_6469_(LEVEL.m_269111_().m_269075_(PLAYER), 4F), "a feeding gull took a player's blow");

        // The loop stops as soon as the gull stops feeding, and otherwise gives up after 41 ticks.
        for (int i = 0; i < 41 && gull.isFeeding(); i++) GAME.tick();
        assertFalse(gull.isFeeding(), "a gull kept feeding over a school that does not exist");
        // Both gates have to open once feeding ends: the gull can be netted and a 1-point blow
        // lands.
        assertTrue(gull.canBeCapturedWith(net) && gull.m_6469_(LEVEL.m_269111_().m_269075_(PLAYER), 1F),
                "a gull done feeding is still untouchable");
    }
}
