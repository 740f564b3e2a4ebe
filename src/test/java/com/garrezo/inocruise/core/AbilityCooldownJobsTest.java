// Jobs of the abilities on the player's bar: they tick with him, so a cooldown runs out and the ability is used again, and a lasting one runs its course.
package com.garrezo.inocruise.core;

import static com.garrezo.inocruise.core.Core.LEVEL;
import static com.garrezo.inocruise.core.Core.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.hunting.abilities.HornetSwarmAbility;
import com.garrezo.inocruise.util.Forged;
import com.garrezo.inocruise.util.abilities.TemperedGuardAbility;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;

/**
 * Each test creates a fresh ability, equips it in a slot of the player's ability data and calls
 * its own use method. It then advances the whole game with Core.GAME.tick and empties the slot in
 * a finally block. The player is shared by every test, so a failed assertion would otherwise leave
 * the ability on his bar.
 */
class AbilityCooldownJobsTest {
    static { Core.GAME.tick(); } // the game starts before any registry entry is read

    @Test
    void anAbilityOnTheBarIsUsedAgainOnceItsCooldownHasRunOut() {
        // Stands at x 2600, and the swarm test stands at 2640. The floor reaches 8 blocks each
        // side, so the two floors, 40 apart, never touch.
        Core.stand(2600, 0F, new ItemStack(Items.f_42383_));
        Forged.mark(PLAYER.m_21205_(), "Ama");
        IAbilityData data = AbilityCapability.get(PLAYER).orElseThrow();
        Ability guard = TemperedGuardAbility.INSTANCE.get().createAbility();
        data.setEquippedAbility(0, guard);
        try {
            // The first use succeeds and starts the cooldown at once, so the very next use is
            // refused. That refusal is compared as plain English text, not as a key.
            assertTrue(guard.use(PLAYER).isSuccess());
            assertEquals("On cooldown", guard.use(PLAYER).getMessage().getString());
            // Exactly COOLDOWN game ticks and no more. The third use only succeeds if the cooldown
            // counts down with the player's own ticks.
            for (int i = 0; i < TemperedGuardAbility.COOLDOWN; i++) Core.GAME.tick();
            assertTrue(guard.use(PLAYER).isSuccess(), "the cooldown did not run out with the player's ticks");
        } finally {
            // Frees slot 0 so a later test does not find the guard still equipped.
            data.setEquippedAbility(0, null);
        }
    }

    @Test
    void aHornetSwarmOnTheBarStingsItsMarkAndEnds() {
        // The floor position that stand returns is the reference for placing the golem.
        BlockPos at = Core.stand(2640, 0F, ItemStack.f_41583_);
        LivingEntity golem = EntityType.f_20460_.m_20615_(LEVEL);
        // Centres the golem on its block, 3 blocks further along z than the player, who stands at
        // z + 0.5 against the golem's z + 3.5.
        golem.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 3.5, 0F, 0F);
        LEVEL.m_7967_(golem);
        IAbilityData data = AbilityCapability.get(PLAYER).orElseThrow();
        Ability swarm = HornetSwarmAbility.INSTANCE.get().createAbility();
        data.setEquippedAbility(1, swarm);
        try {
            // Turns the player's eyes to the centre of the golem's bounding box, so the swarm's
            // use finds it as its mark.
            PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, golem.m_20191_().m_82399_());
            assertTrue(swarm.use(PLAYER).isSuccess(), "the swarm found no mark");
            // Runs LASTS ticks plus 10 ticks of margin, so the swarm has both had time to sting
            // and run out. Its end is checked through its cooldown component.
            for (int i = 0; i < HornetSwarmAbility.LASTS + 10; i++) Core.GAME.tick();
            assertTrue(golem.m_21223_() < golem.m_21233_(), "the swarm never stung");
            assertTrue(swarm.getCooldownComponent().isOnCooldown(), "the swarm did not end");
        } finally {
            data.setEquippedAbility(1, null);
            // Removes the golem even on failure, so it does not stay in the level for later tests.
            golem.m_146870_();
        }
    }
}
