package com.garrezo.inocruise.blocks;

import com.garrezo.inocruise.init.CruiseBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A half-height chimney cap that puffs smoke on the client, less often during
 * the quiet hours of the day.
 */
public class ChimneyCapBlock extends Block implements EntityBlock {

    /**
     * Full width and half height: 16 by 8 by 16 pixels, so the top face sits at y + 0.5.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 8, 16);

    /** Day-time ticks between which the cap smokes faintly. */
    public static final long QUIET_FROM = 15_000;

    /**
     * QUIET_TO is exclusive. Day ticks 15000 to 22499 smoke faintly and tick 22500 is loud again.
     */
    public static final long QUIET_TO = 22_500;

    /** Probability of a puff per tick outside the quiet hours. */
    public static final float PUFF = 0.11f;

    /** Probability of a puff per tick during the quiet hours. */
    public static final float QUIET_PUFF = 0.02f;

    public ChimneyCapBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChimneyCapEntity(pos, state);
    }

    /**
     * The probability of a puff of smoke at a moment of the day.
     *
     * @param dayTime world day time
     */
    public static float puff(long dayTime) {
        // floorMod keeps the hour in 0..23999 even for negative day time. For example, 39000 gives
        // 15000 (quiet) and -1000 gives 23000 (loud).
        long hour = Math.floorMod(dayTime, 24_000L);
        return hour >= QUIET_FROM && hour < QUIET_TO ? QUIET_PUFF : PUFF;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Smoke is purely visual, so only the client gets a ticker.
        if (level.m_5776_() && type == CruiseBlockEntities.CHIMNEY_CAP.get()) {
            // The ticker ignores the block entity and needs only the position.
            return (lvl, pos, st, cap) -> smoke(lvl, pos);
        }
        return null;
    }

    private static void smoke(Level level, BlockPos pos) {
        RandomSource random = level.f_46441_;
        // There is one roll per tick, so the puff probability is the mean puffs per tick. At 20
        // ticks a second that is about 2.2 puffs a second, or 0.4 in quiet hours.
        if (random.m_188501_() < puff(level.m_46468_())) {
            // Spawns within ±0.2 of the centre on x and z, 0.6 to 1.0 above the base (so above the
            // cap), drifting up at 0.07.
            level.m_6485_(ParticleTypes.f_123777_, true,
                    pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.4,
                    pos.m_123342_() + 0.6 + random.m_188500_() * 0.4,
                    pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.4,
                    0, 0.07, 0);
        }
    }
}
