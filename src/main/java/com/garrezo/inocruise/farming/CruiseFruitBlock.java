package com.garrezo.inocruise.farming;

import com.garrezo.akumalib.api.gathering.HangingFruitBlock;
import com.garrezo.akumalib.api.professions.Profession;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A hanging fruit that needs a Farmer level to pick, and on a clean pick can give an
 * extra fruit or grow back to half-grown.
 */
public class CruiseFruitBlock extends HangingFruitBlock
{

    /** The age a picked fruit can grow back to. */
    public static final int HALF_GROWN = 2;

    private final int minLevel;
    private final Supplier<? extends ItemLike> picked;

    public CruiseFruitBlock(BlockBehaviour.Properties properties, Supplier<? extends ItemLike> fruit,
                            Supplier<? extends Profession> profession, long xp, float growChance, int minLevel)
    {
        // The base block gets the profession, xp and grow chance; this class keeps only the level
        // and the fruit item.
        super(properties, fruit, profession, xp, growChance);
        this.minLevel = minLevel;
        this.picked = fruit;
    }

    public int getMinLevel()
    {
        return minLevel;
    }

    @Override
    protected void pick(BlockState state, ServerLevel level, BlockPos pos, Player player)
    {
        // The reaping stays open for the pick and for both extras, and is closed even if one of
        // them throws.
        try (Harvest.Reaping reaping = Harvest.of(minLevel, player, picked.get().m_5456_()))
        {
            super.pick(state, level, pos, player);
            // Extras only on a clean pick.
            if (picksCleanly(player))
            {
                // The two extras are rolled independently, so one pick can give both.
                if (level.f_46441_.m_188501_() < FarmerTalents.bonus(player))
                {
                    m_49840_(level, pos, new ItemStack(picked.get()));
                }
                if (level.f_46441_.m_188501_() < FarmerTalents.halfGrown(player))
                {
                    // Set after the pick, so half-grown replaces whatever state the pick left
                    // behind.
                    level.m_7731_(pos, state.m_61124_(AGE, HALF_GROWN), 2);
                }
            }
        }
    }
}
