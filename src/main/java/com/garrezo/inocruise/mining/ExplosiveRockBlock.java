package com.garrezo.inocruise.mining;

import com.garrezo.inocruise.entities.RockLizardEntity;
import com.garrezo.inocruise.init.CruiseEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A rock that goes off when broken by anyone who cannot mine it safely (see
 * {@link MiningEvents#minesSafely}); mined safely, it sometimes lets out a Rock Lizard that lived
 * inside.
 */
public class ExplosiveRockBlock extends Block {

    /** The blast of a rock that goes off. */
    public static final float POWER = 2.0F;

    /** Chance that a safely mined rock lets out a Rock Lizard. */
    public static final float LIZARD_CHANCE = 0.1F;

    public ExplosiveRockBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Called for every player who breaks the rock, whether or not he can harvest it. */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        super.m_5707_(level, pos, state, player);
        if (!level.m_5776_() && !MiningEvents.minesSafely(player, state, player.m_21205_())) {
            level.m_254849_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, POWER,
                    Level.ExplosionInteraction.BLOCK);
        }
    }

    /** Called only when the rock is harvested, that is mined with the right tool. */
    @Override
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state,
                        @Nullable BlockEntity blockEntity, ItemStack tool) {
        super.m_6240_(level, player, pos, state, blockEntity, tool);
        if (!level.m_5776_() && MiningEvents.minesSafely(player, state, tool)
                && level.f_46441_.m_188501_() < LIZARD_CHANCE) {
            RockLizardEntity lizard = CruiseEntities.ROCK_LIZARD.get().m_20615_(level);
            if (lizard != null) {
                lizard.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                        level.f_46441_.m_188501_() * 360, 0);
                level.m_7967_(lizard);
            }
        }
    }
}
