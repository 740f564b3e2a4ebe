// Jobs of a death and a throw: a killed Sea King leaves his variant's loot on the ground; a thrown poison ball flies, lands on a zombie and poisons it.
package com.garrezo.inocruise.creatures;

import static com.garrezo.inocruise.creatures.Creatures.GAME;
import static com.garrezo.inocruise.creatures.Creatures.LEVEL;
import static com.garrezo.inocruise.creatures.Creatures.PLAYER;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrezo.inocruise.chemistry.ChemistBall;
import com.garrezo.inocruise.entities.SeaKingEntity;
import com.garrezo.inocruise.init.CruiseItems;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class KillsAndThrowsJobsTest {
    @Test
    void aKilledGoldfishLeavesHisCrestAndScales() {
        Creatures.stand(610);
        GAME.type("/cruise seaking goldfish");
        // Only a living goldfish-variant Sea King within 48 blocks is taken; the command may have
        // spawned it anywhere in that range.
        SeaKingEntity king = LEVEL.m_45976_(SeaKingEntity.class, PLAYER.m_20191_().m_82400_(48)).stream()
                .filter(k -> k.m_6084_() && k.getVariant() == SeaKingEntity.Variant.GOLDFISH).findFirst().orElseThrow();
        // The position is taken before the blow because the loot is searched within 2 blocks of
        // where the king stood.
        BlockPos at = king.m_20183_();
        // 1.0E6 damage is far more than needed so one blow kills, whatever the variant's health.
        king.m_6469_(LEVEL.m_269111_().m_269075_(PLAYER), 1.0E6F);
        var loot = Creatures.loose(at, 2).stream().map(e -> e.m_32055_()).toList();
        // The crest may be in any stack, but at least one single scale stack must hold 6 or more.
        assertTrue(loot.stream().anyMatch(s -> s.m_150930_(CruiseItems.SEA_KING_HEAD_CREST.get()))
                && loot.stream().anyMatch(s -> s.m_150930_(CruiseItems.SEA_KING_SCALE.get()) && s.m_41613_() >= 6),
                "the goldfish's crest and scales are not on the ground: " + loot);
        king.m_146870_();
    }

    @Test
    void aThrownPoisonBallLandsOnAZombie() {
        BlockPos at = Creatures.stand(630);
        // The zombie stands 3 blocks ahead along z, so the throw at its eyes covers a short
        // flight.
        Zombie zombie = Creatures.spawn(EntityType.f_20501_, at.m_7918_(0, 0, 3));
        PLAYER.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        PLAYER.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CruiseItems.POISON_BALL.get()));
        PLAYER.m_21205_().m_41682_(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        // The ball is looked for within 2 blocks of the stand spot right after the throw; get(0)
        // takes the first one found.
        ChemistBall ball = LEVEL.m_45976_(ChemistBall.class, new AABB(at).m_82400_(2)).get(0);
        // Ticks stop early as soon as the ball is gone, with at most 20 allowed for the flight.
        for (int tick = 0; tick < 20 && !ball.m_213877_(); tick++) GAME.tick();
        assertTrue(ball.m_213877_(), "the ball is still in the air at " + ball.m_20182_());
        assertTrue(zombie.m_21023_(MobEffects.f_19614_), "the zombie the ball landed on is not poisoned");
        zombie.m_146870_();
    }
}
